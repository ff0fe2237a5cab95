/*
 * Shows a full-screen menu of three project types over a downscaled background and returns the
 * chosen type to the caller. A tap on a type row records its number in tipProject, sets the click
 * latch, and starts animate(). On the animation's last frame, control goes to
 * OnClickListenerAutoGeneration, which either shows a preloaded interstitial or calls newProject()
 * directly. When the interstitial is shown, its onAdClosed callback calls newProject() instead.
 * Tapping the background finishes with no result, and the help button opens a page from a string
 * resource.
 */
package tech.jalrenex.mg;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.squareup.picasso.Picasso;

import tech.jalrenex.mg.component.button.SmoothButton;
import tech.jalrenex.mg.core.data.Settings;
import tech.jalrenex.mg.util.DisplayInfo;

/**
 * Full-screen chooser for a new project's type. It returns RESULT_OK with extra
 * "tipNewProject" (0, 1 or 2), or just finishes when the background is tapped.
 */
public class NewProject extends Activity {

    /**
     * The four to* channels are the target text colour for animate(); interpolation runs per
     * channel, so the colour is kept split into separate ints.
     */
    private final int toA = Color.alpha(Color.parseColor("#FFe7c981"));
    private final int toR = Color.red(Color.parseColor("#FFe7c981"));
    private final int toG = Color.green(Color.parseColor("#FFe7c981"));
    private final int toB = Color.blue(Color.parseColor("#FFe7c981"));
    private TextView tvAutoGeneration;
    private TextView tvStrumTune;
    private TextView tvHummingTune;
    private ImageView ivAutoGeneration;
    private ImageView ivAutoGeneration2;
    private ImageView ivStrumTune;
    private ImageView ivStrumTune2;
    private ImageView ivHummingTune;
    private ImageView ivHummingTune2;
    /**
     * 0, 1 or 2 once a row is chosen; it starts at -1, but newProject() only runs after a click
     * handler has overwritten it.
     */
    private int tipProject;
    /**
     * One-way latch: the first row tap sets it, and every handler then ignores later taps, so only
     * one animation and one result can start; nothing in this class clears it.
     */
    private boolean click;

    private PublisherInterstitialAd mPublisherInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);  // NotiTitleBar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); //SetFullScreen
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_new_project);

        DisplayInfo displayInfo=new DisplayInfo(this);

        // Decodes the background at a quarter of screen width and height, e.g. 270x480 on a
        // 1080x1920 display, with the temp image shown until it loads.
        Picasso.with(this)
                .load(R.drawable.background)
                .placeholder(R.drawable.background_temp)
                .resize(displayInfo.getDisplayWidth() / 4, displayInfo.getDisplayHeight() / 4)
                .into((ImageView) findViewById(R.id.ivBackground));


        tipProject = -1;
        click = false;
        // Runs before the click handlers are wired, so mPublisherInterstitialAd exists before any
        // tap can reach OnClickListenerAutoGeneration.
        reklama();

        tvAutoGeneration = (TextView)findViewById(R.id.tvAutoGeneration);
        tvStrumTune = (TextView)findViewById(R.id.tvStrumTune);
        tvHummingTune = (TextView)findViewById(R.id.tvHummingTune);

        ivAutoGeneration = (ImageView)findViewById(R.id.ivAutoGeneration);
        ivAutoGeneration2 = (ImageView)findViewById(R.id.ivAutoGeneration2);
        ivStrumTune = (ImageView)findViewById(R.id.ivStrumTune);
        ivStrumTune2 = (ImageView)findViewById(R.id.ivStrumTune2);
        ivHummingTune = (ImageView)findViewById(R.id.ivHummingTune);
        ivHummingTune2 = (ImageView)findViewById(R.id.ivHummingTune2);

        RelativeLayout rlMain = (RelativeLayout) findViewById(R.id.llMain);

        LinearLayout llAutoGeneration = (LinearLayout) findViewById(R.id.llAutoGeneration);
        llAutoGeneration.setOnClickListener(AutoGenerationClick);

        LinearLayout llStrumTune = (LinearLayout) findViewById(R.id.llStrumTune);
        llStrumTune.setOnClickListener(StrumTuneClick);

        LinearLayout llHummingTune = (LinearLayout) findViewById(R.id.llHummingTune);
        llHummingTune.setOnClickListener(HummingTuneClick);

        // A tap on the root layout outside the rows closes the screen without calling setResult,
        // so the caller gets RESULT_CANCELED and no extra.
        rlMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        rlMain.setBackgroundColor(getResources().getColor(R.color.colorTransparent));

        SmoothButton bHelp = (SmoothButton)findViewById(R.id.bHelp);
        bHelp.setImageDrawable(getResources().getDrawable(R.drawable.ic_help));
        ViewGroup.LayoutParams layoutParams = bHelp.getLayoutParams();
        // The help button is a square half the shared choice diameter, e.g. 200 px gives 100x100.
        layoutParams.width = Settings.getInstance().getDiameterChoice() / 2;
        layoutParams.height = Settings.getInstance().getDiameterChoice() / 2;
        bHelp.setOnClickListener(HelpClick);
    }


    @Override
    protected void onResume() {
        super.onResume();
        Settings.getInstance().recordedTracker("screen NewProject");  //analytics
    }

    /**
     * Carries the chosen tipProject back to the caller with RESULT_OK.
     */
    private void newProject() {
        Intent result = new Intent();
        result.putExtra("tipNewProject", tipProject);
        setResult(RESULT_OK, result);
        finish();
    }


    private View.OnClickListener AutoGenerationClick = new View.OnClickListener() {
        public void onClick(View v) {
            if(!click) {
                tipProject = 0;
                click = true;
                animate(tvAutoGeneration,ivAutoGeneration,ivAutoGeneration2);
                Settings.getInstance().Vibrator();
            }
        }
    };

    private View.OnClickListener StrumTuneClick = new View.OnClickListener() {
        public void onClick(View v) {
            if(!click) {
                tipProject = 1;
                // Unlike auto generation, the two tune choices also set a flag in the shared
                // Settings before the result is sent.
                Settings.getInstance().setTuneActivity(true);
                click = true;
                animate(tvStrumTune,ivStrumTune, ivStrumTune2);
                Settings.getInstance().Vibrator();
            }
        }
    };

    private View.OnClickListener HummingTuneClick = new View.OnClickListener() {
        public void onClick(View v) {
            if(!click) {
                tipProject = 2;
                Settings.getInstance().setHummingTuneActivity(true);
                click = true;
                animate(tvHummingTune,ivHummingTune, ivHummingTune2);
                Settings.getInstance().Vibrator();
            }
        }
    };

    private View.OnClickListener HelpClick = new View.OnClickListener() {
        public void onClick(View v) {
            Settings.getInstance().Vibrator();
            Settings.getInstance().sendEventTracker("HELP", "HELP_NewProject");
            Uri webpage = Uri.parse(getResources().getString(R.string.description_newproject));
            Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
            // resolveActivity returns null when no installed app can view the URI, and
            // startActivity would then throw, so the tap does nothing instead.
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            }
        }
    };

    /**
     * Over 300 ms, moves the text colour channel by channel from #19e4e4e4 to the to* colour, and
     * scales both icons from 0.7 to 1.0 while fading iv2 from transparent to opaque. At fraction
     * 0.5, for example, the scale is 0.7 + 0.5 * 0.3 = 0.85 and iv2's alpha is 0.5. When the
     * fraction reaches exactly 1 on the final frame, it hands off to
     * OnClickListenerAutoGeneration, which is how every row's result is delivered.
     */
    private void animate(final TextView tv, final ImageView iv, final ImageView iv2) {
        //animate матеріал колір текста

        final int fromA = Color.alpha(Color.parseColor("#19e4e4e4"));
        final int fromR = Color.red(Color.parseColor("#19e4e4e4"));
        final int fromG = Color.green(Color.parseColor("#19e4e4e4"));
        final int fromB = Color.blue(Color.parseColor("#19e4e4e4"));

        ValueAnimator colorAnimation = ValueAnimator.ofFloat(0, 1);
        colorAnimation.setDuration(300);
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                // Linear interpolation: at fraction f, each channel is from + (to - from) * f,
                // truncated to int for Color.argb.
                float a = fromA + (toA - fromA) * animator.getAnimatedFraction();
                float r = fromR + (toR - fromR) * animator.getAnimatedFraction();
                float g = fromG + (toG - fromG) * animator.getAnimatedFraction();
                float b = fromB + (toB - fromB) * animator.getAnimatedFraction();
                float scale = 0.7f +animator.getAnimatedFraction()*0.3f;
                tv.setTextColor(Color.argb((int)a, (int) r, (int) g, (int)b));
                iv.setScaleX(scale);
                iv2.setScaleX(scale);
                iv.setScaleY(scale);
                iv2.setScaleY(scale);
                iv2.setAlpha(animator.getAnimatedFraction());
                if(animator.getAnimatedFraction()==1)OnClickListenerAutoGeneration();
            }

        });
        colorAnimation.start();
    }

    /**
     * Final step for all three choices: if an interstitial is ready, it is shown and the result
     * waits for onAdClosed; otherwise the result is sent at once. When ads are off, no load is
     * ever requested, so this always takes the direct branch.
     */
    private void OnClickListenerAutoGeneration() {
        if (mPublisherInterstitialAd.isLoaded()) {
            mPublisherInterstitialAd.show();
        }else  newProject();
    }

    /**
     * Always creates the interstitial object, so isLoaded() can be called safely later, but sets
     * the unit ID, listener and first load only when Settings allows ads.
     */
    private void reklama() {
        MobileAds.initialize(getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");
        mPublisherInterstitialAd = new PublisherInterstitialAd(this);
        if(Settings.getInstance().getIsReklama(this)) {
            mPublisherInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            mPublisherInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    // Starts the next load, then delivers the result that was held back while the
                    // ad was on screen.
                    requestNewInterstitial();
                    newProject();
                }
            });
            requestNewInterstitial();
        }
    }

    private void requestNewInterstitial() {
        PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
                .build();
        mPublisherInterstitialAd.loadAd(adRequest);
    }
}
