/*
 * A jMusic instrument that renders a plucked tone: createChain links a Pluck source through
 * volume, stereo panning and an envelope, and adds a SampleOut stage only when output is 0. The
 * shorter constructors fill in two channels, output 0 and feedback 0.5.
 */
package tech.jalrenex.mg.player;

import jm.audio.Instrument;
import jm.audio.io.SampleOut;
import jm.audio.synth.Envelope;
import jm.audio.synth.Pluck;
import jm.audio.synth.StereoPan;
import jm.audio.synth.Volume;

public final class PluckInst extends Instrument {

    private int sampleRate;
    private int channels;
    private double feedback;

    public PluckInst(int rate) {
        this(rate, 2);
    }

    public PluckInst(int rate, int channelCount) {
        this(rate, channelCount, 0);
    }

    public PluckInst(int rate, int channelCount, int which) {
        this(rate, channelCount, which, 0.5);
    }

    public PluckInst(int rate, int channelCount, int which, double feedback) {
        sampleRate = rate;
        channels = channelCount;
        this.output = which;
        this.feedback = feedback;
    }

    @Override
    public void createChain() {
        Pluck pluck = new Pluck(this, sampleRate, channels, feedback);
        Volume volume = new Volume(pluck);
        StereoPan panner = new StereoPan(volume);
        // Breakpoints as position and level pairs: full level up to 0.9 of the note, then down to
        // zero at its end.
        Envelope envelope = new Envelope(panner, new double[]{0, 1, 0.9, 1, 1, 0});
        // output 0 sends the chain to the audio device
        if (output == 0) {
            new SampleOut(envelope);
        }
    }

    public void actionEvent(Object source, int actionCommand) {
    }
}
