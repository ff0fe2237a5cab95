package tech.jalrenex.mg.scene.carousel;

import tech.jalrenex.mg.core.data.PInstrument;
import tech.jalrenex.mg.core.data.Voice;

/**
 * One item of Scene's voice carousel. The instrument is the voice's own, so a change of
 * instrument through the voice shows on the next refresh of the carousel.
 */
public class CarouselEntity {

    private final Voice voice;

    public CarouselEntity(Voice voice) {
        this.voice = voice;
    }

    public Voice getVoice() {
        return voice;
    }

    public PInstrument getPInstrument() {
        return voice.getPInstrument();
    }
}
