/*
 * Lists the files in the MIDI folder under the storage path from Settings. Tapping a row copies
 * its file name into an edit field, and the play button builds a path from that name under
 * external storage's MG/MIDI folder. The play button then starts TommyIntroActivity with the
 * title, data and URI taken from that file. The list is rebuilt on every resume, and the displayed
 * names are kept index-aligned with mPathList so a tapped position maps back to its file. Views
 * are sized from the display dimensions. A banner and an interstitial are prepared only when
 * Settings allows ads. Tapping outside the working panel closes the screen.
 */
package tech.jalrenex.mg;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import tech.jalrenex.mg.component.button.SmoothButton;
import tech.jalrenex.mg.core.data.Settings;
import tech.jalrenex.mg.midisheetmusicmemo.FileUri;
import tech.jalrenex.mg.midisheetmusicmemo.TommyIntroActivity;
import tech.jalrenex.mg.util.DisplayInfo;
import tech.jalrenex.mg.util.ItemPatterns.ItemListString;

public class PlayMIDI extends BaseActivity2 {
    /**
     * Folder currently listed, rebuilt in onResume as the Settings path plus "/MIDI/".
     */
    private String PATH;
    /**
     * Full file paths in the same order as the adapter's display names; onItemClick indexes it by
     * list position.
     */
    private List<String> mPathList = null;

    /**
     * Chooses how names are shown: "PDF" swaps ".mid" for ".note"; onResume sets it to "MIDI".
     */
    private String tipShare;
    public ListView listShare;

    private float sizeFont;
    private EditText eNameProject;

    private ItemListString listAdapter;

    private AdView mAdView;
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_play_midi);

        DisplayInfo mDis = new DisplayInfo(this);

        Picasso.with(this)
                .load(R.drawable.background)
                .placeholder(R.drawable.background_temp)
                .resize(mDis.getDisplayWidth() / 4, mDis.getDisplayHeight() / 4)
                .into((ImageView) findViewById(R.id.ivBackground));

        // Ad setup runs before the layout code so mAdView exists when the lifecycle methods
        // forward to it.
        reklama();

        sizeFont = mDis.getSizeFont();

        RelativeLayout llMain = findViewById(R.id.llMain);
        LinearLayout llWorking = findViewById(R.id.llWorking);
        eNameProject = findViewById(R.id.eNameProject);
        TextView tvPlayMIDI = findViewById(R.id.tvPlayMIDI);
        TextView tvPrint = findViewById(R.id.tvPrint);
        SmoothButton bShareProject = findViewById(R.id.bShareProject);
        SmoothButton bHelp = findViewById(R.id.bHelp);
        bHelp.setImageDrawable(getResources().getDrawable(R.drawable.ic_help));
        ViewGroup.LayoutParams layoutParamster = bHelp.getLayoutParams();
        // The help icon is half the choice diameter from Settings on each side.
        layoutParamster.width = Settings.getInstance().getDiameterChoice() / 2;
        layoutParamster.height = Settings.getInstance().getDiameterChoice() / 2;
        bHelp.setOnClickListener(HelpClick);

        llMain.setBackgroundColor(getResources().getColor(R.color.colorTransparent));

        tvPlayMIDI.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFont * 1.2f);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) tvPlayMIDI.getLayoutParams();
        layoutParams.setMargins(mDis.getDisplayHeight() / 17, mDis.getDisplayHeight() / 17 , 0, 0);

        // Taps on the outer area close the screen; llWorking gets a do-nothing listener so that
        // taps inside the panel are consumed there and do not reach this one.
        llMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        llWorking.setOnClickListener(EmptyClick);

        layoutParams = (ViewGroup.MarginLayoutParams) llWorking.getLayoutParams();
        // Integer division happens first: 1080/4*3 = 810 px wide and 1920/10*6 = 1152 px high.
        layoutParams.width = mDis.getDisplayWidth() / 4 * 3 ;
        layoutParams.height = mDis.getDisplayHeight() / 10 * 6 ;

        //ShareProject
        bShareProject.setTextColor(getResources().getColor(R.color.colorSpinner));
        bShareProject.setmTextSize(sizeFont);
        layoutParams = (ViewGroup.MarginLayoutParams) bShareProject.getLayoutParams();
        layoutParams.height = mDis.getDisplayHeight() / 9 ;
        layoutParams.setMargins(mDis.getDisplayHeight() / 17, 0, mDis.getDisplayHeight() / 17, mDis.getDisplayHeight() / 17);

        //eNameProject
        eNameProject.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFont);
        layoutParams = (ViewGroup.MarginLayoutParams) eNameProject.getLayoutParams();
        layoutParams.height = mDis.getDisplayHeight() / 9 ;
        layoutParams.setMargins(mDis.getDisplayHeight() / 17, 0, mDis.getDisplayHeight() / 17, mDis.getDisplayHeight() / 17);

        bShareProject.setOnClickListener(playMIDIClick);
        listShare = findViewById(R.id.listShare);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d("LogsShareProject", "onStart");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("LogsShareProject", "onResume");
        hideProgressDialog();

        tipShare = "MIDI";

        PATH = Settings.getInstance().getPATH() + "/" + "MIDI" + "/";
        // Listing on every resume makes files created while away appear.
        getDir(PATH);

        Settings.getInstance().recordedTracker("screen ShareProject");

        // Banner lifecycle is forwarded so it pauses, resumes and releases with the activity.
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    @Override
    public void onPause() {
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * dirPath must name a readable directory, because listFiles returns null otherwise. The method
     * fills item and mPathList in step, installs a new adapter and sets the row click handler.
     */
    private void getDir(String dirPath)
    {
        List<String> item = new ArrayList<>();
        mPathList = new ArrayList<>();
        File f = new File(dirPath);
        File[] files = f.listFiles();

        for (File file : files) {
            if (!file.isDirectory()) {
                // Display name decoding: "%20" becomes a space and "%0A" is dropped, e.g.
                // "My%20Song.mid" shows as "My Song.mid".
                String str = file.getName().replace("%20"," ").replace("%0A","");
                if (tipShare.equals("PDF")) {
                    str = str.replace(".mid",".note");
                }
                // The current-project file is hidden; name and path are added together to keep
                // indexes aligned.
                if (!str.equals("currentProject.pmg")) {
                    item.add(str);
                    mPathList.add(file.getPath());
                }
            }
        }

        listAdapter = new ItemListString(Settings.getInstance().getContext(), item);
        listShare.setAdapter(listAdapter);
        listShare.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                Settings.getInstance().Vibrator();
                listAdapter.setActiv(position);

                // getCount counts every item, but getChildAt reaches only laid-out rows. Higher
                // indexes return null, and the resulting exception is caught and printed, so all
                // visible rows are reset before the tapped one is highlighted.
                for (int i = 0; i < parent.getCount(); i++) {
                    try {
                        ((TextView) parent.getChildAt(i)).setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFont);
                        ((TextView) parent.getChildAt(i)).setTextColor(getResources().getColor(R.color.colorSpinnerTransparent));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                TextView textView = (TextView) view;
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFont * 1.2f);
                textView.setTextColor(getResources().getColor(R.color.colorSpinner));

                // The field receives the raw file name, not the decoded display name, because
                // playMIDIClick rebuilds the path from it.
                File file = new File(mPathList.get(position));
                String str1;
                if (!file.isDirectory()) {
                    str1 = file.getName();

                    if (tipShare.equals("PDF")) {
                        str1 = str1.replace(".mid", ".note");
                    }
                    eNameProject.setText(str1);
                }
            }
        });
    }

    private void requestNewInterstitial() {
        mInterstitialAd.loadAd(Settings.getInstance().getAdRequest());
    }

    private void reklama() {
        // The SDK is initialized before any ad load.
        MobileAds.initialize(this.getApplicationContext(),"ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");
        mAdView = findViewById(R.id.adView);
        // The banner stays hidden; it is shown only if the interstitial fails to load, and nothing
        // loads when Settings disallows ads.
        mAdView.setVisibility(View.GONE);

        if (Settings.getInstance().getIsReklama(PlayMIDI.this)) {
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);

            mInterstitialAd = new InterstitialAd(PlayMIDI.this);
            mInterstitialAd.setAdUnitId(getString(R.string.banner_ad_unit_id));
            requestNewInterstitial();

            // Load callbacks arrive later on the main thread, so setting the listener after the
            // load call still catches a failure.
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    mAdView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * A no-argument Handler binds to the Looper of the thread creating the activity, here the main
     * thread, so clearing the field from it is allowed.
     */
    private Handler hNameProject = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            eNameProject.setText("");
        }
    };

    private View.OnClickListener playMIDIClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Settings.getInstance().Vibrator();
            // With an empty name, the tap only vibrates.
            if (eNameProject.getText().length() > 0) {
                showProgressDialog();

                // The path comes from external storage, not the Settings path used for the list,
                // e.g. "/storage/emulated/0/MG/MIDI/Song.mid"; the field is cleared before launch.
                String path = Environment.getExternalStorageDirectory() + "/MG/MIDI/" + eNameProject.getText().toString();
                eNameProject.setText("");

                Log.v("LogsPDF", "PATH: " + path);

                Uri fileUri = Uri.parse( "file://" + new File(path).getAbsolutePath() );
                // The last path segment, the file name, becomes the title stored with the URI.
                String title = fileUri.getLastPathSegment();
                FileUri savedFileUri = new FileUri(fileUri, title);
                Log.v("LogsPDF", "fileUri: " + savedFileUri.toStringFull());

                Log.d("LogsShareProject", "Click PLAY MIDI");
                Intent intent = new Intent(PlayMIDI.this, TommyIntroActivity.class);

                intent.putExtra("MidiTitleID", savedFileUri.toString());
                intent.putExtra("MidiDataID", savedFileUri.getData(PlayMIDI.this));
                intent.putExtra("MidiFileURI", savedFileUri.toStringFull());

                // startActivity returns at once, so the progress dialog shown above is hidden
                // right after the launch is requested.
                startActivity(intent);

                hideProgressDialog();
            }
        }
    };

    private View.OnClickListener HelpClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Settings.getInstance().Vibrator();

            Settings.getInstance().sendEventTracker("HELP", "HELP_ShareProject");

            Uri webpage = Uri.parse(getResources().getString(R.string.description_shareproject));

            Intent browser = new Intent(Intent.ACTION_VIEW, webpage);
            // The browser is started only when some activity can handle the help URL, which avoids
            // ActivityNotFoundException.
            if (browser.resolveActivity(getPackageManager()) != null) {
                startActivity(browser);
            }
        }
    };

    private View.OnClickListener EmptyClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

}
