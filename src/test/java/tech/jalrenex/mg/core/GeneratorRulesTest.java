/*
 * Checks the music rules directly on generator objects, without starting the app's generator.
 * Tonality builds degree chords from its scale, and the melody, second-voice, accompaniment and
 * drum generators turn hand-made patterns, rhythms and harmony maps into one Motive each. voice()
 * builds voices holding only the patterns a test adds. pitches() turns a bar into a pitch array
 * and requires it to fill exactly 4 beats. The last test runs MultiVoiceGenerator over three bars
 * with a seeded Random to show that a repeated structure label reuses the earlier bar.
 */
package tech.jalrenex.mg.core;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import tech.jalrenex.mg.TestApp;
import tech.jalrenex.mg.core.data.Motive;
import tech.jalrenex.mg.core.data.PInstrument;
import tech.jalrenex.mg.core.data.Voice;
import tech.jalrenex.mg.core.data.chords.Chord;
import tech.jalrenex.mg.core.data.chords.DimChord;
import tech.jalrenex.mg.core.data.chords.MajorChord;
import tech.jalrenex.mg.core.data.chords.MinorChord;
import tech.jalrenex.mg.core.data.melody.RhythmicStructureMotif;
import tech.jalrenex.mg.core.data.patterns.Pattern;
import tech.jalrenex.mg.core.data.structure.motive.MotiveStructureStorage;
import tech.jalrenex.mg.core.data.tonality.Tonality;
import tech.jalrenex.mg.core.generators.BaseVoiceGenerator;
import tech.jalrenex.mg.core.generators.multigen.AccompanimentGenerator;
import tech.jalrenex.mg.core.generators.multigen.DrumGenerator;
import tech.jalrenex.mg.core.generators.multigen.MelodyGenerator;
import tech.jalrenex.mg.core.generators.multigen.MultiVoiceGenerator;
import tech.jalrenex.mg.core.generators.multigen.SecondVoiceGenerator;
import tech.jalrenex.mg.myjm.music.data.Note;
import tech.jalrenex.mg.myjm.music.data.Phrase;
import tech.jalrenex.mg.myjm.music.data.Score;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules of the voice generators and of the bar-by-bar multi-voice generator. */
@RunWith(RobolectricTestRunner.class)
public class GeneratorRulesTest {

    /**
     * C major rooted at MIDI 60, middle C.
     */
    private static final Tonality C_MAJOR = new Tonality(60, "major");

    private static Voice voice(int role, int octIndex) {
        // Role 3 gets program 128 and a 1 in the fifth argument; every other role gets 0 for both.
        Voice v = new Voice(role, role, new PInstrument("Test", "Test", role == 3 ? 128 : 0, octIndex, role == 3 ? 1 : 0, true));
        // Both flags start off here; only the motive-structure test turns them on.
        v.rgPattern = false;
        v.rgRSM = false;
        return v;
    }

    private static HashMap<Double, Chord> harmony(Object... beatAndChord) {
        HashMap<Double, Chord> h = new HashMap<>();
        // Arguments alternate beat and chord, e.g. harmony(0.0, F, 2.0, G) maps beat 0 to F and
        // beat 2 to G. Beats must be written as doubles, because a plain 0 boxes to Integer and
        // fails the cast, and an odd count throws on the last pair.
        for (int i = 0; i < beatAndChord.length; i += 2) h.put((Double) beatAndChord[i], (Chord) beatAndChord[i + 1]);
        return h;
    }

    /** Pitches of a bar, a rest as -1, and its length in beats. */
    private static int[] pitches(Motive m) {
        Phrase p = BaseVoiceGenerator.toPhrase(m);
        int[] r = new int[p.size()];
        // A note with dynamic 0 counts as a rest and shows as -1, whatever its pitch.
        for (int i = 0; i < r.length; i++) r[i] = p.getNote(i).getDynamic() > 0 ? p.getNote(i).getPitch() : -1;
        // Every bar checked this way must end exactly at beat 4.
        assertEquals(4.0, p.getEndTime(), 1e-9);
        return r;
    }

    @Test
    public void chordsOfTheDegreesAreBuiltFromTheScale() {
        assertTrue(C_MAJOR.getChord("V") instanceof MajorChord);
        // 67, 71 and 74 are G, B and D: every other scale note starting from G.
        assertArrayEquals(new int[]{67, 71, 74}, C_MAJOR.getChord("V").getNotes());
        assertTrue(C_MAJOR.getChord("II") instanceof MinorChord);
        assertTrue(C_MAJOR.getChord("VII") instanceof DimChord);
        assertEquals(71, C_MAJOR.getChord("VII").getRoot());
        Tonality aMinor = new Tonality(69, "minor");
        // III of A minor is C, E and G, so its chord is major.
        assertArrayEquals(new int[]{72, 76, 79}, aMinor.getChord("III").getNotes());
        // a modal pattern as stored, closed by the octave: Dorian, whose IV is major
        Tonality dorian = new Tonality(62, "major", new int[]{0, 2, 3, 5, 7, 9, 10, 12});
        // The closing 12 is dropped, which leaves seven steps.
        assertEquals(7, dorian.getScale().length);
        assertArrayEquals(new int[]{67, 71, 74}, dorian.getChord("IV").getNotes());
        // A five-note scale has no sixth degree, so asking for VI gives null.
        assertNull(new Tonality(60, "major", new int[]{0, 2, 4, 7, 9}).getChord("VI"));
    }

    @Test
    public void melodyFollowsItsTransitionsWithinItsRangeAndSplitsMelismas() {
        Voice v = voice(0, 4);
        v.MpossiblePattern.add(new Pattern("1~3~1;"));
        v.RSMpossiblePattern.add(new RhythmicStructureMotif("1.0D~100,1.0D~100,1.0D~100,1.0D~100", "Quarters", 1));
        MelodyGenerator g = new MelodyGenerator();
        // E, then three scale steps up each time; D+3 = G5 is above the range (up to F#5), so it turns down
        Motive m = g.generateMotive(harmony(0.0, new MajorChord(60)), C_MAJOR, 0, 64, 0, 1, v);
        assertArrayEquals(new int[]{64, 69, 74, 69}, pitches(m));

        // Melismas are on with a chance of 10 and a seeded Random, so the split is repeatable;
        // each of the four quarters becomes two notes a scale step apart, eight notes in all.
        g.setMelismas(true, 10);
        g.setRandom(new Random(3));
        int[] split = pitches(g.generateMotive(harmony(0.0, new MajorChord(60)), C_MAJOR, 0, 64, 0, 1, v));
        assertEquals(8, split.length);
        for (int i = 0; i < 8; i += 2) {
            assertEquals(1, Math.abs(C_MAJOR.stepOf(split[i + 1]) - C_MAJOR.stepOf(split[i])));
        }
    }

    @Test
    public void secondVoiceMovesWithTheMelodyAtItsIntervalAndKeepsItsRests() {
        Voice melodyVoice = voice(0, 4);
        melodyVoice.MpossiblePattern.add(new Pattern("1~3~1;"));
        // The last quarter has dynamic 0, so the melody ends with a rest.
        melodyVoice.RSMpossiblePattern.add(new RhythmicStructureMotif("1.0D~100,1.0D~100,1.0D~100,1.0D~0", "With rest", 1));
        HashMap<Double, Chord> h = harmony(0.0, new MajorChord(60));
        Motive melody = new MelodyGenerator().generateMotive(h, C_MAJOR, 0, 64, 0, 1, melodyVoice);
        assertArrayEquals(new int[]{64, 69, 74, -1}, pitches(melody));

        Voice second = voice(1, 3);
        second.SVpossiblePatterns.add(new Pattern("1~-2~1;"));
        SecondVoiceGenerator g = new SecondVoiceGenerator();
        // The second voice follows the melody it is given: each melody note gets the pattern's
        // interval, and the melody's rest stays a rest.
        g.setMainVoice(melody);
        // a third below in the scale (C, F, B), moved by octaves into the range up to middle C
        assertArrayEquals(new int[]{60, 53, 59, -1}, pitches(g.generateMotive(h, C_MAJOR, 0, 0, 0, 1, second)));
    }

    @Test
    public void accompanimentRepeatsItsPatternOnTheChordAtEachBeat() {
        Voice v = voice(2, 4);
        // Entries with dynamic 0 are rests, and the pattern starts again at each beat that has a
        // chord (F at 0, G at 2), giving F, rest, G, rest.
        v.IApossiblePatterns.add(new Pattern("0~0~1.0~100;2~1~1.0~0;"));
        Motive m = new AccompanimentGenerator().generateMotive(
                harmony(0.0, new MajorChord(65), 2.0, new MajorChord(67)), C_MAJOR, 0, 0, 0, 1, v);
        assertArrayEquals(new int[]{65, -1, 67, -1}, pitches(m));

        v.IApossiblePatterns.clear();
        v.IApossiblePatterns.add(new Pattern("1~-1~3.0~100;0~0~3.0~100;"));
        // The voice's octaveSummand and the call's third argument are both -12 here.
        v.octaveSummand = -12;
        // cut at the bar's end: E3 for three beats, then C4 shortened to one beat, an octave lower
        Phrase p = BaseVoiceGenerator.toPhrase(new AccompanimentGenerator().generateMotive(
                harmony(0.0, new MajorChord(60)), C_MAJOR, -12, 0, 0, 1, v));
        assertArrayEquals(new int[]{40, 48}, new int[]{p.getNote(0).getPitch(), p.getNote(1).getPitch()});
        // Two 3-beat notes would reach beat 6, so the second is cut to 4 - 3 = 1 beat.
        assertEquals(1.0, p.getNote(1).getRhythmValue(), 1e-9);
    }

    @Test
    public void drumSlotPatternsBecomeTheirNotesInTurn() {
        Voice v = voice(3, 4);
        // Volume 90 replaces the pattern's dynamic 100 on sounding notes, while a slot with
        // dynamic 0 stays at 0.
        v.setVolume(90);
        v.DpossiblePattern2.add(new Pattern("0~38~1.0~0;0~38~1.0~100;0~42~2.0~100;"));
        v.DpossiblePattern2.add(new Pattern("0~36~4.0~100;"));
        DrumGenerator g = new DrumGenerator();
        // Calls with 0, 1 and 2 as the fifth argument give the first pattern, then the second,
        // then the first again.
        Phrase first = BaseVoiceGenerator.toPhrase(g.generateMotive(new HashMap<Double, Chord>(), C_MAJOR, 0, 0, 0, 2, v));
        // The first pattern's slots take 1 + 1 + 2 = 4 beats; the slot with dynamic 0 comes out as
        // a note with dynamic 0 rather than being dropped.
        assertEquals(3, first.size());
        assertEquals(0, first.getNote(0).getDynamic());
        assertEquals(38, first.getNote(1).getPitch());
        assertEquals(90, first.getNote(1).getDynamic());
        assertEquals(42, first.getNote(2).getPitch());
        assertArrayEquals(new int[]{36}, pitches(g.generateMotive(new HashMap<Double, Chord>(), C_MAJOR, 0, 0, 1, 2, v)));
        assertArrayEquals(new int[]{-1, 38, 42}, pitches(g.generateMotive(new HashMap<Double, Chord>(), C_MAJOR, 0, 0, 2, 2, v)));
    }

    @Test
    public void aRepeatedMotiveLabelRepeatsTheMelodyOnTheNewChord() throws Exception {
        // Stores an ABAB motive structure in fresh settings before the MotiveStructureStorage is
        // made.
        TestApp.freshSettings().mDbHelper.createPattern("MotivesStructures", "ABAB", "A~B~A~B", "1", "0", "1");
        MotiveStructureStorage storage = new MotiveStructureStorage();

        Voice v = voice(0, 4);
        v.rgPattern = true;
        v.rgRSM = true;
        v.MpossiblePattern.add(new Pattern("1~1~1;"));
        v.MpossiblePattern.add(new Pattern("1~-2~1;"));
        v.RSMpossiblePattern.add(new RhythmicStructureMotif("1.5D~100,0.5D~100,2.0D~100", "Dotted", 1));
        v.RSMpossiblePattern.add(new RhythmicStructureMotif("1.0D~100,1.0D~100,1.0D~100,1.0D~100", "Quarters", 2));
        MultiVoiceGenerator g = new MultiVoiceGenerator();
        // Seeded so the choice between the two melody patterns and the two rhythms is repeatable;
        // because there are two of each, the match below cannot come from there being only one
        // option.
        g.setRandom(new Random(7));
        List<Voice> voices = Collections.singletonList(v);
        List<String> harmonizer = Arrays.asList("I", "V", "IV", "V");
        Score bar0 = g.generateBar(voices, C_MAJOR, harmonizer, storage);
        // Bar 1, label B, is generated only to move the generator on to bar 2, which has label A
        // again.
        g.generateBar(voices, C_MAJOR, harmonizer, storage);
        Score bar2 = g.generateBar(voices, C_MAJOR, harmonizer, storage);

        assertEquals("0", bar2.getPart(0).getTitle());
        Note[] a = bar0.getPart(0).getPhrase(0).getNoteArray();
        Note[] b = bar2.getPart(0).getPhrase(0).getNoteArray();
        assertEquals(a.length, b.length);
        for (int i = 0; i < a.length; i++) {
            // from chord I to chord IV: three scale steps up
            assertEquals(C_MAJOR.getStep(C_MAJOR.stepOf(a[i].getPitch()) + 3), b[i].getPitch());
            // Each note keeps the earlier bar's rhythm value, so only the pitches move with the
            // new chord.
            assertEquals(a[i].getRhythmValue(), b[i].getRhythmValue(), 1e-9);
        }
    }
}
