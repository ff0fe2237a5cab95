/*
 * Hosts a screen where the user picks an instrument, plays an on-screen piano through a MIDI
 * synthesizer and records a motive against a metronome, then hands the chosen instrument back to
 * the activity that started it. Key presses arrive through the piano callbacks, become three-byte
 * MIDI messages in sendMidi, and each one is also passed to the Metronme, which runs on its own
 * thread while recording. The Metronme reports back through the hStopRec handler, which decides
 * whether the play button is offered. The synthesizer is started in onResume and stopped in
 * onPause. Each restart fires onMidiStart, which sends the selected instrument again.
 */
package tech.jalrenex.mg;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.squareup.picasso.Picasso;

import org.billthefarmer.mididriver.MidiDriver;

import tech.jalrenex.mg.component.button.SmoothButton;
import tech.jalrenex.mg.component.pianoview.entity.Piano;
import tech.jalrenex.mg.component.pianoview.impl.OnLoadAudioListener;
import tech.jalrenex.mg.component.pianoview.impl.OnPianoClickListener;
import tech.jalrenex.mg.component.pianoview.view.PianoView;
import tech.jalrenex.mg.core.data.DataStorage;
import tech.jalrenex.mg.core.data.Settings;
import tech.jalrenex.mg.midisheetmusicmemo.view.SheetMusicView;
import tech.jalrenex.mg.myjm.music.data.Part;
import tech.jalrenex.mg.myjm.music.data.Phrase;
import tech.jalrenex.mg.myjm.music.data.Score;
import tech.jalrenex.mg.newmotive.Metronme;
import tech.jalrenex.mg.pianoview.Key;
import tech.jalrenex.mg.util.DisplayInfo;

public class TuneActivity extends Activity implements
        MidiDriver.OnMidiStartListener, OnPianoClickListener, OnLoadAudioListener, SeekBar.OnSeekBarChangeListener, View.OnClickListener {

    /**
     * Static, so it is shared by every instance of this activity. It is replaced with a new driver
     * in each onCreate.
     */
    public static MidiDriver midi;
    public static int Octave;
    public static String InstrumentName;
    private AdView mAdView;

    /**
     * Seek bar step for one arrow press, as a percentage of the keyboard. Zero means it has not
     * been computed yet, and onClick computes it lazily on the first arrow press.
     */
    private int scrollProgress = 0;
    private ArrayAdapter<String> instrumentComboArrayAdapter;
    /**
     * Index into the Settings instrument list. It is set by the spinner and returned to the caller
     * in playClick's result intent.
     */
    private int InstrumentId = 0;
    private SeekBar seekBar;
    private Spinner sInstrument;
    private ImageView ivPlay;
    private boolean booleanRec = true;
    private boolean booleanPlay = false;
    private boolean firstNoEmptyNote = false;
    private ImageView ivRec;
    private ImageView ivMinusOctave;
    private ImageView ivPlusOctave;
    private TextView tNameOctave1, tNameOctave2;
    /**
     * Drives recording and tempo. Its booleanRec and muteMetronome flags are the ones the buttons
     * toggle, not this activity's own booleanRec.
     */
    private Metronme mMetronome;
    private SmoothButton sbMute;
    private Bitmap bitmapMuteMetronome,bitmapNoMuteMetronome;
    private TextView tvMetronome;
    private int Beats = 32;
    private Animation mEnlargeAnimation;
    private InterstitialAd mInterstitialAd;
    private RelativeLayout rlNotes;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_tune);
         // If the Settings holder check fails, the app is restarted before any other setup runs.
         if (!Settings.getInstance().checkHolder()) Settings.getInstance().doRestart(this);

        DisplayInfo displayInfo = new DisplayInfo(this);
        ImageView iv = findViewById(R.id.ivBackground);
        // The background is decoded at a quarter of each screen dimension, for example 480x270 on
        // a 1920x1080 display. A smaller placeholder is shown while it loads.
        Picasso.with(this)
                .load(R.drawable.background)
                .placeholder(R.drawable.background_temp)
                .resize(displayInfo.getDisplayWidth()/4, displayInfo.getDisplayHeight()/4)
                .into(iv);
        RelativeLayout rl = findViewById(R.id.rl);
        rl.setBackgroundColor(getResources().getColor(R.color.colorTransparent));
        // The metronome is handed hStopRec, so any message it posts lands in that handler on the
        // main thread.
        mMetronome = new Metronme(hStopRec);
        reklama();
        final float sizeFont = displayInfo.getSizeFont();
        midi = new MidiDriver();
        // -1 means no piano key is currently sounding. onPianoClick checks this before starting a
        // note.
        noteOn = -1;
        bitmapMuteMetronome = Settings.getInstance().getBitmapFromDrawable(getResources().getDrawable(R.drawable.ic_volume_off));
        bitmapNoMuteMetronome = Settings.getInstance().getBitmapFromDrawable(getResources().getDrawable(R.drawable.ic_volume_up));
        mEnlargeAnimation = AnimationUtils.loadAnimation(this, R.anim.enlarge);
        rlNotes =findViewById(R.id.rlNotes);
        RelativeLayout rlPIana = findViewById(R.id.rlPI);
        RelativeLayout rlMetronome = findViewById(R.id.rlMetronome);
        RelativeLayout rlsInstrument = findViewById(R.id.rlsInstrument);
        LinearLayout rlInstrument = findViewById(R.id.rlInstrument);
        LinearLayout rlsMetronome = findViewById(R.id.llMetronome);
        LinearLayout rlAcompanement = findViewById(R.id.llAcompanementPiano);

        ivPlay = findViewById(R.id.ivPlay);
        ivRec = findViewById(R.id.ivRec);
        sInstrument = findViewById(R.id.sInstrument);
        final TextView tvInstrument = findViewById(R.id.tvInstrument);
        final TextView tvsMetronome = findViewById(R.id.tvsMetronome);
        pianoView = findViewById(R.id.pv);
        seekBar = findViewById(R.id.sb);
        // The negative dp offset is converted to pixels, so the thumb sits the same visual
        // distance inside the bar on every screen density.
        seekBar.setThumbOffset((int) convertDpToPixel(SEEKBAR_OFFSET_SIZE));
        leftArrow=findViewById(R.id.iv_left_arrow);
        rightArrow=findViewById(R.id.iv_right_arrow);
        SmoothButton sbMinusMetronome = findViewById(R.id.sbMinus);
        SmoothButton sbPlusMetronome = findViewById(R.id.sbPlus);
        sbMute = findViewById(R.id.sbMute);


        pianoView.setOnPianoClickListener(this);
        pianoView.setOnLoadMusicListener(this);
        seekBar.setOnSeekBarChangeListener(this);
        rightArrow.setOnClickListener(this);
        leftArrow.setOnClickListener(this);

        // The pulsing record button is the initial prompt to start recording.
        ivRec.startAnimation(mEnlargeAnimation);
        // Puts an empty staff into rlNotes before Settings is given that layout to draw notes
        // into.
        addNotes();
        Settings.getInstance().initHandlerNotes(rlNotes);
        ((ViewGroup.MarginLayoutParams) seekBar.getLayoutParams()).height = displayInfo.getDisplayHeight()/10;


        tvInstrument.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFont);
        tvsMetronome.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFont);
        ((ViewGroup.MarginLayoutParams) tvsMetronome.getLayoutParams()).bottomMargin = displayInfo.getDisplayWidth()/72;
        ((ViewGroup.MarginLayoutParams) rlMetronome.getLayoutParams()).topMargin = displayInfo.getDisplayWidth()/72;

        // Instrument box size comes from screen size, multiplying before dividing. On a 1920x1080
        // screen the width is 1920*7/20 = 672 and the height is 1080/9 = 120.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) rlsInstrument.getLayoutParams();
        params.width = displayInfo.getDisplayWidth()*7/20;
        params.height = displayInfo.getDisplayHeight()/9;
        params.topMargin = displayInfo.getDisplayWidth()/72;


        ViewGroup.LayoutParams paramsIvSbRight=rightArrow.getLayoutParams();
        paramsIvSbRight.width = displayInfo.getDisplayHeight()/12;
        paramsIvSbRight.height = displayInfo.getDisplayHeight()/12;
        rightArrow.setImageDrawable(getResources().getDrawable(R.drawable.ic_right2));

        ViewGroup.LayoutParams paramsIvSbLeft=leftArrow.getLayoutParams();
        paramsIvSbLeft.width = displayInfo.getDisplayHeight()/12;
        paramsIvSbLeft.height = displayInfo.getDisplayHeight()/12;
        leftArrow.setImageDrawable(getResources().getDrawable(R.drawable.ic_left));


        ViewGroup.LayoutParams paramsIvSbMute=sbMute.getLayoutParams();
        paramsIvSbMute.width = displayInfo.getDisplayHeight()/12;
        paramsIvSbMute.height = displayInfo.getDisplayHeight()/12;
        sbMute.setImageDrawable(getResources().getDrawable(R.drawable.ic_mute));

        ViewGroup.LayoutParams paramsIvSbPlus=sbPlusMetronome.getLayoutParams();
        paramsIvSbPlus.width = displayInfo.getDisplayHeight()/10;
        paramsIvSbPlus.height = displayInfo.getDisplayHeight()/10;
        sbPlusMetronome.setImageDrawable(getResources().getDrawable(R.drawable.ic_plus));

        ViewGroup.LayoutParams paramsiVMinus=sbMinusMetronome.getLayoutParams();
        paramsiVMinus.width = displayInfo.getDisplayHeight()/10;
        paramsiVMinus.height = displayInfo.getDisplayHeight()/10;
        sbMinusMetronome.setImageDrawable(getResources().getDrawable(R.drawable.ic_minus));

        // Record and play buttons are squares of half the choice diameter.
        RelativeLayout.LayoutParams paramsRec = new RelativeLayout.LayoutParams( Settings.getInstance().getDiameterChoice()/2,Settings.getInstance().getDiameterChoice()/2);
        paramsRec.setMargins(displayInfo.getDisplayHeight()/20,displayInfo.getDisplayHeight()/20,0,0);
        ivRec.setLayoutParams(paramsRec);

        RelativeLayout.LayoutParams paramsPlay = new RelativeLayout.LayoutParams( Settings.getInstance().getDiameterChoice()/2,Settings.getInstance().getDiameterChoice()/2);
        // Play starts after the record button's left margin, its width d/2 and a gap of d/4. With
        // d=200 and height 1080, record sits at x=54 and play at x=54+100+50=204.
        paramsPlay.setMargins(displayInfo.getDisplayHeight()/20 + Settings.getInstance().getDiameterChoice()/2 + Settings.getInstance().getDiameterChoice()/4,displayInfo.getDisplayHeight()/20,0,0);
        ivPlay.setLayoutParams(paramsPlay);

        ivMinusOctave=findViewById(R.id.ivMinusOctave);
        ivPlusOctave=findViewById(R.id.ivPlusOctave);

        ivMinusOctave.setOnClickListener(MinusOctaveClick);
        ivPlusOctave.setOnClickListener(PlusOctaveClick);

        sbMute.setOnClickListener(MuteMetronomeClick);
        sbPlusMetronome.setOnClickListener(plusMetronomeClick);
        sbPlusMetronome.setOnLongClickListener(plusMetronomeLongClick);
        sbMinusMetronome.setOnClickListener(minusMetronomeClick);
        sbMinusMetronome.setOnLongClickListener(minusMetronomeLongClick);

        tvMetronome =findViewById(R.id.tvMetronome);
        tvMetronome.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFont);
        TextView tvMetronomeInfo = findViewById(R.id.tvMetronomeInfo);

        mMetronome.setInfoTV(tvMetronomeInfo);

        tvMetronomeInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                sizeFont);
        ((ViewGroup.MarginLayoutParams) tvMetronomeInfo.getLayoutParams()).leftMargin =     displayInfo.getDisplayWidth()/36;

        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/DIGITALDREAM.TTF");
        tvMetronome.setTypeface(font);
        tvMetronome.setText(Integer.toString((int) mMetronome.TEMPO.getPerMinute()));
        tvMetronomeInfo.setTypeface(font);
        // Sets the mute icon to match the metronome's current state before any click.
        updateMuteMetronome(mMetronome.muteMetronome);

        TextView tvBPM = findViewById(R.id.tvBPM);
        tvBPM.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                sizeFont);

        tNameOctave1 = findViewById(R.id.tNameOctave1);
        tNameOctave2 = findViewById(R.id.tNameOctave2);

        ViewGroup.MarginLayoutParams paramsLLMetronome = (ViewGroup.MarginLayoutParams) rlsMetronome.getLayoutParams();
        paramsLLMetronome.topMargin = displayInfo.getDisplayHeight()/36;
        paramsLLMetronome.leftMargin = displayInfo.getDisplayHeight()/36;

        ViewGroup.MarginLayoutParams paramsLinear = (ViewGroup.MarginLayoutParams) rlInstrument.getLayoutParams();
        paramsLinear.width =  displayInfo.getDisplayWidth()*7/20  +  displayInfo.getDisplayHeight()/36;
        paramsLinear.topMargin = displayInfo.getDisplayHeight()/36;
        paramsLinear.leftMargin = displayInfo.getDisplayHeight()/18;

        // Key.startOctave is static and shared with the piano keys. Each time this screen is
        // created it resets to 4, and the two labels show that octave and the next one.
        Key.startOctave = 4;
        updateButton();
        tNameOctave1.setText(nameOctave(Key.startOctave));
        tNameOctave2.setText(nameOctave(Key.startOctave + 1));

        // The spinner shows display names. Selection maps a name back to an instrument id through
        // DataStorage.
        String[] instrumentRusNames = DataStorage.getInstrumentsRussianNamesList(0);

        instrumentComboArrayAdapter = new ArrayAdapter<>(this,R.layout.spinner_item, instrumentRusNames);
        sInstrument.setAdapter(instrumentComboArrayAdapter) ;

        sInstrument.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int position, long arg3) {
                // Only the visible selected item view is resized to the screen font size, and only
                // when it exists.
                if (arg0.getChildAt(0)!=null) ((TextView) arg0.getChildAt(0)).setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFont);
                InstrumentId = DataStorage.getInstrumentIdByRussianName(
                        instrumentComboArrayAdapter.getItem(position));

                // Converts the list id to a General MIDI program number, which a 0xC0 program
                // change message on channel 1 carries.
                int InstrumentMidiId = Settings.getInstance().getINSTRUMENTS().get(InstrumentId).midiId;


                if (midi != null) { // если драйвер синтезатора инициализирован,
                    // посылаем MIDI-команду смены текущего инструмента
                    TuneActivity.this.sendMidi(0xC0, InstrumentMidiId);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        ivPlay.setOnClickListener(playClick);
        ivRec.setOnClickListener(recClick);

        // Registered last, so onMidiStart can resend the current instrument whenever the driver
        // starts in onResume.
        if (midi != null) { // если драйвер синтезатора инициализирован,
            // добавляем слушателя событий драйвера
            midi.setOnMidiStartListener(this);
        }
    }
    /**
     * Called by the driver once it is running. It reapplies the instrument at InstrumentId, so a
     * pause and resume keeps the chosen sound.
     */
    @Override
    public void onMidiStart() {
        // отправляем MIDI-команду смены инструмента на канал, выбранный по умолчанию
        sendMidi(0xC0, Settings.getInstance().getINSTRUMENTS().get(InstrumentId).midiId);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Records a screen view through Settings.
        Settings.getInstance().recordedTracker("screen Tune");

        if (midi != null) { // если драйвер синтезатора инициализирован,
            // стартуем драйвер
            midi.start();
        }

        if (mAdView != null) {
            mAdView.resume();
        }

    }
    /**
     * Both booleans are reset and the synthesizer is stopped, so no note keeps sounding while the
     * screen is hidden.
     */
    @Override
    protected void onPause() {
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
        booleanRec = true;
        booleanPlay = false;
        if (midi != null) { // если драйвер синтезатора инициализирован,
            // выключаем его
            midi.stop();
        }
    }
    /**
     * The metronome reference is dropped after the activity is torn down.
     */
    @Override
    public void onDestroy()
    {
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
        mMetronome=null;

    }
    /**
     * Two-byte message, such as a program change. It goes out through write rather than the event
     * queue used for notes.
     */
    protected void sendMidi(int m, int n) {
        byte[] msg = new byte[2];
        msg[0] = (byte) m;
        msg[1] = (byte) n;
        midi.write(msg);

    }
    /**
     * Three-byte note message, status then note then velocity. It is queued on the driver and also
     * forwarded to the metronome, which receives the status value and note number along with a
     * zero.
     */
    public void sendMidi(int m, int n, int o) {

        byte[] msg = new byte[3];
        msg[0] = (byte) m;
        msg[1] = (byte) n;
        msg[2] = (byte) o;
        midi.queueEvent(msg);
        Log.d("myLogsNewMotiv", "Note ON/OF = " + m);
        // Here m is the signed int status, for example -112 for note on and -128 for note off, not
        // the unsigned byte value.
        mMetronome.setCurrentNote(n, m, 0);
    }
    /**
     * Used only during creation. It shows the record icon while booleanRec is true and always
     * hides play until a recording exists.
     */
    private void updateButton() {
        ivRec.setImageDrawable( booleanRec?
                getResources().getDrawable(R.drawable.ic_rec):
                getResources().getDrawable(R.drawable.ic_stop2));
        ivPlay.setVisibility(View.GONE);

    }

    /**
     * Each press toggles recording on the metronome. Starting a recording clears the stored
     * motives and note count, stops both pulses, runs the metronome on a new thread, hides play
     * and resets the staff. Stopping one only switches off motive normalization on the metronome.
     */
    private View.OnClickListener recClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            mMetronome.booleanRec = !mMetronome.booleanRec;

            Settings.getInstance().Vibrator();

            updateButtonRec(mMetronome.booleanRec);
            Log.d("myLogsNormalizePhrase", "mMetronome.booleanRec = " + mMetronome.booleanRec);

            if (mMetronome.booleanRec) {
                Settings.getInstance().clearPreliminaryArrayMotivesGenerator();
                Settings.getInstance().setEndTuneNotesSize(0);
                ivRec.clearAnimation();
                ivPlay.clearAnimation();
                // A new thread is started on every recording start. The metronome object itself is
                // reused.
                new Thread(mMetronome).start();
                updateButtonPlay(false);
                Settings.getInstance().clearPreliminaryArrayMotivesGenerator();
                // A fresh empty SheetMusicView replaces whatever the previous take drew.
                addNotes();
            } else {
                mMetronome.setNormalizeMotive(false);
            }

        }
    };
    /**
     * Created with the default Handler constructor while the activity is built on the main thread,
     * so handleMessage can touch views. Any message is treated as the end of recording, whatever
     * its contents.
     */
    private Handler hStopRec = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // With a non-empty motive, play pulses and becomes visible. Otherwise the user is
            // prompted to record again.
            if (Settings.getInstance().getSizeMotivePart() > 0) {
                ivPlay.startAnimation(mEnlargeAnimation);
                updateButtonPlay(true);
            } else {
                ivRec.startAnimation(mEnlargeAnimation);
                updateButtonPlay(false);
            }
        }
    };
    /**
     * Commits the recorded notes into Settings, then returns RESULT_OK with the selected
     * InstrumentId to the calling activity and closes this screen.
     */
    private View.OnClickListener playClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Settings.getInstance().updateTuneNotes();
            Settings.getInstance().setEndTuneNotesSize(0);
            Intent intent = new Intent();
            intent.putExtra("InstrumentId",InstrumentId);
            setResult(RESULT_OK, intent);
            Settings.getInstance().Vibrator();
            finish();
        }
    };
    /**
     * Raises the shared octave by one. Each button is then enabled only while a further step stays
     * within 0 to 6, so from 5 a press reaches 6 and disables plus.
     */
    private View.OnClickListener PlusOctaveClick=new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Settings.getInstance().Vibrator();
            Key.startOctave++;
            ivMinusOctave.setEnabled(Key.startOctave > 0);
            ivPlusOctave.setEnabled(Key.startOctave < 6);

            tNameOctave1.setText(nameOctave(Key.startOctave));
            tNameOctave2.setText(nameOctave(Key.startOctave + 1));


        }
    };
    /**
     * Mirror of PlusOctaveClick. From 1 a press reaches 0 and disables minus.
     */
    private View.OnClickListener MinusOctaveClick=new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Settings.getInstance().Vibrator();
            Key.startOctave--;
            ivMinusOctave.setEnabled(Key.startOctave > 0);
            ivPlusOctave.setEnabled(Key.startOctave < 6);
            tNameOctave1.setText(nameOctave(Key.startOctave));
            tNameOctave2.setText(nameOctave(Key.startOctave + 1));



        }
    };

    /**
     * Looks up the display name for an octave number by index in the nameOctave string array.
     */
    private String nameOctave(int i) {
        String[]result = getResources().getStringArray(R.array.nameOctave);
        return result[i];

    }

    private View.OnClickListener MuteMetronomeClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Settings.getInstance().Vibrator();
            mMetronome.muteMetronome = ! mMetronome.muteMetronome;
            updateMuteMetronome(mMetronome.muteMetronome);


        }
    };
    /**
     * Adds 1 BPM only while the tempo, truncated to int, is at most 159, so single clicks stop at
     * 160.
     */
    private View.OnClickListener plusMetronomeClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if ( (int) mMetronome.TEMPO. getPerMinute() <= 159) {
                Settings.getInstance().Vibrator();
                mMetronome.TEMPO.setTempo( mMetronome.TEMPO.getPerMinute() + 1);
                tvMetronome.setText(Integer.toString((int) mMetronome.TEMPO.getPerMinute()));
            }

        }
    };
    /**
     * Subtracts 1 BPM only while the truncated tempo is at least 61, so single clicks stop at 60.
     */
    private View.OnClickListener minusMetronomeClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if ( (int) mMetronome.TEMPO. getPerMinute() >= 61) {
                Settings.getInstance().Vibrator();
                mMetronome.TEMPO.setTempo( mMetronome.TEMPO.getPerMinute() - 1);
                tvMetronome.setText(Integer.toString((int) mMetronome.TEMPO.getPerMinute()));
            }

        }
    };
    /**
     * A long press steps by 5 within the same 60 to 160 range. From 155 it reaches 160, and from
     * 156 it does nothing. Returning true stops a normal click from also firing.
     */
    private View.OnLongClickListener plusMetronomeLongClick = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            int k = 5;
            if ( (int) mMetronome.TEMPO. getPerMinute() <= 160 - k) {
                Settings.getInstance().Vibrator();
                mMetronome.TEMPO.setTempo( mMetronome.TEMPO.getPerMinute() + k);
                tvMetronome.setText(Integer.toString((int) mMetronome.TEMPO.getPerMinute()));
            }
            return true;

        }
    };
    /**
     * From 65 it reaches 60, and from 64 the press is ignored. It returns true to consume the
     * press.
     */
    private View.OnLongClickListener minusMetronomeLongClick = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            int k = 5;
            if ( (int) mMetronome.TEMPO. getPerMinute() >= 60 + k) {
                Settings.getInstance().Vibrator();
                mMetronome.TEMPO.setTempo( mMetronome.TEMPO.getPerMinute() - k);
                tvMetronome.setText(Integer.toString((int) mMetronome.TEMPO.getPerMinute()));
            }
            return true;

        }
    };

    private void requestNewInterstitial() {
        mInterstitialAd.loadAd(Settings.getInstance().getAdRequest());
    }

    /**
     * The banner starts hidden in every case. When ads are enabled, it loads a banner and an
     * interstitial, and the banner is made visible only from the interstitial's load-failure
     * callback.
     */
    private void reklama(){
        MobileAds.initialize(getApplicationContext(), "YOUR_ADMOB_APP_ID");
        mAdView = (AdView)findViewById(R.id.adView);mAdView.setVisibility(View.GONE);

        if (Settings.getInstance().getIsReklama( this)) {
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            mAdView.loadAd(adRequest);
            // Create an ad.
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

    /**
     * True means recording, so the button shows the stop icon. False shows the record icon.
     */
    private void updateButtonRec(boolean rec) {
        Log.d("myLogsNormalizeMotive", "rec = " + rec);
        ivRec.setImageDrawable(
                rec ?
                        getResources().getDrawable(R.drawable.ic_stop2):
                        getResources().getDrawable(R.drawable.ic_rec)
        );

    }

    private void updateButtonPlay(boolean play) {
       ivPlay.setVisibility(play? View.VISIBLE:View.GONE);



    }

    /**
     * Shows the muted icon when the metronome is muted, otherwise the unmuted one.
     */
    private void updateMuteMetronome(boolean muteMetronome) {

        sbMute.setImageDrawable(muteMetronome ?
                getResources().getDrawable(R.drawable.ic_mute) :
                getResources().getDrawable(R.drawable.ic_mute_no));

    }
    private SmoothButton rightArrow,leftArrow;
    /**
     * In dp, converted in onCreate. At 480 dpi, -12 dp becomes -12*3 = -36 px.
     */
    private static final float SEEKBAR_OFFSET_SIZE = -12f;
    /**
     * Note number of the key currently held, or -1. Only one note sounds at a time.
     */
    private int noteOn;
    private PianoView pianoView;

    /**
     * Arrow presses move the seek bar by one visible screen of keyboard, clamped to 0..100. Moving
     * it triggers onProgressChanged, which scrolls the piano.
     */
    @Override
    public void onClick(View v) {
       
        if(scrollProgress==0){
            try {
                // Visible width as a percentage of the whole keyboard. For a 1000 px view over a
                // 4000 px keyboard this is 25, so right from 90 gives 115, clamped to 100.
                scrollProgress = (100 * pianoView.getLayoutWidth()) / pianoView.getPianoWidth();
            } catch (Exception e) {
                
            }
                    
        }
        
        switch (v.getId()) {

            case R.id.iv_right_arrow:
                // With no step available, the arrow jumps straight to the far end.
                if(scrollProgress!=0){
                    int pos=seekBar.getProgress()+scrollProgress;
                    pos=pos>100?100:pos;
                    seekBar.setProgress(pos);
                }else{
                    seekBar.setProgress(100);
                }
                break;
            
            case R.id.iv_left_arrow:
                if(scrollProgress!=0) {
                    int pos=seekBar.getProgress()-scrollProgress;
                    pos=pos<0?0:pos;
                    seekBar.setProgress(pos);
                }else{
                    seekBar.setProgress(0);
                }
                break;
        }
    }
    
    private float convertDpToPixel(float dp) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // 160 dpi is Android's baseline density, so one dp equals densityDpi/160 pixels.
        return dp * (metrics.densityDpi / 160f);
    }


    /**
     * The arrows and the load callbacks treat progress as 0 to 100, and the piano scroll takes the
     * same value.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        Log.d("LogPiano", "pianoView.scroll = "+progress);
        pianoView.scroll(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Starts a note only when no other note is held, so a second simultaneous key is ignored. The
     * status byte is 0x90, note on channel 1, sent at velocity 63.
     */
    @Override
    public void onPianoClick(Piano.PianoKeyType pianoKeyType,
                             Piano.PianoVoice voice, int octave, int pianoKey,
                             int noteOn) {
        if (this.noteOn == -1) {
            Log.d("PianoTAG", "Note:" + noteOn);
            sendMidi(-112, noteOn, 63);
            this.noteOn = noteOn;
        }
    }

    /**
     * Stops a note only if it is the one currently held. This ignores releases of keys that were
     * never started and resets the marker so the next key can sound.
     */
    @Override
    public void offPianoClick(Piano.PianoKeyType pianoKeyType,
                              Piano.PianoVoice voice, int octave, int pianoKey,
                              int noteOn) {
        if (this.noteOn == noteOn) {
            // -128 as a byte is 0x80, note off on channel 1.
            sendMidi(-128, noteOn, 0);
            this.noteOn = -1;
        }
    }


    @Override
    public void loadPianoAudioStart() {

    }

    /**
     * Centers the keyboard. The explicit scroll also covers the case where the bar is already at
     * 50, because setProgress then reports no change.
     */
    @Override
    public void loadPianoAudioFinish() {
        seekBar.setProgress(50);
        pianoView.scroll(50);
    }

    @Override
    public void loadPianoAudioProgress(int progress) {
        Log.e("PianoTAG", "progress:" + progress);
    }

    /**
     * The keyboard is centered the same way even when audio loading fails.
     */
    @Override
    public void loadPianoAudioError(Exception ex) {
        seekBar.setProgress(50);
        pianoView.scroll(50);
    }


    /**
     * Builds a Score with a single Part holding an empty Phrase and swaps it into rlNotes as a new
     * SheetMusicView, clearing any staff drawn before.
     */
    private void addNotes() {
        Log.d("myLogsAddNotes", "addNotes");
        Phrase phrase = new Phrase();


        Part part = new Part(phrase, "name", 36, 1);

        Score score = new Score(part);
        SheetMusicView sheetMusicView = new SheetMusicView(this);
        sheetMusicView.init2(score);
        rlNotes.removeAllViews();
        rlNotes.addView(sheetMusicView);

    }

}
