/*
 * Passes the root and the fixed offsets 0, 4, 8 to Chord.
 */
package tech.jalrenex.mg.core.data.chords;

public class AugChord extends Chord {

    public AugChord(int root) {
        super(root, new int[]{0, 4, 8});
    }
}
