/*
 * Passes the root and the fixed offsets 0, 3, 7 to Chord.
 */
package tech.jalrenex.mg.core.data.chords;

public class MinorChord extends Chord {

    public MinorChord(int root) {
        super(root, new int[]{0, 3, 7});
    }
}
