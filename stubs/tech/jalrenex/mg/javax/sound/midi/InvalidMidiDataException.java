// Replacement: the app's copy of javax.sound.midi.InvalidMidiDataException, written from its callers.
package tech.jalrenex.mg.javax.sound.midi;

public class InvalidMidiDataException extends Exception {

    public InvalidMidiDataException() {
        super();
    }

    public InvalidMidiDataException(String message) {
        super(message);
    }
}
