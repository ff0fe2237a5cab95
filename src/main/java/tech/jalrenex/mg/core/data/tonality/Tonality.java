package tech.jalrenex.mg.core.data.tonality;

import tech.jalrenex.mg.core.data.chords.AugChord;
import tech.jalrenex.mg.core.data.chords.Chord;
import tech.jalrenex.mg.core.data.chords.DimChord;
import tech.jalrenex.mg.core.data.chords.MajorChord;
import tech.jalrenex.mg.core.data.chords.MinorChord;
import tech.jalrenex.mg.core.data.chords.NewChord;

/**
 * A key: its tonic as a MIDI pitch (60..71, C4..B4) and its type, "major" or "minor". A modal
 * pattern may replace the scale: then the key's scale is that pattern's intervals above the tonic.
 */
public class Tonality {

    public static final int[] MAJOR = {0, 2, 4, 5, 7, 9, 11};
    public static final int[] MINOR = {0, 2, 3, 5, 7, 8, 10};
    public static final String[] DEGREES = {"I", "II", "III", "IV", "V", "VI", "VII"};

    private int pitch;
    private String type;
    private int[] scale;

    public Tonality(int pitch, String type) {
        this.pitch = pitch;
        this.type = type;
    }

    /** A key whose scale is the given intervals above the tonic (a modal pattern). */
    public Tonality(int pitch, String type, int[] scale) {
        this(pitch, type);
        // Intervals are taken modulo 12, sorted, and kept once each (a stored mode may end with a
        // repeated 0).
        java.util.TreeSet<Integer> set = new java.util.TreeSet<>();
        if (scale != null) {
            for (int i : scale) {
                set.add(Math.floorMod(i, 12));
            }
        }
        this.scale = new int[set.size()];
        int k = 0;
        for (int i : set) {
            this.scale[k++] = i;
        }
    }

    public int getPitch() {
        return pitch;
    }

    public void setPitch(int pitch) {
        this.pitch = pitch;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /** Scale intervals above the tonic, ascending within one octave. */
    public int[] getScale() {
        if (scale != null && scale.length > 0) {
            return scale;
        }
        return "minor".equals(type) ? MINOR : MAJOR;
    }

    public boolean inScale(int note) {
        int pc = Math.floorMod(note - pitch, 12);
        for (int s : getScale()) {
            if (Math.floorMod(s, 12) == pc) {
                return true;
            }
        }
        return false;
    }

    /** The scale note step scale steps from the tonic (negative steps go down). */
    public int getStep(int step) {
        int[] s = getScale();
        int octave = Math.floorDiv(step, s.length);
        return pitch + s[Math.floorMod(step, s.length)] + 12 * octave;
    }

    /** Scale step index of the scale note nearest to note (at or below on a tie). */
    public int stepOf(int note) {
        int[] s = getScale();
        int octave = Math.floorDiv(note - pitch, 12);
        int best = 0;
        int bestDistance = Integer.MAX_VALUE;
        for (int o = octave - 1; o <= octave + 1; o++) {
            for (int i = 0; i < s.length; i++) {
                int candidate = pitch + s[i] + 12 * o;
                int d = Math.abs(candidate - note);
                if (d < bestDistance || (d == bestDistance && candidate < note)) {
                    bestDistance = d;
                    best = o * s.length + i;
                }
            }
        }
        return best;
    }

    /** The scale note nearest to note. */
    public int snap(int note) {
        return getStep(stepOf(note));
    }

    /**
     * The triad built from thirds of the scale on a degree "I".."VII", in the octave of the tonic.
     * Returns null for an unknown degree.
     */
    public Chord getChord(String degree) {
        int d = -1;
        for (int i = 0; i < DEGREES.length; i++) {
            if (DEGREES[i].equals(degree)) {
                d = i;
            }
        }
        int size = getScale().length;
        if (d < 0 || d >= size) {
            return null;
        }
        int root = getStep(d);
        int third = getStep(d + 2) - root;
        int fifth = getStep(d + 4) - root;
        if (third == 4 && fifth == 7) return new MajorChord(root);
        if (third == 3 && fifth == 7) return new MinorChord(root);
        if (third == 3 && fifth == 6) return new DimChord(root);
        if (third == 4 && fifth == 8) return new AugChord(root);
        return new NewChord(root, new int[]{0, third, fifth});
    }

    @Override
    public String toString() {
        return "Tonality(" + pitch + ", " + type + ")";
    }
}
