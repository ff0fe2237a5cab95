// Stand-in (plain): part of the sheet-music engine of midisheetmusicmemo, written from its callers.
package tech.jalrenex.mg.midisheetmusicmemo;

/** A MIDI file that cannot be read. Unchecked, because SheetData.setMidiFile declares nothing. */
public class MidiFileException extends RuntimeException {
    public MidiFileException(String message, int offset) {
        super(message + " at byte " + offset);
    }
}
