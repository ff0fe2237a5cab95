package tech.jalrenex.mg.core.data.chords;

/**
 * A chord: a root pitch and the intervals of its tones above the root, in semitones.
 */
public class Chord {

    private final int root;
    private final int[] intervals;

    public Chord(int root, int[] intervals) {
        this.root = root;
        this.intervals = intervals;
    }

    public int getRoot() {
        return root;
    }

    public int[] getIntervals() {
        return intervals;
    }

    /** The chord tones as pitches: root plus each interval. */
    public int[] getNotes() {
        int[] notes = new int[intervals.length];
        for (int i = 0; i < intervals.length; i++) {
            notes[i] = root + intervals[i];
        }
        return notes;
    }

    /** Whether the pitch class of pitch is one of the chord's tones. */
    public boolean contains(int pitch) {
        for (int n : getNotes()) {
            if (Math.floorMod(n - pitch, 12) == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Chord tone number index counted upwards from the root: 0 root, 1 the next tone, and so on;
     * indices past the last tone go on in the next octave, negative ones go down.
     */
    public int getTone(int index) {
        int n = intervals.length;
        int octave = Math.floorDiv(index, n);
        return root + intervals[Math.floorMod(index, n)] + 12 * octave;
    }

    /** The chord tone nearest to pitch (the lower one on a tie). */
    public int nearestTone(int pitch) {
        int best = Integer.MIN_VALUE;
        for (int octave = -11; octave <= 11; octave++) {
            for (int interval : intervals) {
                int candidate = root + interval + 12 * octave;
                if (best == Integer.MIN_VALUE || Math.abs(candidate - pitch) < Math.abs(best - pitch)
                        || (Math.abs(candidate - pitch) == Math.abs(best - pitch) && candidate < best)) {
                    best = candidate;
                }
            }
        }
        return best;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(getClass().getSimpleName()).append('(').append(root);
        for (int i : intervals) {
            sb.append(',').append(i);
        }
        return sb.append(')').toString();
    }
}
