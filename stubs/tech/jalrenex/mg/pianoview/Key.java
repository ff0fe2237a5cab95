// Replacement: the app's copy of the multitouch piano's key, written from its callers Finger, TuneActivity
// and component.pianoview.view.PianoView.
package tech.jalrenex.mg.pianoview;

import java.util.ArrayList;

/**
 * A piano key held down by the fingers that press it. startOctave is the octave (4 = the one-line
 * octave, C4 = MIDI 60) of the keyboard's lowest C; the piano view reads it for its notes.
 */
public class Key {

    public static int startOctave = 4;

    private final ArrayList<Finger> fingers = new ArrayList<>();

    void press(Finger finger) {
        if (!fingers.contains(finger)) fingers.add(finger);
    }

    void depress(Finger finger) {
        fingers.remove(finger);
    }
}
