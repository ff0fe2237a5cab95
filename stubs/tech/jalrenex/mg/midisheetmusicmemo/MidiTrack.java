// Stand-in (plain): part of the sheet-music engine of midisheetmusicmemo, written from its callers.
package tech.jalrenex.mg.midisheetmusicmemo;

import java.util.ArrayList;

/** The notes of one track (or of one channel of a single-track file), in start order. */
public class MidiTrack {
    private final ArrayList<MidiNote> notes = new ArrayList<MidiNote>();
    private int instrument;

    public ArrayList<MidiNote> getNotes() { return notes; }
    public int getInstrument() { return instrument; }
    public void setInstrument(int instrument) { this.instrument = instrument; }
}
