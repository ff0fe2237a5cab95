// Replacement: the app's copy of the piano view's key listener, in the form TuneActivity implements.
package tech.jalrenex.mg.component.pianoview.impl;

import tech.jalrenex.mg.component.pianoview.entity.Piano;

/**
 * Press and release of a piano key. noteOn is the key's MIDI note number.
 */
public interface OnPianoClickListener {

    void onPianoClick(Piano.PianoKeyType pianoKeyType, Piano.PianoVoice voice, int octave,
                      int pianoKey, int noteOn);

    void offPianoClick(Piano.PianoKeyType pianoKeyType, Piano.PianoVoice voice, int octave,
                       int pianoKey, int noteOn);
}
