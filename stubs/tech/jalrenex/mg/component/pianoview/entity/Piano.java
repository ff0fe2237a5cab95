// Replacement: the app's copy of the piano view's key types (written from TuneActivity, its caller).
package tech.jalrenex.mg.component.pianoview.entity;

/**
 * Kinds of piano keys and the seven note names a key belongs to (a black key carries the name of
 * the white key to its left).
 */
public class Piano {

    public enum PianoKeyType {BLACK, WHITE}

    public enum PianoVoice {DO, RE, MI, FA, SO, LA, SI}
}
