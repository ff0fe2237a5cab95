/*
 * Lets the user pick a SoundFont bank and shows every instrument row from the database. Rows in
 * the current instrument set are marked as selected, and those also used by the carousel are
 * marked as blocked. onCreate lists the bank files, restores the saved bank in the spinner, sizes
 * the views from the display and fills the list once. The save button finishes with RESULT_OK. The
 * default button first writes each instrument's active flag and octave index back through
 * mDbHelper. Both buttons show a loaded interstitial first and finish from its close callback
 * instead.
 */
package tech.jalrenex.mg;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import tech.jalrenex.mg.component.button.SmoothButton;
import tech.jalrenex.mg.core.data.Settings;
import tech.jalrenex.mg.scene.carousel.CarouselEntity;
import tech.jalrenex.mg.util.DisplayInfo;
import tech.jalrenex.mg.util.ItemPatterns.ItemDetails;
import tech.jalrenex.mg.util.ItemPatterns.ItemListBaseAdapter;

public class ChoiceInstruments extends Activity {
    public static boolean bUpdateInstruments;
    /**
     * Static, reassigned on each onCreate to this screen's count view, which shows the size of the
     * current instrument set.
     */
    public static TextView tSumInstruments;
    /**
     * Filled by initList with "default" followed by the bank file names; it backs the spinner
     * adapter.
     */
    private List<String> sf2Banks;
    private PublisherInterstitialAd mPublisherInterstitialAd;

    private ArrayAdapter<String> sf2BankAdapter;
    private Spinner sniperSF2;
    /**
     * Opens the help link from a string resource, skipping startActivity when no app can handle a
     * VIEW intent.
     */
    private View.OnClickListener HelpClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Settings.getInstance().Vibrator();
            Settings.getInstance().sendEventTracker("HELP","HELP_ChoiceInstruments");
            Uri address = Uri.parse(getResources().getString(R.string.description_choiceinstruments));
            Intent openLinkIntent = new Intent(Intent.ACTION_VIEW, address);
            if (openLinkIntent.resolveActivity(getPackageManager()) != null) {
                startActivity(openLinkIntent);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_choice_instruments);

        DisplayInfo displayInfo = new DisplayInfo(this);


        ImageView ivBackground = (ImageView) findViewById(R.id.ivBackground);
        Picasso.with(this)
                .load(R.drawable.background)
                .placeholder(R.drawable.background_temp)
                .resize(displayInfo.getDisplayWidth() / 4, displayInfo.getDisplayHeight() / 4)
                .into(ivBackground);

        // Runs before the buttons are wired, since their listeners read mPublisherInterstitialAd
        // without a null check.
        reklama();

        float sizeFont = displayInfo.getSizeFont();
        tSumInstruments = (TextView) findViewById(R.id.tSumInstruments);
        TextView
                tSumInstruments0 = (TextView) findViewById(R.id.tSumInstruments0),
                tSumInstruments1 = (TextView) findViewById(R.id.tSumInstruments1);

        RelativeLayout
                rlMain = (RelativeLayout) findViewById(R.id.llMain),
                rlWorking = (RelativeLayout) findViewById(R.id.llWorking),
                rlInstrument = (RelativeLayout) findViewById(R.id.rlInstrument);
        LinearLayout llButton = (LinearLayout) findViewById(R.id.llButton);
        sniperSF2 = (Spinner) findViewById(R.id.sniperSF2);

        rlMain.setBackgroundColor(getResources().getColor(R.color.colorTransparent));

        SmoothButton bHelp = (SmoothButton) findViewById(R.id.bHelp);
        bHelp.setImageDrawable(getResources().getDrawable(R.drawable.ic_help));
        ViewGroup.LayoutParams layoutParams = bHelp.getLayoutParams();
        layoutParams.width = Settings.getInstance().getDiameterChoice() / 2;
        layoutParams.height = Settings.getInstance().getDiameterChoice() / 2;
        bHelp.setOnClickListener(HelpClick);

        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFont * 1.2f);
        TextView tvBank = (TextView) findViewById(R.id.tvBank);
        tvBank.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFont);
        tSumInstruments.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFont);
        tSumInstruments0.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFont);
        tSumInstruments1.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFont);

        ViewGroup.MarginLayoutParams mlp;
        mlp = (ViewGroup.MarginLayoutParams) rlWorking.getLayoutParams();
        // The working panel is three quarters of the display width, divided first (1080 gives
        // 810).
        mlp.width = displayInfo.getDisplayWidth() / 4 * 3;


        layoutParams = rlInstrument.getLayoutParams();
        // The bank row is a ninth of the display height, for example 213 px on a 1920 px screen;
        // here the params are set back explicitly.
        layoutParams.height = displayInfo.getDisplayHeight() / 9;
        rlInstrument.setLayoutParams(layoutParams);

        //Spinner List SF2
        initList();
        // initList must run first, since sf2Banks is null until then. "default" is always at
        // position 0.
        sf2BankAdapter = new ArrayAdapter<>(this, R.layout.spinner_item, sf2Banks);
        sniperSF2.setAdapter(sf2BankAdapter);
        sniperSF2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Child 0 is the view showing the current choice; it can be null before the
                // spinner is laid out, so it is resized only when present.
                if (parent.getChildAt(0) != null)
                    ((TextView) parent.getChildAt(0)).setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFont);
                // Every selection stores the chosen file name, or "default", as the bank in
                // Settings.
                Settings.getInstance().setSFBank(sf2BankAdapter.getItem(position));
                Settings.getInstance().Vibrator();

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        //Spinner Restore Instrument
        int spinnerPosition = sf2BankAdapter.getPosition(Settings.getInstance().getSFBank());
        // The saved bank is matched by name against the adapter entries built by initList.
        sniperSF2.setSelection(spinnerPosition, true);

        // The count is the number of entries in the current instrument set map.
        tSumInstruments.setText(Integer.toString(Settings.getInstance().getCurrentSetInstruments().size()));


        //Button Save
        SmoothButton bSaveChoiceInstruments = (SmoothButton) findViewById(R.id.bSaveChoiceInstruments);
        bSaveChoiceInstruments.setmTextSize(sizeFont);
        bSaveChoiceInstruments.setTextColor(getResources().getColor(R.color.colorSpinner));
        bSaveChoiceInstruments.setmTextSize(sizeFont);
        layoutParams = bSaveChoiceInstruments.getLayoutParams();
        // Both action buttons are a third of the display width and a ninth of its height.
        layoutParams.width = displayInfo.getDisplayWidth() / 3;
        layoutParams.height = displayInfo.getDisplayHeight() / 9;


        bSaveChoiceInstruments.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Settings.getInstance().Vibrator();
                // A loaded ad is shown, and its onAdClosed sets RESULT_OK and finishes; otherwise
                // the screen finishes at once with the same result.
                if (mPublisherInterstitialAd.isLoaded()) {
                    mPublisherInterstitialAd.show();
                } else {
                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });

        SmoothButton bDefaultChoiceInstruments = (SmoothButton) findViewById(R.id.bDefaultChoiceInstruments);
        bDefaultChoiceInstruments.setmTextSize(sizeFont);
        bDefaultChoiceInstruments.setTextColor(getResources().getColor(R.color.colorSpinner));
        bDefaultChoiceInstruments.setmTextSize(sizeFont);
        layoutParams = bDefaultChoiceInstruments.getLayoutParams();
        layoutParams.width = displayInfo.getDisplayWidth() / 3;
        layoutParams.height = displayInfo.getDisplayHeight() / 9;
        bDefaultChoiceInstruments.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Settings.getInstance().Vibrator();
                Settings.getInstance().setCISF2();
                // For every instrument row, an id absent from the current set is written with flag
                // "0" and the row's own octIndex. A present id gets "1" and element [1] of its set
                // entry. Example: id "40" mapped to an array whose [1] is "3" is written as ("40",
                // "1", "3").
                Cursor cursor = Settings.getInstance().mDbHelper.fetchINSTRUMENTSbyNAME("all");
                if (cursor.moveToFirst()) {
                    do {
                        String midiId = cursor.getString(cursor.getColumnIndex("midiId"));
                        String octIndex = cursor.getString(cursor.getColumnIndex("octIndex"));
                        // midiId must hold a decimal integer, or parseInt throws
                        // NumberFormatException.
                        if (Settings.getInstance().getCurrentSetInstruments().get(Integer.parseInt(midiId)) == null)
                            Settings.getInstance().mDbHelper.updateDefaultInstrument(midiId, "0", octIndex);
                        else
                            Settings.getInstance().mDbHelper.updateDefaultInstrument(midiId, "1", Settings.getInstance().getCurrentSetInstruments().get(Integer.parseInt(midiId))[1]);

                    } while (cursor.moveToNext());
                }
                // The cursor is closed before the screen may finish.
                cursor.close();
                if (mPublisherInterstitialAd.isLoaded()) {
                    mPublisherInterstitialAd.show();
                } else {
                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);
                    finish();
                }

            }
        });


        // Tapping the backdrop finishes without setResult, so the caller gets RESULT_CANCELED.
        rlMain.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        // These empty listeners make the panels clickable, so taps on them are consumed and do
        // nothing instead of passing on to a view behind them.
        rlWorking.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });

        llButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });


        // The list is built once here and is not rebuilt in onResume.
        ArrayList<ItemDetails> image_details = GetSearchResults();
        final ListView lv = (ListView) findViewById(R.id.listV_main);
        lv.setAdapter(new ItemListBaseAdapter(this, image_details));


    }

    @Override
    protected void onResume() {
        super.onResume();
        Settings.getInstance().recordedTracker("screen ChoiceInstrument");
    }


    @Override
    public void onPause() {
        super.onPause();
    }

        /**
         * Builds one ItemDetails per row returned for "all", in cursor order, combining database
         * columns with flags taken from the current set and the carousel.
         */
        private ArrayList<ItemDetails> GetSearchResults() {
        ArrayList<ItemDetails> results = new ArrayList<>();

        int midiId;
        String octIndex, imageName, midiIdText;
        Cursor cursor = Settings.getInstance().mDbHelper.fetchINSTRUMENTSbyNAME("all");
        if (cursor.moveToFirst()) {
            do {
                imageName = cursor.getString(cursor.getColumnIndex("name"));
                midiIdText = cursor.getString(cursor.getColumnIndex("midiId"));
                midiId = Integer.parseInt(midiIdText);
                octIndex = cursor.getString(cursor.getColumnIndex("octIndex"));

                // Ids above 127 get the fixed name "Drum" instead of a lookup through
                // getRInstrumentName.
                String name = (midiId > 127) ? "Drum" : Settings.getInstance().getRInstrumentName(midiId);
                ItemDetails item_details = new ItemDetails();
                item_details.setName(name);



                // An instrument in the current set is blocked if the carousel uses it
                boolean blockInstrument = false;
                boolean activatedParamInstrument = false;
                // The whole map is scanned for the key, so blocked can only be true when selected
                // is. Example: id 25 in the set and used by a carousel entity is selected and
                // blocked; id 25 absent from the set is neither, even if the carousel uses it.
                for (Map.Entry<Integer, String[]> stringEntry : Settings.getInstance().getCurrentSetInstruments().entrySet()) {
                    // The Integer key is unboxed to compare against the int, so this compares
                    // values, not references.
                    if (stringEntry.getKey() == midiId) {
                        activatedParamInstrument = true;
                        for (CarouselEntity carouselEntity : Settings.getInstance().getMDataCarousel()) {
                            if (midiId == carouselEntity.getPInstrument().midiId) {
                                blockInstrument = true;
                            }
                        }
                    }
                }
                item_details.setSelectedInstrument(activatedParamInstrument);
                item_details.setBlockInstrument(blockInstrument);
                item_details.setImageName(imageName);
                // The icon resource comes from Settings, keyed by the parsed id, while the image
                // name comes from the row's name column.
                item_details.setDrawableResource(Settings.getInstance().getDrawableResourceInstrument(midiId));
                item_details.setMidiId(midiIdText);
                item_details.setOctIndex(octIndex);

                results.add(item_details);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return results;

    }


     /**
      * "default" always comes first, followed by the name of each non-directory entry in
      * PATH/SF2/, in whatever order listFiles returns them. listFiles returns null when the path
      * is not a readable directory, leaving only "default".
      */
     void initList() {
        sf2Banks = new ArrayList<>();
        sf2Banks.add("default");

        String path = Settings.getInstance().getPATH() + "/SF2/";
        File f = new File(path);
        File[] files = f.listFiles();
        if (files != null) {
            for (File file : files) {
                if (!file.isDirectory()) {
                    String namesFiles = file.getName();
                    sf2Banks.add(namesFiles);
                }

            }
        }

    }

    private void reklama() {
        // Ads are initialised with the application context, so the SDK does not keep a reference
        // to this activity.
        MobileAds.initialize(getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");

        mPublisherInterstitialAd = new PublisherInterstitialAd(this);
        // The ad unit, close listener and first load are set up only when getIsReklama allows ads
        // for this context.
        if (Settings.getInstance().getIsReklama(this)) {
            mPublisherInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            mPublisherInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {

                    // The next ad is requested before returning RESULT_OK and finishing, matching
                    // the path taken when no ad is loaded.
                    requestNewInterstitial();
                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });

            requestNewInterstitial();
        }
    }

    private void requestNewInterstitial() {
        // A default request with no targeting options.
        PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
                .build();
        mPublisherInterstitialAd.loadAd(adRequest);
    }


}
