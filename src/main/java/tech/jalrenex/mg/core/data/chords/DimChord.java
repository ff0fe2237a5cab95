/*
 * Passes the root and the fixed offsets 0, 3, 6 to Chord.
 */
package tech.jalrenex.mg.core.data.chords;

public class DimChord extends Chord{

    public DimChord(int root) {
        super(root, new int[]{0, 3, 6});
    }
}
