/*
 * Runs a landscape editor screen where the user builds a simple pattern from a mixing mode and a
 * signed step, then saves it through the Settings database helper if
 * CustomizePatterns2.testPatternFromData accepts it. The buttons keep the pattern in the static
 * string data as "mode~step~duration;" segments, and updateNotes turns that string into note
 * positions. A DrawingThread with its own looper owns the SurfaceView canvas. It redraws a staff
 * with two clef bitmaps in a self-repeating MSG_MOVE loop, and it takes MSG_CLEAR and MSG_ADD
 * messages from updateNotes. The UI thread and the drawing thread share static fields such as
 * mReceiver, mLocations and heightBetweenLines. updateNotes can run only after surfaceCreated has
 * started the thread and its looper has created mReceiver.
 */
package tech.jalrenex.mg.editpatterns;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Iterator;

import tech.jalrenex.mg.CustomizePatterns2;
import tech.jalrenex.mg.R;
import tech.jalrenex.mg.component.button.SmoothButton;
import tech.jalrenex.mg.core.data.Settings;
import tech.jalrenex.mg.util.DisplayInfo;

/**
 * The surface callbacks start and stop the drawing thread. The ViewFactory side supplies the
 * TextViews that the three TextSwitchers fade between.
 */
public class EditSimplePatterns extends Activity implements SurfaceHolder.Callback, ViewSwitcher.ViewFactory {
	/**
	 * Comes from DisplayInfo and is read by makeView, so it must be set before the setFactory
	 * calls below.
	 */
	private float sizeFont;
	/**
	 * Static because the static updateNotes writes the pattern title into it.
	 */
	private static TextSwitcher bNamePattern;
	private TextSwitcher tMixing, tRung;
	/**
	 * Stays null until onLooperPrepared runs on the drawing thread.
	 */
	private static Handler mReceiver; //объект для общения с потоком рисования
	private static DrawingThread mThread; //поток рисования
	private AdView mAdView;
	private InterstitialAd mInterstitialAd;
	private static SurfaceView mSurface;

	/**
	 * Mixing mode, stepped by the arrow buttons between 0 and pnum. Modes 0, 1 and 2 give maxRung
	 * 12, 11 and 10. In mode 3, updateNotes hides the step row and leaves the step out of the
	 * title.
	 */
	private static int firstValuePattern = 0;
	/**
	 * Signed step. The buttons keep it within -maxRung..maxRung and step over zero.
	 */
	private static int secondValuePattern;
	/**
	 * Upper bound for the mixing mode: 1 when pname is "SimplePatterns", 2 for any other name.
	 */
	private int pnum;
	private static int maxRung;
	/**
	 * Encoded pattern: segments are split on ';' and fields on '~' as mode, step and duration
	 * code. Every button rewrites it as one segment with duration 1.
	 */
	private static String data;
	private static String pname;
	/**
	 * Rightmost x reached by the notes in any frame so far; it only grows.
	 */
	private static int maxX = 0;
	/**
	 * Bitmap index sent with each MSG_ADD. Duration code "1" gives 2, "2" gives 1 and "4" gives 0.
	 */
	private static int selectedNote;
	private static RelativeLayout llRung;

	/**
	 * Reference note number. updateNotes resets it to 69, and mode-0 segments move it by their
	 * step.
	 */
	private static int startNote;

	/**
	 * Items are added, cleared and iterated only inside handleMessage, so all list changes after
	 * onCreate happen on the drawing thread.
	 */
	private static ArrayList<DrawingItem> mLocations; //список нот
	private static final int MSG_ADD = 100;
	private static final int MSG_MOVE = 101;
	private static final int MSG_CLEAR = 102;

	/**
	 * When true, the item at editableNote is drawn through updateColorBitmap instead of its plain
	 * bitmap.
	 */
	private static boolean ADD = false;
	/**
	 * Set by each DrawingItem constructor. MSG_ADD appends the item only when its numNote came out
	 * positive.
	 */
	private static boolean addNewNote;
	/**
	 * Index of the last list item, updated after every MSG_ADD.
	 */
	private static int editableNote;

	/**
	 * Staff spacing in pixels, set by updateSize to the surface height / 27. It stays 0 until
	 * surfaceChanged has run.
	 */
	private static int heightBetweenLines;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		setContentView(R.layout.activity_edit_simple_patterns);

		DisplayInfo displayInfo = new DisplayInfo(this);

		// The background is decoded at a quarter of the screen size, with a placeholder shown
		// while Picasso loads it.
		Picasso.with(this).load(R.drawable.background).placeholder(R.drawable.background_temp).resize(displayInfo.getDisplayWidth()/4, displayInfo.getDisplayHeight()/4).into((ImageView)findViewById(R.id.ivBackground));
		reklama();

		sizeFont = displayInfo.getSizeFont();
		tMixing = (TextSwitcher) findViewById(R.id.tMixing);
		tRung = (TextSwitcher) findViewById(R.id.tRung);
		bNamePattern = (TextSwitcher) findViewById(R.id.bNamePattern);
		final SmoothButton bLeft = (SmoothButton) findViewById(R.id.bLEFT);
		final SmoothButton bRight = (SmoothButton) findViewById(R.id.bRIGHT);
		final SmoothButton bRungPlus = (SmoothButton) findViewById(R.id.bRungPlus);
		final SmoothButton bRungMinus = (SmoothButton) findViewById(R.id.bRungMinus);
		mSurface = (SurfaceView) findViewById (R.id.surface);
		SmoothButton bSave = (SmoothButton) findViewById(R.id.bSave);
		RelativeLayout llMain = (RelativeLayout) findViewById(R.id.llMain);
		RelativeLayout llWorking = (RelativeLayout) findViewById(R.id.llWorking);
		llRung = (RelativeLayout) findViewById(R.id.llRung);

		llMain.setBackgroundColor(getResources().getColor(R.color.colorTransparent));
		bSave.setTextColor(getResources().getColor(R.color.colorSpinner));
		bSave.setmTextSize(sizeFont);
		// The save button is a third of the display width and a ninth of its height. The square
		// icon buttons below use height/9 on both sides.
		ViewGroup.LayoutParams lp = bSave.getLayoutParams();
		lp.width = displayInfo.getDisplayWidth()/3;
		lp.height = displayInfo.getDisplayHeight()/9;
		bSave.setLayoutParams(lp);

		bRight.setImageDrawable(getResources().getDrawable(R.drawable.ic_right2));
		lp = bRight.getLayoutParams();
		lp.width = displayInfo.getDisplayHeight()/9;
		lp.height = displayInfo.getDisplayHeight()/9;
		bRight.setLayoutParams(lp);

		bLeft.setImageDrawable(getResources().getDrawable(R.drawable.ic_left));
		lp = bLeft.getLayoutParams();
		lp.width = displayInfo.getDisplayHeight()/9;
		lp.height = displayInfo.getDisplayHeight()/9;
		bLeft.setLayoutParams(lp);

		bRungPlus.setImageDrawable(getResources().getDrawable(R.drawable.ic_plus2));
		lp = bRungPlus.getLayoutParams();
		lp.width = displayInfo.getDisplayHeight()/9;
		lp.height = displayInfo.getDisplayHeight()/9;
		bRungPlus.setLayoutParams(lp);

		bRungMinus.setImageDrawable(getResources().getDrawable(R.drawable.ic_minus));
		lp = bRungMinus.getLayoutParams();
		lp.width = displayInfo.getDisplayHeight()/9;
		lp.height = displayInfo.getDisplayHeight()/9;
		bRungMinus.setLayoutParams(lp);

		// The minus button turns its icon by 180 degrees.
		bRungMinus.setRotation(180);

		Intent intent = getIntent();
		data = intent.getStringExtra("data");
		pname = intent.getStringExtra("pname");
		// pname must be present in the intent, because equals is called on it directly.
		if(pname.equals("SimplePatterns")) {pnum = 1;}
		else  pnum = 2;

		mLocations = new ArrayList<>();

		// Only the first segment is read here. For example, "1~-3~1;" gives mode 1, step -3 and
		// maxRung 11.
		if(data != null) {
			String[] segments = data.split(";");
			String[] fields = segments[0].split("~");
			firstValuePattern = Integer.parseInt(fields[0]);
			secondValuePattern = Integer.parseInt(fields[1]);
			if(firstValuePattern == 0) maxRung = 12;
			else if(firstValuePattern == 1) maxRung = 11;
			else if(firstValuePattern == 2) maxRung = 10;
		} else {
			firstValuePattern = 0;
			secondValuePattern = 1;
			maxRung = 12;
			// Without incoming data, the default pattern becomes "0~1~1;".
			data = firstValuePattern + "~" + secondValuePattern + "~" + 1 + ";";
		}

		tMixing.setFactory(this);
		// One pair of fade animations is shared by all three switchers.
		Animation in = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
		Animation out = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
		tMixing.setInAnimation(in);
		tMixing.setOutAnimation(out);
		tMixing.setText(mixingIntToText(firstValuePattern));

		tRung.setFactory(this);
		tRung.setInAnimation(in);
		tRung.setOutAnimation(out);
		tRung.setText(String.valueOf(secondValuePattern));

		bNamePattern.setFactory(this);
		bNamePattern.setInAnimation(in);
		bNamePattern.setOutAnimation(out);


		// A tap on the outer layout closes the screen.
		llMain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// This empty listener consumes taps on the working panel, so they don't reach llMain and
		// close the screen.
		llWorking.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		lp = llWorking.getLayoutParams();
		lp.width = displayInfo.getDisplayWidth()*3/5;
		llWorking.setLayoutParams(lp);
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFont);


		bSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Settings.getInstance().Vibrator();
				// Saves and closes only when the check returns 0; any other result shows a toast
				// and keeps the editor open.
				if (CustomizePatterns2.testPatternFromData(pname, data) == 0) {
					Settings.getInstance().mDbHelper.createPattern(pname, "NEW", data, "0", "0", "0");
					finish();
				} else {
					Toast toast = Toast.makeText(Settings.getInstance().getContext(), R.string.Toast7, Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}
		});


		bRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Settings.getInstance().Vibrator();
				// When the mode changes, the step is clamped into the new range. For example, mode
				// 0 with step 12 moves to mode 1, maxRung becomes 11 and the step becomes 11; a
				// step of -12 becomes -11.
				if(firstValuePattern < pnum) {
					firstValuePattern++;
					tMixing.setText(mixingIntToText(firstValuePattern));
					if(firstValuePattern == 0) maxRung = 12;
					else if(firstValuePattern == 1) maxRung = 11;
					else if(firstValuePattern == 2) maxRung = 10;
					if(secondValuePattern > maxRung) secondValuePattern = maxRung;
					if(secondValuePattern < 0 - maxRung) secondValuePattern = 0 - maxRung;
					// Guard that keeps the step nonzero after clamping.
					if(secondValuePattern == 0) secondValuePattern++;
					tRung.setText(String.valueOf(secondValuePattern));
					// Rebuilding data drops any extra segments, and updateNotes then redraws from
					// the single new segment.
					data = firstValuePattern + "~" + secondValuePattern + "~" + 1 + ";";
					updateNotes();
				}
			}
		});

		bLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Settings.getInstance().Vibrator();
				// Mirror of the right arrow: the mode goes down to 0, and the same clamping rules
				// apply.
				if(firstValuePattern > 0) {
					firstValuePattern--;
					tMixing.setText(mixingIntToText(firstValuePattern));
					if(firstValuePattern == 0) maxRung = 12;
					else if(firstValuePattern == 1) maxRung = 11;
					else if(firstValuePattern == 2) maxRung = 10;
					if(secondValuePattern > maxRung) secondValuePattern = maxRung;
					if(secondValuePattern < 0-maxRung) secondValuePattern = 0-maxRung;
					if(secondValuePattern == 0) secondValuePattern++;
					tRung.setText(String.valueOf(secondValuePattern));
					data = firstValuePattern + "~" + secondValuePattern + "~" + 1 + ";";
					updateNotes();
				}
			}
		});

		bRungPlus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Settings.getInstance().Vibrator();
				// The bound is checked before the increment, so the step can reach maxRung
				// exactly. From -1 it goes to 0 and then straight to 1.
				if(secondValuePattern < maxRung) {
					secondValuePattern++;
					if(secondValuePattern == 0) secondValuePattern++;
					tRung.setText(String.valueOf(secondValuePattern));
					data = firstValuePattern + "~" + secondValuePattern + "~" + 1 + ";";
					updateNotes();
				}
			}
		});

		bRungMinus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Settings.getInstance().Vibrator();
				// Going down from 1 skips 0 and lands on -1, so the lowest reachable value is
				// -maxRung.
				if(secondValuePattern > 0-maxRung) {
					secondValuePattern--;
					if(secondValuePattern == 0) secondValuePattern--;
					tRung.setText(String.valueOf(secondValuePattern));
					data = firstValuePattern + "~" + secondValuePattern + "~" + 1 + ";";
					updateNotes();
				}
			}
		});

		// The drawing thread is created only when the surface reports it exists.
		mSurface.getHolder().addCallback (this);
		mSurface.setDrawingCacheEnabled(true);
		mSurface.buildDrawingCache();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Settings.getInstance().recordedTracker("screen EditorSimplePatterns");
		if (mAdView != null) {
			mAdView.resume();
		}
	}

	@Override
	public void onPause() {
		// The banner is paused before the activity's own pause.
		if (mAdView != null) {
			mAdView.pause();
		}
		super.onPause();
	}

	/** Called before the activity is destroyed. */
	@Override
	public void onDestroy() {
		// Destroy the AdView.
		if (mAdView != null) {
			mAdView.destroy();
		}
		// The static views are dropped so that the closed screen can be freed.
		bNamePattern = null;
		llRung = null;
		mSurface = null;
		super.onDestroy();
	}


	/**
	 * Mode 0 and any value other than 1, 2 or 3 give String11. Modes 1, 2 and 3 replace it with
	 * String12, String13 and String16.
	 */
	private static String mixingIntToText(int mixing) {
		String res = Settings.getInstance().getContext().getString(R.string.String11);
		if(mixing == 1) res = Settings.getInstance().getContext().getString(R.string.String12);
		if(mixing == 2) res = Settings.getInstance().getContext().getString(R.string.String13);
		if(mixing == 3) res = Settings.getInstance().getContext().getString(R.string.String16);
		return res;
	}

	/**
	 * Inverse of the DrawingItem table. res[0] is the half-spacing position from the top, 0 to 48,
	 * and res[1] is 1 for the numbers the drawing code marks with a sign. For example, 69 gives
	 * {22,0} and 70 gives {22,1}. Numbers outside 24..107 give {0,0}.
	 */
	private static int[] getNumLinesFromNumNote(int numNote) {
		int res[]= new int[2];//0 - линия, 1 - true/false черта
		if(numNote ==107) {res[0]=0;	res[1]=0;}
		if(numNote ==106) { res[0] = 1; res[1] = 1; }
		if(numNote ==105) { res[0] = 1; res[1] = 0; }
		if(numNote ==104) { res[0] = 2; res[1] = 1; }
		if(numNote ==103) { res[0] = 2; res[1] = 0; }
		if(numNote ==102) { res[0] = 3; res[1] = 1; }
		if(numNote ==101) { res[0] = 3; res[1] = 0; }
		if(numNote ==100) { res[0] = 4; res[1] = 0; }
		if(numNote == 99) { res[0] = 5; res[1] = 1; }
		if(numNote == 98) { res[0] = 5; res[1] = 0; }
		if(numNote == 97) { res[0] = 6; res[1] = 1; }
		if(numNote == 96) { res[0] = 6; res[1] = 0; }
		if(numNote == 95) { res[0] = 7; res[1] =0; }
		if(numNote == 94) { res[0] = 8; res[1] = 1; }
		if(numNote == 93) { res[0] = 8; res[1] = 0; }
		if(numNote == 92) { res[0] = 9; res[1] = 1; }
		if(numNote == 91) { res[0] = 9; res[1] = 0; }
		if(numNote == 90) { res[0] = 10; res[1] = 1; }
		if(numNote == 89) { res[0] = 10; res[1] = 0; }
		if(numNote == 88) { res[0] = 11; res[1] =0; }
		if(numNote == 87) { res[0] = 12; res[1] = 1; }
		if(numNote == 86) { res[0] = 12; res[1] = 0; }
		if(numNote == 85) { res[0] = 13; res[1] = 1; }
		if(numNote == 84) { res[0] = 13; res[1] = 0; }
		if(numNote == 83) { res[0] = 14; res[1] = 0; }
		if(numNote == 82) { res[0] = 15; res[1] = 1; }
		if(numNote == 81) { res[0] = 15; res[1] = 0; }
		if(numNote == 80) { res[0] = 16; res[1] = 1; }
		if(numNote == 79) { res[0] = 16; res[1] =0; }
		if(numNote == 78) { res[0] = 17; res[1] = 1; }
		if(numNote == 77) { res[0] = 17; res[1] = 0; }
		if(numNote == 76) { res[0] = 18; res[1] = 0; }
		if(numNote == 75) { res[0] = 19; res[1] = 1; }
		if(numNote == 74) { res[0] = 19; res[1] = 0; }
		if(numNote == 73) { res[0] = 20; res[1] = 1; }
		if(numNote == 72) { res[0] = 20; res[1] = 0; }
		if(numNote == 71) { res[0] = 21; res[1] = 0; }
		if(numNote == 70) { res[0] = 22; res[1] = 1; }
		if(numNote == 69) { res[0] = 22; res[1] = 0; }
		if(numNote == 68) { res[0] = 23; res[1] = 1; }
		if(numNote == 67) { res[0] = 23; res[1] = 0; }
		if(numNote == 66) { res[0] = 24; res[1] = 1; }
		if(numNote == 65) { res[0] = 24; res[1] = 0; }
		if(numNote == 64) { res[0] = 25; res[1] = 0; }
		if(numNote == 63) { res[0] = 26; res[1] = 1; }
		if(numNote == 62) { res[0] = 26; res[1] = 0; }
		if(numNote == 61) { res[0] = 27; res[1] = 1; }
		if(numNote == 60) { res[0] = 27; res[1] = 0; }
		if(numNote == 59) { res[0] = 28; res[1] = 0; }
		if(numNote == 58) { res[0] = 29; res[1] = 1; }
		if(numNote == 57) { res[0] = 29; res[1] = 0; }
		if(numNote == 56) { res[0] = 30; res[1] = 1; }
		if(numNote == 55) { res[0] = 30; res[1] = 0; }
		if(numNote == 54) { res[0] = 31; res[1] = 1; }
		if(numNote == 53) { res[0] = 31; res[1] = 0; }
		if(numNote == 52) { res[0] = 32; res[1] = 0; }
		if(numNote == 51) { res[0] = 33; res[1] = 1; }
		if(numNote == 50) { res[0] = 33; res[1] = 0; }
		if(numNote == 49) { res[0] = 34; res[1] = 1; }
		if(numNote == 48) { res[0] = 34; res[1] = 0; }
		if(numNote == 47) { res[0] = 35; res[1] = 0; }
		if(numNote == 46) { res[0] = 36; res[1] = 1; }
		if(numNote == 45) { res[0] = 36; res[1] = 0; }
		if(numNote == 44) { res[0] = 37; res[1] = 1; }
		if(numNote == 43) { res[0] = 37; res[1] = 0; }
		if(numNote == 42) { res[0] = 38; res[1] = 1; }
		if(numNote == 41) { res[0] = 38; res[1] = 0; }
		if(numNote == 40) { res[0] = 39; res[1] = 0; }
		if(numNote == 39) { res[0] = 40; res[1] = 1; }
		if(numNote == 38) { res[0] = 40; res[1] = 0; }
		if(numNote == 37) { res[0] = 41; res[1] = 1; }
		if(numNote == 36) { res[0] = 41; res[1] = 0; }
		if(numNote == 35) { res[0] = 42; res[1] = 0; }
		if(numNote == 34) { res[0] = 43; res[1] = 1; }
		if(numNote == 33) { res[0] = 43; res[1] = 0; }
		if(numNote == 32) { res[0] = 44; res[1] = 1; }
		if(numNote == 31) { res[0] = 44; res[1] = 0; }
		if(numNote == 30) { res[0] = 45; res[1] = 1; }
		if(numNote == 29) { res[0] = 45; res[1] = 0; }
		if(numNote == 28) { res[0] = 46; res[1] = 0; }
		if(numNote == 27) { res[0] = 47; res[1] = 1; }
		if(numNote == 26) { res[0] = 47; res[1] = 0; }
		if(numNote == 25) { res[0] = 48; res[1] = 1; }
		if(numNote == 24) { res[0] = 48; res[1] = 0; }
		return res;
	}

	/**
	 * Requires mThread, mReceiver and a nonzero heightBetweenLines. Every segment needs three '~'
	 * fields. It changes views, so it must run on the UI thread.
	 */
	public static void updateNotes(){
		String str = mixingIntToText(firstValuePattern);
		if(firstValuePattern != 3) {
			if (secondValuePattern > 0)
				str = str + " " + Settings.getInstance().getContext().getString(R.string.String14) + " " + secondValuePattern;
			else
				str = str + " " + Settings.getInstance().getContext().getString(R.string.String15) + " " + secondValuePattern * (-1);
		}
		bNamePattern.setText(str);
		// The step row is hidden only in mode 3.
		llRung.setVisibility(firstValuePattern == 3 ? LinearLayout.GONE : LinearLayout.VISIBLE);
		// The clear goes through the same handler queue as the adds below, so it runs before them.
		mThread.clearNotes();
		startNote = 69;
		float hs = heightBetweenLines / 2f;
		selectedNote = 2;
		// The first note is sent with arg1 as the sign flag, arg2 as the pixel y and obj as the
		// boxed bitmap index. With a spacing of 20, note 69 sits at position 22, so y =
		// round(22*10) + 1 = 221.
		Message msg = Message.obtain(mReceiver, MSG_ADD, getNumLinesFromNumNote(startNote)[1], Math.round(getNumLinesFromNumNote(startNote)[0] * hs) + 1, selectedNote);
		mReceiver.sendMessage(msg);

		String[] Notes = data.split(";");
		for(String note : Notes) {
			String[] part = note.split("~");
			if(part[2].equals("1")) selectedNote = 2;
			else if(part[2].equals("2")) selectedNote = 1;
			else if(part[2].equals("4")) selectedNote = 0;
			// Mode 0 moves the reference note itself. With a step of 3 and a spacing of 20, the
			// note becomes 72 at position 20, y = 201, and DrawingItem maps round(201/10) = 20
			// back to 72.
			if(part[0].equals("0")) {
				startNote = startNote + Integer.parseInt(part[1]);
				msg = Message.obtain(mReceiver, MSG_ADD, getNumLinesFromNumNote(startNote)[1],	Math.round(getNumLinesFromNumNote(startNote)[0] * hs) + 1, selectedNote);
				mReceiver.sendMessage(msg);
			}
			else if(part[0].equals("1")) {
				msg = Message.obtain(mReceiver, MSG_ADD, getNumLinesFromNumNote(startNote)[1],	Math.round(getNumLinesFromNumNote(startNote)[0] * hs - Integer.parseInt(part[1]) * hs) + 1, selectedNote);
				mReceiver.sendMessage(msg);
			}
			else if(part[0].equals("2")) {
				msg = Message.obtain(mReceiver, MSG_ADD, 0, Math.round(getNumLinesFromNumNote(startNote)[0] * hs - heightBetweenLines * Integer.parseInt(part[1])) + 1, selectedNote);
				mReceiver.sendMessage(msg);
			}
			else if(part[0].equals("3")) {
				msg = Message.obtain(mReceiver, MSG_ADD, 0, Math.round(getNumLinesFromNumNote(startNote)[0] * hs - heightBetweenLines * Integer.parseInt(part[1])) + 1, selectedNote);
				mReceiver.sendMessage(msg);
			}
		}
	}

	@Override
	public void surfaceCreated (SurfaceHolder holder) {
		// порождаем поток рисования

		ViewGroup.LayoutParams lp = mSurface.getLayoutParams();
		lp.width = mSurface.getHeight();
		lp.height = mSurface.getHeight();
		mSurface.setLayoutParams(lp);

		mThread = new DrawingThread (holder);
		mThread.start();
	}

	@Override
	public void surfaceChanged (SurfaceHolder holder, int format, int width, int height) {
		// такое может случится, если изменится формат поверхности или ее размеры
		mThread.updateSize (width, height);
	}

	@Override
	public void surfaceDestroyed (SurfaceHolder holder) {
		// Once mThread is null, updateNotes must not run until a new surface starts another
		// thread.
		mThread.quit();
		mThread = null;
	}

	private void requestNewInterstitial() {
		mInterstitialAd.loadAd(Settings.getInstance().getAdRequest());
	}

	/**
	 * The banner starts hidden, and nothing loads unless Settings reports that ads are enabled.
	 */
	private void reklama() {
		MobileAds.initialize(getApplicationContext(), "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");
		mAdView = (AdView) findViewById(R.id.adView);
		mAdView.setVisibility(View.GONE);
		if (Settings.getInstance().getIsReklama(this)) {
			AdRequest adRequest = new AdRequest.Builder().build();
			mAdView.loadAd(adRequest);
			mInterstitialAd = new InterstitialAd(this);
			mInterstitialAd.setAdUnitId(getString(R.string.banner_ad_unit_id));
			requestNewInterstitial();
			mInterstitialAd.setAdListener(new AdListener() {
				@Override
				public void onAdFailedToLoad(int errorCode) {
					// The banner becomes visible only when the interstitial fails to load.
					mAdView.setVisibility(View.VISIBLE);
				}
			});
		}
	}

	/**
	 * handleMessage runs on this thread's looper, so drawing and list changes stay off the UI
	 * thread.
	 */
	private static class DrawingThread extends HandlerThread implements Handler.Callback  {
		private SurfaceHolder mDrawingSurface;
		private int mDrawingWidth, mDrawingHeight;
		private int stanHeight;
		private Paint mPaint;
		private Paint mPaintLineBLACK;
		private Paint mPaintLineGRAY;
		private int xStart, yStart, xFinish;
		private int distanceBetweenNotes;
		/**
		 * Carries from one note to the next within a frame: a plain note that follows a marked one
		 * gets the second sign bitmap. It is reset at the start of each frame.
		 */
		private boolean presenceAdditionalSignBeforeNote=false;

		public DrawingThread (SurfaceHolder holder) {
			super ("DrawingThread");
			mDrawingSurface = holder;

			mPaint = new Paint (Paint.ANTI_ALIAS_FLAG);
			mPaintLineBLACK = new Paint();
			mPaintLineBLACK.setColor(Color.BLACK);
			mPaintLineBLACK.setStrokeWidth(1);
			mPaintLineGRAY = new Paint();
			mPaintLineGRAY.setColor(Color.GRAY);
			mPaintLineGRAY.setStrokeWidth(1);
		}

		@Override
		protected void onLooperPrepared () {
			// The handler can only be made here, once this thread's looper exists. Sending
			// MSG_MOVE starts the redraw loop, and updateNotes depends on mReceiver being set.
			// updateNotes changes views, so it is posted to the UI thread.
			mReceiver = new Handler (getLooper(), this);

			// отправляем первое сообщение самому себе
			mReceiver.sendEmptyMessage (MSG_MOVE);
			if(data != null) mSurface.post(new Runnable() {
				@Override
				public void run() {
					updateNotes();
				}
			});
		}

		@Override
		public boolean quit() {
			// Dropping the pending messages first stops the self-renewing MSG_MOVE chain before
			// the looper quits.
			mReceiver.removeCallbacksAndMessages (null);
			return super.quit();
		}

		@Override
		public boolean handleMessage (Message msg) {
			switch (msg.what) {
				case MSG_ADD:
					// Built on this thread because the constructor reads heightBetweenLines and
					// loads the note bitmap. editableNote moves even when the item is not
					// appended.
					DrawingItem drawingItem = new DrawingItem(msg.arg1, msg.arg2, (Integer) msg.obj);
					if(addNewNote) mLocations.add(drawingItem);
					editableNote = mLocations.size()-1;
					break;
				case MSG_MOVE:
					Canvas canvas = mDrawingSurface.lockCanvas ();
					// When no canvas is available, drawing is skipped, but the re-send at the end
					// still keeps the loop alive.
					if(canvas == null) break;
					canvas.drawColor (Settings.getInstance().getResources().getColor(R.color.colorBackground));

					int indexX = xStart;
					int lines = yStart;
					for(int i=0; i<26; i++) {
						if(i>0) {
							if((i > 0 && i < 6) || (i > 7 && i < 13) || (i > 13 && i < 19) || (i > 20))
								canvas.drawLine(indexX, lines, xFinish, lines, mPaintLineBLACK);
							else
								canvas.drawLine(indexX, lines, xFinish, lines, mPaintLineGRAY);
						}
						lines = lines + heightBetweenLines;
					}

					// Both clef bitmaps are sized and placed in multiples of the spacing. The
					// notes start after the second clef's width plus one note gap.
					float scaledSize = heightBetweenLines*7.32f;
					int leftCleft = distanceBetweenNotes + indexX;
					int topClef = heightBetweenLines/2+ heightBetweenLines*6 + yStart;
					Bitmap newBitmapClef = Settings.getInstance().getBitmapClefResize(0, scaledSize);
					canvas.drawBitmap(newBitmapClef, leftCleft, topClef, mPaint);
					scaledSize = heightBetweenLines*3.36f;
					int topClef2 = heightBetweenLines*14 + yStart;
					newBitmapClef = Settings.getInstance().getBitmapClefResize(1, scaledSize);
					canvas.drawBitmap(newBitmapClef, leftCleft, topClef2, mPaint);
					indexX = leftCleft + newBitmapClef.getWidth() + distanceBetweenNotes;

					try {
						presenceAdditionalSignBeforeNote = false;
						int i = 0;
						for (Iterator<DrawingItem> iter = mLocations.iterator(); iter.hasNext(); ) {
							DrawingItem location = iter.next();
							// beginningNote and endNote record each note's horizontal span in the
							// current frame.
							location.beginningNote = indexX;
							i++;
							//Добавочная линия
							if(location.numNote > 104) canvas.drawLine(indexX - distanceBetweenNotes/2, yStart, indexX + location.bitmapNote.getWidth() + distanceBetweenNotes/2, yStart, mPaintLineGRAY);
							//Диезы и бемоли
							if (location.numNote == 1 || location.numNote == 3 || location.numNote == 6 || location.numNote == 8 || location.numNote == 10 || location.numNote == 13 || location.numNote == 15 || location.numNote == 18 || location.numNote == 20 || location.numNote == 22 || location.numNote == 25 || location.numNote == 27 || location.numNote == 30 || location.numNote == 32 || location.numNote == 34
									|| location.numNote == 37 || location.numNote == 39 || location.numNote == 42 || location.numNote == 44 || location.numNote == 46 || location.numNote == 49 || location.numNote == 51 || location.numNote == 54 || location.numNote == 56 || location.numNote == 58 || location.numNote == 61 || location.numNote == 63
									|| location.numNote == 66 || location.numNote == 68 || location.numNote == 70 || location.numNote == 73 || location.numNote == 75 || location.numNote == 78 || location.numNote == 80 || location.numNote == 82 || location.numNote == 85 || location.numNote == 87 || location.numNote == 90 || location.numNote == 92 || location.numNote == 94
									|| location.numNote == 97 || location.numNote == 99|| location.numNote == 102 || location.numNote == 104 || location.numNote == 106 || location.numNote == 109 || location.numNote == 111 || location.numNote == 114 || location.numNote == 116 || location.numNote == 118 || location.numNote == 121 || location.numNote == 123 || location.numNote == 126) {
								// With y = locationY - 3 spacings from DrawingItem, the sign's top
								// works out to locationY - spacing/2, and the sign is 2 spacings
								// tall.
								presenceAdditionalSignBeforeNote = true;
								int sizeAddS = heightBetweenLines * 2;
								int topAddS = (location.y - (sizeAddS-heightBetweenLines)/2) + heightBetweenLines*3;
								Bitmap newBitmap = Settings.getInstance().getBitmapAdditionalSymbolResize(0, sizeAddS);
								// i counts from 1, so i == editableNote + 1 selects the list item
								// at index editableNote.
								if((i==editableNote+1) && (ADD)) {
									canvas.drawBitmap(updateColorBitmap(newBitmap), indexX, topAddS, mPaint);
								} else {
									canvas.drawBitmap(newBitmap, indexX, topAddS, mPaint);
								}
								indexX = indexX + newBitmap.getWidth() + distanceBetweenNotes/4;
							} else {
								if(presenceAdditionalSignBeforeNote) {
									presenceAdditionalSignBeforeNote = false;
									int sizeAddS = heightBetweenLines * 2;
									int topAddS = (location.y - (sizeAddS-heightBetweenLines)/2) + heightBetweenLines*3;
									Bitmap newBitmap = Settings.getInstance().getBitmapAdditionalSymbolResize(1, sizeAddS);
									if((i==editableNote+1) && (ADD)) {
										canvas.drawBitmap(updateColorBitmap(newBitmap), indexX, topAddS, mPaint);
									} else {
										canvas.drawBitmap(newBitmap, indexX, topAddS, mPaint);
									}
									indexX = indexX + newBitmap.getWidth() + distanceBetweenNotes/4;
								}
							}
							//Выбранная нота
							if((i==editableNote+1) && (ADD)) {
								canvas.drawBitmap(updateColorBitmap(location.bitmapNote), indexX, location.y, mPaint);
							} else {
								canvas.drawBitmap(location.bitmapNote, indexX, location.y, mPaint);
							}
							// Each note advances x by its width plus two note gaps.
							indexX = indexX + location.bitmapNote.getWidth() + distanceBetweenNotes*2;
							location.endNote = indexX;
						}
					} catch (Exception e) {
						// A failure while drawing a note is printed, and the canvas is still
						// unlocked and posted below.
						e.printStackTrace();
					}
					if(indexX > maxX) maxX = indexX;
					mDrawingSurface.unlockCanvasAndPost (canvas);
					break;
				case MSG_CLEAR:
					mLocations.clear();
					break;
			}

			// снова отправляем это сообщение самому себе
			mReceiver.sendEmptyMessage (MSG_MOVE);
			return true;
		}

		/**
		 * Returns a new ARGB_8888 bitmap of the same size with every pixel passed through swapGB.
		 * The source bitmap is left unchanged.
		 */
		private Bitmap updateColorBitmap(Bitmap b) {
			int       w = b.getWidth(), h = b.getHeight();
			Bitmap newB = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888); // новое изображение того же размера

			int[] pix = new int[w * h];
			b.getPixels(pix, 0, w, 0, 0, w, h); // получить массив пикселей

			int[] convPix = new int[w * h]; // и выделить память для конвертации
			swapGB(pix, convPix);                                // перестановка цветов

			newB.setPixels (convPix, 0, w, 0, 0, w, h); // записать изменённые пиксели в новое изображение
			return newB;
		}
		/**
		 * With both masks 0, ~0 keeps every bit, so each output pixel is the input ORed with
		 * itself shifted one byte left and one byte right. The right shift keeps the sign. For
		 * example, opaque black 0xFF000000 becomes 0xFFFF0000, and a fully transparent 0 stays 0.
		 */
		private void swapGB (int[] pixIn, int[] pixOut) {
			int cGreen = 0; // computed Green
			int cBlue = 0; // computed Blue

			for (int i = 0; i < pixIn.length; i++) {
				pixOut[i] = (( pixIn[i] & ~cGreen) |
						((pixIn[i] & ~cBlue) << 8) |
						((pixIn[i] & ~cBlue) >> 8));
			}
		}

		/**
		 * With a height of 540, the spacing is 20 and the note gap is 10, the staff starts at y
		 * 20, and the lines run from x 10 to width - 10. The last staff line lands at 20 + 25*20 =
		 * 520.
		 */
		private void updateSize(int w, int h) {
			mDrawingWidth = w; mDrawingHeight = h;
			stanHeight = mDrawingHeight;
			xStart = 10; xFinish = mDrawingWidth - xStart;
			heightBetweenLines = stanHeight/27;
			distanceBetweenNotes = heightBetweenLines/2;
			yStart = heightBetweenLines;
		}

		/**
		 * Sent as a message so the clear runs on the drawing thread and in queue order with the
		 * adds.
		 */
		public void clearNotes() {
			Message msg = Message.obtain(mReceiver, MSG_CLEAR);
			mReceiver.sendMessage(msg);
		}

		/**
		 * Computes a note bitmap for duration 4, plus a sign bitmap when the note number is in the
		 * marked list, using the same chaining through presenceAdditionalSignBeforeNote as the
		 * draw loop.
		 */
		private class Score {
			int Note;
			int Duration;
			int positionY;
			int heightNote;
			Bitmap bitmapNote;
			boolean additionalSignBeforeNote;
			int heightAdditionalSymbol;
			int positionYAdditionalSymbol;
			Bitmap bitmapAdditionalSymbol;

			public Score(int fNote, int fDuration, int fpositionY) {
				Note = fNote; Duration = fDuration; positionY = fpositionY;
				if (Duration == 4) {
					heightNote = heightBetweenLines;
					bitmapNote = Settings.getInstance().getBitmapNoteResize(0, heightNote);
				}
				//Диезы и бемоли
				if (Note == 1 || Note == 3 || Note == 6 || Note == 8 || Note == 10 || Note == 13 || Note == 15 || Note == 18 || Note == 20 || Note == 22 || Note == 25 || Note == 27 || Note == 30 || Note == 32 || Note == 34
						|| Note == 37 || Note == 39 || Note == 42 || Note == 44 || Note == 46 || Note == 49 || Note == 51 || Note == 54 || Note == 56 || Note == 58 || Note == 61 || Note == 63
						|| Note == 66 || Note == 68 || Note == 70 || Note == 73 || Note == 75 || Note == 78 || Note == 80 || Note == 82 || Note == 85 || Note == 87 || Note == 90 || Note == 92 || Note == 94
						|| Note == 97 || Note == 99 || Note == 102 || Note == 104 || Note == 106 || Note == 109 || Note == 111 || Note == 114 || Note == 116 || Note == 118 || Note == 121 || Note == 123 || Note == 126) {
					// This writes the thread's shared flag, so building a Score affects the sign
					// choice of the next Score.
					presenceAdditionalSignBeforeNote = true;
					additionalSignBeforeNote = true;
					heightAdditionalSymbol = heightBetweenLines*2;
					positionYAdditionalSymbol = positionY -(heightAdditionalSymbol-heightBetweenLines)/2;
					bitmapAdditionalSymbol = Settings.getInstance().getBitmapAdditionalSymbolResize(0, heightAdditionalSymbol);
				} else {
					if(presenceAdditionalSignBeforeNote) {
						presenceAdditionalSignBeforeNote = false;
						additionalSignBeforeNote = true;
						heightAdditionalSymbol = heightBetweenLines*2;
						positionYAdditionalSymbol = positionY -(heightAdditionalSymbol-heightBetweenLines)/2;
						bitmapAdditionalSymbol = Settings.getInstance().getBitmapAdditionalSymbolResize(1, heightAdditionalSymbol);
					} else additionalSignBeforeNote = false;
				}
			}
		}

	}

	@Override
	public View makeView() {
		// setFactory calls this for each switcher, so every switcher gets TextViews with the same
		// font size and color.
		TextView tView = new TextView(this);
		tView.setGravity(Gravity.CENTER);
		tView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFont);
		tView.setTextColor(getResources().getColor(R.color.colorSpinner));
		return tView;
	}

	/**
	 * Turns a pixel y from a message into a note number, a drawing y and a bitmap.
	 */
	private static class DrawingItem {
		int y; //Y-позиция фигуры, вычисленная по прикосновению нажатия
		int beginningNote;
		int endNote;
		int numNote;
		Bitmap bitmapNote;
		int numNoteBitmap;

		public DrawingItem (int numLines, int touchPositionY, int numNoteBitmap) {
			float hs = heightBetweenLines / 2f;
			// Rounds the y to the nearest half-spacing. With a spacing of 20, y 221 gives position
			// 22, which maps to note 69.
			int numLine = Math.round(touchPositionY / hs);
			int locationY = Math.round(numLine * hs) + 1;

			if(numLine == 0) { numNote = 107; }
			if(numLine == 1) { numNote = 105; }
			if(numLine == 2) { numNote = 103; }
			if(numLine == 3) { numNote = 101; }
			if(numLine == 4) { numNote = 100; }
			if(numLine == 5) { numNote = 98; }
			if(numLine == 6) { numNote = 96; }
			if(numLine == 7) { numNote = 95; }
			if(numLine == 8) { numNote = 93; }
			if(numLine == 9) { numNote = 91; }
			if(numLine ==10) { numNote = 89; }
			if(numLine ==11) { numNote = 88; }
			if(numLine ==12) { numNote = 86; }
			if(numLine ==13) { numNote = 84; }
			if(numLine ==14) { numNote = 83; }
			if(numLine ==15) { numNote = 81; }
			if(numLine ==16) { numNote = 79; }
			if(numLine ==17) { numNote = 77; }
			if(numLine ==18) { numNote = 76; }
			if(numLine ==19) { numNote = 74; }
			if(numLine ==20) { numNote = 72; }
			if(numLine ==21) { numNote = 71; }
			if(numLine ==22) { numNote = 69; }
			if(numLine ==23) { numNote = 67; }
			if(numLine ==24) { numNote = 65; }
			if(numLine ==25) { numNote = 64; }
			if(numLine ==26) { numNote = 62; }
			if(numLine ==27) { numNote = 60; }
			if(numLine ==28) { numNote = 59; }
			if(numLine ==29) { numNote = 57; }
			if(numLine ==30) { numNote = 55; }
			if(numLine ==31) { numNote = 53; }
			if(numLine ==32) { numNote = 52; }
			if(numLine ==33) { numNote = 50; }
			if(numLine ==34) { numNote = 48; }
			if(numLine ==35) { numNote = 47; }
			if(numLine ==36) { numNote = 45; }
			if(numLine ==37) { numNote = 43; }
			if(numLine ==38) { numNote = 41; }
			if(numLine ==39) { numNote = 40; }
			if(numLine ==40) { numNote = 38; }
			if(numLine ==41) { numNote = 36; }
			if(numLine ==42) { numNote = 35; }
			if(numLine ==43) { numNote = 33; }
			if(numLine ==44) { numNote = 31; }
			if(numLine ==45) { numNote = 29; }
			if(numLine ==46) { numNote = 28; }
			if(numLine ==47) { numNote = 26; }
			if(numLine ==48) { numNote = 24; }
			// Positions beyond 48 give -1, which leaves addNewNote false, so MSG_ADD discards the
			// item.
			if(numLine > 48) { numNote = -1; }

			// The sign flag moves the number onto its marked neighbour, for example 69 + 1 = 70.
			// The y is then recomputed from the table, which returns the same position.
			if(numLines != 0) {
				numNote += numLines;
				int newTouchPositionY = Math.round(getNumLinesFromNumNote(numNote)[0] * hs);
				locationY = newTouchPositionY + 1;
			}
			addNewNote = numNote > 0;

			// The note bitmap is 4 spacings tall, and its top is placed 3 spacings above the
			// computed position.
			y = locationY - (heightBetweenLines*3); //теоретический нулевой сдвиг
			this.numNoteBitmap = numNoteBitmap;
			bitmapNote = Settings.getInstance().getBitmapNoteResize(numNoteBitmap, heightBetweenLines*4);
		}
	}
}
