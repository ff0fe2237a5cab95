/*
 * Hands a caller-chosen root and interval array straight to Chord.
 */
package tech.jalrenex.mg.core.data.chords;

public class NewChord extends Chord {


    public NewChord(int root, int[] intervals) {
        super(root, intervals);
    }
}
