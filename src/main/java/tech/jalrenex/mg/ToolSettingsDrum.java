/*
 * Shows a full-screen settings panel for one drum track: it looks up the track's Voice in the
 * shared Settings singleton, then shows the instrument name and icon, an overall volume slider and
 * four more volume sliders. Slider moves write straight back into that Voice, converting between
 * the 0–100 slider scale and the 0–127 volume scale. Four list buttons each open
 * CustomizePatterns2 for the same channel with pattern numbers 1 to 4. Tapping outside the working
 * panel closes the screen, the help button opens a link, and ads are loaded only when Settings
 * allows them.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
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
import tech.jalrenex.mg.core.data.Settings;
import tech.jalrenex.mg.core.data.Voice;
import tech.jalrenex.mg.util.DisplayInfo;

/**
 * Activity for the drum track panel; it also serves as the ViewFactory that builds the two
 * TextViews the instrument-name TextSwitcher cycles between.
 */
public class ToolSettingsDrum extends Activity implements ViewSwitcher.ViewFactory {
    /**
     * Voice being edited, shared with Settings; every slider listener and list button reads or
     * changes this object, so edits reach the rest of the program without an explicit save.
     */
    private Voice voice;
    private TextSwitcher tsInstrumentName;
    private ImageView ivInstrument;
    /**
     * Font size from DisplayInfo, read by makeView, so it must be set before the TextSwitcher
     * factory is installed.
     */
    private float sizeFont;
    private BubbleSeekBar sbInstrumentVolume;
    private BubbleSeekBar bsbVolume1, bsbVolume2, bsbVolume3, bsbVolume4;
    /**
     * Source of every screen-relative size here; created first in onCreate because almost every
     * later step divides its width or height.
     */
    private DisplayInfo displayInfo;
    /**
     * Full-screen root layout whose click closes the activity.
     */
    private RelativeLayout llMain;

    /**
     * Stays null when Settings turns ads off, because reklama only creates it inside that branch.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Banner found in reklama; it starts hidden and is paused, resumed and destroyed with the
     * activity lifecycle.
     */
    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView, otherwise Android throws
        // when the content is already set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.tool_settings_drum);
        displayInfo = new DisplayInfo(this);
        ImageView ivBackground = (ImageView) findViewById(R.id.ivBackground);
        // Decodes the background at a quarter of the display size, so a 1920x1080 screen loads a
        // 480x270 bitmap, while the placeholder drawable shows during loading.
        Picasso.with(this)
                .load(R.drawable.background)
                .placeholder(R.drawable.background_temp)
                .resize((displayInfo.getDisplayWidth() / 4), (displayInfo.getDisplayHeight() / 4))
                .into(ivBackground);
        // Ads are set up before the rest of the UI, so mAdView exists before the lifecycle methods
        // touch it.
        reklama();
        Intent I = getIntent();
        // A missing extra gives -1, and that value goes straight to Settings to pick the voice.
        int trackId = I.getIntExtra("trackId", -1);
        voice = Settings.getInstance().getVoiceForTrackID(trackId);
        sizeFont = displayInfo.getSizeFont();
        llMain = (RelativeLayout) findViewById(R.id.llMain);
        llMain.setBackgroundColor(getResources().getColor(R.color.colorTransparent));
        RelativeLayout llWorking = (RelativeLayout) findViewById(R.id.llWorking);
        ViewGroup.LayoutParams lpW = llWorking.getLayoutParams();
        // The working panel takes three fifths of the display width: 1920 px gives 1152 px.
        lpW.width = (displayInfo.getDisplayWidth() * 3) / 5;
        llWorking.setLayoutParams(lpW);

        LinearLayout llOut = (LinearLayout) findViewById(R.id.llOut);

        SmoothButton bHelp = (SmoothButton) findViewById(R.id.bHelp);
        bHelp.setImageDrawable(getResources().getDrawable(R.drawable.ic_help));
        ViewGroup.LayoutParams lpbHelp = bHelp.getLayoutParams();
        // The help button is a square half the size of the diameter that Settings reports.
        lpbHelp.width = Settings.getInstance().getDiameterChoice() / 2;
        lpbHelp.height = Settings.getInstance().getDiameterChoice() / 2;
        bHelp.setOnClickListener(HelpClick);

        ViewGroup.LayoutParams lpOUT = llOut.getLayoutParams();
        // The output column takes half the display width.
        lpOUT.width = displayInfo.getDisplayWidth() / 2;
        llOut.setLayoutParams(lpOUT);
        tsInstrumentName = (TextSwitcher) findViewById(R.id.tsInstrumentName);
        // setFactory calls makeView right away for both views of the switcher, so sizeFont must
        // already hold its value here.
        tsInstrumentName.setFactory(this);
        Animation in = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        Animation out = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
        tsInstrumentName.setInAnimation(in);
        tsInstrumentName.setOutAnimation(out);
        // The switcher fades out the old text and fades in the instrument's name.
        tsInstrumentName.setText(voice.getPInstrument().RussianName);

        sbInstrumentVolume = (BubbleSeekBar) findViewById(R.id.sbInstrumentVolume);
        // getDisplayHeight is an int, so every height/N in these builders is integer division
        // before the dp conversion: a height of 1080 gives 27 here, 18 for track size, 21 for the
        // second track, 36 for the thumb radius and 43 while dragging.
        int bubbleTextSize = (int) displayInfo.dp2px(displayInfo.getDisplayHeight() / 40);
        // The builder's progress value is replaced later by setProgress with the voice's stored
        // volume; each slider runs from 0 to 100.
        sbInstrumentVolume.getConfigBuilder()
                .min(0f)
                .max(100f)
                .progress(127)
                .trackSize((int) displayInfo.dp2px(displayInfo.getDisplayHeight() / 60))
                .secondTrackSize((int) displayInfo.dp2px(displayInfo.getDisplayHeight() / 50))
                .trackColor(ContextCompat.getColor(this, R.color.colorSpinnerTransparent))
                .secondTrackColor(ContextCompat.getColor(this, R.color.colorSpinner))
                .thumbColor(ContextCompat.getColor(this, R.color.colorSpinner))
                .thumbRadius((int) displayInfo.dp2px(displayInfo.getDisplayHeight() / 30))
                .thumbRadiusOnDragging((int) displayInfo.dp2px(displayInfo.getDisplayHeight() / 25))
                .bubbleColor(ContextCompat.getColor(this, R.color.colorBackgroundAlpha))
                .bubbleTextSize(bubbleTextSize)
                .build();
        ViewGroup.LayoutParams lpInstrumentVolume = sbInstrumentVolume.getLayoutParams();
        // Each slider spans nine twentieths of the display width, 864 px on a 1920 px screen.
        lpInstrumentVolume.width = (displayInfo.getDisplayWidth() * 9) / 20;
        sbInstrumentVolume.setLayoutParams(lpInstrumentVolume);

        // The four numbered sliders use the same configuration as the instrument slider and each
        // edits one of voice.volume1 to volume4.
        bsbVolume1 = (BubbleSeekBar) findViewById(R.id.bsbVolume1);
        bsbVolume1.getConfigBuilder()
                .min(0f)
                .max(100f)
                .progress(127)
                .trackSize((int) displayInfo.dp2px(displayInfo.getDisplayHeight() / 60))
                .secondTrackSize((int) displayInfo.dp2px(displayInfo.getDisplayHeight() / 50))
                .trackColor(ContextCompat.getColor(this, R.color.colorSpinnerTransparent))
                .secondTrackColor(ContextCompat.getColor(this, R.color.colorSpinner))
                .thumbColor(ContextCompat.getColor(this, R.color.colorSpinner))
                .thumbRadius((int) displayInfo.dp2px(displayInfo.getDisplayHeight() / 30))
                .thumbRadiusOnDragging((int) displayInfo.dp2px(displayInfo.getDisplayHeight() / 25))
                .bubbleColor(ContextCompat.getColor(this, R.color.colorBackgroundAlpha))
                .bubbleTextSize(bubbleTextSize)
                .build();
        ViewGroup.LayoutParams lpsbVolume1 = bsbVolume1.getLayoutParams();
        lpsbVolume1.width = (displayInfo.getDisplayWidth() * 9) / 20;
        bsbVolume1.setLayoutParams(lpsbVolume1);

        bsbVolume2 = (BubbleSeekBar) findViewById(R.id.bsbVolume2);
        bsbVolume2.getConfigBuilder()
                .min(0f)
                .max(100f)
                .progress(127)
                .trackSize((int) displayInfo.dp2px(displayInfo.getDisplayHeight() / 60))
                .secondTrackSize((int) displayInfo.dp2px(displayInfo.getDisplayHeight() / 50))
                .trackColor(ContextCompat.getColor(this, R.color.colorSpinnerTransparent))
                .secondTrackColor(ContextCompat.getColor(this, R.color.colorSpinner))
                .thumbColor(ContextCompat.getColor(this, R.color.colorSpinner))
                .thumbRadius((int) displayInfo.dp2px(displayInfo.getDisplayHeight() / 30))
                .thumbRadiusOnDragging((int) displayInfo.dp2px(displayInfo.getDisplayHeight() / 25))
                .bubbleColor(ContextCompat.getColor(this, R.color.colorBackgroundAlpha))
                .bubbleTextSize(bubbleTextSize)
                .build();
        ViewGroup.LayoutParams lpsbVolume2 = bsbVolume2.getLayoutParams();
        lpsbVolume2.width = (displayInfo.getDisplayWidth() * 9) / 20;
        bsbVolume2.setLayoutParams(lpsbVolume2);

        bsbVolume3 = (BubbleSeekBar) findViewById(R.id.bsbVolume3);
        bsbVolume3.getConfigBuilder()
                .min(0f)
                .max(100f)
                .progress(127)
                .trackSize((int) displayInfo.dp2px(displayInfo.getDisplayHeight() / 60))
                .secondTrackSize((int) displayInfo.dp2px(displayInfo.getDisplayHeight() / 50))
                .trackColor(ContextCompat.getColor(this, R.color.colorSpinnerTransparent))
                .secondTrackColor(ContextCompat.getColor(this, R.color.colorSpinner))
                .thumbColor(ContextCompat.getColor(this, R.color.colorSpinner))
                .thumbRadius((int) displayInfo.dp2px(displayInfo.getDisplayHeight() / 30))
                .thumbRadiusOnDragging((int) displayInfo.dp2px(displayInfo.getDisplayHeight() / 25))
                .bubbleColor(ContextCompat.getColor(this, R.color.colorBackgroundAlpha))
                .bubbleTextSize(bubbleTextSize)
                .build();
        ViewGroup.LayoutParams lpsbVolume3 = bsbVolume3.getLayoutParams();
        lpsbVolume3.width = (displayInfo.getDisplayWidth() * 9) / 20;
        bsbVolume3.setLayoutParams(lpsbVolume3);

        bsbVolume4 = (BubbleSeekBar) findViewById(R.id.bsbVolume4);
        bsbVolume4.getConfigBuilder()
                .min(0f)
                .max(100f)
                .progress(127)
                .trackSize((int) displayInfo.dp2px(displayInfo.getDisplayHeight() / 60))
                .secondTrackSize((int) displayInfo.dp2px(displayInfo.getDisplayHeight() / 50))
                .trackColor(ContextCompat.getColor(this, R.color.colorSpinnerTransparent))
                .secondTrackColor(ContextCompat.getColor(this, R.color.colorSpinner))
                .thumbColor(ContextCompat.getColor(this, R.color.colorSpinner))
                .thumbRadius((int) displayInfo.dp2px(displayInfo.getDisplayHeight() / 30))
                .thumbRadiusOnDragging((int) displayInfo.dp2px(displayInfo.getDisplayHeight() / 25))
                .bubbleColor(ContextCompat.getColor(this, R.color.colorBackgroundAlpha))
                .bubbleTextSize(bubbleTextSize)
                .build();
        ViewGroup.LayoutParams lpsbVolume4 = bsbVolume4.getLayoutParams();
        lpsbVolume4.width = (displayInfo.getDisplayWidth() * 9) / 20;
        bsbVolume4.setLayoutParams(lpsbVolume4);

        ((TextView) findViewById(R.id.tvSettingGeneration)).setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFont * 1.5f);

        ((TextView) findViewById(R.id.tv1)).setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFont);
        ((TextView) findViewById(R.id.tv2)).setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFont);
        ((TextView) findViewById(R.id.tv3)).setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFont);
        ((TextView) findViewById(R.id.tv4)).setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFont);

        // The four list buttons are each a tenth of the display width by a tenth of its height,
        // such as 192x108 px on 1920x1080.
        SmoothButton sb1 = (SmoothButton) findViewById(R.id.sb1);
        ViewGroup.LayoutParams lpsb1 = sb1.getLayoutParams();
        lpsb1.width = displayInfo.getDisplayWidth() / 10;
        lpsb1.height = displayInfo.getDisplayHeight() / 10;
        sb1.setLayoutParams(lpsb1);
        sb1.setImageDrawable(getResources().getDrawable(R.drawable.ic_list));

        SmoothButton sb2 = (SmoothButton) findViewById(R.id.sb2);
        ViewGroup.LayoutParams lpsb2 = sb2.getLayoutParams();
        lpsb2.width = displayInfo.getDisplayWidth() / 10;
        lpsb2.height = displayInfo.getDisplayHeight() / 10;
        sb2.setLayoutParams(lpsb2);
        sb2.setImageDrawable(getResources().getDrawable(R.drawable.ic_list));

        SmoothButton sb3 = (SmoothButton) findViewById(R.id.sb3);
        ViewGroup.LayoutParams lpsb3 = sb3.getLayoutParams();
        lpsb3.width = displayInfo.getDisplayWidth() / 10;
        lpsb3.height = displayInfo.getDisplayHeight() / 10;
        sb3.setLayoutParams(lpsb3);
        sb3.setImageDrawable(getResources().getDrawable(R.drawable.ic_list));

        SmoothButton sb4 = (SmoothButton) findViewById(R.id.sb4);
        ViewGroup.LayoutParams lpsb4 = sb4.getLayoutParams();
        lpsb4.width = displayInfo.getDisplayWidth() / 10;
        lpsb4.height = displayInfo.getDisplayHeight() / 10;
        sb4.setLayoutParams(lpsb4);
        sb4.setImageDrawable(getResources().getDrawable(R.drawable.ic_list));

        // Tapping the transparent area around the panel closes the activity and returns to the
        // previous screen.
        llMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // This empty listener makes the working panel clickable, so it takes taps inside it and
        // they no longer reach llMain, which would close the screen.
        llWorking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        // Settings maps the instrument's midiId to a drawable resource for the icon.
        final int drawableId = Settings.getInstance().getDrawableResourceInstrument(voice.getPInstrument().midiId);
        ivInstrument = (ImageView) findViewById(R.id.ivInstrument);
        ivInstrument.setImageDrawable(getResources().getDrawable(drawableId));
        ViewGroup.LayoutParams lpivInstrument = ivInstrument.getLayoutParams();
        // The icon is a square sized from the height alone, one sixth of it, 180 px at 1080 px
        // high.
        lpivInstrument.width = displayInfo.getDisplayHeight() / 6;
        lpivInstrument.height = displayInfo.getDisplayHeight() / 6;
        ivInstrument.setLayoutParams(lpivInstrument);

        // Buttons sb1 to sb4 differ only in numP (1 to 4); each vibrates, then opens
        // CustomizePatterns2 with the voice's channel as trackId rather than the trackId this
        // activity received.
        sb1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Settings.getInstance().Vibrator();
                int role = voice.role;
                // Only the first button logs role and channel.
                Log.d("LogDrumPatterns", "role = " + role + " channel = " + voice.channel);
                Intent I = new Intent(ToolSettingsDrum.this, CustomizePatterns2.class);
                I.putExtra("trackId", voice.channel);
                I.putExtra("role", role);
                I.putExtra("numP", 1);
                startActivity(I);
            }
        });
        sb2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Settings.getInstance().Vibrator();
                int role = voice.role;
                Intent I = new Intent(ToolSettingsDrum.this, CustomizePatterns2.class);
                I.putExtra("trackId", voice.channel);
                I.putExtra("role", role);
                I.putExtra("numP", 2);
                startActivity(I);
            }
        });
        sb3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Settings.getInstance().Vibrator();
                int role = voice.role;
                Intent I = new Intent(ToolSettingsDrum.this, CustomizePatterns2.class);
                I.putExtra("trackId", voice.channel);
                I.putExtra("role", role);
                I.putExtra("numP", 3);
                startActivity(I);
            }
        });
        sb4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Settings.getInstance().Vibrator();
                int role = voice.role;
                Intent I = new Intent(ToolSettingsDrum.this, CustomizePatterns2.class);
                I.putExtra("trackId", voice.channel);
                I.putExtra("role", role);
                I.putExtra("numP", 4);
                startActivity(I);
            }
        });

        // Stored volumes are on a 0–127 scale and the slider on 0–100, so the value is scaled with
        // integer division: volume 100 gives 10000/127 = 78. The listener is registered after this
        // call, so setting the start value does not write back to the voice.
        sbInstrumentVolume.setProgress(voice.getVolume() * 100 / 127);
        sbInstrumentVolume.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListenerAdapter() {
            @Override
            public void onProgressChanged(int progress, float progressFloat) {
                // The reverse scaling truncates as well, so a round trip can drift: slider 78
                // gives 9906/100 = 99, not the original 100.
                int temp_volume = progress * 127 / 100;
                voice.setVolume(temp_volume);
                // Settings receives the value on the 0–100 scale, worked back from the truncated
                // volume: slider 50 becomes volume 63, then 6300/127 = 49.
                Settings.getInstance().updateSBSetingInstrumentVolume(temp_volume * 100 / 127);
            }
        });
        // Same scaling as the instrument slider; volume 127 maps to 100 and 0 to 0.
        bsbVolume1.setProgress(voice.volume1 * 100 / 127);
        bsbVolume1.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListenerAdapter() {
            @Override
            public void onProgressChanged(int progress, float progressFloat) {
                // Writes straight into the shared voice field with no further clamping; progress
                // stays within 0–100, so the result stays within 0–127.
                voice.volume1 = progress * 127 / 100;
            }
        });
        bsbVolume2.setProgress(voice.volume2 * 100 / 127);
        bsbVolume2.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListenerAdapter() {
            @Override
            public void onProgressChanged(int progress, float progressFloat) {
                voice.volume2 = progress * 127 / 100;
            }
        });
        bsbVolume3.setProgress(voice.volume3 * 100 / 127);
        bsbVolume3.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListenerAdapter() {
            @Override
            public void onProgressChanged(int progress, float progressFloat) {
                voice.volume3 = progress * 127 / 100;
            }
        });
        bsbVolume4.setProgress(voice.volume4 * 100 / 127);
        bsbVolume4.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListenerAdapter() {
            @Override
            public void onProgressChanged(int progress, float progressFloat) {
                voice.volume4 = progress * 127 / 100;
            }
        });
        // Re-applies the seek bar configuration while scrolling, keeping each bar's current progress.
        ViewTreeObserver.OnScrollChangedListener onScrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // Each bar's progress is read before the builders run because build applies the
                // builder's own progress value, which would replace what the user had set.
                float progress0 = sbInstrumentVolume.getProgress();

                float progress1 = bsbVolume1.getProgress();

                float progress2 = bsbVolume2.getProgress();

                float progress3 = bsbVolume3.getProgress();

                float progress4 = bsbVolume4.getProgress();

                // The configuration is rebuilt from the application context, but sizes and colours
                // match the ones used in onCreate.
                sbInstrumentVolume.getConfigBuilder()
                        .min(0f)
                        .max(100f)
                        .progress(127)
                        .trackSize((int) displayInfo.dp2px(displayInfo.getDisplayHeight() / 60))
                        .secondTrackSize((int) displayInfo.dp2px(displayInfo.getDisplayHeight() / 50))
                        .trackColor(ContextCompat.getColor(getApplicationContext(), R.color.colorSpinnerTransparent))
                        .secondTrackColor(ContextCompat.getColor(getApplicationContext(), R.color.colorSpinner))
                        .thumbColor(ContextCompat.getColor(getApplicationContext(), R.color.colorSpinner))
                        .thumbRadius((int) displayInfo.dp2px(displayInfo.getDisplayHeight() / 30))
                        .thumbRadiusOnDragging((int) displayInfo.dp2px(displayInfo.getDisplayHeight() / 25))
                        .bubbleColor(ContextCompat.getColor(getApplicationContext(), R.color.colorBackgroundAlpha))
                        .bubbleTextSize(bubbleTextSize)
                        .build();
                bsbVolume1.getConfigBuilder()
                        .min(0f)
                        .max(100f)
                        .progress(127)
                        .trackSize((int) displayInfo.dp2px(displayInfo.getDisplayHeight() / 60))
                        .secondTrackSize((int) displayInfo.dp2px(displayInfo.getDisplayHeight() / 50))
                        .trackColor(ContextCompat.getColor(getApplicationContext(), R.color.colorSpinnerTransparent))
                        .secondTrackColor(ContextCompat.getColor(getApplicationContext(), R.color.colorSpinner))
                        .thumbColor(ContextCompat.getColor(getApplicationContext(), R.color.colorSpinner))
                        .thumbRadius((int) displayInfo.dp2px(displayInfo.getDisplayHeight() / 30))
                        .thumbRadiusOnDragging((int) displayInfo.dp2px(displayInfo.getDisplayHeight() / 25))
                        .bubbleColor(ContextCompat.getColor(getApplicationContext(), R.color.colorBackgroundAlpha))
                        .bubbleTextSize(bubbleTextSize)
                        .build();
                bsbVolume2.getConfigBuilder()
                        .min(0f)
                        .max(100f)
                        .progress(127)
                        .trackSize((int) displayInfo.dp2px(displayInfo.getDisplayHeight() / 60))
                        .secondTrackSize((int) displayInfo.dp2px(displayInfo.getDisplayHeight() / 50))
                        .trackColor(ContextCompat.getColor(getApplicationContext(), R.color.colorSpinnerTransparent))
                        .secondTrackColor(ContextCompat.getColor(getApplicationContext(), R.color.colorSpinner))
                        .thumbColor(ContextCompat.getColor(getApplicationContext(), R.color.colorSpinner))
                        .thumbRadius((int) displayInfo.dp2px(displayInfo.getDisplayHeight() / 30))
                        .thumbRadiusOnDragging((int) displayInfo.dp2px(displayInfo.getDisplayHeight() / 25))
                        .bubbleColor(ContextCompat.getColor(getApplicationContext(), R.color.colorBackgroundAlpha))
                        .bubbleTextSize(bubbleTextSize)
                        .build();
                bsbVolume3.getConfigBuilder()
                        .min(0f)
                        .max(100f)
                        .progress(127)
                        .trackSize((int) displayInfo.dp2px(displayInfo.getDisplayHeight() / 60))
                        .secondTrackSize((int) displayInfo.dp2px(displayInfo.getDisplayHeight() / 50))
                        .trackColor(ContextCompat.getColor(getApplicationContext(), R.color.colorSpinnerTransparent))
                        .secondTrackColor(ContextCompat.getColor(getApplicationContext(), R.color.colorSpinner))
                        .thumbColor(ContextCompat.getColor(getApplicationContext(), R.color.colorSpinner))
                        .thumbRadius((int) displayInfo.dp2px(displayInfo.getDisplayHeight() / 30))
                        .thumbRadiusOnDragging((int) displayInfo.dp2px(displayInfo.getDisplayHeight() / 25))
                        .bubbleColor(ContextCompat.getColor(getApplicationContext(), R.color.colorBackgroundAlpha))
                        .bubbleTextSize(bubbleTextSize)
                        .build();
                bsbVolume4.getConfigBuilder()
                        .min(0f)
                        .max(100f)
                        .progress(127)
                        .trackSize((int) displayInfo.dp2px(displayInfo.getDisplayHeight() / 60))
                        .secondTrackSize((int) displayInfo.dp2px(displayInfo.getDisplayHeight() / 50))
                        .trackColor(ContextCompat.getColor(getApplicationContext(), R.color.colorSpinnerTransparent))
                        .secondTrackColor(ContextCompat.getColor(getApplicationContext(), R.color.colorSpinner))
                        .thumbColor(ContextCompat.getColor(getApplicationContext(), R.color.colorSpinner))
                        .thumbRadius((int) displayInfo.dp2px(displayInfo.getDisplayHeight() / 30))
                        .thumbRadiusOnDragging((int) displayInfo.dp2px(displayInfo.getDisplayHeight() / 25))
                        .bubbleColor(ContextCompat.getColor(getApplicationContext(), R.color.colorBackgroundAlpha))
                        .bubbleTextSize(bubbleTextSize)
                        .build();
                // Restores the values captured before the rebuild, so scrolling leaves each slider
                // where it was.
                sbInstrumentVolume.setProgress(progress0);
                bsbVolume1.setProgress(progress1);
                bsbVolume2.setProgress(progress2);
                bsbVolume3.setProgress(progress3);
                bsbVolume4.setProgress(progress4);
            }
        };
        // The scroll listener is attached on the first touch rather than in onCreate, and
        // reattached when the observer it was added to is no longer alive.
        ScrollView sv = (ScrollView) findViewById(R.id.sv);
        sv.setOnTouchListener(new View.OnTouchListener() {
            // Holds the observer the scroll listener was last added to, so the touch handler can
            // tell whether it has died.
            private ViewTreeObserver observer;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The first touch registers the listener once; later touches do nothing while that
                // observer stays alive.
                if (observer == null) {
                    observer = sv.getViewTreeObserver();
                    observer.addOnScrollChangedListener(onScrollChangedListener);
                } else if (!observer.isAlive()) {
                    // A dead observer's listeners were merged into the current one.
                    sv.getViewTreeObserver().removeOnScrollChangedListener(onScrollChangedListener);
                    observer = sv.getViewTreeObserver();
                    observer.addOnScrollChangedListener(onScrollChangedListener);
                }
                // Returning false leaves the touch to the ScrollView, so normal scrolling still
                // works.
                return false;
            }
        });
        // Turns the settings view held by Settings back on once the screen is built.
        Settings.getInstance().getIVSetingInstrument().setEnabled(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports this screen to the tracker on every resume, not only on the first launch.
        Settings.getInstance().recordedTracker("screen ToolSettingsDrum");
        if (mAdView != null) {
            // The banner is resumed after the activity itself resumes and paused before it pauses,
            // following the lifecycle order of AdView.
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
            // The banner is destroyed before super.onDestroy so its resources go before the
            // activity is torn down.
            mAdView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Loads the interstitial with the ad request that Settings supplies; it is only called from
     * reklama after mInterstitialAd has been created.
     */
    private void requestNewInterstitial() {
        mInterstitialAd.loadAd(Settings.getInstance().getAdRequest());
    }

    /**
     * Initialises mobile ads and finds the banner each time, but loads ads only when Settings says
     * ads are on; otherwise the banner stays hidden and no interstitial exists.
     */
    private void reklama() {
        MobileAds.initialize(getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");
        mAdView = (AdView) findViewById(R.id.adView);
        // The banner starts hidden and is only shown by the interstitial's failure callback below.
        mAdView.setVisibility(View.GONE);
        if (Settings.getInstance().getIsReklama(this)) {
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(getString(R.string.banner_ad_unit_id));
            requestNewInterstitial();
            // The listener is attached after the load has started and handles only load failure;
            // in that case the already loaded banner is made visible instead.
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    mAdView.setVisibility(View.VISIBLE);
                }
            });
        }
    }


    /**
     * Field initialisers run when the activity is constructed, before onCreate, so this listener
     * already exists when the help button is wired.
     */
    private View.OnClickListener HelpClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Settings.getInstance().Vibrator();
            Settings.getInstance().sendEventTracker("HELP", "HELP_ToolSettingsDrum");

            // The link comes from a string resource, so changing the help page needs no code
            // change.
            Uri address = Uri.parse(getResources().getString(R.string.description_toolsettingsdrum));

            Intent openlinkIntent = new Intent(Intent.ACTION_VIEW, address);
            // The link opens only if some installed app can handle ACTION_VIEW for it; otherwise
            // the tap just vibrates and sends the tracker event.
            if (openlinkIntent.resolveActivity(getPackageManager()) != null) {
                startActivity(openlinkIntent);
            }
        }
    };

    @Override
    public View makeView() {
        TextView t = new TextView(this);
        t.setGravity(Gravity.CENTER);
        t.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFont);
        t.setTypeface(Typeface.DEFAULT_BOLD);
        t.setTextColor(getResources().getColor(R.color.colorSpinner));
        return t;
    }
}
