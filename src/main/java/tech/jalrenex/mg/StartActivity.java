/*
 * Runs the landscape start screen, where four tiles pick how the Scene activity will begin and a
 * help button opens an external page. onCreate passes shared state to the Settings singleton,
 * loads the icons and starts a fade-in. When the fade-in ends, the screen asks for storage
 * permission or offers to download the SF2 soundfont. A tile tap plays a 300 ms animation and then
 * calls OnClickListenerAutoGeneration, which checks the permission, creates the folders, starts
 * the generator once and opens Scene with the tile code. The whatToDo, click and
 * showStoragePermission fields carry the current flow across permission dialogs, snackbar
 * callbacks and download callbacks.
 */
package tech.jalrenex.mg;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.squareup.picasso.Picasso;
import com.thin.downloadmanager.DefaultRetryPolicy;
import com.thin.downloadmanager.DownloadRequest;
import com.thin.downloadmanager.DownloadStatusListenerV1;
import com.thin.downloadmanager.ThinDownloadManager;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tech.jalrenex.mg.analitics.AnalyticsTrackers;
import tech.jalrenex.mg.component.button.SmoothButton;
import tech.jalrenex.mg.core.data.DataStorage;
import tech.jalrenex.mg.core.data.Settings;
import tech.jalrenex.mg.scene.Scene;
import tech.jalrenex.mg.util.DisplayInfo;

/**
 * The class controls the initial activitu screen
 */
public class StartActivity extends Activity {

    /**
     * Target ARGB channels (each 0..255) of the tile text colour. animate() blends each channel
     * from a fixed start colour toward these four values.
     */
    final private int toA = Color.alpha(Color.parseColor("#FFe7c981"));
    final private int toR = Color.red(Color.parseColor("#FFe7c981"));
    final private int toG = Color.green(Color.parseColor("#FFe7c981"));
    final private int toB = Color.blue(Color.parseColor("#FFe7c981"));

    /**
     * Created in onCreate and released in onDestroy. Every download start and retry adds the same
     * downloadRequest to this manager.
     */
    private ThinDownloadManager downloadManager;
    private static final int DOWNLOAD_THREAD_POOL_SIZE = 4; // Количество потоков, которые будут использоваться для обработки очереди загрузок
    /**
     * Guards the four tiles: the first tap sets it true, and any later tap is ignored while it
     * stays true. Starting a download also sets it. Only the download listener's complete and
     * failed callbacks set it back to false.
     */
    private boolean click;
    private RelativeLayout rl, rlProgressBar;
    private TextView tvAutoGeneration, tvStrumTune, tvHummingTune, tvOpenProject, tvProgress;
    private ImageView ivAutoGeneration, ivAutoGeneration2, ivStrumTune, ivStrumTune2, ivHummingTune, ivHummingTune2, ivOpenProject, ivOpenProject2;
    /**
     * Code of the chosen tile: 0 auto generation, 1 strum, 2 humming, 3 open project. It is passed
     * to Scene as the "tipGeneration" extra.
     */
    private int tipGeneration;
    private Vibrator vibrator;
    private Animation aVisibleElement;
    private Snackbar mSnackbar;
    private static final int REQUEST_EXTERNAL_STORAGE_RESULT = 3;
    private InterstitialAd mInterstitialAd;
    /**
     * Set true in onResume. OnClickListenerAutoGeneration does nothing while it is false.
     */
    private boolean resume = false;
    /**
     * Says which flow continues after the permission is granted. It is 1 once a tile animation
     * finishes (open Scene) and 2 once the fade-in ends (offer the soundfont). The grant snackbar
     * reads it when it is dismissed.
     */
    private int whatToDo = 0;
    /**
     * Built once in onCreate. The same object is re-added for the first download and for every
     * retry.
     */
    private DownloadRequest downloadRequest;
    private int downloadId;
    /**
     * Records how permission was last requested: 3 if the rationale snackbar was shown, 4 if the
     * system dialog was called directly. On denial, 3 asks again and any other value leads to the
     * settings snackbar.
     */
    private int showStoragePermission;
    private int loadingButtonParam;
    private AdView mAdView;

    /**
     * The single listener attached to downloadRequest. It gets progress, completion and failure
     * for every attempt.
     */
    MyDownloadDownloadStatusListenerV1 myDownloadStatusListener = new MyDownloadDownloadStatusListenerV1();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, so this call and
        // the fullscreen flags come before the layout is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.activity_start);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        DisplayInfo displayInfo = new DisplayInfo(StartActivity.this);

        Settings.getInstance().setRInstrumentName(getResources().getStringArray(R.array.instrument_name));


        // This block runs only while Settings reports an instrument count of zero. It registers
        // the referrer receiver with the local broadcast manager, sets the tracker, and hands
        // Settings the context, vibrator and resolver. Later calls such as
        // checkSelfPermission(Settings.getInstance().getContext(), ...) depend on that context.
        if (Settings.getInstance().getINSTRUMENTSsiaze() == 0) {
            // Настройка IntentFilter
            IntentFilter filter = new IntentFilter("tech.jalrenex.mg.action.REFERRER_RECEIVED");
            LocalBroadcastManager.getInstance(getApplication())
                    .registerReceiver(Settings.getInstance().mReferrerReceived, filter);

            Settings.getInstance().setMTracker(AnalyticsTrackers.getAppTracker());
            Settings.getInstance().setContext(this, vibrator, getContentResolver());
            Settings.getInstance().recordedTracker("screen StartApp");
        }
        // Sets mAdView only when ads are enabled. This is why onPause and onResume check it for
        // null.
        reklama();
        Settings.getInstance().setColorTonalityPitch(getResources().getColor(R.color.colorC));
        Settings.getInstance().setColorTonalityType(getResources().getColor(R.color.colorMajor));
        Settings.getInstance().loadBitmap();

        Intent intent = getIntent();
        // Stores the URI the activity was opened with, which may be null. onResume reads it back
        // to decide whether to skip the menu.
        Settings.getInstance().setDataUri(intent.getData());

        //получаем обьекты
        rl = (RelativeLayout) findViewById(R.id.rl);
        tvProgress = (TextView) findViewById(R.id.tvProgress);
        rlProgressBar = (RelativeLayout) findViewById(R.id.rlProgressBar);
        // The progress overlay stays hidden until a download is queued. The download callbacks
        // hide it again.
        rlProgressBar.setVisibility(View.GONE);
        tvAutoGeneration = (TextView) findViewById(R.id.tvAutoGeneration);
        tvStrumTune = (TextView) findViewById(R.id.tvStrumTune);
        tvHummingTune = (TextView) findViewById(R.id.tvHummingTune);
        tvOpenProject = (TextView) findViewById(R.id.tvOpenProject);

        ivAutoGeneration = (ImageView) findViewById(R.id.ivAutoGeneration);
        ivAutoGeneration2 = (ImageView) findViewById(R.id.ivAutoGeneration2);
        ivStrumTune = (ImageView) findViewById(R.id.ivStrumTune);
        ivStrumTune2 = (ImageView) findViewById(R.id.ivStrumTune2);
        ivHummingTune = (ImageView) findViewById(R.id.ivHummingTune);
        ivHummingTune2 = (ImageView) findViewById(R.id.ivHummingTune2);
        ivOpenProject = (ImageView) findViewById(R.id.ivOpenProject);
        ivOpenProject2 = (ImageView) findViewById(R.id.ivOpenProject2);


        // Each tile has two stacked icons, each resized to a square one tenth of the display
        // height; for example, a height of 1080 px gives 108 x 108. animate() scales both icons
        // and fades in the second.
        Picasso.with(this).load(R.drawable.ic_start_activity_musical_note).placeholder(R.drawable.ic_start_activity_musical_note)
                .resize(displayInfo.getDisplayHeight() / 10, displayInfo.getDisplayHeight() / 10).into(ivAutoGeneration);
        Picasso.with(this).load(R.drawable.ic_start_activity_musical_note2).placeholder(R.drawable.ic_start_activity_musical_note2)
                .resize(displayInfo.getDisplayHeight() / 10, displayInfo.getDisplayHeight() / 10).into(ivAutoGeneration2);
        Picasso.with(this).load(R.drawable.ic_start_activity_electric_guitar).placeholder(R.drawable.ic_start_activity_electric_guitar)
                .resize(displayInfo.getDisplayHeight() / 10, displayInfo.getDisplayHeight() / 10).into(ivStrumTune);
        Picasso.with(this).load(R.drawable.ic_start_activity_electric_guitar2).placeholder(R.drawable.ic_start_activity_electric_guitar2)
                .resize(displayInfo.getDisplayHeight() / 10, displayInfo.getDisplayHeight() / 10).into(ivStrumTune2);
        Picasso.with(this).load(R.drawable.ic_start_activity_micro).placeholder(R.drawable.ic_start_activity_micro)
                .resize(displayInfo.getDisplayHeight() / 10, displayInfo.getDisplayHeight() / 10).into(ivHummingTune);
        Picasso.with(this).load(R.drawable.ic_start_activity_micro2).placeholder(R.drawable.ic_start_activity_micro2)
                .resize(displayInfo.getDisplayHeight() / 10, displayInfo.getDisplayHeight() / 10).into(ivHummingTune2);
        Picasso.with(this).load(R.drawable.ic_start_activity_disc).placeholder(R.drawable.ic_start_activity_disc)
                .resize(displayInfo.getDisplayHeight() / 10, displayInfo.getDisplayHeight() / 10).into(ivOpenProject);
        Picasso.with(this).load(R.drawable.ic_start_activity_disc2).placeholder(R.drawable.ic_start_activity_disc2)
                .resize(displayInfo.getDisplayHeight() / 10, displayInfo.getDisplayHeight() / 10).into(ivOpenProject2);

        // The background is decoded at a quarter of the display size in each direction; for
        // example, 1920 x 1080 gives 480 x 270. The placeholder shows while it loads.
        Picasso.with(this).load(R.drawable.background).placeholder(R.drawable.background_temp).resize(displayInfo.getDisplayWidth() / 4, displayInfo.getDisplayHeight() / 4).into((ImageView) findViewById(R.id.ivBackground));

        click = false;
        //  создаем обработчики нажатия на View элементы
        ((LinearLayout) findViewById(R.id.llAutoGeneration)).setOnClickListener(AutoGenerationClick);
        ((LinearLayout) findViewById(R.id.llStrumTune)).setOnClickListener(StrumTuneClick);
        ((LinearLayout) findViewById(R.id.llHummingTune)).setOnClickListener(HummingTuneClick);
        ((LinearLayout) findViewById(R.id.llOpenProject)).setOnClickListener(OpenProjectClick);

        //  устанавливаем listeners анимации
        aVisibleElement = AnimationUtils.loadAnimation(this, R.anim.visible_element);
        // The listener is attached before the animation starts so that onAnimationEnd runs. The
        // permission and soundfont flow begins there, not in onCreate.
        aVisibleElement.setAnimationListener(aVisibleElementListener);
        rl.startAnimation(aVisibleElement);

        //  устанавливаем иконку на кнопке подсказки
        SmoothButton bHelp = (SmoothButton) findViewById(R.id.bHelp);
        bHelp.setImageDrawable(getResources().getDrawable(R.drawable.ic_help));
        ViewGroup.LayoutParams param = bHelp.getLayoutParams();
        // The help button's side is half the diameter Settings returns; for example, 200 gives 100
        // x 100.
        param.width = Settings.getInstance().getDiameterChoice() / 2;
        param.height = Settings.getInstance().getDiameterChoice() / 2;
        bHelp.setOnClickListener(HelpClick);

        Settings.getInstance().loadInstrumentBitmap();


        downloadManager = new ThinDownloadManager(DOWNLOAD_THREAD_POOL_SIZE);
        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy();
        Uri downloadUri = Uri.parse("https://music-app.example/download/md/merlin_vienna.sf2");

        // The destination is the SF2 subfolder of the Settings path. Every path that adds this
        // request calls createFolder first, so the folder exists before the download writes to it.
        downloadRequest = new DownloadRequest(downloadUri)
                .setDestinationURI(Uri.fromFile(new File(Settings.getInstance().getPATH() + "/SF2/merlin_vienna.sf2")))
                .setPriority(DownloadRequest.Priority.LOW)
                .setRetryPolicy(retryPolicy)
                .setDownloadContext("DownloadSF2")
                .setStatusListener(myDownloadStatusListener);

        // Writes each intent extra's key and value to the debug log. Nothing else reads the extras
        // here.
        if (getIntent().getExtras() != null) {
            for (String key : getIntent().getExtras().keySet()) {
                Log.d("LogMessage", "---Key: " + key + " Value: " + getIntent().getExtras().get(key));
            }
        }

    }

    /**
     * ищет путь к файлу в MediaStore по числовому id в конце uri
     */
    public String getRealPathFromDocumentUri(Context context, Uri uri) {
        // Takes the run of digits at the end of the URI string as a MediaStore image _ID; for
        // example, ".../images/media/42" gives "42". It returns "" when the string does not end in
        // a digit. It also returns "" when the images table has no row with that id.
        String filePath = "";
        Matcher matcher = Pattern.compile("(\\d+)$").matcher(uri.toString());
        if (!matcher.find()) {
            Log.d("LogsOpenProject", "RETURN 1 filePath = " + filePath);
            return filePath;
        }
        String imgId = matcher.group();
        Log.d("LogsOpenProject", "imgId = " + imgId);
        String[] column = {MediaStore.Images.Media.DATA};
        String sel = MediaStore.Images.Media._ID + "=?";
        Log.d("LogsOpenProject", "sel = " + sel);
        Cursor cursor = context.getContentResolver()
                .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, column, sel, new String[]{imgId}, null);
        Log.d("LogsOpenProject", "cursor = " + cursor.getCount());
        int columnIndex = cursor.getColumnIndex(column[0]);
        Log.d("LogsOpenProject", "columnIndex = " + columnIndex);
        // filePath keeps its empty default when the query returns no row.
        if (cursor.moveToFirst()) {
            filePath = cursor.getString(columnIndex);
        }
        cursor.close();
        Log.d("LogsOpenProject", "RETURN 2 filePath = " + filePath);
        return filePath;
    }

    @Override
    protected void onPause() {
        // Pauses the banner only if reklama loaded one, then lets the superclass pause.
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
        // From here on, tile animations that finish may open Scene.
        resume = true;
        // When the activity was opened with a data URI and write permission is already granted,
        // the menu is skipped. It creates the folders, starts the generator and opens Scene with
        // code 0, then finishes. Without the permission the menu stays shown and the URI stays
        // stored in Settings.
        if (Settings.getInstance().getDataUri() != null) {
            if (ActivityCompat.checkSelfPermission(Settings.getInstance().getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                Log.d("LogsOpenProject", "StartActivity getDataUri = " + Settings.getInstance().getDataUri() + " checkSelfPermission = " + ActivityCompat.checkSelfPermission(Settings.getInstance().getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) + " PackageManager.PERMISSION_GRANTED = " + PackageManager.PERMISSION_GRANTED);
                Settings.getInstance().setOnStart(false);
                createFolder();
                startGenrator();
                Intent intent = new Intent(this, Scene.class);
                intent.putExtra("tipGeneration", 0);
                startActivity(intent);
                finish();
                tipGeneration = 0;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the manager created in onCreate when the activity is destroyed.
        downloadManager.release();
    }

    /**
     * Reached from the last frame of animate() and from the grant snackbar when whatToDo is 1.
     * Setting whatToDo first means that a permission requested from here re-enters this method
     * once it is granted. With permission, it creates the folders and starts the generator before
     * opening Scene with the chosen tile code, then finishes.
     */
    private void OnClickListenerAutoGeneration() {
        whatToDo = 1;
        // While the activity has not yet resumed, the call is dropped and nothing is requested.
        if (resume) {
            if (ActivityCompat.checkSelfPermission(Settings.getInstance().getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                Log.d("LogsTest", "1");
                requestWriteExternalStoragePermission();
            } else {
                Log.d("LogsTest", "2");
                createFolder();
                startGenrator();
                Intent intent = new Intent(this, Scene.class);
                intent.putExtra("tipGeneration", tipGeneration); // передаем код кнопки
                startActivity(intent);
                finish();
            }
        }
    }

    /**
     * Chooses between two ways of asking. If Android says a rationale should be shown, an
     * indefinite snackbar is shown and its action requests the permission. Otherwise the system
     * dialog is requested at once. Both use request code 3, and the path taken is stored in
     * showStoragePermission for the result handler.
     */
    private void requestWriteExternalStoragePermission() {
        Log.d("LogsTest", "WRITE_EXTERNAL_STORAGE разрешение не было предоставлено. Запрос на это разрешение.");
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            showStoragePermission = 3;
            mSnackbar = Snackbar.make(rl, R.string.Snackbar1, Snackbar.LENGTH_INDEFINITE)
                    .setActionTextColor(getResources().getColor(R.color.colorTextAccent))
                    .setAction(R.string.Snackbar1setAction, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ActivityCompat.requestPermissions(StartActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_EXTERNAL_STORAGE_RESULT);
                        }
                    });
            // Each snackbar on this screen is restyled the same way: the body gets a background
            // colour, and the text view found by the support library id gets a text colour.
            View sbView = mSnackbar.getView();
            sbView.setBackgroundColor(getResources().getColor(R.color.colorBody));
            TextView textView = (TextView) sbView.findViewById(android.support.design.R.id.snackbar_text);
            textView.setTextColor(getResources().getColor(R.color.colorText));
            mSnackbar.show();

        } else {
            Log.d("LogsTest", "4");
            showStoragePermission = 4;
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_EXTERNAL_STORAGE_RESULT);
        }
    }

    /**
     * Handles only request code 3; other codes go to the superclass. A grant shows a short
     * snackbar and resumes the flow named by whatToDo when it is dismissed. For example: the
     * fade-in ends, whatToDo becomes 2, the user grants, and DownloadSF2 runs after the snackbar
     * hides. A denial shows a long snackbar whose dismissal either asks again or points to the app
     * settings.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // проверяем на разрешение Storage
        if (requestCode == REQUEST_EXTERNAL_STORAGE_RESULT) {
            // Only exactly one granted result counts as success. An empty array, as from a
            // cancelled dialog, falls into the denial branch.
            if ((grantResults.length == 1) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                Snackbar mSnackbar = Snackbar.make(rl, R.string.Snackbar2, Snackbar.LENGTH_SHORT)
                        .setCallback(new Snackbar.Callback() {
                            @Override
                            public void onDismissed(Snackbar snackbar, int event) {
                                Log.d("LogsTest", "whatToDo = " + whatToDo);
                                if (whatToDo == 1) {
                                    OnClickListenerAutoGeneration();
                                }
                                if (whatToDo == 2) {
                                    DownloadSF2();
                                }
                            }
                        });
                View sbView = mSnackbar.getView();
                sbView.setBackgroundColor(getResources().getColor(R.color.colorBody));
                TextView textView = (TextView) sbView.findViewById(android.support.design.R.id.snackbar_text);
                textView.setTextColor(getResources().getColor(R.color.colorText));
                mSnackbar.show();
            } else {
                Snackbar mSnackbar = Snackbar.make(rl, R.string.Snackbar3, Snackbar.LENGTH_LONG)
                        .setCallback(new Snackbar.Callback() {
                            @Override
                            public void onDismissed(Snackbar snackbar, int event) {
                                // Value 3 means a rationale was shown last time, so the request is
                                // repeated. Any other value routes the user to the settings
                                // snackbar.
                                if (showStoragePermission == 3) {
                                    requestWriteExternalStoragePermission();
                                } else {
                                    showNoStoragePermissionSnackbar();
                                }
                            }
                        });
                View sbView = mSnackbar.getView();
                sbView.setBackgroundColor(getResources().getColor(R.color.colorBody));
                TextView textView = (TextView) sbView.findViewById(android.support.design.R.id.snackbar_text);
                textView.setTextColor(getResources().getColor(R.color.colorText));
                mSnackbar.show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Uses mkdir, not mkdirs, so the root folder under the Settings path must be created before
     * its four subfolders, and this order is kept. The return values of mkdir are ignored.
     */
    private void createFolder() {
        Log.d("myLogs555687868", "createFolder");
        File folder = new File(Settings.getInstance().getPATH());
        if (!folder.exists()) {
            folder.mkdir();
        }
        File folder1 = new File(Settings.getInstance().getPATH() + "/PROJECT");
        // The demo project is copied only when the PROJECT folder is missing, so a later call
        // leaves the user's folder untouched. The asset manager is set on Settings just before the
        // copy.
        if (!folder1.exists()) {
            folder1.mkdir();
            Settings.getInstance().setAssetManager(getAssets());
            Settings.getInstance().copyDemoPMG();
        }
        File folder2 = new File(Settings.getInstance().getPATH() + "/MIDI");
        if (!folder2.exists()) {
            folder2.mkdir();
        }
        File folder3 = new File(Settings.getInstance().getPATH() + "/SF2");
        if (!folder3.exists()) {
            folder3.mkdir();
        }

        File folder4 = new File(Settings.getInstance().getPATH() + "/PDF");
        if (!folder4.exists()) {
            folder4.mkdir();
        }
    }


    /**
     * The static DataStorage.onCreateBoolean flag is set before the work starts. Because the flag
     * is static, this block runs at most once per process, even when the activity is created
     * again. It runs in this order: asset manager, DataStorage.init, motive storage, generator
     * launch.
     */
    private void startGenrator() {
        if (!DataStorage.onCreateBoolean) {
            DataStorage.onCreateBoolean = true;
            Settings.getInstance().setOnStart(false);
            Settings.getInstance().setAssetManager(getAssets());
            DataStorage.init();
            Settings.getInstance().newMotiveStructureStorage();
            Settings.getInstance().launchGenerator();
        }
    }

    /**
     * Shown after a denial when no rationale path was taken. Its action opens the app's settings
     * page and shows a toast.
     */
    public void showNoStoragePermissionSnackbar() {
        Snackbar mSnackbar = Snackbar.make(rl, R.string.Snackbar1, Snackbar.LENGTH_INDEFINITE)
                .setActionTextColor(getResources().getColor(R.color.colorTextAccent))
                .setAction(R.string.String3, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openApplicationSettings();
                        Toast.makeText(getApplicationContext(), R.string.Toast4, Toast.LENGTH_LONG).show();
                    }
                });
        View sbView = mSnackbar.getView();
        sbView.setBackgroundColor(getResources().getColor(R.color.colorBody));
        TextView textView = (TextView) sbView.findViewById(android.support.design.R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.colorText));
        mSnackbar.show();
    }

    /**
     * Request code 1 ties this screen to onActivityResult, which asks for the permission again
     * when the user comes back.
     */
    public void openApplicationSettings() {
        Intent appSettingsIntent = new Intent(
                "android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:" + getPackageName()));
        startActivityForResult(appSettingsIntent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Check which request we are responding to
        if (requestCode == 1) {
            // Runs regardless of the result code. If the permission was granted in settings, the
            // new request completes as granted and onRequestPermissionsResult resumes the whatToDo
            // flow.
            requestWriteExternalStoragePermission();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    // предлагаем загрузить библиотеку SF2, если она ещё не загружена или загрузилась с ошибкой
    private void DownloadSF2() {
        // The flag comes from Settings. A value of 0 offers the download, and -1 sends an error
        // event and offers a retry. Any other value, such as 1 after a completed download, shows
        // nothing.
        int FlagDownloadSF2 = Settings.getInstance().getFlagDownloadSF2();
        if (FlagDownloadSF2 == 0) {
            Snackbar mSnackbar = Snackbar.make(rl, R.string.String25, Snackbar.LENGTH_INDEFINITE)
                    .setActionTextColor(getResources().getColor(R.color.colorTextAccent))
                    .setAction(R.string.String26, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            createFolder();
                            // Locks the tiles while the file downloads. The listener's complete or
                            // failed callback unlocks them.
                            click = true;
                            rlProgressBar.setVisibility(View.VISIBLE);
                            // Shows the progress overlay and queues the shared request.
                            downloadId = downloadManager.add(downloadRequest);
                        }
                    });
            View sbView = mSnackbar.getView();
            sbView.setBackgroundColor(getResources().getColor(R.color.colorBody));
            TextView textView = (TextView) sbView.findViewById(android.support.design.R.id.snackbar_text);
            textView.setTextColor(getResources().getColor(R.color.colorText));
            mSnackbar.show();
        } else if (FlagDownloadSF2 == -1) {
            Settings.getInstance().sendEventTracker("DownloadSF2", "DOWNLOAD_ERROR_SIZE");
            Snackbar mSnackbar = Snackbar.make(rl, R.string.String120, Snackbar.LENGTH_INDEFINITE)
                    .setActionTextColor(getResources().getColor(R.color.colorTextAccent))
                    .setAction(R.string.String26, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The retry path does the same as a first attempt: folders, tile lock,
                            // overlay, then the same request again.
                            createFolder();
                            click = true;
                            rlProgressBar.setVisibility(View.VISIBLE);
                            downloadId = downloadManager.add(downloadRequest);
                        }
                    });
            View sbView = mSnackbar.getView();
            sbView.setBackgroundColor(getResources().getColor(R.color.colorBody));
            TextView textView = (TextView) sbView.findViewById(android.support.design.R.id.snackbar_text);
            textView.setTextColor(getResources().getColor(R.color.colorText));
            mSnackbar.show();
        }
    }

    /**
     * Returns true only when an active network is connected and a GET to the app's host answers
     * with status 200. Any IOException, a missing network or any other status gives false. It
     * opens a network connection, so Android requires it to run off the main thread.
     */
    public boolean checkInternet() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            try {
                URL url = new URL("http://music-app.example");
                HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
                urlc.setRequestProperty("User-Agent", "test");
                urlc.setRequestProperty("Connection", "close");
                urlc.setConnectTimeout(1000);
                urlc.connect();
                int code = urlc.getResponseCode();
                urlc.disconnect();
                if (code == 200) {
                    return true;
                }
            } catch (IOException e) {
                return false;
            }
        }
        return false;
    }

    /**
     * Runs 300 ms with a fraction going from 0 to 1. Each colour channel moves linearly from the
     * translucent start colour toward toA..toB; for example, alpha goes from 25 to 255 and is 140
     * at fraction 0.5. Both icons scale from 0.7 to 1.0 (0.85 at 0.5) while the second fades in.
     */
    private void animate(final TextView tv, final ImageView first, final ImageView second) {

        final int fromA = Color.alpha(Color.parseColor("#19e4e4e4"));
        final int fromR = Color.red(Color.parseColor("#19e4e4e4"));
        final int fromG = Color.green(Color.parseColor("#19e4e4e4"));
        final int fromB = Color.blue(Color.parseColor("#19e4e4e4"));

        ValueAnimator animator = ValueAnimator.ofFloat(0.f, 1.f);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The blended float channels are truncated by the int casts in Color.argb below.
                float A = fromA + (toA - fromA) * animation.getAnimatedFraction();
                float R = fromR + (toR - fromR) * animation.getAnimatedFraction();
                float G = fromG + (toG - fromG) * animation.getAnimatedFraction();
                float B = fromB + (toB - fromB) * animation.getAnimatedFraction();
                float F = 0.7f + 0.3f * animation.getAnimatedFraction();

                tv.setTextColor(Color.argb((int) A, (int) R, (int) G, (int) B));
                first.setScaleX(F);
                second.setScaleX(F);
                first.setScaleY(F);
                second.setScaleY(F);
                second.setAlpha(animation.getAnimatedFraction());
                // ValueAnimator reports a fraction of exactly 1 on its final update. So the flow
                // continues once, after the animation has fully played.
                if (animation.getAnimatedFraction() == 1) {
                    OnClickListenerAutoGeneration();
                }
            }
        });
        animator.start();

    }

    /**
     * listener autoGenerationClick
     */
    private View.OnClickListener AutoGenerationClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The click guard stops a second tile from starting its own animation. Code 0 is
            // stored before the animation ends, because OnClickListenerAutoGeneration reads it
            // then. The vibration lasts 50 ms.
            if (!click) {
                tipGeneration = 0;
                click = true;
                animate(tvAutoGeneration, ivAutoGeneration, ivAutoGeneration2);
                vibrator.vibrate(50);
            }
        }
    };

    /**
     * listener strumTuneClick
     */
    private View.OnClickListener StrumTuneClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Same path as auto generation, with code 1.
            if (!click) {
                tipGeneration = 1;
                click = true;
                animate(tvStrumTune, ivStrumTune, ivStrumTune2);
                vibrator.vibrate(50);
            }
        }
    };

    /**
     * listener HummingTuneClick
     */
    private View.OnClickListener HummingTuneClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Same path, with code 2.
            if (!click) {
                tipGeneration = 2;
                click = true;
                animate(tvHummingTune, ivHummingTune, ivHummingTune2);
                vibrator.vibrate(50);
            }
        }
    };

    /**
     * listener ivOpenProject
     */
    private View.OnClickListener OpenProjectClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Same path, with code 3. This tile also ends up in OnClickListenerAutoGeneration;
            // only the code passed to Scene differs.
            if (!click) {
                tipGeneration = 3;
                click = true;
                animate(tvOpenProject, ivOpenProject, ivOpenProject2);
                vibrator.vibrate(50);
            }
        }
    };

    /**
     * listener bHelp
     */
    private View.OnClickListener HelpClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Ignores the click guard. It vibrates and sends a tracker event, then opens the help
            // address from a string resource only if some app can handle the view intent.
            // Otherwise the tap does nothing more.
            Settings.getInstance().Vibrator();
            Settings.getInstance().sendEventTracker("HELP", "HELP_StartActivity");
            Uri address = Uri.parse(getResources().getString(R.string.description_startactivity));
            Intent openlink = new Intent(Intent.ACTION_VIEW, address);
            if (openlink.resolveActivity(getPackageManager()) != null) {
                startActivity(openlink);
            }
        }
    };

    /**
     * Receives the download manager's callbacks for downloadRequest. Each callback updates the
     * overlay, the click guard and the soundfont state in Settings.
     */
    private class MyDownloadDownloadStatusListenerV1 implements DownloadStatusListenerV1 {

        @Override
        public void onDownloadComplete(com.thin.downloadmanager.DownloadRequest downloadRequest) {

            final int id = downloadRequest.getDownloadId();

            Log.w("Log123", downloadRequest.getDownloadContext() + " id: " + id + " Completed");

            rlProgressBar.setVisibility(View.GONE);

            Uri uri = downloadRequest.getDestinationURI();

            //получем путь к файлу

            String pathSDPACK = getPath(uri);
            if (pathSDPACK == null) {
                pathSDPACK = uri.toString();
            }
            Log.w("Log123", "PATH: " + pathSDPACK);

            // Keeps only the last path segment as the bank name; for example,
            // ".../SF2/merlin_vienna.sf2" becomes "merlin_vienna.sf2".
            final String[] split = pathSDPACK.split("/");
            String pathSDPACKDATA = split[split.length - 1];
            Settings.getInstance().setSFBank(pathSDPACKDATA);
            Settings.getInstance().setCISF2();
            // Marks the soundfont as downloaded, so later DownloadSF2 calls show nothing.
            Settings.getInstance().setFlagDownloadSF2(1);

            if (Settings.getInstance().getFlagDownloadSF2() < 1) {
                Settings.getInstance().sendEventTracker("DownloadSF2", "DOWNLOAD_ERROR_SIZE");

                Snackbar mSnackbar = Snackbar.make(rl, R.string.String120, Snackbar.LENGTH_INDEFINITE)
                        .setActionTextColor(getResources().getColor(R.color.colorTextAccent))
                        .setAction(R.string.String26, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                createFolder();
                                click = true;
                                rlProgressBar.setVisibility(View.VISIBLE);
                                downloadId = downloadManager.add(StartActivity.this.downloadRequest);
                            }
                        });
                View sbView = mSnackbar.getView();
                sbView.setBackgroundColor(getResources().getColor(R.color.colorBody));
                TextView textView = (TextView) sbView.findViewById(android.support.design.R.id.snackbar_text);
                textView.setTextColor(getResources().getColor(R.color.colorText));
                mSnackbar.show();

            } else {
                // The success snackbar sends its tracker event only when it is dismissed.
                Snackbar mSnackbar = Snackbar.make(rl, R.string.Toast5, Snackbar.LENGTH_LONG)
                        .setCallback(new Snackbar.Callback() {
                            @Override
                            public void onDismissed(Snackbar snackbar, int event) {
                                Settings.getInstance().sendEventTracker("DownloadSF2", "DOWNLOAD_GOOD");
                            }
                        });
                View sbView = mSnackbar.getView();
                sbView.setBackgroundColor(getResources().getColor(R.color.colorBody));
                TextView textView = (TextView) sbView.findViewById(android.support.design.R.id.snackbar_text);
                textView.setTextColor(getResources().getColor(R.color.colorText));
                mSnackbar.show();
            }
            // Unlocks the tiles once the completion is handled.
            click = false;
        }

        /**
         * Returns the DATA column of the first row for the URI, or null if the resolver returns no
         * cursor.
         */
        public String getPath(Uri uri) {
            String[] projection = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
            if (cursor == null) return null;
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            String s = cursor.getString(column_index);
            cursor.close();
            return s;
        }

        @Override
        public void onDownloadFailed(com.thin.downloadmanager.DownloadRequest downloadRequest, int errorCode, String errorMessage) {
            int id = downloadRequest.getDownloadId();
            Log.w("Log123", "Download1 id: " + id + " Failed: ErrorCode " + errorCode + ", " + errorMessage);
            rlProgressBar.setVisibility(View.GONE);
            click = false;
            // Setting the flag to -1 before calling DownloadSF2 makes it send the error event and
            // show the retry snackbar. For example, a failed first attempt moves the flag from 0
            // to -1, and the next offer is the retry text.
            Settings.getInstance().setFlagDownloadSF2(-1);
            DownloadSF2();
        }

        @Override
        public void onProgress(DownloadRequest downloadRequest, long totalBytes, long downloadedBytes, int progress) {
            int i = downloadRequest.getDownloadId();
            Log.w("Log123", "onDownloadFailed Completed id = " + i + " : " + totalBytes + " : " + downloadedBytes + " : " + progress);
            // Shows the whole-number percentage, for example "42%".
            tvProgress.setText(progress + "%");
        }
    }

    /**
     * listener animation
     */
    Animation.AnimationListener aVisibleElementListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Setting 2 makes a grant obtained from here continue with the soundfont offer, not
            // Scene. A later tile tap sets it back to 1.
            whatToDo = 2;
            Log.d("myLogs55555", "aVisibleElementListener whatToDo = " + whatToDo);
            // Asks for permission first when it is missing. Otherwise it goes straight to the
            // download offer.
            if (ActivityCompat.checkSelfPermission(Settings.getInstance().getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                Log.d("myLogs55555", "aVisibleElementListener 1");
                requestWriteExternalStoragePermission();
            } else {
                Log.d("myLogs55555", "aVisibleElementListener 2");
                DownloadSF2();
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };

    /**
     * Initializes Mobile Ads with the app id on every creation. The banner is loaded and the
     * interstitial created only when Settings says ads are enabled; otherwise mAdView stays null.
     */
    private void reklama() {

        MobileAds.initialize(getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");

        if (Settings.getInstance().getIsReklama2(this)) {
            mAdView = (AdView) findViewById(R.id.adView);
            mAdView.loadAd(Settings.getInstance().getAdRequest());
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(getString(R.string.banner_ad_unit_id));

        }
    }


}
