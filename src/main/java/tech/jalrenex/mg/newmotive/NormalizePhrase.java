/*
 * Gathers notes into playPhrase for as long as bNormalize stays true. Once it is cleared, the
 * phrase is padded to whole 4-beat bars and split into one phrase per bar inside a Part. The
 * result is saved through Settings and hStopRec is signalled. createNewPhrase must be called
 * before addNote or run.
 */
package tech.jalrenex.mg.newmotive;

import android.os.Handler;
import android.util.Log;

import tech.jalrenex.mg.core.data.Settings;
import tech.jalrenex.mg.myjm.music.data.Note;
import tech.jalrenex.mg.myjm.music.data.Part;
import tech.jalrenex.mg.myjm.music.data.Phrase;

public class NormalizePhrase implements Runnable {

    /**
     * Volatile because another thread clears it to end the wait loop.
     */
    private volatile boolean bNormalize = true;
    private boolean updateNormalize = false;
    private Phrase playPhrase;
    private double rhythmValuePhrase;
    private Handler hStopRec;

    public NormalizePhrase(Handler stopRec) {
        this.hStopRec = stopRec;
    }

    @Override
    public void run() {

        rhythmValuePhrase = 0;

        Settings.getInstance().newMotivePart();

        // Spins until setNormalize(false); the update flag is only reset here.
        while (bNormalize) {
            if (updateNormalize) {
                updateNormalize = false;
            }
        }

        // Расписать дополнение до уровнения строке по ритму целых нот
        if ((playPhrase.getEndTime() % 4) != 0) {
            // Pads with a rest, e.g. an end time of 6.5 gets 4 - 2.5 = 1.5 beats to reach 8.
            Note n = new Note(Note.REST, 4 - playPhrase.getEndTime() % 4);
            n.setDynamic(0);
            playPhrase.add(n);
        }
        //если вышли из цикла, то завершаем, нормализируем и сохраняем.

        Part part = new Part();
        Phrase phrase = new Phrase();
        Note[] notes = playPhrase.getNoteArray();
        double durationOfCurrentBar = 0D;
        for (Note n : notes) {

            if (n.getPitch() == Note.REST) {
                n.setDynamic(0);
            }
            phrase.add(n);
            durationOfCurrentBar += n.getRhythmValue();
            // When a bar overflows, the whole note stays in it and the overflow starts the next
            // bar as a rest: durations 3 then 2 close the bar at 5 and carry a 1-beat rest.
            if (durationOfCurrentBar >= 4) {
                part.add(phrase);
                phrase = new Phrase();
                durationOfCurrentBar -= 4;
                if (durationOfCurrentBar > 0) {
                    Note n1 = new Note(Note.REST, durationOfCurrentBar);
                    n1.setDynamic(0);
                    phrase.add(n1);
                }
            }
        }

        Settings.getInstance().saveTunePhase(playPhrase);

        Settings.getInstance().updatePlayPart(part);

        Log.d("myLogsTESTSave", "===playPhrase= " + playPhrase.toString());
        // Tells the recorder that the phrase is saved.
        hStopRec.sendEmptyMessage(0);

    }

    public void setNormalize(boolean normalize) {
        bNormalize = normalize;
    }

    public void updateNormalize() {
        updateNormalize = true;
    }

    public void createNewPhrase() {
        playPhrase = new Phrase();
    }

    public void addNote(Note n) {

        // A first note over 4 beats keeps only its remainder past whole bars (9.5 becomes 9.5 - 8
        // = 1.5); later notes are capped at 4.
        if (playPhrase.getNoteArray().length == 0 && n.getRhythmValue() > 4) {
            n.setRhythmValue(n.getRhythmValue() - (((int) n.getRhythmValue()) / 4) * 4, true);
        } else if (playPhrase.getNoteArray().length > 0 && n.getRhythmValue() > 4) {
            n.setRhythmValue(4, true);
        }

        // When rhythmValuePhrase is a multiple of 4, rests shorter than 0.375 beats are dropped.
        if (((rhythmValuePhrase % 4) == 0) && (n.getRhythmValue() < 0.375) && (n.getPitch() == Note.REST)) {
            return;
        }

        playPhrase.addNote(n);

        Settings.getInstance().updateNotesString2(playPhrase);

        updateNormalize = true;
    }

}
