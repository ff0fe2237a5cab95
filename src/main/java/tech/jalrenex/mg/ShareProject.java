/*
 * Lets the user pick a saved project, MIDI file or printable score from the app's storage folder,
 * then send it through the system share sheet. A three-way segmented choice sets `tipShare` and
 * `PATH`, and `getDir` fills the list from that folder. Tapping a row copies its file name into
 * `eNameProject`, which every action (share, print, play) reads. For the PDF choice, a premium
 * check either shows the `rlPrint` overlay or opens `Scene`. The overlay's buttons convert the
 * chosen MIDI file to a PDF or PNG pages, then share the result. Banner and interstitial ads are
 * set up in `reklama` and follow the activity lifecycle.
 */
package tech.jalrenex.mg;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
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
import android.widget.RadioButton;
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
import tech.jalrenex.mg.scene.Scene;
import tech.jalrenex.mg.util.DisplayInfo;
import tech.jalrenex.mg.util.ItemPatterns.ItemListString;
import tech.jalrenex.mg.util.segment.SegmentedGroup;

// Общий доступ к проекту

public class ShareProject extends BaseActivity2
{
	/**
	 * Current share mode: "PROJECT", "MIDI" or "PDF". It is set by the radio listeners and by
	 * onResume, and read by getDir, the share button and shareProject, so it must be set before
	 * getDir runs.
	 */
	private String tipShare;
	
	private EditText eNameProject;
	private AdView mAdView;
	private InterstitialAd mInterstitialAd;

	private RelativeLayout rlPrint;
	public ListView listShare;
	private RadioButton shareProjectRadio;
	private RadioButton ShareMIDI;
	private RadioButton SharePDF;
	/**
	 * Full paths of the listed files, kept index-aligned with the adapter's display names so a
	 * tapped row position can be turned back into a real file.
	 */
	private List<String> mPathList = null;
	private ItemListString ILS;
	private SegmentedGroup rgShare;
	private float sizeFont;
	private ImageView ivPlayMIDI;
	private Handler spHandler;
	/**
	 * Folder currently listed, ending in a slash. For non-PDF shares the file name is appended to
	 * it. In PDF mode it points at the MIDI folder, because scores are generated from MIDI files.
	 */
	private String PATH;
	private boolean playMIDI;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);

		// The window feature must be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_share_project);

        final DisplayInfo displayInfo = new DisplayInfo(this);

        // Loads the background at a quarter of the screen size on each axis to keep the bitmap
        // small. For example, 1080x1920 is loaded as 270x480.
        Picasso.with(this)
                .load(R.drawable.background)
                .placeholder(R.drawable.background_temp)
                .resize(displayInfo.getDisplayWidth() / 4, displayInfo.getDisplayHeight() / 4)
                .into((ImageView)findViewById(R.id.ivBackground));

		reklama();

		playMIDI = false;
		sizeFont = displayInfo.getSizeFont();

		final RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.llMain);
		rlPrint = (RelativeLayout) findViewById(R.id.rlPrint);
		LinearLayout workingLayout = (LinearLayout) findViewById(R.id.llWorking);
		LinearLayout printLayout = (LinearLayout) findViewById(R.id.llPrint);

		eNameProject = (EditText) findViewById(R.id.eNameProject);

		rgShare = (SegmentedGroup) findViewById(R.id.rgShare);
        shareProjectRadio = (RadioButton) findViewById(R.id.ShareProject);
		ShareMIDI = (RadioButton) findViewById(R.id.ShareMIDI);
		SharePDF = (RadioButton) findViewById(R.id.SharePDF);
		ivPlayMIDI= (ImageView) findViewById(R.id.ivPlayMIDI);
		TextView tvShareProject = (TextView) findViewById(R.id.tvShareProject);
		TextView tvPrint = (TextView) findViewById(R.id.tvPrint);

		SmoothButton bShareProject = (SmoothButton) findViewById(R.id.bShareProject);
		SmoothButton bPrintPDF = (SmoothButton) findViewById(R.id.bPrintPDF);
		SmoothButton bPrintImage = (SmoothButton) findViewById(R.id.bPrintImage);
		SmoothButton bHelp = (SmoothButton) findViewById(R.id.bHelp);
		bHelp.setImageDrawable(getResources().getDrawable(R.drawable.ic_help));
		ViewGroup.LayoutParams bHelpLP = bHelp.getLayoutParams();
		// The help button is a square half the configured choice diameter.
		bHelpLP.width = Settings.getInstance().getDiameterChoice()/2;
		bHelpLP.height = Settings.getInstance().getDiameterChoice()/2;
		bHelp.setOnClickListener(HelpClick);

		mainLayout.setBackgroundColor(getResources().getColor(R.color.colorTransparent));

		shareProjectRadio.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFont);
        // Each mode button is one tenth of the display height, e.g. 108 px on a 1080 px tall
        // screen.
        shareProjectRadio.getLayoutParams().height = displayInfo.getDisplayHeight() / 10;

		ShareMIDI.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFont);
		ShareMIDI.getLayoutParams().height = displayInfo.getDisplayHeight() / 10;
		SharePDF.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFont);
		SharePDF.getLayoutParams().height = displayInfo.getDisplayHeight() / 10;

		// The print overlay starts hidden. Only the PDF branch of the share button shows it.
		rlPrint.setVisibility(View.GONE);
		rlPrint.setOnClickListener(rlPrintClick);
		// Giving the inner print panel its own no-op click listener makes it consume taps, so
		// tapping inside the panel does not reach rlPrint and close the overlay.
		printLayout.setOnClickListener(EmptyClick);

		tvPrint.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFont * 1.2f);
		tvPrint.setTypeface(null, Typeface.BOLD);

		bPrintPDF.setmTextSize(sizeFont);
		ViewGroup.LayoutParams bPrintPDFLP = bPrintPDF.getLayoutParams();
		bPrintPDFLP.width = displayInfo.getDisplayWidth() / 3;
		bPrintPDFLP.height = displayInfo.getDisplayHeight() / 9;
		bPrintPDF.setOnClickListener(PrintPDFClick);

		bPrintImage.setmTextSize (sizeFont);
		ViewGroup.LayoutParams bPrintImageLP = bPrintImage.getLayoutParams();
		bPrintImageLP.width = displayInfo.getDisplayWidth() / 3;
		bPrintImageLP.height = displayInfo.getDisplayHeight() / 9;
		bPrintImage.setOnClickListener(PrintImageClick);

		tvShareProject.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFont*1.2f);
		ViewGroup.MarginLayoutParams tvShareProjectLp = (ViewGroup.MarginLayoutParams) tvShareProject.getLayoutParams();
		tvShareProjectLp.setMargins(displayInfo.getDisplayHeight() / 17, displayInfo.getDisplayHeight() / 17, 0, 0);

		ViewGroup.MarginLayoutParams ivPlayMIDILp = (ViewGroup.MarginLayoutParams) ivPlayMIDI.getLayoutParams();
		ivPlayMIDILp.height = displayInfo.getDisplayHeight() / 18;
		ivPlayMIDILp.width = displayInfo.getDisplayHeight() / 18;
		ivPlayMIDILp.topMargin = displayInfo.getDisplayHeight() / 36;
		ivPlayMIDILp.rightMargin = displayInfo.getDisplayHeight() / 36;
		ivPlayMIDI.setVisibility(View.GONE);
		ivPlayMIDI.setOnClickListener(playMIDIClick);
		
		// A tap on the transparent area around the working panel closes the screen. The working
		// panel gets EmptyClick below so taps inside it stop there.
		mainLayout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				finish();
			}
		});

		workingLayout.setOnClickListener(EmptyClick);
		ViewGroup.MarginLayoutParams workingLayoutLp = (ViewGroup.MarginLayoutParams) workingLayout.getLayoutParams();
		// Integer division happens before the multiply. For example, width 1920 gives 1920/4*3 =
		// 1440, and height 1080 gives 1080/10*6 = 648.
		workingLayoutLp.width = displayInfo.getDisplayWidth() / 4 * 3;
		workingLayoutLp.height = displayInfo.getDisplayHeight() / 10 * 6;

		bShareProject.setTextColor(getResources().getColor(R.color.colorSpinner));
		bShareProject.setmTextSize(sizeFont);
		ViewGroup.MarginLayoutParams bShareProjectLp = (ViewGroup.MarginLayoutParams) bShareProject.getLayoutParams();
		bShareProjectLp.height = displayInfo.getDisplayHeight() / 9;
		bShareProjectLp.setMargins(displayInfo.getDisplayHeight() / 17, 0, displayInfo.getDisplayHeight() / 17, displayInfo.getDisplayHeight() / 17);

		eNameProject.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFont);
		ViewGroup.MarginLayoutParams eNameProjectLp = (ViewGroup.MarginLayoutParams) eNameProject.getLayoutParams();
		eNameProjectLp.height = displayInfo.getDisplayHeight() / 9;
		eNameProjectLp.setMargins(displayInfo.getDisplayHeight() / 17, 0, displayInfo.getDisplayHeight() / 17, displayInfo.getDisplayHeight() / 17);

		// Checking the project button here makes onResume pick the PROJECT branch on first
		// display.
		shareProjectRadio.setChecked(true);

		shareProjectRadio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Settings.getInstance().Vibrator();

				// Each mode switch clears the name field, so a name chosen in one folder is not
				// used with another folder's path.
				eNameProject.setText("");
				ivPlayMIDI.setVisibility(View.GONE);
				tipShare = "PROJECT";
				PATH = Settings.getInstance().getPATH() + "/" + tipShare + "/";
				getDir(PATH);

			}
		});

		ShareMIDI.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				Settings.getInstance().Vibrator();
				// Only the MIDI mode shows the play button, reset to its active icon.
				ivPlayMIDI.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_activ));
				ivPlayMIDI.setVisibility(View.VISIBLE);
                eNameProject.setText("");
				tipShare = "MIDI";
				PATH = Settings.getInstance().getPATH() + "/" + tipShare + "/";

				getDir(PATH);
            }
        });

        SharePDF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				Settings.getInstance().Vibrator();
                eNameProject.setText("");
				ivPlayMIDI.setVisibility(View.GONE);
				tipShare = "PDF";
				// PDF mode lists the MIDI folder, not a PDF folder. getDir then shows .mid names
				// as .note.
				PATH = Settings.getInstance().getPATH() + "/" + "MIDI" + "/";

				getDir(PATH);
            }
        });


		bShareProject.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Settings.getInstance().Vibrator();
				String nameProject ;

                // An empty name field does nothing in every mode. In PDF mode a non-empty name
                // either opens the print overlay for premium users or starts Scene with an
                // IsPremium extra.
                if (tipShare.equals("PDF"))
                {
                	nameProject = eNameProject.getText().toString();

                    if (nameProject.length() != 0)
                    {
						if (Settings.getInstance().getIsPremium())
						{
							Picasso.with(getApplicationContext())
									.load(R.drawable.background)
									.placeholder(R.drawable.background_temp)
									.resize(displayInfo.getDisplayWidth() / 4, displayInfo.getDisplayHeight() / 4)
									.into((ImageView) findViewById(R.id.ivPrint));
							rlPrint.setVisibility(View.VISIBLE);
						}
						else{
							Intent intent = new Intent(ShareProject.this, Scene.class);
							intent.putExtra("IsPremium", 1);
							startActivity(intent);
						}
                    }
                }
                else
                {
                    nameProject = eNameProject.getText().toString();

                    if (nameProject.length() != 0)
                    {
    					// The tracker event is sent before the share, labelled with the current
    					// mode.
    					Settings.getInstance().sendEventTracker("Share", tipShare);
                        shareProject(ShareProject.this, nameProject);
                    }
                }
			}
		});

		listShare = (ListView) findViewById(R.id.listShare);

		// At this point tipShare is still null, because onResume assigns it after onCreate.
		Log.d("LogsShareProject", "onCreate tipShare = " + tipShare + " getCheckedRadioButtonId " + rgShare.getCheckedRadioButtonId() + " ShareProject.getId()= " + shareProjectRadio.getId());
				
		// Restores the active play icon whenever any message reaches this handler.
		spHandler = new Handler() {

			public void handleMessage(Message msg) {

				ivPlayMIDI.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_activ));
			}
		};
	} // onCreate

	@Override
	protected void onStart()
	{
		super.onStart();

		Log.d("LogsShareProject","onStart");

	}

	@Override
	protected void onResume()
	{
		super.onResume();

		Log.d("LogsShareProject","onResume");
		// Dismisses a progress dialog that may still be showing, for example from the play action,
		// when the user returns to this screen.
		hideProgressDialog();

		// Rebuilds mode and folder from whichever segment is checked, so the list matches the
		// selection after returning from another activity. If no segment matches, tipShare and
		// PATH keep their previous values.
		if (rgShare.getCheckedRadioButtonId() == shareProjectRadio.getId())
		{
			tipShare = "PROJECT";
			PATH = Settings.getInstance().getPATH() + "/" + tipShare + "/";
			ivPlayMIDI.setVisibility(View.GONE);
		}
		else if (rgShare.getCheckedRadioButtonId() == ShareMIDI.getId())
		{
			tipShare = "MIDI";
			PATH = Settings.getInstance().getPATH() + "/" + tipShare + "/";
			ivPlayMIDI.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_activ));
			ivPlayMIDI.setVisibility(View.VISIBLE);
		}
		else if (rgShare.getCheckedRadioButtonId() == SharePDF.getId())
		{
			tipShare = "PDF";
			PATH = Settings.getInstance().getPATH() + "/" + "MIDI" + "/";
			ivPlayMIDI.setVisibility(View.GONE);
		}
		// The list is refreshed on every resume, so files created while the user was away appear.
		getDir(PATH);
		Settings.getInstance().recordedTracker("screen ShareProject");

		// The banner is paused and resumed with the activity and destroyed with it. mAdView is set
		// in reklama, so the null checks cover only the case where that never ran.
		if (mAdView != null) {
			mAdView.resume();
		}
	} // onResume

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
	public void onBackPressed()
	{
		// Back closes the print overlay first. Only a second back press, with the overlay hidden,
		// leaves the screen.
		if (rlPrint.getVisibility() == View.VISIBLE)
		{
			rlPrint.setVisibility(View.GONE);
		}
		else
		{
			finish();
		}
	}

	/**
	 * Lists the plain files of dirPath as display names and records their paths in mPathList at
	 * the same index. It rebuilds the adapter and the row click handler each call.
	 */
	private void getDir(String dirPath)
	{
		List<String> mNameList = new ArrayList<>();
		mPathList = new ArrayList<>();

		File f = new File(dirPath);
		// listFiles returns null for a missing folder or one that cannot be read.
		File[] files = f.listFiles();
		// Missing or unreadable folder: show an empty list
		if (files == null)
		{
			files = new File[0];
		}

		for (File file : files)
		{
			if (!file.isDirectory())
			{
				String NameShareProject = file.getName();
				// Display names undo "%20" as a space and drop "%0A". In PDF mode ".mid" is shown
				// as ".note". For example, "my%20song.mid" is listed as "my song.note".
				NameShareProject = NameShareProject.replace("%20"," ");
				NameShareProject = NameShareProject.replace("%0A","");
				if (tipShare.equals("PDF"))
				{
					NameShareProject = NameShareProject.replace(".mid",".note");
				}
				// The working file "currentProject.pmg" is never offered for sharing.
				if (!NameShareProject.equals("currentProject.pmg"))
				{
					mNameList.add(NameShareProject);
					mPathList.add(file.getPath());
				}
			}
		}

		ILS = new ItemListString(Settings.getInstance().getContext(), mNameList);

		listShare.setAdapter(ILS);
		listShare.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> a, View v, int i, long id)
			{
				Settings.getInstance().Vibrator();
				ILS.setActiv(i);
				TextView tv;

				// Resets the style of every row, then enlarges and colours the tapped one.
				// getChildAt returns null for positions without a visible child view, and the
				// catch lets the loop continue past them.
				for (int j = 0; j < a.getCount(); j++)
				{
					try
					{
						tv = (TextView) a.getChildAt(j);
						tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFont);
						tv.setTextColor(getResources().getColor(R.color.colorSpinnerTransparent));
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}

				tv = (TextView) v;
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFont*1.2f);
				tv.setTextColor(getResources().getColor(R.color.colorSpinner));

				// The name field gets the raw file name, not the decoded display name; only the
				// PDF ".mid" to ".note" swap is applied. Using the row from the example above, it
				// receives "my%20song.note", and the print handlers swap it back to
				// "my%20song.mid".
				File file = new File(mPathList.get(i));
				if (!file.isDirectory())
				{
					String NameShareProject = file.getName();

					if (tipShare.equals("PDF"))
					{
						NameShareProject = NameShareProject.replace(".mid",".note");
					}
					eNameProject.setText(NameShareProject);
				}
			}
		});
	}

	/**
	 * Sends one file through the system chooser. In PDF mode NameProject is already a full output
	 * path. Otherwise it is a name inside PATH, e.g. PATH ".../PROJECT/" and "song.pmg" give
	 * "file:.../PROJECT/song.pmg".
	 */
	private void shareProject(Context context, String NameProject)
	{
		String path;
		Intent intent = new Intent(Intent.ACTION_SEND);

		if (tipShare.equals("PDF"))
		{
			path = "file:" + NameProject;
			intent.setType("application/pdf");
		}
		else
		{
			path = "file:" + PATH + NameProject;
			intent.setType("application/octet-stream");
			intent.setType("text/plain");
		}

		Log.d("LogsPDF", "path = " + path);

		String packageName = this.getPackageName();

		intent.putExtra(Intent.EXTRA_SUBJECT, "Music Designer");

		// The message text is a store link built from this package name, with a referrer value
		// taken from Settings appended.
		String strLink = "https://play.google.com/store/apps/details?id=" + packageName + "&referrer=utm_source%3Dlink%26utm_medium%3Dlink_user%26utm_content%3D" + Settings.getInstance().getRefer();
		intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.сreated2) + "\r\n " + strLink);
		// Read permission is granted to the app that receives the stream URI.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(path));
		context.startActivity(Intent.createChooser(intent, context.getString(R.string.send)));
		// The field is cleared through a message to the main thread, so it happens after this call
		// returns and the chooser has been started.
		hNameProject.sendEmptyMessage(0);
	} // shareProject

	/**
	 * Shares several images at once. The app image always comes first, followed by pages
	 * note_sheet1 to note_sheetN. For example, 2 pages give three URIs: app.png, note_sheet1.png
	 * and note_sheet2.png. A count of zero or less sends only app.png.
	 */
	private void shareImage(int numberPagesImages)
	{
		String packageName = this.getPackageName();
		Intent intent = new Intent();

		intent.setAction(Intent.ACTION_SEND_MULTIPLE);
		String strLink = "https://play.google.com/store/apps/details?id=" + packageName ;

		Log.d("LogsImage", "pages = " + numberPagesImages);
		ArrayList<Uri> imageUris = new ArrayList<Uri>();
		imageUris.add(Uri.parse("file:" + Settings.getInstance().getPATH() + "/PNG/" + "app" + ".png"));

		for (int i = 1; i <= numberPagesImages; i++)
		{
			Log.d("LogsImage", "page = " + i);

			imageUris.add(Uri.parse("file:" + Settings.getInstance().getPATH() + "/PNG/" + "note_sheet" + Integer.toString(i) + ".png"));
		}
		
		intent.putExtra(Intent.EXTRA_SUBJECT, "MusicDesigner");
		intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.сreated2) + " " + strLink);
		intent.setType("text/plain");
		intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
		intent.setType("image/png");
		startActivity(Intent.createChooser(intent, getString(R.string.send)));
	} // shareImage
	
	private View.OnClickListener playMIDIClick = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			Settings.getInstance().Vibrator();

			// Does nothing without a selected name. The MIDI file is looked up under external
			// storage /MG/MIDI, and the field is cleared once the path is built.
			if (eNameProject.getText().length() > 0)
			{
				showProgressDialog();
				playMIDI=true;
				String Path = Environment.getExternalStorageDirectory() + "/MG/" + "MIDI" + "/" + eNameProject.getText().toString();
				eNameProject.setText("");

				Log.v("LogsPDF","PATH: " + Path);

				Uri midiFileUri = Uri.parse("file://" + new File(Path).getAbsolutePath());
				// The last path segment, i.e. the file name, becomes the title passed to the
				// player.
				String title = midiFileUri.getLastPathSegment();
				FileUri playMidiFile = new FileUri(midiFileUri, title);
				Log.v("LogsPDF","fileUri: " + playMidiFile.toStringFull());

				Log.d("LogsShareProject", "Click PLAY MIDI");
				// The player activity receives the title, the file's data read through FileUri,
				// and the full URI as extras.
				Intent sintent = new Intent(ShareProject.this, TommyIntroActivity.class);
				sintent.putExtra("MidiTitleID", playMidiFile.toString());
				sintent.putExtra("MidiDataID", playMidiFile.getData(ShareProject.this));
				sintent.putExtra("MidiFileURI", playMidiFile.toStringFull());
				startActivity(sintent);

				// The progress dialog is hidden right after startActivity returns. onResume also
				// hides it when the user comes back.
				hideProgressDialog();
			}
		}
	}; // View.OnClickListener playMIDIClick

	private Handler hNameProject = new Handler()
	{
		public void handleMessage(android.os.Message msg) {

			eNameProject.setText("");
		}
	}; // hNameProject

	private View.OnClickListener HelpClick = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			Settings.getInstance().Vibrator();

			Settings.getInstance().sendEventTracker("HELP", "HELP_ShareProject");

			String description = getResources().getString(R.string.description_shareproject);
			Uri uriLink = Uri.parse(description);
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, uriLink);
			if (browserIntent.resolveActivity(getPackageManager()) != null) {
				startActivity(browserIntent);
			}
		}
	}; // View.OnClickListener HelpClick

	private View.OnClickListener rlPrintClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			rlPrint.setVisibility(View.GONE);
		}
	}; // rlPrintClick

	/**
	 * Turns the selected ".note" name back into its ".mid" file, asks Settings to render it as
	 * PDF, and shares the returned output path. That path goes to shareProject while tipShare is
	 * "PDF", so it is used as is, without PATH in front.
	 */
	private View.OnClickListener PrintPDFClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			Settings.getInstance().Vibrator();
			String Name = eNameProject.getText().toString();

			Name = Name.replace(".note", ".mid");

			Log.d("LogsPDF","NameProject = " + Name);

			// The dialog shown here is dismissed by onResume after the share chooser returns.
			showProgressDialog();

			String path = Environment.getExternalStorageDirectory() + "/MG/" + "MIDI" + "/" + Name;

			String outputPath = Settings.getInstance().midiToPDF(path, ShareProject.this);

			Log.d("LogsPDF","outputPath = " + outputPath);

			Settings.getInstance().sendEventTracker("Share", tipShare);
			shareProject(ShareProject.this, outputPath);
			rlPrint.setVisibility(View.GONE);
		}
	}; // PrintPDFClick

	private View.OnClickListener PrintImageClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			Settings.getInstance().Vibrator();
			String Name = eNameProject.getText().toString();

			Name = Name.replace(".note", ".mid");

			Log.d("LogsPDF","NameProject = " + Name);

			String path = Environment.getExternalStorageDirectory() + "/MG/" + "MIDI" + "/" + Name;

			// Renders the MIDI file as PNG pages named with the "note_sheet" prefix. The returned
			// page count tells shareImage how many numbered files to attach.
			int NumberPagesImage = Settings.getInstance().saveAsImages(path, ShareProject.this, "note_sheet");

			shareImage(NumberPagesImage);
			// shareImage does not clear the name field, so it is cleared here, as shareProject
			// does for the other paths.
			hNameProject.sendEmptyMessage(0);
			rlPrint.setVisibility(View.GONE);
		}
	}; // PrintImageClick

	/**
	 * Attached to inner panels so taps on them are consumed and do not close the screen or the
	 * overlay.
	 */
	private View.OnClickListener EmptyClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			return;
		}
	}; // EmptyClick


	/**
	 * mInterstitialAd must already exist. reklama calls this only after creating it.
	 */
	private void requestNewInterstitial() {
		mInterstitialAd.loadAd(Settings.getInstance().getAdRequest());
	}

	/**
	 * The banner starts hidden. When Settings allows ads, the banner and an interstitial are both
	 * requested, and the banner is shown only if the interstitial fails to load. Without ads,
	 * mInterstitialAd stays null.
	 */
	private void reklama() {
		MobileAds.initialize(getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");
		mAdView = (AdView) findViewById(R.id.adView);
		mAdView.setVisibility(View.GONE);
		if (Settings.getInstance().getIsReklama(this))
		{
			AdRequest adRequest = new AdRequest.Builder().build();
			mAdView.loadAd(adRequest);
			mInterstitialAd = new InterstitialAd(this);
			mInterstitialAd.setAdUnitId(getString(R.string.banner_ad_unit_id));
			requestNewInterstitial();

			mInterstitialAd.setAdListener(new AdListener()
			{
				@Override
				public void onAdFailedToLoad(int errorCode)
				{
					mAdView.setVisibility(View.VISIBLE);
				}
			});
		}
	}

}
