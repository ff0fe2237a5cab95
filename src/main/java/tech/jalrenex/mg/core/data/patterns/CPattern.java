package tech.jalrenex.mg.core.data.patterns;

import java.util.ArrayList;
import java.util.List;

import tech.jalrenex.mg.core.data.PNote;

/**
 * A composite pattern: stable-note patterns and plain patterns in order. Its notes are the notes
 * of its parts, in order (the same objects, so changes to them stay).
 */
public class CPattern extends Pattern {

    private final List<Pattern> patterns = new ArrayList<>();

    public CPattern() {
        super();
    }

    /** A copy with copies of the parts and their notes. */
    public CPattern(CPattern other) {
        super();
        for (Pattern p : other.patterns) {
            Pattern copy;
            if (p instanceof SNPattern) {
                copy = new SNPattern(new PNote(((SNPattern) p).getNote()));
            } else if (p instanceof CPattern) {
                copy = new CPattern((CPattern) p);
            } else {
                copy = new Pattern();
                for (PNote n : p.getNotes()) {
                    copy.notes.add(new PNote(n));
                }
            }
            copy.setName(p.getName());
            copy.setID(p.getID());
            patterns.add(copy);
        }
        setName(other.getName());
        setID(other.getID());
    }

    public void addPattern(Pattern pattern) {
        patterns.add(pattern);
    }

    public List<Pattern> getPatterns() {
        return patterns;
    }

    @Override
    public List<PNote> getNotes() {
        List<PNote> all = new ArrayList<>();
        for (Pattern p : patterns) {
            all.addAll(p.getNotes());
        }
        return all;
    }

    /**
     * Absolute values of the notes: a stable note gives its field 1, every other note adds its
     * field 1 to the value before it.
     */
    public int[] getValues() {
        List<PNote> all = getNotes();
        int[] values = new int[all.size()];
        int current = 0;
        int i = 0;
        for (Pattern p : patterns) {
            for (PNote n : p.getNotes()) {
                if (p instanceof SNPattern) {
                    current = n.getField(1);
                } else {
                    current += n.getField(1);
                }
                values[i++] = current;
            }
        }
        return values;
    }
}
