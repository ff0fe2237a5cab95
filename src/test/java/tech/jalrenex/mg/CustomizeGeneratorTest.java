/*
 * Robolectric tests of the generator settings screen. Each test first runs TestApp.loadData and
 * TestApp.launchStopped and opens CustomizeGenerator on one panel chosen by the numMenu extra. It
 * then taps points given by angle and distance from a panel's centre, or clicks buttons, and
 * checks both the Settings value that should change and the scores that Settings.generateBar
 * returns next. Notes are read per part whose title is "0", "1" or "2". TestApp.stopMusic runs
 * after every test.
 */
package tech.jalrenex.mg;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import tech.jalrenex.mg.core.data.Settings;
import tech.jalrenex.mg.core.data.structure.motive.MotiveStructureStorage;
import tech.jalrenex.mg.myjm.music.data.Note;
import tech.jalrenex.mg.myjm.music.data.Part;
import tech.jalrenex.mg.myjm.music.data.Phrase;
import tech.jalrenex.mg.myjm.music.data.Score;
import tech.jalrenex.mg.scene.Scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tech.jalrenex.mg.TestApp.idle;

/**
 * The generator settings screen: taps on its wheels, arc and grid change what the running
 * generator (Settings.generateBar) produces next. Taps go to the window root, where the screen
 * reads the colour under the finger, so the wheels are drawn for real.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomizeGeneratorTest {

    /**
     * Pitch classes of the D major scale with C as 0: D E F# G A B C#.
     */
    private static final Set<Integer> D_MAJOR = new HashSet<>(Arrays.asList(2, 4, 6, 7, 9, 11, 1));

    private Settings settings;

    @Before
    public void startGenerator() throws Exception {
        settings = TestApp.loadData();
        TestApp.launchStopped(settings);
    }

    @After
    public void stop() {
        TestApp.stopMusic();
    }

    private static CustomizeGenerator open(Intent intent) {
        CustomizeGenerator cg = Robolectric.buildActivity(CustomizeGenerator.class, intent).setup().get();
        // TestApp.idle(2000) runs before any tap is made on the opened screen.
        idle(2000);
        return cg;
    }

    private static CustomizeGenerator open(int numMenu) {
        // numMenu picks the panel that is shown: the tests use 1 for the key and modal wheel, 2
        // for tempo, 3 for melismas, 4 for motive structures and 5 for the harmonizer.
        return open(new Intent(RuntimeEnvironment.getApplication(), CustomizeGenerator.class).putExtra("numMenu", numMenu));
    }

    /** A tap at angle deg (clockwise from 3 o'clock) and distance r from the panel's centre. */
    private static void tap(Activity a, View panel, double deg, double r) {
        int[] loc = new int[2];
        panel.getLocationInWindow(loc);
        // Screen y grows downward, so angles increase clockwise: 270 is 12 o'clock and 0 is 3
        // o'clock. For deg 338 and r 128, x = centre + 118.7 and y = centre - 47.9.
        float x = (float) (loc[0] + panel.getWidth() / 2.0 + r * Math.cos(Math.toRadians(deg)));
        float y = (float) (loc[1] + panel.getHeight() / 2.0 + r * Math.sin(Math.toRadians(deg)));
        // The tap goes to the decor view in window coordinates, which is why the panel's window
        // position is added.
        TestApp.tap(a.getWindow().getDecorView(), x, y);
        idle(50);
    }

    private static List<Note> notes(Score score, String role) {
        List<Note> notes = new ArrayList<>();
        for (Part part : score.getPartArray()) {
            if (!part.getTitle().equals(role)) continue;
            for (Phrase phrase : part.getPhraseArray()) {
                for (Note n : phrase.getNoteArray()) {
                    // Only sounding notes count: notes whose pitch is Integer.MIN_VALUE or whose
                    // dynamic is 0 are left out.
                    if (n.getPitch() != Integer.MIN_VALUE && n.getDynamic() > 0) notes.add(n);
                }
            }
        }
        return notes;
    }

    private static Set<Integer> pitchClasses(Score score, String role) {
        Set<Integer> set = new HashSet<>();
        // Folding by 12 drops the octave, so 62 and 74 both give 2 (D).
        for (Note n : notes(score, role)) set.add(n.getPitch() % 12);
        return set;
    }

    @Test
    public void sceneOpensTheKeyPanelAndATapOnDChangesTheNextBarsKey() {
        Scene scene = Robolectric.buildActivity(Scene.class).setup().get();
        scene.findViewById(R.id.bTonality).performClick();
        Intent intent = shadowOf(scene).getNextStartedActivity();
        // The key button opens the generator screen on panel 1.
        assertEquals(1, intent.getIntExtra("numMenu", -1));
        CustomizeGenerator cg = open(intent);
        View panel = cg.findViewById(R.id.llTonality);
        assertEquals(View.VISIBLE, panel.getVisibility());

        // D is the third sector clockwise from C at 12 o'clock; the tap misses its label.
        tap(cg, panel, 270 + 2 * 30 + 8, 128);
        // 270 + 2·30 + 8 = 338°, with twelve sectors of 30° counted from 12 o'clock. 62 is the
        // MIDI number of the D above middle C.
        assertEquals(62, settings.getCURRENT_TONALITY().getPitch());
        for (int bar = 0; bar < 4; bar++) {
            Score score = settings.generateBar();
            for (String role : new String[]{"0", "1", "2"}) {
                // containsAll fails as soon as one sounding pitch class of the melody, second or
                // accompaniment part is outside D major in any of the four bars; a part with no
                // sounding notes passes.
                assertTrue(role + " " + pitchClasses(score, role), D_MAJOR.containsAll(pitchClasses(score, role)));
            }
        }
    }

    @Test
    public void theTempoArcSetsTheNextBarsTempo() {
        CustomizeGenerator cg = open(2);
        View arc = cg.findViewById(R.id.llTempo);
        // The arc is turned upside down: 3 o'clock on screen is 240 of its 300 degrees, 160 bpm.
        tap(cg, arc, 0, arc.getWidth() * 0.4);
        // Comparing the value in Settings with the tempo of the next generated Score checks that
        // the change reaches the generator, not only the screen; rounding allows a fractional bpm.
        assertEquals(160, Math.round(settings.getTEMPO().getPerMinute()));
        assertEquals(160.0, settings.generateBar().getTempo(), 0.01);
    }

    private int mostMelodyNotesInABar(int bars) {
        int most = 0;
        // The maximum over several bars is taken because any single bar may happen to have few
        // notes.
        for (int i = 0; i < bars; i++) most = Math.max(most, notes(settings.generateBar(), "0").size());
        return most;
    }

    @Test
    public void melismasSwitchAndChanceChangeTheNextMelodies() {
        CustomizeGenerator cg = open(3);
        View dial = cg.findViewById(R.id.llMelisma);
        cg.findViewById(R.id.bMelisma).performClick();
        // Melismas start switched on, so one click turns them off and the next bars use only the
        // seed rhythms.
        assertTrue(!settings.getUSE_MELISMAS());
        // the seed rhythms have at most four notes a bar
        assertTrue(mostMelodyNotesInABar(8) <= 4);

        cg.findViewById(R.id.bMelisma).performClick();
        // the tenth wedge (chance 10): every note of a beat or longer is split in two
        tap(cg, dial, 270 + 9 * 36, 110);
        assertTrue(settings.getUSE_MELISMAS());
        assertEquals(10, settings.getMELISMAS_CHANCE());
        // At least six notes in some bar, against at most four with melismas off, shows that the
        // split reaches the generated melody.
        assertTrue(mostMelodyNotesInABar(8) >= 6);
    }

    private static double msAngle(MotiveStructureStorage mss, int i) {
        double deg = 360.0 / mss.getMS().length;
        // With n structures each wedge spans deg = 360/n. The angle starts at 12 o'clock, goes
        // back deg/n, moves to the middle of wedge 0, steps i wedges and turns back 8°. For n = 4,
        // this gives 284.5 + 90·i.
        return 270 - deg / mss.getMS().length + deg / 2 + i * deg - 8;
    }

    private static int row(MotiveStructureStorage mss, String name) {
        for (int i = 0; i < mss.getMS().length; i++) if (mss.getMS()[i][0].equals(name)) return i;
        // Rows are matched by name in column 0, and a missing name fails the test with that name
        // as the message.
        throw new AssertionError(name);
    }

    @Test
    public void motiveStructureWedgesChooseTheNextStructureAndOneStaysActive() {
        CustomizeGenerator cg = open(4);
        View wheel = cg.findViewById(R.id.llMS);
        MotiveStructureStorage mss = settings.MotiveStructureStorage();
        tap(cg, wheel, msAngle(mss, row(mss, "ABCD")), 75);
        assertTrue(mss.checkActiv(row(mss, "ABCD")));
        for (String name : new String[]{"AABA", "ABAB", "ABAC"}) {
            tap(cg, wheel, msAngle(mss, row(mss, name)), 75);
        }
        // One active row remains after the three taps, with ABCD active, so the taps switch AABA,
        // ABAB and ABAC off.
        assertEquals(1, mss.getPossibleMotivesStructuresSize());
        // the last active structure cannot be switched off
        tap(cg, wheel, msAngle(mss, row(mss, "ABCD")), 75);
        assertTrue(mss.checkActiv(row(mss, "ABCD")));

        for (int bar = 0; bar < 8; bar++) settings.generateBar();
        // After eight bars the generator can only have chosen the single active structure.
        assertEquals("ABCD", mss.getMotiveStructureName());
    }

    @Test
    public void theLastActiveModalPatternStaysActive() {
        // With this set to false, the key panel shows modal pattern sectors, which the taps below
        // aim at.
        settings.setTypeOfGeneration(false);
        CustomizeGenerator cg = open(1);
        View panel = cg.findViewById(R.id.llTonality);
        int n = settings.getModalPatternsNameData().length;
        // modal sector i is centred at 255 - i * 360 / n degrees (for 12 patterns)
        tap(cg, panel, 255 + 8, 60);
        assertEquals(1, settings.getModalpossiblePatternSize());
        // Column 1 of row 0 of the colour table goes from 1 to 0 when sector 0 is switched off
        // below, so the test reads it as that sector's on flag.
        assertEquals(1, settings.getModalPatternsColor()[0][1]);

        // For 12 patterns this is 255 - 30 + 8 = 233°, sector 1.
        tap(cg, panel, 255 - 360.0 / n + 8, 60);
        assertEquals(2, settings.getModalpossiblePatternSize());
        tap(cg, panel, 255 + 8, 60);
        assertEquals(1, settings.getModalpossiblePatternSize());
        assertEquals(0, settings.getModalPatternsColor()[0][1]);
        // Column 0 of row 1 holds the name of that pattern, which must be the one left in the
        // possible set.
        assertTrue(settings.getModalpossiblePattern().containsKey(settings.getModalPatternsNameData()[1][0]));
    }

    @Test
    public void theHarmonizerGridSetsTheChordsOfTheNextBars() {
        CustomizeGenerator cg = open(5);
        // the first preset is loaded when the screen opens: I-IV-V-I
        assertEquals(Arrays.asList("I", "IV", "V", "I"), settings.getHarmonizer());
        // Each grid button sets one position of the four-chord progression; these two clicks
        // change only the first two chords.
        cg.findViewById(R.id.I_VI).performClick();
        cg.findViewById(R.id.II_II).performClick();
        assertEquals(Arrays.asList("VI", "II", "V", "I"), settings.getHarmonizer());

        // C major triads of vi, ii, V and I, in the harmonizer's order
        List<Set<Integer>> triads = Arrays.<Set<Integer>>asList(new HashSet<>(Arrays.asList(9, 0, 4)),
                new HashSet<>(Arrays.asList(2, 5, 9)), new HashSet<>(Arrays.asList(7, 11, 2)),
                new HashSet<>(Arrays.asList(0, 4, 7)));
        List<Set<Integer>> bars = new ArrayList<>();
        List<Integer> roots = new ArrayList<>();
        for (int bar = 0; bar < 4; bar++) {
            List<Note> notes = notes(settings.generateBar(), "2");
            // every seed accompaniment pattern starts on the chord's root
            roots.add(notes.get(0).getPitch() % 12);
            Set<Integer> set = new HashSet<>();
            for (Note n : notes) set.add(n.getPitch() % 12);
            bars.add(set);
        }
        List<Integer> expectedRoots = Arrays.asList(9, 2, 7, 0);
        // The generator may be at any point of the four-chord cycle when the bars start, so the
        // first root sets the offset. A first root of 7 gives start 2 and expects roots 7, 0, 9
        // and 2 for bars 0 to 3.
        int start = expectedRoots.indexOf(roots.get(0));
        assertTrue(roots.toString(), start >= 0);
        for (int bar = 0; bar < 4; bar++) {
            assertEquals(roots.toString(), expectedRoots.get((start + bar) % 4), roots.get(bar));
            // Every pitch class of each bar's accompaniment must lie in the triad of the chord at
            // that bar's position in the cycle.
            assertTrue(bars.toString(), triads.get((start + bar) % 4).containsAll(bars.get(bar)));
        }
    }
}
