package tech.jalrenex.mg.core.generators;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import tech.jalrenex.mg.core.data.Motive;
import tech.jalrenex.mg.core.data.PInstrument;
import tech.jalrenex.mg.core.data.PNote;
import tech.jalrenex.mg.core.data.Voice;
import tech.jalrenex.mg.core.data.chords.Chord;
import tech.jalrenex.mg.core.data.melody.RhythmicStructureMotif;
import tech.jalrenex.mg.core.data.patterns.CPattern;
import tech.jalrenex.mg.core.data.patterns.Pattern;
import tech.jalrenex.mg.core.data.patterns.SNPattern;
import tech.jalrenex.mg.core.data.tonality.Tonality;
import tech.jalrenex.mg.myjm.music.data.Note;
import tech.jalrenex.mg.myjm.music.data.Phrase;

/**
 * A generator of one voice's bar. generateMotive builds a {@link Motive} in runs: the second run
 * holds the bar as a stable note (an absolute value) followed by changes from it, the third run the
 * final notes with length and volume. {@link #toPhrase} turns the third run into notes.
 */
public abstract class BaseVoiceGenerator {

    /** Beats in a bar (4/4). */
    public static final double BAR = 4.0;

    protected Motive currentMotive;
    protected Tonality currentTonality;
    protected Random random = new Random();

    /**
     * One bar for voice. harmony maps a beat of the bar to the chord from that beat on; lastNote is
     * the voice's previous pitch (0 for none); numberOfLoop the bar's number; numP the drum slot.
     */
    public abstract Motive generateMotive(HashMap<Double, Chord> harmony, Tonality tonality, int octaveSummand,
                                          int lastNote, int numberOfLoop, int numP, Voice voice);

    public abstract void setPossiblePatterns(PInstrument instrument, int numberOfLoop, Voice voice);

    public void setRandom(Random random) {
        this.random = random;
    }

    /** The chord sounding at beat: the entry with the greatest beat not after it. */
    public static Chord chordAt(HashMap<Double, Chord> harmony, double beat) {
        Chord chord = null;
        double best = -1;
        for (Map.Entry<Double, Chord> e : harmony.entrySet()) {
            if (e.getKey() <= beat + 1e-9 && e.getKey() > best) {
                best = e.getKey();
                chord = e.getValue();
            }
        }
        if (chord == null && !harmony.isEmpty()) {
            chord = harmony.values().iterator().next();
        }
        return chord;
    }

    /**
     * The centre of a voice's range: the key's tonic moved to the instrument's octave (octIndex 4
     * = the octave from middle C) and by the voice's own shift.
     */
    public static int basePitch(Tonality tonality, Voice voice, int octaveSummand) {
        int octIndex = voice.pinstrument == null ? 4 : voice.pinstrument.octIndex;
        return tonality.getPitch() + 12 * (octIndex - 4) + octaveSummand;
    }

    /** A pattern of the list: at random, or the next one in turn (counter kept on the voice). */
    protected Pattern choosePattern(LinkedList<Pattern> patterns, Voice voice) {
        if (patterns.isEmpty()) {
            return null;
        }
        if (voice.rgPattern) {
            return patterns.get(random.nextInt(patterns.size()));
        }
        int numPattern = voice.getNumPattern() + 1;
        if (numPattern > patterns.size()) {
            numPattern = 1;
        }
        voice.setNumPattern(numPattern);
        return patterns.get(numPattern - 1);
    }

    /**
     * Lengths and volumes (0 = rest) of a rhythmic structure of the voice, at random or in turn;
     * four quarter notes when it has none.
     */
    protected double[][] chooseRhythm(Voice voice) {
        LinkedList<RhythmicStructureMotif> list = voice.RSMpossiblePattern;
        if (list.isEmpty()) {
            return new double[][]{{1, 1, 1, 1}, {100, 100, 100, 100}};
        }
        RhythmicStructureMotif rsm;
        if (voice.rgRSM) {
            rsm = list.get(random.nextInt(list.size()));
        } else {
            int n = voice.getNumRSM() + 1;
            if (n > list.size()) n = 1;
            voice.setNumRSM(n);
            rsm = list.get(n - 1);
        }
        double[][] r = new double[2][rsm.getData().size()];
        for (int i = 0; i < r[0].length; i++) {
            r[0][i] = rsm.getData().get(i);
            r[1][i] = rsm.getDataVolume().get(i);
        }
        return r;
    }

    /** Keeps a pitch within [low, high] by whole octaves. */
    protected static int fold(int pitch, int low, int high) {
        while (pitch < low) pitch += 12;
        while (pitch > high && pitch - 12 >= low) pitch -= 12;
        return pitch;
    }

    /**
     * A second-run pattern from absolute values: the first note stable, the others as changes
     * ("kind~delta~length~volume").
     */
    protected static CPattern stableAndChanges(int[] values, double[] lengths, int[] volumes, int kind) {
        CPattern cPattern = new CPattern();
        if (values.length == 0) {
            return cPattern;
        }
        PNote stable = new PNote(values[0], lengths[0]);
        stable.setVolumeChange(volumes[0]);
        cPattern.addPattern(new SNPattern(stable));
        StringBuilder scheme = new StringBuilder();
        for (int i = 1; i < values.length; i++) {
            if (scheme.length() > 0) scheme.append(';');
            scheme.append(kind).append('~').append(values[i] - values[i - 1]).append('~')
                    .append(lengths[i]).append('~').append(volumes[i]);
        }
        if (scheme.length() > 0) {
            cPattern.addPattern(new Pattern(scheme.toString()));
        }
        return cPattern;
    }

    /** The same from lists. */
    protected static CPattern stableAndChanges(List<Integer> values, List<Double> lengths, List<Integer> volumes, int kind) {
        int[] v = new int[values.size()];
        double[] l = new double[v.length];
        int[] vol = new int[v.length];
        for (int i = 0; i < v.length; i++) {
            v[i] = values.get(i);
            l[i] = lengths.get(i);
            vol[i] = volumes.get(i);
        }
        return stableAndChanges(v, l, vol, kind);
    }

    /**
     * The third run from the second: each note gets its pattern volume as a percent, the voice's
     * volume, and its length.
     */
    protected void thirdRunFromSecond(Voice voice) {
        for (CPattern second : currentMotive.secondRunPatterns) {
            addThirdRun(new CPattern(second), voice);
        }
    }

    /** Adds third to the third run: its pattern volumes become percents of the voice's volume. */
    protected void addThirdRun(CPattern third, Voice voice) {
        for (PNote n : third.getNotes()) {
            n.setVolumePercent(n.getVolumeChange());
            n.setVolumeChange(voice.getVolume());
            n.setRhythmValueUpdate(true);
        }
        currentMotive.thirdRunPatterns.add(third);
    }

    /**
     * The third run as notes: values from the stable notes and changes (pitches, or MIDI drum
     * notes), dynamic = voice volume scaled by the note's percent; a note with dynamic 0 is a rest.
     */
    public static Phrase toPhrase(Motive motive) {
        Phrase phrase = new Phrase(0.0);
        for (CPattern cPattern : motive.thirdRunPatterns) {
            int[] values = cPattern.getValues();
            int i = 0;
            for (PNote n : cPattern.getNotes()) {
                int dynamic = n.getDynamic();
                int pitch = Math.max(0, Math.min(127, values[i++]));
                if (dynamic <= 0) {
                    phrase.add(new Note(Note.REST, n.getLength(), n.getLength(), 0));
                } else {
                    phrase.add(new Note(pitch, n.getLength(), n.getLength() * Note.DEFAULT_DURATION_MULTIPLIER, dynamic));
                }
            }
        }
        return phrase;
    }

    /** The last sounding pitch of a motive, or 0. */
    public static int lastPitch(Motive motive) {
        int last = 0;
        for (CPattern cPattern : motive.thirdRunPatterns) {
            int[] values = cPattern.getValues();
            int i = 0;
            for (PNote n : cPattern.getNotes()) {
                if (n.getDynamic() > 0) last = values[i];
                i++;
            }
        }
        return last;
    }
}
