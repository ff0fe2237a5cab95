/*
 * Pairs a track id with the Voice it controls and forwards mute requests to that voice.
 */
package tech.jalrenex.mg;

import tech.jalrenex.mg.core.data.Voice;

public class InstrumentPanel {
    private Voice voice;
    public int trackId;

    public InstrumentPanel(int trackId) {
        this.trackId = trackId;
    }

    /**
     * setVoice must be called first, since voice starts null and this delegates straight to it.
     */
    public void setMuted(boolean muted) {
        this.voice.setMuted(muted);
    }

    public Voice getVoice() {
        return voice;
    }

    public void setVoice(Voice voice) {
        this.voice = voice;
    }
}
