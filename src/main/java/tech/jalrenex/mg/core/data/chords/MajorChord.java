/*
 * Passes the root and the fixed offsets 0, 4, 7 to Chord.
 */
package tech.jalrenex.mg.core.data.chords;

public class MajorChord extends Chord{
    public MajorChord(int root) {
        super(root, new int[]{0, 4, 7});
    }
}
