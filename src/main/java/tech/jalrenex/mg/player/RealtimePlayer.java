/*
 * Plays queued melody arrays in real time, one timing step at a time, by starting a short-lived
 * thread per note. playMCA hands an array to the polling loop in run through a shared queue, and
 * it sets the step length that run reads on each step. On each step, run starts the threads of the
 * notes that are due. Those threads select their instrument and then wait on that step's
 * MessageTh, and run releases them together once the step's time has passed. Each note thread then
 * sends NOTE_ON, holds for its length and sends NOTE_OFF. init must run before playMCA or run,
 * because it creates the queue they lock.
 */
package tech.jalrenex.mg.player;

import android.util.Log;

import java.util.LinkedList;

import tech.jalrenex.mg.core.data.Settings;
import tech.jalrenex.mg.core.data.melody.MelodyCell;
import tech.jalrenex.mg.javax.sound.midi.InvalidMidiDataException;
import tech.jalrenex.mg.javax.sound.midi.ShortMessage;

public class RealtimePlayer extends Player {

    /**
     * Filled by playMCA and drained by run, each inside a block synchronized on the list.
     */
    private LinkedList<MelodyCell[]> playbackSequencesQueue;
    private MessageTh msg;
    private int nextTime; //в миллисекундах
    private String intervalsString;
    /**
     * Number of steps run plays from each taken array before it looks at the queue again; notes
     * past step 32 are not reached.
     */
    private int numNote = 32;

    public RealtimePlayer() {
        super();

        msg = new MessageTh("0");
    }

    @Override
    public void playMCA(MelodyCell[] MCA) {

        // Null or empty arrays are ignored, and the step length and the queue stay as they were.
        if (MCA == null) return;
        if (MCA.length == 0) return;

        intervalsString = Settings.getInstance().getModalString();

        // Step length comes from the first cell's Tempo, in integer milliseconds: Tempo 120 gives
        // 60000 / 960 = 62. run reads the field on every step, so a newly queued array changes the
        // pace of one that is already playing.
        nextTime = 60000 / (MCA[0].Tempo * 8);

        Log.d("myLogs5555335301112", "nextTime = " + nextTime);
        Log.d("myLogs5555335301112", "MCA[0].Tempo = " + MCA[0].Tempo);

        synchronized (playbackSequencesQueue) {
            playbackSequencesQueue.add(MCA);
        }
    }

    @Override
    public void init() {
        playbackSequencesQueue = new LinkedList<>();

        Settings.getInstance().getSynthesizerNew();

    }

    @Override
    public void run() {

        while (true) {

            if (playbackSequencesQueue.isEmpty() || !isReady) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                }
                continue;
            }

            MelodyCell[] MCA;
            synchronized (playbackSequencesQueue) {
                // Only the oldest waiting array is played; any arrays queued after it are cleared
                // along with it.
                MCA = playbackSequencesQueue.get(0);
                playbackSequencesQueue.clear();
            }

            // For each cell, iwait counts the steps left before that cell's next note, and jj is
            // the index of that note in the cell's arrays.
            int[] iwait = new int[MCA.length];
            int[] jj = new int[MCA.length];

            // Starting at 1 makes every cell due on the first step.
            for (int i = 0; i < iwait.length; i++)
                iwait[i] = 1;

            for (int i = 0; i < numNote; i++) {

                long stepStart = System.currentTimeMillis();
                // A fresh monitor for each step, so the notifyAll at the end of this step wakes
                // only the notes started in it.
                msg = new MessageTh(Integer.toString(i));
                for (int mca = 0; mca < MCA.length; mca++) {

                    MelodyCell mc = MCA[mca];

                    // True when iwait is 0 or 1, which means the cell is due on this step.
                    if (iwait[mca] - 1 < 1) {

                        Log.d("myLogs55555", "mca = " + mca);

                        Log.d("myLogs55555", "jj.length = " + jj.length);

                        Log.d("myLogs55555", "jj[mca] = " + jj[mca]);
                        Log.d("myLogs55555", "MC.Volume.length = " + mc.Volume.length);

                        // Once jj runs past the cell's arrays, nothing more is played or scheduled
                        // for that cell. jj still advances and iwait stays due.
                        if (mc.Volume.length > jj[mca]) {

                            // A zero volume plays nothing, but the entry still sets the wait
                            // below, so it acts as a rest.
                            if (mc.Volume[jj[mca]] != 0) {
                                try {

                                    String classplay = "classPlay" + Integer.toString(i) + Integer.toString(mca);

                                    // Arguments are matched by position: mc.Rhythm fills the
                                    // constructor's DurationSec, which sets how long the note is
                                    // held, and mc.Duration fills its Duration.
                                    classPlay play = new classPlay(msg, mc.Channel, mc.Instrument, mc.Melody[jj[mca]], mc.Volume[jj[mca]], mc.Rhythm[jj[mca]], mc.Duration[jj[mca]]);
                                    Thread thrPlay = new Thread(play, classplay);
                                    thrPlay.start();

                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }

                            // Steps to wait are twice the cell's Duration, truncated. Duration 2.0
                            // gives 4, so the next note starts 4 steps later; 0.5 gives 1, which
                            // is the very next step.
                            iwait[mca] = (int) (mc.Duration[jj[mca]] * 2.0);

                        }

                        jj[mca]++;

                    } else iwait[mca]--;
                }

                // Subtracts the time already spent on this step. For example, nextTime 62 with 5
                // ms of work leaves a 57 ms sleep.
                double dd = nextTime - (System.currentTimeMillis() - stepStart);

                if (dd > 0) {
                    try {
                        Thread.sleep(Math.round(dd));
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }

                // notifyAll needs the monitor held. It starts every note of this step at once,
                // also when starting them used up the slot or the sleep was cut short.
                synchronized (msg) {
                    msg.released = true;
                    msg.notifyAll();
                }

            }
        }
    }



    private void checkNotes(int Note) {

        Runnable runnable = new Runnable() {
            @Override
            public void run() {

                String note = "~" + Integer.toString(Note % 12 - Settings.getInstance().getPitchTonality() % 12) + "~";

                if (!intervalsString.contains(note)) {

                    //ошибка
                }

            }
        };
        Thread thread = new Thread(runnable);
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();
    }

    /**
     * One note: it picks the channel from the instrument, waits for its step's release, then sends
     * NOTE_ON and later NOTE_OFF to the synthesizer's receiver.
     */
    private class classPlay implements Runnable {

        private int Channel;
        private int Instrument;
        private int Note;
        private int Volume;
        private double Duration;
        private double DurationSec;

        private ShortMessage msgMidi;
        private MessageTh msg;

        private classPlay(MessageTh msg, int Channel, int Instrument, int Note, int Volume, double DurationSec, double Duration) {
            this.msg = msg;
            // Instruments numbered 128 and up are sent on channel 9, which is the General MIDI
            // percussion channel when channels are counted from zero.
            if (Instrument < 128) this.Channel = Channel;
            else this.Channel = 9;
            this.Instrument = Instrument;
            this.Note = Note;
            this.Volume = Volume;
            // Turns the seconds value into milliseconds, which run uses as the hold time.
            this.DurationSec = DurationSec * 1000;//Внимание при генерировании фраз знать про множитель
            this.Duration = Duration * 1000 / 4;

            msgMidi = new ShortMessage();
        }

        @Override
        public void run() {

            // The instrument is set before wait(), which releases the monitor until notifyAll. A
            // thread that comes after notifyAll finds its step released and plays at once.
            synchronized (msg) {
                try {


                    Settings.getInstance().setChannelsSynthesizer(Channel, Instrument);

                    while (!msg.released) {
                        msg.wait();
                    }

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            long start = System.currentTimeMillis();

            try {
                msgMidi.setMessage(ShortMessage.NOTE_ON, Channel, Note, Volume);
                Settings.getInstance().sendReceiver(msgMidi);
            } catch (InvalidMidiDataException e) {
                e.printStackTrace();
            }
            // Hold time left after sending NOTE_ON: DurationSec 250 with 3 ms spent sending leaves
            // a 247 ms sleep.
            double dd = DurationSec - (System.currentTimeMillis() - start);

            Log.d("myLogsNormalizePhrase7", "Channel = " + Channel + " Instrument = " + Instrument + " Нота = " + Note + " Громкость = " + Volume + " Продолжительность = " + (int) DurationSec + " Duration = " + (int) Duration);

            try {
                // The message object is switched to NOTE_OFF before the sleep but is only sent
                // after it, at the end of run.
                msgMidi.setMessage(ShortMessage.NOTE_OFF, Channel, Note, Volume);
            } catch (InvalidMidiDataException e) {
                e.printStackTrace();
            }

            if (dd > 0) {
                try {
                    Thread.sleep(Math.round(dd));
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            Settings.getInstance().sendReceiver(msgMidi);
        }
    }

    /**
     * Used as a monitor; released marks that the step's notifyAll has passed. The string is just
     * a label.
     */
    private class MessageTh {

        private String msg;
        private boolean released;

        private MessageTh(String msg) {

            this.msg = msg;
        }

        private String getMsg() {
            return msg;
        }

        private void setMsg(String msg) {
            this.msg = msg;
        }
    }
}
