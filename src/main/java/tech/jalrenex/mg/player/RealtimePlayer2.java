/*
 * Plays a whole score from its constructor, with one thread per phrase. Each phrase thread selects
 * its instrument and waits on a shared MessageTh until the constructor releases them all. It then
 * walks its notes, starting a thread for each note and sleeping for the note's rhythm value before
 * the next one. Each note thread sends NOTE_ON, sleeps for the note's duration and sends NOTE_OFF,
 * so a note can overlap the next one or stop before it starts.
 */
package tech.jalrenex.mg.player;

import android.util.Log;

import tech.jalrenex.mg.core.data.Settings;
import tech.jalrenex.mg.javax.sound.midi.InvalidMidiDataException;
import tech.jalrenex.mg.javax.sound.midi.ShortMessage;
import tech.jalrenex.mg.myjm.music.data.Note;
import tech.jalrenex.mg.myjm.music.data.Part;
import tech.jalrenex.mg.myjm.music.data.Phrase;
import tech.jalrenex.mg.myjm.music.data.Score;

public class RealtimePlayer2 {

    private MessageTh msg;

    private int tempo;

    public RealtimePlayer2(Score score) {

        // Cast to int, so a fractional score tempo is truncated before the millisecond conversions
        // below.
        this.tempo = (int) score.getTempo();
        Log.d("LogRealtimePlayer2", "tempo: " + tempo);

        // One monitor shared by every phrase thread, so all phrases start together.
        msg = new MessageTh("1");
        for (int i = 0; i < score.size(); i++) {
            Part part = score.getPart(i);
            int instrument = part.getInstrument();
            for (int j = 0; j < part.size(); j++) {
                Log.d("LogRealtimePlayer2", "Instrument Part " + i + ": " + instrument);
                // The part index i is passed as the channel, so all phrases of a part share one
                // channel.
                classPlay play = new classPlay(msg, part.getPhrase(j), i, instrument);
                new Thread(play, "classPlay" + Integer.toString(i) + Integer.toString(j)).start();
            }

        }

        try {
            // Gives the phrase threads time to set their instruments and reach msg.wait() before
            // notifyAll; a thread that comes later finds msg released and starts at once.
            Thread.sleep(50);
            synchronized (msg) {
                msg.released = true;
                msg.notifyAll();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

    private class classPlay implements Runnable {
        private MessageTh msg;
        private Phrase phrase;
        private int channel;
        private int instrument;

        private classPlay(MessageTh msg, Phrase phrase, int channel, int instrument) {
            this.msg = msg;
            this.phrase = phrase;
            this.instrument = instrument;
            // Instruments 128 and above are moved to channel 9, the same rule that
            // RealtimePlayer's note threads use.
            if (instrument < 128) this.channel = channel;
            else this.channel = 9;
        }

        @Override
        public void run() {

            synchronized (msg) {
                try {
                    Settings.getInstance().setChannelsSynthesizer(channel, instrument);
                    while (!msg.released) {
                        msg.wait();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // This thread only paces when notes start; each note's own thread decides when the
            // note stops.
            for (int i = 0; i < phrase.size(); i++) {
                Note note = phrase.getNote(i);

                // Converts beats to milliseconds at the score tempo: a rhythm value of 1 at tempo
                // 100 gives 1000 / 100 * 60 = 600 ms until the next note starts.
                double dd = 1000 * note.getRhythmValue() / tempo * 60;

                classPlayNote classPlayNote = new classPlayNote(note, channel);
                Thread thrNote = new Thread(classPlayNote, "ClassPlayNote");
                thrNote.start();
                try {
                    Thread.sleep(Math.round(dd));
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Sounds one note for its duration on the given channel, independent of the pacing thread that
     * started it.
     */
    private class classPlayNote implements Runnable {

        private ShortMessage msgMidi;
        private Note note;
        private int channel;

        private classPlayNote(Note note, int channel) {
            this.note = note;
            this.channel = channel;
            msgMidi = new ShortMessage();
        }

        @Override
        public void run() {
            Log.d("LogRealtimePlayer2", "channel = " + channel + " Note: " + note.toString());

            try {
                msgMidi.setMessage(ShortMessage.NOTE_ON, channel, note.getPitch(), note.getDynamic());

                Settings.getInstance().sendReceiver(msgMidi);
            } catch (InvalidMidiDataException e) {
                e.printStackTrace();
            }
            try {
                // Same conversion as the phrase thread but from the note's duration. A duration
                // shorter than the rhythm value leaves a gap, and a longer one overlaps the next
                // note.
                double dd = 1000 * note.getDuration() / tempo * 60;
                Thread.sleep(Math.round(dd));
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            try {
                msgMidi.setMessage(ShortMessage.NOTE_OFF, channel, note.getPitch(), note.getDynamic());

                Settings.getInstance().sendReceiver(msgMidi);
            } catch (InvalidMidiDataException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Used as a monitor; released marks that notifyAll has passed.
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
