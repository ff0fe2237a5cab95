/*
 * Robolectric tests of MIDI files under MG on external storage. Most tests record or write a short
 * tune, open it as sheet music from the PlayMIDI list, set the tempo bar to 150 and press play.
 * They then compare the pitches that TestApp.notesOn(0) reports with the tune, or the player's
 * play state with its constants. Other tests drive ShareProject to start playback or to export
 * sheet pages as PNG and PDF. The paid flag from TestApp.setPaid decides between export and a
 * premium offer. Real sleeps and polling are used next to looper idling because recording and
 * playback work on other threads.
 */
package tech.jalrenex.mg;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import tech.jalrenex.mg.core.data.Settings;
import tech.jalrenex.mg.midisheetmusicmemo.MidiPlayer;
import tech.jalrenex.mg.midisheetmusicmemo.Staff;
import tech.jalrenex.mg.midisheetmusicmemo.TommyIntroActivity;
import tech.jalrenex.mg.myjm.music.data.Note;
import tech.jalrenex.mg.myjm.music.data.Part;
import tech.jalrenex.mg.myjm.music.data.Phrase;
import tech.jalrenex.mg.myjm.music.data.Score;
import tech.jalrenex.mg.myjm.util.Write;
import tech.jalrenex.mg.player.SaveMIDI;
import tech.jalrenex.mg.scene.Scene;
import tech.jalrenex.mg.synth.SoftSynthesizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tech.jalrenex.mg.TestApp.clickRow;
import static tech.jalrenex.mg.TestApp.idle;
import static tech.jalrenex.mg.TestApp.notesOn;
import static tech.jalrenex.mg.TestApp.setPaid;

/** PlayMIDI, TommyIntroActivity (sheet music and playback) and ShareProject's sheet export. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land")
public class MidiFilesTest {

    /**
     * Sixteen quarter notes, four bars of four: a C major scale from 60 up to 72, back down to 60,
     * then 55.
     */
    private static final int[] TUNE = {60, 62, 64, 65, 67, 69, 71, 72, 71, 69, 67, 65, 64, 62, 60, 55};

    private File mg;

    @Before
    public void setUp() throws Exception {
        TestApp.freshSettings();
        mg = new File(Environment.getExternalStorageDirectory(), "MG");
        // The app reads and writes in these folders; mkdirs does nothing for a folder that already
        // exists.
        for (String dir : new String[]{"PROJECT", "MIDI", "SF2", "PDF"}) new File(mg, dir).mkdirs();
    }

    @After
    public void tearDown() throws Exception {
        // The paid flag is reset after each test, so the premium export test does not carry over
        // to later tests.
        setPaid(false);
    }

    /** Records TUNE (quarter notes, four to a bar, on the violin) the way the player records: through SaveMIDI. */
    private File recordTune() throws Exception {
        SaveMIDI save = new SaveMIDI();
        save.startRecorder();
        for (int i = 0; i < TUNE.length; i++) {
            // The last argument places each note: i = 5 gives "1~16", bar 1, step 16, so each
            // bar's four notes fall on steps 0, 16, 32 and 48.
            save.addNote(0, 0, 40, TUNE[i], 100, 1.0, (i / 4) + "~" + (i % 4) * 16);
            Thread.sleep(30); // notes are added on the recorder's thread
        }
        save.stoptRecorder();
        File[] files = new File(mg, "MIDI").listFiles();
        // The recorder must have written exactly one file into MG/MIDI, and that file is returned.
        assertEquals(1, files.length);
        return files[0];
    }

    private static void waitForNotes(int count, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (notesOn(0).size() < count && System.currentTimeMillis() < end) Thread.sleep(20);
    }

    private TommyIntroActivity openFromPlayMidi() {
        return sheetFromPlayMidi().get();
    }

    private ActivityController<TommyIntroActivity> sheetFromPlayMidi() {
        PlayMIDI list = Robolectric.buildActivity(PlayMIDI.class).setup().get();
        // Row 0 selects the first file in the list, and the share button then starts the sheet
        // activity with it.
        clickRow((ListView) list.findViewById(R.id.listShare), 0);
        list.findViewById(R.id.bShareProject).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(TommyIntroActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(TommyIntroActivity.class, intent).setup();
    }

    private static MidiPlayer player(TommyIntroActivity a) throws Exception {
        // Reflection reads the private player field, so its play state can be compared with its
        // paused and stopped constants.
        Field f = TommyIntroActivity.class.getDeclaredField("player");
        f.setAccessible(true);
        return (MidiPlayer) f.get(a);
    }

    @Test
    public void recordedFileOpensAsSheetAndPlaysItsNotesInOrder() throws Exception {
        recordTune();
        TommyIntroActivity sheet = openFromPlayMidi();
        // The recorded tune has one part, so the sheet holds one staff.
        assertEquals(1, Settings.getInstance().getSheetData().getStaffs().size());

        // the fastest tempo keeps the test short
        ((SeekBar) sheet.findViewById(R.id.sbTempo)).setProgress(150);
        sheet.findViewById(R.id.bPlay).performClick();
        idle(1100);
        waitForNotes(TUNE.length, 20000);

        List<Integer> played = notesOn(0);
        assertEquals(TUNE.length, played.size());
        // Every note of TUNE must arrive on channel 0, in order.
        for (int i = 0; i < TUNE.length; i++) assertEquals(TUNE[i], (int) played.get(i));
    }

    @Test
    public void theGeneratedMusicPausesWhileTheFilePlaysAndGoesOnWithItsInstrumentsAfterBack() throws Exception {
        Settings settings = TestApp.loadData();
        // A tempo of 240 gets the generator to all four channels quickly before the file is
        // opened.
        settings.getTEMPO().setTempo(240);
        settings.launchGenerator();
        SoftSynthesizer synth = settings.getSynthesizerNew();
        try {
            TestApp.playUntilChannels(0, 1, 2, 9);
            recordTune();
            ActivityController<TommyIntroActivity> sheet = sheetFromPlayMidi();
            Thread.sleep(200);
            // Clearing the synthesizer's messages here means the notes counted below come only
            // from the time the file plays.
            synth.clearMessages();
            ((SeekBar) sheet.get().findViewById(R.id.sbTempo)).setProgress(150);
            sheet.get().findViewById(R.id.bPlay).performClick();
            idle(1100);
            waitForNotes(TUNE.length, 20000);
            Thread.sleep(300);
            // the file's notes in order and nothing else
            List<Integer> played = notesOn(0);
            // Fewer notes than the whole tune are accepted, but the loop below requires what was
            // heard to be the start of TUNE in order.
            assertTrue(played.toString(), played.size() > TUNE.length / 2 && played.size() <= TUNE.length);
            for (int i = 0; i < played.size(); i++) assertEquals(played.toString(), TUNE[i], (int) played.get(i));
            // While the file plays, channel 0 uses the recorded violin program 40.
            assertEquals(40, synth.getProgram(0));

            sheet.pause().stop().destroy();
            synth.clearMessages();
            // After the sheet activity is paused, stopped and destroyed, the generator must switch
            // channel 0 back to program 0 and sound notes again within 20 s.
            TestApp.playUntil(20000, m -> synth.getProgram(0) == 0 && !notesOn(0).isEmpty());
            assertEquals(0, synth.getProgram(0));
            assertTrue(notesOn(0).size() > 0);
        } finally {
            TestApp.stopMusic();
        }
    }

    @Test
    public void pauseHoldsThePlaceAndStopEndsPlayback() throws Exception {
        recordTune();
        TommyIntroActivity sheet = openFromPlayMidi();
        MidiPlayer player = player(sheet);
        ((SeekBar) sheet.findViewById(R.id.sbTempo)).setProgress(150);
        sheet.findViewById(R.id.bPlay).performClick();
        idle(1100);
        waitForNotes(4, 10000);

        sheet.findViewById(R.id.bPause).performClick();
        Thread.sleep(100);
        idle(200);
        assertEquals(player.paused, player.getPlaystate());
        int heard = notesOn(0).size();
        Thread.sleep(400);
        // The note count stays the same for 400 ms while paused.
        assertEquals(heard, notesOn(0).size());

        // Play again goes on after the last note heard, not from the start.
        sheet.findViewById(R.id.bPlay).performClick();
        idle(1100);
        waitForNotes(heard + 1, 5000);
        List<Integer> played = notesOn(0);
        int next = played.get(heard);
        boolean later = false;
        for (int i = heard; i < TUNE.length; i++) later |= TUNE[i] == next;
        // The first note after resuming must occur in TUNE at or after the number of notes already
        // heard. Comparing it with TUNE[0] rules out a restart from the beginning.
        assertTrue("resumed with " + next + " after " + played, later && next != TUNE[0]);

        sheet.findViewById(R.id.bStop).performClick();
        assertEquals(player.stopped, player.getPlaystate());
        Thread.sleep(150);
        int atStop = notesOn(0).size();
        Thread.sleep(400);
        // No note may arrive in the 400 ms after stop.
        assertEquals(atStop, notesOn(0).size());
    }

    @Test
    public void aTapOnTheSheetMovesPlaybackToThatMeasure() throws Exception {
        recordTune();
        TommyIntroActivity sheet = openFromPlayMidi();
        View view = ((ViewGroup) sheet.findViewById(R.id.hsvSheet)).getChildAt(0);
        Staff staff = Settings.getInstance().getSheetData().getStaffs().get(0);
        float zoom = Settings.getInstance().getSheetData().getZoom();
        // Staff start plus 2.5 measure widths is the middle of measure index 2, the third bar;
        // multiplying by zoom converts sheet units to view pixels.
        float x = (staff.getStartWidth() + 2.5f * staff.getMeasureWidth()) * zoom;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10 * zoom, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, 10 * zoom, 0));

        ((SeekBar) sheet.findViewById(R.id.sbTempo)).setProgress(150);
        sheet.findViewById(R.id.bPlay).performClick();
        idle(1100);
        waitForNotes(1, 5000);
        assertEquals(TUNE[8], (int) notesOn(0).get(0)); // the first note of the third bar
        sheet.findViewById(R.id.bStop).performClick();
    }

    @Test
    public void shareInMidiModePlaysTheChosenFile() throws Exception {
        File file = recordTune();
        ShareProject share = Robolectric.buildActivity(ShareProject.class).setup().get();
        View play = share.findViewById(R.id.ivPlayMIDI);
        share.findViewById(R.id.ShareMIDI).performClick();
        assertEquals(View.VISIBLE, play.getVisibility());
        play.performClick(); // no file chosen: nothing plays and nothing covers the screen
        assertEquals(1, ((ViewGroup) share.findViewById(android.R.id.content)).getChildCount());

        clickRow((ListView) share.findViewById(R.id.listShare), 0);
        play.performClick();
        Intent sheet = shadowOf(share).getNextStartedActivity();
        assertEquals(TommyIntroActivity.class.getName(), sheet.getComponent().getClassName());
        // The sheet activity receives the chosen file through the MidiFileURI extra.
        assertTrue(sheet.getStringExtra("MidiFileURI"), sheet.getStringExtra("MidiFileURI").endsWith(file.getName()));
    }

    @Test
    public void aSecondPlayWithinTheDelayStartsOnePlaybackFromTheStart() throws Exception {
        recordTune();
        TommyIntroActivity sheet = openFromPlayMidi();
        ((SeekBar) sheet.findViewById(R.id.sbTempo)).setProgress(150);
        sheet.findViewById(R.id.bPlay).performClick();
        idle(500);
        sheet.findViewById(R.id.bPlay).performClick();
        idle(700);
        Thread.sleep(400);
        idle(400);
        waitForNotes(4, 5000);
        // The second press comes 500 ms after the first. A single playback from the start gives
        // exactly 60, 62, 64, 65 as the first four notes, where two overlapping playbacks would
        // repeat or interleave them.
        assertEquals(java.util.Arrays.asList(60, 62, 64, 65), notesOn(0).subList(0, 4));
        sheet.findViewById(R.id.bStop).performClick();
    }

    @Test
    public void stopWithinTheDelayAfterPlayKeepsItStopped() throws Exception {
        recordTune();
        TommyIntroActivity sheet = openFromPlayMidi();
        MidiPlayer player = player(sheet);
        sheet.findViewById(R.id.bPlay).performClick();
        sheet.findViewById(R.id.bStop).performClick();
        idle(1500);
        Thread.sleep(300);
        assertEquals(player.stopped, player.getPlaystate());
        // Stop pressed right after play leaves the player stopped, and no note reaches channel 0
        // even after the delay has passed.
        assertTrue(notesOn(0).isEmpty());
    }

    private static int notesWaiting() {
        int n = 0;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // Counts live threads whose names start with classPlay and that are in the WAITING
            // state.
            if (t.getName().startsWith("classPlay") && t.getState() == Thread.State.WAITING) n++;
        }
        return n;
    }

    @Test
    public void stopLeavesNoNoteThreadWaiting() throws Exception {
        // a note on every step, so the step queued last always has a note
        Phrase phrase = new Phrase();
        // 128 notes, each 0.0625 long, written with Write.midi, so every step of the sheet has a
        // note.
        for (int i = 0; i < 128; i++) phrase.add(new Note(TUNE[i % TUNE.length], 0.0625));
        Score score = new Score();
        score.addPart(new Part(phrase, "tune", 0, 0));
        Write.midi(score, new File(mg, "MIDI/steps.mid").getPath());
        TommyIntroActivity sheet = openFromPlayMidi();
        // The count is taken before play, so waiting threads left over from earlier work are not
        // charged to this playback.
        int before = notesWaiting();
        sheet.findViewById(R.id.bPlay).performClick();
        idle(1100);
        waitForNotes(4, 5000);
        sheet.findViewById(R.id.bStop).performClick();
        Thread.sleep(300);
        // After stop, no more classPlay threads may be waiting than before play.
        assertEquals(before, notesWaiting());
    }

    /** 44 bars of quarter notes: more than one page of sheet. */
    private File longTune() {
        Phrase phrase = new Phrase();
        // 44 × 4 = 176 quarter notes, cycling through TUNE.
        for (int i = 0; i < 44 * 4; i++) phrase.add(new Note(TUNE[i % TUNE.length], 1.0));
        Score score = new Score();
        score.addPart(new Part(phrase, "tune", 0, 0));
        File file = new File(mg, "MIDI/long.mid");
        Write.midi(score, file.getPath());
        return file;
    }

    private ShareProject shareInPdfMode() {
        ShareProject share = Robolectric.buildActivity(ShareProject.class).setup().get();
        share.findViewById(R.id.SharePDF).performClick();
        // PDF mode first, then row 0 and the share button, which either shows the print panel or,
        // for a free user, starts the premium offer.
        clickRow((ListView) share.findViewById(R.id.listShare), 0);
        share.findViewById(R.id.bShareProject).performClick();
        return share;
    }

    @Test
    public void premiumExportWritesPdfPagesAndPngs() throws Exception {
        setPaid(true);
        longTune();
        ShareProject share = shareInPdfMode();
        assertEquals(View.VISIBLE, share.findViewById(R.id.rlPrint).getVisibility());

        share.findViewById(R.id.bPrintImage).performClick();
        Intent images = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        ArrayList<Uri> uris = images.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // The shared list holds one Uri more than the page images, so pages is its size minus 1;
        // 44 bars must make two pages.
        int pages = uris.size() - 1;
        assertEquals(2, pages);
        for (Uri uri : uris) assertTrue(uri.toString(), new File(uri.getPath()).length() > 0);

        clickRow((ListView) share.findViewById(R.id.listShare), 0);
        // The row and the share button are pressed again before the PDF button.
        share.findViewById(R.id.bShareProject).performClick();
        share.findViewById(R.id.bPrintPDF).performClick();
        Intent pdfShare = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri pdf = pdfShare.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("application/pdf", pdfShare.getType());
        // ISO-8859-1 maps each byte to one char, so the binary PDF can be read as text without
        // decoding errors.
        String text = new String(Files.readAllBytes(new File(pdf.getPath()).toPath()), "ISO-8859-1");
        assertTrue(text.startsWith("%PDF"));
        // The pattern matches "/Type /Page" but not "/Type /Pages", because [^s] needs one more
        // character that is not s. Splitting with -1 keeps empty pieces, so pieces minus 1 is the
        // match count, which must equal the number of PNG pages.
        assertEquals(pages, text.split("/Type\\s*/Page[^s]", -1).length - 1);
    }

    @Test
    public void freeUserIsOfferedPremiumInsteadOfExport() {
        longTune();
        ShareProject share = shareInPdfMode();
        Intent offer = shadowOf(share).getNextStartedActivity();
        assertEquals(Scene.class.getName(), offer.getComponent().getClassName());
        // A free user is sent to Scene with IsPremium set to 1 instead of getting export buttons.
        assertEquals(1, offer.getIntExtra("IsPremium", 0));
        assertEquals(View.GONE, share.findViewById(R.id.rlPrint).getVisibility());
        // No PDF file is written for a free user.
        assertTrue(new File(mg, "PDF").list().length == 0);
    }
}
