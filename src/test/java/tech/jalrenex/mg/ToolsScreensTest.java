/*
 * Checks that what a user sets on the voice, instrument-choice, rhythm and pattern-list screens
 * reaches the shared Settings, its voices, the database and the synthesizer. Before each test the
 * app's data is loaded as in a new process, the tempo is set to 240, the generator is launched and
 * Scene is built; afterwards generation and the player stop. No system starts the screens: open
 * takes the intent the previous activity started, checks its class and builds that activity, so
 * tests chain Scene, a voice screen and a list screen by hand. List rows are populated before use,
 * and spinner choices are followed by idling the main looper.
 */
package tech.jalrenex.mg;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.xw.repo.BubbleSeekBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import tech.jalrenex.mg.component.button.SmoothButton;
import tech.jalrenex.mg.component.checkbox.SmoothCheckBox;
import tech.jalrenex.mg.core.data.DataStorage;
import tech.jalrenex.mg.core.data.Settings;
import tech.jalrenex.mg.core.data.Voice;
import tech.jalrenex.mg.core.data.melody.RhythmicStructureMotif;
import tech.jalrenex.mg.core.data.patterns.Pattern;
import tech.jalrenex.mg.javax.sound.midi.ShortMessage;
import tech.jalrenex.mg.myjm.music.data.Note;
import tech.jalrenex.mg.myjm.music.data.Part;
import tech.jalrenex.mg.myjm.music.data.Phrase;
import tech.jalrenex.mg.myjm.music.data.Score;
import tech.jalrenex.mg.scene.Scene;
import tech.jalrenex.mg.util.DisplayInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The voice, instrument, rhythm and pattern-list screens, opened from Scene the way a user opens
 * them, with the generator running.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class ToolsScreensTest {

    /**
     * The singleton loadData reset; screens and voices read and write this same object.
     */
    private Settings settings;
    private Scene scene;

    @Before
    public void startGeneratorAndScene() throws Exception {
        settings = TestApp.loadData();
        // At 240 a bar passes in less time, so waits for played notes end sooner.
        settings.getTEMPO().setTempo(240);
        settings.launchGenerator();
        scene = Robolectric.buildActivity(Scene.class, new Intent()).setup().get();
    }

    @After
    public void stop() {
        // Ends generation and the player, so no playback carries into the next test.
        TestApp.stopMusic();
    }

    /**
     * getNextStartedActivity consumes the intent, so each started screen can be opened once; fails
     * if from started nothing or another class.
     */
    private <T extends Activity> T open(Activity from, Class<T> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    private void idle() {
        // Runs the tasks due now without advancing the looper clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the voice settings of carousel item i through Scene's panel. */
    private <T extends Activity> T openVoice(int i, Class<T> screen) {
        ((LinearLayout) scene.findViewById(R.id.llCarousel)).getChildAt(i).performClick();
        // The carousel tap selects the voice; this button then starts its settings screen, whose
        // intent open takes.
        scene.findViewById(R.id.ivSetingInstrument).performClick();
        return open(scene, screen);
    }

    private void choose(Activity a, int spinnerId, int position) {
        ((Spinner) a.findViewById(spinnerId)).setSelection(position);
        // Spinner selection is reported through the main looper, so idling delivers it before the
        // assertions.
        idle();
    }

    private View row(Activity a, int position) {
        ListView list = (ListView) a.findViewById(R.id.listV_main);
        // Rows exist only after populateItems; it runs on each call, since a click may change the
        // list.
        shadowOf(list).populateItems();
        return list.getChildAt(position);
    }

    @Test
    public void anotherInstrumentAndRoleChangeWhatTheVoicePlaysAndWhatSceneShows() throws Exception {
        // Carousel item 1 is the voice on track 1; the violin, MIDI program 40, is chosen by its
        // name's place in the spinner adapter, then role 2.
        ToolSettings ts = openVoice(1, ToolSettings.class);
        Voice voice = settings.getVoiceForTrackID(1);
        String violin = DataStorage.getInstrumentByMidiId(40).RussianName;
        Spinner instruments = (Spinner) ts.findViewById(R.id.instrumentCombo);
        choose(ts, R.id.instrumentCombo, ((ArrayAdapter<String>) instruments.getAdapter()).getPosition(violin));
        choose(ts, R.id.instrumentTypeCombo, 2);

        assertEquals(40, voice.getPInstrument().midiId);
        assertEquals(2, voice.role);
        assertFalse(voice.IApossiblePatterns.isEmpty());
        assertEquals(violin, ((TextView) scene.findViewById(R.id.tvSetingInstrumentName)).getText().toString());
        assertTrue(((TextView) scene.findViewById(R.id.tvSetingInstrumentInfo)).getText().toString().contains("Accompaniment"));
        View item = ((LinearLayout) scene.findViewById(R.id.llCarousel)).getChildAt(1);
        assertEquals(violin, ((TextView) item.findViewById(R.id.tvCarouselInstrument)).getText().toString());

        // the next bar has the voice as accompaniment (part title = role) on the violin
        Part part = null;
        // generateBar builds the next bar; the part on channel 1 carries the role as its title and
        // the program as its instrument.
        for (Part p : settings.generateBar().getPartList()) if (p.getChannel() == 1) part = p;
        assertEquals("2", part.getTitle());
        assertEquals(40, part.getInstrument());
        // Clearing first leaves only messages sent after the change for soundsOn to see.
        settings.getSynthesizerNew().clearMessages();
        // Waits up to 10 s until channel 1 is on program 40 and has sounded a note.
        TestApp.playUntil(10000, m -> settings.getSynthesizerNew().getProgram(1) == 40 && soundsOn(m, 1));
        assertEquals(40, settings.getSynthesizerNew().getProgram(1));
        assertTrue(soundsOn(settings.getSynthesizerNew().getMessages(), 1));
    }

    private static boolean soundsOn(List<ShortMessage> messages, int channel) {
        for (ShortMessage m : messages) {
            // A note-on with velocity 0 acts as a note-off in MIDI, so it is not counted.
            if (m.getCommand() == ShortMessage.NOTE_ON && m.getChannel() == channel && m.getData2() > 0) return true;
        }
        return false;
    }

    @Test
    public void theLastMelodyVoiceKeepsItsRoleAndANewMelodyDemotesTheOld() {
        Voice melody = settings.getVoiceForTrackID(0);
        ToolSettings ts = openVoice(0, ToolSettings.class);
        // With track 0 the only melody, choosing position 2 is refused: the role stays 0 and the
        // spinner goes back to 0.
        choose(ts, R.id.instrumentTypeCombo, 2);
        assertEquals(0, melody.role);
        assertEquals(0, ((Spinner) ts.findViewById(R.id.instrumentTypeCombo)).getSelectedItemPosition());
        // Finished before the next voice screen is opened from Scene.
        ts.finish();

        Voice second = settings.getVoiceForTrackID(1);
        ToolSettings ts2 = openVoice(1, ToolSettings.class);
        choose(ts2, R.id.instrumentTypeCombo, 0);
        assertEquals(0, second.role);
        // Making track 1 a melody moves track 0 to role 1 with its SV patterns filled.
        assertEquals(1, melody.role);
        assertFalse(melody.SVpossiblePatterns.isEmpty());
    }

    @Test
    public void aDrumSlotVolumeReachesTheDrumVoiceAndItsKicks() {
        Voice drums = settings.getVoiceForTrackID(9);
        // Carousel item 3 is the drum voice on channel 9; the first bar sets the kick's dynamic at
        // 100 before any change.
        ToolSettingsDrum td = openVoice(3, ToolSettingsDrum.class);
        assertEquals(100, kickDynamic(settings.generateBar()));

        BubbleSeekBar bar = (BubbleSeekBar) td.findViewById(R.id.bsbVolume1);
        dragToMiddle(bar);
        assertEquals(50, bar.getProgress());
        // Slot volume on the MIDI 0 to 127 scale, integer division: 50 * 127 = 6350, / 100 = 63.
        assertEquals(50 * 127 / 100, drums.volume1);
        // the next bar the generator makes plays the kicks of slot 1 at that share
        assertEquals(63, kickDynamic(settings.generateBar()));
    }

    /** Dynamic of the first kick (slot 1 of the seed drums) on the drum channel of a bar. */
    private static int kickDynamic(Score bar) {
        // Returns the dynamic of the first pitch-36 note in part, phrase and note order on channel
        // 9, or 0 if none.
        for (Part part : bar.getPartList()) {
            if (part.getChannel() != 9) continue;
            for (Phrase phrase : part.getPhraseList()) {
                for (Note note : phrase.getNoteList()) {
                    if (note.getPitch() == 36) return note.getDynamic();
                }
            }
        }
        return 0;
    }

    /** Touches the bar at its left end and drags the thumb to its middle. */
    private void dragToMiddle(View bar) {
        // Down at x 0, a move to half the width, and up there, 50 ms apart and sharing down time
        // t, make one drag; progress 50 assumes a 0 to 100 range.
        float y = bar.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, bar.getWidth() / 2f, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, bar.getWidth() / 2f, y, 0));
    }

    @Test
    public void choiceInstrumentsPaletteAndDefaultButtonsWriteTheDb() {
        scene.findViewById(R.id.bInstruments).performClick();
        // bInstruments starts ChoiceInstruments for a result; its intent builds the screen.
        ShadowActivity.IntentForResult request = shadowOf(scene).getNextStartedActivityForResult();
        ChoiceInstruments ci = Robolectric.buildActivity(ChoiceInstruments.class, request.intent).setup().get();
        assertFalse(settings.getCurrentSetInstruments().containsKey(40));

        // position gives the row in database order, the order the list shows.
        SmoothCheckBox violin = (SmoothCheckBox) row(ci, position(40)).findViewById(R.id.ckSelectedInstrument);
        violin.performClick();
        assertTrue(violin.isChecked());
        assertTrue(settings.getCurrentSetInstruments().containsKey(40));
        SmoothCheckBox piano1 = (SmoothCheckBox) row(ci, position(1)).findViewById(R.id.ckSelectedInstrument);
        assertFalse(piano1.isChecked());

        // The default button writes byDefault 1 for instruments in the current set (40 and 0 here)
        // and 0 for others, then finishes with RESULT_OK.
        ci.findViewById(R.id.bDefaultChoiceInstruments).performClick();
        assertEquals("1", byDefault(40));
        assertEquals("0", byDefault(1));
        assertEquals("1", byDefault(0));
        assertTrue(ci.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(ci).getResultCode());
    }

    @Test
    public void aSoundBankChosenInChoiceInstrumentsReachesTheSynthesizerOnApply() throws Exception {
        File bank = new File(settings.getPATH() + "/SF2/Piano.sf2");
        bank.getParentFile().mkdirs();
        // An empty file suffices: only its name is listed and it is passed on as a File.
        new FileOutputStream(bank).close();
        scene.findViewById(R.id.bInstruments).performClick();
        ShadowActivity.IntentForResult request = shadowOf(scene).getNextStartedActivityForResult();
        ChoiceInstruments ci = Robolectric.buildActivity(ChoiceInstruments.class, request.intent).setup().get();

        // Spinner entry 1 is expected to be that file; choosing it sets the bank in Settings at
        // once.
        choose(ci, R.id.sniperSF2, 1);
        assertEquals("Piano.sf2", settings.getSFBank());
        ci.findViewById(R.id.bSaveChoiceInstruments).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(ci).getResultCode());
        // The result is handed back by hand as the system would, and Scene's handling gives the
        // bank to the synthesizer.
        shadowOf(scene).receiveResult(request.intent, shadowOf(ci).getResultCode(), shadowOf(ci).getResultIntent());
        assertEquals(bank, settings.getSynthesizerNew().getSoundbank());
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-land-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void choiceInstrumentsButtonsOnADenseScreenDrawTheirLabelImageAndDefaultSize() {
        scene.findViewById(R.id.bInstruments).performClick();
        ChoiceInstruments ci = Robolectric.buildActivity(ChoiceInstruments.class,
                shadowOf(scene).getNextStartedActivityForResult().intent).setup().get();
        // xxhdpi gives density 3; native graphics draw real pixels.
        float density = ci.getResources().getDisplayMetrics().density;
        SmoothButton apply = (SmoothButton) ci.findViewById(R.id.bSaveChoiceInstruments);
        Bitmap label = draw(apply);
        int rows = 0;
        for (int y = 0; y < label.getHeight(); y++) {
            for (int x = 0; x < label.getWidth(); x++) {
                // Counts rows holding at least one pure white pixel, the label's height; a
                // sizeFont of 12 at density 3 would need more than 18 rows.
                if (label.getPixel(x, y) == Color.WHITE) { rows++; break; }
            }
        }
        // the label is drawn at sizeFont dp, as the screen's texts are
        assertTrue(rows > new DisplayInfo(ci).getSizeFont() * density / 2);

        SmoothButton help = (SmoothButton) ci.findViewById(R.id.bHelp);
        // Setting the image by resource id and by drawable must draw the same centre pixel.
        help.setImageResource(R.drawable.ic_check);
        int byId = draw(help).getPixel(help.getWidth() / 2, help.getHeight() / 2);
        help.setImageDrawable(ci.getResources().getDrawable(R.drawable.ic_check));
        assertEquals(draw(help).getPixel(help.getWidth() / 2, help.getHeight() / 2), byId);

        // left free, a button takes its default 25 dp
        int free = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // UNSPECIFIED lets the button pick its own size: 25 dp at density 3 is 75 px.
        help.measure(free, free);
        assertEquals((int) (25 * density), help.getMeasuredWidth());
    }

    private static Bitmap draw(View v) {
        // The view must already be laid out; its current size sets the bitmap's.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    /** Row of the instrument list (db order) of that MIDI program. */
    private int position(int midiId) {
        // Walks instruments in database order, counting rows until the MIDI id matches; if none
        // matches, the row count is returned.
        Cursor c = settings.mDbHelper.fetchINSTRUMENTSbyNAME("all");
        int i = 0;
        while (c.moveToNext() && Integer.parseInt(c.getString(c.getColumnIndex("midiId"))) != midiId) i++;
        c.close();
        return i;
    }

    private String byDefault(int midiId) {
        // Scans every row and keeps the last match; null if the id is absent.
        Cursor c = settings.mDbHelper.fetchINSTRUMENTSbyNAME("all");
        String value = null;
        while (c.moveToNext()) {
            if (Integer.parseInt(c.getString(c.getColumnIndex("midiId"))) == midiId) {
                value = c.getString(c.getColumnIndex("byDefault"));
            }
        }
        c.close();
        return value;
    }

    @Test
    public void tickingRhythmsChangesTheVoiceRhythmListAndTheLastOneStays() {
        Voice melody = settings.getVoiceForTrackID(0);
        ToolSettings ts = openVoice(0, ToolSettings.class);
        ts.findViewById(R.id.bRSM).performClick();
        ChoiceRhythmicStructure chrs = open(ts, ChoiceRhythmicStructure.class);

        // bClear keeps only the first row; a tick adds the second
        chrs.findViewById(R.id.bClear).performClick();
        assertEquals(1, melody.RSMpossiblePattern.size());
        row(chrs, 1).findViewById(R.id.ckSelectedInstrument).performClick();
        assertEquals(2, melody.RSMpossiblePattern.size());
        // Kept to check that unticking the first row leaves exactly this rhythm.
        int second = melody.RSMpossiblePattern.get(1).getID();

        // unticking the first leaves the second; the last one cannot be unticked
        row(chrs, 0).findViewById(R.id.ckSelectedInstrument).performClick();
        assertEquals(1, melody.RSMpossiblePattern.size());
        assertEquals(second, melody.RSMpossiblePattern.get(0).getID());
        SmoothCheckBox last = (SmoothCheckBox) row(chrs, 1).findViewById(R.id.ckSelectedInstrument);
        last.performClick();
        assertTrue(last.isChecked());
        assertEquals(1, melody.RSMpossiblePattern.size());

        // bCheck ticks every row: the voice's list then holds as many rhythms as the list has
        // rows.
        chrs.findViewById(R.id.bCheck).performClick();
        List<Integer> ids = new ArrayList<>();
        for (RhythmicStructureMotif m : melody.RSMpossiblePattern) ids.add(m.getID());
        assertEquals(((ListView) chrs.findViewById(R.id.listV_main)).getAdapter().getCount(), ids.size());
    }

    @Test
    public void modesFromSceneListsTheModalPatternsAndATickReachesTheGenerator() {
        scene.findViewById(R.id.bModalPatterns).performClick();
        CustomizePatterns2 cp = open(scene, CustomizePatterns2.class);
        assertEquals(cp.getString(R.string.String6), ((TextView) cp.findViewById(R.id.tvTitle)).getText().toString());
        ListView list = (ListView) cp.findViewById(R.id.listV_main);
        int before = settings.getModalpossiblePattern().size();
        int free = -1;
        // Keeps the last unticked row's index; -1 if all are ticked.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (!((SmoothCheckBox) row(cp, i).findViewById(R.id.ckSelectedInstrument)).isChecked()) free = i;
        }
        assertTrue(free >= 0);
        row(cp, free).findViewById(R.id.ckSelectedInstrument).performClick();
        // A tick adds one mode to the generator's modal list, the second tick removes it again.
        assertEquals(before + 1, settings.getModalpossiblePattern().size());
        row(cp, free).findViewById(R.id.ckSelectedInstrument).performClick();
        assertEquals(before, settings.getModalpossiblePattern().size());
    }

    @Test
    public void modesClearAndCheckSetTheModesAndLeaveTheMelodysPatternsAlone() {
        CustomizePatterns2.Patterns = null;   // the modes are the first pattern list opened
        scene.findViewById(R.id.bModalPatterns).performClick();
        CustomizePatterns2 modes = open(scene, CustomizePatterns2.class);
        modes.findViewById(R.id.bCheck).performClick();
        // bCheck sets every listed mode; bClear then keeps exactly one.
        assertEquals(((ListView) modes.findViewById(R.id.listV_main)).getAdapter().getCount(), settings.getModalpossiblePattern().size());
        modes.findViewById(R.id.bClear).performClick();
        assertEquals(1, settings.getModalpossiblePattern().size());

        ToolSettings ts = openVoice(0, ToolSettings.class);
        ts.findViewById(R.id.bMS).performClick();
        open(ts, CustomizePatterns2.class);
        // A copy, so later changes to the voice's list cannot alter the snapshot.
        List<Pattern> melody = new ArrayList<>(settings.getVoiceForTrackID(0).MpossiblePattern);
        // Reopening the modes after the melody's list checks that bCheck there writes only the
        // modal list.
        scene.findViewById(R.id.bModalPatterns).performClick();
        open(scene, CustomizePatterns2.class).findViewById(R.id.bCheck).performClick();
        assertEquals(melody, settings.getVoiceForTrackID(0).MpossiblePattern);
    }

    @Test
    public void deletingAPatternRemovesItFromTheDbTheListAndTheVoice() {
        // A user pattern in DrumPatterns; the database returns its row id.
        long own = settings.mDbHelper.createPattern("DrumPatterns", "My kick", "0~36~2.0~100;0~36~2.0~100;", "0", "1", "0");
        Voice drums = settings.getVoiceForTrackID(9);
        ToolSettingsDrum td = openVoice(3, ToolSettingsDrum.class);
        // sb1 opens the pattern list for drum slot 1.
        td.findViewById(R.id.sb1).performClick();
        CustomizePatterns2 cp = open(td, CustomizePatterns2.class);

        ListView list = (ListView) cp.findViewById(R.id.listV_main);
        int rows = list.getAdapter().getCount();
        int mine = -1;
        for (int i = 0; i < rows; i++) {
            if (((TextView) row(cp, i).findViewById(R.id.name)).getText().toString().equals("My kick")) mine = i;
        }
        assertTrue(mine >= 0);
        // Uses whichever of rows 0 and 1 is not the user pattern, so at least two rows are needed;
        // that row shows no delete icon.
        assertEquals(View.INVISIBLE, row(cp, 0 == mine ? 1 : 0).findViewById(R.id.ivDelPattern).getVisibility());
        row(cp, mine).findViewById(R.id.ckSelectedInstrument).performClick();
        assertTrue(hasPattern(drums.DpossiblePattern1, own));

        // Deleting must remove the row from the database, shrink the list by one and drop the
        // pattern from the slot.
        row(cp, mine).findViewById(R.id.ivDelPattern).performClick();
        Cursor c = settings.mDbHelper.fetchPATTERNid(Long.toString(own));
        assertEquals(0, c.getCount());
        c.close();
        assertEquals(rows - 1, list.getAdapter().getCount());
        assertFalse(hasPattern(drums.DpossiblePattern1, own));
    }

    private static boolean hasPattern(List<Pattern> patterns, long id) {
        // Linear search by pattern id.
        for (Pattern p : patterns) if (p.getID() == id) return true;
        return false;
    }
}
