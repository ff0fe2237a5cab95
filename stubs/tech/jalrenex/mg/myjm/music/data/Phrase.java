// Replacement: the app's copy of jMusic's Phrase: notes played one after another from a start
// time (in beats).
package tech.jalrenex.mg.myjm.music.data;

import java.util.ArrayList;
import java.util.List;

public class Phrase {

    private final List<Note> notes = new ArrayList<>();
    private double startTime;
    private int instrument;
    private int channel;

    public Phrase() {
    }

    public Phrase(double startTime) {
        this.startTime = startTime;
    }

    public void add(Note note) {
        notes.add(note);
    }

    public void addNote(Note note) {
        notes.add(note);
    }

    public Note getNote(int i) {
        return notes.get(i);
    }

    public Note[] getNoteArray() {
        return notes.toArray(new Note[0]);
    }

    public List<Note> getNoteList() {
        return notes;
    }

    public int size() {
        return notes.size();
    }

    public double getStartTime() {
        return startTime;
    }

    public void setStartTime(double startTime) {
        this.startTime = startTime;
    }

    /** Start time plus the rhythm values of all notes. */
    public double getEndTime() {
        double end = startTime;
        for (Note n : notes) {
            end += n.getRhythmValue();
        }
        return end;
    }

    public int getInstrument() {
        return instrument;
    }

    public void setInstrument(int instrument) {
        this.instrument = instrument;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    /** A copy with copies of the notes. */
    public Phrase copy() {
        Phrase p = new Phrase(startTime);
        p.instrument = instrument;
        p.channel = channel;
        for (Note n : notes) {
            p.notes.add(n.copy());
        }
        return p;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("Phrase[start=" + startTime + ", notes=");
        for (Note n : notes) {
            sb.append(n.toString()).append(' ');
        }
        return sb.append(']').toString();
    }
}
