// Replacement: the app's copy of javax.sound.midi.Receiver (where a device takes its messages).
package tech.jalrenex.mg.javax.sound.midi;

public interface Receiver {

    void send(MidiMessage message, long timeStamp);

    void close();
}
