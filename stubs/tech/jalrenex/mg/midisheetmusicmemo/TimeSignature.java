// Stand-in (plain): part of the sheet-music engine of midisheetmusicmemo, written from its callers.
package tech.jalrenex.mg.midisheetmusicmemo;

/** Meter and pulse sizes of a MIDI file: quarter = the file's ticks per quarter note. */
public class TimeSignature {
    private final int numerator;
    private final int denominator;
    private final int quarter;
    private final int measure;
    private final int tempo;

    public TimeSignature(int numerator, int denominator, int quarter, int tempo) {
        if (numerator <= 0 || denominator <= 0 || quarter <= 0)
            throw new MidiFileException("Bad time signature " + numerator + "/" + denominator, 0);
        this.numerator = numerator;
        this.denominator = denominator;
        this.quarter = quarter;
        this.tempo = tempo;
        this.measure = numerator * quarter * 4 / denominator;
    }

    public int getQuarter() { return quarter; }
    public int getEighth() { return quarter / 2; }
    public int getSixteenth() { return quarter / 4; }
    public int getMeasure() { return measure; }
    /** Microseconds per quarter note. */
    public int getTempo() { return tempo; }

    /** The note length nearest to a duration in pulses, counted in thirty-seconds. */
    public NoteDuration GetNoteDuration(int duration) {
        int n = Math.round(duration * 8f / quarter);
        if (n >= 32) return NoteDuration.Whole;
        switch (n) {
            case 0: case 1: return NoteDuration.ThirtySecond;
            case 2: return NoteDuration.Sixteenth;
            case 3: return NoteDuration.DottedSixteenth;
            case 4: return NoteDuration.Eighth;
            case 6: return NoteDuration.DottedEighth;
            case 7: return NoteDuration.DoubleDottedEighth;
            case 8: return NoteDuration.Quarter;
            case 12: return NoteDuration.DottedQuarter;
            case 14: return NoteDuration.DoubleDottedQuarter;
            case 16: return NoteDuration.Half;
            case 24: return NoteDuration.DottedHalf;
            case 28: return NoteDuration.DoubleDottedHalf;
            default: break;
        }
        // Other lengths are a tie of plain values, named from the largest part down.
        String[] names = {"Half", "Quarter", "Eighth", "Sixteenth", "ThirtySecond"};
        int[] units = {16, 8, 4, 2, 1};
        StringBuilder name = new StringBuilder();
        int rest = n;
        for (int i = 0; i < units.length; i++) {
            if (rest >= units[i]) {
                if (name.length() > 0) name.append('_');
                name.append(names[i]);
                rest -= units[i];
            }
        }
        try {
            return NoteDuration.valueOf(name.toString());
        } catch (IllegalArgumentException e) {
            return NoteDuration.valueOf(name.toString().split("_")[0]);
        }
    }

    @Override
    public String toString() {
        return "TimeSignature=" + numerator + "/" + denominator + " quarter=" + quarter + " tempo=" + tempo;
    }
}
