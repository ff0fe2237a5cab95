// Replacement: the app's copy of jMusic's Part: the phrases of one instrument on one channel.
package tech.jalrenex.mg.myjm.music.data;

import java.util.ArrayList;
import java.util.List;

public class Part {

    private final List<Phrase> phrases = new ArrayList<>();
    private String title = "";
    private int instrument;
    private int channel;

    public Part() {
    }

    public Part(String title, int instrument, int channel) {
        this.title = title;
        this.instrument = instrument;
        this.channel = channel;
    }

    public Part(Phrase phrase, String title, int instrument, int channel) {
        this(title, instrument, channel);
        add(phrase);
    }

    public void add(Phrase phrase) {
        phrases.add(phrase);
    }

    public Phrase getPhrase(int i) {
        return phrases.get(i);
    }

    public Phrase[] getPhraseArray() {
        return phrases.toArray(new Phrase[0]);
    }

    public List<Phrase> getPhraseList() {
        return phrases;
    }

    public int size() {
        return phrases.size();
    }

    public double getEndTime() {
        double end = 0;
        for (Phrase p : phrases) {
            end = Math.max(end, p.getEndTime());
        }
        return end;
    }

    public String getTitle() {
        return title;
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

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("Part[" + title + ", instrument=" + instrument + ", channel=" + channel + ", ");
        for (Phrase p : phrases) {
            sb.append(p.toString()).append(' ');
        }
        return sb.append(']').toString();
    }
}
