package tech.jalrenex.mg.core.generators.multigen;

import java.util.HashMap;

import tech.jalrenex.mg.core.data.Motive;
import tech.jalrenex.mg.core.data.PInstrument;
import tech.jalrenex.mg.core.data.PNote;
import tech.jalrenex.mg.core.data.Voice;
import tech.jalrenex.mg.core.data.chords.Chord;
import tech.jalrenex.mg.core.data.patterns.Pattern;
import tech.jalrenex.mg.core.data.tonality.Tonality;
import tech.jalrenex.mg.core.generators.BaseVoiceGenerator;

/**
 * The accompaniment (role 2): one of the voice's accompaniment patterns played on the chords of
 * the bar. Each entry "tone~octave~len~vol" sounds chord tone number tone (0 the root, 1 the next
 * tone...) of the chord at its beat, octave octaves away, for len quarters (vol 0: a rest). A
 * pattern shorter than the bar is repeated, a longer one cut at the bar's end.
 */
public class AccompanimentGenerator extends BaseVoiceGenerator {

    public Motive generateMotive(HashMap<Double, Chord> harmony, Tonality tonality, int octaveSummand,
                                 int lastNote, int numberOfLoop, int numP, Voice voice) {
        currentTonality = tonality;
        currentMotive = new Motive();
        int shift = basePitch(tonality, voice, octaveSummand) - tonality.getPitch();

        Pattern pattern = choosePattern(voice.IApossiblePatterns, voice);
        if (pattern == null || pattern.getLength() <= 0) {
            pattern = new Pattern("0~0~2.0~100;2~0~2.0~100");
        }
        java.util.List<Integer> values = new java.util.ArrayList<>();
        java.util.List<Double> lengths = new java.util.ArrayList<>();
        java.util.List<Integer> volumes = new java.util.ArrayList<>();
        double beat = 0;
        while (beat < BAR - 1e-9) {
            for (PNote n : pattern.getNotes()) {
                if (beat >= BAR - 1e-9) break;
                double length = Math.min(n.getLength(), BAR - beat);
                if (length <= 0) continue;
                Chord chord = chordAt(harmony, beat);
                int tone = chord == null ? tonality.getStep(2 * n.getField(0)) : chord.getTone(n.getField(0));
                values.add(tone + 12 * n.getField(1) + shift);
                lengths.add(length);
                volumes.add(n.getVolumeChange());
                beat += length;
            }
        }
        currentMotive.secondRunPatterns.add(stableAndChanges(values, lengths, volumes, 2));
        thirdRunFromSecond(voice);
        return currentMotive;
    }

    /** Patterns come from the voice's lists in generateMotive, so nothing is prepared here. */
    @Override
    public void setPossiblePatterns(PInstrument instrument, int numberOfLoop, Voice voice) {
    }
}
