/*
 * Robolectric tests of the project screens that Scene opens from its menu. Each test taps a Scene
 * button, checks which activity the started intent names, and builds that activity from the same
 * intent. It then acts on the screen and passes the screen's result code and intent back to Scene,
 * so Scene's result handling runs as it would on a device. State is shared through the Settings
 * instance and through files under its PATH, where the PROJECT and MIDI folders are created before
 * each test.
 */
package tech.jalrenex.mg;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import tech.jalrenex.mg.core.data.DataStorage;
import tech.jalrenex.mg.core.data.PInstrument;
import tech.jalrenex.mg.core.data.Settings;
import tech.jalrenex.mg.javax.sound.midi.ShortMessage;
import tech.jalrenex.mg.scene.Scene;
import tech.jalrenex.mg.util.ItemPatterns.ItemListString;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tech.jalrenex.mg.TestApp.clickRow;
import static tech.jalrenex.mg.TestApp.playUntilChannels;

/** NewProject, OpenProject, SaveProject and ShareProject as Scene opens them and takes their results. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class ProjectsTest {

    /** A minor: pitch classes 9 11 0 2 4 5 7. */
    private static final Set<Integer> A_MINOR = new HashSet<>(java.util.Arrays.asList(9, 11, 0, 2, 4, 5, 7));

    private Settings settings;
    private Scene scene;

    @Before
    public void startApp() throws Exception {
        // Generation is switched on and launched before Scene is built, so Scene starts with a
        // running generator. Project files are written into the two folders created here.
        settings = TestApp.loadData();
        settings.setTypeOfGeneration(true);
        settings.launchGenerator();
        for (String dir : new String[]{"PROJECT", "MIDI"}) new File(settings.getPATH(), dir).mkdirs();
        scene = Robolectric.buildActivity(Scene.class).setup().get();
    }

    @After
    public void stop() {
        TestApp.stopMusic();
    }

    /** Taps a Scene menu entry and creates the screen it starts. */
    private <T extends Activity> T openFromScene(int menuId, Class<T> screen, Intent[] started) {
        scene.findViewById(menuId).performClick();
        Intent intent = shadowOf(scene).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        if (started != null) started[0] = intent;
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Hands a finished screen's result back to Scene. */
    private void returnToScene(Activity screen, Intent started) {
        // A result is taken only from a screen that has finished. This assertion catches a screen
        // that did nothing when its button was tapped.
        assertTrue(screen.isFinishing());
        ShadowActivity shadow = shadowOf(screen);
        shadowOf(scene).receiveResult(started, shadow.getResultCode(), shadow.getResultIntent());
    }

    private PInstrument instrument(int midiId) {
        // Finds an instrument by linear search on its MIDI program number. A missing number raises
        // an AssertionError here, rather than a null pointer later in the test.
        for (PInstrument p : settings.getINSTRUMENTS()) if (p.midiId == midiId) return p;
        throw new AssertionError("no instrument " + midiId);
    }

    @Test
    public void savedProjectOpensAgainAndTheGeneratorPlaysIt() throws Exception {
        // Sets A minor (pitch 9), tempo 200 and program 40 on voice 0, then saves. The space in
        // the name appears as %20 in the file name, which ends in .pmg.
        settings.setTonalityPitch(9);
        settings.setTonalityType("minor");
        settings.getTEMPO().setTempo(200);
        settings.getVoices().get(0).setPinstrument(instrument(40));

        Intent[] started = new Intent[1];
        SaveProject save = openFromScene(R.id.bSaveProject, SaveProject.class, started);
        ((EditText) save.findViewById(R.id.eNameProject)).setText("Evening tune");
        save.findViewById(R.id.bSaveProject).performClick();
        returnToScene(save, started[0]);
        assertTrue(new File(settings.getPATH(), "PROJECT/Evening%20tune.pmg").isFile());

        // another project in between
        settings.setTonalityPitch(0);
        settings.setTonalityType("major");
        settings.getTEMPO().setTempo(100);
        settings.setVoices(DataStorage.createDefaultVoices());

        OpenProject open = openFromScene(R.id.bOpenProject, OpenProject.class, started);
        ListView list = (ListView) open.findViewById(R.id.listOpen);
        shadowOf(list).populateItems();
        int row = -1;
        // The list shows the decoded name without its extension, so the row is found by matching
        // "Evening tune" exactly.
        for (int i = 0; i < list.getCount(); i++) if ("Evening tune".equals(list.getItemAtPosition(i))) row = i;
        clickRow(list, row);
        open.findViewById(R.id.bOpenProject).performClick();
        returnToScene(open, started[0]);

        // The pitch is compared modulo 12, so any octave of A passes.
        assertEquals(9, settings.getPitchTonality() % 12);
        assertEquals(200.0, settings.getTEMPO().getPerMinute(), 0.0);
        assertEquals(40, settings.getVoices().get(0).pinstrument.midiId);
        settings.getSynthesizerNew().clearMessages();
        playUntilChannels(0);
        boolean melody = false;
        for (ShortMessage m : settings.getSynthesizerNew().getMessages()) {
            // Channel 9 is the General MIDI percussion channel, so drum notes are not checked
            // against the key. Every other NOTE_ON must have a pitch class in A minor; for
            // example, note 69 gives 69 % 12 = 9.
            if (m.getCommand() != ShortMessage.NOTE_ON || m.getChannel() == 9) continue;
            assertTrue("out of key: " + m, A_MINOR.contains(m.getData1() % 12));
            melody |= m.getChannel() == 0;
        }
        assertTrue(melody);
        assertEquals(40, settings.getSynthesizerNew().getProgram(0));
    }

    @Test
    public void aFreeUsersThirtyFirstProjectIsRefusedAndPremiumOffered() throws Exception {
        // Thirty existing project files stand for a full free quota.
        for (int i = 1; i <= 30; i++) assertTrue(new File(settings.getPATH(), "PROJECT/P" + i + ".pmg").createNewFile());
        Intent[] started = new Intent[1];
        SaveProject save = openFromScene(R.id.bSaveProject, SaveProject.class, started);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, save.findViewById(R.id.adView).getVisibility()); // no ad: the banner instead
        ((EditText) save.findViewById(R.id.eNameProject)).setText("One more");
        save.findViewById(R.id.bSaveProject).performClick();

        // The refusal still finishes with RESULT_OK, but with SaveProject = 1 and no file written.
        // Scene reacts to that value by opening the premium payment screen.
        assertEquals(Activity.RESULT_OK, shadowOf(save).getResultCode());
        assertEquals(1, shadowOf(save).getResultIntent().getIntExtra("SaveProject", 0));
        assertFalse(new File(settings.getPATH(), "PROJECT/One%20more.pmg").exists());
        returnToScene(save, started[0]);
        assertEquals(PaymentPremiumActivity.class.getName(),
                shadowOf(scene).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void newProjectResetsTheVoicesAndOpensTheChosenScreen() throws Exception {
        settings.setNameProject("Old");
        settings.getVoices().get(0).setPinstrument(instrument(40));

        Intent[] started = new Intent[1];
        NewProject auto = openFromScene(R.id.bNewProject, NewProject.class, started);
        auto.findViewById(R.id.llAutoGeneration).performClick();
        // The result is read after 400 ms of looper time, so the screen is expected to finish
        // within that delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(0, shadowOf(auto).getResultIntent().getIntExtra("tipNewProject", -1));
        returnToScene(auto, started[0]);
        // Returning auto generation (tipNewProject 0) clears the project name and puts the default
        // instrument back on voice 0, replacing the program 40 set earlier.
        assertEquals("", settings.getNameProject());
        assertEquals(DataStorage.createDefaultVoices().get(0).pinstrument.midiId,
                settings.getVoices().get(0).pinstrument.midiId);

        NewProject strum = openFromScene(R.id.bNewProject, NewProject.class, started);
        strum.findViewById(R.id.llStrumTune).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        returnToScene(strum, started[0]);
        assertEquals(TuneActivity.class.getName(),
                shadowOf(scene).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sharingAProjectSendsItsFile() throws Exception {
        // The name contains a dot, yet the shared path is expected to end in "Shared.v2.pmg", so
        // .pmg is appended rather than replacing the last dot part.
        settings.setNameProject("Shared.v2");
        settings.saveXML("4");
        ShareProject share = openFromScene(R.id.bShareProject, ShareProject.class, null);
        clickRow((ListView) share.findViewById(R.id.listShare), 0);
        share.findViewById(R.id.bShareProject).performClick();

        // The file goes out as ACTION_SEND wrapped in a chooser. Its EXTRA_STREAM URI must point
        // at the saved, non-empty project file.
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        File file = new File(stream.getPath());
        assertEquals(new File(settings.getPATH(), "PROJECT/Shared.v2.pmg").getPath(), file.getPath());
        assertTrue(file.length() > 0);
        // the app that receives it opens it with the start screen
        assertEquals(StartActivity.class.getName(), share.getPackageManager().resolveActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), send.getType()), 0).activityInfo.name);
    }

    @Test
    public void aStringListKeepsItsRowsWhenAnotherListIsMade() {
        // A second list is created after the first, and the first must still report its own two
        // rows.
        ItemListString projects = new ItemListString(scene, java.util.Arrays.asList("Evening.pmg", "Song.pmg"));
        new ItemListString(scene, java.util.Arrays.asList("take.mid"));
        assertEquals(2, projects.getCount());
        assertEquals("Song.pmg", projects.getItem(1));
    }
}
