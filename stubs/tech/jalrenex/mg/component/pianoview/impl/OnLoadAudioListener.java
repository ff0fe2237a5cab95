// Replacement: the app's copy of the piano view's loading listener, in the form TuneActivity implements.
package tech.jalrenex.mg.component.pianoview.impl;

/**
 * Reports on the main thread how the piano's sound is made ready.
 */
public interface OnLoadAudioListener {

    void loadPianoAudioStart();

    void loadPianoAudioFinish();

    void loadPianoAudioError(Exception e);

    void loadPianoAudioProgress(int progress);
}
