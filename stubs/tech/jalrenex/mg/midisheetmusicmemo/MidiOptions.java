// Stand-in (plain): part of the sheet-music engine of midisheetmusicmemo, written from its callers.
package tech.jalrenex.mg.midisheetmusicmemo;

import java.util.Arrays;

/** How a MidiFile is played: tracks on/off, mute, instruments, tempo and loop. */
public class MidiOptions {
    public boolean[] tracks;
    public boolean[] mute;
    public int[] instruments;
    /** Microseconds per quarter note. */
    public int tempo;
    public TimeSignature time;
    public boolean playMeasuresInLoop;
    public int playMeasuresInLoopStart;
    public int playMeasuresInLoopEnd;
    public int pauseTime;
    public int shifttime;

    public MidiOptions(MidiFile file) {
        int n = file.getTracks().size();
        tracks = new boolean[n];
        mute = new boolean[n];
        instruments = new int[n];
        for (int i = 0; i < n; i++) {
            tracks[i] = true;
            instruments[i] = file.getTracks().get(i).getInstrument();
        }
        time = file.getTime();
        tempo = time.getTempo();
    }

    @Override
    public String toString() {
        return "MidiOptions tracks=" + Arrays.toString(tracks) + " mute=" + Arrays.toString(mute)
                + " instruments=" + Arrays.toString(instruments) + " tempo=" + tempo
                + " loop=" + playMeasuresInLoop + " " + playMeasuresInLoopStart + "-" + playMeasuresInLoopEnd
                + " shifttime=" + shifttime;
    }
}
