/*
 * Runs the real auto-generation chain before each test by loading data and launching the generator
 * in D minor at 240 bpm, then stops the music afterwards. The tests read the synthesizer's message
 * log to check several things: generated notes stay in the key or on the seed drum pitches;
 * generation runs at most two bars ahead, so a key change is heard within three bars;
 * RealtimeMidiPlayer's recorder writes a readable MIDI file under MG/MIDI; a Stop right after Play
 * stays stopped; and SaveMIDI keeps notes in the order they were added.
 */
package tech.jalrenex.mg.core;

import android.os.Environment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import tech.jalrenex.mg.TestApp;
import tech.jalrenex.mg.core.data.DataStorage;
import tech.jalrenex.mg.core.data.Settings;
import tech.jalrenex.mg.core.data.Voice;
import tech.jalrenex.mg.javax.sound.midi.ShortMessage;
import tech.jalrenex.mg.player.RealtimeMidiPlayer;
import tech.jalrenex.mg.player.SaveMIDI;
import tech.jalrenex.mg.synth.SoftSynthesizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static tech.jalrenex.mg.TestApp.playUntilChannels;

/**
 * Auto generation as StartActivity starts it (DataStorage.init, newMotiveStructureStorage,
 * launchGenerator): bars from the default voices' seed patterns, in D minor, played through the
 * synthesizer; and a recording written to MG/MIDI.
 */
@RunWith(RobolectricTestRunner.class)
public class GenerationJobTest {

    /** D minor: pitch classes 2 4 5 7 9 10 0. */
    private static final Set<Integer> D_MINOR = new HashSet<>(java.util.Arrays.asList(2, 4, 5, 7, 9, 10, 0));
    /**
     * The only pitches accepted on channel 9, the drum channel, both in the live messages and in
     * the recorded file.
     */
    private static final Set<Integer> SEED_DRUMS = new HashSet<>(java.util.Arrays.asList(36, 38, 42));

    private Settings settings;

    @Before
    public void startGenerator() throws Exception {
        settings = TestApp.loadData();
        settings.setTypeOfGeneration(true);
        // Pitch 2 is D, which matches D_MINOR; at 240 bpm a 4-beat bar takes one second, so waits
        // of several bars stay short.
        settings.setTonalityPitch(2);
        settings.setTonalityType("minor");
        settings.getTEMPO().setTempo(240);
        settings.launchGenerator();
    }

    @After
    public void stop() {
        TestApp.stopMusic();
    }

    private SoftSynthesizer synth() {
        return settings.getSynthesizerNew();
    }

    @Test
    public void barsOfEveryDefaultVoiceReachTheSynthesizerInTheKey() throws Exception {
        assertTrue(DataStorage.onFullCreateBoolean);
        List<Voice> voices = settings.getVoices();
        assertEquals(4, voices.size());
        for (int role = 0; role < 4; role++) assertEquals(role, voices.get(role).role);

        // Only the note-ons among the returned messages are checked below, with drums and pitched
        // voices checked against different sets.
        List<ShortMessage> messages = playUntilChannels(0, 1, 2, 9);
        Set<Integer> sounded = new HashSet<>();
        for (ShortMessage m : messages) {
            if (m.getCommand() != ShortMessage.NOTE_ON) continue;
            sounded.add(m.getChannel());
            if (m.getChannel() == 9) {
                assertTrue("drum note " + m, SEED_DRUMS.contains(m.getData1()));
            } else {
                // The pitch class comes from mod 12, so 62 % 12 = 2 is D; a pitch is in key when
                // its class is one of the seven in D_MINOR.
                assertTrue("out of key: " + m, D_MINOR.contains(m.getData1() % 12));
            }
        }
        assertTrue("channels sounded: " + sounded, sounded.containsAll(java.util.Arrays.asList(0, 1, 2, 9)));
        // the default instrument set: piano, nylon guitar, strings, standard drum kit
        assertEquals(0, synth().getProgram(0));
        assertEquals(24, synth().getProgram(1));
        assertEquals(48, synth().getProgram(2));
        assertEquals(128, synth().getProgram(9));
    }

    @Test
    public void theGeneratorStaysTwoBarsAheadOfPlaybackSoAKeyChangeIsHeardWithinThreeBars() throws Exception {
        RealtimeMidiPlayer player = settings.getPlayer();
        // numScore, a private field of RealtimeMidiPlayer, is read by reflection as the number of
        // the bar being played.
        Field playing = RealtimeMidiPlayer.class.getDeclaredField("numScore");
        playing.setAccessible(true);
        // Through the first six bars, each poll checks that generation is never more than two bars
        // ahead of playback.
        while (playing.getInt(player) < 6) {
            TestApp.idle(100);
            Thread.sleep(50);
            assertTrue("bars ahead: " + player.getBarsAhead(), player.getBarsAhead() <= 2);
        }

        // F sharp minor: its F#, G#, B and C# are not in D minor
        settings.setTonalityPitch(6);
        // The bar and the message-log position at the moment of the key change; only messages
        // after that position are searched.
        int changedAt = playing.getInt(player);
        int from = synth().getMessages().size();
        Set<Integer> newOnly = new HashSet<>(java.util.Arrays.asList(6, 8, 11, 1));
        // Waits, with a limit of 20000, for a non-drum note-on whose pitch class belongs to F
        // sharp minor but not to D minor.
        TestApp.playUntil(20000, m -> {
            for (ShortMessage s : m.subList(from, m.size())) {
                if (s.getCommand() == ShortMessage.NOTE_ON && s.getChannel() != 9 && newOnly.contains(s.getData1() % 12)) return true;
            }
            return false;
        });
        int heardAt = playing.getInt(player);
        // A change at bar 6, for example, must be heard at bar 7, 8 or 9.
        assertTrue("changed at bar " + changedAt + ", heard at bar " + heardAt, heardAt > changedAt && heardAt <= changedAt + 3);
    }

    @Test
    public void recordingWritesAMidiFileOfThePlayedBars() throws Exception {
        RealtimeMidiPlayer player = settings.getPlayer();
        // Playback gets under way first, then the recorder starts and the log is cleared, so the
        // following wait covers recorded bars only.
        playUntilChannels(0);
        player.startRecorder();
        synth().clearMessages();
        playUntilChannels(0, 1, 2, 9);
        player.Stop();
        // Gives the recorder time to write the file after Stop.
        Thread.sleep(300);

        File[] files = new File(Environment.getExternalStorageDirectory(), "MG/MIDI").listFiles();
        assertEquals(1, files.length);
        // The assert checks only the name's shape: MIDI_, eight digits, an underscore, six digits
        // and .mid.
        assertTrue(files[0].getName().matches("MIDI_\\d{8}_\\d{6}\\.mid"));

        jm.music.data.Score score = new jm.music.data.Score();
        // The file is parsed with the jMusic library rather than the app's own myjm classes.
        jm.util.Read.midi(score, files[0].getPath());
        Set<Integer> channels = new HashSet<>();
        int notes = 0;
        for (jm.music.data.Part part : score.getPartArray()) {
            for (jm.music.data.Phrase phrase : part.getPhraseArray()) {
                for (jm.music.data.Note n : phrase.getNoteArray()) {
                    if (n.isRest()) continue;
                    notes++;
                    channels.add(part.getChannel());
                    if (part.getChannel() == 9) {
                        assertTrue(SEED_DRUMS.contains(n.getPitch()));
                    } else {
                        assertTrue("out of key: " + n.getPitch(), D_MINOR.contains(n.getPitch() % 12));
                    }
                }
            }
        }
        assertTrue(notes > 4);
        assertTrue("channels recorded: " + channels, channels.contains(0) && channels.contains(9));
    }

    @Test
    public void stopWithinTheDelayAfterPlayKeepsTheMusicStopped() throws Exception {
        RealtimeMidiPlayer player = settings.getPlayer();
        player.Stop(); // launchGenerator has just called Play
        // Idles 1.5 s of looper time and 300 ms of real time, so any start still pending would
        // have fired; the player must report stopped, and no note-on may appear from index 0 of
        // the log.
        TestApp.idle(1500);
        Thread.sleep(300);
        assertEquals(player.stopped, player.getPlaystate());
        assertTrue(TestApp.notesOn(0).isEmpty());
    }

    @Test
    public void notesAddedInQuickSuccessionAreRecordedInOrder() throws Exception {
        int[] tune = {60, 62, 64, 65, 67, 69, 71, 72, 71, 69, 67, 65, 64, 62, 60, 55};
        SaveMIDI save = new SaveMIDI();
        save.startRecorder();
        List<Integer> added = new java.util.ArrayList<>();
        for (int i = 0; i < 3 * tune.length; i++) {
            // 48 notes, the 16-note tune three times over; the last argument is a position string,
            // where i = 5 gives "1~16" and i = 15 gives "3~48".
            save.addNote(0, 0, 40, tune[i % tune.length], 100, 1.0, (i / 4) + "~" + (i % 4) * 16);
            added.add(tune[i % tune.length]);
        }
        Thread.sleep(300);
        save.stoptRecorder();

        File[] files = new File(Environment.getExternalStorageDirectory(), "MG/MIDI").listFiles();
        jm.music.data.Score score = new jm.music.data.Score();
        jm.util.Read.midi(score, files[0].getPath());
        List<Integer> recorded = new java.util.ArrayList<>();
        for (jm.music.data.Note n : score.getPart(0).getPhrase(0).getNoteArray()) {
            if (!n.isRest()) recorded.add(n.getPitch());
        }
        // Exact list equality, so any reordering, loss or duplication of notes added in quick
        // succession fails.
        assertEquals(added, recorded);
    }
}
