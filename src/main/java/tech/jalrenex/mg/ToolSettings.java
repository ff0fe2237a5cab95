/*
 * Shows a full-screen settings panel for one voice of the arrangement, picked by the "trackId"
 * intent extra and looked up through the Settings singleton. onCreate sizes the views as fractions
 * of the display size from DisplayInfo. It fills the spinners, the volume seek bar and the
 * segmented groups from the Voice's fields, then wires listeners that write each change straight
 * back into that same Voice object or into Settings. Which sections are visible depends on the
 * voice role, the tune-note and preliminary-motive counts and the generation type, and the role
 * spinner re-runs those rules when the role changes. Tapping outside the working panel finishes
 * the activity, while the help and list buttons start other activities, and the ad banner follows
 * the activity's resume, pause and destroy.
 */
package tech.jalrenex.mg;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.squareup.picasso.Picasso;
import com.xw.repo.BubbleSeekBar;

import tech.jalrenex.mg.component.button.SmoothButton;
import tech.jalrenex.mg.core.data.DataStorage;
import tech.jalrenex.mg.core.data.Settings;
import tech.jalrenex.mg.core.data.Voice;
import tech.jalrenex.mg.scene.carousel.CarouselEntity;
import tech.jalrenex.mg.util.DisplayInfo;
import tech.jalrenex.mg.util.segment.SegmentedGroup;

/**
 * Implements ViewSwitcher.ViewFactory so that makeView can supply the TextView children of
 * tsInstrumentName; the switcher asks for them when setFactory is called in onCreate.
 */
public class ToolSettings extends Activity implements ViewSwitcher.ViewFactory{
    private ImageView ivInstrument;
    private TextSwitcher tsInstrumentName;
    private Spinner instrumentCombo;
    private Spinner instrumentTypeCombo;
    private Spinner sCoverageOfOctaves;
    private Spinner octaveComboBoxCombo;
    private BubbleSeekBar sbInstrumentVolume;
    private Spinner sTonality;
    private TextView tvMusicStructure;
    /**
     * Text size in sp taken from DisplayInfo, applied to labels, radio buttons, the switcher's
     * views and each spinner's shown item; it is assigned in onCreate before setFactory, so
     * makeView sees the real value rather than 0.
     */
    private float sizeFont;
    private InterstitialAd mInterstitialAd;
    /**
     * The Voice object held by Settings for the requested track; the listeners mutate it in place,
     * so edits take effect without any separate save step.
     */
    private Voice voice;
    private AdView mAdView;
    private LinearLayout llHarmonization,
            llTonality, llMusicStructure, llCoverageOfOctaves, llOrnaments, llNoteRandomly, llRhythmicStructureMotif;
    private ArrayAdapter<String> TonalityArrayAdapter;
    private ArrayAdapter<String> coverageOfOctavesArrayAdapter;
    private ArrayAdapter<String> instrumentComboArrayAdapter;
    /**
     * Cached synthesizer type for the current role, 1 for drums and 0 otherwise; the role listener
     * compares it with the new role's type to decide whether the instrument list must be rebuilt.
     */
    private int typeSynthesizer;
    private String[] instrumentTypes;
    /**
     * Assigned near the end of onCreate, after the role spinner's listener is registered; that
     * listener reads this field when it changes visibility.
     */
    private SmoothButton bMS;
    private String[] instruments;
    private SegmentedGroup rgMS;
    /**
     * Root layout: a tap on it closes the activity, and onPause/onResume hide and show it.
     */
    private RelativeLayout llMain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature has to be requested before setContentView adds content, otherwise the
        // window throws; the fullscreen flag hides the status bar as well.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.tool_settings);

        DisplayInfo d = new DisplayInfo(this);
        // The background is decoded at a quarter of the display size to save memory; on a
        // 1920x1080 screen Picasso resizes it to 480x270, showing the placeholder until loading
        // finishes.
        Picasso.with(this)
                .load(R.drawable.background)
                .placeholder(R.drawable.background_temp)
                .resize(d.getDisplayWidth() / 4, d.getDisplayHeight() / 4)
                .into((ImageView) findViewById(R.id.ivBackground));

        // Runs after setContentView because it looks up the adView from the inflated layout.
        reklama();
        // A missing extra yields -1, which is passed unchanged to Settings to find the voice.
        int trackId = getIntent().getIntExtra("trackId", -1);
        voice = Settings.getInstance().getVoiceForTrackID(trackId);
        sizeFont = d.getSizeFont();
        RelativeLayout llWorking = (RelativeLayout) findViewById(R.id.llWorking);
        RelativeLayout rlInstrument = (RelativeLayout) findViewById(R.id.rlInstrument);
        RelativeLayout rlPurpose = (RelativeLayout) findViewById(R.id.rlPurpose);
        RelativeLayout rlOctave = (RelativeLayout) findViewById(R.id.rlOctave);
        RelativeLayout rlCoverageOfOctaves = (RelativeLayout) findViewById(R.id.rlCoverageOfOctaves);
        RelativeLayout rlTonality = (RelativeLayout) findViewById(R.id.rlTonality);
        
        instrumentCombo = (Spinner) findViewById(R.id.instrumentCombo);
        sCoverageOfOctaves = (Spinner) findViewById(R.id.sCoverageOfOctaves);
        instrumentTypeCombo = (Spinner) findViewById(R.id.instrumentTypeCombo);
        octaveComboBoxCombo = (Spinner) findViewById(R.id.octaveComboBoxCombo);
        sTonality = (Spinner) findViewById(R.id.sTonality);
        llTonality = (LinearLayout) findViewById(R.id.llTonality);

        llMain = (RelativeLayout) findViewById(R.id.llMain);
        llCoverageOfOctaves = (LinearLayout) findViewById(R.id.llCoverageOfOctaves);
        LinearLayout llOut = (LinearLayout) findViewById(R.id.llOut);
        llRhythmicStructureMotif = (LinearLayout) findViewById(R.id.llRhythmicStructureMotif);
        llMusicStructure = (LinearLayout) findViewById(R.id.llMusicStructure);
        llNoteRandomly = (LinearLayout) findViewById(R.id.llNoteRandomly);
        llOrnaments = (LinearLayout) findViewById(R.id.llOrnaments);
        llHarmonization = (LinearLayout) findViewById(R.id.llHarmonization);

        SmoothButton bHelp = (SmoothButton) findViewById(R.id.bHelp);
        bHelp.setImageDrawable(getResources().getDrawable(R.drawable.ic_help));
        ViewGroup.LayoutParams lp1 = bHelp.getLayoutParams();
        // The help button is a square whose side is half of the shared choice diameter from
        // Settings.
        lp1.width = Settings.getInstance().getDiameterChoice() / 2;
        lp1.height = Settings.getInstance().getDiameterChoice() / 2;
        bHelp.setOnClickListener(HelpClick);

        final Activity activity = this;
        // Any tap that reaches the root layout ends the activity, which makes the dimmed area
        // around the panel act as a close control.
        llMain.setOnClickListener(new View.OnClickListener()   {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        llMain.setBackgroundColor(getResources().getColor(R.color.colorTransparent));

        // The empty listener makes llWorking clickable, so a tap on the panel is handled here and
        // does nothing instead of closing the screen.
        llWorking.setOnClickListener(new View.OnClickListener()   {
            @Override
            public void onClick(View v) {
            }
        });
        ViewGroup.LayoutParams lp20 = llWorking.getLayoutParams();
        // The working panel takes three fifths of the display width; on a 1920 px wide screen that
        // is 1152 px, and llOut below gets half, 960 px.
        lp20.width = d.getDisplayWidth() * 3 / 5;
        llWorking.setLayoutParams(lp20);

        ViewGroup.LayoutParams lp = llOut.getLayoutParams();
        lp.width = d.getDisplayWidth() / 2;
        llOut.setLayoutParams(lp);

        TextView tvInstrument = (TextView) findViewById(R.id.tvInstrument);
        tvInstrument.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFont);
        ViewGroup.LayoutParams lp2 = tvInstrument.getLayoutParams();
        // Each label and its control in the instrument, purpose and octave rows split 3/20 and
        // 7/20 of the width, together half the screen, matching llOut; at 1920 px that is 288 and
        // 672 px.
        lp2.width = d.getDisplayWidth() * 3 / 20;
        tvInstrument.setLayoutParams(lp2);

        ViewGroup.LayoutParams lp3 = rlInstrument.getLayoutParams();
        lp3.width = d.getDisplayWidth() * 7 / 20;
        lp3.height = LinearLayout.LayoutParams.MATCH_PARENT;
        TextView tvPurpose = (TextView) findViewById(R.id.tvPurpose);
        tvPurpose.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFont);
        ViewGroup.LayoutParams lp4 = tvPurpose.getLayoutParams();
        lp4.width = d.getDisplayWidth() * 3 / 20;
        tvPurpose.setLayoutParams(lp4);
        ViewGroup.LayoutParams lp5 = rlPurpose.getLayoutParams();
        lp5.width = d.getDisplayWidth() * 7 / 20;
        lp5.height = LinearLayout.LayoutParams.MATCH_PARENT;
        rlPurpose.setLayoutParams(lp5);

        TextView tvOctave = (TextView) findViewById(R.id.tvOctave);
        tvOctave.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFont);
        ViewGroup.LayoutParams lp13 = tvOctave.getLayoutParams();
        lp13.width = d.getDisplayWidth() * 3 / 20;
        tvOctave.setLayoutParams(lp13);
        ViewGroup.LayoutParams lp14 = rlOctave.getLayoutParams();
        lp14.width = d.getDisplayWidth() * 7 / 20;
        lp14.height = LinearLayout.LayoutParams.MATCH_PARENT;
        rlOctave.setLayoutParams(lp14);

        // The instrument icon is looked up by the instrument's MIDI id and shown as a square one
        // sixth of the display height.
        int id = Settings.getInstance().getDrawableResourceInstrument(voice.getPInstrument().midiId);
        ivInstrument = (ImageView) findViewById(R.id.ivInstrument);
        ivInstrument.setImageDrawable(getResources().getDrawable(id));
        ViewGroup.LayoutParams lp6 = ivInstrument.getLayoutParams();
        lp6.width = d.getDisplayHeight() / 6;
        lp6.height = d.getDisplayHeight() / 6;
        ivInstrument.setLayoutParams(lp6);
        tsInstrumentName = (TextSwitcher) findViewById(R.id.tsInstrumentName);
        // The factory must be set before setText, because the switcher creates its two TextViews
        // through makeView at this point.
        tsInstrumentName.setFactory(this);
        Animation in = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        Animation out = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
        tsInstrumentName.setInAnimation(in);
        tsInstrumentName.setOutAnimation(out);
        // The first setText also runs the fade-in animation set just above.
        tsInstrumentName.setText(voice.getPInstrument().RussianName);
        sbInstrumentVolume = (BubbleSeekBar)findViewById(R.id.sbInstrumentVolume);
        // Bubble text size in pixels: a fortieth of the display height treated as dp and
        // converted.
        int textSize = (int) d.dp2px(d.getDisplayHeight() / 40);
        // Track, thumb and bubble sizes all scale with display height, so the bar looks alike
        // across screens; the range is 0 to 100 and progress is set from the voice later.
        sbInstrumentVolume.getConfigBuilder()
                .min(0)
                .max(100.0f)
                .progress(127f)
                .trackSize((int) d.dp2px(d.getDisplayHeight() / 60))
                .secondTrackSize((int) d.dp2px(d.getDisplayHeight() / 50))
                .trackColor(ContextCompat.getColor(this, R.color.colorSpinnerTransparent))
                .secondTrackColor(ContextCompat.getColor(this, R.color.colorSpinner))
                .thumbColor(ContextCompat.getColor(this, R.color.colorSpinner))
                .thumbRadius((int) d.dp2px(d.getDisplayHeight() / 30))
                .thumbRadiusOnDragging((int) d.dp2px(d.getDisplayHeight() / 25))
                .bubbleColor(ContextCompat.getColor(this, R.color.colorBackgroundAlpha))
                .bubbleTextSize(textSize)
                .build();
        ViewGroup.LayoutParams lp7 = sbInstrumentVolume.getLayoutParams();
        // The volume bar spans 9/20 of the display width.
        lp7.width = d.getDisplayWidth() * 9 / 20;
        sbInstrumentVolume.setLayoutParams(lp7);
        TextView tvSettingGeneration = (TextView) findViewById(R.id.tvSettingGeneration);
        // The section heading is one and a half times the normal font size.
        tvSettingGeneration.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFont * 1.5f);
        TextView tvRhythmicStructure = (TextView) findViewById(R.id.tvRhythmicStructure);
        tvRhythmicStructure.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFont);
        RadioButton randomRSM = (RadioButton) findViewById(R.id.randomRSM);
        randomRSM.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFont);
        ViewGroup.LayoutParams lp001 = randomRSM.getLayoutParams();
        // Every segmented-group radio button is given a height of a tenth of the display height.
        lp001.height = d.getDisplayHeight() / 10;
        randomRSM.setLayoutParams(lp001);
        RadioButton orderRSM = (RadioButton) findViewById(R.id.orderRSM);
        orderRSM.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFont);
        ViewGroup.LayoutParams lp002 = orderRSM.getLayoutParams();
        lp002.height = d.getDisplayHeight() / 10;
        orderRSM.setLayoutParams(lp002);
        tvMusicStructure = (TextView) findViewById(R.id.tvMusicStructure);
        tvMusicStructure.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFont);
        RadioButton randomMS = (RadioButton) findViewById(R.id.randomMS);
        randomMS.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFont);
        ViewGroup.LayoutParams lp3333 = randomMS.getLayoutParams();
        lp3333.height = d.getDisplayHeight() / 10;
        randomMS.setLayoutParams(lp3333);
        RadioButton orderMS = (RadioButton) findViewById(R.id.orderMS);
        orderMS.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFont);
        ViewGroup.LayoutParams lp4444 = orderMS.getLayoutParams();
        lp4444.height = d.getDisplayHeight() / 10;
        orderMS.setLayoutParams(lp4444);
        rgMS = (SegmentedGroup) findViewById(R.id.rgMS);

        TextView tvCoverageOfOctaves = (TextView) findViewById(R.id.tvCoverageOfOctaves);
        tvCoverageOfOctaves.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFont);
        ViewGroup.LayoutParams lp5555 = tvCoverageOfOctaves.getLayoutParams();
        // Coverage and tonality rows use 3/25 and 7/25 of the width, two fifths in total; at 1920
        // px that is 230 and 537 px after integer division.
        lp5555.width = d.getDisplayWidth() * 3 / 25;
        tvCoverageOfOctaves.setLayoutParams(lp5555);
        ViewGroup.LayoutParams lp555 = rlCoverageOfOctaves.getLayoutParams();
        lp555.width = d.getDisplayWidth() * 7 / 25;
        lp555.height = LinearLayout.LayoutParams.MATCH_PARENT;
        rlCoverageOfOctaves.setLayoutParams(lp555);
        TextView tvNoteRandomly = (TextView) findViewById(R.id.tvNoteRandomly);
        tvNoteRandomly.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFont);
        RadioButton getRandomMainNotePitched = (RadioButton) findViewById(R.id.getRandomMainNotePitched);
        getRandomMainNotePitched.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFont);
        ViewGroup.LayoutParams lp01 = getRandomMainNotePitched.getLayoutParams();
        lp01.height = d.getDisplayHeight() / 10;
        getRandomMainNotePitched.setLayoutParams(lp01);
        RadioButton getNoRandomMainNotePitched = (RadioButton) findViewById(R.id.getNoRandomMainNotePitched);
        getNoRandomMainNotePitched.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFont);
        ViewGroup.LayoutParams lp02 = getNoRandomMainNotePitched.getLayoutParams();
        lp02.height = d.getDisplayHeight() / 10;
        getNoRandomMainNotePitched.setLayoutParams(lp02);

        TextView tvOrnaments = (TextView) findViewById(R.id.tvOrnaments);
        tvOrnaments.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFont);
        RadioButton rbGenerateSecondRunYes = (RadioButton) findViewById(R.id.rbGenerateSecondRunYes);
        rbGenerateSecondRunYes.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFont);
        ViewGroup.LayoutParams lp03 = rbGenerateSecondRunYes.getLayoutParams();
        lp03.height = d.getDisplayHeight() / 10;
        rbGenerateSecondRunYes.setLayoutParams(lp03);
        RadioButton rbGenerateSecondRunNo = (RadioButton) findViewById(R.id.rbGenerateSecondRunNo);
        rbGenerateSecondRunNo.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFont);
        ViewGroup.LayoutParams lp04 = rbGenerateSecondRunNo.getLayoutParams();
        lp04.height = d.getDisplayHeight() / 10;
        rbGenerateSecondRunNo.setLayoutParams(lp04);

        TextView tvHarmonization = (TextView) findViewById(R.id.tvHarmonization);
        tvHarmonization.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFont);
        RadioButton rbHarmonizer = (RadioButton) findViewById(R.id.rbHarmonizer);
        rbHarmonizer.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFont);
        ViewGroup.LayoutParams lp05 = rbHarmonizer.getLayoutParams();
        lp05.height = d.getDisplayHeight() / 10;
        rbHarmonizer.setLayoutParams(lp05);
        RadioButton rbNoHarmonizer = (RadioButton) findViewById(R.id.rbNoHarmonizer);
        rbNoHarmonizer.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFont);
        ViewGroup.LayoutParams lp06 = rbNoHarmonizer.getLayoutParams();

        lp06.height = d.getDisplayHeight() / 10;
        rbNoHarmonizer.setLayoutParams(lp06);

        TextView tvTonality = (TextView) findViewById(R.id.tvTonality);
        tvTonality.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFont);
        ViewGroup.LayoutParams lp55 = tvTonality.getLayoutParams();
        lp55.width = d.getDisplayWidth() * 3 / 25;
        tvTonality.setLayoutParams(lp55);
        ViewGroup.LayoutParams lp56 = rlTonality.getLayoutParams();
        lp56.width = d.getDisplayWidth() * 7 / 25;
        lp56.height = LinearLayout.LayoutParams.MATCH_PARENT;
        rlTonality.setLayoutParams(lp56);

        // The rhythmic-structure row is shown for a second voice, or for the melody only when
        // Settings holds no preliminary motives and no tune notes.
        boolean showRhythmicStructureMotif = ((voice.role==Voice.ROLE_MELODY) && Settings.getInstance().sizePreliminaryArrayMotivesGenerator()==0 && Settings.getInstance().getTuneNotesSize()==0) || (voice.role==Voice.ROLE_SECOND_VOICE);
        llRhythmicStructureMotif.setVisibility(showRhythmicStructureMotif ? LinearLayout.VISIBLE : LinearLayout.GONE);
        // The music-structure row follows the same melody and second-voice rule as above and is
        // also shown for accompaniment.
        llMusicStructure.setVisibility((voice.role==Voice.ROLE_MELODY && Settings.getInstance().sizePreliminaryArrayMotivesGenerator()==0 && Settings.getInstance().getTuneNotesSize()==0)  || (voice.role==Voice.ROLE_SECOND_VOICE) || (voice.role==Voice.ROLE_ACCOMPANIMENT) ? LinearLayout.VISIBLE : LinearLayout.GONE);
        // The initial check is set before the group's listener is attached, so it neither stores a
        // value nor vibrates.
        if(Settings.getInstance().getRandomMainNotePitched()) getRandomMainNotePitched.setChecked(true);
        else getNoRandomMainNotePitched.setChecked(true);
        // Random main-note pitch applies only to a melody with no tune notes.
        llNoteRandomly.setVisibility(voice.role==Voice.ROLE_MELODY && Settings.getInstance().getTuneNotesSize()==0 ? LinearLayout.VISIBLE : LinearLayout.GONE);
        SegmentedGroup rgPitched = (SegmentedGroup) findViewById(R.id.RandomMainNotePitched);
        // This choice is stored globally in Settings, not on the voice, so it affects the setting
        // shared by all voices.
        rgPitched.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup arg0, int id) {
                switch (id) {
                    case R.id.getRandomMainNotePitched:
                        Settings.getInstance().setRandomMainNotePitched(true);
                        break;
                    case R.id.getNoRandomMainNotePitched:
                        Settings.getInstance().setRandomMainNotePitched(false);
                        break;
                    default:
                        break;
                }
                Settings.getInstance().Vibrator();
            }
        });
        // The ornaments choice comes from the voice's addDecorationVoice flag and, as above, is
        // applied before the listener exists.
        if(voice.addDecorationVoice) rbGenerateSecondRunYes.setChecked(true);
        else rbGenerateSecondRunNo.setChecked(true);
        // Ornaments are offered only for the melody role.
        llOrnaments.setVisibility(voice.role==Voice.ROLE_MELODY ? LinearLayout.VISIBLE : LinearLayout.GONE);
        SegmentedGroup sgGenerateSecondRun = (SegmentedGroup) findViewById(R.id.sgGenerateSecondRun);
        // Writes the ornaments choice into the voice's addDecorationVoice field and vibrates.
        sgGenerateSecondRun.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup arg0, int id) {
                switch (id) {
                    case R.id.rbGenerateSecondRunYes:
                        voice.addDecorationVoice = true;
                        break;
                    case R.id.rbGenerateSecondRunNo:
                        voice.addDecorationVoice = false;
                        break;
                    default:
                        break;
                }
                Settings.getInstance().Vibrator();
            }
        });
        // Harmonization is offered for accompaniment, and for the melody only when tune notes
        // exist.
        llHarmonization.setVisibility((voice.role==Voice.ROLE_ACCOMPANIMENT || (voice.role==Voice.ROLE_MELODY && Settings.getInstance().getTuneNotesSize()>0)) ? LinearLayout.VISIBLE : LinearLayout.GONE);
        // With harmonization on, the tonality row is hidden because no manual key is chosen; with
        // it off, the row is shown so a key can be picked.
        boolean isChecked = voice.getActivateHarmonization();
        if(isChecked) {
            rbHarmonizer.setChecked(true);
            llTonality.setVisibility(LinearLayout.GONE);
        }
        else {
            rbNoHarmonizer.setChecked(true);
            llTonality.setVisibility(LinearLayout.VISIBLE);
        }
        SegmentedGroup sgHarmonizer = (SegmentedGroup) findViewById(R.id.sgHarmonizer);
        // Switching harmonization off also resets the voice's key to the current global tonality
        // and moves the tonality spinner to it, so the spinner never shows a stale key.
        sgHarmonizer.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup arg0, int id) {
                switch (id) {
                    case R.id.rbHarmonizer:
                        voice.setActivateHarmonization(true);
                        llTonality.setVisibility(LinearLayout.GONE);
                        break;
                    case R.id.rbNoHarmonizer:
                        voice.setActivateHarmonization(false);
                        // The stored key index is the tonality pitch minus 60; a pitch of 62 gives
                        // index 2, which is then used as the position in the tonalityKey array.
                        voice.setHarmonizationTonality(Settings.getInstance().getCURRENT_TONALITY().getPitch()-60);
                        llTonality.setVisibility(LinearLayout.VISIBLE);
                        int index = voice.getHarmonizationTonality();
                        sTonality.setSelection(index, true);
                        break;
                    default:
                        break;
                }
                Settings.getInstance().Vibrator();
            }
        });
        // The tonality spinner's positions are the same integers the voice stores as its
        // harmonization tonality.
        String[] TonalityList = getResources().getStringArray(R.array.tonalityKey);
        TonalityArrayAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, TonalityList);
        sTonality.setAdapter(TonalityArrayAdapter);
        int index = voice.getHarmonizationTonality();
        sTonality.setSelection(index, true);
        // Each spinner listener resizes the shown item view (child 0), which exists only once the
        // spinner has laid out, then stores the new position on the voice.
        sTonality.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> argO, View argL, int argP,long argId) {
                if(argO.getChildAt(0)!=null) {
                    ((TextView)argO.getChildAt(0)).setTextSize( TypedValue.COMPLEX_UNIT_SP ,sizeFont);
                }
                Settings.getInstance().Vibrator();
                voice.setHarmonizationTonality(argP);
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        // Returning false lets the spinner still handle the touch and open its drop-down; the
        // vibration fires only on finger release.
        sTonality.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    Settings.getInstance().Vibrator();
                }
                return false;
            }
        });

        // The coverage spinner's positions stand for half-octave steps: position 0 is 0.5, 1 is
        // 1.0, 2 is 1.5 and so on.
        coverageOfOctavesArrayAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, getResources().getStringArray(R.array.coverageOfOctaves));
        sCoverageOfOctaves.setAdapter(coverageOfOctavesArrayAdapter);
        // Converts the stored coverage back to a position; a coverage of 1.5 gives 1.5/0.5-1 = 2,
        // and rounding guards against float error such as 1.9999.
        int selectionPosition = Math.round(voice.coverageOfOctaves/0.5f-1);
        sCoverageOfOctaves.setSelection(selectionPosition, true);
        sCoverageOfOctaves.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> argO, View argL, int position, long id) {
                if(argO.getChildAt(0)!=null) {
                    ((TextView)argO.getChildAt(0)).setTextSize( TypedValue.COMPLEX_UNIT_SP ,sizeFont);
                }
                Settings.getInstance().Vibrator();
                // Inverse of the mapping above: position 2 stores (2+1)*0.5 = 1.5.
                voice.coverageOfOctaves = (position+1)*0.5f;
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        sCoverageOfOctaves.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    Settings.getInstance().Vibrator();
                }
                return false;
            }
        });

        // The instrument list depends on whether the role is drums; names are the display strings
        // DataStorage keeps for that synthesizer type.
        typeSynthesizer = typeSynthesizer(voice.role);
        instruments = DataStorage.getInstrumentsRussianNamesList(typeSynthesizer);
        // Instrument choice is disabled while Settings reports recording.
        instrumentCombo.setEnabled(!Settings.getInstance().getREC());
        instrumentComboArrayAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, instruments);
        instrumentCombo.setAdapter(instrumentComboArrayAdapter);
        // The current instrument is found by its display name; ArrayAdapter.getPosition returns -1
        // when the name is absent from the list.
        int position = instrumentComboArrayAdapter.getPosition(voice.pinstrument.RussianName);
        instrumentCombo.setSelection(position, true);

        // Maps the chosen name back to an index in Settings' instrument list and applies it only
        // when it is a different object from the voice's current instrument.
        instrumentCombo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> argO, View argL, int argP,long argId) {
                if(argO.getChildAt(0)!=null) {
                    ((TextView)argO.getChildAt(0)).setTextSize( TypedValue.COMPLEX_UNIT_SP ,sizeFont);
                }
                String name = instrumentComboArrayAdapter.getItem(argP);
                int index = DataStorage.getInstrumentIdByRussianName(name);
                // This identity check makes a repeated delivery of the current selection a no-op,
                // leaving the name, icon and carousel untouched.
                if(Settings.getInstance().getINSTRUMENTS().get(index) != voice.pinstrument) {
                    voice.setPinstrument(Settings.getInstance().getINSTRUMENTS().get(index));
                    tsInstrumentName.setText(voice.getPInstrument().RussianName);
                    // Besides the local switcher and icon, Settings is told to update its own name
                    // view and the carousel entry, so the other screen shows the new instrument.
                    Settings.getInstance().updateTVSetingInstrumentName(voice.getPInstrument().RussianName);
                    int id = Settings.getInstance().getDrawableResourceInstrument(voice.getPInstrument().midiId);
                    ivInstrument.setImageDrawable(getResources().getDrawable(id));
                    Settings.getInstance().updateCarouselEntity(Settings.getInstance().getINSTRUMENTS().get(index));
                }
                Settings.getInstance().Vibrator();
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        instrumentCombo.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    Settings.getInstance().Vibrator();
                }
                return false;
            }
        });

        // The drum flag in Settings decides which list of role names the type spinner shows.
        if(Settings.getInstance().getIsDrum()){
                instrumentTypes = getResources().getStringArray(R.array.instrumentTypes);
        }else {
            instrumentTypes = getResources().getStringArray(R.array.instrumentTypes2);
        }
        ArrayAdapter instrumentTypeAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, instrumentTypes);
        instrumentTypeCombo.setAdapter(instrumentTypeAdapter);
        // The spinner position is the voice's role number, so the role constants line up with the
        // order of the role names array.
        instrumentTypeCombo.setSelection(voice.role);

        instrumentTypeCombo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> argO, View argL, int item, long id) {
                if(argO.getChildAt(0)!=null) {
                    ((TextView)argO.getChildAt(0)).setTextSize( TypedValue.COMPLEX_UNIT_SP ,sizeFont);
                }
                Settings.getInstance().Vibrator();

                // The melody voice keeps its role unless another voice is also a melody
                if(voice.role==Voice.ROLE_MELODY && item!=Voice.ROLE_MELODY){
                    // lastMelodyVoice stays true only when no other carousel voice has role 0.
                    // Then the spinner snaps back to 0 and the change is dropped, so the last
                    // melody voice cannot give up its role.
                    boolean lastMelodyVoice = true;
                    for (CarouselEntity carouselEntity : Settings.getInstance().getMDataCarousel()) {
                        if (!carouselEntity.getVoice().equals(voice) && carouselEntity.getVoice().role == Voice.ROLE_MELODY){
                            lastMelodyVoice = false; break;
                        }
                    }
                    if(lastMelodyVoice) {
                        instrumentTypeCombo.setSelection(0);
                        return;
                    }
                }
                // A selection equal to the current role, such as the first delivery after
                // setSelection, changes nothing.
                if(voice.role==item) return;
                boolean showRhythmicStructureMotif = ((item==Voice.ROLE_MELODY) && Settings.getInstance().sizePreliminaryArrayMotivesGenerator()==0 && Settings.getInstance().getTuneNotesSize()==0) || (item==Voice.ROLE_SECOND_VOICE);
                llRhythmicStructureMotif.setVisibility(showRhythmicStructureMotif ? LinearLayout.VISIBLE : LinearLayout.GONE);
                // setRole stores the number and updateRole applies what the role implies inside
                // Voice; Settings then refreshes its info view for this voice.
                voice.setRole(item);
                voice.updateRole();
                Settings.getInstance().updateTVSetingInstrumentInfo(voice);
                // The instrument adapter is replaced only when moving to or from drums, for
                // example melody to drums changes the type from 0 to 1.
                int n = typeSynthesizer(voice.role);
                if(typeSynthesizer!=n) {
                    typeSynthesizer = typeSynthesizer(voice.role);
                    instruments = DataStorage.getInstrumentsRussianNamesList(typeSynthesizer);
                    // The new adapter uses the platform spinner layouts, unlike the spinner_item
                    // layout used when the screen opened.
                    instrumentComboArrayAdapter = new ArrayAdapter<String>(instrumentComboArrayAdapter.getContext(),
                            android.R.layout.simple_spinner_item, instruments);
                    instrumentComboArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    instrumentCombo.setAdapter(instrumentComboArrayAdapter);
                }
                // Making this voice the melody demotes every other voice that is a melody to the
                // second-voice role, so only one melody remains.
                if (item==Voice.ROLE_MELODY){
                    for (CarouselEntity carouselEntity : Settings.getInstance().getMDataCarousel()) {
                        // Voices are told apart here by channel rather than by equals as in the
                        // check above.
                        if (carouselEntity.getVoice().getChannel() != voice.getChannel()) {
                            if(carouselEntity.getVoice().role==Voice.ROLE_MELODY ){
                                carouselEntity.getVoice().setRole(Voice.ROLE_SECOND_VOICE);
                                carouselEntity.getVoice().updateRole();
                                Log.d("myLogsRole" , "update MELODY voice" + carouselEntity.getVoice().getChannel() + " Instrument = " + carouselEntity.getVoice().getPInstrument().RussianName
                                        +  " role = " + carouselEntity.getVoice().getRole());
                            }
                        }
                    }
                }

                // These lines repeat the visibility rules used when the screen opened, evaluated
                // for the new role: coverage of octaves only for roles numbered below
                // accompaniment, and the list group hidden when generation type is false and the
                // role is not accompaniment.
                tvMusicStructure.setText((!Settings.getInstance().getTypeOfGeneration() && item!=Voice.ROLE_ACCOMPANIMENT) ? R.string.String2 : R.string.String1);
                llCoverageOfOctaves.setVisibility((!Settings.getInstance().getTypeOfGeneration() && item<Voice.ROLE_ACCOMPANIMENT) ? LinearLayout.VISIBLE : LinearLayout.GONE);
                rgMS.setVisibility((!Settings.getInstance().getTypeOfGeneration() && item!=Voice.ROLE_ACCOMPANIMENT) ? LinearLayout.GONE : LinearLayout.VISIBLE);
                bMS.setVisibility((!Settings.getInstance().getTypeOfGeneration() && item!=Voice.ROLE_ACCOMPANIMENT) ? LinearLayout.GONE : LinearLayout.VISIBLE);
                llHarmonization.setVisibility((voice.role==Voice.ROLE_ACCOMPANIMENT || (voice.role==Voice.ROLE_MELODY && Settings.getInstance().getTuneNotesSize()>0)) ? LinearLayout.VISIBLE : LinearLayout.GONE);
                // For a new accompaniment role, the harmonization buttons and tonality row are
                // synced with the voice's stored flag, as at start-up.
                if(item==Voice.ROLE_ACCOMPANIMENT){
                    boolean isChecked =  voice.getActivateHarmonization();
                    if(isChecked) {
                        rbHarmonizer.setChecked(true);
                        llTonality.setVisibility(LinearLayout.GONE);
                    }
                    else {
                        rbNoHarmonizer.setChecked(true);
                        llTonality.setVisibility(LinearLayout.VISIBLE);
                    }
                }

            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        instrumentTypeCombo.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    Settings.getInstance().Vibrator();
                }
                return false;
            }
        });

        // Octave spinner positions map to a transposition in semitones held in the voice's
        // octaveSummand.
        String[] nameOctaves = getResources().getStringArray(R.array.nameOctave2);
        ArrayAdapter octaveAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, nameOctaves);
        octaveComboBoxCombo.setAdapter(octaveAdapter);
        // Position is octaveSummand/12 + 3 with integer division; -12 gives 2, 0 gives 3 and 24
        // gives 5.
        int octave = voice.octaveSummand/12+3;
        octaveComboBoxCombo.setSelection(octave);
        octaveComboBoxCombo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> argO, View argL, int item, long argId) {
                if(argO.getChildAt(0)!=null) {
                    ((TextView)argO.getChildAt(0)).setTextSize( TypedValue.COMPLEX_UNIT_SP ,sizeFont);
                }
                // The reverse mapping from position to semitone shift is done by Settings' tools
                // object, and Settings' info view is refreshed.
                voice.octaveSummand = Settings.getInstance().getTools().octaveIndexToShift(item);
                Settings.getInstance().updateTVSetingInstrumentInfo(voice);
                Settings.getInstance().Vibrator();
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        octaveComboBoxCombo.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    Settings.getInstance().Vibrator();
                }
                return false;
            }
        });

        // Voice volume runs 0..127 and the bar 0..100; a volume of 127 shows as 100 and 64 as 50,
        // with integer division truncating.
        sbInstrumentVolume.setProgress(voice.getVolume()*100/127);
        sbInstrumentVolume.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListenerAdapter() {
            @Override
            public void onProgressChanged(int progress, float progressFloat) {
                // Scales back to 0..127: progress 50 gives 6350/100 = 63; Settings' own volume bar
                // then receives 63*100/127 = 49.
                int m = progress *127/100;
                voice.setVolume(m);
                Settings.getInstance().updateSBSetingInstrumentVolume(m *100/127);
            }
        });

        // Initial visibility and label for the coverage and music-structure rows, using the same
        // rules the role listener applies after a change.
        llCoverageOfOctaves.setVisibility((!Settings.getInstance().getTypeOfGeneration() && voice.role<Voice.ROLE_ACCOMPANIMENT) ? LinearLayout.VISIBLE : LinearLayout.GONE);
        tvMusicStructure.setText((!Settings.getInstance().getTypeOfGeneration() && voice.role!=Voice.ROLE_ACCOMPANIMENT) ? R.string.String2 : R.string.String1);
        rgMS.setVisibility((!Settings.getInstance().getTypeOfGeneration() && voice.role!=Voice.ROLE_ACCOMPANIMENT) ? LinearLayout.GONE : LinearLayout.VISIBLE);
        // The rgPattern flag picks which of the two buttons starts checked; the listener is
        // attached afterwards.
        if(voice.rgPattern) randomMS.setChecked(true);
        else orderMS.setChecked(true);
        // Stores the choice in the voice's rgPattern flag.
        rgMS.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup arg0, int id) {

                switch (id) {
                    case R.id.randomMS:
                        voice.rgPattern = true;
                        break;
                    case R.id.orderMS:
                        voice.rgPattern = false;
                        break;
                    default:
                        break;
                }
                Settings.getInstance().Vibrator();
            }
        });

        // Same pattern for the rhythmic structure group, backed by the voice's rgRSM flag.
        if(voice.rgRSM) randomRSM.setChecked(true);
        else orderRSM.setChecked(true);
        SegmentedGroup sgRSM = (SegmentedGroup) findViewById(R.id.rgRSM);
        sgRSM.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup arg0, int id) {

                switch (id) {
                    case R.id.randomRSM:
                        voice.rgRSM = true;
                        break;
                    case R.id.orderRSM:
                        voice.rgRSM = false;
                        break;
                    default:
                        break;
                }
                Settings.getInstance().Vibrator();
            }
        });
        
        bMS = (SmoothButton) findViewById(R.id.bMS);
        ViewGroup.LayoutParams lp77 = bMS.getLayoutParams();
        lp77.width = d.getDisplayWidth()/10;
        lp77.height = d.getDisplayHeight()/10;
        bMS.setLayoutParams(lp77);
        bMS.setImageDrawable(getResources().getDrawable(R.drawable.ic_list));
        // Opens CustomizePatterns2 for this voice, passing its channel as "trackId" and its role.
        bMS.setOnClickListener(new View.OnClickListener()   {
            @Override
            public void onClick(View v) {
                int role = voice.role;
                Settings.getInstance().Vibrator();
                Intent intent = new Intent(ToolSettings.this, CustomizePatterns2.class);
                intent.putExtra("trackId", voice.channel);
                intent.putExtra("role", role);
                startActivity(intent);
            }
        });

        SmoothButton bRSM = (SmoothButton ) findViewById(R.id.bRSM);
        ViewGroup.LayoutParams lp779 = bRSM.getLayoutParams();
        lp779.width = d.getDisplayWidth()/10;
        lp779.height = d.getDisplayHeight()/10;
        bRSM.setLayoutParams(lp779);
        bRSM.setImageDrawable(getResources().getDrawable(R.drawable.ic_list));
        // Opens ChoiceRhythmicStructure with the same two extras as the button above.
        bRSM.setOnClickListener(new View.OnClickListener()   {
            @Override
            public void onClick(View v) {
                Settings.getInstance().Vibrator();
                int role = voice.role;
                Intent intent = new Intent(v.getContext(), ChoiceRhythmicStructure.class);
                intent.putExtra("trackId", voice.channel);
                intent.putExtra("role", role);
                startActivity(intent);
                Log.d("myLogs222777","setOnClickListener");
            }
        });
        
        // Re-enables the instrument image view that Settings keeps for the screen that opened this
        // one.
        Settings.getInstance().getIVSetingInstrument().setEnabled(true);

        // Re-applies the seek bar configuration while scrolling, keeping the current progress
        ViewTreeObserver.OnScrollChangedListener scrollChanged = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // The builder carries progress(127f), so build would move the thumb; the value
                // read here is put back afterwards.
                float v = sbInstrumentVolume.getProgress();
                sbInstrumentVolume.getConfigBuilder()
                        .min(0)
                        .max(100.0f)
                        .progress(127f)
                        .trackSize((int) d.dp2px(d.getDisplayHeight() / 60))
                        .secondTrackSize((int) d.dp2px(d.getDisplayHeight() / 50))
                        .trackColor(ContextCompat.getColor(getApplicationContext(), R.color.colorSpinnerTransparent))
                        .secondTrackColor(ContextCompat.getColor(getApplicationContext(), R.color.colorSpinner))
                        .thumbColor(ContextCompat.getColor(getApplicationContext(), R.color.colorSpinner))
                        .thumbRadius((int) d.dp2px(d.getDisplayHeight() / 30))
                        .thumbRadiusOnDragging((int) d.dp2px(d.getDisplayHeight() / 25))
                        .bubbleColor(ContextCompat.getColor(getApplicationContext(), R.color.colorBackgroundAlpha))
                        .bubbleTextSize(textSize)
                        .build();
                sbInstrumentVolume.setProgress(v);
            }
        };
        
        ScrollView sv = (ScrollView)findViewById(R.id.sv);
        sv.setOnTouchListener(new View.OnTouchListener() {
            // Observer the scroll listener was added to; it is null until the first touch on the
            // scroll view.
            private ViewTreeObserver mViewTreeObserver;
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // The scroll listener is registered lazily on the first touch. If the stored
                // observer is no longer alive, its listeners were merged into the view's current
                // observer, so the listener is registered there once.
                if (mViewTreeObserver == null) {
                    mViewTreeObserver = sv.getViewTreeObserver();
                    mViewTreeObserver.addOnScrollChangedListener(scrollChanged);
                }else if(!mViewTreeObserver.isAlive()){
                    sv.getViewTreeObserver().removeOnScrollChangedListener(scrollChanged);
                    mViewTreeObserver = sv.getViewTreeObserver();
                    mViewTreeObserver.addOnScrollChangedListener(scrollChanged);
                }
                return false;
            }
        });
    }
    @Override
    protected void onResume() {
        super.onResume();
        llMain.setVisibility(View.VISIBLE);

        // Reports the screen to Settings' tracker each time it comes to the front, and resumes the
        // banner if one exists.
        Settings.getInstance().recordedTracker("screen ToolSettings");
        if (mAdView != null)
            mAdView.resume();
    }
    @Override
    protected void onPause() {
        if (mAdView != null)
            mAdView.pause();
        super.onPause();
        // Hides the root layout while the activity is paused and shows it again in onResume.
        llMain.setVisibility(View.GONE);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true shows the options menu, though no items are added.
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    @Override
    public void onDestroy() {
        // The banner is destroyed before the activity is torn down.
        if (mAdView != null)
            mAdView.destroy();
        super.onDestroy();
    }
    /**
     * Opens the help page whose address is stored as a string resource, using the accompaniment
     * page for accompaniment voices and the general one otherwise.
     */
    private View.OnClickListener HelpClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Settings.getInstance().Vibrator();
            Settings.getInstance().sendEventTracker("HELP", "HELP_ToolSettings");
            Uri helpPage;
            helpPage = Uri.parse(getResources().getString(R.string.description_toolsettings));
            if(voice.getRole() == Voice.ROLE_ACCOMPANIMENT) {
                helpPage = Uri.parse(getResources().getString(R.string.description_toolsettings_accomponiment));
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, helpPage);
            // resolveActivity is null when no installed app can view the link; skipping
            // startActivity then avoids an ActivityNotFoundException.
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            }  
        }
    };          
    private long lastScrollUpdate = -1;
    /**
     * Loads the interstitial with the shared AdRequest from Settings; mInterstitialAd has to be
     * created first.
     */
    private void requestNewInterstitial() {
        mInterstitialAd.loadAd(Settings.getInstance().getAdRequest());
    }
    private void reklama() {
        MobileAds.initialize(getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");
        mAdView = (AdView) findViewById(R.id.adView);
        // The banner starts hidden; while Settings says ads are enabled it loads, and it is made
        // visible only when the interstitial fails to load.
        mAdView.setVisibility(View.GONE);
        if (Settings.getInstance().getIsReklama(this)) {
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            mAdView.loadAd(adRequest);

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
    @Override
    public View makeView() {
        TextView myText = new TextView(this);
        myText.setGravity(Gravity.CENTER);
        myText.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFont);
        myText.setTypeface(Typeface.DEFAULT_BOLD);
        myText.setTextColor(getResources().getColor(R.color.colorSpinner));
        return myText;
    }
    /**
     * Returns 1 for the drums role and 0 for every other role; this value selects the instrument
     * name list in DataStorage.
     */
    private int typeSynthesizer(int role){
        return (role==Voice.ROLE_DRUMS) ? 1 : 0;
    }
}
