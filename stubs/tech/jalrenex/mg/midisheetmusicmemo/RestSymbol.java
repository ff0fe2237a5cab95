// Stand-in (plain): part of the sheet-music engine of midisheetmusicmemo, written from its callers.
package tech.jalrenex.mg.midisheetmusicmemo;

/** A rest of the given duration starting at a pulse. */
public class RestSymbol {
    private final int startTime;
    private final NoteDuration duration;

    public RestSymbol(int startTime, NoteDuration duration) {
        this.startTime = startTime;
        this.duration = duration;
    }
    public int getStartTime() { return startTime; }
    public NoteDuration getDuration() { return duration; }
}
