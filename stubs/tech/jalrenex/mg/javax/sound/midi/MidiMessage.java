// Replacement: the app's copy of javax.sound.midi.MidiMessage (the raw bytes of one message).
package tech.jalrenex.mg.javax.sound.midi;

public abstract class MidiMessage implements Cloneable {

    protected byte[] data;
    protected int length;

    protected MidiMessage(byte[] data) {
        this.data = data;
        this.length = data == null ? 0 : data.length;
    }

    @Override
    public abstract Object clone();
}
