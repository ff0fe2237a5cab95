// Replacement: the app's copy of javax.sound.midi.ShortMessage (channel messages of up to three
// bytes), written from its callers.
package tech.jalrenex.mg.javax.sound.midi;

public class ShortMessage extends MidiMessage {

    public static final int NOTE_OFF = 0x80;
    public static final int NOTE_ON = 0x90;
    public static final int PROGRAM_CHANGE = 0xC0;
    public static final int CHANNEL_PRESSURE = 0xD0;

    /** A note-on for middle C on channel 0, as the empty constructor gives. */
    public ShortMessage() {
        this(new byte[]{(byte) NOTE_ON, 60, 64});
    }

    public ShortMessage(int command, int channel, int data1, int data2) throws InvalidMidiDataException {
        this();
        setMessage(command, channel, data1, data2);
    }

    protected ShortMessage(byte[] data) {
        super(data);
    }

    public synchronized void setMessage(int command, int channel, int data1, int data2) throws InvalidMidiDataException {
        if (command < 0x80 || command >= 0xF0) {
            throw new InvalidMidiDataException("command out of range: 0x" + Integer.toHexString(command));
        }
        // javax.sound.midi.ShortMessage masks these bits off, as (command & 0xF0) | channel,
        // instead of throwing. Here, for example, command 0x91 on channel 0 throws.
        if ((command & 0x0F) != 0) {
            throw new InvalidMidiDataException("command has channel bits: 0x" + Integer.toHexString(command));
        }
        if (channel < 0 || channel > 15) {
            throw new InvalidMidiDataException("channel out of range: " + channel);
        }
        if (data1 < 0 || data1 > 127) {
            throw new InvalidMidiDataException("data1 out of range: " + data1);
        }
        int len = dataLength(command);
        if (len > 1 && (data2 < 0 || data2 > 127)) {
            throw new InvalidMidiDataException("data2 out of range: " + data2);
        }
        byte[] bytes = new byte[len + 1];
        bytes[0] = (byte) (command | channel);
        bytes[1] = (byte) data1;
        if (len > 1) {
            bytes[2] = (byte) data2;
        }
        data = bytes;
        length = bytes.length;
    }

    private static int dataLength(int command) {
        return (command == PROGRAM_CHANGE || command == CHANNEL_PRESSURE) ? 1 : 2;
    }

    public synchronized int getChannel() {
        return data[0] & 0x0F;
    }

    public synchronized int getCommand() {
        return data[0] & 0xF0;
    }

    public synchronized int getData1() {
        return length > 1 ? data[1] & 0xFF : 0;
    }

    public synchronized int getData2() {
        return length > 2 ? data[2] & 0xFF : 0;
    }

    @Override
    public synchronized Object clone() {
        byte[] copy = new byte[length];
        System.arraycopy(data, 0, copy, 0, length);
        return new ShortMessage(copy);
    }

    /**
     * javax.sound.midi.ShortMessage does not override toString. This stub prints the decoded
     * command, channel and data bytes.
     */
    @Override
    public String toString() {
        return "ShortMessage[command=0x" + Integer.toHexString(getCommand()) + ", channel=" + getChannel()
                + ", data1=" + getData1() + ", data2=" + getData2() + "]";
    }
}
