/*
 * Drives a full-screen settings screen for a melody generator and writes each choice straight into
 * the Settings singleton. onCreate finds and sizes the views, wires the listeners, hides every
 * panel and tab, and starts an opening animation on rlGenerator; the end of that animation reveals
 * the tab labels and the first panel. Tapping a tab sets newPanel and starts a fade-out on the
 * visible panel; the fade-out's end listener hides that panel, shows the panel numbered newPanel
 * and only then copies newPanel into activPanel. On the tonality, melisma and motive-structure
 * panels, the root touch listener reads the colour of the pixel under the finger from a bitmap and
 * maps it to a setting, while the harmonizer panel keeps a seven-row grid of numeral cells in step
 * with chordConsequents.
 */
package tech.jalrenex.mg;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.LinkedList;

import tech.jalrenex.mg.component.button.SmoothButton;
import tech.jalrenex.mg.core.data.DataStorage;
import tech.jalrenex.mg.core.data.Settings;
import tech.jalrenex.mg.myjm.music.data.Tempo;
import tech.jalrenex.mg.util.DisplayInfo;
import tech.jalrenex.mg.util.SeekArc;
import tech.jalrenex.mg.util.SettingGenerator;
import tech.jalrenex.mg.util.SettingMelisma;
import tech.jalrenex.mg.util.SettingMotiveStructure;
import tech.jalrenex.mg.util.segment.SegmentedGroup;

/**
 * Activity with six panels numbered 0 to 5 in tab order: 0 llTG, 1 llTonality, 2 llTempo, 3
 * llMelisma, 4 llMS and 5 llHarmonize. This index links the tab listeners, updateMenu, updatePanel
 * and both fade listeners, so a new panel needs a matching case in each of them or it will never
 * be hidden or shown.
 */
public class CustomizeGenerator extends Activity {
    /**
     * Tempo object returned by Settings.getTEMPO in onCreate; updateTempo calls setTempo on it as
     * the arc moves, and this class stores the tempo nowhere else.
     */
    private Tempo TEMPO;
    /**
     * Window root view; its touch listener gets the taps that no child consumes, and it reads
     * colours for panels 1, 3 and 4.
     */
    private View root;

    /**
     * Custom drawing views for the tonality wheel, the motive structure and the melisma chance.
     * The root touch listener reads pixels from their bitmaps (getBitmapGS, getBitmapMS) and calls
     * updateRadius or update on them around each change so the drawing matches Settings.
     */
    private SettingGenerator iTonality;
    private SettingMotiveStructure iMS;
    private SettingMelisma iMelisma;

    /**
     * rlGenerator is the whole screen, and the opening and closing animations run on it; llMelisma
     * and llMS are the containers of panels 3 and 4.
     */
    private RelativeLayout rlGenerator, llMelisma, llMS;
    /**
     * llTonality, llTempo and llHarmonize are the containers of panels 1, 2 and 5. llButton's
     * weight sum is set to 8 when six tab labels are shown and to 6 when four are shown.
     */
    private LinearLayout llButton, llTonality, llTempo, llHarmonize;
    /**
     * Container of panel 0. It is sized to three quarters of minDisplay, and it is the only panel
     * that the opening animation fades in directly rather than through updatePanel.
     */
    private LinearLayout llTG;

    /**
     * Tab labels for panels 0 to 5, plus textTempo, which shows the beat value. updateMenu styles
     * the tabs by bold typeface and colour.
     */
    private TextView tTipGeneration, tTonality, tTempo, tMelisma, tMotive, tHarmonize, textTempo;

    /**
     * Harmonizer grid whose field names read row_numeral; for example, III_V is the cell with
     * numeral V in row III. A cell's typeface also serves as its selection state: updateI to
     * updateVII set the chosen cell BOLD and the others NORMAL, and the click handlers read
     * getTypeface().getStyle() to decide whether a tap selects or clears.
     */
    private TextView I_I, I_II, I_III, I_IV, I_V, I_VI, I_VII;
    private TextView II_I, II_II, II_III, II_IV, II_V, II_VI, II_VII;
    private TextView III_I, III_II, III_III, III_IV, III_V, III_VI, III_VII;
    private TextView IV_I, IV_II, IV_III, IV_IV, IV_V, IV_VI, IV_VII;
    private TextView V_I, V_II, V_III, V_IV, V_V, V_VI, V_VII;
    private TextView VI_I, VI_II, VI_III, VI_IV, VI_V, VI_VI, VI_VII;
    private TextView VII_I, VII_II, VII_III, VII_IV, VII_V, VII_VI, VII_VII;

    private SmoothButton bClose;

    /**
     * Base text size in sp taken from DisplayInfo. Tabs use it as is, grid labels and cells use
     * 1.5 times it and textTempo uses three times it; for example, 12 gives 18 and 36.
     */
    private float sizeFont;

    /**
     * aOpenActivity is started on rlGenerator and on every tab label, and aInvisibleSetting and
     * aVisibleSetting on every panel. An AnimationListener receives only the Animation, not the
     * view, so these listeners decide what to do from activPanel, newPanel and visibleElement
     * instead.
     */
    private Animation aOpenActivity, aCloseActivity, aInvisibleSetting, aVisibleSetting;

    /**
     * Panel requested by the user. It starts as the intent's numMenu extra (-1 when absent) and
     * tab taps overwrite it. aInvisibleSettingListener reads it only when a fade-out ends, so if
     * several tabs are tapped during one fade, the last one wins.
     */
    private int newPanel;
    /**
     * Panel currently shown. It changes when a fade-out ends, and the opening animation sets it to
     * 0 to start its own fade chain. The root touch listener uses it to choose which bitmap to
     * read.
     */
    private int activPanel = 0;
    /**
     * Counts aOpenActivity end callbacks starting from -1: the first end makes it 0, and the
     * fourth makes it 3, which is when the tab labels' animations are cleared.
     */
    private int visibleElement = -1;
    /**
     * Colour of the pixel last touched. The touch listener sets it before calling
     * updateTonalityPitch, updateTonalityType or updateMelismas, and those methods read this field
     * rather than taking a parameter, so it must be assigned first.
     */
    private int touchedRGB;

    /**
     * Chosen numeral for each harmonizer row, with the empty string meaning the row is empty. The
     * argument "X" passed to updateI..updateVII is stored as the empty string. updateHarmonizer
     * reads these seven fields in row order.
     */
    private String perI, perII, perIII, perIV, perV, perVI, perVII;
    /**
     * Chord consequents in row order, one for each filled row. The click handlers use its size to
     * decide which rows are open; for example, size 2 allows row III to be picked and allows only
     * row II to be cleared. The spinner listener assigns it from a preset, and updateHarmonizer
     * refills it in place.
     */
    private LinkedList<String> chordConsequents;

    /**
     * Forwards the bar's progress to updateTempo both during a drag and on release, so the number
     * follows the finger; the start callback does nothing.
     */
    private SeekBar.OnSeekBarChangeListener sbTempoChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            updateTempo(seekBar.getProgress());
        }
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {}
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            updateTempo(seekBar.getProgress());
        }
    };

    //переопределяем метод onCreate, в параметрах передается переменная savedInstanceState,
    //в коорой хранится состояние активити
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);//вызываем одноименный метод предка
        // A window feature must be requested before setContentView, otherwise the framework
        // throws, so the title bar is removed first; FLAG_FULLSCREEN then hides the status bar.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.customize_generator);

        // Supplies the display width, height and font size that almost every size below is derived
        // from.
        DisplayInfo displayInfo = new DisplayInfo(this);

        // Loads the background at a quarter of the display size on each axis, for example 480x270
        // on a 1920x1080 display, and shows background_temp until the image is ready.
        ImageView circleFinger = findViewById(R.id.ivBackground);
        Picasso.with(this)
                .load(R.drawable.background)
                .placeholder(R.drawable.background_temp)
                .resize(displayInfo.getDisplayWidth()/4, displayInfo.getDisplayHeight()/4)
                .into(circleFinger);

        // Panel to open first, passed by the caller under "numMenu", or -1 when the extra is
        // missing. With -1, updateMenu bolds no tab. If Settings also holds no tune notes, the
        // opening sequence ends with no panel shown.
        newPanel = getIntent().getIntExtra("numMenu", -1);

        sizeFont = displayInfo.getSizeFont();
        // Text size for grid labels and cells, for example 12 sp becoming 18 sp.
        float sizeFontTexts = sizeFont * 1.5f;

        root = (findViewById(android.R.id.content)).getRootView();

        rlGenerator = findViewById(R.id.rlGenerator);

        // Registers the cGenerator view with the Settings singleton. getCGenerator is used further
        // down to size the view and set its stroke, so this call must come before those.
        Settings.getInstance().findCGenerator(findViewById(R.id.cGenerator));

        llTG = findViewById(R.id.llTG);
        llTonality = findViewById(R.id.llTonality);
        llTempo = findViewById(R.id.llTempo);
        iTonality = findViewById(R.id.iTonality);
        iMS = findViewById(R.id.iMS);
        tTipGeneration = findViewById(R.id.tTipGeneration);
        tTonality = findViewById(R.id.tTonality);
        tTempo = findViewById(R.id.tTempo);
        tMelisma = findViewById(R.id.tMelisma);
        tMotive = findViewById(R.id.tMotive);
        tHarmonize = findViewById(R.id.tHarmonize);
        textTempo = findViewById(R.id.textTempo);
        SeekArc sbTempo = findViewById(R.id.sbTempo);
        llMelisma = findViewById(R.id.llMelisma);
        iMelisma = findViewById(R.id.iMelisma);
        llMS = findViewById(R.id.llMS);
        llHarmonize = findViewById(R.id.llHarmonize);

        rlGenerator.setBackgroundColor(getResources().getColor(R.color.colorTransparent));

        bClose = findViewById(R.id.bClose);
        bClose.setImageDrawable(getResources().getDrawable(R.drawable.ic_clear2));
        // Close and help buttons are squares whose side is half of Settings' diameterChoice, for
        // example 200 gives 100. The params are changed in place without calling setLayoutParams;
        // this takes effect because onCreate runs before the first layout pass.
        ViewGroup.LayoutParams bCloseParams = bClose.getLayoutParams();
        bCloseParams.width = Settings.getInstance().getDiameterChoice() / 2;
        bCloseParams.height = Settings.getInstance().getDiameterChoice() / 2;
        bClose.setOnClickListener(CloseClick);

        SmoothButton bHelp = findViewById(R.id.bHelp);
        bHelp.setImageDrawable(getResources().getDrawable(R.drawable.ic_help));
        ViewGroup.LayoutParams bHelpParams = bHelp.getLayoutParams();
        bHelpParams.width = Settings.getInstance().getDiameterChoice() / 2;
        bHelpParams.height = Settings.getInstance().getDiameterChoice() / 2;
        bHelp.setOnClickListener(HelpClick);

        llButton = findViewById(R.id.llButton);
        // Giving llButton a click listener makes it clickable, so it consumes the touches it
        // receives. Taps on the button bar then stop there instead of reaching the root view's
        // touch listener, which would otherwise read a pixel for them.
        llButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        tTipGeneration.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFont);
        tTonality.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFont);
        tTempo.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFont);
        tMelisma.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFont);
        tMotive.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFont);
        tHarmonize.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFont);
        // The tempo number is three times the base size, for example 12 sp becoming 36 sp.
        textTempo.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFont * 3f);

        // The arc view is rotated 180 degrees and then set to sweep 300 degrees from a start angle
        // of 30, which leaves a 60-degree gap in the ring.
        sbTempo.setRotation(180f);

        sbTempo.setStartAngle(30);
        sbTempo.setSweepAngle(300);
        sbTempo.setTouchInSide(true);
        // The progress stroke is the display height divided by 50 and the track is the height
        // divided by 60, both in integer division; for example, 1080 gives 21 and 18, so the
        // progress band is slightly wider than the track.
        sbTempo.setProgressWidth(displayInfo.getDisplayHeight()/50);
        sbTempo.setArcWidth(displayInfo.getDisplayHeight()/60);
        sbTempo.setRoundedEdges(true);
        sbTempo.invalidate();

        TextView tvI = findViewById(R.id.tvI);
        tvI.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFontTexts);

        I_I = findViewById(R.id.I_I);
        I_I.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFontTexts);
        I_I.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null typeface means updateI has not styled this cell yet, so it counts as
                // unselected and the tap selects it.
                if(I_I.getTypeface() != null)
                {
                    if(I_I.getTypeface().getStyle() != Typeface.BOLD)
                        updateI("I");
                } else {
                    updateI("I");
                }
                updateHarmonizer();
            }
        });
        I_II = findViewById(R.id.I_II);
        I_II.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFontTexts);
        I_II.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(I_II.getTypeface() != null)
                {
                    if(I_II.getTypeface().getStyle() != Typeface.BOLD)
                        updateI("II");
                } else {
                    updateI("II");
                }
                updateHarmonizer();
            }
        });
        I_III = findViewById(R.id.I_III);
        I_III.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFontTexts);
        I_III.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(I_III.getTypeface() != null)
                {
                    if(I_III.getTypeface().getStyle() != Typeface.BOLD)
                        updateI("III");
                } else {
                    updateI("III");
                }
                updateHarmonizer();
            }
        });
        I_IV = findViewById(R.id.I_IV);
        I_IV.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFontTexts);
        I_IV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(I_IV.getTypeface() != null)
                {
                    if(I_IV.getTypeface().getStyle() != Typeface.BOLD)
                        updateI("IV");
                } else {
                    updateI("IV");
                }
                updateHarmonizer();
            }
        });
        I_V = findViewById(R.id.I_V);
        I_V.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFontTexts);
        I_V.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(I_V.getTypeface() != null)
                {
                    if(I_V.getTypeface().getStyle() != Typeface.BOLD)
                        updateI("V");
                } else {
                    updateI("V");
                }
                updateHarmonizer();
            }
        });
        I_VI = findViewById(R.id.I_VI);
        I_VI.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFontTexts);
        I_VI.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(I_VI.getTypeface() != null)
                {
                    if(I_VI.getTypeface().getStyle() != Typeface.BOLD)
                        updateI("VI");
                } else {
                    updateI("VI");
                }
                updateHarmonizer();
            }
        });
        I_VII = findViewById(R.id.I_VII);
        I_VII.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFontTexts);
        I_VII.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(I_VII.getTypeface() != null)
                {
                    if(I_VII.getTypeface().getStyle() != Typeface.BOLD)
                        updateI("VII");
                } else {
                    updateI("VII");
                }
                updateHarmonizer();
            }
        });

        TextView tvII = findViewById(R.id.tvII);
        tvII.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFontTexts);

        II_I = findViewById(R.id.II_I);
        II_I.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFontTexts);
        II_I.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(chordConsequents.size() > 0)
                {
                    if(II_I.getTypeface() != null)
                    {
                        if(II_I.getTypeface().getStyle() != Typeface.BOLD)
                            updateII("I");
                        else
                        {
                            // Only the last filled row may be cleared. If a middle row were
                            // cleared, updateHarmonizer would close the gap, the list size would
                            // no longer match the highest filled row, and the size checks would
                            // open the wrong rows.
                            if(chordConsequents.size() == 2)
                                updateII("X");
                        }
                    } else {
                        updateII("I");
                    }
                    updateHarmonizer();
                }
            }
        });
        II_II = findViewById(R.id.II_II);
        II_II.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFontTexts);
        // Tapping an unselected cell in an already filled row swaps the numeral in place. For
        // example, row II changing from IV to II bolds II_II, and the rebuilt list keeps size 2.
        II_II.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(chordConsequents.size() > 0)
                {
                    if(II_II.getTypeface() != null)
                    {
                        if(II_II.getTypeface().getStyle() != Typeface.BOLD)
                            updateII("II");
                        else
                        {
                            if(chordConsequents.size() == 2)
                                updateII("X");
                        }
                    } else {
                        updateII("II");
                    }
                    updateHarmonizer();
                }
            }
        });
        II_III = findViewById(R.id.II_III);
        II_III.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFontTexts);
        II_III.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(chordConsequents.size() > 0)
                {
                    if(II_III.getTypeface() != null)
                    {
                        if(II_III.getTypeface().getStyle() != Typeface.BOLD)
                            updateII("III");
                        else
                        {
                            if(chordConsequents.size() == 2)
                                updateII("X");
                        }
                    } else {
                        updateII("III");
                    }
                    updateHarmonizer();
                }
            }
        });
        II_IV = findViewById(R.id.II_IV);
        II_IV.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFontTexts);
        II_IV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(chordConsequents.size() > 0)
                {
                    if(II_IV.getTypeface() != null)
                    {
                        if(II_IV.getTypeface().getStyle() != Typeface.BOLD)
                            updateII("IV");
                        else
                        {
                            if(chordConsequents.size() == 2)
                                updateII("X");
                        }
                    } else {
                        updateII("IV");
                    }
                    updateHarmonizer();
                }
            }
        });
        II_V = findViewById(R.id.II_V);
        II_V.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFontTexts);
        II_V.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(chordConsequents.size() > 0)
                {
                    if(II_V.getTypeface() != null)
                    {
                        if(II_V.getTypeface().getStyle() != Typeface.BOLD)
                            updateII("V");
                        else
                        {
                            if(chordConsequents.size() == 2)
                                updateII("X");
                        }
                    } else {
                        updateII("V");
                    }
                    updateHarmonizer();
                }
            }
        });
        II_VI = findViewById(R.id.II_VI);
        II_VI.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFontTexts);
        II_VI.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(chordConsequents.size() > 0)
                {
                    if(II_VI.getTypeface() != null)
                    {
                        if(II_VI.getTypeface().getStyle() != Typeface.BOLD)
                            updateII("VI");
                        else
                        {
                            if(chordConsequents.size() == 2)
                                updateII("X");
                        }
                    } else {
                        updateII("VI");
                    }
                    updateHarmonizer();
                }
            }
        });
        II_VII = findViewById(R.id.II_VII);
        II_VII.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFontTexts);
        II_VII.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(chordConsequents.size() > 0)
                {
                    if(II_VII.getTypeface() != null)
                    {
                        if(II_VII.getTypeface().getStyle() != Typeface.BOLD)
                            updateII("VII");
                        else
                        {
                            if(chordConsequents.size() == 2)
                                updateII("X");
                        }
                    } else {
                        updateII("VII");
                    }
                    updateHarmonizer();
                }
            }
        });

        TextView tvIII = findViewById(R.id.tvIII);
        tvIII.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFontTexts);

        III_I = findViewById(R.id.III_I);
        III_I.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFontTexts);
        III_I.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(chordConsequents.size() > 1)
                {
                    if(III_I.getTypeface() != null)
                    {
                        if(III_I.getTypeface().getStyle() != Typeface.BOLD)
                            updateIII("I");
                        else
                        {
                            if(chordConsequents.size() == 3)
                                updateIII("X");
                        }
                    } else {
                        updateIII("I");
                    }
                    updateHarmonizer();
                }
            }
        });
        III_II = findViewById(R.id.III_II);
        III_II.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFontTexts);
        III_II.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(chordConsequents.size() > 1)
                {
                    if(III_II.getTypeface() != null)
                    {
                        if(III_II.getTypeface().getStyle() != Typeface.BOLD)
                            updateIII("II");
                        else
                        {
                            if(chordConsequents.size() == 3)
                                updateIII("X");
                        }
                    } else {
                        updateIII("II");
                    }
                    updateHarmonizer();
                }
            }
        });
        III_III = findViewById(R.id.III_III);
        III_III.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFontTexts);
        III_III.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(chordConsequents.size() > 1)
                {
                    if(III_III.getTypeface() != null)
                    {
                        if(III_III.getTypeface().getStyle() != Typeface.BOLD)
                            updateIII("III");
                        else
                        {
                            if(chordConsequents.size() == 3)
                                updateIII("X");
                        }
                    } else {
                        updateIII("III");
                    }
                    updateHarmonizer();
                }
            }
        });
        III_IV = findViewById(R.id.III_IV);
        III_IV.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFontTexts);
        III_IV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(chordConsequents.size() > 1)
                {
                    if(III_IV.getTypeface() != null)
                    {
                        if(III_IV.getTypeface().getStyle() != Typeface.BOLD)
                            updateIII("IV");
                        else
                        {
                            if(chordConsequents.size() == 3)
                                updateIII("X");
                        }
                    } else {
                        updateIII("IV");
                    }
                    updateHarmonizer();
                }
            }
        });
        III_V = findViewById(R.id.III_V);
        III_V.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFontTexts);
        III_V.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(chordConsequents.size() > 1)
                {
                    if(III_V.getTypeface() != null)
                    {
                        if(III_V.getTypeface().getStyle() != Typeface.BOLD)
                            updateIII("V");
                        else
                        {
                            if(chordConsequents.size() == 3)
                                updateIII("X");
                        }
                    } else {
                        updateIII("V");
                    }
                    updateHarmonizer();
                }
            }
        });
        III_VI = findViewById(R.id.III_VI);
        III_VI.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFontTexts);
        III_VI.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(chordConsequents.size() > 1)
                {
                    if(III_VI.getTypeface() != null)
                    {
                        if(III_VI.getTypeface().getStyle() != Typeface.BOLD)
                            updateIII("VI");
                        else
                        {
                            if(chordConsequents.size() == 3)
                                updateIII("X");
                        }
                    } else {
                        updateIII("VI");
                    }
                    updateHarmonizer();
                }
            }
        });
        III_VII = findViewById(R.id.III_VII);
        III_VII.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFontTexts);
        III_VII.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(chordConsequents.size() > 1)
                {
                    if(III_VII.getTypeface() != null)
                    {
                        if(III_VII.getTypeface().getStyle() != Typeface.BOLD)
                            updateIII("VII");
                        else {
                            if(chordConsequents.size() == 3)
                                updateIII("X");
                        }
                    } else {
                        updateIII("VII");
                    }
                    updateHarmonizer();
                }
            }
        });

        TextView tvIV = findViewById(R.id.tvIV);
        tvIV.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFontTexts);

        IV_I = findViewById(R.id.IV_I);
        IV_I.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFontTexts);
        // The same rule one row further down: picking needs size > 2, and clearing needs size ==
        // 4. While row III is empty (size 2 or less), every tap on row IV is ignored, with no
        // vibration and no rebuild.
        IV_I.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(chordConsequents.size() > 2)
                {
                    if(IV_I.getTypeface() != null)
                    {
                        if(IV_I.getTypeface().getStyle() != Typeface.BOLD)
                            updateIV("I");
                        else {
                            if(chordConsequents.size() == 4)
                                updateIV("X");
                        }
                    } else {
                        updateIV("I");
                    }
                    updateHarmonizer();
                }
            }
        });
        IV_II = findViewById(R.id.IV_II);
        IV_II.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFontTexts);
        IV_II.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(chordConsequents.size() > 2)
                {
                    if(IV_II.getTypeface() != null)
                    {
                        if(IV_II.getTypeface().getStyle() != Typeface.BOLD)
                            updateIV("II");
                        else {
                            if(chordConsequents.size() == 4)
                                updateIV("X");
                        }
                    } else {
                        updateIV("II");
                    }
                    updateHarmonizer();
                }
            }
        });
        IV_III = findViewById(R.id.IV_III);
        IV_III.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFontTexts);
        IV_III.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(chordConsequents.size() > 2)
                {
                    if(IV_III.getTypeface() != null)
                    {
                        if(IV_III.getTypeface().getStyle() != Typeface.BOLD)
                            updateIV("III");
                        else {
                            if(chordConsequents.size() == 4)
                                updateIV("X");
                        }
                    } else {
                        updateIV("III");
                    }
                    updateHarmonizer();
                }
            }
        });
        IV_IV = findViewById(R.id.IV_IV);
        IV_IV.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFontTexts);
        IV_IV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(chordConsequents.size() > 2)
                {
                    if(IV_IV.getTypeface() != null)
                    {
                        if(IV_IV.getTypeface().getStyle() != Typeface.BOLD)
                            updateIV("IV");
                        else {
                            if(chordConsequents.size() == 4)
                                updateIV("X");
                        }
                    } else {
                        updateIV("IV");
                    }
                    updateHarmonizer();
                }
            }
        });
        IV_V = findViewById(R.id.IV_V);
        IV_V.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFontTexts);
        IV_V.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(chordConsequents.size() > 2)
                {
                    if(IV_V.getTypeface() != null)
                    {
                        if(IV_V.getTypeface().getStyle() != Typeface.BOLD)
                            updateIV("V");
                        else {
                            if(chordConsequents.size() == 4)
                                updateIV("X");
                        }
                    } else {
                        updateIV("V");
                    }
                    updateHarmonizer();
                }
            }
        });
        IV_VI = findViewById(R.id.IV_VI);
        IV_VI.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFontTexts);
        IV_VI.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(chordConsequents.size() > 2)
                {
                    if(IV_VI.getTypeface() != null)
                    {
                        if(IV_VI.getTypeface().getStyle() != Typeface.BOLD)
                            updateIV("VI");
                        else {
                            if(chordConsequents.size() == 4)
                                updateIV("X");
                        }
                    } else {
                        updateIV("VI");
                    }
                    updateHarmonizer();
                }
            }
        });
        IV_VII = findViewById(R.id.IV_VII);
        IV_VII.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFontTexts);
        IV_VII.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(chordConsequents.size() > 2)
                {
                    if(IV_VII.getTypeface() != null)
                    {
                        if(IV_VII.getTypeface().getStyle() != Typeface.BOLD)
                            updateIV("VII");
                        else {
                            if(chordConsequents.size() == 4)
                                updateIV("X");
                        }
                    } else {
                        updateIV("VII");
                    }
                    updateHarmonizer();
                }
            }
        });


        TextView tvV = findViewById(R.id.tvV);
        tvV.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFontTexts);

        V_I = findViewById(R.id.V_I);
        V_I.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFontTexts);
        V_I.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(chordConsequents.size() > 3)
                {
                    if(V_I.getTypeface() != null)
                    {
                        if(V_I.getTypeface().getStyle() != Typeface.BOLD)
                            updateV("I");
                        else
                        {
                            if(chordConsequents.size() == 5)
                                updateV("X");
                        }
                    } else {
                        updateV("I");
                    }
                    updateHarmonizer();
                }
            }
        });
        V_II = findViewById(R.id.V_II);
        V_II.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFontTexts);
        V_II.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(chordConsequents.size() > 3)
                {
                    if(V_II.getTypeface() != null)
                    {
                        if(V_II.getTypeface().getStyle() != Typeface.BOLD)
                            updateV("II");
                        else
                        {
                            if(chordConsequents.size() == 5)
                                updateV("X");
                        }
                    } else {
                        updateV("II");
                    }
                    updateHarmonizer();
                }
            }
        });
        V_III = findViewById(R.id.V_III);
        V_III.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFontTexts);
        V_III.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(chordConsequents.size() > 3)
                {
                    if(V_III.getTypeface() != null)
                    {
                        if(V_III.getTypeface().getStyle() != Typeface.BOLD)
                            updateV("III");
                        else
                        {
                            if(chordConsequents.size() == 5)
                                updateV("X");
                        }
                    } else {
                        updateV("III");
                    }
                    updateHarmonizer();
                }
            }
        });
        V_IV = findViewById(R.id.V_IV);
        V_IV.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFontTexts);
        V_IV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(chordConsequents.size() > 3)
                {
                    if(V_IV.getTypeface() != null)
                    {
                        if(V_IV.getTypeface().getStyle() != Typeface.BOLD)
                            updateV("IV");
                        else
                        {
                            if(chordConsequents.size() == 5)
                                updateV("X");
                        }
                    } else {
                        updateV("IV");
                    }
                    updateHarmonizer();
                }
            }
        });
        V_V = findViewById(R.id.V_V);
        V_V.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFontTexts);
        V_V.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(chordConsequents.size() > 3)
                {
                    if(V_V.getTypeface() != null)
                    {
                        if(V_V.getTypeface().getStyle() != Typeface.BOLD)
                            updateV("V");
                        else
                        {
                            if(chordConsequents.size() == 5)
                                updateV("X");
                        }
                    } else {
                        updateV("V");
                    }
                    updateHarmonizer();
                }
            }
        });
        V_VI = findViewById(R.id.V_VI);
        V_VI.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFontTexts);
        V_VI.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(chordConsequents.size() > 3)
                {
                    if(V_VI.getTypeface() != null)
                    {
                        if(V_VI.getTypeface().getStyle() != Typeface.BOLD)
                            updateV("VI");
                        else
                        {
                            if(chordConsequents.size() == 5)
                                updateV("X");
                        }
                    } else {
                        updateV("VI");
                    }
                    updateHarmonizer();
                }
            }
        });
        V_VII = findViewById(R.id.V_VII);
        V_VII.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFontTexts);
        V_VII.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(chordConsequents.size() > 3)
                {
                    if(V_VII.getTypeface() != null)
                    {
                        if(V_VII.getTypeface().getStyle() != Typeface.BOLD)
                            updateV("VII");
                        else
                        {
                            if(chordConsequents.size() == 5)
                                updateV("X");
                        }
                    } else {
                        updateV("VII");
                    }
                    updateHarmonizer();
                }
            }
        });

        TextView tvVI = findViewById(R.id.tvVI);
        tvVI.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFontTexts);

        VI_I = findViewById(R.id.VI_I);
        VI_I.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFontTexts);
        // Row VI opens at size > 4 and clears at size == 6; a tap while only four rows are filled
        // returns without any effect.
        VI_I.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(chordConsequents.size() > 4)
                {
                    if(VI_I.getTypeface() != null)
                    {
                        if(VI_I.getTypeface().getStyle() != Typeface.BOLD)
                            updateVI("I");
                        else
                        {
                            if(chordConsequents.size() == 6)
                                updateVI("X");
                        }
                    } else {
                        updateVI("I");
                    }
                    updateHarmonizer();
                }
            }
        });
        VI_II = findViewById(R.id.VI_II);
        VI_II.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFontTexts);
        VI_II.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(chordConsequents.size() > 4)
                {
                    if(VI_II.getTypeface() != null)
                    {
                        if(VI_II.getTypeface().getStyle() != Typeface.BOLD)
                            updateVI("II");
                        else
                        {
                            if(chordConsequents.size() == 6)
                                updateVI("X");
                        }
                    } else {
                        updateVI("II");
                    }
                    updateHarmonizer();
                }
            }
        });
        VI_III = findViewById(R.id.VI_III);
        VI_III.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFontTexts);
        VI_III.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(chordConsequents.size() > 4)
                {
                    if(VI_III.getTypeface() != null)
                    {
                        if(VI_III.getTypeface().getStyle() != Typeface.BOLD)
                            updateVI("III");
                        else
                        {
                            if(chordConsequents.size() == 6)
                                updateVI("X");
                        }
                    } else {
                        updateVI("III");
                    }
                    updateHarmonizer();
                }
            }
        });
        VI_IV = findViewById(R.id.VI_IV);
        VI_IV.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFontTexts);
        VI_IV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(chordConsequents.size() > 4)
                {
                    if(VI_IV.getTypeface() != null)
                    {
                        if(VI_IV.getTypeface().getStyle() != Typeface.BOLD)
                            updateVI("IV");
                        else
                        {
                            if(chordConsequents.size() == 6)
                                updateVI("X");
                        }
                    } else {
                        updateVI("IV");
                    }
                    updateHarmonizer();
                }
            }
        });
        VI_V = findViewById(R.id.VI_V);
        VI_V.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFontTexts);
        VI_V.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(chordConsequents.size() > 4)
                {
                    if(VI_V.getTypeface() != null)
                    {
                        if(VI_V.getTypeface().getStyle() != Typeface.BOLD)
                            updateVI("V");
                        else
                        {
                            if(chordConsequents.size() == 6)
                                updateVI("X");
                        }
                    } else {
                        updateVI("V");
                    }
                    updateHarmonizer();
                }
            }
        });
        VI_VI = findViewById(R.id.VI_VI);
        VI_VI.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFontTexts);
        VI_VI.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(chordConsequents.size() > 4)
                {
                    if(VI_VI.getTypeface() != null)
                    {
                        if(VI_VI.getTypeface().getStyle() != Typeface.BOLD)
                        {
                            updateVI("VI");
                        }
                        else
                        {
                            if(chordConsequents.size() == 6)
                                updateVI("X");
                        }
                    } else {
                        updateVI("VI");
                    }
                    updateHarmonizer();
                }
            }
        });
        VI_VII = findViewById(R.id.VI_VII);
        VI_VII.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFontTexts);
        VI_VII.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(chordConsequents.size() > 4)
                {
                    if(VI_VII.getTypeface() != null)
                    {
                        if(VI_VII.getTypeface().getStyle() != Typeface.BOLD)
                            updateVI("VII");
                        else
                        {
                            if(chordConsequents.size() == 6)
                                updateVI("X");
                        }
                    } else {
                        updateVI("VII");
                    }
                    updateHarmonizer();
                }
            }
        });

        TextView tvVII = findViewById(R.id.tvVII);
        tvVII.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFontTexts);

        VII_I = findViewById(R.id.VII_I);
        VII_I.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFontTexts);
        // Row VII opens at size > 5 and clears at size == 7. The grid has seven rows, so
        // updateHarmonizer produces at most seven entries, and 7 is the largest size that taps can
        // reach.
        VII_I.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(chordConsequents.size() > 5)
                {
                    if(VII_I.getTypeface() != null)
                    {
                        if(VII_I.getTypeface().getStyle() != Typeface.BOLD)
                            updateVII("I");
                        else {
                            if(chordConsequents.size() == 7)
                                updateVII("X");
                        }
                    } else {
                        updateVII("I");
                    }
                    updateHarmonizer();
                }
            }
        });
        VII_II = findViewById(R.id.VII_II);
        VII_II.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFontTexts);
        VII_II.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(chordConsequents.size() > 5)
                {
                    if(VII_II.getTypeface() != null)
                    {
                        if(VII_II.getTypeface().getStyle() != Typeface.BOLD)
                            updateVII("II");
                        else {
                            if(chordConsequents.size() == 7)
                                updateVII("X");
                        }
                    } else {
                        updateVII("II");
                    }
                    updateHarmonizer();
                }
            }
        });
        VII_III = findViewById(R.id.VII_III);
        VII_III.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFontTexts);
        VII_III.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(chordConsequents.size() > 5)
                {
                    if(VII_III.getTypeface() != null)
                    {
                        if(VII_III.getTypeface().getStyle() != Typeface.BOLD)
                            updateVII("III");
                        else {
                            if(chordConsequents.size() == 7)
                                updateVII("X");
                        }
                    } else {
                        updateVII("III");
                    }
                    updateHarmonizer();
                }
            }
        });
        VII_IV = findViewById(R.id.VII_IV);
        VII_IV.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFontTexts);
        VII_IV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(chordConsequents.size() > 5)
                {
                    if(VII_IV.getTypeface() != null)
                    {
                        if(VII_IV.getTypeface().getStyle() != Typeface.BOLD)
                            updateVII("IV");
                        else {
                            if(chordConsequents.size() == 7)
                                updateVII("X");
                        }
                    } else {
                        updateVII("IV");
                    }
                    updateHarmonizer();
                }
            }
        });
        VII_V = findViewById(R.id.VII_V);
        VII_V.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFontTexts);
        VII_V.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(chordConsequents.size() > 5)
                {
                    if(VII_V.getTypeface() != null)
                    {
                        if(VII_V.getTypeface().getStyle() != Typeface.BOLD)
                            updateVII("V");
                        else {
                            if(chordConsequents.size() == 7)
                                updateVII("X");
                        }
                    } else {
                        updateVII("V");
                    }
                    updateHarmonizer();
                }
            }
        });
        VII_VI = findViewById(R.id.VII_VI);
        VII_VI.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFontTexts);
        VII_VI.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(chordConsequents.size() > 5)
                {
                    if(VII_VI.getTypeface() != null)
                    {
                        if(VII_VI.getTypeface().getStyle() != Typeface.BOLD)
                            updateVII("VI");
                        else {
                            if(chordConsequents.size() == 7)
                                updateVII("X");
                        }
                    } else {
                        updateVII("VI");
                    }
                    updateHarmonizer();
                }
            }
        });
        VII_VII = findViewById(R.id.VII_VII);
        VII_VII.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFontTexts);
        VII_VII.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(chordConsequents.size() > 5)
                {
                    if(VII_VII.getTypeface() != null)
                    {
                        if(VII_VII.getTypeface().getStyle() != Typeface.BOLD)
                            updateVII("VII");
                        else {
                            if(chordConsequents.size() == 7)
                                updateVII("X");
                        }
                    } else {
                        updateVII("VII");
                    }
                    updateHarmonizer();
                }
            }
        });

        // The harmonizer strip is a tenth of the display width and the full height of its parent,
        // for example 192 pixels wide on a 1920-wide display.
        RelativeLayout rlHarmonize = findViewById(R.id.rlHarmonize);
        ViewGroup.LayoutParams rlHarmonizeParams = rlHarmonize.getLayoutParams();
        rlHarmonizeParams.width = displayInfo.getDisplayWidth()/10;
        rlHarmonizeParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        rlHarmonize.setLayoutParams(rlHarmonizeParams);

        Spinner spinHarmonize = findViewById(R.id.spinHarmonize);

        // The closed spinner uses spinner_item, and the open list uses the platform dropdown
        // layout. Both show the names in R.array.harmoonizeComboBox.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_item,
                getResources().getStringArray(R.array.harmoonizeComboBox));

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinHarmonize.setAdapter(adapter);
        // A Spinner reports its current selection once it has an adapter and has been laid out, so
        // this listener also runs once when the screen opens, without a user tap.
        spinHarmonize.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Resizes the text of the view that shows the selection to sizeFont; the null
                // check skips the case where that child does not exist yet.
                if(parent.getChildAt(0) != null)
                    ((TextView)parent.getChildAt(0)).setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFont);
                Settings.getInstance().Vibrator();
                // Presets are loaded only while DataStorage.onFullCreateBoolean is set; otherwise
                // a selection only resizes the text and vibrates, and the grid and
                // chordConsequents are left as they were.
                if(DataStorage.onFullCreateBoolean) {
                    int numConsequent = 0;
                    // The preset is requested by the string at the selected position of the same
                    // array the adapter shows, not by its index.
                    String[] presetNames = getResources().getStringArray(R.array.harmoonizeComboBox);
                    chordConsequents = Settings.getInstance().getHarmonizerChordConsequents(presetNames[position]);
                    // All rows are emptied first, so rows beyond the preset's length end up blank.
                    // The first seven consequents then go to rows I..VII in order, and any beyond
                    // seven are ignored. chordConsequents is not rebuilt here; it keeps the list
                    // returned for the preset.
                    updateI("X");
                    updateII("X");
                    updateIII("X");
                    updateIV("X");
                    updateV("X");
                    updateVI("X");
                    updateVII("X");
                    for (String consequent : chordConsequents) {
                        numConsequent++;
                        if (numConsequent == 1)
                            updateI(consequent);
                        if (numConsequent == 2)
                            updateII(consequent);
                        if (numConsequent == 3)
                            updateIII(consequent);
                        if (numConsequent == 4)
                            updateIV(consequent);
                        if (numConsequent == 5)
                            updateV(consequent);
                        if (numConsequent == 6)
                            updateVI(consequent);
                        if (numConsequent == 7)
                            updateVII(consequent);
                    }
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Registers the motive-structure array view with Settings, the same way cGenerator is
        // registered above.
        Settings.getInstance().findCurrentMotiveStructureOfArray(findViewById(R.id.CurrentMotiveStructureOfArray));

        // The melisma toggle is a square a third of the display height on each side, with a border
        // of height divided by 50; for example, 1080 gives a 360-pixel button with a 21-pixel
        // border. Its label starts as ON or OFF from USE_MELISMAS.
        final SmoothButton bMelisma = findViewById(R.id.bMelisma);
        bMelisma.setmTextSize(sizeFont);
        ViewGroup.LayoutParams bMelismaParams = bMelisma.getLayoutParams();
        bMelismaParams.width = displayInfo.getDisplayHeight() / 3;
        bMelismaParams.height = displayInfo.getDisplayHeight() / 3;
        bMelisma.setLayoutParams(bMelismaParams);
        bMelisma.setBorderSize(displayInfo.getDisplayHeight()/50);
        bMelisma.setText(Settings.getInstance().getUSE_MELISMAS() ? "ON" : "OFF");
        bMelisma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the flag in Settings, then reads it back for the label and redraws
                // iMelisma with the current chance, so the button text and the drawing match what
                // Settings now holds.
                Settings.getInstance().Vibrator();
                Settings.getInstance().setUSE_MELISMAS(!Settings.getInstance().getUSE_MELISMAS());
                bMelisma.setText(Settings.getInstance().getUSE_MELISMAS() ? "ON" : "OFF");
                iMelisma.updateRadius(Settings.getInstance().getMELISMAS_CHANCE(), Settings.getInstance().getUSE_MELISMAS());
            }
        });

        // Set to 0 before the listener is attached. TEMPO is read from Settings at the next step
        // and only then is the arc moved to the saved value, so any listener call can write into a
        // Tempo object.
        sbTempo.setProgress(0);
        sbTempo.setOnSeekArcChangeListener(new SeekArc.OnSeekArcChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekArc seekArc) {
                updateTempo(seekArc.getProgress());
            }
            @Override
            public void onProgressChanged(SeekArc seekArc, int i, boolean b) {
                updateTempo(seekArc.getProgress());
            }
            @Override
            public void onStartTrackingTouch(SeekArc seekArc) {}
        });

        // The label shows the tempo rounded, and the arc gets half of it truncated, because
        // updateTempo maps progress p to p * 2. Example: 120 becomes progress 60; 121 also becomes
        // 60, which updateTempo would turn into 120 if the arc reports the change.
        TEMPO = Settings.getInstance().getTEMPO();
        textTempo.setText(String.valueOf(Math.round(TEMPO.getPerMinute())));
        sbTempo.setProgress((int)(TEMPO.getPerMinute()/2));

        // Every panel and tab label starts GONE. The opening animation's end listener decides
        // which ones appear, based on whether Settings holds tune notes.
        llTG.setVisibility(View.GONE);
        llTonality.setVisibility(View.GONE);
        llTempo.setVisibility(View.GONE);
        tTonality.setVisibility(View.GONE);
        tTipGeneration.setVisibility(View.GONE);
        tTempo.setVisibility(View.GONE);
        tMelisma.setVisibility(View.GONE);
        tMotive.setVisibility(View.GONE);
        tHarmonize.setVisibility(View.GONE);
        llMelisma.setVisibility(View.GONE);
        llMS.setVisibility(View.GONE);
        llHarmonize.setVisibility(View.GONE);

        aOpenActivity = AnimationUtils.loadAnimation(this, R.anim.open_activity);
        aCloseActivity = AnimationUtils.loadAnimation(this, R.anim.close_activity);
        aVisibleSetting = AnimationUtils.loadAnimation(this, R.anim.visible_setting);
        aInvisibleSetting = AnimationUtils.loadAnimation(this, R.anim.invisible_setting);

        // Each animation has one listener that drives the next step: opening reveals the tabs and
        // the first panel, closing finishes the activity, fade-out swaps panels, and fade-in
        // redraws the drawing views.
        aOpenActivity.setAnimationListener(aOpenActivityListener);
        aCloseActivity.setAnimationListener(aCloseActivityListener);
        aInvisibleSetting.setAnimationListener(aInvisibleSettingListener);
        aVisibleSetting.setAnimationListener(aVisibleSettingListener);

        // minDisplay holds the display height, and every square view below uses it as its side
        // length.
        int minDisplay = displayInfo.getDisplayHeight();

        // cGenerator, iMS, iTonality and iMelisma become squares of side minDisplay, for example
        // 1080x1080.
        ViewGroup.LayoutParams cGeneratorParams = Settings.getInstance().getCGenerator().getLayoutParams();
        cGeneratorParams.width = minDisplay;
        cGeneratorParams.height = minDisplay;
        (Settings.getInstance().getCGenerator()).setLayoutParams(cGeneratorParams);

        ViewGroup.LayoutParams iMSParams = iMS.getLayoutParams();
        iMSParams.width = minDisplay;
        iMSParams.height = minDisplay;
        iMS.setLayoutParams(iMSParams);

        ViewGroup.LayoutParams iTonalityParams = iTonality.getLayoutParams();
        iTonalityParams.width = minDisplay;
        iTonalityParams.height = minDisplay;
        iTonality.setLayoutParams(iTonalityParams);

        ViewGroup.LayoutParams iMelismaParams = iMelisma.getLayoutParams();
        iMelismaParams.width = minDisplay;
        iMelismaParams.height = minDisplay;
        iMelisma.setLayoutParams(iMelismaParams);

        // Panels 1 and 3 are also squares of side minDisplay, centred in their RelativeLayout
        // parent. addRule adds CENTER_IN_PARENT on top of the rules already in the params and does
        // not replace them.
        RelativeLayout.LayoutParams llTonalityParams = (RelativeLayout.LayoutParams) llTonality.getLayoutParams();
        llTonalityParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        llTonalityParams.width = minDisplay;
        llTonalityParams.height = minDisplay;
        llTonality.setLayoutParams(llTonalityParams);
        llTonality.setGravity(Gravity.CENTER);

        RelativeLayout.LayoutParams llTGParams = (RelativeLayout.LayoutParams) llTG.getLayoutParams();
        llTGParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        // Division comes first and drops the remainder: 1080 / 4 = 270, then 270 * 3 = 810.
        llTGParams.width = minDisplay / 4 * 3;
        llTGParams.height = minDisplay / 4 * 3;
        llTG.setLayoutParams(llTGParams);
        llTG.setGravity(Gravity.CENTER);

        RelativeLayout.LayoutParams llTempoParams = (RelativeLayout.LayoutParams) llTempo.getLayoutParams();
        llTempoParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        // 85 percent of the height, truncated; for example, 1080 gives 918.
        llTempoParams.width = (int)(minDisplay * 0.85F);
        llTempoParams.height = (int)(minDisplay * 0.85F);
        llTempo.setLayoutParams(llTempoParams);

        RelativeLayout.LayoutParams llMelismaParams = (RelativeLayout.LayoutParams) llMelisma.getLayoutParams();
        llMelismaParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        llMelismaParams.width = minDisplay;
        llMelismaParams.height = minDisplay;
        llMelisma.setLayoutParams(llMelismaParams);
        llMelisma.setGravity(Gravity.CENTER);

        // Asks Settings to refresh its generator information once the views are sized; the same
        // call follows every tonality change below.
        Settings.getInstance().updateGeneratorInfo();

        // The stroke is the height divided by 27 in integer division, for example 40 for 1080.
        Settings.getInstance().getCGenerator().
                setStrokeWidth(minDisplay / 27);

        // The rest of the setup continues in aOpenActivityListener once this animation ends.
        rlGenerator.startAnimation(aOpenActivity);
        RadioButton rbSelectModalFilter = findViewById(R.id.rbSelectModalFilter);
        rbSelectModalFilter.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFont);

        ViewGroup.LayoutParams lrbSelectModalFilter = rbSelectModalFilter.getLayoutParams();
        // Each mode button is three eighths of the height wide and a tenth of it tall; 1080 gives
        // 405 by 108, since 1080 / 8 = 135 and 135 * 3 = 405.
        lrbSelectModalFilter.width = displayInfo.getDisplayHeight()/8*3;
        lrbSelectModalFilter.height = displayInfo.getDisplayHeight()/10;
        rbSelectModalFilter.setLayoutParams(lrbSelectModalFilter);

        RadioButton rbInputModalFilter = findViewById(R.id.rbConfigureModalFilter);
        rbInputModalFilter.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFont);

        ViewGroup.LayoutParams lrbInputModalFilter = rbInputModalFilter.getLayoutParams();
        lrbInputModalFilter.width = displayInfo.getDisplayHeight()/8*3;
        lrbInputModalFilter.height = displayInfo.getDisplayHeight()/10;
        rbInputModalFilter.setLayoutParams(lrbInputModalFilter);

        // The initial check is set before the group's listener is attached below. Restoring the
        // saved mode therefore does not vibrate and does not reset the tonality type to major.
        if(!Settings.getInstance().getTypeOfGeneration())
            rbSelectModalFilter.setChecked(true);
        else
            rbInputModalFilter.setChecked(true);

        SegmentedGroup rgModalFilter = findViewById(R.id.rgModalFilter);
        // Choosing rbSelectModalFilter sets the generation type to false. Choosing
        // rbConfigureModalFilter sets it to true and also resets the tonality type to major with
        // the colorMajor colour, refreshes the generator information and redraws the wheel at the
        // current pitch.
        rgModalFilter.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                Settings.getInstance().Vibrator();
                switch(checkedId){
                    case R.id.rbSelectModalFilter: {
                        Settings.getInstance().setTypeOfGeneration(false);
                        break;
                    }
                    case R.id.rbConfigureModalFilter: {
                        Settings.getInstance().setTypeOfGeneration(true);
                        Settings.getInstance().setTonalityType("major");
                        Settings.getInstance().setColorTonalityType(getResources().getColor(R.color.colorMajor));
                        Settings.getInstance().updateGeneratorInfo();
                        iTonality.updateRadius(Settings.getInstance().getCURRENT_TONALITY().getPitch(), "major");
                        break;
                    }
                }
            }
        });

        // Each tab sets newPanel, asks updatePanel to fade out the panel that is shown, and
        // restyles the tabs at once, before the fade ends. Tapping the tab of the panel already
        // shown only restyles.
        tTipGeneration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Settings.getInstance().Vibrator();
                newPanel = 0;
                updatePanel();
                updateMenu(newPanel);
            }
        });

        tTonality.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Settings.getInstance().Vibrator();
                newPanel = 1;
                updatePanel();
                updateMenu(newPanel);
            }
        });
        tTempo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Settings.getInstance().Vibrator();
                newPanel = 2;
                updatePanel();
                updateMenu(newPanel);
            }
        });
        tMelisma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Settings.getInstance().Vibrator();
                newPanel = 3;
                updatePanel();
                updateMenu(newPanel);
            }
        });
        tMotive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Settings.getInstance().Vibrator();
                newPanel = 4;
                updatePanel();
                updateMenu(newPanel);
            }
        });
        tHarmonize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Settings.getInstance().Vibrator();
                newPanel = 5;
                updatePanel();
                updateMenu(newPanel);
            }
        });

        // Only ACTION_DOWN does anything, and only while panel 1, 3 or 4 is active. Every event
        // returns true, which keeps the rest of the gesture coming to this listener.
        root.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN: {
                        if (activPanel == 1) {
                            // Event coordinates are relative to the root. Subtracting llTonality's
                            // x and y, its position in its parent, gives coordinates inside the
                            // panel, which are then clamped to 0..width-1 and 0..height-1.
                            // Example: a touch at x 100 with the panel at x 420 gives -320, which
                            // is clamped to 0, so the edge pixel is read.
                            int xx = (int) event.getX();
                            int yy = (int) event.getY();
                            // updateRadius runs with the current pitch and type before the bitmap
                            // is read, and again after the changes below.
                            iTonality.updateRadius(Settings.getInstance().getCURRENT_TONALITY().getPitch(),
                                    Settings.getInstance().getCURRENT_TONALITY().getType());
                            int viewX = (int) llTonality.getX();
                            int viewY = (int) llTonality.getY();
                            xx -= viewX;
                            yy -= viewY;
                            if (xx < 0)
                                xx = 0;
                            else if (xx > llTonality.getWidth() - 1)
                                xx = llTonality.getWidth() - 1;
                            if (yy < 0)
                                yy = 0;
                            else if (yy > llTonality.getHeight() - 1)
                                yy = llTonality.getHeight() - 1;
                            touchedRGB = iTonality.getBitmapGS().getPixel(xx,yy);
                            if (touchedRGB == 0 && touchedRGB == getResources().getColor(R.color.navigationBarColor))
                                return true;
                            // These are the same twelve colours that updateTonalityPitch maps to
                            // pitches 0 to 11; any other colour leaves the pitch alone and gives
                            // no vibration from this step.
                            if (touchedRGB == getResources().getColor(R.color.colorC)
                                    || touchedRGB == getResources().getColor(R.color.colorCdi)
                                    || touchedRGB == getResources().getColor(R.color.colorD)
                                    || touchedRGB == getResources().getColor(R.color.colorDdi)
                                    || touchedRGB == getResources().getColor(R.color.colorE)
                                    || touchedRGB == getResources().getColor(R.color.colorF)
                                    || touchedRGB == getResources().getColor(R.color.colorFdi)
                                    || touchedRGB == getResources().getColor(R.color.colorG)
                                    || touchedRGB == getResources().getColor(R.color.colorGdi)
                                    || touchedRGB == getResources().getColor(R.color.colorA)
                                    || touchedRGB == getResources().getColor(R.color.colorAdi)
                                    || touchedRGB == getResources().getColor(R.color.colorB))
                                updateTonalityPitch();
                            // When the generation type is false, a tap on a modal-pattern colour
                            // toggles that pattern: row i of getModalPatternsColor holds a colour
                            // at [i][0] and a selected flag at [i][1]. A selected pattern is
                            // removed only while more than one is possible, so the last one stays
                            // selected. An unselected pattern is passed by index to
                            // putModalpossiblePattern. The loop stops at the first matching
                            // colour.
                            if (!Settings.getInstance().getTypeOfGeneration()) {
                                for (int i = 0; i < Settings.getInstance().getModalPatternsColor().length; i++)
                                    if (touchedRGB == Settings.getInstance().getModalPatternsColor()[i][0]) {
                                        String[][] modalPatternsNameData = Settings.getInstance().getModalPatternsNameData();
                                        // Example: with two possible patterns, tapping the
                                        // selected pattern in row 3 removes it under the name in
                                        // modalPatternsNameData[3][0] and clears its flag; tapping
                                        // the one that remains then does nothing.
                                        if (Settings.getInstance().getModalPatternsColor()[i][1] == 1) {
                                            if (Settings.getInstance().getModalpossiblePatternSize() > 1) {
                                                Settings.getInstance().removeModalpossiblePattern(modalPatternsNameData[i][0]);
                                                Settings.getInstance().getModalPatternsColor()[i][1] = 0;
                                            }
                                        } else
                                            Settings.getInstance().putModalpossiblePattern(i);
                                        break;
                                    }
                            } else if (touchedRGB == getResources().getColor(R.color.colorMinor)
                                    || touchedRGB == getResources().getColor(R.color.colorMajor)) {
                                // Reached only when the generation type is true. The pitch check
                                // above has already run, so the pitch and the major/minor type are
                                // set by separate colour regions of the same wheel.
                                updateTonalityType();
                            }
                            iTonality.updateRadius(Settings.getInstance().getCURRENT_TONALITY().getPitch(),
                                    Settings.getInstance().getCURRENT_TONALITY().getType());
                        } else if (activPanel == 3) {
                            // Same coordinate mapping and clamping as for the tonality panel, this
                            // time against llMelisma and the iMelisma bitmap.
                            int xx = (int) event.getX();
                            int yy = (int) event.getY();
                            iMelisma.updateRadius(Settings.getInstance().getMELISMAS_CHANCE(), Settings.getInstance().getUSE_MELISMAS());
                            int viewX = (int) llMelisma.getX();
                            int viewY = (int) llMelisma.getY();
                            xx -= viewX;
                            yy -= viewY;
                            if (xx < 0)
                                xx = 0;
                            else if (xx > llMelisma.getWidth() - 1)
                                xx = llMelisma.getWidth() - 1;
                            if (yy < 0)
                                yy = 0;
                            else if (yy > llMelisma.getHeight() - 1)
                                yy = llMelisma.getHeight() - 1;
                            touchedRGB = iMelisma.getBitmapMS().getPixel(xx,yy);
                            if (touchedRGB == 0 && touchedRGB == getResources().getColor(R.color.navigationBarColor))
                                return true;

                            // The ten colours from colorC through colorA, the list that
                            // updateMelismas maps to chances 1 to 10; colorAdi and colorB have no
                            // chance here.
                            if (touchedRGB == getResources().getColor(R.color.colorC)
                                    || touchedRGB == getResources().getColor(R.color.colorCdi)
                                    || touchedRGB == getResources().getColor(R.color.colorD)
                                    || touchedRGB == getResources().getColor(R.color.colorDdi)
                                    || touchedRGB == getResources().getColor(R.color.colorE)
                                    || touchedRGB == getResources().getColor(R.color.colorF)
                                    || touchedRGB == getResources().getColor(R.color.colorFdi)
                                    || touchedRGB == getResources().getColor(R.color.colorG)
                                    || touchedRGB == getResources().getColor(R.color.colorGdi)
                                    || touchedRGB == getResources().getColor(R.color.colorA))
                                updateMelismas();

                            iMelisma.updateRadius(Settings.getInstance().getMELISMAS_CHANCE(), Settings.getInstance().getUSE_MELISMAS());
                        } else  if (activPanel == 4) {
                            // Same coordinate mapping against llMS. iMS.update runs before the
                            // bitmap is read and again after any toggle.
                            int xx = (int) event.getX();
                            int yy = (int) event.getY();
                            iMS.update();
                            int viewX = (int) llMS.getX();
                            int viewY = (int) llMS.getY();
                            xx -= viewX;
                            yy -= viewY;
                            if (xx < 0)
                                xx = 0;
                            else if (xx > llMS.getWidth() - 1)
                                xx = llMS.getWidth() - 1;
                            if (yy < 0)
                                yy = 0;
                            else if (yy > llMS.getHeight() - 1)
                                yy = llMS.getHeight() - 1;
                            touchedRGB = iMS.getBitmapMS().getPixel(xx,yy);
                            // A pixel value of 0 and the two text colours return before vibrating,
                            // so taps on the background or on labels neither vibrate nor change
                            // the structure.
                            if (touchedRGB == 0 || touchedRGB == getResources().getColor(R.color.colorText) || touchedRGB == getResources().getColor(R.color.colorTextScene))
                                return true;
                            // Unlike panels 1 and 3, this panel vibrates for any other colour,
                            // even one that matches no motive structure.
                            Settings.getInstance().Vibrator();
                            // The first entry of getColorMS that equals the touched colour is
                            // toggled: removed with delPMS if checkActiv reports it as active,
                            // otherwise added with addPMS.
                            for (int i = 0; i < Settings.getInstance().MotiveStructureStorage().getColorMS().length; i++)
                                if (touchedRGB == Settings.getInstance().MotiveStructureStorage().getColorMS()[i]) {
                                    if(Settings.getInstance().MotiveStructureStorage().checkActiv(i))
                                        Settings.getInstance().MotiveStructureStorage().delPMS(i);
                                    else
                                        Settings.getInstance().MotiveStructureStorage().addPMS(i);
                                    break;
                                }
                            iMS.update();
                        }
                    }
                    break;
                }
                // Returning true also for actions other than ACTION_DOWN keeps them from passing
                // on to other handlers.
                return true;
            }
        });

        // Styles the tabs for the requested panel right away, while the panel itself appears only
        // after the opening animation.
        updateMenu(newPanel);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records a screen view under the name "screen CustomizeGenerator" each time the activity
        // comes to the foreground.
        Settings.getInstance().recordedTracker("screen CustomizeGenerator");
    }

    /**
     * Finishes the opening sequence. The first end callback reveals the tabs and the first panel;
     * later callbacks only count up until the tab animations are cleared.
     */
    Animation.AnimationListener aOpenActivityListener = new Animation.AnimationListener() {
        public void onAnimationEnd(Animation animation)
        {
            visibleElement++;
            // tTonality becomes visible inside this branch, so the branch runs only while it is
            // still hidden, that is, on the first end callback.
            if(tTonality.getVisibility() == View.GONE) {
                rlGenerator.clearAnimation();
                // With no tune notes in Settings, all six tabs are shown with weight sum 8. Panel
                // 0 is faded in directly when requested. Any other panel is reached by setting
                // activPanel to 0 and running updatePanel's fade-out chain, which swaps in
                // newPanel when it ends.
                if (Settings.getInstance().getTuneNotesSize() == 0) {
                    Log.d("myLogs5555555", "CG aOpenActivityListener onAnimationEnd Если АВТОГЕНЕРАЦИЯ newPanel = " + newPanel);
                    if (newPanel == 0) {
                        llTG.setVisibility(View.VISIBLE);
                        llTG.startAnimation(aVisibleSetting);
                    } else {
                        activPanel = 0;
                        updatePanel();
                    }
                    llButton.setWeightSum(8);
                    tTipGeneration.setVisibility(View.VISIBLE);
                    tTipGeneration.startAnimation(aOpenActivity);
                    tMotive.setVisibility(View.VISIBLE);
                    tMotive.startAnimation(aOpenActivity);
                } else {
                    // updateMenu already ran at the end of onCreate with the intent's panel.
                    // Because newPanel is forced to 1 here, the tabs are styled again for it.
                    updateMenu(1);
                    // With tune notes present, only four tabs are shown (tonality, tempo, melisma
                    // and harmonize) with weight sum 6, and panel 1 opens through the same
                    // fade-out chain, starting from panel 0.
                    llButton.setWeightSum(6);
                    activPanel = 0;
                    newPanel = 1;
                    updatePanel();
                    Log.d("myLogs5555555", "CG aOpenActivityListener onAnimationEnd Если НАИГРЫВАТЬ");
                }
                tTonality.setVisibility(View.VISIBLE);
                tTonality.startAnimation(aOpenActivity);
                tTempo.setVisibility(View.VISIBLE);
                tTempo.startAnimation(aOpenActivity);
                tMelisma.setVisibility(View.VISIBLE);
                tMelisma.startAnimation(aOpenActivity);
                tHarmonize.setVisibility(View.VISIBLE);
                tHarmonize.startAnimation(aOpenActivity);
            }
            // The fourth end callback clears the animations left on all six tab labels.
            if(visibleElement == 3) {
                Log.d("myLogs5555555", "CG aOpenActivityListener onAnimationEnd if (visibleElement == 3)");
                tTipGeneration.clearAnimation();
                tTonality.clearAnimation();
                tTempo.clearAnimation();
                tMelisma.clearAnimation();
                tMotive.clearAnimation();
                tHarmonize.clearAnimation();
            }
        }
        public void onAnimationRepeat(Animation animation)
        {
        }

        public void onAnimationStart(Animation animation)
        {
        }
    };

    /**
     * The only place where the activity finishes itself, so closing always plays the close
     * animation on rlGenerator first.
     */
    Animation.AnimationListener aCloseActivityListener = new Animation.AnimationListener() {
        public void onAnimationEnd(Animation animation)
        {
            finish();
        }
        public void onAnimationRepeat(Animation animation)
        {
        }

        public void onAnimationStart(Animation animation)
        {
        }
    };

    /**
     * Runs when a panel's fade-out ends. It hides the panel numbered activPanel, shows the panel
     * numbered newPanel and fades it in. Panels 1, 3 and 4 animate their inner drawing view rather
     * than the container, which matches what updatePanel fades out.
     */
    Animation.AnimationListener aInvisibleSettingListener = new Animation.AnimationListener() {
        public void onAnimationEnd(Animation animation)
        {
            Log.d("myLogs5555555", "CG aInvisibleSettingListener onAnimationEnd");
            if(activPanel == 0) {
                llTG.setVisibility(View.GONE);
            }
            if(activPanel == 1) {
                llTonality.setVisibility(View.GONE);
            }
            if(activPanel == 2) {
                llTempo.setVisibility(View.GONE);
            }
            if(activPanel == 3) {
                llMelisma.setVisibility(View.GONE);
            }
            if(activPanel == 4) {
                llMS.setVisibility(View.GONE);
            }
            if(activPanel == 5) {
                llHarmonize.setVisibility(View.GONE);
            }
            if(newPanel == 0) {
                llTG.setVisibility(View.VISIBLE);
                llTG.startAnimation(aVisibleSetting);
            }
            if(newPanel == 1) {
                llTonality.setVisibility(View.VISIBLE);
                iTonality.startAnimation(aVisibleSetting);
            }
            if(newPanel == 2) {
                llTempo.setVisibility(View.VISIBLE);
                llTempo.startAnimation(aVisibleSetting);
            }
            if(newPanel == 3) {
                llMelisma.setVisibility(View.VISIBLE);
                iMelisma.startAnimation(aVisibleSetting);
            }
            if(newPanel == 4) {
                llMS.setVisibility(View.VISIBLE);
                iMS.startAnimation(aVisibleSetting);
            }
            if(newPanel == 5) {
                llHarmonize.setVisibility(View.VISIBLE);
                llHarmonize.startAnimation(aVisibleSetting);
            }
            // Assigned last, so the hide step above still sees the outgoing panel. A newPanel
            // outside 0..5 shows nothing but still becomes activPanel.
            activPanel = newPanel;
        }
        public void onAnimationRepeat(Animation animation)
        {
        }

        public void onAnimationStart(Animation animation)
        {
        }
    };

    /**
     * When a fade-in ends, redraws the drawing view of panel 1, 3 or 4 from the current Settings;
     * panels 0, 2 and 5 need nothing here.
     */
    Animation.AnimationListener aVisibleSettingListener = new Animation.AnimationListener() {
        public void onAnimationEnd(Animation animation)
        {
            Log.d("myLogs5555555", "CG aVisibleSettingListener onAnimationEnd");
            if(activPanel == 1)
                iTonality.updateRadius(Settings.getInstance().getCURRENT_TONALITY().getPitch(),
                        Settings.getInstance().getCURRENT_TONALITY().getType());
            if(activPanel == 3)
                iMelisma.updateRadius(Settings.getInstance().getMELISMAS_CHANCE(), Settings.getInstance().getUSE_MELISMAS());
            if(activPanel == 4)
                iMS.update();
        }
        public void onAnimationRepeat(Animation animation)
        {
        }

        public void onAnimationStart(Animation animation)
        {
        }
    };

    /**
     * Starts the close animation; aCloseActivityListener finishes the activity when it ends.
     */
    private View.OnClickListener CloseClick = new View.OnClickListener() {
        public void onClick(View v) {
            Settings.getInstance().Vibrator();
            rlGenerator.startAnimation(aCloseActivity);
        }
    };

    /**
     * Opens the help page from the string resource as an ACTION_VIEW intent. It starts the intent
     * only when resolveActivity finds a handler, because startActivity throws when none exists.
     */
    private View.OnClickListener HelpClick = new View.OnClickListener() {
        public void onClick(View v) {
            Settings.getInstance().Vibrator();
            Settings.getInstance().sendEventTracker("HELP", "HELP_CustomizeGenerator");
            Uri address = Uri.parse(getResources().getString(R.string.description_customizegenerator));
            Intent openLinkIntent = new Intent(Intent.ACTION_VIEW, address);
            if (openLinkIntent.resolveActivity(getPackageManager()) != null) {
                startActivity(openLinkIntent);
            }
        }
    };

    /**
     * Rebuilds chordConsequents from the seven row picks in row order, skipping empty rows. Rows
     * fill in order and only the last filled row can be cleared, so chordConsequents has no gaps
     * and its size equals the number of filled rows. chordConsequents is cleared and refilled in
     * place rather than replaced. Every call vibrates, even after a tap that changed nothing.
     */
    private void updateHarmonizer() {
        chordConsequents.clear();
        Settings.getInstance().Vibrator();
        // Empty strings mark empty rows. For example, perI "I", perII "V" and the rest empty give
        // [I, V] with size 2, which opens row III for picking.
        if(!perI.equals("")) chordConsequents.add(perI);
        if(!perII.equals("")) chordConsequents.add(perII);
        if(!perIII.equals("")) chordConsequents.add(perIII);
        if(!perIV.equals("")) chordConsequents.add(perIV);
        if(!perV.equals("")) chordConsequents.add(perV);
        if(!perVI.equals("")) chordConsequents.add(perVI);
        if(!perVII.equals("")) chordConsequents.add(perVII);
    }

    /**
     * Stores the row-I choice and restyles all seven row-I cells. "X" stores the empty string and
     * matches no numeral, so every cell becomes NORMAL in colorTextAlpha. Any other argument is
     * stored as given, and the cell with that numeral becomes BOLD in colorText. The row-I click
     * handlers read the BOLD style back, so the styling and the handlers must stay in step.
     */
    private void updateI(String I) {
        if (I.equals("X")) perI = "";
        else perI = I;
        if (I == "I") {
            I_I.setTypeface(null, Typeface.BOLD);
            I_I.setTextColor(getResources().getColor(R.color.colorText));
        } else {
            I_I.setTypeface(null, Typeface.NORMAL);
            I_I.setTextColor(getResources().getColor(R.color.colorTextAlpha));
        }
        if (I == "II") {
            I_II.setTypeface(null, Typeface.BOLD);
            I_II.setTextColor(getResources().getColor(R.color.colorText));
        } else {
            I_II.setTypeface(null, Typeface.NORMAL);
            I_II.setTextColor(getResources().getColor(R.color.colorTextAlpha));
        }
        if (I == "III") {
            I_III.setTypeface(null, Typeface.BOLD);
            I_III.setTextColor(getResources().getColor(R.color.colorText));
        } else {
            I_III.setTypeface(null, Typeface.NORMAL);
            I_III.setTextColor(getResources().getColor(R.color.colorTextAlpha));
        }
        if (I == "IV") {
            I_IV.setTypeface(null, Typeface.BOLD);
            I_IV.setTextColor(getResources().getColor(R.color.colorText));
        } else {
            I_IV.setTypeface(null, Typeface.NORMAL);
            I_IV.setTextColor(getResources().getColor(R.color.colorTextAlpha));
        }
        if (I == "V") {
            I_V.setTypeface(null, Typeface.BOLD);
            I_V.setTextColor(getResources().getColor(R.color.colorText));
        } else {
            I_V.setTypeface(null, Typeface.NORMAL);
            I_V.setTextColor(getResources().getColor(R.color.colorTextAlpha));
        }
        if (I == "VI") {
            I_VI.setTypeface(null, Typeface.BOLD);
            I_VI.setTextColor(getResources().getColor(R.color.colorText));
        } else {
            I_VI.setTypeface(null, Typeface.NORMAL);
            I_VI.setTextColor(getResources().getColor(R.color.colorTextAlpha));
        }
        if (I == "VII") {
            I_VII.setTypeface(null, Typeface.BOLD);
            I_VII.setTextColor(getResources().getColor(R.color.colorText));
        } else {
            I_VII.setTypeface(null, Typeface.NORMAL);
            I_VII.setTextColor(getResources().getColor(R.color.colorTextAlpha));
        }
    }

    /**
     * Row-II counterpart of updateI. It does not touch chordConsequents: the cell handlers follow
     * it with updateHarmonizer, and the spinner path relies on the list returned for the preset.
     */
    private void updateII(String II) {
        if (II.equals("X")) perII = "";
        else perII = II;
        if (II == "I") {
            II_I.setTypeface(null, Typeface.BOLD);
            II_I.setTextColor(getResources().getColor(R.color.colorText));
        } else {
            II_I.setTypeface(null, Typeface.NORMAL);
            II_I.setTextColor(getResources().getColor(R.color.colorTextAlpha));
        }
        if (II == "II") {
            II_II.setTypeface(null, Typeface.BOLD);
            II_II.setTextColor(getResources().getColor(R.color.colorText));
        } else {
            II_II.setTypeface(null, Typeface.NORMAL);
            II_II.setTextColor(getResources().getColor(R.color.colorTextAlpha));
        }
        if (II == "III") {
            II_III.setTypeface(null, Typeface.BOLD);
            II_III.setTextColor(getResources().getColor(R.color.colorText));
        } else {
            II_III.setTypeface(null, Typeface.NORMAL);
            II_III.setTextColor(getResources().getColor(R.color.colorTextAlpha));
        }
        if (II == "IV") {
            II_IV.setTypeface(null, Typeface.BOLD);
            II_IV.setTextColor(getResources().getColor(R.color.colorText));
        } else {
            II_IV.setTypeface(null, Typeface.NORMAL);
            II_IV.setTextColor(getResources().getColor(R.color.colorTextAlpha));
        }
        if (II == "V") {
            II_V.setTypeface(null, Typeface.BOLD);
            II_V.setTextColor(getResources().getColor(R.color.colorText));
        } else {
            II_V.setTypeface(null, Typeface.NORMAL);
            II_V.setTextColor(getResources().getColor(R.color.colorTextAlpha));
        }
        if (II == "VI") {
            II_VI.setTypeface(null, Typeface.BOLD);
            II_VI.setTextColor(getResources().getColor(R.color.colorText));
        } else {
            II_VI.setTypeface(null, Typeface.NORMAL);
            II_VI.setTextColor(getResources().getColor(R.color.colorTextAlpha));
        }
        if (II == "VII") {
            II_VII.setTypeface(null, Typeface.BOLD);
            II_VII.setTextColor(getResources().getColor(R.color.colorText));
        } else {
            II_VII.setTypeface(null, Typeface.NORMAL);
            II_VII.setTextColor(getResources().getColor(R.color.colorTextAlpha));
        }
    }

    /**
     * Example: updateIII("VII") sets perIII to "VII", bolds III_VII and resets III_I to III_VI;
     * updateIII("X") empties perIII and resets all seven cells.
     */
    private void updateIII(String III) {
        if (III.equals("X")) perIII = "";
        else perIII = III;
        if (III == "I") {
            III_I.setTypeface(null, Typeface.BOLD);
            III_I.setTextColor(getResources().getColor(R.color.colorText));
        } else {
            III_I.setTypeface(null, Typeface.NORMAL);
            III_I.setTextColor(getResources().getColor(R.color.colorTextAlpha));
        }
        if (III == "II") {
            III_II.setTypeface(null, Typeface.BOLD);
            III_II.setTextColor(getResources().getColor(R.color.colorText));
        } else {
            III_II.setTypeface(null, Typeface.NORMAL);
            III_II.setTextColor(getResources().getColor(R.color.colorTextAlpha));
        }
        if (III == "III") {
            III_III.setTypeface(null, Typeface.BOLD);
            III_III.setTextColor(getResources().getColor(R.color.colorText));
        } else {
            III_III.setTypeface(null, Typeface.NORMAL);
            III_III.setTextColor(getResources().getColor(R.color.colorTextAlpha));
        }
        if (III == "IV") {
            III_IV.setTypeface(null, Typeface.BOLD);
            III_IV.setTextColor(getResources().getColor(R.color.colorText));
        } else {
            III_IV.setTypeface(null, Typeface.NORMAL);
            III_IV.setTextColor(getResources().getColor(R.color.colorTextAlpha));
        }
        if (III == "V") {
            III_V.setTypeface(null, Typeface.BOLD);
            III_V.setTextColor(getResources().getColor(R.color.colorText));
        } else {
            III_V.setTypeface(null, Typeface.NORMAL);
            III_V.setTextColor(getResources().getColor(R.color.colorTextAlpha));
        }
        if (III == "VI") {
            III_VI.setTypeface(null, Typeface.BOLD);
            III_VI.setTextColor(getResources().getColor(R.color.colorText));
        } else {
            III_VI.setTypeface(null, Typeface.NORMAL);
            III_VI.setTextColor(getResources().getColor(R.color.colorTextAlpha));
        }
        if (III == "VII") {
            III_VII.setTypeface(null, Typeface.BOLD);
            III_VII.setTextColor(getResources().getColor(R.color.colorText));
        } else {
            III_VII.setTypeface(null, Typeface.NORMAL);
            III_VII.setTextColor(getResources().getColor(R.color.colorTextAlpha));
        }
    }

    /**
     * Row-IV counterpart. Clearing here only blanks perIV and restyles the cells; the list changes
     * only when updateHarmonizer rebuilds it.
     */
    private void updateIV(String IV) {
        if (IV.equals("X")) perIV = "";
        else perIV = IV;
        if (IV == "I") {
            IV_I.setTypeface(null, Typeface.BOLD);
            IV_I.setTextColor(getResources().getColor(R.color.colorText));
        } else {
            IV_I.setTypeface(null, Typeface.NORMAL);
            IV_I.setTextColor(getResources().getColor(R.color.colorTextAlpha));
        }
        if (IV == "II") {
            IV_II.setTypeface(null, Typeface.BOLD);
            IV_II.setTextColor(getResources().getColor(R.color.colorText));
        } else {
            IV_II.setTypeface(null, Typeface.NORMAL);
            IV_II.setTextColor(getResources().getColor(R.color.colorTextAlpha));
        }
        if (IV == "III") {
            IV_III.setTypeface(null, Typeface.BOLD);
            IV_III.setTextColor(getResources().getColor(R.color.colorText));
        } else {
            IV_III.setTypeface(null, Typeface.NORMAL);
            IV_III.setTextColor(getResources().getColor(R.color.colorTextAlpha));
        }
        if (IV == "IV") {
            IV_IV.setTypeface(null, Typeface.BOLD);
            IV_IV.setTextColor(getResources().getColor(R.color.colorText));
        } else {
            IV_IV.setTypeface(null, Typeface.NORMAL);
            IV_IV.setTextColor(getResources().getColor(R.color.colorTextAlpha));
        }
        if (IV == "V") {
            IV_V.setTypeface(null, Typeface.BOLD);
            IV_V.setTextColor(getResources().getColor(R.color.colorText));
        } else {
            IV_V.setTypeface(null, Typeface.NORMAL);
            IV_V.setTextColor(getResources().getColor(R.color.colorTextAlpha));
        }
        if (IV == "VI") {
            IV_VI.setTypeface(null, Typeface.BOLD);
            IV_VI.setTextColor(getResources().getColor(R.color.colorText));
        } else {
            IV_VI.setTypeface(null, Typeface.NORMAL);
            IV_VI.setTextColor(getResources().getColor(R.color.colorTextAlpha));
        }
        if (IV == "VII") {
            IV_VII.setTypeface(null, Typeface.BOLD);
            IV_VII.setTextColor(getResources().getColor(R.color.colorText));
        } else {
            IV_VII.setTypeface(null, Typeface.NORMAL);
            IV_VII.setTextColor(getResources().getColor(R.color.colorTextAlpha));
        }
    }

    private void updateV(String V) {
        if (V.equals("X")) perV = "";
        else perV = V;
        if (V == "I") {
            V_I.setTypeface(null, Typeface.BOLD);
            V_I.setTextColor(getResources().getColor(R.color.colorText));
        } else {
            V_I.setTypeface(null, Typeface.NORMAL);
            V_I.setTextColor(getResources().getColor(R.color.colorTextAlpha));
        }
        if (V == "II") {
            V_II.setTypeface(null, Typeface.BOLD);
            V_II.setTextColor(getResources().getColor(R.color.colorText));
        } else {
            V_II.setTypeface(null, Typeface.NORMAL);
            V_II.setTextColor(getResources().getColor(R.color.colorTextAlpha));
        }
        if (V == "III") {
            V_III.setTypeface(null, Typeface.BOLD);
            V_III.setTextColor(getResources().getColor(R.color.colorText));
        } else {
            V_III.setTypeface(null, Typeface.NORMAL);
            V_III.setTextColor(getResources().getColor(R.color.colorTextAlpha));
        }
        if (V == "IV") {
            V_IV.setTypeface(null, Typeface.BOLD);
            V_IV.setTextColor(getResources().getColor(R.color.colorText));
        } else {
            V_IV.setTypeface(null, Typeface.NORMAL);
            V_IV.setTextColor(getResources().getColor(R.color.colorTextAlpha));
        }
        if (V == "V") {
            V_V.setTypeface(null, Typeface.BOLD);
            V_V.setTextColor(getResources().getColor(R.color.colorText));
        } else {
            V_V.setTypeface(null, Typeface.NORMAL);
            V_V.setTextColor(getResources().getColor(R.color.colorTextAlpha));
        }
        if (V == "VI") {
            V_VI.setTypeface(null, Typeface.BOLD);
            V_VI.setTextColor(getResources().getColor(R.color.colorText));
        } else {
            V_VI.setTypeface(null, Typeface.NORMAL);
            V_VI.setTextColor(getResources().getColor(R.color.colorTextAlpha));
        }
        if (V == "VII") {
            V_VII.setTypeface(null, Typeface.BOLD);
            V_VII.setTextColor(getResources().getColor(R.color.colorText));
        } else {
            V_VII.setTypeface(null, Typeface.NORMAL);
            V_VII.setTextColor(getResources().getColor(R.color.colorTextAlpha));
        }
    }

    /**
     * Row-VI counterpart; all seven VI_ cells are restyled on every call, so exactly one is bold
     * after a non-"X" argument that names a numeral.
     */
    private void updateVI(String VI) {
        if (VI.equals("X")) perVI = "";
        else perVI = VI;
        if (VI == "I") {
            VI_I.setTypeface(null, Typeface.BOLD);
            VI_I.setTextColor(getResources().getColor(R.color.colorText));
        } else {
            VI_I.setTypeface(null, Typeface.NORMAL);
            VI_I.setTextColor(getResources().getColor(R.color.colorTextAlpha));
        }
        if (VI == "II") {
            VI_II.setTypeface(null, Typeface.BOLD);
            VI_II.setTextColor(getResources().getColor(R.color.colorText));
        } else {
            VI_II.setTypeface(null, Typeface.NORMAL);
            VI_II.setTextColor(getResources().getColor(R.color.colorTextAlpha));
        }
        if (VI == "III") {
            VI_III.setTypeface(null, Typeface.BOLD);
            VI_III.setTextColor(getResources().getColor(R.color.colorText));
        } else {
            VI_III.setTypeface(null, Typeface.NORMAL);
            VI_III.setTextColor(getResources().getColor(R.color.colorTextAlpha));
        }
        if (VI == "IV") {
            VI_IV.setTypeface(null, Typeface.BOLD);
            VI_IV.setTextColor(getResources().getColor(R.color.colorText));
        } else {
            VI_IV.setTypeface(null, Typeface.NORMAL);
            VI_IV.setTextColor(getResources().getColor(R.color.colorTextAlpha));
        }
        if (VI == "V") {
            VI_V.setTypeface(null, Typeface.BOLD);
            VI_V.setTextColor(getResources().getColor(R.color.colorText));
        } else {
            VI_V.setTypeface(null, Typeface.NORMAL);
            VI_V.setTextColor(getResources().getColor(R.color.colorTextAlpha));
        }
        if (VI == "VI") {
            VI_VI.setTypeface(null, Typeface.BOLD);
            VI_VI.setTextColor(getResources().getColor(R.color.colorText));
        } else {
            VI_VI.setTypeface(null, Typeface.NORMAL);
            VI_VI.setTextColor(getResources().getColor(R.color.colorTextAlpha));
        }
        if (VI == "VII") {
            VI_VII.setTypeface(null, Typeface.BOLD);
            VI_VII.setTextColor(getResources().getColor(R.color.colorText));
        } else {
            VI_VII.setTypeface(null, Typeface.NORMAL);
            VI_VII.setTextColor(getResources().getColor(R.color.colorTextAlpha));
        }
    }

    /**
     * Row-VII counterpart for the last row; perVII is the seventh and last value updateHarmonizer
     * can add.
     */
    private void updateVII(String VII) {
        if (VII.equals("X")) perVII = "";
        else perVII = VII;
        if (VII == "I") {
            VII_I.setTypeface(null, Typeface.BOLD);
            VII_I.setTextColor(getResources().getColor(R.color.colorText));
        } else {
            VII_I.setTypeface(null, Typeface.NORMAL);
            VII_I.setTextColor(getResources().getColor(R.color.colorTextAlpha));
        }
        if (VII == "II") {
            VII_II.setTypeface(null, Typeface.BOLD);
            VII_II.setTextColor(getResources().getColor(R.color.colorText));
        } else {
            VII_II.setTypeface(null, Typeface.NORMAL);
            VII_II.setTextColor(getResources().getColor(R.color.colorTextAlpha));
        }
        if (VII == "III") {
            VII_III.setTypeface(null, Typeface.BOLD);
            VII_III.setTextColor(getResources().getColor(R.color.colorText));
        } else {
            VII_III.setTypeface(null, Typeface.NORMAL);
            VII_III.setTextColor(getResources().getColor(R.color.colorTextAlpha));
        }
        if (VII == "IV") {
            VII_IV.setTypeface(null, Typeface.BOLD);
            VII_IV.setTextColor(getResources().getColor(R.color.colorText));
        } else {
            VII_IV.setTypeface(null, Typeface.NORMAL);
            VII_IV.setTextColor(getResources().getColor(R.color.colorTextAlpha));
        }
        if (VII == "V") {
            VII_V.setTypeface(null, Typeface.BOLD);
            VII_V.setTextColor(getResources().getColor(R.color.colorText));
        } else {
            VII_V.setTypeface(null, Typeface.NORMAL);
            VII_V.setTextColor(getResources().getColor(R.color.colorTextAlpha));
        }
        if (VII == "VI") {
            VII_VI.setTypeface(null, Typeface.BOLD);
            VII_VI.setTextColor(getResources().getColor(R.color.colorText));
        } else {
            VII_VI.setTypeface(null, Typeface.NORMAL);
            VII_VI.setTextColor(getResources().getColor(R.color.colorTextAlpha));
        }
        if (VII == "VII") {
            VII_VII.setTypeface(null, Typeface.BOLD);
            VII_VII.setTextColor(getResources().getColor(R.color.colorText));
        } else {
            VII_VII.setTypeface(null, Typeface.NORMAL);
            VII_VII.setTextColor(getResources().getColor(R.color.colorTextAlpha));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Tells Settings that this screen is no longer active when it leaves the foreground.
        Settings.getInstance().setActivCustomizeGenerator(false);
    }

    /**
     * Maps arc progress p to p * 2 beats, for example 45 gives 90, and writes the value both to
     * the label and to TEMPO.
     */
    private void updateTempo(int progress) {
        Log.d("myLogsTempo", "progress = " + progress);
        textTempo.setText(String.valueOf(progress*2));
        TEMPO.setTempo(progress*2);
    }

    /**
     * Bolds the tab numbered nP and gives it colorSpinner, while the rest become NORMAL in
     * colorText. An nP outside 0..5, such as -1, leaves every tab unhighlighted.
     */
    private void updateMenu(int nP) {
        tTipGeneration.setTypeface(null, (nP == 0 ? Typeface.BOLD : Typeface.NORMAL));
        tTonality.setTypeface(null, (nP == 1 ? Typeface.BOLD : Typeface.NORMAL));
        tTempo.setTypeface(null, (nP == 2 ? Typeface.BOLD : Typeface.NORMAL));
        tMelisma.setTypeface(null, (nP == 3 ? Typeface.BOLD : Typeface.NORMAL));
        tMotive.setTypeface(null, (nP == 4 ? Typeface.BOLD : Typeface.NORMAL));
        tHarmonize.setTypeface(null, (nP == 5 ? Typeface.BOLD : Typeface.NORMAL));
        tTipGeneration.setTextColor(nP == 0 ? getResources().getColor(R.color.colorSpinner) : getResources().getColor(R.color.colorText));
        tTonality.setTextColor(nP == 1 ? getResources().getColor(R.color.colorSpinner) : getResources().getColor(R.color.colorText));
        tTempo.setTextColor(nP == 2 ? getResources().getColor(R.color.colorSpinner) : getResources().getColor(R.color.colorText));
        tMelisma.setTextColor(nP == 3 ? getResources().getColor(R.color.colorSpinner) : getResources().getColor(R.color.colorText));
        tMotive.setTextColor(nP == 4 ? getResources().getColor(R.color.colorSpinner) : getResources().getColor(R.color.colorText));
        tHarmonize.setTextColor(nP == 5 ? getResources().getColor(R.color.colorSpinner) : getResources().getColor(R.color.colorText));
    }

    /**
     * Only starts the fade-out of the active panel; aInvisibleSettingListener does the actual
     * swap. Nothing happens when the requested panel is already active.
     */
    private void updatePanel() {
        if(activPanel != newPanel){
            if(activPanel == 0)
                llTG.startAnimation(aInvisibleSetting);
            if(activPanel == 1)
                iTonality.startAnimation(aInvisibleSetting);
            if(activPanel == 2)
                llTempo.startAnimation(aInvisibleSetting);
            if(activPanel == 3)
                iMelisma.startAnimation(aInvisibleSetting);
            if(activPanel == 4)
                iMS.startAnimation(aInvisibleSetting);
            if(activPanel == 5)
                llHarmonize.startAnimation(aInvisibleSetting);
        }
    }

    /**
     * Maps the touched colour to a melisma chance from 1 to 10, for example colorE gives 5. A
     * colour that matches nothing only vibrates, but the touch listener calls this method only
     * after one of the ten colours has matched.
     */
    private void updateMelismas() {
        Settings.getInstance().Vibrator();
        if (touchedRGB == getResources().getColor(R.color.colorC)) {
            Settings.getInstance().setMELISMAS_CHANCE(1);
        } else if (touchedRGB == getResources().getColor(R.color.colorCdi)) {
            Settings.getInstance().setMELISMAS_CHANCE(2);
        } else if (touchedRGB == getResources().getColor(R.color.colorD)) {
            Settings.getInstance().setMELISMAS_CHANCE(3);
        } else if (touchedRGB == getResources().getColor(R.color.colorDdi)) {
            Settings.getInstance().setMELISMAS_CHANCE(4);
        } else if (touchedRGB == getResources().getColor(R.color.colorE)) {
            Settings.getInstance().setMELISMAS_CHANCE(5);
        } else if (touchedRGB == getResources().getColor(R.color.colorF)) {
            Settings.getInstance().setMELISMAS_CHANCE(6);
        } else if (touchedRGB == getResources().getColor(R.color.colorFdi)) {
            Settings.getInstance().setMELISMAS_CHANCE(7);
        } else if (touchedRGB == getResources().getColor(R.color.colorG)) {
            Settings.getInstance().setMELISMAS_CHANCE(8);
        } else if (touchedRGB == getResources().getColor(R.color.colorGdi)) {
            Settings.getInstance().setMELISMAS_CHANCE(9);
        } else if (touchedRGB == getResources().getColor(R.color.colorA)) {
            Settings.getInstance().setMELISMAS_CHANCE(10);
        }
    }

    /**
     * Maps the touched colour to a pitch from 0 to 11, for example colorE gives 4 and colorB gives
     * 11.
     */
    private void updateTonalityPitch() {
        Settings.getInstance().Vibrator();
        if (touchedRGB == getResources().getColor(R.color.colorC)) {
            Settings.getInstance().setTonalityPitch(0);
        } else if (touchedRGB == getResources().getColor(R.color.colorCdi)) {
            Settings.getInstance().setTonalityPitch(1);
        } else if (touchedRGB == getResources().getColor(R.color.colorD)) {
            Settings.getInstance().setTonalityPitch(2);
        } else if (touchedRGB == getResources().getColor(R.color.colorDdi)) {
            Settings.getInstance().setTonalityPitch(3);
        } else if (touchedRGB == getResources().getColor(R.color.colorE)) {
            Settings.getInstance().setTonalityPitch(4);
        } else if (touchedRGB == getResources().getColor(R.color.colorF)) {
            Settings.getInstance().setTonalityPitch(5);
        } else if (touchedRGB == getResources().getColor(R.color.colorFdi)) {
            Settings.getInstance().setTonalityPitch(6);
        } else if (touchedRGB == getResources().getColor(R.color.colorG)) {
            Settings.getInstance().setTonalityPitch(7);
        } else if (touchedRGB == getResources().getColor(R.color.colorGdi)) {
            Settings.getInstance().setTonalityPitch(8);
        } else if (touchedRGB == getResources().getColor(R.color.colorA)) {
            Settings.getInstance().setTonalityPitch(9);
        } else if (touchedRGB == getResources().getColor(R.color.colorAdi)) {
            Settings.getInstance().setTonalityPitch(10);
        } else if (touchedRGB == getResources().getColor(R.color.colorB)) {
            Settings.getInstance().setTonalityPitch(11);
        }
        // The touched colour is stored whatever branch matched, and the generator information is
        // refreshed afterwards.
        Settings.getInstance().setColorTonalityPitch(touchedRGB);
        Settings.getInstance().updateGeneratorInfo();
    }

    /**
     * Sets "major" or "minor" from the touched colour, stores that colour and refreshes the
     * generator information; the touch listener calls it only for these two colours.
     */
    private void updateTonalityType() {
        Settings.getInstance().Vibrator();
        if (touchedRGB == getResources().getColor(R.color.colorMajor)) {
            Settings.getInstance().setTonalityType("major");
        } else if (touchedRGB == getResources().getColor(R.color.colorMinor)) {
            Settings.getInstance().setTonalityType("minor");
        }
        Settings.getInstance().setColorTonalityType(touchedRGB);
        Settings.getInstance().updateGeneratorInfo();
    }
}
