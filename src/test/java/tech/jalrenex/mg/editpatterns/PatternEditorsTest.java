/*
 * Drives the pattern editors under Robolectric in a landscape 640x360 dp configuration. Each test
 * opens a pattern list or the rhythm chooser and clicks its create or edit control. It then builds
 * the editor from the intent that control started and works it through clicks and taps on its
 * drawing surface. Settings are loaded and launched stopped before every test, and music is
 * stopped after it. Saving goes through the intent the editor starts, from which SavePatterns is
 * built. The checks then read the stored rows through settings.mDbHelper, the list's static
 * arrayList, the drum voice's patterns or freshly generated bars.
 */
package tech.jalrenex.mg.editpatterns;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import tech.jalrenex.mg.ChoiceRhythmicStructure;
import tech.jalrenex.mg.CustomizePatterns2;
import tech.jalrenex.mg.R;
import tech.jalrenex.mg.TestApp;
import tech.jalrenex.mg.core.data.Settings;
import tech.jalrenex.mg.core.data.patterns.Pattern;
import tech.jalrenex.mg.myjm.music.data.Note;
import tech.jalrenex.mg.myjm.music.data.Part;
import tech.jalrenex.mg.myjm.music.data.Score;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The pattern editors as CustomizePatterns2 and ChoiceRhythmicStructure open them: what they
 * save reaches the db, the pattern list and the voices of the running generator.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class PatternEditorsTest {

    private Settings settings;
    private Application app;

    @Before
    public void startGenerator() throws Exception {
        app = RuntimeEnvironment.getApplication();
        settings = TestApp.loadData();
        settings.loadBitmap();
        TestApp.launchStopped(settings);
    }

    @After
    public void stop() {
        TestApp.stopMusic();
    }

    /**
     * Sleeps in real time first so work on other threads can run, then advances the main looper's
     * clock by the same span so posted and delayed main-thread work runs too.
     */
    private static void idle(long ms) throws InterruptedException {
        Thread.sleep(ms);
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /**
     * Takes the next start recorded by the application's shadow and consumes it, failing at once
     * if nothing was started since the last call.
     */
    private Intent nextStarted() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    /**
     * setup() runs create, start and resume with the three extras the list reads; the tests pass
     * numP 2 with drum track 9 and -1 otherwise.
     */
    private static ActivityController<CustomizePatterns2> patternList(int trackId, int role, int numP) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomizePatterns2.class)
                .putExtra("trackId", trackId).putExtra("role", role).putExtra("numP", numP);
        return Robolectric.buildActivity(CustomizePatterns2.class, intent).setup();
    }

    /** The system makes the editor's drawing surface. */
    private static void createSurface(SurfaceView surface) throws InterruptedException {
        // Robolectric makes no real surface, so the callbacks the editor registered are called by
        // hand with the view's size; iterating a copy keeps a callback that changes the list from
        // breaking the loop.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback cb : new ArrayList<>(holder.getCallbacks())) {
            cb.surfaceCreated(holder);
            cb.surfaceChanged(holder, 0, surface.getWidth(), surface.getHeight());
        }
        // Lets work started by the callbacks run before the test taps the surface.
        idle(300);
    }

    /**
     * Each tap is followed by 200 ms of idling, so the editor has handled it before the next step.
     */
    private static void tap(View v, float x, float y) throws InterruptedException {
        TestApp.tap(v, x, y);
        idle(200);
    }

    /**
     * Scans every row of the table and keeps the data of the last row with that name, or null if
     * none matches; the data DESC order only decides which of several same-named rows wins.
     */
    private String rowData(String pname, String name) {
        Cursor c = settings.mDbHelper.fetchPATTERN(pname, "data DESC");
        String found = null;
        while (c.moveToNext()) {
            if (name.equals(c.getString(c.getColumnIndex("name")))) found = c.getString(c.getColumnIndex("data"));
        }
        c.close();
        return found;
    }

    private int rows(String pname) {
        Cursor c = settings.mDbHelper.fetchPATTERN(pname, "data DESC");
        int n = c.getCount();
        c.close();
        return n;
    }

    /**
     * Finds the position by name in the list's static arrayList and asks the ListView's adapter
     * for a new view of that row (no convertView). Clicks on that view's controls act on that row
     * even if it is not laid out on screen.
     */
    private static View rowView(CustomizePatterns2 list, String name) {
        ListView lv = list.findViewById(R.id.listV_main);
        for (int i = 0; i < CustomizePatterns2.arrayList.size(); i++) {
            if (name.equals(CustomizePatterns2.arrayList.get(i).getName())) return lv.getAdapter().getView(i, null, lv);
        }
        throw new AssertionError(name + " not listed");
    }

    /**
     * Ticking a row's checkbox selects the pattern, and the callers then check for it in the voice
     * or in generated bars.
     */
    private static void tickRow(CustomizePatterns2 list, String name) {
        rowView(list, name).findViewById(R.id.ckSelectedInstrument).performClick();
    }

    /** SavePatterns from the editor's intent, with the name typed in. */
    private SavePatterns save(Intent intent, String name) {
        // Builds SavePatterns straight from the editor's intent, types the name and presses save;
        // the caller then checks whether it finished or refused.
        SavePatterns save = Robolectric.buildActivity(SavePatterns.class, intent).setup().get();
        ((EditText) save.findViewById(R.id.eNamePattern)).setText(name);
        save.findViewById(R.id.bSave).performClick();
        return save;
    }

    @Test
    public void aDrawnDrumBarIsSavedListedAndADuplicateIsRefused() throws Exception {
        // Drum track 9 with role 3 and slot 2; the drum voice is read for the same slot below.
        ActivityController<CustomizePatterns2> listController = patternList(9, 3, 2);
        CustomizePatterns2 list = listController.get();
        list.findViewById(R.id.bCreatePattern).performClick();
        ActivityController<EditDrumPatterns> editor = Robolectric.buildActivity(EditDrumPatterns.class, nextStarted()).setup();
        EditDrumPatterns drum = editor.get();
        SurfaceView surface = drum.findViewById(R.id.surface);
        createSurface(surface);

        drum.findViewById(R.id.bAdd).performClick();
        drum.findViewById(R.id.bNoteHalf).performClick();
        // The surface is split into equal rows, one per drum instrument name, and (note - 35)
        // picks the row. Snare 38 gives row index 3, and the tap lands on that row's top edge.
        int row = surface.getHeight() / EditDrumPatterns.instrumentName.size();
        tap(surface, 50, row * (38 - 35));   // a half note on the snare
        tap(surface, 500, row * (42 - 35));  // a half note on the closed hi-hat
        // Once the add tool is closed, the save button is expected to be shown.
        drum.findViewById(R.id.bClose).performClick();
        View bSave = drum.findViewById(R.id.bSave);
        assertEquals(View.VISIBLE, bSave.getVisibility());
        bSave.performClick();
        Intent toSave = nextStarted();
        // Both notes come back in tap order, 38 then 42, each with 2.0 as its length and 100 as
        // its last field.
        assertEquals("0~38~2.0~100;0~42~2.0~100;", toSave.getStringExtra("data"));

        // "General pattern" ticked: a drum bar has one table, which takes it all the same
        SavePatterns save = Robolectric.buildActivity(SavePatterns.class, toSave).setup().get();
        save.findViewById(R.id.rbGeneralPattern2).performClick();
        ((EditText) save.findViewById(R.id.eNamePattern)).setText("Snare and hat");
        save.findViewById(R.id.bSave).performClick();
        assertTrue(save.isFinishing());
        assertEquals("0~38~2.0~100;0~42~2.0~100;", rowData("DrumPatterns", "Snare and hat"));
        // The editor is expected to finish once it is resumed after the save.
        editor.pause().resume();
        assertTrue(drum.isFinishing());

        // back on the list of slot 2 the new bar is there; ticked, the drum voice plays it
        listController.pause().resume();
        tickRow(list, "Snare and hat");
        boolean inVoice = false;
        // Any pattern of slot 2 with the saved data counts, since the voice may hold other drum
        // bars too.
        for (Pattern p : settings.getVoiceForTrackID(9).getDrumPatterns(2)) {
            inVoice |= p.getData().equals("0~38~2.0~100;0~42~2.0~100;");
        }
        assertTrue(inVoice);

        // Saving the same data again under another name must be refused: SavePatterns stays open,
        // shows Toast7 and adds no row.
        int before = rows("DrumPatterns");
        SavePatterns again = save(toSave, "Same bar");
        assertFalse(again.isFinishing());
        assertEquals(app.getString(R.string.Toast7), ShadowToast.getTextOfLatestToast());
        assertEquals(before, rows("DrumPatterns"));
    }

    @Test
    public void aBarLeftWithAShortRemainderIsFilledAndCanBeSaved() throws Exception {
        CustomizePatterns2 list = patternList(9, 3, 2).get();
        list.findViewById(R.id.bCreatePattern).performClick();
        EditDrumPatterns drum = Robolectric.buildActivity(EditDrumPatterns.class, nextStarted()).setup().get();
        SurfaceView surface = drum.findViewById(R.id.surface);
        createSurface(surface);
        drum.findViewById(R.id.bAdd).performClick();
        // The top edge of the snare row, worked out as in the test above.
        int y = surface.getHeight() / EditDrumPatterns.instrumentName.size() * (38 - 35);
        drum.findViewById(R.id.bNoteTridtsatimetrovaya).performClick();
        tap(surface, 50, y);
        drum.findViewById(R.id.bNoteDottedHalf).performClick();
        tap(surface, 2000, y);   // 7/8 left: the editor picks what still fits
        tap(surface, 4000, y);
        tap(surface, 6000, y);
        // Here the visible save button is the sign that the taps left the bar complete.
        drum.findViewById(R.id.bClose).performClick();
        assertEquals(View.VISIBLE, drum.findViewById(R.id.bSave).getVisibility());
    }

    @Test
    public void aBuiltInDrumBarOpensOnlyToBeSeen() throws Exception {
        CustomizePatterns2 list = patternList(9, 3, 2).get();
        // Uses the edit icon of a row already listed for slot 2 instead of creating a pattern; the
        // editor is expected to hide its settings panel and save button.
        rowView(list, "Snare 2 4").findViewById(R.id.ivEditPattern).performClick();
        EditDrumPatterns drum = Robolectric.buildActivity(EditDrumPatterns.class, nextStarted()).setup().get();
        assertEquals(View.GONE, drum.findViewById(R.id.llSetings).getVisibility());
        assertEquals(View.GONE, drum.findViewById(R.id.bSave).getVisibility());
    }

    @Test
    public void aSimplePatternStepIsSaved() throws Exception {
        // Track 0, role 0 and numP -1; the create button is expected to start EditSimplePatterns.
        CustomizePatterns2 list = patternList(0, 0, -1).get();
        list.findViewById(R.id.bCreatePattern).performClick();
        EditSimplePatterns editor = Robolectric.buildActivity(EditSimplePatterns.class, nextStarted()).setup().get();
        createSurface((SurfaceView) editor.findViewById(R.id.surface));
        // Four presses of bRungPlus are expected to leave the step stored as 0~5~1;.
        for (int i = 0; i < 4; i++) editor.findViewById(R.id.bRungPlus).performClick();
        editor.findViewById(R.id.bSave).performClick();
        assertTrue(editor.isFinishing());
        // A nonzero result from testPatternFromData is taken to mean the row was found.
        assertTrue(CustomizePatterns2.testPatternFromData("SimplePatterns", "0~5~1;") != 0);
    }

    @Test
    public void aRhythmIsSaved() throws Exception {
        Activity choice = Robolectric.buildActivity(ChoiceRhythmicStructure.class,
                new Intent(app, ChoiceRhythmicStructure.class).putExtra("trackId", 0)).setup().get();
        choice.findViewById(R.id.bCreatePattern).performClick();
        EditRhythmicStructurePatterns editor = Robolectric.buildActivity(EditRhythmicStructurePatterns.class, nextStarted()).setup().get();
        // Dotted half, eighth rest, eighth are stored as 3.0D~100,0.5D~0,0.5D~100, so the rest
        // carries 0 where the notes carry 100.
        editor.findViewById(R.id.bNoteDottedHalf).performClick();
        editor.findViewById(R.id.bPauseEighth).performClick();
        editor.findViewById(R.id.bNoteEighth).performClick();
        editor.findViewById(R.id.bSave).performClick();
        assertTrue(editor.isFinishing());
        // fetchPATTERNdata2 is given only the data, with no table name.
        Cursor c = settings.mDbHelper.fetchPATTERNdata2("3.0D~100,0.5D~0,0.5D~100");
        assertEquals(1, c.getCount());
        c.close();
    }

    @Test
    public void aSavedAccompanimentBarIsPlayedByTheAccompanimentVoice() throws Exception {
        // Track 2 with role 2; the Part titled "2" in generated scores is read as this voice
        // below.
        ActivityController<CustomizePatterns2> listController = patternList(2, 2, -1);
        CustomizePatterns2 list = listController.get();
        list.findViewById(R.id.bCreatePattern).performClick();
        ActivityController<EditAccompanimentPatterns> controller =
                Robolectric.buildActivity(EditAccompanimentPatterns.class, nextStarted()).setup();
        EditAccompanimentPatterns editor = controller.get();
        SurfaceView surface = editor.findViewById(R.id.surface);
        createSurface(surface);

        // one whole note on the top row: the chord's fifth, an octave up
        editor.findViewById(R.id.bAdd).performClick();
        editor.findViewById(R.id.bNoteWhole).performClick();
        // A y of 5 lands in the top row whatever the surface height.
        tap(surface, 100, 5);
        editor.findViewById(R.id.bClose).performClick();
        editor.findViewById(R.id.bSave).performClick();
        Intent toSave = nextStarted();
        assertEquals("2~1~4.0~100;", toSave.getStringExtra("data"));
        save(toSave, "Long fifth");
        controller.pause().resume();
        assertTrue(editor.isFinishing());

        listController.pause().resume();
        tickRow(list, "Long fifth");
        boolean played = false;
        // The generator need not pick the new bar every time, so up to 40 bars are made. The test
        // passes once Part "2" holds a single note of length 4.0.
        for (int bar = 0; bar < 40 && !played; bar++) {
            Score score = settings.generateBar();
            for (Part part : score.getPartArray()) {
                if (!part.getTitle().equals("2")) continue;
                Note[] notes = part.getPhrase(0).getNoteArray();
                played |= notes.length == 1 && notes[0].getRhythmValue() == 4.0;
            }
        }
        assertTrue(played);
    }
}
