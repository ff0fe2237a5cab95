/*
 * Shows a dialog-like screen that saves a pattern under a user-entered name, either as a new
 * record or as an update of the record it was opened for. onCreate reads the pattern data,
 * candidate file paths, pattern number, current name and record id from the intent, sizes the
 * views relative to the display, and wires a segmented choice that sets saveOptions. The save
 * button picks a path from pname by saveOptions, validates the data through CustomizePatterns,
 * writes through the shared database helper, raises flags on the Settings singleton and closes the
 * screen. When an interstitial has loaded, closing is deferred until the ad is dismissed.
 */
package tech.jalrenex.mg.editpatterns;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.squareup.picasso.Picasso;

import tech.jalrenex.mg.CustomizePatterns;
import tech.jalrenex.mg.R;
import tech.jalrenex.mg.component.button.SmoothButton;
import tech.jalrenex.mg.core.data.Settings;
import tech.jalrenex.mg.util.DisplayInfo;
import tech.jalrenex.mg.util.segment.SegmentedGroup;

public class SavePatterns extends Activity{

    private String data;
    private String pname;
    private PublisherInterstitialAd mPublisherInterstitialAd;
    private String name;
    /**
     * 0 or 1, and it doubles as the index into the "~"-split pname.
     */
    private int saveOptions;//основной или инструментальный шаблон
    private EditText eNamePattern;
    /**
     * Kept as text because the database helper calls take it as a String; it defaults to "0" when
     * the extra is missing.
     */
    private String numP;
    /**
     * Only the update branch of the save handler uses this value.
     */
    private int idpattern;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);//нет заголовка
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);//нет статуса панель
        setContentView(R.layout.activity_save_pattern);

        DisplayInfo di = new DisplayInfo(this);

        //загружаем фон
        Picasso.with(this).load(R.drawable.background)
                .placeholder(R.drawable.background_temp)
                .resize(di.getDisplayWidth()/4, di.getDisplayHeight()/4)
                .into((ImageView)findViewById(R.id.ivBackground));

        // Must run before the save button can be pressed, since the click handler calls isLoaded()
        // on the interstitial that this creates.
        reklama();
        
        //переменные для настройки
        float sizeFont = di.getSizeFont();
        
        //получение данных из интента
        Intent iSave = getIntent();
        // The pattern content that is validated against the chosen file and then stored unchanged.
        data = iSave.getStringExtra("data");
        // pname holds one or two "~"-separated paths; saveOptions picks index 0 (instrument) or
        // 1 (general), and a single path takes both.
        pname = iSave.getStringExtra("pname");//пути к файлам шаблонов
        numP = String.valueOf(iSave.getIntExtra("numP", 0));//номер паттерна, к которому обращаемся
        name = iSave.getStringExtra("name");
        idpattern = iSave.getIntExtra("idpattern", -1);//id обновляемого шаблона

        // The full-screen backdrop; tapping anywhere outside the working panel closes the screen.
        final RelativeLayout rlMain = (RelativeLayout) findViewById(R.id.llMain);
        RelativeLayout llWorking = (RelativeLayout) findViewById(R.id.llWorking);
        RelativeLayout rlSS = (RelativeLayout) findViewById(R.id.rlSS);

        ViewGroup.LayoutParams layoutParams = llWorking.getLayoutParams();
        // The panel takes three fifths of the display width, for example 648 pixels on a
        // 1080-pixel-wide display.
        layoutParams.width = 3*di.getDisplayWidth()/5;//полезная часть экрана
        llWorking.setLayoutParams(layoutParams);

        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFont);

        rlMain.setBackgroundColor(getResources().getColor(R.color.colorTransparent));

        RadioButton rbGeneralPattern2 = (RadioButton) findViewById(R.id.rbGeneralPattern2);//основной шаблон
        rbGeneralPattern2.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFont);
        layoutParams = rbGeneralPattern2.getLayoutParams();
        // Rows are one tenth of the display height, for example 72 pixels on a 720-pixel-high
        // display.
        layoutParams.height = di.getDisplayHeight()/10;
        rbGeneralPattern2.setLayoutParams(layoutParams);

        RadioButton rbInstrumentPattern2 = (RadioButton) findViewById(R.id.rbInstrumentPattern2);//инструментальный шаблон
        rbInstrumentPattern2.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFont);
        layoutParams = rbInstrumentPattern2.getLayoutParams();
        layoutParams.height = di.getDisplayHeight()/10;
        rbInstrumentPattern2.setLayoutParams(layoutParams);

        // The value and the checked button are set together so that the state matches the screen
        // before the listener ever fires.
        saveOptions = 0;
        rbInstrumentPattern2.setChecked(true);

        SegmentedGroup sgSavePattern2 = (SegmentedGroup) findViewById(R.id.sgSavePattern2);//основной / инструментальный шаблон
        sgSavePattern2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                Settings.getInstance().Vibrator();//вибрация
                switch (checkedId) {
                    case R.id.rbGeneralPattern2:
                        saveOptions = 1;
                        break;
                    case R.id.rbInstrumentPattern2:
                        saveOptions = 0;
                        break;
                }
            }
        });

        //закрываем это диалоговое окно
        rlMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // An empty listener makes the panel take its own taps, so they do not reach the backdrop's
        // close handler.
        llWorking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //не закрываем
            }
        });

        //ввод имени
        eNamePattern = (EditText) findViewById(R.id.eNamePattern);
        eNamePattern.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFont);
        layoutParams = eNamePattern.getLayoutParams();
        layoutParams.height = di.getDisplayHeight()/10;
        eNamePattern.setLayoutParams(layoutParams);
        eNamePattern.setText(name);

        //кнопка сохранить
        SmoothButton bSave = (SmoothButton) findViewById(R.id.bSave);

        layoutParams = bSave.getLayoutParams();
        // Both sides use the display height, which keeps the button square.
        layoutParams.width = di.getDisplayHeight()/10;
        layoutParams.height = di.getDisplayHeight()/10;
        bSave.setLayoutParams(layoutParams);

        bSave.setImageDrawable(getResources().getDrawable(R.drawable.ic_check));
        bSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Settings.getInstance().Vibrator();//вибрация
                String eName = eNamePattern.getText().toString();

                String[] paths = pname.split("~");
                // The index is clamped, so with a single path both options resolve to index 0,
                // while with "a~b" option 1 selects b.
                String pn = paths[Math.min(saveOptions, paths.length - 1)];//путь к файлу шаблонов

                // An empty name does nothing and shows no message.
                if (!eName.equals("")){
                    // Saving goes ahead only when the check returns 0; any other result keeps the
                    // screen open and shows the Toast7 warning.
                    if(CustomizePatterns.testPatternFromData(pn, data) == 0) {
                        // The choice depends only on the text: any name that differs from the one
                        // passed in creates a new record, so editing the name of an existing
                        // pattern adds a second record rather than renaming the first.
                        if(!eName.equals(name)){//если новый паттерн, то добавляем
                            Settings.getInstance().mDbHelper.createPattern(pn, eName, data, "0", numP, "0");
                            Log.d("myLogsSavePattern", "pn = " + pn);
                            Log.d("myLogsSavePattern", "eName = " + eName);
                            Log.d("myLogsSavePattern", "numP = " + numP);
                            Log.d("myLogsSavePattern", "data = " + data);
                        }else{//если старый, то обновляем
                            Settings.getInstance().mDbHelper.updatePattern(String.valueOf(idpattern), pn, name, data, numP);
                            Log.d("myLogsSavePattern", "idpattern = " + idpattern);
                            Log.d("myLogsSavePattern", "pname = " + pn);
                            Log.d("myLogsSavePattern", "name = " + name);
                            Log.d("myLogsSavePattern", "data = " + data);
                            // Only the update path raises this flag; the create path does not.
                            Settings.getInstance().setUpdatePatterns(true);
                        }
                        // Raised on both paths before the screen closes, either immediately or
                        // after the ad is dismissed.
                        Settings.getInstance().setFinishActivitySavePatterns(true);
                        // With ads disabled nothing is ever loaded, so this branch finishes at
                        // once.
                        if (mPublisherInterstitialAd.isLoaded()) {
                            mPublisherInterstitialAd.show();
                        } else {
                            finish();
                        }
                    }else{
                        Toast toast = Toast.makeText(Settings.getInstance().getContext(), R.string.Toast7, Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();// показываем уведомление
                    }
                }
            }
        });
    }
    @Override
    protected void onResume() {
        super.onResume();
        Settings.getInstance().recordedTracker("screen SavePatterns");
    }
    private void reklama(){
        MobileAds.initialize(getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");

        // Created even when ads are off, so the save handler's isLoaded() call always has an
        // object to act on.
        mPublisherInterstitialAd = new PublisherInterstitialAd(this);
        boolean isReklama = Settings.getInstance().getIsReklama(SavePatterns.this);
        if(isReklama) {
            mPublisherInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            mPublisherInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    // Requests the next ad before closing, which completes the deferred finish
                    // from the save handler.
                    requestNewInterstitial();
                    finish();
                }
            });

            requestNewInterstitial();
        }
    }
    private void requestNewInterstitial() {//запрос объявления
        // Each load gets a freshly built request.
        PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
        mPublisherInterstitialAd.loadAd(adRequest);//загружаем объявление
    }

}
