/*
 * Keeps one lazily created, process-wide object that holds the app's shared state and connects the
 * screens to the music engine. setContext has to run first: it stores the services, opens the db
 * and registers lifecycle callbacks that keep the context on the latest created or resumed
 * activity. launchGenerator then loads the instruments, modal patterns, harmonizer and voices,
 * optionally reads the project the app was opened with, creates the synthesizer and player, and
 * starts a daemon thread that hands each bar from generateBar to the player. UI refreshes go to
 * the registered Scene through a main-thread Handler. Small settings persist in SharedPreferences,
 * and project files are kept under external storage.
 */
package tech.jalrenex.mg.core.data;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.FirebaseDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import billing.Store;
import tech.jalrenex.mg.BaseActivity;
import tech.jalrenex.mg.R;
import tech.jalrenex.mg.Social.models.Referal;
import tech.jalrenex.mg.StartActivity;
import tech.jalrenex.mg.component.button.SmoothButton;
import tech.jalrenex.mg.core.data.structure.motive.MotiveStructureStorage;
import tech.jalrenex.mg.core.generators.multigen.MultiVoiceGenerator;
import tech.jalrenex.mg.core.data.tonality.Tonality;
import tech.jalrenex.mg.db.TodoDbAdapter;
import tech.jalrenex.mg.javax.sound.midi.ShortMessage;
import tech.jalrenex.mg.midisheetmusicmemo.SheetData;
import tech.jalrenex.mg.midisheetmusicmemo.view.SheetMusicView;
import tech.jalrenex.mg.myjm.music.data.Part;
import tech.jalrenex.mg.myjm.music.data.Phrase;
import tech.jalrenex.mg.myjm.music.data.Score;
import tech.jalrenex.mg.myjm.music.data.Tempo;
import tech.jalrenex.mg.player.RealtimeMidiPlayer;
import tech.jalrenex.mg.scene.Scene;
import tech.jalrenex.mg.scene.carousel.CarouselEntity;
import tech.jalrenex.mg.synth.SoftSynthesizer;
import tech.jalrenex.mg.util.CircleCG;
import tech.jalrenex.mg.util.DisplayInfo;

/**
 * Process-wide state of the app: context and platform helpers, the db, instruments and the
 * synthesizer, voices, generator settings, the recorded tune and the project file.
 */
public class Settings {

    private static final String LOG_TAG = "myLogsSettings";
    /**
     * Name of the preferences file that holds the referral codes, rating, good-news flag, start
     * counter, save counter, chosen sound bank and download flag.
     */
    private static final String PREFS = "MGSettings";

    /**
     * volatile makes a thread that sees a non-null instance also see it fully constructed, which
     * double-checked locking needs.
     */
    private static volatile Settings instance;

    public static Settings getInstance() {
        // The unlocked check skips the lock once the instance exists. The second check, inside the
        // lock, stops two threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (Settings.class) {
                if (instance == null) {
                    instance = new Settings();
                }
            }
        }
        return instance;
    }

    /** Opened once, by the first setContext. */
    public TodoDbAdapter mDbHelper;

    /**
     * Receives the install referrer (someone else's referral code) re-broadcast locally as
     * "tech.jalrenex.mg.action.REFERRER_RECEIVED", keeps it and credits the friend whose link
     * brought this install.
     */
    public BroadcastReceiver mReferrerReceived = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            // The extra is null when the broadcast does not carry it, and then nothing is stored
            // or credited.
            String referrer = intent.getStringExtra("referrer");
            Log.d(LOG_TAG, "referrer received " + referrer);
            if (referrer != null) {
                // Uses the context passed to onReceive instead of the stored one, because prefs()
                // returns null before setContext. apply writes asynchronously.
                prefs(c).edit().putString("referrer", referrer).apply();
                creditReferrer(referrer);
            }
        }
    };

    /** Points a friend earns when someone installs through their link. */
    private static final String INSTALL_BONUS = "10";

    /**
     * The referrer is the query of the share link ("...&utm_content=<code>") or the code alone.
     * The install is recorded once, under referal/<code>/<this user's code>.
     */
    private void creditReferrer(String referrer) {
        // Example: "utm_source=a&utm_content=ab12" contains "=", so it is parsed as the query
        // "?utm_source=a&utm_content=ab12" and gives "ab12". A bare "ab12" is used as it is. A
        // query without utm_content gives null.
        String code = referrer.contains("=") ? Uri.parse("?" + referrer).getQueryParameter("utm_content") : referrer;
        // Returns for a missing or empty code, and for this user's own code, so a user cannot
        // credit themselves.
        if (code == null || code.isEmpty() || code.equals(getRefer())) return;
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // The key is this user's own code, so repeated installs by the same user write the same
        // node rather than adding new ones. Without a signed-in user, the own code takes the place
        // of the uid.
        FirebaseDatabase.getInstance().getReference().child("referal").child(code).child(getRefer())
                .setValue(new Referal(user != null ? user.getUid() : getRefer(), getRefer(), INSTALL_BONUS,
                        "install_referal", System.currentTimeMillis()));
    }

    // ---- context and platform ----
    private Context context;
    private Application application;
    private android.os.Vibrator vibrator;
    private ContentResolver contentResolver;
    private DisplayInfo displayInfo;
    private AssetManager assetManager;
    private boolean onStart = true;
    private Uri dataUri;
    /**
     * Bound to the main looper, so runnables posted from the generator thread run on the UI
     * thread.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    // ---- tracking, ads, premium ----
    private Tracker mTracker;
    private boolean openSocialActivity, openSocialActivity2, openPlayerMIDIActivity;
    private boolean tuneActivity, hummingTuneActivity;

    // ---- files ----
    private String nameProject = "";

    // ---- instruments, synth ----
    private String[] rInstrumentName = new String[0];
    /**
     * Filled by DataStorage.loadInstruments in launchGenerator. checkHolder reads an empty list as
     * a process that was restarted without that step.
     */
    private final List<PInstrument> INSTRUMENTS = new ArrayList<>();
    /**
     * Keyed by the MIDI id parsed from a string. The put and remove methods throw
     * NumberFormatException for a non-numeric id.
     */
    private final HashMap<Integer, String[]> currentSetInstruments = new HashMap<>();
    private SoftSynthesizer synthesizer;

    // ---- voices, Scene ----
    private final List<Voice> voices = new ArrayList<>();
    /**
     * Rebuilt by setVoices with one entity per voice, in the same order as voices.
     */
    private final List<CarouselEntity> mDataCarousel = new ArrayList<>();
    /**
     * Set by getVoiceForTrackID and cleared by setVoices. updateCarouselEntity changes this
     * voice's instrument.
     */
    private Voice currentVoice;
    /**
     * Set to null by the lifecycle callback when that activity is destroyed, so later updates stop
     * reaching it.
     */
    private Activity scene;
    private View ivSetingInstrument;
    private final Tools tools = new Tools();

    // ---- generator ----
    private RealtimeMidiPlayer player;
    private MultiVoiceGenerator generator;
    private Thread generatorThread;
    /**
     * Written by stopGeneration on another thread and read by the generator loop. volatile lets
     * the loop see the change.
     */
    private volatile boolean generating;
    /** Bars handed to the player so far. */
    private volatile int barsGenerated;
    /** Bar count when the instrument of a channel was changed (queued notes get the new one). */
    private final int[] instrumentChangedAt = new int[16];
    private MotiveStructureStorage motiveStructureStorage;
    /**
     * 60 is MIDI middle C. setTonalityPitch keeps the pitch in 60..71.
     */
    private final Tonality CURRENT_TONALITY = new Tonality(60, "major");
    private int colorTonalityPitch, colorTonalityType;
    /**
     * true gives the generator no modes (null); false gives it the active modal patterns.
     */
    private boolean typeOfGeneration = true;
    /**
     * Parallel to modalPatternsColor, row for row. Column 0 is the key "name~byDefaultSV" and
     * column 1 is the interval text.
     */
    private String[][] modalPatternsNameData = new String[0][2];
    /**
     * Column 0 is a display colour. Column 1 is 1 when the row's pattern is active, and
     * getModalPatternsColor refreshes it.
     */
    private int[][] modalPatternsColor = new int[0][2];
    /**
     * Active modal patterns, from row key to parsed intervals. generateBar and getModalString read
     * it.
     */
    private final HashMap<String, int[]> modalpossiblePattern = new HashMap<>();
    private boolean USE_MELISMAS = true;
    private int MELISMAS_CHANCE = 5;
    private final Tempo TEMPO = new Tempo(120);
    /** Metronme's factor: its tick is perSecond * timeSignature * 4 / 32 s, so 1 clicks once a beat. */
    private int timeSignature = 1;
    /**
     * Cache from preset name to its progression list. A name always returns the same list object,
     * so edits to it persist.
     */
    private final HashMap<String, LinkedList<String>> harmonizerPresets = new HashMap<>();
    /**
     * Shared reference to one of the cached lists, not a copy.
     */
    private LinkedList<String> harmonizerChordConsequents = new LinkedList<>();
    private CircleCG cGenerator;
    private SmoothButton currentMotiveStructureOfArray;
    private boolean activCustomizeGenerator;
    private boolean randomMainNotePitched;

    // ---- tune ----
    private RelativeLayout rlNotes;
    private Handler handlerNotes;
    /**
     * Replaced whole by updatePlayPart. updateTuneNotes copies its bars into tuneNotes.
     */
    private Part motivePart = new Part();
    private final List<Phrase> tuneNotes = new ArrayList<>();
    /** Bars of a loaded project's melody, played before new ones are generated. */
    private int endTuneNotesSize;
    private final LinkedList<Phrase> preliminaryArrayMotivesGenerator = new LinkedList<>();

    // ---- pattern editors, bitmaps ----
    private boolean finishActivitySavePatterns, updatePatterns;
    /**
     * Sized for what loadBitmap decodes: ten note glyphs, ten rest glyphs, two clefs and two
     * accidentals. Entries stay null until loadBitmap runs, and resize handles null.
     */
    private final Bitmap[] bitmapNotes = new Bitmap[10];
    private final Bitmap[] bitmapPauses = new Bitmap[10];
    private final Bitmap[] bitmapClefs = new Bitmap[2];
    private final Bitmap[] bitmapAdditionalSymbols = new Bitmap[2];
    private final SheetData sheetData = new SheetData();

    /**
     * Private, so getInstance is the only way to create the object.
     */
    private Settings() {
    }

    private static SharedPreferences prefs(Context c) {
        // The application context keeps the preferences independent of any one activity.
        return c.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private SharedPreferences prefs() {
        // null before setContext. Every caller checks for null and falls back to a default.
        return context == null ? null : prefs(context);
    }

    // =========================== lifecycle, context, platform ===========================

    /**
     * Keeps the context and services and opens the db once. Afterwards the context follows the
     * activity that was last created or resumed, so getContext() is never a finished one.
     */
    public void setContext(Context ctx, android.os.Vibrator v, ContentResolver cr) {
        // Each call replaces the stored context and services.
        context = ctx;
        vibrator = v;
        contentResolver = cr;
        // The db is opened once per process, with the application context, so it outlives the
        // activity that first called setContext.
        if (mDbHelper == null) {
            mDbHelper = new TodoDbAdapter(ctx.getApplicationContext()).open();
        }
        // A non-null application guards against registering the callbacks a second time.
        // Registration is skipped when the application context is not an Application.
        if (application == null && ctx.getApplicationContext() instanceof Application) {
            application = (Application) ctx.getApplicationContext();
            application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                public void onActivityCreated(Activity a, Bundle b) { context = a; }
                public void onActivityStarted(Activity a) { }
                public void onActivityResumed(Activity a) { context = a; }
                public void onActivityPaused(Activity a) { }
                public void onActivityStopped(Activity a) { }
                public void onActivitySaveInstanceState(Activity a, Bundle b) { }
                public void onActivityDestroyed(Activity a) {
                    if (a == scene) scene = null;
                }
            });
        }
    }

    public Context getContext() {
        return context;
    }

    public Resources getResources() {
        // Before setContext, system resources are used, and they do not contain the app's own
        // resources.
        return context != null ? context.getResources() : Resources.getSystem();
    }

    public void Vibrator() {
        // Any exception is logged and not thrown, so a haptic tap never interrupts the caller. 50
        // is the duration in milliseconds.
        try {
            if (vibrator != null) vibrator.vibrate(50);
        } catch (Exception e) {
            Log.w(LOG_TAG, "vibrate " + e);
        }
    }

    public void setDisplayInfo(DisplayInfo d) {
        displayInfo = d;
    }

    public DisplayInfo getDisplayInfo() {
        return displayInfo;
    }

    /** Diameter of Scene's round choice slots: a quarter of the shorter screen side. */
    public int getDiameterChoice() {
        int w, h;
        // Falls back to the system metrics when displayInfo is absent or reports width 0. Example:
        // 1080x1920 gives min 1080, /4 = 270. A tiny 20x30 gives 5, raised to the floor of 8.
        if (displayInfo != null && displayInfo.getDisplayWidth() > 0) {
            w = displayInfo.getDisplayWidth();
            h = displayInfo.getDisplayHeight();
        } else {
            w = Resources.getSystem().getDisplayMetrics().widthPixels;
            h = Resources.getSystem().getDisplayMetrics().heightPixels;
        }
        return Math.max(Math.min(w, h) / 4, 8);
    }

    /** Stateless: called while layouts are inflated, before setContext. */
    public float px2dp(float px) {
        // Example: density 3.0 turns 300 px into 100 dp. A zero density returns px unchanged
        // instead of dividing by zero.
        float density = Resources.getSystem().getDisplayMetrics().density;
        return density > 0 ? px / density : px;
    }

    public Bitmap getBitmapFromDrawable(Drawable drawable) {
        if (drawable == null) return null;
        // Returns the drawable's own bitmap when it has one.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Any other drawable is drawn into a new ARGB bitmap at its intrinsic size. A non-positive
        // size, such as -1 for a drawable without one, becomes 2.
        int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 2;
        int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 2;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /** False when the process was restarted straight into a later screen (no state yet). */
    public boolean checkHolder() {
        // The normal start path sets all four: setContext gives the context and db, and
        // launchGenerator gives the instruments and player.
        return context != null && mDbHelper != null && INSTRUMENTS.size() > 0 && player != null;
    }

    /** Starts the app again from StartActivity and closes the given screen. */
    public void doRestart(Activity a) {
        Intent intent = new Intent(a, StartActivity.class);
        // CLEAR_TASK together with NEW_TASK removes every activity of the task, so the start
        // screen begins alone. finish also closes the calling screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        a.startActivity(intent);
        a.finish();
    }

    public void setAssetManager(AssetManager am) {
        assetManager = am;
    }

    public void setOnStart(boolean b) {
        onStart = b;
    }

    public void setDataUri(Uri uri) {
        dataUri = uri;
    }

    public Uri getDataUri() {
        return dataUri;
    }

    // ====================== analytics, ads, premium, referral, flags ======================

    public void setMTracker(Tracker t) {
        mTracker = t;
    }

    public void recordedTracker(String screenName) {
        // Both tracking methods do nothing until setMTracker has given a tracker.
        if (mTracker == null) return;
        mTracker.setScreenName(screenName);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void sendEventTracker(String category, String action) {
        if (mTracker == null) return;
        mTracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).build());
    }

    public AdRequest getAdRequest() {
        return new AdRequest.Builder().build();
    }

    /** Ads are shown to every user who has not bought premium. */
    public boolean getIsReklama(Activity a) {
        return !getIsPremium();
    }

    public boolean getIsReklama2(Activity a) {
        return !getIsPremium();
    }

    /** True only when the billing service answers that premium or a subscription is owned. */
    public boolean getIsPremium() {
        return Store.owns(Store.PREMIUM) || Store.owns(Store.SUBSCRIPTION);
    }

    /** This user's own referral code, created once and kept. */
    public String getRefer() {
        SharedPreferences p = prefs();
        if (p == null) return "unknown";
        String refer = p.getString("refer", null);
        if (refer == null) {
            // A UUID string without dashes has 32 hex digits, so the first 12 always exist.
            // Without a context, "unknown" is returned and nothing is stored.
            refer = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
            p.edit().putString("refer", refer).apply();
        }
        return refer;
    }

    /** The referral code that brought this install, or null. */
    public String getReferrer() {
        SharedPreferences p = prefs();
        return p == null ? null : p.getString("referrer", null);
    }

    public String getAPP_PACKAGE_NAME() {
        // A fixed package name stands in for the real one when there is no context.
        return context != null ? context.getPackageName() : "tech.jalrenex.mg";
    }

    public void saveRating(int stars) {
        SharedPreferences p = prefs();
        if (p != null) p.edit().putInt("rating", stars).apply();
    }

    public int getRating() {
        SharedPreferences p = prefs();
        // 0 means no rating has been saved.
        return p == null ? 0 : p.getInt("rating", 0);
    }

    public void setGoodNews(boolean dontShow) {
        SharedPreferences p = prefs();
        if (p != null) p.edit().putBoolean("goodNews", dontShow).apply();
    }

    public boolean getGoodNews() {
        SharedPreferences p = prefs();
        return p != null && p.getBoolean("goodNews", false);
    }

    /** Counts Scene's starts from the start screen (kept across runs) and returns the new count. */
    public int countSceneStart() {
        SharedPreferences p = prefs();
        if (p == null) return 0;
        // Read, increment and write back, so the first call ever returns 1.
        int starts = p.getInt("sceneStarts", 0) + 1;
        p.edit().putInt("sceneStarts", starts).apply();
        return starts;
    }

    public boolean getOpenSocialActivity() {
        return openSocialActivity;
    }

    public void openSocialActivity(boolean b) {
        openSocialActivity = b;
    }

    public boolean getOpenSocialActivity2() {
        return openSocialActivity2;
    }

    public void openSocialActivity2(boolean b) {
        openSocialActivity2 = b;
    }

    public void openPlayerMIDIActivity(boolean b) {
        openPlayerMIDIActivity = b;
    }

    /** Nothing reads the screen back; the screen shows its own progress dialog. */
    public void setProgressDialog(BaseActivity a) {
    }

    public void setTuneActivity(boolean b) {
        tuneActivity = b;
    }

    public void setHummingTuneActivity(boolean b) {
        hummingTuneActivity = b;
    }

    // ================================ files and projects ================================

    /** Root folder of the app's files, without a trailing slash. */
    public String getPATH() {
        // Has no trailing slash, so callers append "/PROJECT", "/SF2", "/PDF" or "/PNG".
        return Environment.getExternalStorageDirectory() + "/MG";
    }

    /** Copies the demo projects shipped in assets/PROJECT. */
    public void copyDemoPMG() {
        // Does nothing until setAssetManager has run.
        if (assetManager == null) return;
        File dir = new File(getPATH() + "/PROJECT");
        // mkdirs creates MG and PROJECT as needed, and its result is not checked.
        dir.mkdirs();
        try {
            String[] names = assetManager.list("PROJECT");
            if (names == null) return;
            for (String name : names) {
                // Only .pmg assets are copied. FileOutputStream truncates, so a same-named file in
                // PROJECT is overwritten.
                if (!name.endsWith(".pmg")) continue;
                InputStream in = assetManager.open("PROJECT/" + name);
                OutputStream out = new FileOutputStream(new File(dir, name));
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
                in.close();
                out.close();
            }
        } catch (Exception e) {
            // One failure ends the whole copy. Files already copied stay in place.
            Log.e(LOG_TAG, "copyDemoPMG", e);
        }
    }

    public String getNameProject() {
        return nameProject;
    }

    public void setNameProject(String name) {
        // null is stored as "", so saveXML can call isEmpty without a null check.
        nameProject = name == null ? "" : name;
    }

    /**
     * Writes the current project to PATH/PROJECT/name.pmg (spaces as %20). The argument is the
     * format version written into the file.
     */
    public void saveXML(String version) {
        // Example: "My Song" becomes "My%20Song.pmg", and an empty name becomes
        // "currentProject.pmg". loadProject applies the same replacement, so a saved name loads
        // back.
        String fileName = (nameProject.isEmpty() ? "currentProject" : nameProject).replace(" ", "%20");
        File file = new File(getPATH() + "/PROJECT/" + fileName + ".pmg");
        ProjectXML.write(this, file, version);
    }

    /** Reads a project file written by saveXML into the current state. */
    public boolean loadXML(File file) {
        return ProjectXML.read(this, file);
    }

    /** Reads the project PATH/PROJECT/name.pmg. */
    public boolean loadProject(String name) {
        // name must not be null, because replace is called on it.
        return loadXML(new File(getPATH() + "/PROJECT/" + name.replace(" ", "%20") + ".pmg"));
    }

    public int getSaveProject() {
        SharedPreferences p = prefs();
        return p == null ? 0 : p.getInt("saveProject", 0);
    }

    public void setSaveProject(int n) {
        SharedPreferences p = prefs();
        if (p != null) p.edit().putInt("saveProject", n).apply();
    }

    public String midiToPDF(String midiPath, Activity a) {
        return SheetExport.toPDF(midiPath, a, getPATH() + "/PDF");
    }

    public int saveAsImages(String midiPath, Activity a, String prefix) {
        return SheetExport.toImages(midiPath, a, getPATH() + "/PNG", prefix);
    }

    // =================================== data stores ===================================

    public void newMotiveStructureStorage() {
        // Replaces any previous storage. MotiveStructureStorage() returns null until this has run.
        motiveStructureStorage = new MotiveStructureStorage();
    }

    public MotiveStructureStorage MotiveStructureStorage() {
        return motiveStructureStorage;
    }

    // ============================ instruments, SF2, synthesizer ============================

    public void setRInstrumentName(String[] names) {
        rInstrumentName = names;
    }

    public String getRInstrumentName(int midiId) {
        // An id outside the table gives "Drum". Examples are kit ids above 127, or any id while
        // the array is still empty.
        return midiId >= 0 && midiId < rInstrumentName.length ? rInstrumentName[midiId] : "Drum";
    }

    public List<PInstrument> getINSTRUMENTS() {
        return INSTRUMENTS;
    }

    public int getINSTRUMENTSsiaze() {
        return INSTRUMENTS.size();
    }

    /** Icon of an instrument; drum kits (midiId above 127) share one. */
    public int getDrawableResourceInstrument(int midiId) {
        Resources res = getResources();
        String pkg = getAPP_PACKAGE_NAME();
        // getIdentifier returns 0 when no such drawable exists. Example: 40 looks up
        // "instrument_40" and 130 looks up "instrument_drum". Then the default icon is tried, then
        // a fixed resource.
        int id = res.getIdentifier(midiId > 127 ? "instrument_drum" : "instrument_" + midiId, "drawable", pkg);
        if (id == 0) id = res.getIdentifier("instrument_default", "drawable", pkg);
        if (id == 0) id = R.drawable.background_temp;
        return id;
    }

    public void loadInstrumentBitmap() {
        // Icons are looked up by resource id when shown; nothing has to be decoded ahead.
    }

    public Map<Integer, String[]> getCurrentSetInstruments() {
        return currentSetInstruments;
    }

    public void putCurrentSetInstruments(String midiId, String[] tag) {
        // Example: "25" becomes key 25.
        currentSetInstruments.put(Integer.parseInt(midiId), tag);
    }

    public void removeCurrentSetInstruments(String midiId) {
        currentSetInstruments.remove(Integer.parseInt(midiId));
    }

    public void setSFBank(String fileName) {
        SharedPreferences p = prefs();
        if (p != null) p.edit().putString("SFBank", fileName).apply();
    }

    public String getSFBank() {
        SharedPreferences p = prefs();
        return p == null ? "default" : p.getString("SFBank", "default");
    }

    /** Loads the chosen sound bank into the synthesizer ("default" = the built-in one). */
    public void setCISF2() {
        String bank = getSFBank();
        // Any other name points to PATH/SF2/name. A missing file becomes null, the same value
        // "default" gives.
        File file = "default".equals(bank) ? null : new File(getPATH() + "/SF2/" + bank);
        if (file != null && !file.isFile()) file = null;
        getSynthesizerNew().loadSoundbank(file);
    }

    /**
     * 0 not downloaded, 1 downloaded, -1 the download failed or the file is shorter than its RIFF
     * header says.
     * A stored 1 is checked against the file on every read.
     */
    public int getFlagDownloadSF2() {
        SharedPreferences p = prefs();
        int flag = p == null ? 0 : p.getInt("flagDownloadSF2", 0);
        // Example: a stored 1 with a file whose RIFF header declares more bytes than it holds
        // fails isCompleteSF2, so -1 is returned and stored. A stored 1 while the bank is
        // "default" also turns into -1.
        if (flag == 1) {
            String bank = getSFBank();
            if ("default".equals(bank) || !isCompleteSF2(new File(getPATH() + "/SF2/" + bank))) {
                flag = -1;
                if (p != null) p.edit().putInt("flagDownloadSF2", -1).apply();
            }
        }
        return flag;
    }

    public void setFlagDownloadSF2(int flag) {
        SharedPreferences p = prefs();
        if (p != null) p.edit().putInt("flagDownloadSF2", flag).apply();
    }

    static boolean isCompleteSF2(File f) {
        // Fewer than 12 bytes cannot hold the RIFF id, the size and the form type.
        if (!f.isFile() || f.length() < 12) return false;
        try {
            RandomAccessFile raf = new RandomAccessFile(f, "r");
            byte[] h = new byte[12];
            raf.readFully(h);
            raf.close();
            if (h[0] != 'R' || h[1] != 'I' || h[2] != 'F' || h[3] != 'F') return false;
            // Little-endian 32-bit size. Masking with 0xffL stops bytes of 0x80 and above from
            // sign-extending. Example: bytes 00 10 00 00 give 4096.
            long size = (h[4] & 0xffL) | (h[5] & 0xffL) << 8 | (h[6] & 0xffL) << 16 | (h[7] & 0xffL) << 24;
            // The RIFF size excludes the 8-byte id and size fields, so 4096 matches a file of 4104
            // bytes.
            return size + 8 == f.length();
        } catch (Exception e) {
            return false;
        }
    }

    /** Creates the synthesizer on first use, with the chosen sound bank. */
    public synchronized SoftSynthesizer getSynthesizerNew() {
        // synchronized stops two threads from creating two synthesizers. The field is assigned
        // before setCISF2, which calls back in through the reentrant lock and finds it already
        // set, so there is no recursion.
        if (synthesizer == null) {
            synthesizer = new SoftSynthesizer();
            synthesizer.open();
            setCISF2();
        }
        return synthesizer;
    }

    /** Same, then one program per channel for the sheet-music player. */
    public void getSynthesizerNew2(int[] instruments) {
        getSynthesizerNew();
        if (instruments == null) return;
        // Only channels 0..15 exist, so entries beyond 16 are ignored. Example: {0, 24, 33} sets
        // channels 0, 1 and 2.
        for (int ch = 0; ch < instruments.length && ch < 16; ch++) {
            setChannelsSynthesizer(ch, instruments[ch]);
        }
    }

    public void setChannelsSynthesizer(int channel, int instrument) {
        getSynthesizerNew().programChange(channel, instrument);
    }

    public void sendReceiver(ShortMessage m) {
        try {
            // A timestamp of -1 means the message takes effect at once. Failures are logged, not
            // thrown.
            getSynthesizerNew().getReceiver().send(m, -1);
        } catch (Exception e) {
            Log.w(LOG_TAG, "sendReceiver " + e);
        }
    }

    // ========================== voices, carousel, Scene's panel ==========================

    public List<Voice> getVoices() {
        return voices;
    }

    public Voice getVoiceForTrackID(int channel) {
        // Returns the first voice on the channel and makes it currentVoice. With no match it
        // returns null and leaves currentVoice as it was.
        for (Voice v : voices) {
            if (v.channel == channel) {
                currentVoice = v;
                return v;
            }
        }
        return null;
    }

    public List<CarouselEntity> getMDataCarousel() {
        return mDataCarousel;
    }

    /**
     * Registers the hub, whose panel and carousel Settings refreshes. Scene methods called here:
     * updateCarouselEntity(PInstrument), updateTVSetingInstrumentName(String),
     * updateTVSetingInstrumentInfo(Voice), updateSBSetingInstrumentVolume(int), updateGeneratorInfo()
     * (all on the UI thread).
     */
    public void setScene(Activity s) {
        scene = s;
    }

    public void setIVSetingInstrument(View v) {
        ivSetingInstrument = v;
    }

    public void updateCarouselEntity(PInstrument p) {
        if (currentVoice != null) {
            currentVoice.setPinstrument(p);
            if (currentVoice.channel >= 0 && currentVoice.channel < 16) {
                // Marks the bar count so getNewInfoVoice sends the new program for the next bars.
                // max(1, ...) keeps a change made before any bar distinct from 0, which means
                // never. Example: a change at bar 7 is sent while barsGenerated is at most 9.
                instrumentChangedAt[currentVoice.channel] = Math.max(1, barsGenerated);
            }
        }
        // instanceof is false for null, so the panel calls are skipped while no Scene is
        // registered.
        if (scene instanceof Scene) ((Scene) scene).updateCarouselEntity(p);
    }

    public void updateTVSetingInstrumentName(String name) {
        if (scene instanceof Scene) ((Scene) scene).updateTVSetingInstrumentName(name);
    }

    public void updateTVSetingInstrumentInfo(Voice v) {
        if (scene instanceof Scene) ((Scene) scene).updateTVSetingInstrumentInfo(v);
    }

    public void updateSBSetingInstrumentVolume(int percent) {
        if (scene instanceof Scene) ((Scene) scene).updateSBSetingInstrumentVolume(percent);
    }

    /** Scene's "open instrument settings" view; a detached view while Scene is not there. */
    public View getIVSetingInstrument() {
        if (ivSetingInstrument == null) ivSetingInstrument = new View(context);
        return ivSetingInstrument;
    }

    /** True when a drum voice is part of the project. */
    public boolean getIsDrum() {
        for (Voice v : voices) if (v.role == Voice.ROLE_DRUMS) return true;
        return false;
    }

    public Tools getTools() {
        return tools;
    }

    public boolean getREC() {
        return player != null && player.getREC();
    }

    /** {-1} keeps a queued note as it is; otherwise {dynamic, program} of the voice now. */
    public int[] getNewInfoVoice(int channel) {
        Voice v = null;
        // Iterates a snapshot copy, and the last voice on the channel wins. Example: a muted voice
        // gives {0, program}. A voice changed at bar 7, checked at bar 8, gives {volume, program}.
        // At bar 10 the result is {-1} again.
        for (Voice voice : new ArrayList<>(voices)) {
            if (voice.channel == channel) v = voice;
        }
        if (v == null || v.pinstrument == null) return new int[]{-1};
        if (v.isMuted()) return new int[]{0, v.pinstrument.midiId};
        if (channel >= 0 && channel < 16 && instrumentChangedAt[channel] > 0
                && barsGenerated <= instrumentChangedAt[channel] + 2) {
            return new int[]{v.getVolume(), v.pinstrument.midiId};
        }
        return new int[]{-1};
    }

    public RealtimeMidiPlayer getPlayer() {
        return player;
    }

    // ================================= generator settings =================================

    /**
     * Starts the engine once per process: instruments, modal patterns, the default voices (or
     * the project the app was opened with), the synthesizer and the player, then a thread that
     * generates bar after bar, two bars ahead of playback.
     */
    public void launchGenerator() {
        // Instruments are loaded only while the list is empty and a db is open.
        if (INSTRUMENTS.isEmpty() && mDbHelper != null) DataStorage.loadInstruments();
        loadModalPatterns();
        if (harmonizerChordConsequents.isEmpty()) getHarmonizerChordConsequents("I-IV-V-I");
        // Default voices are created only when none exist, so a second launch keeps the current
        // ones.
        if (voices.isEmpty()) setVoices(DataStorage.createDefaultVoices());
        // A project passed in by URI is read over the defaults. A read failure is logged and the
        // defaults stay.
        if (dataUri != null && contentResolver != null) {
            try {
                InputStream in = contentResolver.openInputStream(dataUri);
                if (in != null) {
                    ProjectXML.read(this, in);
                    in.close();
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, "open " + dataUri, e);
            }
        }
        getSynthesizerNew();
        // The player is created and started only once. startGeneration returns while its thread is
        // alive, so repeated launches do not add a second generator thread.
        if (player == null) {
            player = new RealtimeMidiPlayer();
            player.Play();
        }
        if (generator == null) generator = new MultiVoiceGenerator();
        startGeneration();
        DataStorage.onFullCreateBoolean = true;
    }

    private synchronized void startGeneration() {
        // Returns when a generator thread is already running.
        if (generatorThread != null && generatorThread.isAlive()) return;
        generating = true;
        generatorThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (generating) {
                    // bars go at once while fewer than two wait beyond the one playing, so the
                    // first two go at once
                    if (player.getBarsAhead() < 2) {
                        try {
                            // An exception from one bar is logged and the loop carries on with the
                            // next poll.
                            player.playScore(generateBar());
                        } catch (Exception e) {
                            Log.e(LOG_TAG, "generateBar", e);
                        }
                    }
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        // An interrupt from stopGeneration ends the thread even while it sleeps.
                        return;
                    }
                }
            }
        }, "Generator");
        // A daemon thread does not keep the VM alive on its own.
        generatorThread.setDaemon(true);
        generatorThread.start();
    }

    /** Stops the generating thread (the player keeps what is queued). */
    public synchronized void stopGeneration() {
        // generating is cleared first, so the loop exits at its next check even if the interrupt
        // misses the sleep. Clearing the field lets startGeneration create a new thread.
        generating = false;
        if (generatorThread != null) generatorThread.interrupt();
        generatorThread = null;
    }

    /** One bar of all voices with the current settings; the recorded tune replaces the melody. */
    public synchronized Score generateBar() {
        if (generator == null) generator = new MultiVoiceGenerator();
        generator.setMelismas(USE_MELISMAS, MELISMAS_CHANCE);
        generator.setRandomMainNote(randomMainNotePitched);
        // null when typeOfGeneration is true. Otherwise the active patterns are passed as a list
        // copy.
        generator.setModes(typeOfGeneration ? null : new ArrayList<>(modalpossiblePattern.values()));
        // The voices and harmonizer are passed as list copies and the tonality as a new object, so
        // edits made during generation do not reach this bar. The motive storage is passed as it
        // is.
        Score score = generator.generateBar(new ArrayList<>(voices),
                new Tonality(CURRENT_TONALITY.getPitch(), CURRENT_TONALITY.getType()),
                new ArrayList<>(harmonizerChordConsequents), motiveStructureStorage);
        // While a tune exists, each bar is flagged and given the counter, which then increments.
        // Example: 0, then 1, then 2.
        if (getTuneNotesSize() > 0) {
            score.setFlagTune(true);
            score.setTuneCurrentDuration(endTuneNotesSize++);
        }
        score.setTempo(TEMPO.getPerMinute());
        barsGenerated++;
        // The info refresh touches views, so it is posted to the UI thread instead of running on
        // the generator thread.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                updateGeneratorInfo();
            }
        });
        return score;
    }

    /** Replaces the voices (and the carousel built from them). */
    public synchronized void setVoices(List<Voice> newVoices) {
        voices.clear();
        voices.addAll(newVoices);
        mDataCarousel.clear();
        for (Voice v : voices) mDataCarousel.add(new CarouselEntity(v));
        // Cleared because it may point to a voice that has just been removed.
        currentVoice = null;
    }

    /** The rows of the db table ModalPatterns; the ones marked byDefaultFV "1" are active. */
    void loadModalPatterns() {
        // Returns once rows are loaded. An empty table leaves the array empty, so the query runs
        // again on the next call.
        if (mDbHelper == null || modalPatternsNameData.length > 0) return;
        Cursor c = mDbHelper.fetchPATTERN("ModalPatterns", "_id ASC");
        int n = c.getCount();
        String[][] names = new String[n][2];
        int[][] colors = new int[n][2];
        int i = 0;
        if (c.moveToFirst()) {
            do {
                String name = c.getString(c.getColumnIndex("name"));
                String byDefaultSV = c.getString(c.getColumnIndex("byDefaultSV"));
                // The key joins the name and byDefaultSV with "~". setModalPatterns and the active
                // map use this key.
                names[i][0] = name + "~" + byDefaultSV;
                names[i][1] = c.getString(c.getColumnIndex("data"));
                // distinct odd shades, none equal to a key colour
                colors[i][0] = Color.rgb(31 + (i * 37) % 190, 97 + (i * 23) % 130, 151 - (i * 11) % 120);
                if ("1".equals(c.getString(c.getColumnIndex("byDefaultFV")))) {
                    modalpossiblePattern.put(names[i][0], parseIntervals(names[i][1]));
                }
                i++;
            } while (c.moveToNext());
        }
        c.close();
        modalPatternsNameData = names;
        modalPatternsColor = colors;
        // When no row is marked, the first row is activated, so a non-empty table always yields
        // one mode.
        if (modalpossiblePattern.isEmpty() && n > 0) putModalpossiblePattern(0);
    }

    /** Makes exactly the modal patterns with these keys active (at least one stays). */
    void setModalPatterns(List<String> keys) {
        loadModalPatterns();
        HashMap<String, int[]> chosen = new HashMap<>();
        for (int i = 0; i < modalPatternsNameData.length; i++) {
            // Unknown keys are ignored. If no key matches, the method returns and the active set
            // stays unchanged.
            if (keys.contains(modalPatternsNameData[i][0])) {
                chosen.put(modalPatternsNameData[i][0], parseIntervals(modalPatternsNameData[i][1]));
            }
        }
        if (chosen.isEmpty()) return;
        modalpossiblePattern.clear();
        modalpossiblePattern.putAll(chosen);
    }

    /** Makes exactly the motive structures with these names active (at least one stays). */
    void setActiveMotiveStructures(List<String> names) {
        MotiveStructureStorage mss = motiveStructureStorage;
        // An empty list changes nothing.
        if (mss == null || names.isEmpty()) return;
        String[][] rows = mss.getMS();
        for (int i = 0; i < rows.length; i++) {
            // Named rows are activated first and unnamed rows deactivated second. The checkActiv
            // guards avoid adding or removing a row twice.
            if (names.contains(rows[i][0]) && !mss.checkActiv(i)) mss.addPMS(i);
        }
        for (int i = 0; i < rows.length; i++) {
            if (!names.contains(rows[i][0]) && mss.checkActiv(i)) mss.delPMS(i);
        }
    }

    /** The instrument with this db name (or shown name), else the first of the right kind. */
    PInstrument findInstrument(String name, boolean drum) {
        // Match order is db name, then shown name, then the first instrument of the requested
        // kind, then the first instrument. null comes only from an empty list.
        for (PInstrument p : INSTRUMENTS) if (p.name.equals(name)) return p;
        for (PInstrument p : INSTRUMENTS) if (p.RussianName.equals(name)) return p;
        for (PInstrument p : INSTRUMENTS) if (p.isDrum() == drum) return p;
        return INSTRUMENTS.isEmpty() ? null : INSTRUMENTS.get(0);
    }

    Voice newVoice(int role, PInstrument p) {
        // Drums go on channel 9, the General MIDI percussion channel. Every other role starts on
        // channel 0.
        return new Voice(role == Voice.ROLE_DRUMS ? 9 : 0, role, p);
    }

    /** The voices and tune of a loaded project: channels 0.. (drums 9), empty lists get defaults. */
    synchronized void setProjectVoices(List<Voice> newVoices, List<Phrase> tune) {
        // An empty list keeps the current voices and tune.
        if (newVoices.isEmpty()) return;
        int channel = 0;
        for (Voice v : newVoices) {
            if (v.role == Voice.ROLE_DRUMS) {
                v.channel = 9;
            } else {
                // Non-drum voices number up from 0 and skip 9. Example: melody, drums, bass get 0,
                // 9 and 1. A tenth non-drum voice gets 10.
                if (channel == 9) channel++;
                v.channel = channel++;
            }
            if (mDbHelper != null) DataStorage.fillDefaultPatterns(v);
        }
        setVoices(newVoices);
        tuneNotes.clear();
        tuneNotes.addAll(tune);
        // Resets the counter that generateBar passes for each bar of the tune.
        endTuneNotesSize = 0;
    }

    /** Name of the db row of pname holding data (its id into id[0]), or null. */
    String lookupPattern(String pname, String data, int[] id) {
        if (mDbHelper == null) return null;
        Cursor c = mDbHelper.fetchPATTERNdata(pname, data);
        String name = null;
        if (c != null) {
            if (c.moveToFirst()) {
                name = c.getString(c.getColumnIndex("name"));
                id[0] = c.getInt(c.getColumnIndex("_id"));
            }
            c.close();
        }
        return name;
    }

    public Tonality getCURRENT_TONALITY() {
        return CURRENT_TONALITY;
    }

    public void setTonalityPitch(int idx) {
        // The double modulo also maps negatives. Example: 14 gives 62, and -1 gives 71.
        CURRENT_TONALITY.setPitch(60 + ((idx % 12) + 12) % 12);
    }

    public void setTonalityType(String type) {
        CURRENT_TONALITY.setType(type);
    }

    public int getPitchTonality() {
        return CURRENT_TONALITY.getPitch();
    }

    public int getColorTonalityPitch() {
        return colorTonalityPitch;
    }

    public void setColorTonalityPitch(int color) {
        colorTonalityPitch = color;
    }

    public int getColorTonalityType() {
        return colorTonalityType;
    }

    public void setColorTonalityType(int color) {
        colorTonalityType = color;
    }

    public boolean getTypeOfGeneration() {
        return typeOfGeneration;
    }

    public void setTypeOfGeneration(boolean b) {
        typeOfGeneration = b;
    }

    public String[][] getModalPatternsNameData() {
        return modalPatternsNameData;
    }

    /** Live table; the flags follow the active set, which the pattern list may also change. */
    public int[][] getModalPatternsColor() {
        // Refreshes column 1 of every row on each call and returns the same array.
        for (int i = 0; i < modalPatternsColor.length; i++) {
            modalPatternsColor[i][1] = modalpossiblePattern.containsKey(modalPatternsNameData[i][0]) ? 1 : 0;
        }
        return modalPatternsColor;
    }

    public HashMap<String, int[]> getModalpossiblePattern() {
        return modalpossiblePattern;
    }

    public int getModalpossiblePatternSize() {
        return modalpossiblePattern.size();
    }

    public void putModalpossiblePattern(int row) {
        // row must be within modalPatternsNameData.
        modalpossiblePattern.put(modalPatternsNameData[row][0], parseIntervals(modalPatternsNameData[row][1]));
    }

    public void removeModalpossiblePattern(String key) {
        modalpossiblePattern.remove(key);
    }

    public static int[] parseIntervals(String data) {
        if (data == null) return new int[0];
        // Splits on runs of commas, tildes, semicolons and spaces. Example: "~0,2;4 x" gives [0,
        // 2, 4]. The leading empty piece and "x" are skipped.
        String[] parts = data.split("[,~; ]+");
        List<Integer> list = new ArrayList<>();
        for (String s : parts) {
            try {
                if (!s.trim().isEmpty()) list.add(Integer.parseInt(s.trim()));
            } catch (NumberFormatException ignored) {
            }
        }
        int[] r = new int[list.size()];
        for (int i = 0; i < r.length; i++) r[i] = list.get(i);
        return r;
    }

    /** Allowed intervals of the active modes as "~0~2~4~". */
    public String getModalString() {
        java.util.TreeSet<Integer> set = new java.util.TreeSet<>();
        for (int[] intervals : modalpossiblePattern.values()) {
            // Intervals are folded to 0..11, and the TreeSet sorts them and drops duplicates.
            // Example: {0, 14, -1} gives "~0~2~11~". No active patterns gives "~".
            for (int i : intervals) set.add(((i % 12) + 12) % 12);
        }
        StringBuilder sb = new StringBuilder("~");
        for (int i : set) sb.append(i).append('~');
        return sb.toString();
    }

    public boolean getUSE_MELISMAS() {
        return USE_MELISMAS;
    }

    public void setUSE_MELISMAS(boolean b) {
        USE_MELISMAS = b;
    }

    public int getMELISMAS_CHANCE() {
        return MELISMAS_CHANCE;
    }

    public void setMELISMAS_CHANCE(int chance) {
        MELISMAS_CHANCE = chance;
    }

    public Tempo getTEMPO() {
        return TEMPO;
    }

    public int getTimeSignature() {
        return timeSignature;
    }

    /**
     * Makes the named preset current and returns its live list; edits to the list are the
     * harmonizer the generator uses. A name made of roman numerals ("I-IV-V-I") is read as the
     * progression itself.
     */
    public LinkedList<String> getHarmonizerChordConsequents(String presetName) {
        LinkedList<String> list = harmonizerPresets.get(presetName);
        if (list == null) {
            list = new LinkedList<>();
            // Pieces are split on anything that is not I, V or X. Only I, II, III, IV, V, VI and
            // VII are kept. Example: "I-IV-V-I" gives I, IV, V, I. A name with no valid numeral
            // falls back to I-IV-V-I.
            for (String s : presetName.split("[^IVX]+")) {
                if (s.matches("I{1,3}|IV|V|VI{1,2}")) list.add(s);
            }
            if (list.isEmpty()) {
                list.add("I");
                list.add("IV");
                list.add("V");
                list.add("I");
            }
            harmonizerPresets.put(presetName, list);
        }
        // The cached list becomes the current harmonizer, so the same name always selects the same
        // edited list.
        harmonizerChordConsequents = list;
        return list;
    }

    public LinkedList<String> getHarmonizer() {
        return harmonizerChordConsequents;
    }

    public void findCGenerator(CircleCG v) {
        cGenerator = v;
        // Registering the circle also turns on the flag that lets updateGeneratorInfo write to the
        // motive-structure button.
        activCustomizeGenerator = true;
    }

    public CircleCG getCGenerator() {
        return cGenerator;
    }

    public void findCurrentMotiveStructureOfArray(SmoothButton b) {
        currentMotiveStructureOfArray = b;
    }

    /** Shows the key, tempo and motive structure in CustomizeGenerator's info circle. */
    public void updateGeneratorInfo() {
        if (scene instanceof Scene) ((Scene) scene).updateGeneratorInfo();
        if (cGenerator == null) return;
        String[] keys = getResources().getStringArray(R.array.tonalityKey);
        // The pitch is kept in 60..71, so the index is 0..11. Example: 62 picks keys[2]. The mode
        // type is shown only when typeOfGeneration is true.
        cGenerator.setTitleText(keys[(CURRENT_TONALITY.getPitch() - 60 + 12) % 12]
                + (typeOfGeneration ? " " + CURRENT_TONALITY.getType() : ""));
        cGenerator.setSubtitleText(Math.round(TEMPO.getPerMinute()) + " bpm");
        // 0 means no colour has been set, so the circle keeps its own.
        if (colorTonalityPitch != 0) cGenerator.setColorTonalityPitch(colorTonalityPitch);
        if (colorTonalityType != 0) cGenerator.setColorTonalityType(colorTonalityType);
        if (motiveStructureStorage != null) {
            cGenerator.setNameMotiveStructure(motiveStructureStorage.getMotiveStructureName().trim());
            if (activCustomizeGenerator && currentMotiveStructureOfArray != null) {
                currentMotiveStructureOfArray.setText(motiveStructureStorage.getMotiveStructureName().trim());
                currentMotiveStructureOfArray.invalidate();
            }
        }
    }

    public void setActivCustomizeGenerator(boolean b) {
        activCustomizeGenerator = b;
    }

    public boolean getRandomMainNotePitched() {
        return randomMainNotePitched;
    }

    public void setRandomMainNotePitched(boolean b) {
        randomMainNotePitched = b;
    }

    // =================================== tune recording ===================================

    public void initHandlerNotes(RelativeLayout rl) {
        rlNotes = rl;
        handlerNotes = new Handler(Looper.getMainLooper());
    }

    /** Redraws the take so far on the staff given to initHandlerNotes (any thread may call it). */
    public void updateNotesString2(Phrase p) {
        final RelativeLayout rl = rlNotes;
        // Returns when no staff is registered or its context is not an Activity.
        if (rl == null || handlerNotes == null || !(rl.getContext() instanceof Activity)) return;
        // Copied before posting, so later changes to the take by the caller do not alter what is
        // drawn.
        final Phrase copy = p.copy();
        handlerNotes.post(new Runnable() {
            @Override
            public void run() {
                SheetMusicView view = new SheetMusicView((Activity) rl.getContext());
                view.init2(new Score(new Part(copy, "name", 36, 1)));
                // Each call replaces the staff's content with one new view.
                rl.removeAllViews();
                rl.addView(view);
            }
        });
    }

    public synchronized void newMotivePart() {
        motivePart = new Part();
    }

    /** Nothing reads the whole take back: the generator takes the bars of updatePlayPart. */
    public void saveTunePhase(Phrase whole) {
    }

    public synchronized void updatePlayPart(Part bars) {
        // Keeps the given Part itself. updateTuneNotes later copies its bars.
        motivePart = bars;
    }

    public synchronized int getSizeMotivePart() {
        return motivePart == null ? 0 : motivePart.size();
    }

    /** A copy of tune bar barIndex (wrapping), since the player changes its notes in place. */
    public synchronized Phrase getPlayPartPhrase(int barIndex) {
        if (tuneNotes.isEmpty()) return new Phrase();
        // The double modulo wraps in both directions. Example: with 4 bars, 5 gives bar 1 and -1
        // gives bar 3.
        Phrase bar = tuneNotes.get(((barIndex % tuneNotes.size()) + tuneNotes.size()) % tuneNotes.size());
        return bar.copy();
    }

    /** The recorded bars become the melody used by the generator. */
    public synchronized void updateTuneNotes() {
        tuneNotes.clear();
        if (motivePart != null) {
            // Copies each bar, so later changes to motivePart leave the melody alone.
            for (Phrase p : motivePart.getPhraseArray()) tuneNotes.add(p.copy());
        }
    }

    public synchronized int getTuneNotesSize() {
        return tuneNotes.size();
    }

    public synchronized List<Phrase> getTuneNotes() {
        // Returns the live list, not a copy.
        return tuneNotes;
    }

    public void setEndTuneNotesSize(int n) {
        // Sets the counter that generateBar passes and increments for each tune bar.
        endTuneNotesSize = n;
    }

    public synchronized void clearPreliminaryArrayMotivesGenerator() {
        preliminaryArrayMotivesGenerator.clear();
    }

    public synchronized int sizePreliminaryArrayMotivesGenerator() {
        return preliminaryArrayMotivesGenerator.size();
    }

    // ============================= pattern-editor flags, bitmaps =============================

    public void setFinishActivitySavePatterns(boolean b) {
        finishActivitySavePatterns = b;
    }

    public boolean getFinishActivitySavePatterns() {
        return finishActivitySavePatterns;
    }

    public void setUpdatePatterns(boolean b) {
        updatePatterns = b;
    }

    public boolean getUpdatePatterns() {
        return updatePatterns;
    }

    /** Decodes the note, rest, clef and accidental glyphs of the pattern editors. */
    public void loadBitmap() {
        // notes[i] and pauses[i] are the same duration, so one kind index selects both the note
        // and the matching rest glyph.
        int[] notes = {R.drawable.buton_note_whole, R.drawable.buton_note_half, R.drawable.buton_note_quarter,
                R.drawable.buton_note_eighth, R.drawable.buton_note_sixteenth, R.drawable.buton_treble_tridtsatimetrovaya,
                R.drawable.button_note_dotted_half, R.drawable.button_note_dotted_quarter,
                R.drawable.button_note_dotted_eighth, R.drawable.button_note_dotted_sixteenth};
        int[] pauses = {R.drawable.buton_pause_whole, R.drawable.buton_pause_half, R.drawable.buton_pause_quarter,
                R.drawable.buton_pause_eighth, R.drawable.buton_pause_sixteenth, R.drawable.buton_pause_tridtsatimetrovaya,
                R.drawable.buton_pause_dotted_half, R.drawable.buton_pause_dotted_quarter,
                R.drawable.buton_pause_dotted_eighth, R.drawable.buton_pause_dotted_sixteenth};
        Resources res = getResources();
        for (int i = 0; i < 10; i++) {
            bitmapNotes[i] = android.graphics.BitmapFactory.decodeResource(res, notes[i]);
            bitmapPauses[i] = android.graphics.BitmapFactory.decodeResource(res, pauses[i]);
        }
        bitmapClefs[0] = android.graphics.BitmapFactory.decodeResource(res, R.drawable.clef_treble);
        bitmapClefs[1] = android.graphics.BitmapFactory.decodeResource(res, R.drawable.clef_bass);
        bitmapAdditionalSymbols[0] = android.graphics.BitmapFactory.decodeResource(res, R.drawable.sign_sharp);
        bitmapAdditionalSymbols[1] = android.graphics.BitmapFactory.decodeResource(res, R.drawable.sign_natural);
    }

    /** The drum editor's rows: General MIDI percussion note (35..81) to name. */
    public HashMap<Integer, String> getDrumInstrumentName() {
        String[] names = getResources().getStringArray(R.array.drum_instrument_name);
        HashMap<Integer, String> map = new HashMap<>();
        // Example: names[0] maps to 35, so n names cover 35..34+n.
        for (int i = 0; i < names.length; i++) map.put(35 + i, names[i]);
        return map;
    }

    public Bitmap getBitmapNoteResize(int kind, int heightPx) {
        // Kind is clamped to 0..9. Example: 12 gives 9 and -3 gives 0.
        return resize(bitmapNotes[Math.max(0, Math.min(kind, 9))], heightPx);
    }

    public Bitmap getBitmapPauseResize(int kind, int heightPx) {
        return resize(bitmapPauses[Math.max(0, Math.min(kind, 9))], heightPx);
    }

    public Bitmap getBitmapClefResize(int kind, float heightPx) {
        // Any kind other than 1 gives the first clef.
        return resize(bitmapClefs[kind == 1 ? 1 : 0], Math.round(heightPx));
    }

    public Bitmap getBitmapAdditionalSymbolResize(int kind, int heightPx) {
        return resize(bitmapAdditionalSymbols[kind == 1 ? 1 : 0], heightPx);
    }

    private static Bitmap resize(Bitmap b, int heightPx) {
        // A height below 1 becomes 1. A null source gives a blank bitmap half as wide as it is
        // high.
        int h = Math.max(1, heightPx);
        if (b == null) return Bitmap.createBitmap(Math.max(1, h / 2), h, Bitmap.Config.ARGB_8888);
        // Keeps the aspect ratio. Example: a 100x200 glyph resized to height 50 gets width 25.
        int w = Math.max(1, Math.round(b.getWidth() * (h / (float) b.getHeight())));
        return Bitmap.createScaledBitmap(b, w, h, true);
    }

    public SheetData getSheetData() {
        return sheetData;
    }
}
