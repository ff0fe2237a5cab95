package tech.jalrenex.mg.core.generators.multigen;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import tech.jalrenex.mg.core.data.Motive;
import tech.jalrenex.mg.core.data.Voice;
import tech.jalrenex.mg.core.data.chords.Chord;
import tech.jalrenex.mg.core.data.structure.motive.MotiveStructure;
import tech.jalrenex.mg.core.data.structure.motive.MotiveStructureStorage;
import tech.jalrenex.mg.core.data.tonality.Tonality;
import tech.jalrenex.mg.core.generators.BaseVoiceGenerator;
import tech.jalrenex.mg.myjm.music.data.Part;
import tech.jalrenex.mg.myjm.music.data.Phrase;
import tech.jalrenex.mg.myjm.music.data.Score;

/**
 * Generates the music bar by bar for all voices. Each bar takes the next degree of the harmonizer
 * as its chord in the key (or in one of the active modal patterns), its place in the current
 * motive structure (a repeated label repeats the melody of the earlier bar on the new chord), and
 * asks each voice's generator for its motive: melody, second voice (following the melody),
 * accompaniment, and drums (one part per drum slot that has patterns). The bar is a Score with one
 * Part per voice and slot, titled with the voice's role.
 */
public class MultiVoiceGenerator {

    private final MelodyGenerator melodyGenerator = new MelodyGenerator();
    private final SecondVoiceGenerator secondVoiceGenerator = new SecondVoiceGenerator();
    private final AccompanimentGenerator accompanimentGenerator = new AccompanimentGenerator();
    private final DrumGenerator drumGenerator = new DrumGenerator();

    private Random random = new Random();
    private int numberOfLoop;

    private MotiveStructure motiveStructure;
    private int barInStructure;
    private final Map<Integer, Motive> structureMelodies = new HashMap<>();
    private final Map<Integer, Chord> structureChords = new HashMap<>();
    private final Map<Voice, Integer> lastNotes = new HashMap<>();

    private List<int[]> modes;

    public void setRandom(Random random) {
        this.random = random;
        melodyGenerator.setRandom(random);
        secondVoiceGenerator.setRandom(random);
        accompanimentGenerator.setRandom(random);
    }

    public void setMelismas(boolean use, int chance) {
        melodyGenerator.setMelismas(use, chance);
    }

    public void setRandomMainNote(boolean randomMainNote) {
        melodyGenerator.setRandomMainNote(randomMainNote);
    }

    /** Active modal patterns (intervals above the tonic); null or empty: the key's own scale. */
    public void setModes(Collection<int[]> modes) {
        this.modes = modes == null ? null : new ArrayList<>(modes);
    }

    /** The key of the next bar: the given one, or its tonic with one of the active modes. */
    Tonality barTonality(Tonality tonality) {
        if (modes == null || modes.isEmpty()) {
            return tonality;
        }
        int[] mode = modes.get(random.nextInt(modes.size()));
        return new Tonality(tonality.getPitch(), tonality.getType(), mode);
    }

    /** Chords of bar number bar: the harmonizer's degree for it, from beat 0. */
    static HashMap<Double, Chord> harmony(Tonality tonality, List<String> harmonizer, int bar) {
        HashMap<Double, Chord> harmony = new HashMap<>();
        Chord chord = null;
        if (harmonizer != null && !harmonizer.isEmpty()) {
            chord = tonality.getChord(harmonizer.get(bar % harmonizer.size()));
        }
        if (chord == null) {
            chord = tonality.getChord("I");
        }
        harmony.put(0.0, chord);
        return harmony;
    }

    public synchronized Score generateBar(List<Voice> voices, Tonality key, List<String> harmonizer,
                                          MotiveStructureStorage storage) {
        Tonality tonality = barTonality(key);
        HashMap<Double, Chord> harmony = harmony(tonality, harmonizer, numberOfLoop);
        Chord chord = harmony.get(0.0);

        if (motiveStructure == null || barInStructure >= motiveStructure.size()) {
            motiveStructure = null;
            if (storage != null && storage.getPossibleMotivesStructuresSize() > 0) {
                motiveStructure = storage.getMotiveStructure();
            }
            barInStructure = 0;
            structureMelodies.clear();
            structureChords.clear();
        }

        Score score = new Score();
        Motive melody = null;
        List<Voice> ordered = new ArrayList<>(voices);
        // the melody first: the second voice follows it
        java.util.Collections.sort(ordered, (a, b) -> Integer.compare(a.role, b.role));
        for (Voice voice : ordered) {
            if (voice.pinstrument == null) continue;
            int lastNote = lastNotes.containsKey(voice) ? lastNotes.get(voice) : 0;
            switch (voice.role) {
                case Voice.ROLE_MELODY: {
                    Motive m;
                    int source = motiveStructure == null ? barInStructure : motiveStructure.getSourceBar(barInStructure);
                    if (source < barInStructure && structureMelodies.containsKey(source)) {
                        m = melodyGenerator.repeatMotive(structureMelodies.get(source), structureChords.get(source), chord, tonality, voice);
                    } else {
                        m = melodyGenerator.generateMotive(harmony, tonality, voice.octaveSummand, lastNote, numberOfLoop, 1, voice);
                    }
                    if (melody == null) {
                        melody = m;
                        structureMelodies.put(barInStructure, m);
                        structureChords.put(barInStructure, chord);
                    }
                    addPart(score, voice, m, "");
                    break;
                }
                case Voice.ROLE_SECOND_VOICE: {
                    secondVoiceGenerator.setMainVoice(melody);
                    Motive m = secondVoiceGenerator.generateMotive(harmony, tonality, voice.octaveSummand, lastNote, numberOfLoop, 1, voice);
                    addPart(score, voice, m, "");
                    break;
                }
                case Voice.ROLE_ACCOMPANIMENT: {
                    Motive m = accompanimentGenerator.generateMotive(harmony, tonality, voice.octaveSummand, lastNote, numberOfLoop, 1, voice);
                    addPart(score, voice, m, "");
                    break;
                }
                case Voice.ROLE_DRUMS:
                    for (int numP = 1; numP <= 4; numP++) {
                        if (voice.getDrumPatterns(numP).isEmpty()) continue;
                        Motive m = drumGenerator.generateMotive(harmony, tonality, voice.octaveSummand, lastNote, numberOfLoop, numP, voice);
                        addPart(score, voice, m, "~" + numP);
                    }
                    break;
            }
        }
        numberOfLoop++;
        barInStructure++;
        return score;
    }

    private void addPart(Score score, Voice voice, Motive motive, String suffix) {
        Phrase phrase = BaseVoiceGenerator.toPhrase(motive);
        Part part = new Part(phrase, voice.role + suffix, voice.pinstrument.midiId, voice.channel);
        score.addPart(part);
        int last = BaseVoiceGenerator.lastPitch(motive);
        if (last != 0 && voice.role != Voice.ROLE_DRUMS) {
            lastNotes.put(voice, last);
        }
    }
}
