package tech.jalrenex.mg;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import tech.jalrenex.mg.core.data.DataStorage;
import tech.jalrenex.mg.core.data.Settings;
import tech.jalrenex.mg.javax.sound.midi.ShortMessage;
import tech.jalrenex.mg.scene.Scene;

import static org.robolectric.Shadows.shadowOf;

/** The app as the tests start, drive and stop it: a new process, the generator's data, the music. */
public final class TestApp {

    private TestApp() {
    }

    /** A new process: no Settings yet, and the generator still to be started by StartActivity. */
    public static void freshProcess() throws Exception {
        Field instance = Settings.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        DataStorage.onCreateBoolean = false;
        DataStorage.onFullCreateBoolean = false;
    }

    /** A new process's Settings, given the application as its context. */
    public static Settings freshSettings() throws Exception {
        freshProcess();
        Application app = RuntimeEnvironment.getApplication();
        Settings settings = Settings.getInstance();
        settings.setContext(app, null, app.getContentResolver());
        return settings;
    }

    /** What StartActivity loads before it launches the generator: instruments, patterns, motive structures. */
    public static Settings loadData() throws Exception {
        Settings settings = freshSettings();
        Application app = RuntimeEnvironment.getApplication();
        settings.setRInstrumentName(app.getResources().getStringArray(R.array.instrument_name));
        DataStorage.onCreateBoolean = true;
        settings.setOnStart(false);
        settings.setAssetManager(app.getAssets());
        DataStorage.init();
        settings.newMotiveStructureStorage();
        return settings;
    }

    /** The permissions a user allows: storage and the microphone. */
    public static void allowStorageAndMicrophone() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
    }

    /**
     * The engine launched, its generating thread stopped and ended, and a generator that has made
     * no bar yet: a bar the thread made before it stopped would be repeated by later bars of its
     * motive structure, with the settings it was made with.
     */
    public static void launchStopped(Settings settings) throws Exception {
        settings.launchGenerator();
        Field thread = Settings.class.getDeclaredField("generatorThread");
        thread.setAccessible(true);
        Thread generating = (Thread) thread.get(settings);
        settings.stopGeneration();
        if (generating != null) generating.join(5000);
        Field generator = Settings.class.getDeclaredField("generator");
        generator.setAccessible(true);
        generator.set(settings, null);
    }

    public static void stopMusic() {
        Settings.getInstance().stopGeneration();
        if (Settings.getInstance().getPlayer() != null) Settings.getInstance().getPlayer().Stop();
    }

    /** The app store answers "paid": set from the tests alone. */
    public static void setPaid(boolean paid) throws Exception {
        Field f = Class.forName("billing.Store").getDeclaredField("paid");
        f.setAccessible(true);
        f.set(null, paid);
    }

    public static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /** Taps a tile of the start screen and creates the Scene that it starts. */
    public static Scene sceneFromStart(int tile) {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        start.findViewById(tile).performClick();
        Intent toScene = null;
        for (int i = 0; i < 50 && toScene == null; i++) {
            idle(100);
            toScene = shadowOf(start).getNextStartedActivity();
        }
        return Robolectric.buildActivity(Scene.class, toScene).setup().get();
    }

    public static void clickRow(ListView list, int position) {
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(position), position, position);
    }

    /** A finger put down at x, y and lifted 50 ms later. */
    public static void tap(View v, float x, float y) {
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Pitches of the note-ons the synthesizer received from message number from on. */
    public static List<Integer> notesOn(int from) {
        List<ShortMessage> all = Settings.getInstance().getSynthesizerNew().getMessages();
        List<Integer> pitches = new ArrayList<>();
        for (ShortMessage m : all.subList(from, all.size())) {
            if (m.getCommand() == ShortMessage.NOTE_ON && m.getData2() > 0) pitches.add(m.getData1());
        }
        return pitches;
    }

    /** Runs the main looper and the clock until the synthesizer has received what done waits for. */
    public static List<ShortMessage> playUntil(long timeoutMs, Predicate<List<ShortMessage>> done)
            throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
            if (done.test(Settings.getInstance().getSynthesizerNew().getMessages())) break;
        }
        return Settings.getInstance().getSynthesizerNew().getMessages();
    }

    /** Plays until every channel has sounded (at most 20 s). */
    public static List<ShortMessage> playUntilChannels(int... channels) throws InterruptedException {
        return playUntil(20000, messages -> {
            Set<Integer> sounded = new HashSet<>();
            for (ShortMessage m : messages) {
                if (m.getCommand() == ShortMessage.NOTE_ON) sounded.add(m.getChannel());
            }
            boolean all = true;
            for (int c : channels) all &= sounded.contains(c);
            return all;
        });
    }
}
