// Stand-in (plain): part of the sheet-music engine of midisheetmusicmemo, written from its callers.
package tech.jalrenex.mg.midisheetmusicmemo;

/** A clef mark; only its width takes part in layout. */
public class ClefSymbol {
    private final Clef clef;
    private final int startTime;
    private final boolean small;

    public ClefSymbol(Clef clef, int startTime, boolean small) {
        this.clef = clef;
        this.startTime = startTime;
        this.small = small;
    }
    public Clef getClef() { return clef; }
    public int getStartTime() { return startTime; }
    public int getMinWidth() { return small ? 14 : 20; }
}
