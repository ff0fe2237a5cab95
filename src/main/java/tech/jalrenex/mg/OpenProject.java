/*
 * Shows saved project files from getPATH() + "/PROJECT/" in a list beside a name box, and returns
 * the chosen or typed name to the caller. getDir fills two parallel lists: display names for the
 * adapter and full paths in mPathList. A list tap uses the same index into mPathList to put the
 * cleaned file name in the edit box. The open button then stores that text in Settings and returns
 * it as the result. Banner and interstitial ads are set up before the views, and the lifecycle
 * methods pause, resume and destroy the banner.
 */
package tech.jalrenex.mg;

import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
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
import tech.jalrenex.mg.util.DisplayInfo;
import tech.jalrenex.mg.util.ItemPatterns.ItemListString;

/**
 * Lists saved projects under getPATH() + "/PROJECT/" and lets the user pick one or type a name. It
 * returns RESULT_OK with extra "OpenProject", and the name is also stored in Settings.
 */
public class OpenProject extends ListActivity {


    private EditText eNameProject;
    /**
     * Holds the full file paths in the same order as the names given to ILS, so a list position
     * indexes both lists.
     */
    private List<String> mPathList = null;
    public static Boolean openProject = false;
    public ListView listOpen;
    private float sizeFont;
    private ItemListString ILS;
    private InterstitialAd mInterstitialAd;
    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);  // NotiTitleBar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); //SetFullScreen
        setContentView(R.layout.activity_open_project);

        DisplayInfo displayInfo=new DisplayInfo(this);

        Picasso.with(this)
                .load(R.drawable.background)
                .placeholder(R.drawable.background_temp)
                .resize(displayInfo.getDisplayWidth() / 4, displayInfo.getDisplayHeight() / 4)
                .into((ImageView) findViewById(R.id.ivBackground));

        reklama();

        sizeFont = displayInfo.getSizeFont();

        RelativeLayout rlMain = (RelativeLayout) findViewById(R.id.llMain);
        LinearLayout llWorking = (LinearLayout) findViewById(R.id.llWorking);
        eNameProject = (EditText) findViewById(R.id.eNameProject);
        TextView tvSaveProject = (TextView) findViewById(R.id.tvSaveProject);
        SmoothButton bOpenProject = (SmoothButton)findViewById(R.id.bOpenProject);


        rlMain.setBackgroundColor(getResources().getColor(R.color.colorTransparent));

        tvSaveProject.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFont*1.2f);
        ViewGroup.MarginLayoutParams pars = (ViewGroup.MarginLayoutParams) tvSaveProject.getLayoutParams();
        // Top and left margins are one seventeenth of the screen height, e.g. 1920 / 17 = 112 px.
        pars.setMargins(displayInfo.getDisplayHeight() / 17, displayInfo.getDisplayHeight() / 17, 0, 0);

        rlMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Consumes clicks so they don't reach the closing background
        llWorking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) llWorking.getLayoutParams();
        // Integer division runs before multiplying, e.g. 1080 / 4 * 3 = 810 px wide and 1920 / 10
        // * 6 = 1152 px tall.
        layoutParams.width=displayInfo.getDisplayWidth()/4*3;
        layoutParams.height=displayInfo.getDisplayHeight()/10*6;

        bOpenProject.setTextColor(getResources().getColor(R.color.colorSpinner));
        bOpenProject.setmTextSize(sizeFont);
        ViewGroup.MarginLayoutParams layoutParamsOpen = (ViewGroup.MarginLayoutParams) bOpenProject.getLayoutParams();
        layoutParamsOpen.height=displayInfo.getDisplayHeight()/9;
        layoutParamsOpen.setMargins(displayInfo.getDisplayHeight() / 17,0, displayInfo.getDisplayHeight() / 17, displayInfo.getDisplayHeight() / 17);

        eNameProject.setTextSize(TypedValue.COMPLEX_UNIT_SP,sizeFont);
        ViewGroup.MarginLayoutParams layoutParamsEditText = (ViewGroup.MarginLayoutParams) eNameProject.getLayoutParams();
        layoutParamsEditText.height=displayInfo.getDisplayHeight()/9;
        layoutParamsEditText.setMargins(displayInfo.getDisplayHeight() / 17,0, displayInfo.getDisplayHeight() / 17, displayInfo.getDisplayHeight() / 17);

        SmoothButton bHelp = (SmoothButton)findViewById(R.id.bHelp);
        bHelp.setImageDrawable(getResources().getDrawable(R.drawable.ic_help));
        ViewGroup.LayoutParams layoutHelp = bHelp.getLayoutParams();
        layoutHelp.width = Settings.getInstance().getDiameterChoice() / 2;
        layoutHelp.height = Settings.getInstance().getDiameterChoice() / 2;
        bHelp.setOnClickListener(HelpClick);

        bOpenProject.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Settings.getInstance().Vibrator();

                // An empty box leaves the screen open with no result; otherwise any "%0A" is
                // stripped before the name is saved in Settings and returned.
                if (!eNameProject.getText().toString().equals("")) {
                    String nameProject = eNameProject.getText().toString().replace("%0A", "");
                    Settings.getInstance().setNameProject(nameProject);
                    Intent result = new Intent();
                    result.putExtra("OpenProject", nameProject);
                    setResult(RESULT_OK, result);
                    finish();
                }
            }
        });

        listOpen=(ListView) findViewById(R.id.listOpen);
        getDir(Settings.getInstance().getPATH() + "/PROJECT/");

    }


    @Override
    protected void onResume() {
        super.onResume();
        Settings.getInstance().recordedTracker("screen OpenProject");  //analytics
        // mAdView is assigned in reklama() during onCreate; the null checks here and in onPause
        // and onDestroy cover the banner not being found.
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

    /**
     * Rebuilds the adapter from the directory's files, skipping subdirectories and the file named
     * currentProject. Each display name has ".pmg" removed, "%20" turned into a space and "%0A"
     * deleted, so "My%20Song.pmg" shows as "My Song". If listFiles returns null because the path
     * is missing or unreadable, the list is simply empty.
     */
    private void getDir(String dirPath) {
        List<String> mFileList = new ArrayList<String>();
        mPathList = new ArrayList<String>();

        File f = new File(dirPath);
        File[] files = f.listFiles();
        if (files != null) {
            for(File file : files){
                if(!file.isDirectory()){
                    String nameProject = file.getName().replace(".pmg","").replace("%20"," ").replace("%0A", "");
                    if(!nameProject.equals("currentProject")) {
                        mFileList.add(nameProject);
                        mPathList.add(file.getPath());
                    }
                }
            }
        }
        ILS = new ItemListString(Settings.getInstance().getContext(), mFileList);
        listOpen.setAdapter(ILS);
        listOpen.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Settings.getInstance().Vibrator();
                // Marks the chosen row in the adapter, then restyles the visible rows by hand: all
                // go back to normal size and colour, and only the tapped one is enlarged 1.2x and
                // recoloured.
                ILS.setActiv(i);
                for (int child=0;child<adapterView.getCount();child++) {
                    TextView tv;
                    try {
                        // getChildAt covers only rows currently on screen, so for counts beyond
                        // them the cast view is null and the catch absorbs the resulting
                        // exception.
                        tv = (TextView) adapterView.getChildAt(child);
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFont);
                        tv.setTextColor(getResources().getColor(R.color.colorSpinnerTransparent));
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                TextView tvItem = (TextView) view;
                tvItem.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFont*1.2f);
                tvItem.setTextColor(getResources().getColor(R.color.colorSpinner));

                // Rebuilds the name from the stored path with the same cleanup as getDir, rather
                // than reading the row text.
                File file = new File(mPathList.get(i));
                if(!file.isDirectory()){
                    String nameProject = file.getName().replace(".pmg", "").replace("%20", " ").replace("%0A", "");
                    eNameProject.setText(nameProject);
                }
            }
        });
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // Same fill-in as the item click listener set in getDir: the path at this position is
        // cleaned into a project name for the edit box.
        File file = new File(mPathList.get(position));
        if(!file.isDirectory()){
            String nameProject = file.getName().replace(".pmg","").replace("%20"," ").replace("%0A", "");
            eNameProject.setText(nameProject);
        }
    }

    private View.OnClickListener HelpClick = new View.OnClickListener() {
        public void onClick(View v) {
            Settings.getInstance().Vibrator();
            Settings.getInstance().sendEventTracker("HELP", "HELP_OpenProject");
            Uri webpage = Uri.parse(getResources().getString(R.string.description_openproject));
            Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            }
        }
    };

    private void requestNewInterstitial() {
        // Uses the request built by Settings, unlike the banner, which builds its own in
        // reklama().
        mInterstitialAd.loadAd(Settings.getInstance().getAdRequest());
    }

    private void reklama() {
        MobileAds.initialize(getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");
        mAdView = (AdView) findViewById(R.id.adView);
        // The banner starts hidden and is only shown by the interstitial's failure callback below,
        // so it appears only when ads are enabled and the interstitial fails to load.
        mAdView.setVisibility(View.GONE);

        if(Settings.getInstance().getIsReklama(this)) {

            AdRequest adRequest= new AdRequest.Builder().build();

            mAdView.loadAd(adRequest);
            mInterstitialAd = new InterstitialAd(this);
            // The interstitial uses the same unit ID string resource that the name
            // banner_ad_unit_id refers to.
            mInterstitialAd.setAdUnitId(getString(R.string.banner_ad_unit_id));
            requestNewInterstitial();
            // The listener is attached after the load request is sent, so a failure reported
            // before this line runs would not reveal the banner.
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    mAdView.setVisibility(View.VISIBLE);
                }
            });
        }
    }
}
