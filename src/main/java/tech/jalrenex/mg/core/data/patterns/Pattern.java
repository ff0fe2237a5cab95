package tech.jalrenex.mg.core.data.patterns;

import java.util.ArrayList;
import java.util.List;

import tech.jalrenex.mg.core.data.PNote;

/**
 * A pattern from the db: its data is ";"-joined note entries (see {@link PNote}).
 */
public class Pattern {

    protected List<PNote> notes = new ArrayList<>();
    private String name;
    private int id;

    protected Pattern() {
    }

    public Pattern(String data) {
        parse(data);
    }

    private void parse(String data) {
        notes.clear();
        for (String entry : data.split(";")) {
            if (!entry.trim().isEmpty()) {
                notes.add(new PNote(entry.trim()));
            }
        }
    }

    /** Re-reads the notes from new data (after the pattern was edited). */
    public void updatePattern(String data) {
        parse(data);
    }

    public List<PNote> getNotes() {
        return notes;
    }

    public int size() {
        return getNotes().size();
    }

    /** Sum of the note lengths, in quarters. */
    public double getLength() {
        double sum = 0;
        for (PNote n : getNotes()) {
            sum += n.getLength();
        }
        return sum;
    }

    public String getData() {
        StringBuilder sb = new StringBuilder();
        for (PNote n : getNotes()) {
            sb.append(n.getData()).append(';');
        }
        return sb.toString();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getID() {
        return id;
    }

    public void setID(int id) {
        this.id = id;
    }
}
