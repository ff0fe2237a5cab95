/*
 * Lets the user pick the transition type of one pattern note by cycling through four labelled
 * options with left and right arrows. onCreate reads the pattern string from the launching intent,
 * parses its first "~" field as the starting index into aTransitionType and shows that label. The
 * two arrows share onClick, which steps the index and hands it to updateTransitionType to wrap and
 * redraw. reklama sets up a hidden banner and, when ads are enabled in Settings, an interstitial
 * whose load failure makes the banner visible; the lifecycle methods pause, resume and destroy
 * that banner.
 */
package tech.jalrenex.mg.editpatterns;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import tech.jalrenex.mg.R;
import tech.jalrenex.mg.core.data.Settings;

public class EditPattern extends Activity implements View.OnClickListener{

    private InterstitialAd mInterstitialAd;
    private AdView mAdView;
    private int editableNote;
    private String pattern;
    private TextView tTransitionType;
    private int transitionType;

    private int[] maxRung = {12,
            11,
            10,
            0};
    /**
     * Labels are indexed by transitionType, so the wrap bounds 0 and 3 in updateTransitionType
     * rely on this array keeping exactly four entries in this order.
     */
    private String[] aTransitionType = {"Хроматический переход",
            "Тональный переход",
            "Аккордовый переход",
            "Повтор ноты"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);//нет заголовка
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);//нет статуса панель
        setContentView(R.layout.activity_edit_pattern);
        // Has to run after setContentView, because it looks up the banner view from the inflated
        // layout.
        reklama();

        Intent iEdit = getIntent();
        // Falls back to -1 when the caller did not pass the extra.
        editableNote = iEdit.getIntExtra("editableNote", -1);//номер редактируемой ноты
        pattern = iEdit.getStringExtra("pattern");//редактируемый паттерн

        tTransitionType = (TextView) findViewById(R.id.tTransitionType);//меняемый тип перехода

        ImageView bRTransitionType = (ImageView) findViewById(R.id.bRTransitionType);//стрелка вправа
        ImageView bLTransitionType = (ImageView) findViewById(R.id.bLTransitionType);//стрелка влево

        bRTransitionType.setOnClickListener(this);
        bLTransitionType.setOnClickListener(this);

        //получаем тип перехода
        transitionType = Integer.parseInt(pattern.split("~")[0]);
        // The index parsed from the pattern's first "~" field must be 0 to 3: a pattern beginning
        // "2~" shows the third label, while a non-numeric field makes parseInt throw and a larger
        // number overruns the array.
        tTransitionType.setText(aTransitionType[transitionType]);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Settings.getInstance().recordedTracker("screen EditorPatternsTransitions");
        if(mAdView != null) {
            mAdView.resume();
        }
    }
    @Override
    public void onPause() {
        if(mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }
    @Override
    public void onDestroy() {
        if(mAdView != null) {
            mAdView.destroy();
        }

        super.onDestroy();
    }

    //обработчик нажатий
    @Override
    public void onClick(View v) {
        // Both arrows only move the index by one; range correction is left to
        // updateTransitionType.
        switch (v.getId()){
            case R.id.bLTransitionType:
                transitionType--;
                updateTransitionType();
                break;
            case R.id.bRTransitionType:
                transitionType++;
                updateTransitionType();
                break;
        }
    }
    /**
     * Wraps at both ends, so stepping left from 0 gives -1, which becomes 3, and stepping right
     * from 3 gives 4, which becomes 0; only the label changes and the pattern string is left
     * untouched.
     */
    private void updateTransitionType(){
        if(transitionType < 0){
            transitionType = 3;
        }
        if(transitionType > 3){
            transitionType = 0;
        }
        tTransitionType.setText(aTransitionType[transitionType]);
    }

    /**
     * Relies on mInterstitialAd being non-null, which holds only inside the ads-enabled branch of
     * reklama that calls it.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = Settings.getInstance().getAdRequest();
        mInterstitialAd.loadAd(adRequest);
    }
    /**
     * The banner starts hidden and is only requested when Settings reports ads enabled; in that
     * case it becomes visible only after the interstitial fails to load.
     */
    private void reklama(){
        MobileAds.initialize(getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");

        mAdView = (AdView) findViewById(R.id.adView);
        mAdView.setVisibility(View.GONE);

        boolean isReklama = Settings.getInstance().getIsReklama(EditPattern.this);
        if(isReklama) {
            AdRequest adRequest = new AdRequest.Builder().build();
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
}
