/*
 * Drives the two tune screens through Robolectric. Each test taps a start-screen tile, checks
 * which activity Scene asked to start, builds that activity from the same intent and records a
 * short take, either by touching the PianoView or by feeding a synthetic sine wave through
 * ShadowAudioRecord. The finished take is read back from Settings' tune notes bar by bar, with
 * runs of rests collapsed, and compared by pitch. Tests sleep on the real clock while idling the
 * main looper, because recording and playback run on other threads. tearDown stops generation and
 * clears the audio source so nothing carries into the next test.
 */
package tech.jalrenex.mg;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import tech.jalrenex.mg.HummingTune.HummingTuneActivity;
import tech.jalrenex.mg.component.pianoview.view.PianoView;
import tech.jalrenex.mg.core.data.Settings;
import tech.jalrenex.mg.myjm.music.data.Note;
import tech.jalrenex.mg.myjm.music.data.Phrase;
import tech.jalrenex.mg.scene.Scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tech.jalrenex.mg.TestApp.idle;
import static tech.jalrenex.mg.TestApp.notesOn;

/** Recording a tune on TuneActivity's piano and by humming into HummingTuneActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class TunesTest {

    /**
     * Marks a rest in the pitch lists built below; takeInWholeBars counts a note whose pitch
     * equals it as a rest.
     */
    private static final int REST = Integer.MIN_VALUE;

    @Before
    public void setUp() throws Exception {
        // Every test starts from a fresh process state with storage and microphone allowed, since
        // both screens record.
        TestApp.freshProcess();
        TestApp.allowStorageAndMicrophone();
    }

    @After
    public void tearDown() {
        Settings.getInstance().stopGeneration();
        ShadowAudioRecord.clearSource();
    }

    /** Taps a tile of the start screen; Scene opens the tune screen it stands for. */
    private static Intent tuneScreenFromStart(int tile) {
        lastScene = TestApp.sceneFromStart(tile);
        return shadowOf(lastScene).getNextStartedActivityForResult().intent;
    }

    /**
     * The Scene from the last tuneScreenFromStart call; the piano test hands the tune screen's
     * result back to it and then checks what Scene plays.
     */
    private static Scene lastScene;

    private static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A single-pointer event stamped with the current uptime; it is recycled after dispatch
        // because MotionEvent.obtain takes it from a pool.
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    private static void waitVisible(View v) throws InterruptedException {
        // Polls for up to 300 rounds of a 20 ms sleep plus a 20 ms looper idle, which gives the
        // recording thread time to finish and the main thread time to post the visibility change;
        // the assert after the loop fails if the view never appeared.
        for (int i = 0; i < 300 && v.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(20);
            idle(20);
        }
        assertEquals(View.VISIBLE, v.getVisibility());
    }

    /**
     * Pitches of the take's notes, with REST for each run of rests. Every bar fills 4 units; a note
     * that crosses the bar line stays whole and the next bar opens with a rest as long as its
     * overflow.
     */
    private static List<Integer> takeInWholeBars() {
        List<Integer> pitches = new ArrayList<>();
        List<Phrase> bars = Settings.getInstance().getTuneNotes();
        assertFalse(bars.isEmpty());
        // How far the previous bar ran past 4 beats. For example, notes of 1.2 + 1.6 + 1.2 = 4.0
        // leave 0, while 3.0 + 1.5 = 4.5 leaves 0.5, so the next bar must open with a 0.5-beat
        // rest.
        double carry = 0;
        for (Phrase bar : bars) {
            Note[] notes = bar.getNoteArray();
            if (carry > 0) {
                assertEquals(REST, notes[0].getPitch());
                assertEquals(carry, notes[0].getRhythmValue(), 1e-9);
            }
            double length = 0;
            for (Note n : notes) {
                // Checked before the note is added, so only a note that starts inside the bar may
                // cross the line; 3.0 then 1.5 passes, but a note starting at 4.0 fails.
                assertTrue(length < 4);
                length += n.getRhythmValue();
                boolean rest = n.getPitch() == REST;
                // A rest is added only when the list is empty or does not already end in REST, so
                // rests that follow each other become one entry, including a rest that ends a bar
                // followed by the carry rest opening the next.
                if (!rest || pitches.isEmpty() || pitches.get(pitches.size() - 1) != REST) {
                    pitches.add(rest ? REST : n.getPitch());
                }
            }
            // The tolerance absorbs floating-point sums of rhythm values; a bar shorter than 4
            // beats still fails.
            assertTrue(length >= 4 - 1e-9);
            carry = length - 4;
        }
        return pitches;
    }

    private static boolean inOrder(List<Integer> heard, int... pitches) {
        int i = 0;
        // True when the wanted pitches appear in heard as a subsequence, with anything between
        // them; heard [61, REST, 62, 66, 70] matches 61, 66, 70, but [66, 61, 70] does not.
        for (int p : heard) if (i < pitches.length && p == pitches[i]) i++;
        return i == pitches.length;
    }

    @Test
    public void pianoTakeBecomesTheMelodySceneplays() throws Exception {
        Intent intent = tuneScreenFromStart(R.id.llStrumTune);
        assertEquals(TuneActivity.class.getName(), intent.getComponent().getClassName());
        // At 240 bpm a beat lasts 250 ms, so each 300 ms press spans a little over a beat, and the
        // 400 ms pause is long enough for the rest the take is expected to contain.
        Settings.getInstance().getTEMPO().setTempo(240);
        TuneActivity tune = Robolectric.buildActivity(TuneActivity.class, intent).setup().get();
        idle(100);
        ((SeekBar) tune.findViewById(R.id.sb)).setProgress(0);
        PianoView pv = tune.findViewById(R.id.pv);
        // The piano is taken as 15 equal white keys, so w is one white key wide; a touch at 30% of
        // the height lands where the black keys are.
        float w = pv.getPianoWidth() / 15f, top = pv.getHeight() * 0.3f;

        tune.findViewById(R.id.ivRec).performClick();
        // Lets the recorder start before the first key goes down.
        Thread.sleep(150);
        // C#4, a rest, F#4 and A#4: black keys at the joins of C-D, F-G and A-B
        float[] xs = {w, 4 * w, 6 * w};
        long[] gaps = {0, 400, 0};
        for (int i = 0; i < xs.length; i++) {
            Thread.sleep(gaps[i]);
            touch(pv, MotionEvent.ACTION_DOWN, xs[i], top);
            Thread.sleep(300);
            touch(pv, MotionEvent.ACTION_UP, xs[i], top);
        }
        Thread.sleep(100);
        // The second click ends the take; the play button becomes visible only afterwards, on a
        // later looper turn.
        tune.findViewById(R.id.ivRec).performClick();
        View ivPlay = tune.findViewById(R.id.ivPlay);
        waitVisible(ivPlay);

        // The synthesizer's message count before play, so the later check sees only notes sent
        // after the result reaches Scene.
        int mark = Settings.getInstance().getSynthesizerNew().getMessages().size();
        ivPlay.performClick();
        // Play closes the tune screen with RESULT_OK; the take itself is read from Settings by
        // takeInWholeBars.
        assertTrue(tune.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(tune).getResultCode());
        List<Integer> take = takeInWholeBars();
        assertTrue(take.toString(), inOrder(take, 61, REST, 66, 70));
        // Exactly three sounding notes, so no touch may add or split a note.
        assertEquals(take.toString(), 3, take.size() - java.util.Collections.frequency(take, REST));

        // Delivers the tune screen's result to the Scene that launched it, as a return to that
        // screen would; the loop then waits up to 150 rounds of 50 ms for Scene to sound the three
        // pitches.
        shadowOf(lastScene).receiveResult(intent, Activity.RESULT_OK, shadowOf(tune).getResultIntent());
        for (int i = 0; i < 150 && !inOrder(notesOn(mark), 61, 66, 70); i++) {
            Thread.sleep(50);
            idle(50);
        }
        assertTrue(notesOn(mark).toString(), inOrder(notesOn(mark), 61, 66, 70));
    }

    @Test
    public void octaveAndTempoControls() throws Exception {
        Intent intent = tuneScreenFromStart(R.id.llStrumTune);
        Settings.getInstance().getTEMPO().setTempo(159);
        TuneActivity tune = Robolectric.buildActivity(TuneActivity.class, intent).setup().get();
        idle(100);
        ((SeekBar) tune.findViewById(R.id.sb)).setProgress(0);
        PianoView pv = tune.findViewById(R.id.pv);
        TextView octave1 = tune.findViewById(R.id.tNameOctave1);
        View plus = tune.findViewById(R.id.ivPlusOctave);
        // The first octave label starts at One-line, the octave the piano test plays C#4 in.
        assertEquals("One-line", octave1.getText().toString());

        plus.performClick();
        assertEquals("Two-line", octave1.getText().toString());
        // The log is cleared so that only the messages from the next touch are collected.
        ShadowLog.clear();
        // Half a white key from the left edge and at 90% of the height, below the black keys, so
        // this hits the first white key, C.
        float x = pv.getPianoWidth() / 30f, y = pv.getHeight() * 0.9f;
        touch(pv, MotionEvent.ACTION_DOWN, x, y);
        touch(pv, MotionEvent.ACTION_UP, x, y);
        List<String> sent = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MidiDriver")) sent.add(item.msg);
        // In MIDI terms this is a note-on and then a note-off on channel 0 for key 0x48 (72), the
        // C one octave above the piano test's starting octave, which matches the Two-line label.
        assertEquals("[queue 90 48 3F, queue 80 48 00]", sent.toString());
        plus.performClick();
        // After the second raise the plus control is disabled, and the second label reads
        // Four-line, the highest position the control allows.
        assertFalse(plus.isEnabled());
        assertEquals("Four-line", ((TextView) tune.findViewById(R.id.tNameOctave2)).getText().toString());

        TextView bpm = tune.findViewById(R.id.tvMetronome);
        assertEquals("159", bpm.getText().toString());
        View faster = tune.findViewById(R.id.sbPlus);
        // Two presses of plus take 159 only to 160, and the long press of minus brings it to 155;
        // the last assert checks that Settings' tempo holds the same value the label shows.
        faster.performClick();
        faster.performClick();
        assertEquals("160", bpm.getText().toString());
        tune.findViewById(R.id.sbMinus).performLongClick();
        assertEquals("155", bpm.getText().toString());
        assertEquals(155, Settings.getInstance().getTEMPO().getPerMinute(), 1e-9);
    }

    /** A singer heard in real time: each read takes as long as its samples last. */
    private static final class Voice implements ShadowAudioRecord.AudioRecordSource {
        /**
         * Volatile because the test thread changes it while the recording thread reads it in
         * readInShortArray.
         */
        volatile double frequency;
        /**
         * Kept between reads so the sine stays continuous across buffer boundaries.
         */
        private double phase;

        @Override
        public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
            try {
                // Sleeps for the buffer's playing time at 44100 samples per second (4410 samples
                // take 100 ms), so the detector receives audio at a real-time pace.
                Thread.sleep(size * 1000L / 44100);
            } catch (InterruptedException e) {
                // An interrupted read reports that no samples were read.
                return 0;
            }
            for (int i = 0; i < size; i++) {
                // A sine of amplitude 8000 within the 16-bit range, or silence when frequency is
                // 0, in which case the phase also stops advancing.
                buffer[offset + i] = (short) (frequency == 0 ? 0 : 8000 * Math.sin(phase));
                phase += 2 * Math.PI * frequency / 44100;
            }
            return size;
        }
    }

    private static void sing(long ms) throws InterruptedException {
        // Waits ms of wall-clock time while idling the main looper in 10 ms steps, so the
        // activity's UI work runs while Voice keeps being read.
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            idle(10);
        }
    }

    @Test
    public void hummedNotesAreShownAndRecorded() throws Exception {
        final Voice voice = new Voice();
        // Every AudioRecord made after this reads from this one Voice.
        ShadowAudioRecord.setSourceProvider(record -> voice);
        Intent intent = tuneScreenFromStart(R.id.llHummingTune);
        assertEquals(HummingTuneActivity.class.getName(), intent.getComponent().getClassName());
        Settings.getInstance().getTEMPO().setTempo(240);
        HummingTuneActivity hum = Robolectric.buildActivity(HummingTuneActivity.class, intent).setup().get();
        TextView note = hum.findViewById(R.id.tvNote);

        voice.frequency = 440;
        // 440 Hz is A4, MIDI pitch 69; the detector gets up to 100 rounds to show it.
        for (int i = 0; i < 100 && !note.getText().toString().equals("A4"); i++) {
            Thread.sleep(20);
            idle(20);
        }
        assertEquals("A4", note.getText().toString());

        // Half a second of silence before recording, so no leftover A4 opens the take.
        voice.frequency = 0;
        sing(500);
        hum.findViewById(R.id.ivRec).performClick();
        voice.frequency = 440;
        sing(800);
        // 330 Hz is close to E4 (about 329.6 Hz), MIDI pitch 64; at 240 bpm each 800 ms note spans
        // 3.2 beats.
        voice.frequency = 330;
        sing(800);
        voice.frequency = 0;
        sing(400);
        hum.findViewById(R.id.ivRec).performClick();
        View ivPlay = hum.findViewById(R.id.ivPlay);
        waitVisible(ivPlay);
        ivPlay.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(hum).getResultCode());

        List<Integer> sung = takeInWholeBars();
        // Rests are dropped so that only the two sung pitches are compared, in order.
        sung.removeIf(p -> p == REST);
        assertEquals("[69, 64]", sung.toString());
    }
}
