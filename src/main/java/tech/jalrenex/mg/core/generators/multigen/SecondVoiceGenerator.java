package tech.jalrenex.mg.core.generators.multigen;

import java.util.HashMap;
import java.util.List;

import tech.jalrenex.mg.core.data.Motive;
import tech.jalrenex.mg.core.data.PInstrument;
import tech.jalrenex.mg.core.data.PNote;
import tech.jalrenex.mg.core.data.Voice;
import tech.jalrenex.mg.core.data.chords.Chord;
import tech.jalrenex.mg.core.data.patterns.CPattern;
import tech.jalrenex.mg.core.data.patterns.Pattern;
import tech.jalrenex.mg.core.data.tonality.Tonality;
import tech.jalrenex.mg.core.generators.BaseVoiceGenerator;

/**
 * The second voice (role 1): it moves with the melody of the same bar, in its rhythm, at an
 * interval given by one of the voice's second-voice patterns ("kind~amount~dur": kind 0 amount
 * semitones, 1 amount scale steps, 2 amount chord tones from the melody note; 3 the melody note
 * itself), kept in the key and moved by octaves into the voice's range. Without a melody it holds
 * the chord's tones in half notes.
 */
public class SecondVoiceGenerator extends BaseVoiceGenerator {

    private Motive mainVoice;

    /** The melody's motive of the bar being generated (null for none). */
    public void setMainVoice(Motive mainVoice) {
        this.mainVoice = mainVoice;
    }

    public Motive generateMotive(HashMap<Double, Chord> harmony, Tonality tonality, int octaveSummand,
                                 int lastNote, int numberOfLoop, int numP, Voice voice) {
        currentTonality = tonality;
        currentMotive = new Motive();
        int base = basePitch(tonality, voice, octaveSummand);
        int low = base - 7;
        int high = base + 12;

        if (mainVoice == null || mainVoice.thirdRunPatterns.isEmpty()) {
            Chord c0 = chordAt(harmony, 0);
            Chord c2 = chordAt(harmony, 2);
            int first = c0 == null ? tonality.getPitch() : c0.nearestTone(lastNote == 0 ? base : lastNote);
            int second = c2 == null ? first : c2.nearestTone(first);
            currentMotive.secondRunPatterns.add(stableAndChanges(
                    new int[]{fold(first, low, high), fold(second, low, high)}, new double[]{2, 2}, new int[]{100, 100}, 3));
        } else {
            Pattern p = choosePattern(voice.SVpossiblePatterns, voice);
            int kind = 1;
            int amount = -2;
            if (p != null && p.size() > 0) {
                kind = p.getNotes().get(0).getField(0);
                amount = p.getNotes().get(0).getField(1);
            }
            for (CPattern melody : mainVoice.thirdRunPatterns) {
                int[] values = melody.getValues();
                List<PNote> notes = melody.getNotes();
                int[] out = new int[values.length];
                double[] lengths = new double[values.length];
                int[] volumes = new int[values.length];
                double beat = 0;
                for (int i = 0; i < values.length; i++) {
                    lengths[i] = notes.get(i).getLength();
                    volumes[i] = notes.get(i).getVolumePercent();
                    out[i] = fold(interval(values[i], kind, amount, chordAt(harmony, beat)), low, high);
                    beat += lengths[i];
                }
                currentMotive.secondRunPatterns.add(stableAndChanges(out, lengths, volumes, kind));
            }
        }
        thirdRunFromSecond(voice);
        return currentMotive;
    }

    private int interval(int melody, int kind, int amount, Chord chord) {
        switch (kind) {
            case 0:
                return currentTonality.snap(melody + amount);
            case 1:
                return currentTonality.getStep(currentTonality.stepOf(melody) + amount);
            case 2:
                if (chord != null) {
                    int tone = chord.nearestTone(melody);
                    int n = chord.getIntervals().length;
                    for (int i = -3 * n; i <= 3 * n; i++) {
                        if (chord.getTone(i) == tone) {
                            int target = chord.getTone(i + amount);
                            return currentTonality.inScale(target) ? target : currentTonality.snap(target);
                        }
                    }
                }
                return currentTonality.getStep(currentTonality.stepOf(melody) + 2 * amount);
            default:
                return melody;
        }
    }

    /** Patterns come from the voice's lists in generateMotive, so nothing is prepared here. */
    @Override
    public void setPossiblePatterns(PInstrument instrument, int numberOfLoop, Voice voice) {
    }
}
