// Stand-in for the software synthesizer behind Settings (getSynthesizerNew, setChannelsSynthesizer,
// sendReceiver, setCISF2). It makes no sound: it is a device that keeps the program of each of its
// 16 channels and the sound-bank file it was given, and logs a copy of every message it receives,
// so a run or a test can read what was played.
package tech.jalrenex.mg.synth;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import tech.jalrenex.mg.javax.sound.midi.MidiMessage;
import tech.jalrenex.mg.javax.sound.midi.Receiver;
import tech.jalrenex.mg.javax.sound.midi.ShortMessage;

public class SoftSynthesizer {

    public static final int CHANNELS = 16;

    private final int[] programs = new int[CHANNELS];
    private final List<ShortMessage> messages = new ArrayList<>();
    private File soundbank;

    private final Receiver receiver = new Receiver() {
        @Override
        public void send(MidiMessage message, long timeStamp) {
            receive(message);
        }

        @Override
        public void close() {
        }
    };

    /** Nothing to open: the stand-in makes no sound. */
    public void open() {
    }

    /** Keeps the bank file; null means the built-in default bank. */
    public synchronized void loadSoundbank(File sf2) {
        soundbank = sf2;
    }

    public synchronized File getSoundbank() {
        return soundbank;
    }

    public Receiver getReceiver() {
        return receiver;
    }

    /** Program of a channel; values of 128 and above name a drum kit. */
    public synchronized void programChange(int channel, int program) {
        programs[channel] = program;
    }

    public synchronized int getProgram(int channel) {
        return programs[channel];
    }

    private synchronized void receive(MidiMessage message) {
        if (!(message instanceof ShortMessage)) {
            return;
        }
        ShortMessage copy = (ShortMessage) message.clone();
        if (copy.getCommand() == ShortMessage.PROGRAM_CHANGE) {
            programs[copy.getChannel()] = copy.getData1();
        }
        messages.add(copy);
    }

    /** A copy of the log, oldest first. */
    public synchronized List<ShortMessage> getMessages() {
        return new ArrayList<>(messages);
    }

    public synchronized void clearMessages() {
        messages.clear();
    }
}
