// Replacement: the app's copy of javax.sound.midi.MidiMessage (the raw bytes of one message).
package tech.jalrenex.mg.javax.sound.midi;

public abstract class MidiMessage implements Cloneable {

    protected byte[] data;
    protected int length;

    protected MidiMessage(byte[] data) {
        this.data = data;
        this.length = data == null ? 0 : data.length;
    }

    public byte[] getMessage() {
        byte[] copy = new byte[length];
        System.arraycopy(data, 0, copy, 0, length);
        return copy;
    }

    public int getStatus() {
        return length > 0 ? data[0] & 0xFF : 0;
    }

    public int getLength() {
        return length;
    }

    @Override
    public abstract Object clone();
}
