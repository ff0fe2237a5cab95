/*
 * Shows a full-screen list of the stored rhythmic-structure patterns and lets the user choose
 * which ones the voice of one track may use. onCreate finds that voice from the "trackId" extra,
 * sizes the views from the display and wires the buttons. onResume rebuilds the list from the
 * database each time the screen comes back. GetSearchResults reads every "RhythmicStructureMotif"
 * row and, depending on its mode, either only marks the rows already chosen or refills the shared
 * static RSM list through addPatternFromID. RSM is the same list object as the voice's
 * RSMpossiblePattern, so every change here edits the voice directly.
 */
package tech.jalrenex.mg;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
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

import java.util.ArrayList;
import java.util.LinkedList;

import tech.jalrenex.mg.component.button.SmoothButton;
import tech.jalrenex.mg.core.data.Settings;
import tech.jalrenex.mg.core.data.Voice;
import tech.jalrenex.mg.core.data.melody.RhythmicStructureMotif;
import tech.jalrenex.mg.editpatterns.EditRhythmicStructurePatterns;
import tech.jalrenex.mg.util.DisplayInfo;
import tech.jalrenex.mg.util.ItemPatterns.ItemChRS;
import tech.jalrenex.mg.util.ItemPatterns.ItemListChRS;

public class ChoiceRhythmicStructure extends Activity {
	private InterstitialAd mInterstitialAd;
	/**
	 * Static so other code can reach it; onCreate sets it from the intent, and GetSearchResults
	 * reads its pattern list.
	 */
	public static Voice voice;
	private RelativeLayout llMain;
	private ListView listV_main;

	private AdView mAdView;
	/**
	 * Set again on every GetSearchResults call to the current voice's list, so it always aliases
	 * voice.RSMpossiblePattern.
	 */
	public static LinkedList<RhythmicStructureMotif> RSM;
	/**
	 * Opened and closed within each GetSearchResults call; not kept open between calls.
	 */
	private Cursor cursorPATTERN;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		this.setContentView(R.layout.activity_choice_rhythmic_structure);
		// Supplies the display width, height and font size that all sizing below is derived from.
		DisplayInfo DI = new DisplayInfo(ChoiceRhythmicStructure.this);
		// Decodes the background at a quarter of the display size, keeping the bitmap small; for
		// example, a 1080x1920 display loads it at 270x480.
		Picasso.with(this)
				.load(R.drawable.background)
				.resize(DI.getDisplayWidth() / 4, DI.getDisplayHeight() / 4)
				.placeholder(R.drawable.background_temp)
				.into((ImageView) findViewById(R.id.ivBackground));
		// Must run after setContentView, because reklama looks up the ad view by id.
		reklama();
		float sizeFont = DI.getSizeFont();
        Intent intent = getIntent();
		// -1 when the caller passed no "trackId" extra.
		int trackID = intent.getIntExtra("trackId", -1);
		voice = Settings.getInstance().getVoiceForTrackID(trackID);

		llMain = (RelativeLayout) findViewById(R.id.llMain);
		RelativeLayout llWorking = (RelativeLayout) findViewById(R.id.llWorking);
		listV_main = (ListView) findViewById(R.id.listV_main);

		SmoothButton bCreatePattern = (SmoothButton) findViewById(R.id.bCreatePattern);
		SmoothButton bClear = (SmoothButton) findViewById(R.id.bClear);
		SmoothButton bCheck = (SmoothButton) findViewById(R.id.bCheck);
		SmoothButton bHelp = (SmoothButton) findViewById(R.id.bHelp);

		llMain.setBackgroundColor(getResources().getColor(
				R.color.colorTransparent));

		bHelp.setImageDrawable(getResources().getDrawable(R.drawable.ic_help));
		ViewGroup.LayoutParams paramsIM = bHelp.getLayoutParams();
		// Help button is half the choice diameter on each side.
		paramsIM.width = Settings.getInstance().getDiameterChoice() / 2;
		paramsIM.height = Settings.getInstance().getDiameterChoice() / 2;
		bHelp.setOnClickListener(HelpClick);

		bCreatePattern.setmTextSize(sizeFont);
		bCreatePattern
				.setTextColor(getResources().getColor(R.color.colorSpinner));
		bCreatePattern.setmTextSize(sizeFont);

		ViewGroup.LayoutParams params = bCreatePattern.getLayoutParams();
		// Integer division; on a 1080x1920 display the button becomes 360x213 pixels.
		params.width = DI.getDisplayWidth() / 3;
		params.height = DI.getDisplayHeight() / 9;
		bCreatePattern.setLayoutParams(params);

		bClear.setImageDrawable(getResources().getDrawable(R.drawable.ic_check));
		ViewGroup.LayoutParams paramsC = bClear.getLayoutParams();
		// Square of one fourteenth of the display height, e.g. 1920 / 14 = 137 pixels per side;
		// bCheck below uses the same size.
		paramsC.width = DI.getDisplayHeight() / 14;
		paramsC.height = DI.getDisplayHeight() / 14;
		bClear.setLayoutParams(paramsC);

		bCheck.setImageDrawable(getResources().getDrawable(
				R.drawable.ic_done_all));
		ViewGroup.LayoutParams paramsCH = bCheck.getLayoutParams();
		paramsCH.width = DI.getDisplayHeight() / 14;
		paramsCH.height = DI.getDisplayHeight() / 14;
		bCheck.setLayoutParams(paramsCH);

		// Swallow clicks on the working area so they don't close the screen via llMain
		llWorking.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

			}
		});

		ViewGroup.LayoutParams param = llWorking.getLayoutParams();
		// Multiplies before dividing so the integer result stays exact; 1080 * 3 / 5 = 648 pixels.
		param.width = DI.getDisplayWidth() * 3 / 5;
		llWorking.setLayoutParams(param);

		TextView textView = (TextView) findViewById(R.id.tvTitle);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFont);

		bClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// After clearing, mode 1 adds back only the first row of the query, so the voice
				// ends with exactly one pattern unless the table is empty.
				RSM.clear();
				Settings.getInstance().Vibrator();
				ArrayList<ItemChRS> mList = GetSearchResults(1);
				listV_main.setAdapter(new ItemListChRS(
						ChoiceRhythmicStructure.this, mList));
			}
		});

		bCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears first so mode 2 can add every row once without duplicates; the voice ends
				// with all stored patterns.
				RSM.clear();
				Log.d("myLogs222777", "onCreate RSM = " + RSM.size());
				Settings.getInstance().Vibrator();
				ArrayList<ItemChRS> mList = GetSearchResults(2);
				listV_main.setAdapter(new ItemListChRS(
						ChoiceRhythmicStructure.this, mList));
			}
		});

		bCreatePattern.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                Settings.getInstance().Vibrator();
				// Starts the pattern editor through the context held by Settings; the "pname"
				// extra names the pattern table to edit.
				Intent intent = new Intent(Settings.getInstance().getContext(),
						EditRhythmicStructurePatterns.class);
				intent.putExtra("pname", "RhythmicStructureMotif");
				Settings.getInstance().getContext().startActivity(intent);
			}
		});

		// Taps on the root outside the working area close the screen; llWorking consumes its own
		// taps so they never reach here.
		llMain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                finish();
			}
		});


	}

	@Override
	protected void onPause() {
		if (mAdView != null) {
			mAdView.pause();
		}
		super.onPause();
		// Hides the root while paused; onResume shows it again.
		llMain.setVisibility(LinearLayout.GONE);
	}

	@Override
	public void onDestroy() {
		if (mAdView != null) {
			mAdView.destroy();
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
        Settings.getInstance().recordedTracker("screen ChoiceRhythmicStructure");
		llMain.setVisibility(LinearLayout.VISIBLE);
		// Mode 0 only marks rows and leaves RSM unchanged; rebuilding on every resume picks up
		// patterns added in the editor.
		ArrayList<ItemChRS> mList = GetSearchResults(0);
		listV_main
				.setAdapter(new ItemListChRS(ChoiceRhythmicStructure.this, mList));

		// mAdView is null only if the layout has no adView.
		if (mAdView != null) {
			mAdView.resume();
		}
	}

	/**
	 * Mode 0 marks rows whose id is already in RSM; mode 1 marks and adds only the first row; mode
	 * 2 marks and adds every row. Modes 1 and 2 append to RSM, so callers clear it first.
	 */
	private ArrayList<ItemChRS> GetSearchResults(int mode) {
		ArrayList<ItemChRS> results = new ArrayList<ItemChRS>();
		RSM = voice.RSMpossiblePattern;
		cursorPATTERN = Settings.getInstance().mDbHelper.fetchPATTERN(
				"RhythmicStructureMotif", "data DESC");
		// An empty table returns an empty list, and in modes 1 and 2 leaves RSM empty.
		if (cursorPATTERN.moveToFirst()) {
			do {
                int id = cursorPATTERN.getInt(cursorPATTERN.getColumnIndex("_id"));
				String name = cursorPATTERN.getString(cursorPATTERN.getColumnIndex("name"));
				String data = cursorPATTERN.getString(cursorPATTERN.getColumnIndex("data"));
				ItemChRS Search = new ItemChRS();
                Search.setIdPattern(id);
				Search.setName(name);
				Search.setData(data);
                if (mode == 0) {
					// Linear scan of the chosen patterns for each row; stops at the first id
					// match.
					for (int i = 0; i < RSM.size(); i++) {
						if (RSM.get(i).getID() == id) {
							Search.setSelectedPattern(true);
							break;
						}
					}
				} else if (mode == 1) {
					// True only while handling the first row, since results grows by one per row.
					if (results.size() < 1) {
						Search.setSelectedPattern(true);
						addPatternFromID(id, RSM);
					}
				} else if (mode == 2) {
					Search.setSelectedPattern(true);
					addPatternFromID(id, RSM);
				}
				results.add(Search);
			} while (cursorPATTERN.moveToNext());
		}
		cursorPATTERN.close();
		return results;
	}

	/**
	 * Loads one pattern row by id, builds a RhythmicStructureMotif from its data, name and id, and
	 * appends it; nothing checks whether that id is already in the list.
	 */
	public static void addPatternFromID(int pID, LinkedList<RhythmicStructureMotif> possiblePattern) {
        Cursor cursorPATTERN = Settings.getInstance().mDbHelper.fetchPATTERNid(Integer.toString(pID));
        // Reads the first row that the id query returns.
        cursorPATTERN.moveToFirst();
        int id = cursorPATTERN.getInt(cursorPATTERN.getColumnIndex("_id"));
        String name = cursorPATTERN.getString(cursorPATTERN.getColumnIndex("name"));
        String data = cursorPATTERN.getString(cursorPATTERN.getColumnIndex("data"));
        RhythmicStructureMotif RsMotif = new RhythmicStructureMotif(data, name, id);
        possiblePattern.add(RsMotif);
        cursorPATTERN.close();
	}

	/**
	 * Opens the help address stored in a string resource with ACTION_VIEW; the resolveActivity
	 * check skips startActivity when no installed app can handle the link, which would otherwise
	 * throw.
	 */
	private View.OnClickListener HelpClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String url;
			Settings.getInstance().Vibrator();
            Settings.getInstance().sendEventTracker("HELP", "HELP_ChoiceRhythmicStructure");
			url = getResources().getString(R.string.description_choicerhythmicstructure);
			Uri webpage = Uri.parse(url);
			Intent intentURL = new Intent(Intent.ACTION_VIEW, webpage);
			if (intentURL.resolveActivity(getPackageManager()) != null) {
				startActivity(intentURL);
			}
		}
	};

	/**
	 * Removes the pattern whose id equals the checkbox id, but never empties the list: with one
	 * pattern left it checks the box again instead.
	 */
	private void delPattern(CheckBox idc) {
		if (RSM.size() > 1) {
			for (int i = 0; i < RSM.size(); i++) {
				if (RSM.get(i).getID() == idc.getId()) {
					RSM.remove(i);
					break;
				}
			}
		} else {
			idc.setChecked(true);
		}
	}

	private void requestNewInterstitial() {
		// Uses the ad request built by Settings rather than a new one.
		final AdRequest adRequest = Settings.getInstance().getAdRequest();
		mInterstitialAd.loadAd(adRequest);
	}

	/**
	 * Hides the banner at first and loads ads only when getIsReklama returns true; the banner
	 * becomes visible only if the interstitial fails to load.
	 */
	private void reklama() {
		MobileAds.initialize(getApplicationContext(),
				"ca-app-pub-0000000000000000~0000000000");
		mAdView = (AdView) findViewById(R.id.adView);
		mAdView.setVisibility(AdView.GONE);
        boolean isReklama = Settings.getInstance().getIsReklama(this);
        if (isReklama) {
			AdRequest adRequest = new AdRequest.Builder().build();
			mAdView.loadAd(adRequest);
			mInterstitialAd = new InterstitialAd(this);
			mInterstitialAd.setAdUnitId(getString(R.string.banner_ad_unit_id));
			requestNewInterstitial();
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // Shows the banner as the fallback when the interstitial cannot load.
                    mAdView.setVisibility(AdView.VISIBLE);
                }
            });
		}
	}
}
