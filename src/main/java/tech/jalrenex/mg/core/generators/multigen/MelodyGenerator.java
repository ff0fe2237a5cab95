package tech.jalrenex.mg.core.generators.multigen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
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
 * The melody (role 0). The rhythm comes from one of the voice's rhythmic structures. The bar's
 * first note is a tone of the chord at beat 0 next to the previous note; every next note follows
 * a transition of the voice's simple patterns ("kind~amount~dur": kind 0 chromatic, amount in
 * semitones; 1 tonal, in scale steps; 2 chord, in chord tones; 3 repeat). All notes stay in the key
 * and within the voice's range. Melismas split a note into the note and a neighbour; ornaments
 * fill a leap of a third with the scale note between.
 */
public class MelodyGenerator extends BaseVoiceGenerator {

    private Voice voice;
    private HashMap<Double, Chord> harmony;
    private int lastNote;
    private int low, high;

    private boolean useMelismas;
    private int melismaChance;
    private boolean randomMainNote;

    private final LinkedList<PNote> transitions = new LinkedList<>();

    /** Melismas on or off, and their chance 1..10 (tenths) per note of a beat or longer. */
    public void setMelismas(boolean use, int chance) {
        this.useMelismas = use;
        this.melismaChance = chance;
    }

    /** The bar's first note anywhere in the range (true) or next to the previous note. */
    public void setRandomMainNote(boolean randomMainNote) {
        this.randomMainNote = randomMainNote;
    }

    public Motive generateMotive(HashMap<Double, Chord> harmony, Tonality tonality, int octaveSummand,
                                 int lastNote, int numberOfLoop, int numP, Voice voice) {
        this.voice = voice;
        this.harmony = harmony;
        this.currentTonality = tonality;
        currentMotive = new Motive();
        int base = basePitch(tonality, voice, octaveSummand);
        int half = Math.max(6, Math.round(voice.coverageOfOctaves * 6));
        low = base - half;
        high = base + 12 + half;
        // A last note of 0 means none: the melody starts from the range's centre.
        this.lastNote = lastNote == 0 ? base + 7 : lastNote;

        generateSecondRun();
        generateThirdRun();
        return currentMotive;
    }

    private void generateSecondRun() {
        double[][] rhythm = chooseRhythm(voice);
        int n = rhythm[0].length;
        int[] values = new int[n];
        int[] volumes = new int[n];
        double beat = 0;
        int current = Integer.MIN_VALUE;
        for (int i = 0; i < n; i++) {
            volumes[i] = (int) rhythm[1][i];
            Chord chord = chordAt(harmony, beat);
            if (current == Integer.MIN_VALUE) {
                current = firstNote(chord);
            } else if (volumes[i] > 0) {
                current = nextNote(current, chord);
            }
            values[i] = current;
            beat += rhythm[0][i];
        }
        currentMotive.secondRunPatterns.add(stableAndChanges(values, rhythm[0], volumes, 0));
    }

    private int firstNote(Chord chord) {
        if (chord == null) {
            return fold(currentTonality.snap(lastNote), low, high);
        }
        if (randomMainNote) {
            List<Integer> tones = new ArrayList<>();
            for (int p = low; p <= high; p++) {
                if (chord.contains(p)) tones.add(p);
            }
            if (!tones.isEmpty()) return tones.get(random.nextInt(tones.size()));
        }
        int tone = chord.nearestTone(lastNote);
        if (!currentTonality.inScale(tone)) tone = currentTonality.snap(tone);
        return fold(tone, low, high);
    }

    /** The next transition entry: the voice's patterns are played through entry by entry. */
    private PNote nextTransition() {
        if (transitions.isEmpty()) {
            Pattern p = choosePattern(voice.MpossiblePattern, voice);
            if (p == null || p.size() == 0) {
                return new PNote("1~" + (random.nextBoolean() ? 1 : -1) + "~1");
            }
            transitions.addAll(p.getNotes());
        }
        return transitions.removeFirst();
    }

    private int nextNote(int current, Chord chord) {
        PNote t = nextTransition();
        int kind = t.getField(0);
        int amount = t.getField(1);
        int next = apply(current, kind, amount, chord);
        if (next < low || next > high) {
            // out of range: the same transition the other way
            next = apply(current, kind, -amount, chord);
        }
        return fold(next, low, high);
    }

    private int apply(int current, int kind, int amount, Chord chord) {
        switch (kind) {
            case 0:
                return currentTonality.snap(current + amount);
            case 1:
                return currentTonality.getStep(currentTonality.stepOf(current) + amount);
            case 2:
                if (chord == null) {
                    return currentTonality.getStep(currentTonality.stepOf(current) + 2 * amount);
                }
                int[] intervals = chord.getIntervals();
                int tone = chord.nearestTone(current);
                int index = 0;
                for (int i = -3 * intervals.length; i <= 3 * intervals.length; i++) {
                    if (chord.getTone(i) == tone) {
                        index = i;
                        break;
                    }
                }
                int target = chord.getTone(index + amount);
                return currentTonality.inScale(target) ? target : currentTonality.snap(target);
            default:
                return current;
        }
    }

    /**
     * Volumes and lengths from the second run, then melismas and ornaments: a note of a beat or
     * more may be split in two halves, the second half one scale step away.
     */
    private void generateThirdRun() {
        for (CPattern second : currentMotive.secondRunPatterns) {
            int[] values = second.getValues();
            List<PNote> notes = second.getNotes();
            List<Integer> outValues = new ArrayList<>();
            List<Double> outLengths = new ArrayList<>();
            List<Integer> outVolumes = new ArrayList<>();
            for (int i = 0; i < notes.size(); i++) {
                PNote n = notes.get(i);
                int value = values[i];
                double length = n.getLength();
                int volume = n.getVolumeChange();
                Integer split = null;
                if (volume > 0 && length >= 1) {
                    boolean nextIsThird = i + 1 < notes.size() && notes.get(i + 1).getVolumeChange() > 0
                            && Math.abs(currentTonality.stepOf(values[i + 1]) - currentTonality.stepOf(value)) == 2;
                    if (voice.addDecorationVoice && nextIsThird) {
                        // ornament: the scale note between the two
                        int dir = values[i + 1] > value ? 1 : -1;
                        split = currentTonality.getStep(currentTonality.stepOf(value) + dir);
                    } else if (useMelismas && random.nextInt(10) < melismaChance) {
                        int dir = random.nextBoolean() ? 1 : -1;
                        int neighbour = currentTonality.getStep(currentTonality.stepOf(value) + dir);
                        if (neighbour < low || neighbour > high) {
                            neighbour = currentTonality.getStep(currentTonality.stepOf(value) - dir);
                        }
                        split = neighbour;
                    }
                }
                if (split != null) {
                    outValues.add(value);
                    outLengths.add(length / 2);
                    outVolumes.add(volume);
                    outValues.add(split);
                    outLengths.add(length / 2);
                    outVolumes.add(volume);
                } else {
                    outValues.add(value);
                    outLengths.add(length);
                    outVolumes.add(volume);
                }
            }
            addThirdRun(stableAndChanges(outValues, outLengths, outVolumes, 0), voice);
        }
    }

    /**
     * A bar that repeats an earlier motive (same label in the motive structure): its notes moved
     * by whole scale steps from the earlier chord's root to this bar's chord's root.
     */
    public Motive repeatMotive(Motive source, Chord sourceChord, Chord chord, Tonality tonality, Voice voice) {
        this.currentTonality = tonality;
        currentMotive = new Motive();
        int shift = 0;
        if (sourceChord != null && chord != null) {
            shift = tonality.stepOf(chord.getRoot()) - tonality.stepOf(sourceChord.getRoot());
        }
        for (CPattern third : source.thirdRunPatterns) {
            int[] values = third.getValues();
            List<PNote> notes = third.getNotes();
            int[] moved = new int[values.length];
            double[] lengths = new double[values.length];
            int[] percents = new int[values.length];
            for (int i = 0; i < values.length; i++) {
                moved[i] = tonality.getStep(tonality.stepOf(values[i]) + shift);
                lengths[i] = notes.get(i).getLength();
                percents[i] = notes.get(i).getVolumePercent();
            }
            currentMotive.secondRunPatterns.add(stableAndChanges(moved, lengths, percents, 0));
        }
        thirdRunFromSecond(voice);
        return currentMotive;
    }

    /** Patterns come from the voice's lists in generateMotive, so nothing is prepared here. */
    @Override
    public void setPossiblePatterns(PInstrument instrument, int numberOfLoop, Voice voice) {
    }
}
