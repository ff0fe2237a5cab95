// Replacement: the app's copy of jMusic's Score: parts played together at one tempo. It also
// carries the tune flag and the tune bar index that the real-time player reads.
package tech.jalrenex.mg.myjm.music.data;

import java.util.ArrayList;
import java.util.List;

public class Score {

    public static final double DEFAULT_TEMPO = 60.0;

    private final List<Part> parts = new ArrayList<>();
    /**
     * Nothing in this stub assigns the title, so getTitle always returns an empty string, which
     * Write passes on to jMusic's Score. jMusic's Score can be given a title through its
     * constructor or setTitle.
     */
    private String title = "";
    private double tempo = DEFAULT_TEMPO;
    private boolean flagTune;
    private int tuneCurrentDuration;

    public Score() {
    }

    public Score(Part part) {
        addPart(part);
    }

    public void addPart(Part part) {
        parts.add(part);
    }

    public Part getPart(int i) {
        return parts.get(i);
    }

    public Part[] getPartArray() {
        return parts.toArray(new Part[0]);
    }

    public List<Part> getPartList() {
        return parts;
    }

    public int size() {
        return parts.size();
    }

    public double getEndTime() {
        double end = 0;
        for (Part p : parts) {
            end = Math.max(end, p.getEndTime());
        }
        return end;
    }

    public String getTitle() {
        return title;
    }

    public double getTempo() {
        return tempo;
    }

    public void setTempo(double tempo) {
        this.tempo = tempo;
    }

    public boolean getFlagTune() {
        return flagTune;
    }

    public void setFlagTune(boolean flagTune) {
        this.flagTune = flagTune;
    }

    public int getTuneCurrentDuration() {
        return tuneCurrentDuration;
    }

    public void setTuneCurrentDuration(int tuneCurrentDuration) {
        this.tuneCurrentDuration = tuneCurrentDuration;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("Score[" + title + ", tempo=" + tempo + ", ");
        for (Part p : parts) {
            sb.append(p.toString()).append(' ');
        }
        return sb.append(']').toString();
    }
}
