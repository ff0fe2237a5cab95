// Replacement: the app's copy of jMusic's Tempo (beats per minute), plus the 64-slot bar grid the
// real-time player steps through.
package tech.jalrenex.mg.myjm.music.data;

public class Tempo {

    /** Slots per 4/4 bar: one per 1/64 note. */
    public static final int MAX_NOTE_IN_BAR = 64;

    private volatile double perMinute;

    public Tempo(double perMinute) {
        setTempo(perMinute);
    }

    /** Kept within [1e-7, 1e6] beats per minute. */
    public void setTempo(double perMinute) {
        this.perMinute = Math.max(1e-7, Math.min(1e6, perMinute));
    }

    public double getPerMinute() {
        return perMinute;
    }

    /** Seconds per beat. */
    public double getPerSecond() {
        return 60.0 / perMinute;
    }

    public int getMaxNoteInBar() {
        return MAX_NOTE_IN_BAR;
    }

    /** Milliseconds of one 1/64 note (a sixteenth of a beat). */
    public double getDurationSemibiscroma() {
        return getPerSecond() * 1000.0 * 4.0 / MAX_NOTE_IN_BAR;
    }
}
