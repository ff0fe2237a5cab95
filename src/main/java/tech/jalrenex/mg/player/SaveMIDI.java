/*
 * Records notes reported during playback into one phrase per channel and instrument id, then
 * writes them to a MIDI file. startRecorder clears the phrases and turns recording on. addNote
 * queues each note on a single-thread executor, which places the note by its beat and step and
 * pads the phrase with a rest up to that point. stoptRecorder turns recording off, builds a score
 * with one part per phrase and saves it under the external storage folder. The file name comes
 * from the current date and time, and the tempo comes from Settings.
 */
package tech.jalrenex.mg.player;

import android.os.Environment;
import android.util.Log;
import android.util.SparseArray;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import tech.jalrenex.mg.core.data.Settings;
import tech.jalrenex.mg.myjm.music.data.Note;
import tech.jalrenex.mg.myjm.music.data.Part;
import tech.jalrenex.mg.myjm.music.data.Phrase;
import tech.jalrenex.mg.myjm.music.data.Score;
import tech.jalrenex.mg.myjm.util.Write;

public class SaveMIDI implements Runnable {

    private boolean rec;
    /**
     * Beat number of the first note recorded since startRecorder, or -1 before that; note
     * positions are counted from it.
     */
    private int correctBeat;

    /**
     * Phrases keyed by channel + idIntrument * 10; each startRecorder replaces it with an empty
     * map.
     */
    private SparseArray saPhrase;
    /**
     * A single worker thread, so notes are placed in the order addNote was called.
     */
    private final ExecutorService adding = Executors.newSingleThreadExecutor();

    public SaveMIDI() {

    }

    private final String SoundRoot = Environment.getExternalStorageDirectory() + "/MG/";

    @Override
    public void run() {
        // Running this only turns recording off; nothing is saved.
        rec = false;

    }

    public void startRecorder() {
        Log.v("LogsSaveMIDI", "startRecorder");
        saPhrase = new SparseArray();

        correctBeat = -1;
        rec = true;
    }

    public boolean stoptRecorder() {
        Log.v("LogsSaveMIDI", "stoptRecorder");
        // rec only becomes true after startRecorder has created saPhrase, so this check also keeps
        // a recorder that was never started from reading a null map. A second stop saves nothing.
        if (rec) {
            rec = false;

            Log.i("LogsSaveMIDI", "saPhrase.size() " + saPhrase.size());
            Score score = new Score();
            // Each stored phrase becomes its own part, with the phrase's instrument and channel.
            for (int i = 0; i < saPhrase.size(); i++) {
                Log.i("LogsSaveMIDI", "saPhrasechannel " + saPhrase.keyAt(i));
                Phrase phrase = (Phrase) saPhrase.valueAt(i);
                if (phrase != null) {
                    Part part = new Part(phrase, "name Part", phrase.getInstrument(), phrase.getChannel());
                    score.addPart(part);
                }

            }
            Log.i("LogsSaveMIDI", "score " + score.toString());
            saveMidiFile(score);
        }
        // false is returned on every path.
        return false;
    }

    /**
     * Notes are handled one at a time, in the order added, on the recorder's own thread, so the
     * caller is never blocked. BeatNote must look like "beat~note" with two integers.
     */
    public void addNote(int Channel, int idIntrument, int Instrument, int Note, int Velocity, double DurationSec, String BeatNote) {


        // The constructor parses BeatNote here, on the caller's thread, so a malformed string
        // throws from addNote before anything is queued.
        processingAddNote processingAddNote = new processingAddNote(Channel, idIntrument, Instrument, Note, Velocity, DurationSec, BeatNote);
        adding.execute(processingAddNote);
    }

    private class processingAddNote implements Runnable {
        private int channel;
        private int idIntrument;
        private int dynamic;
        private double rhythmValue;
        private int pitch;
        private int instrument;
        private int numBeat;
        private int numNote;


        private processingAddNote(int Channel, int idIntrument, int Instrument, int Note, int Velocity, double DurationSec, String BeatNote) {

            this.channel = Channel;
            this.idIntrument = idIntrument;
            this.instrument = Instrument;
            this.pitch = Note;
            this.dynamic = Velocity;
            this.rhythmValue = DurationSec;
            this.numBeat = Integer.parseInt(BeatNote.split("~")[0]);
            this.numNote = Integer.parseInt(BeatNote.split("~")[1]);

        }@Override
        public void run() {

            // Notes that reach the worker after recording is turned off are dropped here.
            if (!rec) return;

            // Key example: channel 3 with idIntrument 2 gives 23.
            Phrase phrase = (Phrase) saPhrase.get(channel + idIntrument * 10);
            if (phrase == null) {
                phrase = new Phrase();
                phrase.setInstrument(instrument);
                phrase.setChannel(channel);
                saPhrase.put(channel + idIntrument * 10, phrase);

                // Only the first phrase of a recording can set this, because it stays set until
                // the next startRecorder.
                if (correctBeat == -1)
                    correctBeat = numBeat;
            }
            Log.v("LogsSaveMIDI", "numBeat = " + numBeat + " numNote = " + numNote + " correctBeat = " + correctBeat + " ");
            // Position in beats from the first recorded beat, 4 for each beat number plus a
            // sixteenth for each step: correctBeat 5 and BeatNote "7~8" give 2 * 4 + 8 / 16 = 8.5.
            double cPos = (numBeat - correctBeat) * 4 + numNote * (1D / 16D);

            double t = phrase.getEndTime();
            Log.v("LogsSaveMIDI", "phrase.getEndTime() = " + t + " startTimeNote = " + cPos);
            // If the phrase ends before that position, a rest fills the gap; for example, end 6.0
            // and position 8.5 add a rest of 2.5. A note at or before the end is appended right at
            // the end instead.
            if (cPos > t) {
                double RhythmValue = cPos - t;
                // пауза до начала ноты
                Note rest = new Note(-2147483646, RhythmValue, RhythmValue, 0);
                phrase.add(rest);
                Log.v("LogsSaveMIDI", numBeat + "~" + numNote + " Channel = " + (channel + idIntrument * 10) + " Instrument = " + instrument + " Note1 = " + rest.toString());
            }
            Note note = new Note(pitch, rhythmValue, rhythmValue, dynamic);
            Log.v("LogsSaveMIDI", numBeat + "~" + numNote + " Channel = " + (channel + idIntrument * 10) + " Instrument = " + instrument + " Note2 = " + note.toString());
            phrase.add(note);
        }
    }

    public void saveMidiFile(Score score) {

        // The path is SoundRoot + "MIDI/MIDI_" + date_time + ".mid", so two saves within the same
        // second use the same name.
        String filename = SoundRoot + "MIDI/MIDI_" + Filename() + ".mid";
        File file = new File(filename);

        // mkdirs on the full path creates the parent folders and also a folder named after the
        // file. The exists/delete step that follows removes that empty folder, or an older file of
        // that name, so Write.midi can create the file.
        file.mkdirs();

        if (file.exists()) {
            file.delete();
        }

        // The score takes its tempo from Settings at save time, not a tempo recorded with the
        // notes.
        score.setTempo(Settings.getInstance().getTEMPO().getPerMinute());

        Write.midi(score, filename);
    }

    private String Filename() {
        Date now = new Date();
        SimpleDateFormat sdfTime = new SimpleDateFormat("yyyyMMdd");
        SimpleDateFormat sdfTime1 = new SimpleDateFormat("kkmmss");
        SimpleDateFormat sdfTime2 = new SimpleDateFormat("kk:mm:ss");
        String Date = sdfTime.format(now);
        String Time = sdfTime1.format(now);

        // Pattern kk numbers hours 1 to 24, so the midnight hour comes out as 24. It is rewritten
        // as 00; for example, 241530 becomes 001530.
        if (Integer.parseInt(Time.substring(0, 2)) == 24) {
            Time = "00" + Time.substring(2, 6);
        }

        Date = Date + "_" + Time;
        return Date;
    }

}
