/*
 * Shows a full-screen panel where the user names the current project and saves it. The panel also
 * lists the projects already saved in the PROJECT folder under the Settings path, so an existing
 * one can be picked as the name. onCreate sizes the views from the display and fills the name
 * field from the shared Settings singleton or a timestamp default. It then calls getDir, which
 * lists the folder and sets the project count the save button checks. Saving writes the name into
 * Settings and calls its saveXML, but a free user over the limit instead gets a result sent back
 * to the caller. Ads are set up in reklama, and the banner follows the activity lifecycle.
 */
package tech.jalrenex.mg;

import android.app.Activity;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import tech.jalrenex.mg.component.button.SmoothButton;
import tech.jalrenex.mg.core.data.Settings;
import tech.jalrenex.mg.util.DisplayInfo;
import tech.jalrenex.mg.util.ItemPatterns.ItemListString;

public class SaveProject extends Activity {

    private EditText eNameProject;

    private float sizeFont;

    /**
     * Full file paths, index-aligned with the names shown in listSave, so a tapped row's position
     * finds its file.
     */
    private List<String> mPathList = null;

    public ListView listSave;

    private ItemListString ILS;

    /**
     * Number checked against the free limit: the larger of the files found by getDir and the count
     * stored in Settings, so it does not drop when files are removed.
     */
    private int countProjects;

    /**
     * Banner and interstitial ads created in reklama; the banner is null-checked in the lifecycle
     * methods.
     */
    private InterstitialAd mInterstitialAd;
    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_save_project);

        DisplayInfo displayInfo = new DisplayInfo(this);
        ImageView ivBackground = (ImageView) findViewById(R.id.ivBackground);
        // The background is decoded at a quarter of the screen's width and height, e.g. 270 by 480
        // on a 1080 by 1920 display, which keeps the bitmap small; the placeholder shows until it
        // loads.
        Picasso.with(this).load(R.drawable.background).placeholder(R.drawable.background_temp).resize(displayInfo.getDisplayWidth()/4, displayInfo.getDisplayHeight()/4).into(ivBackground);

        // Assigns mAdView, to which the lifecycle methods forward pause, resume and destroy.
        reklama();

        sizeFont = displayInfo.getSizeFont();

        RelativeLayout llMain = (RelativeLayout) findViewById(R.id.llMain);
        LinearLayout llWorking = (LinearLayout) findViewById(R.id.llWorking);
        eNameProject = (EditText) findViewById(R.id.eNameProject);

        TextView tvSaveProject = (TextView) findViewById(R.id.tvSaveProject);
        SmoothButton bSaveProject = (SmoothButton) findViewById(R.id.bSaveProject);

        llMain.setBackgroundColor(getResources().getColor(R.color.colorTransparent));

        tvSaveProject.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFont * 1.2f);
        ((ViewGroup.MarginLayoutParams)tvSaveProject.getLayoutParams()).setMargins(displayInfo.getDisplayHeight() / 17, displayInfo.getDisplayHeight() / 17, 0, 0);

        // A tap on the outer layout closes the screen without saving and without setResult, so the
        // caller gets RESULT_CANCELED.
        llMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SaveProject.this.finish();
            }
        });

        // The empty listener makes the inner panel clickable, so taps inside it are consumed there
        // and do not fall through to llMain, which would close the screen.
        llWorking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        // Integer division happens before the multiply: on a 1080 by 1920 screen the panel is
        // 1080/4*3 = 810 wide and 1920/10*6 = 1152 tall.
        ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) llWorking.getLayoutParams();
        margin.width = displayInfo.getDisplayWidth() / 4 * 3;
        margin.height = displayInfo.getDisplayHeight() / 10 * 6;

        bSaveProject.setTextColor(getResources().getColor(R.color.colorSpinner));
        bSaveProject.setmTextSize(sizeFont);

        ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) bSaveProject.getLayoutParams();
        margins.height = displayInfo.getDisplayHeight() / 9;
        // Side and bottom margins are a seventeenth of the screen height, e.g. 1920/17 = 112 px
        // after integer division, and the height is a ninth, 213 px.
        margins.setMargins(displayInfo.getDisplayHeight() / 17, 0, displayInfo.getDisplayHeight() / 17, displayInfo.getDisplayHeight() / 17);

        eNameProject.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFont);
        ViewGroup.MarginLayoutParams margins2 = (ViewGroup.MarginLayoutParams) eNameProject.getLayoutParams();
        margins2.height = displayInfo.getDisplayHeight() / 9;
        margins2.setMargins(displayInfo.getDisplayHeight() / 17, 0, displayInfo.getDisplayHeight() / 17, displayInfo.getDisplayHeight() / 17);

        SmoothButton bHelp = (SmoothButton) findViewById(R.id.bHelp);
        bHelp.setImageDrawable(getResources().getDrawable(R.drawable.ic_help));
        ViewGroup.LayoutParams lparamsHelp = bHelp.getLayoutParams();
        // The help button is square, half the choice diameter kept in Settings on each side.
        lparamsHelp.width = Settings.getInstance().getDiameterChoice() / 2;
        lparamsHelp.height = Settings.getInstance().getDiameterChoice() / 2;
        bHelp.setOnClickListener(HelpClick);

        // A default is made only when Settings holds no name: "Project" plus the yyyyMMdd date and
        // the kkmmss time, 21 characters in all.
        if (Settings.getInstance().getNameProject().equals("")) {
            Date date = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            SimpleDateFormat sdft = new SimpleDateFormat("kkmmss");

            String strDate = sdf.format(date);
            String strDateT = sdft.format(date);

            // "kk" gives hours 1-24, so midnight is written as 00
            int sPos = 0;
            // For a time of 24:05:09 the string "240509" becomes "000509".
            if (Integer.parseInt(strDateT.substring(sPos, sPos + 2)) == 24) {
                strDateT = "00" + strDateT.substring(sPos + 2, sPos + 6);
            }

            Settings.getInstance().setNameProject("Project" + strDate + strDateT);
        }
        eNameProject.setText(Settings.getInstance().getNameProject());
        // Puts the cursor after the last character so typing appends to the name.
        eNameProject.setSelection(Settings.getInstance().getNameProject().length());

        bSaveProject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Settings.getInstance().Vibrator();
                boolean isPremium = Settings.getInstance().getIsPremium();
                // Free users with 30 or more counted projects do not save: the screen returns
                // RESULT_OK with extra "SaveProject" = 1 and closes, leaving the caller to react.
                if (countProjects >= 30 && !isPremium) {
                    Intent intent = new Intent();
                    intent.putExtra("SaveProject", 1);
                    SaveProject.this.setResult(RESULT_OK, intent);
                    SaveProject.this.finish();
                } else {
                    // An empty name does nothing and the screen stays open; otherwise literal
                    // "%0A" sequences are removed, the name is stored in Settings and saveXML is
                    // called with "4" before closing.
                    if (!eNameProject.getText().toString().equals("")) {
                        String filterName = eNameProject.getText().toString().replace("%0A", "");
                        Settings.getInstance().setNameProject(filterName);
                        Settings.getInstance().saveXML("4");
                        SaveProject.this.finish();
                    }
                }
            }
        });

        listSave = (ListView) findViewById(R.id.listSave);
        // Must run after listSave is found, since getDir sets its adapter; it also sets
        // countProjects, which the save button reads later.
        getDir(Settings.getInstance().getPATH() + "/PROJECT/");

    }

    /**
     * Opens the address from the description_saveproject string with ACTION_VIEW; if no app can
     * handle it, resolveActivity is null and the tap only vibrates and logs the event.
     */
    private View.OnClickListener HelpClick = new View.OnClickListener() {
        public void onClick(View v) {
            Settings.getInstance().Vibrator();

            Settings.getInstance().sendEventTracker("HELP", "HELP_SaveProject");

            Uri uri = Uri.parse(getResources().getString(R.string.description_saveproject));
            Intent help = new Intent(Intent.ACTION_VIEW, uri);
            if (help.resolveActivity(getPackageManager()) != null) {
                startActivity(help);
            }
        }
    };

    @Override
    public void onPause() {
        // Pause, resume and destroy are passed to the banner so it stops, restarts and releases
        // along with the screen.
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Settings.getInstance().recordedTracker("screen SaveProject");
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    @Override
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Builds two parallel lists from the plain files in dirPath: display names and full paths. A
     * name drops ".pmg", turns "%20" into spaces and removes "%0A", so "My%20Song.pmg" shows as
     * "My Song"; the entry that becomes "currentProject" is left out.
     */
    private void getDir(String dirPath) {
        List<String> item = new ArrayList<>();
        mPathList = new ArrayList<>();
        File f = new File(dirPath);
        File[] files = f.listFiles();

        for(File file: files) {
            if (!file.isDirectory()) {
                String fileName = file.getName().replace(".pmg", "").replace("%20", " ").replace("%0A", "");
                if (!fileName.equals("currentProject")) {
                    item.add(fileName);
                    mPathList.add(file.getPath());
                }
            }
        }

        // The count in Settings only grows: with 12 files and a stored 15, countProjects stays 15;
        // with 18 files and a stored 15, Settings is raised to 18.
        countProjects = item.size();
        if (Settings.getInstance().getSaveProject() < countProjects) Settings.getInstance().setSaveProject(countProjects);
        else countProjects = Settings.getInstance().getSaveProject();

        ILS = new ItemListString(Settings.getInstance().getContext(), item);
        listSave.setAdapter(ILS);
        listSave.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Settings.getInstance().Vibrator();
                // Each laid-out row is reset to normal size and faded colour, with any exception
                // printed so the loop goes on; the tapped row is then enlarged 1.2 times and given
                // full colour.
                ILS.setActiv(position);
                for (int i = 0; i < parent.getCount(); i++) {
                    try {
                        ((TextView) parent.getChildAt(i)).setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFont);
                        ((TextView) parent.getChildAt(i)).setTextColor(getResources().getColor(R.color.colorSpinnerTransparent));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFont * 1.2f);
                ((TextView) view).setTextColor(getResources().getColor(R.color.colorSpinner));
                // The position indexes mPathList, which follows the adapter order; the name is
                // decoded as in the list and copied into the field, so Save then uses that
                // existing name.
                File file = new File(mPathList.get(position));
                if (!file.isDirectory()) {
                    String fileName = file.getName().replace(".pmg", "").replace("%20", " ").replace("%0A", "");
                    eNameProject.setText(fileName);
                }
            }
        });
    }

    /**
     * Loads the interstitial with the AdRequest supplied by Settings, unlike the banner, which
     * builds its own.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = Settings.getInstance().getAdRequest();
        mInterstitialAd.loadAd(adRequest);
    }

    private void reklama() {
        MobileAds.initialize(getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");
        mAdView = findViewById(R.id.adView);
        // The banner starts hidden; even when ads are enabled and it is loaded, it becomes visible
        // only if the interstitial fails to load.
        mAdView.setVisibility(View.GONE);

        if (Settings.getInstance().getIsReklama(this)) {
            AdRequest ad = new AdRequest.Builder().build();
            mAdView.loadAd(ad);

            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(getString(R.string.banner_ad_unit_id));
            requestNewInterstitial();
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    mAdView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

}
