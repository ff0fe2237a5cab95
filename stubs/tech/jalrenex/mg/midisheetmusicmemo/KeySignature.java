// Stand-in (plain): part of the sheet-music engine of midisheetmusicmemo, written from its callers.
package tech.jalrenex.mg.midisheetmusicmemo;

/** A major key given by its tonic pitch class (0 = C ... 11 = B). */
public class KeySignature {
    /** Sharps (positive) or flats (negative) of each major key, by tonic pitch class. */
    private static final int[] ACCIDENTALS = {0, -5, 2, -3, 4, -1, 6, 1, -4, 3, -2, 5};
    private static final int[] MAJOR_STEPS = {0, 2, 4, 5, 7, 9, 11};

    private final int key;

    public KeySignature(int key) {
        this.key = ((key % 12) + 12) % 12;
    }

    public int getAccidentals() { return ACCIDENTALS[key]; }

    /** True when the pitch class belongs to this key's major scale. */
    public boolean inScale(int noteNumber) {
        int pc = ((noteNumber - key) % 12 + 12) % 12;
        for (int s : MAJOR_STEPS) if (s == pc) return true;
        return false;
    }

    /** The major key whose scale leaves out the fewest of the notes (the fewest accidentals wins a tie). */
    public static KeySignature Guess(ListInt notes) {
        int best = 0;
        int bestMisses = Integer.MAX_VALUE;
        for (int k = 0; k < 12; k++) {
            KeySignature ks = new KeySignature(k);
            int misses = 0;
            for (int i = 0; i < notes.size(); i++) {
                if (!ks.inScale(notes.get(i))) misses++;
            }
            if (misses < bestMisses || (misses == bestMisses
                    && Math.abs(ACCIDENTALS[k]) < Math.abs(ACCIDENTALS[best]))) {
                best = k;
                bestMisses = misses;
            }
        }
        return new KeySignature(best);
    }

    public AccidSymbol[] GetSymbols(Clef clef) {
        int count = Math.abs(ACCIDENTALS[key]);
        AccidSymbol[] symbols = new AccidSymbol[count];
        for (int i = 0; i < count; i++) symbols[i] = new AccidSymbol();
        return symbols;
    }
}
