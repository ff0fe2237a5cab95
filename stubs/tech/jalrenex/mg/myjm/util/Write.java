// Replacement: the app's copy of jMusic's Write. It converts the app's score into a score of the
// served jMusic library (jm.music.data) and hands it on to jm.util.Write to write the MIDI file.
package tech.jalrenex.mg.myjm.util;

import tech.jalrenex.mg.myjm.music.data.Note;
import tech.jalrenex.mg.myjm.music.data.Part;
import tech.jalrenex.mg.myjm.music.data.Phrase;
import tech.jalrenex.mg.myjm.music.data.Score;

public class Write {

    /** General MIDI drum channel (0-based). */
    private static final int DRUM_CHANNEL = 9;

    public static void midi(Score score, String fileName) {
        jm.util.Write.midi(toJm(score), fileName);
    }

    public static jm.music.data.Score toJm(Score score) {
        jm.music.data.Score out = new jm.music.data.Score(score.getTitle());
        out.setTempo(score.getTempo());
        for (Part part : score.getPartArray()) {
            int instrument = part.getInstrument();
            int channel = part.getChannel();
            if (instrument >= 128) {
                // a drum kit: General MIDI plays it on the drum channel
                channel = DRUM_CHANNEL;
                instrument = 0;
            }
            jm.music.data.Part jmPart = new jm.music.data.Part(part.getTitle(), instrument, channel);
            for (Phrase phrase : part.getPhraseArray()) {
                jm.music.data.Phrase jmPhrase = new jm.music.data.Phrase(phrase.getStartTime());
                for (Note note : phrase.getNoteArray()) {
                    jm.music.data.Note n;
                    if (note.isRest() || note.getDynamic() <= 0) {
                        n = new jm.music.data.Note(jm.music.data.Note.REST, note.getRhythmValue());
                    } else {
                        n = new jm.music.data.Note(note.getPitch(), note.getRhythmValue(), Math.min(127, note.getDynamic()));
                        n.setDuration(note.getDuration());
                    }
                    jmPhrase.addNote(n);
                }
                jmPart.addPhrase(jmPhrase);
            }
            out.addPart(jmPart);
        }
        return out;
    }
}
