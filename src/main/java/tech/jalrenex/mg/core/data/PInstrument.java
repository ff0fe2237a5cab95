package tech.jalrenex.mg.core.data;

/**
 * An instrument, as a row of the db table "instrument". name is the internal name (also the
 * prefix of its accompaniment pattern table, name + "Patterns"); RussianName the name shown to the
 * user; midiId the General MIDI program (128 and above: a drum kit); octIndex its octave index;
 * typeSynth 0 for melodic instruments and 1 for drum kits.
 */
public class PInstrument {

    public String name;
    public String RussianName;
    public int midiId;
    public int octIndex;
    public int typeSynth;
    public boolean byDefault;

    public PInstrument(String name, String RussianName, int midiId, int octIndex, int typeSynth, boolean byDefault) {
        this.name = name;
        this.RussianName = RussianName;
        this.midiId = midiId;
        this.octIndex = octIndex;
        this.typeSynth = typeSynth;
        this.byDefault = byDefault;
    }

    public boolean isDrum() {
        return typeSynth == 1 || midiId >= 128;
    }

    @Override
    public String toString() {
        return RussianName + " (" + midiId + ")";
    }
}
