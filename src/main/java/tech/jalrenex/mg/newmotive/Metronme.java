/*
 * Runs a metronome on its own thread for as long as booleanRec stays true, checking the clock
 * every 5 ms and advancing a tick counter. It sends an accented click through Settings at each bar
 * start and a plain click every 8 ticks, and posts bar and beat numbers to a TextView through a
 * Handler. When run starts, it also starts a NormalizePhrase thread. Notes passed to
 * setCurrentNote are turned into durations measured in ticks and added to that phrase. Clearing
 * booleanRec ends the loop and tells the phrase thread to finish.
 */
package tech.jalrenex.mg.newmotive;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.TextView;

import tech.jalrenex.mg.core.data.Settings;
import tech.jalrenex.mg.javax.sound.midi.InvalidMidiDataException;
import tech.jalrenex.mg.javax.sound.midi.ShortMessage;
import tech.jalrenex.mg.myjm.music.data.Note;
import tech.jalrenex.mg.myjm.music.data.Tempo;

public class Metronme implements Runnable {

    /**
     * Ticks per bar; clicks fall every 8 ticks, so one bar holds 4 clicks and one beat is 8 ticks.
     */
    private int Beats = 32;

    /**
     * Must be true before run starts or the loop exits at once; setting it false from outside
     * stops both this loop and the phrase thread.
     */
    public boolean booleanRec = false;
    private int numBar;
    private int numBeatInBar;
    /**
     * Silences the clicks only; counting and display updates carry on.
     */
    public boolean muteMetronome;
    private TextView infoTV;
    private Handler mHandler;
    public NormalizePhrase mNormalizePhrase;
    private boolean bNormalizeMotive;

    public Metronme(Handler stopRec) {
        Log.d("myLogsMETRONOME", "++++++++++++++++CONSTRUCTOR METRONOME++++++++++++++++");
        TEMPO = Settings.getInstance().getTEMPO();
        double kSecond = 1000;
        // Milliseconds per tick, not per bar: with getPerSecond() 0.5 and time signature 1,
        // 0.5*1*4*1000/32 = 62.5 ms, so 8 ticks make one beat.
        barLengthMetronom = (TEMPO.getPerSecond() * Settings.getInstance().getTimeSignature() * 4 * kSecond) / Beats;
        numBar = 0;
        numBeatInBar = 0;
        muteMetronome = false;
        currentNote = 0;

        // The stopRec handler goes to the phrase, which sends it an empty message once saving is
        // done.
        mNormalizePhrase = new NormalizePhrase(stopRec);

    }


    public Tempo TEMPO;
    private int Beat;
    public double barLengthMetronom;

    @Override
    public void run() {

        Log.d("myLogsMETRONOME", "++++++++++++++++START METRONOME++++++++++++++++");
        // These must come before the thread starts, so that its loop and playPhrase exist before
        // any note arrives.
        mNormalizePhrase.setNormalize(true);
        mNormalizePhrase.createNewPhrase();
        new Thread(mNormalizePhrase).start();

        // Until the first note event sets a pitch, a closing duration is recorded as a rest.
        numNoteON = Note.REST;

        // The two click messages are built once and resent on every tick that sounds: sm1 on bar
        // starts, sm2 on the other beats.
        ShortMessage sm1 = new ShortMessage();
        ShortMessage sm2 = new ShortMessage();
        byte CHANNEL = 11;
        byte NOTE1 = 62;
        int volume1 = 127;
        byte NOTE = 74;
        int volume = 100;
        try {
            sm1.setMessage(ShortMessage.NOTE_ON, CHANNEL, NOTE1, volume1);
            sm2.setMessage(ShortMessage.NOTE_ON, CHANNEL, NOTE, volume);
        } catch (InvalidMidiDataException e) {
            e.printStackTrace();
        }

        int Beats1 = Beats;
        // A start time of 0 makes the first comparison pass, so tick 0 and its downbeat fire at
        // once.
        long timeBegin = 0;

        // Starts at -1 so the first downbeat raises it to 0.
        numBar = -1;
        currentNote = 0;
        previousBeat = 0;

        Beat = 0;
        int count16 = 0;

        while (booleanRec) {

            double kSecond = 1000;
            // Recomputed on each pass, so tempo or time-signature changes in Settings take effect
            // on the next tick.
            barLengthMetronom = (Settings.getInstance().getTEMPO().getPerSecond() * Settings.getInstance().getTimeSignature() * 4 * kSecond) / Beats1;

            long timeNow = System.nanoTime() / 1000000;

            if ((timeNow - timeBegin) > barLengthMetronom) {

                // 32 ticks per bar: accented click on the first tick, plain click every 8 ticks
                if ((count16 % 32) == 0) {

                    numBar++;
                    numBeatInBar = 1;
                    Log.d("myLogsMETRONOME", "++++++++++++++++BOOM 0 METRONOME++++++++++++++++ " + numBar + " / " + numBeatInBar);
                    if (!muteMetronome) {
                        Settings.getInstance().sendReceiver(sm1);
                    }
                    updateInfoTV();

                    // Notifies the phrase once per bar.
                    mNormalizePhrase.updateNormalize();

                } else if ((count16 % 8) == 0) {
                    numBeatInBar++;
                    Log.d("myLogsMETRONOME", "++++++++++++++++BOOM METRONOME++++++++++++++++ " + numBar + " / " + numBeatInBar);
                    if (!muteMetronome) {
                        Settings.getInstance().sendReceiver(sm2);
                    }
                    updateInfoTV();
                }

                // The next interval is measured from after this tick's work, not from when the
                // tick was due.
                timeBegin = System.nanoTime() / 1000000;

                // Keeps count16 in 0..31, wrapping back to the bar start.
                if (Beats1 - 1 > count16) {
                    count16++;
                } else {
                    count16 = 0;
                }
                // Never wraps; it is the running timeline that note durations are measured
                // against.
                Beat++;

            } else {


                try {
                    // A 5 ms poll, so ticks can fire up to about that much late.
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        }

        Log.d("myLogsMETRONOME", "++++++++++++++++STOP METRONOME++++++++++++++++");
        // Ends the phrase thread's loop, which then pads, splits and saves the phrase.
        mNormalizePhrase.setNormalize(false);

    }

    private int numNoteON;
    private int previousBeat;
    public int currentNote;

    /**
     * A pitch of 0 is stored as a rest, and the event is stamped with the current tick count.
     */
    public void setCurrentNote(int cNote, int NoteON, int velocity) {
        if (cNote == 0) {
            cNote = Note.REST;
        }
        Log.d("myLogsNormalizePhrase", "Beat = " + Beat + " cNote = " + cNote+" NoteON = "+NoteON);
        currentNote = cNote;
        updateNewPhrase(Beat, cNote, NoteON);
    }

    private void updateNewPhrase(int currentBeat, int cNote, int NoteON) {

        // Durations are in beats: an event at tick 16 followed by one at tick 28 gives 12 / 8 =
        // 1.5.
        double ritm = (currentBeat - previousBeat) / 8F;
        Log.d("myLogsNewMotiv", "currentBeat = " + currentBeat + " previousBeat = " + previousBeat + " длительность = " + ritm);

        // The -112 branch first fills the gap since the last event with a rest, then remembers
        // cNote as the sounding pitch. Any other value closes the sounding note at velocity 100,
        // unless its length is zero.
        if (NoteON == -112) {

            if (previousBeat < currentBeat) {

                Note n = new Note(Note.REST, ritm, 0);
                mNormalizePhrase.addNote(n);
            }

            numNoteON = cNote;
        } else if (ritm != 0) {
            Note n = new Note(numNoteON, ritm, 100);
            mNormalizePhrase.addNote(n);
        }

        // Updated on every event, so each duration runs from the event just before it.
        previousBeat = currentBeat;

    }

    public void setInfoTV(TextView infoTV) {
        this.infoTV = infoTV;
        // The Handler is bound to the calling thread's Looper, so text posted from the metronome
        // thread is applied on that thread.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                infoTV.setText(numBar + "/" + numBeatInBar);
            }
        };

    }

    private void updateInfoTV() {

        // Until setInfoTV has been called, both the view and the handler are unset, so nothing is
        // posted.
        if (infoTV != null) {
            mHandler.sendEmptyMessage(0);
        }
    }

    public void setNormalizeMotive(boolean normalizeMotive) {
        bNormalizeMotive = normalizeMotive;
    }

    public boolean getNormalizeMotive() {
        return bNormalizeMotive;
    }
}
