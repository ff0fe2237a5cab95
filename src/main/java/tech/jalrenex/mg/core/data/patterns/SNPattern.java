package tech.jalrenex.mg.core.data.patterns;

import tech.jalrenex.mg.core.data.PNote;

/**
 * A "stable note" pattern: one note whose field 1 is an absolute value. The notes of a plain
 * Pattern that follow it in a {@link CPattern} hold changes from it.
 */
public class SNPattern extends Pattern {

    public SNPattern(PNote note) {
        super();
        notes.add(note);
    }

    public PNote getNote() {
        return notes.get(0);
    }
}
