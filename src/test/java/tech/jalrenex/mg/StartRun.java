/*
 * Drives the app under Robolectric from its launch screen through the words of the steps property.
 * It keeps its own stack of activity controllers in place of the system's task. Each step acts on
 * the top activity. settle then advances the main looper in 100 ms slices, granting each new
 * permission request and pushing or popping activities the app starts or finishes. After the start
 * and after every step, report draws the top window to a numbered PNG and prints its visible texts
 * and the note-ons since the previous report.
 */
package tech.jalrenex.mg;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;


import static org.robolectric.Shadows.shadowOf;

/**
 * The start command: runs the app from StartActivity as a user does. Each word of -Dsteps is a
 * step on the current screen: ID taps the view with that id name, ID=text types into it, back
 * presses Back. Permission requests are answered Allow. After each step the screen runs a few
 * seconds; then target/screens/NN-Activity.png is written and the activity, the texts on screen
 * and the notes the synthesizer received during the step are printed.
 *
 * mvn -o -q test -Dtest=StartRun -Dsteps="llAutoGeneration bInstruments"
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRun {

    @Test
    public void run() throws Exception {
        Driver app = Driver.startApp();
        app.report(0, "start");
        String steps = System.getProperty("steps", "").trim();
        int n = 1;
        // An empty property gives no steps: splitting an empty string yields one empty word, which
        // find would reject.
        for (String step : steps.isEmpty() ? new String[0] : steps.split("\\s+")) {
            app.step(step);
            // Numbers run from 1 in step order, so the files sort as taken: step 3 ending on Scene
            // writes 03-Scene.png.
            app.report(n++, step);
        }
    }

    /** The activity stack of the running app, driven the way the system would. */
    public static class Driver {
        /**
         * Parallel with requestCodes: index i holds an activity and the request code it was
         * started with. Both lists are added to and removed from together.
         */
        private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
        private final List<Integer> requestCodes = new ArrayList<>();
        /**
         * Note-on count at the previous notes() call, so each report shows only the notes of its
         * own step.
         */
        private int notesBefore;
        /**
         * The last request already answered; getLastRequestedPermission keeps returning it, and
         * this stops a re-grant on every slice.
         */
        private ShadowActivity.PermissionsRequest answered;

        /** A driver with StartActivity started as the launcher starts it. */
        public static Driver startApp() throws Exception {
            Driver app = new Driver();
            app.start(StartActivity.class, new Intent(RuntimeEnvironment.getApplication(), StartActivity.class));
            return app;
        }

        public <T extends Activity> T start(Class<T> cls, Intent intent) throws Exception {
            ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
            stack.add(c);
            // -1 marks an activity nobody awaits a result from, so finishing it delivers nothing
            // below.
            requestCodes.add(-1);
            settle(2000);
            return cls.cast(top());
        }

        public Activity top() {
            return stack.get(stack.size() - 1).get();
        }

        public void step(String step) throws Exception {
            Activity a = top();
            // Checked before the id form, so a view whose id name is back cannot be tapped by a
            // step.
            if (step.equals("back")) {
                a.onBackPressed();
            } else {
                // Splits at the first = only: "etName=a=b" types "a=b" into etName.
                String[] idText = step.split("=", 2);
                View v = find(a, idText[0]);
                if (v == null) throw new IllegalArgumentException("no view " + idText[0] + " on " + a.getClass().getSimpleName());
                // With text the view is cast to EditText and is not tapped.
                if (idText.length == 2) {
                    ((EditText) v).setText(idText[1]);
                } else {
                    v.performClick();
                }
            }
            settle(3000);
        }

        public View find(Activity a, String idName) {
            // getIdentifier returns 0 for an unknown name; the app's ids are tried first, then the
            // framework's android ids.
            int id = a.getResources().getIdentifier(idName, "id", a.getPackageName());
            if (id == 0) id = a.getResources().getIdentifier(idName, "id", "android");
            // The search starts at the decor view, so it covers the whole window, not just the
            // content view.
            return id == 0 ? null : a.getWindow().getDecorView().findViewById(id);
        }

        /** Lets the app run for ms of real and looper time, following activity starts and finishes. */
        public void settle(long ms) throws Exception {
            // One slice per 100 ms, rounded up: 2000 gives 20 slices of looper time.
            for (long t = 0; t < ms; t += 100) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                // Gives threads other than the main one real time to run between looper slices.
                Thread.sleep(30);
                answerPermissions();
                follow();
            }
        }

        /**
         * Grants in the shadow application, so later permission checks pass, then calls the
         * callback as if the user tapped Allow.
         */
        private void answerPermissions() {
            Activity a = top();
            ShadowActivity.PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
            if (r == null || r == answered) return;
            answered = r;
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(r.requestedPermissions);
            // One PERMISSION_GRANTED per requested permission, in the same order.
            int[] granted = new int[r.requestedPermissions.length];
            java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, granted);
        }

        /**
         * Started activities are read from the current top and re-read after each push, so a chain
         * started during setup is followed to its end.
         */
        private void follow() throws Exception {
            ShadowActivity.IntentForResult next = shadowOf(top()).getNextStartedActivityForResult();
            while (next != null) {
                Intent intent = next.intent;
                Class<? extends Activity> cls = null;
                if (intent.getComponent() != null) {
                    try {
                        cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                    } catch (ClassNotFoundException e) {
                        System.out.println("(not in the app: " + intent.getComponent().getClassName() + ")");
                    }
                }
                // An explicit intent to an unknown class was printed in the catch; an implicit one
                // is printed here; either way the screen stays.
                if (cls != null) {
                    stack.get(stack.size() - 1).pause().stop();
                    stack.add(Robolectric.buildActivity(cls, intent).setup());
                    requestCodes.add(next.requestCode);
                } else if (intent.getComponent() == null) {
                    System.out.println("(outside the app: " + intent + ")");
                }
                next = shadowOf(top()).getNextStartedActivityForResult();
            }
            // Walks down from the top so removing index i shifts no index still to be visited.
            for (int i = stack.size() - 1; i >= 0; i--) {
                Activity a = stack.get(i).get();
                // The bottom activity is never popped, so top() always has one.
                if (!a.isFinishing() || stack.size() == 1) continue;
                boolean wasTop = i == stack.size() - 1;
                ActivityController<? extends Activity> c = stack.remove(i);
                int requestCode = requestCodes.remove(i);
                c.pause().stop().destroy();
                if (wasTop) {
                    ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
                    // Only a request code of 0 or more gets a result, as startActivityForResult
                    // would; receiveResult matches it by the starting intent.
                    if (requestCode >= 0) {
                        shadowOf(below.get()).receiveResult(c.getIntent(), shadowOf(a).getResultCode(),
                                shadowOf(a).getResultIntent());
                    }
                    // A finished activity below the top is just removed; only uncovering the top
                    // restarts the one beneath.
                    below.restart().resume();
                }
            }
        }

        /** Note-ons the synthesizer received since the last call. */
        public int notes() {
            // Difference of totals: 120 note-ons now and 100 before gives 20, and 120 becomes the
            // new base.
            int count = TestApp.notesOn(0).size();
            int during = count - notesBefore;
            notesBefore = count;
            return during;
        }

        public void report(int n, String step) throws Exception {
            Activity a = top();
            View root = a.getWindow().getDecorView();
            // Before the first layout the decor can be 0 wide; 640 by 360 px matches the
            // configured screen at density 1.
            int w = root.getWidth() > 0 ? root.getWidth() : 640, h = root.getHeight() > 0 ? root.getHeight() : 360;
            // Measuring and laying out again places views the step changed before they are drawn.
            root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, w, h);
            Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(b));
            File dir = new File("target/screens");
            dir.mkdirs();
            File png = new File(dir, String.format("%02d-%s.png", n, a.getClass().getSimpleName()));
            FileOutputStream out = new FileOutputStream(png);
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            List<String> texts = new ArrayList<>();
            texts(root, texts);
            System.out.println(String.format("%02d %s -> %s (%s)", n, step, a.getClass().getName(), png));
            System.out.println("   texts: " + texts);
            // notes() resets the base, so one report per step keeps each step's count complete.
            System.out.println("   notes received: " + notes());
        }

        /**
         * Depth-first in child order; isShown is false if the view or any ancestor is hidden, so
         * hidden subtrees are skipped whole and empty texts are left out.
         */
        private static void texts(View v, List<String> out) {
            if (!v.isShown()) return;
            if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
                out.add(((TextView) v).getText().toString());
            }
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
