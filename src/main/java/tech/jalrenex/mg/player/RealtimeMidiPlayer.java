/*
 * Plays queued bars of notes in real time through the synthesizer held by Settings, and hands each
 * note to a SaveMIDI recorder. playScore converts a Score on its own thread into a grid of time
 * slots and appends it to barsForPlayer. Play, after one second on the main-looper handler, polls
 * until a bar exists and then starts the tick thread in playMIDI. That thread steps through the
 * slots, starting one thread per note that waits on its slot's MessageTh until the next tick
 * releases it. Stop moves the shared playstate away from playing, which ends the loop, skips
 * unreleased notes and flushes pending NOTE_OFFs.
 */
package tech.jalrenex.mg.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import tech.jalrenex.mg.core.data.Settings;
import tech.jalrenex.mg.javax.sound.midi.InvalidMidiDataException;
import tech.jalrenex.mg.javax.sound.midi.ShortMessage;
import tech.jalrenex.mg.myjm.music.data.Note;
import tech.jalrenex.mg.myjm.music.data.Part;
import tech.jalrenex.mg.myjm.music.data.Phrase;
import tech.jalrenex.mg.myjm.music.data.Score;

public class RealtimeMidiPlayer extends Player {

    /**
     * Records the notes passed to addNote; runs on its own thread started in the constructor and
     * is stopped in DoStop.
     */
    private SaveMIDI processingSaveMIDI;

    private int startPhrase;
    private long pause;
    /**
     * Index in barsForPlayer of the bar the tick thread is playing; reset to 0 each time playback
     * begins.
     */
    private int numScore;
    private int numNote;
    private Handler playerSF2;
    /**
     * Converted bars in arrival order, each a list of slots holding the Notes that start there;
     * created anew by each accepted Play, so playScore and getBarsAhead rely on Play having run
     * first.
     */
    private List barsForPlayer;
    /**
     * Number of playScore conversions started but not yet added to barsForPlayer.
     */
    private final AtomicInteger barsConverting = new AtomicInteger();
    /**
     * NOTE_OFF messages of notes still sounding, in a synchronized list so the tick thread can
     * send them all when playback ends.
     */
    private List<ShortMessage> shortMessage;

    private double StartTime = 0;

    /**
     * Monitor of the slot whose note threads were started on the last tick and still wait for
     * release; null when that slot was empty.
     */
    private MessageTh msg;

    double pulsesPerMsec;
    long startTime;
    double currentPulseTime, startPulseTime, prevPulseTime;
    private int lengthOneNote;
    private long TEMP;

    /**
     * Values of playstate. Only stopped, playing and initStop are set in this class; Stop also
     * handles paused and initPause.
     */
    public final int stopped = 1;
    public final int playing = 2;
    public final int paused = 3;
    final int initStop = 4;
    final int initPause = 5;

    private long sumNote;
    private long previousNoteTime;
    private long fixTime;

    /**
     * Starts stopped with no pending NOTE_OFFs; the handler posts to the main looper, so DoPlay
     * and PlayerSF2Callback run on the UI thread.
     */
    public RealtimeMidiPlayer() {
        Settings.getInstance().getSynthesizerNew();
        shortMessage = Collections.synchronizedList(new ArrayList<ShortMessage>());
        play = false;
        setPlaystate(stopped);
        startTime = SystemClock.uptimeMillis();
        startPulseTime = 0;
        currentPulseTime = 0;
        prevPulseTime = -10L;
        createHandler();
        processingSaveMIDI = new SaveMIDI();
        new Thread(processingSaveMIDI, "SaveMIDI" + System.currentTimeMillis()).start();     // Processing save MIDI
        rec = false;
    }

    void createHandler() {
        playerSF2 = new Handler(Looper.getMainLooper());
    }


    public void playScore(Score score) {
        // An empty score queues nothing and leaves barsConverting unchanged.
        if (score.size() == 0) {
            return;
        }
        // Counted before the thread starts, so getBarsAhead includes the bar while it converts.
        barsConverting.incrementAndGet();
        newScore score1 = new newScore(score);
        new Thread(score1, "addScore" + System.currentTimeMillis()).start();
    }

    /** Bars queued, or still being converted, beyond the one playing (all of them before playback). */
    public int getBarsAhead() {
        // Example: 3 bars queued, 1 converting and bar index 1 playing gives 3 + 1 - 2 = 2; when
        // not playing, all 4 count.
        return barsForPlayer.size() + barsConverting.get() - (getPlaystate() == playing ? numScore + 1 : 0);
    }

    @Override
    public void Play() {
        // Ignored while playing or in either transitional state.
        if (getPlaystate() == initStop || getPlaystate() == initPause || getPlaystate() == playing) {
            return;
        }
        StartTime = 0;
        // A fresh list drops bars queued before this line; bars converted during the one-second
        // delay below are kept.
        barsForPlayer = Collections.synchronizedList(new ArrayList());
        shortMessage.clear();
        playerSF2.removeCallbacks(PlayerSF2Callback);
        playerSF2.postDelayed(DoPlay, 1000);
    }

    Runnable DoPlay = new Runnable() {
        @Override
        public void run() {
            setPlaystate(playing);
            startTime = SystemClock.uptimeMillis();
            playerSF2.removeCallbacks(PlayerSF2Callback);
            numScore = 0;
            // Hands over to PlayerSF2Callback, which polls every 100 ms until a bar is queued.
            playerSF2.postDelayed(PlayerSF2Callback, 100);
            fixTime = System.currentTimeMillis();
        }
    };

    @Override
    public void Stop() {
        // A Play still waiting for its start is cancelled. A paused player skips initStop and goes
        // straight to DoStop.
        playerSF2.removeCallbacks(DoPlay);
        if (getPlaystate() == initPause || getPlaystate() == initStop || getPlaystate() == playing) {
            setPlaystate(initStop);
            DoStop();
        } else if (getPlaystate() == paused) {
            DoStop();
        }
    }

    /**
     * Stops recording, with rec taking the recorder's returned flag, and returns to stopped; the
     * tick thread sees the new state on its next pass and flushes pending NOTE_OFFs itself.
     */
    void DoStop() {
        rec = processingSaveMIDI.stoptRecorder();
        setPlaystate(stopped);
        playerSF2.removeCallbacks(PlayerSF2Callback);
        startPulseTime = 0;
        currentPulseTime = 0;
        prevPulseTime = 0;
    }

    Runnable PlayerSF2Callback = new Runnable() {
        @Override
        public void run() {

            // Any state but playing ends the polling, since nothing is re-posted.
            if (getPlaystate() == stopped || getPlaystate() == paused) {
                return;
            }
            if (getPlaystate() == initStop) {
                return;
            }
            if (getPlaystate() == playing) {
                // No bar yet: re-post itself to check again in 100 ms.
                if (barsForPlayer.size() == 0) {
                    playerSF2.removeCallbacks(PlayerSF2Callback);
                    playerSF2.postDelayed(PlayerSF2Callback, 100);
                } else {
                    fixTime = System.currentTimeMillis();
                    numScore = 0;
                    numNote = 0;
                    // Playback starts from the first queued bar, slot 0.
                    playMIDI();
                }
                return;
            }
            if (getPlaystate() == initPause) {
                return;
            }
        }
    };

    public int getPlaystate() {
        return playstate;
    }

    public void setPlaystate(int playstate) {
        this.playstate = playstate;
    }

    /**
     * Runs the tick loop on a new max-priority thread. Each tick, at least getDurationSemibiscroma
     * milliseconds after the last, first releases the waiting threads of the previous non-empty
     * slot, then starts waiting threads for the current slot, so the notes of slot n sound on tick
     * n + 1 and thread start-up happens a tick ahead of the sound. Between ticks the loop sleeps 5
     * ms.
     */
    private void playMIDI() {
        Runnable r = new Runnable() {
            public void run() {
                long previousNoteTime = 0;
                play = true;
                msg = null;
                ArrayList<ArrayList> score;
                ArrayList<Note> slot;
                score = (ArrayList<ArrayList>) barsForPlayer.get(0);
                int n = 0;
                boolean execute = true;
                while (getPlaystate() == playing) {
                    // Times are milliseconds taken from nanoTime; previousNoteTime starts at 0, so
                    // the first pass always ticks.
                    if (System.nanoTime() / 1000000 - previousNoteTime < Settings.getInstance().getTEMPO().getDurationSemibiscroma()) {
                        execute = false;
                    } else {
                        execute = true;
                    }
                    if (execute) {
                        if (msg != null) {
                            synchronized (msg) {
                                msg.released = true;
                                msg.notifyAll();
                            }
                        }
                        // After slot 63 the loop moves to the next bar only when one is queued;
                        // until then it plays nothing, and since previousNoteTime stops advancing,
                        // a bar that arrives later starts on the next pass.
                        if (n >= 64 && barsForPlayer.size() > numScore + 1) {
                            numScore = numScore + 1;
                            score = (ArrayList<ArrayList>) barsForPlayer.get(numScore);
                            n = 0;
                        }
                        if (n < 64) {
                            slot = score.get(n);
                            if (slot.size() > 0) {
                                // The tag "bar~slot", for example "2~17", goes with each note to
                                // the recorder.
                                msg = new MessageTh(numScore + "~" + n);
                                for (Note note : slot) {
                                    try {
                                        // Settings may override the voice per channel: copyOf pads
                                        // to two entries with zeros; a first entry of -1 keeps the
                                        // note's own instrument and dynamic, otherwise entry 0 is
                                        // the dynamic and entry 1 the instrument.
                                        int[] dynamicAndInstrument = Arrays.copyOf(Settings.getInstance().getNewInfoVoice(note.getChannel()), 2);
                                        if (dynamicAndInstrument[0] == -1) {
                                            classPlay ns = new classPlay(msg, note.getChannel(), note.getInstrument(), note.getPitch(), note.getDynamic(), note.getRhythmValue(), note.getSubChannel());
                                            Thread the = new Thread(ns, "classPlay" + Integer.toString(n) + Integer.toString(note.getChannel()) + Integer.toString(note.getPitch()));
                                            the.start();
                                        } else {
                                            classPlay ns = new classPlay(msg, note.getChannel(), dynamicAndInstrument[1], note.getPitch(), dynamicAndInstrument[0], note.getRhythmValue(), note.getSubChannel());
                                            Thread the = new Thread(ns, "classPlay" + Integer.toString(n) + Integer.toString(note.getChannel()) + Integer.toString(note.getPitch()));
                                            the.start();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                // An empty slot leaves nothing for the next tick to release.
                                msg = null;
                            }
                            n++;
                            previousNoteTime = System.nanoTime() / 1000000;
                        } else {
                            msg = null;
                        }
                    } else {
                        try {
                            sleep(5);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // The slot queued last is released too, so its note threads end without playing.
                if (msg != null) {
                    synchronized (msg) {
                        msg.released = true;
                        msg.notifyAll();
                    }
                }
                // A copy is iterated because note threads may still remove entries; sending each
                // pending NOTE_OFF silences notes cut short by the stop.
                ArrayList<ShortMessage> smessageA = new ArrayList<>(shortMessage);
                for (ShortMessage short_message : smessageA) {
                    Settings.getInstance().sendReceiver(short_message);
                }
                smessageA.clear();
                play = false;
            }
        };

        // Set here on the UI thread, so the new thread can't overwrite a Stop that comes before it
        // starts.
        setPlaystate(playing);
        Thread t = new Thread(r);
        t.setPriority(Thread.MAX_PRIORITY);
        t.start();
    }

    /**
     * One note on its own thread: program setup and recording while waiting, then NOTE_ON, a sleep
     * for the rest of its duration, and NOTE_OFF.
     */
    private class classPlay implements Runnable {

        private MessageTh msg;

        private ShortMessage msgMidi;

        private int Channel, Volume;

        private int subChannel, Instrument, Note;

        private double DurationSec, Duration;

        private classPlay(MessageTh msg, int Channel, int Instrument, int Note, int volume, double duration, int subChannel) {
            this.msg = msg;
            // Instruments from 128 up go to channel 9, the General MIDI percussion channel; the
            // instrument number is still passed to setChannelsSynthesizer.
            if (Instrument < 128) {
                this.Channel = Channel;
            } else {            // drum channel
                this.Channel = 9;
            }
            this.Instrument = Instrument;
            this.Note = Note;
            this.Volume = volume;
            // The rhythm value is read as seconds, so 0.25 becomes 250 ms.
            this.DurationSec = duration * 1000; // duration in milliseconds
            this.Duration = duration;
            this.subChannel = subChannel;
            msgMidi = new ShortMessage();
        }

        @Override
        public void run() {
            // Sets the channel program and records the note tagged "grid~slot", then blocks until
            // the tick loop releases the slot. A thread that starts late finds its slot released.
            synchronized (msg) {
                try {
                    Settings.getInstance().setChannelsSynthesizer(Channel, Instrument);
                    processingSaveMIDI.addNote(Channel, subChannel, Instrument, Note, Volume, Duration, msg.getMsg());
                    while (!msg.released) {
                        msg.wait();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // A slot released by a stop is not played.
            if (getPlaystate() != playing) {
                return;
            }
            long start = System.currentTimeMillis();
            try {
                msgMidi.setMessage(ShortMessage.NOTE_ON, Channel, Note, Volume);
                Settings.getInstance().sendReceiver(msgMidi);
            } catch (InvalidMidiDataException e) {
                e.printStackTrace();
            }

            // Time spent sending NOTE_ON comes off the sleep: 500 ms with 3 ms spent sleeps 497
            // ms, and nothing is slept if the send took the whole duration.
            double nextPause = DurationSec - (System.currentTimeMillis() - start);
            try {
                // The same message object becomes the NOTE_OFF and is listed before the sleep, so
                // a stop during the sleep can still silence it from the tick thread.
                msgMidi.setMessage(ShortMessage.NOTE_OFF, Channel, Note, Volume);
                shortMessage.add(msgMidi);
            } catch (InvalidMidiDataException e) {
                e.printStackTrace();
            }
            if (nextPause > 0) {
                try {
                    sleep(Math.round(nextPause));
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            Settings.getInstance().sendReceiver(msgMidi);
            // Removed after sending, so the flush at the end of the tick loop skips notes that
            // already ended.
            shortMessage.remove(msgMidi);
        }
    }

    /**
     * Per-slot monitor; released is read and written only while holding it and, once set, stays
     * set, so threads that start after the release pass straight through.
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

    @Override
    public void startRecorder() {
        // Starts the recorder only once, until DoStop resets rec from stoptRecorder.
        if (!rec) {
            rec = true;
            processingSaveMIDI.startRecorder();
        }
    }

    @Override
    public boolean getREC() {
        return rec;
    }

    /**
     * Converts one Score into a bar of getMaxNoteInBar slots, each listing the sounding notes that
     * start there, then queues it for the tick thread.
     */
    private class newScore implements Runnable {

        private Score score;

        private newScore(Score sc) {
            this.score = sc;
        }

        @Override
        public void run() {
            Log.v("myLogsReadXML000", "score = " + score.toString());
            boolean tune = false;
            int tuneDuration = 0;
            tune = score.getFlagTune();
            tuneDuration = score.getTuneCurrentDuration();
            ArrayList<ArrayList<Note>> notesForPlayer = new ArrayList<>();
            for (int i = 0; i < Settings.getInstance().getTEMPO().getMaxNoteInBar(); i++) {
                ArrayList<Note> slot = new ArrayList<>();
                notesForPlayer.add(slot);
            }

            Note[] barArray;
            // Slot length in rhythm-value units, 4 divided by the slot count: with 64 slots it is
            // 0.0625, so a note starting after 1.5 beats lands in slot 24.
            double durationOneNote = 4d / Settings.getInstance().getTEMPO().getMaxNoteInBar();
            double sumRhythmValue = 0;
            double scorePosition = 0;

            Log.v("myLogsReadXML000", "score.getEndTime() = " + score.getEndTime() + " Settings.getInstance().getTEMPO().getMaxNoteInBar() = " + Settings.getInstance().getTEMPO().getMaxNoteInBar());

            int channel, instrument, subChannel;

            boolean updatePhrase = false;

            SparseIntArray sparseIntArray = new SparseIntArray();

            Phrase playPartPhrase;

            for (Part part : score.getPartArray()) {
                channel = part.getChannel();
                instrument = part.getInstrument();
                // subChannel counts earlier parts on the same channel, SparseIntArray giving 0 for
                // a new one: parts on channels 0, 0 and 1 get 0, 1 and 0.
                subChannel = sparseIntArray.get(channel);
                sparseIntArray.put(channel, subChannel + 1);
                Log.v("LogsNewScore","Channel = " + channel + " subChannelInt = " + subChannel + " Instrument = " + instrument);
                // For the part titled "0" of a tune score, every phrase is replaced by the phrase
                // Settings builds for the current tune duration.
                updatePhrase = part.getTitle().equals("0") && tune;
                for (Phrase phrase : part.getPhraseArray()) {
                    Log.v("myLogsReadXML000","updatePhrase = " + updatePhrase);
                    // Positions restart at 0 for each phrase, so every phrase is placed from the
                    // start of the bar.
                    sumRhythmValue = 0;
                    if (updatePhrase){
                        playPartPhrase = Settings.getInstance().getPlayPartPhrase(tuneDuration);
                        Log.v("myLogsReadXML000","playPartPhrase = " + playPartPhrase.toString());
                        barArray = playPartPhrase.getNoteArray();
                        for (Note note : barArray) {
                            // Notes are stamped in place with the part's channel, subChannel and
                            // instrument, which playMIDI later reads.
                            note.setChannel(channel);
                            note.setSubChannel(subChannel);
                            note.setInstrument(instrument);
                            // The slot comes from where the note starts, before its own length is
                            // added; the cast truncates, so 0.1 / 0.0625 = 1.6 gives slot 1.
                            scorePosition = sumRhythmValue / durationOneNote;
                            sumRhythmValue = sumRhythmValue + note.getRhythmValue();
                            Log.v("myLogsReadXML000","note = " + note.toString());
                            Log.v("myLogsReadXML000","sumRhythmValue = " + sumRhythmValue + " durationOneNote = " + durationOneNote + " numNote = " + scorePosition);
                            // Notes with dynamic 0 or below still advance the position but are
                            // never queued to play.
                            if (note.getDynamic() > 0) {
                                notesForPlayer.get((int) scorePosition).add(note);
                            }
                        }
                    } else {
                        barArray = phrase.getNoteArray();
                        for (Note note : barArray) {
                            note.setChannel(channel);
                            note.setSubChannel(subChannel);
                            note.setInstrument(instrument);
                            scorePosition = sumRhythmValue / durationOneNote;
                            sumRhythmValue = sumRhythmValue + note.getRhythmValue();
                            if (note.getDynamic() > 0) {
                                notesForPlayer.get((int) scorePosition).add(note);
                            }
                        }
                    }
                }
            }

            // Added before the counter drops, so getBarsAhead may briefly count this bar twice but
            // never misses it.
            barsForPlayer.add(notesForPlayer);
            barsConverting.decrementAndGet();
            for (int i = 0; i < notesForPlayer.size(); i++){
                if (notesForPlayer.get(i).size() > 0) {
                    Log.v("myLogsReadXML000", "notesForPlayer.get(" + i + ").size() = " + notesForPlayer.get(i).toString());
                }
            }
        }
    }
}
