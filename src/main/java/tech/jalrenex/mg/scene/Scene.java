/*
 * Main landscape screen of the app. onCreate finds the views, registers this activity, the
 * vibrator and the content resolver with the Settings singleton, and wires every listener;
 * onResume rebuilds the voice carousel, the generator circle and the Play and Record labels from
 * Settings. The current voice and the InstrumentPanel made for it are chosen together in
 * selectVoice, and the volume bar and mute box act on them. Menu buttons open other activities,
 * several for a result, and onActivityResult acts only on RESULT_OK answers by loading or
 * resetting the project, restarting generation, offering premium or starting a Store purchase. The
 * static liveScenes counter lets the shared player be stopped only when the last Scene is
 * finished.
 */
package tech.jalrenex.mg.scene;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import billing.Store;
import tech.jalrenex.mg.InstrumentPanel;
import tech.jalrenex.mg.AboutApp;
import tech.jalrenex.mg.Bonus;
import tech.jalrenex.mg.ChoiceInstruments;
import tech.jalrenex.mg.CustomizeGenerator;
import tech.jalrenex.mg.CustomizePatterns2;
import tech.jalrenex.mg.EvaluateApp;
import tech.jalrenex.mg.GoodNews;
import tech.jalrenex.mg.HummingTune.HummingTuneActivity;
import tech.jalrenex.mg.NewProject;
import tech.jalrenex.mg.OpenProject;
import tech.jalrenex.mg.PaymentPremiumActivity;
import tech.jalrenex.mg.PlayMIDI;
import tech.jalrenex.mg.SaveProject;
import tech.jalrenex.mg.ShareProject;
import tech.jalrenex.mg.Social.SocialActivity;
import tech.jalrenex.mg.ToolSettings;
import tech.jalrenex.mg.ToolSettingsDrum;
import tech.jalrenex.mg.TuneActivity;
import tech.jalrenex.mg.R;
import tech.jalrenex.mg.Social.SharedProject;
import tech.jalrenex.mg.core.data.DataStorage;
import tech.jalrenex.mg.core.data.PInstrument;
import tech.jalrenex.mg.core.data.Settings;
import tech.jalrenex.mg.core.data.Voice;
import tech.jalrenex.mg.myjm.music.data.Part;
import tech.jalrenex.mg.player.RealtimeMidiPlayer;
import tech.jalrenex.mg.scene.carousel.CarouselEntity;
import tech.jalrenex.mg.util.CircleView;
import tech.jalrenex.mg.util.DisplayInfo;
import tech.jalrenex.mg.util.PolygonView2;
import tech.jalrenex.mg.util.SettingInstrument;
import tech.jalrenex.mg.util.openToolSet;
import tech.jalrenex.mg.util.openToolSet2;

/**
 * The hub: the voices as a carousel, the panel of the chosen voice, the generator circle, play
 * and record, and the way to every other screen. The music that StartActivity set going plays
 * while it is shown.
 */
public class Scene extends Activity {

    private static final String TAG = "LogsScene";

    /**
     * Request codes for startActivityForResult; REQUEST_TUNE is shared by TuneActivity and
     * HummingTuneActivity, and both answers are handled the same way.
     */
    static final int REQUEST_NEW_PROJECT = 1;
    static final int REQUEST_OPEN_PROJECT = 2;
    static final int REQUEST_SAVE_PROJECT = 3;
    static final int REQUEST_TUNE = 4;
    static final int REQUEST_CHOICE_INSTRUMENTS = 5;
    static final int REQUEST_GOOD_NEWS = 6;
    static final int REQUEST_BONUS = 7;
    static final int REQUEST_PAYMENT_PREMIUM = 8;

    /** Scenes alive; the music stops when the last one is closed. */
    private static int liveScenes;

    private LinearLayout llCarousel, llGenerator;
    private View svMenu;
    private SettingInstrument ivSetingInstrument;
    private TextView tvSetingInstrumentName, tvSetingInstrumentInfo;
    private SeekBar sbSetingInstrumentVolume;
    private PolygonView2 polygonView;
    private CircleView cvGenerator;
    private CheckBox cbMute;
    private Button bPlay, bRec;
    private openToolSet ivOpenMenu;
    private openToolSet2 ivOpenGenerator;

    private Voice voice;
    private InstrumentPanel instrumentPanel;
    /**
     * Whether this screen takes the music to be playing; it starts true because the music is
     * already playing when the hub opens, and only playClick, recClick and restartGeneration
     * change it, without asking the player.
     */
    private boolean musicOn = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.activity_scene);
        new DisplayInfo(this);
        // Matched by the decrement in onDestroy.
        liveScenes++;

        Settings settings = Settings.getInstance();
        // Settings keeps the vibrator for the Vibrator() calls made on each tap here.
        settings.setContext(this, (Vibrator) getSystemService(Context.VIBRATOR_SERVICE), getContentResolver());
        settings.setScene(this);

        llCarousel = (LinearLayout) findViewById(R.id.llCarousel);
        llGenerator = (LinearLayout) findViewById(R.id.llGenerator);
        svMenu = findViewById(R.id.svMenu);
        ivSetingInstrument = (SettingInstrument) findViewById(R.id.ivSetingInstrument);
        tvSetingInstrumentName = (TextView) findViewById(R.id.tvSetingInstrumentName);
        tvSetingInstrumentInfo = (TextView) findViewById(R.id.tvSetingInstrumentInfo);
        sbSetingInstrumentVolume = (SeekBar) findViewById(R.id.sbSetingInstrumentVolume);
        polygonView = (PolygonView2) findViewById(R.id.polygonView2);
        cvGenerator = (CircleView) findViewById(R.id.cvGenerator);
        cbMute = (CheckBox) findViewById(R.id.cbMute);
        bPlay = (Button) findViewById(R.id.bPlay);
        bRec = (Button) findViewById(R.id.bRec);
        ivOpenMenu = (openToolSet) findViewById(R.id.ivOpenMenu);
        ivOpenGenerator = (openToolSet2) findViewById(R.id.ivOpenGenerator);
        // Settings holds the dial too, so other screens can update it through Settings.
        settings.setIVSetingInstrument(ivSetingInstrument);

        int diameter = settings.getDiameterChoice();
        polygonView.setDiameterChoice(diameter);
        polygonView.setVisibility(View.VISIBLE);
        ivOpenMenu.setOpen(true);
        ivOpenGenerator.setOpen(true);

        ivSetingInstrument.setOnClickListener(openVoiceSettings);
        sbSetingInstrumentVolume.setOnSeekBarChangeListener(volumeChange);
        cbMute.setOnCheckedChangeListener(muteChange);
        bPlay.setOnClickListener(playClick);
        bRec.setOnClickListener(recClick);
        ivOpenMenu.setOnClickListener(toggleMenu);
        ivOpenGenerator.setOnClickListener(toggleGenerator);

        // The number tells CustomizeGenerator which section to open: 0 from the circle itself, 1
        // to 5 from the key, tempo, melisma, motive-structure and harmonizer buttons.
        cvGenerator.setOnClickListener(new CustomizeGeneratorClick(0));
        findViewById(R.id.bTonality).setOnClickListener(new CustomizeGeneratorClick(1));
        findViewById(R.id.bTempo).setOnClickListener(new CustomizeGeneratorClick(2));
        findViewById(R.id.bMelisma).setOnClickListener(new CustomizeGeneratorClick(3));
        findViewById(R.id.bMotiveStructure).setOnClickListener(new CustomizeGeneratorClick(4));
        findViewById(R.id.bHarmonizer).setOnClickListener(new CustomizeGeneratorClick(5));

        int[] menu = {R.id.bNewProject, R.id.bOpenProject, R.id.bSaveProject, R.id.bShareProject,
                R.id.bPlayMIDI, R.id.bInstruments, R.id.bModalPatterns, R.id.bTune, R.id.bHummingTune,
                R.id.bSocial, R.id.bGoodNews, R.id.bBonus, R.id.bPremium, R.id.bEvaluateApp, R.id.bAboutApp};
        // Every menu button shares one listener that tells them apart by view id.
        for (int id : menu) {
            findViewById(id).setOnClickListener(menuClick);
        }

        // Only on first creation: when the system recreates the activity from saved state, the
        // extras have already been handled and would otherwise open the same screens again.
        if (savedInstanceState == null) {
            handleExtras(getIntent());
            // The default here is -1, not 0 as in handleExtras, so a missing extra counts as auto
            // generation there but is not counted as a start for the news.
            if (getIntent().getIntExtra("tipGeneration", -1) == 0) {
                // The count that countSceneStart returns decides what showNews shows.
                showNews(settings.countSceneStart());
            }
        }
    }

    /**
     * On every third start from the start screen GoodNews is shown (unless "don't show again" was
     * ticked or the user is premium); on every fifth the rating is asked for until one is given.
     */
    private void showNews(int starts) {
        Settings settings = Settings.getInstance();
        // The else-if means GoodNews wins when both apply: at start 15 only GoodNews can show,
        // even though 15 is also a multiple of 5; at start 10 only the rating can.
        if (starts % 3 == 0 && !settings.getGoodNews() && !settings.getIsPremium()) {
            startForResult(GoodNews.class, REQUEST_GOOD_NEWS);
        } else if (starts % 5 == 0 && settings.getRating() == 0) {
            startActivity(intentFor(EvaluateApp.class));
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so later getIntent calls see it and not the one that first created
        // the screen.
        setIntent(intent);
        handleExtras(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this instance again, so Settings refers to the Scene that is now in front even
        // if another one registered after it.
        Settings.getInstance().setScene(this);
        Settings.getInstance().setIVSetingInstrument(ivSetingInstrument);
        Settings.getInstance().recordedTracker("screen Scene");
        Settings.getInstance().openSocialActivity2(false);
        updateCarousel();
        updateGeneratorInfo();
        updateTransport();
    }

    @Override
    protected void onDestroy() {
        liveScenes--;
        // isFinishing is false when the system destroys the activity only to recreate it, so the
        // music keeps going then; it stops only when the last Scene is finished.
        if (liveScenes == 0 && isFinishing() && Settings.getInstance().getPlayer() != null) {
            Settings.getInstance().getPlayer().Stop();
        }
        super.onDestroy();
    }

    /**
     * tipGeneration 0 plays, 1-3 open the strum-tune, humming-tune and open-project screens;
     * IsPremium 1 offers premium.
     */
    private void handleExtras(Intent intent) {
        // A missing extra reads as 0, which opens nothing: the music already playing is the auto
        // generation.
        int tipGeneration = intent.getIntExtra("tipGeneration", 0);
        Log.d(TAG, "tipGeneration = " + tipGeneration);
        if (tipGeneration == 1) {
            startForResult(TuneActivity.class, REQUEST_TUNE);
        } else if (tipGeneration == 2) {
            startForResult(HummingTuneActivity.class, REQUEST_TUNE);
        } else if (tipGeneration == 3) {
            startForResult(OpenProject.class, REQUEST_OPEN_PROJECT);
        }
        if (intent.getIntExtra("IsPremium", 0) == 1) {
            offerPremium(getString(R.string.scene_premium_text));
        }
        if (intent.getStringExtra("idp") != null) {
            // A project shared in a post (Social): loaded into the generator, then shown.
            SharedProject.load(intent.getStringExtra("idp"), new Runnable() {
                @Override
                public void run() {
                    // Clearing the voice makes updateCarousel select the first voice of the loaded
                    // project instead of keeping one from the old set.
                    voice = null;
                    updateCarousel();
                    updateGeneratorInfo();
                }
            });
        }
    }

    // ----------------------------------- the voice carousel -----------------------------------

    /** One item per voice: instrument icon and name. A tap makes that voice the current one. */
    void updateCarousel() {
        List<CarouselEntity> carousel = Settings.getInstance().getMDataCarousel();
        // With no voice chosen the first carousel entry is selected; an empty carousel leaves
        // voice null and the panel unchanged.
        if (voice == null && !carousel.isEmpty()) {
            selectVoice(carousel.get(0).getVoice());
        } else if (voice != null) {
            showVoice();
        }
        // The row is rebuilt from scratch on each call, so the highlight always matches the
        // current voice.
        llCarousel.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(this);
        for (final CarouselEntity entity : carousel) {
            View item = inflater.inflate(R.layout.item_carousel, llCarousel, false);
            PInstrument p = entity.getPInstrument();
            ((ImageView) item.findViewById(R.id.ivCarouselInstrument))
                    .setImageResource(Settings.getInstance().getDrawableResourceInstrument(p.midiId));
            ((TextView) item.findViewById(R.id.tvCarouselInstrument)).setText(p.RussianName);
            // Compared by identity: only the very Voice object held in voice is highlighted.
            item.setSelected(entity.getVoice() == voice);
            item.setBackgroundColor(entity.getVoice() == voice
                    ? getResources().getColor(R.color.colorPrimary) : 0);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Settings.getInstance().Vibrator();
                    selectVoice(entity.getVoice());
                    // Rebuilding moves the highlight to the tapped item.
                    updateCarousel();
                }
            });
            llCarousel.addView(item);
        }
    }

    private void selectVoice(Voice v) {
        voice = v;
        Settings.getInstance().getVoiceForTrackID(v.channel);
        // A new panel is made on each selection, bound to the voice's channel; muteChange acts
        // through it.
        instrumentPanel = new InstrumentPanel(voice.channel);
        instrumentPanel.setVoice(voice);
        showVoice();
    }

    private void showVoice() {
        updateTVSetingInstrumentName(voice.getPInstrument().RussianName);
        updateTVSetingInstrumentInfo(voice);
        // Voice volume runs 0 to 127 and the bar 0 to 100, so 127 shows as 100 and 64 as 50 after
        // integer division.
        updateSBSetingInstrumentVolume(voice.getVolume() * 100 / 127);
        // The dial builds its picture only once it has a size, and its sectors show around a
        // picture of at most 2/5 of that size.
        final int icon = Settings.getInstance().getDrawableResourceInstrument(voice.getPInstrument().midiId);
        ivSetingInstrument.post(new Runnable() {
            @Override
            public void run() {
                ivSetingInstrument.setDiameterChoice(Math.min(ivSetingInstrument.getWidth(), ivSetingInstrument.getHeight()) * 2 / 5);
                ivSetingInstrument.setImageDrawable(getResources().getDrawable(icon));
            }
        });
        // Detaching the listener first keeps setChecked from firing muteChange, which would
        // vibrate and set the mute again just for showing the voice.
        cbMute.setOnCheckedChangeListener(null);
        cbMute.setChecked(voice.isMuted());
        cbMute.setOnCheckedChangeListener(muteChange);
    }

    // ------------------------- the panel that Settings keeps up to date -------------------------

    public void updateCarouselEntity(PInstrument p) {
        updateCarousel();
    }

    public void updateTVSetingInstrumentName(String name) {
        tvSetingInstrumentName.setText(name);
        ivSetingInstrument.setNameInstrument(name);
    }

    public void updateTVSetingInstrumentInfo(Voice v) {
        String[] roles = getResources().getStringArray(R.array.instrumentTypes);
        String[] octaves = getResources().getStringArray(R.array.nameOctave);
        // octaveSummand is in steps of 12, so 0 picks index 4, 12 picks 5 and -24 picks 2; the
        // result is clamped to the array, so a large shift shows the last name instead of
        // throwing.
        int octave = Math.max(0, Math.min(octaves.length - 1, v.octaveSummand / 12 + 4));
        tvSetingInstrumentInfo.setText(getString(R.string.scene_voice_info,
                roles[Math.max(0, Math.min(roles.length - 1, v.role))], octaves[octave]));
        ivSetingInstrument.updateRadius(v.role, v.octaveSummand, "iChoice_1");
    }

    public void updateSBSetingInstrumentVolume(int percent) {
        sbSetingInstrumentVolume.setProgress(percent);
        // Turns the percent back into the 0 to 127 scale as a float: 50 gives 63.5.
        polygonView.setVolumeInstrument(percent * 127 / 100f);
        polygonView.invalidate();
    }

    /** The generator circle: key, tempo and motive structure, in the key's colours. */
    public void updateGeneratorInfo() {
        Settings s = Settings.getInstance();
        String[] keys = getResources().getStringArray(R.array.tonalityKey);
        // Maps the key's pitch to an index 0 to 11 with 60 as 0: pitch 62 gives (2 + 12) % 12 = 2,
        // and pitch 55 gives 7.
        cvGenerator.setTitleText(keys[(s.getCURRENT_TONALITY().getPitch() - 60 + 12) % 12]
                + (s.getTypeOfGeneration() ? " " + s.getCURRENT_TONALITY().getType() : ""));
        cvGenerator.setSubtitleText(getString(R.string.scene_tempo_bpm, Math.round(s.getTEMPO().getPerMinute())));
        if (s.MotiveStructureStorage() != null) {
            cvGenerator.setNameMotiveStructure(s.MotiveStructureStorage().getMotiveStructureName().trim());
        }
        // A colour of 0 is taken as not set, and the circle keeps the colour it has.
        if (s.getColorTonalityPitch() != 0) cvGenerator.setColorTonalityPitch(s.getColorTonalityPitch());
        if (s.getColorTonalityType() != 0) {
            cvGenerator.setColorTonalityType(s.getColorTonalityType());
            polygonView.setColorTonalityType(s.getColorTonalityType());
        }
        cvGenerator.invalidate();
    }

    // --------------------------------------- controls ---------------------------------------

    private final View.OnClickListener openVoiceSettings = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (voice == null) return;
            Settings.getInstance().Vibrator();
            // ToolSettings and ToolSettingsDrum enable it again when they close.
            ivSetingInstrument.setEnabled(false);
            // Drum voices get their own settings screen; both are told the channel as trackId.
            Intent intent = intentFor(voice.role == Voice.ROLE_DRUMS ? ToolSettingsDrum.class : ToolSettings.class);
            intent.putExtra("trackId", voice.channel);
            startActivity(intent);
        }
    };

    private final SeekBar.OnSeekBarChangeListener volumeChange = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser && voice != null) {
                // Integer arithmetic: 100% gives 127, 50% gives 63; changes made in code (fromUser
                // false) are not written back to the voice.
                voice.setVolume(progress * 127 / 100);
                polygonView.setVolumeInstrument(voice.getVolume());
                polygonView.invalidate();
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    private final CompoundButton.OnCheckedChangeListener muteChange = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The panel is null until a voice is selected, so a change of the box before that has
            // no effect.
            if (instrumentPanel != null) {
                Settings.getInstance().Vibrator();
                instrumentPanel.setMuted(isChecked);
            }
        }
    };

    private final View.OnClickListener playClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Settings.getInstance().Vibrator();
            RealtimeMidiPlayer player = Settings.getInstance().getPlayer();
            // With no player the tap does nothing, and musicOn and the labels stay as they are.
            if (player == null) return;
            if (musicOn) {
                player.Stop();
            } else {
                player.Play();
            }
            // Flipped after acting, so the first tap stops the music that was playing when the
            // screen opened.
            musicOn = !musicOn;
            updateTransport();
        }
    };

    /** Recording starts with the music playing; stopping it writes MG/MIDI/*.mid. */
    private final View.OnClickListener recClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Settings.getInstance().Vibrator();
            RealtimeMidiPlayer player = Settings.getInstance().getPlayer();
            if (player == null) return;
            // While recording, Stop ends the recording and the Play right after it keeps the music
            // going.
            if (player.getREC()) {
                player.Stop();
                player.Play();
            } else {
                // Recording needs the music playing, so it is started first if this screen had
                // stopped it.
                if (!musicOn) {
                    player.Play();
                    musicOn = true;
                }
                player.startRecorder();
            }
            updateTransport();
        }
    };

    private void updateTransport() {
        RealtimeMidiPlayer player = Settings.getInstance().getPlayer();
        bPlay.setText(musicOn ? R.string.scene_stop : R.string.scene_play);
        bRec.setText(player != null && player.getREC() ? R.string.scene_recording : R.string.scene_record);
    }

    private final View.OnClickListener toggleMenu = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each tap swaps the menu between shown and gone, and the arrow icon follows.
            boolean open = svMenu.getVisibility() != View.VISIBLE;
            svMenu.setVisibility(open ? View.VISIBLE : View.GONE);
            ivOpenMenu.setOpen(open);
        }
    };

    private final View.OnClickListener toggleGenerator = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            boolean open = llGenerator.getVisibility() != View.VISIBLE;
            llGenerator.setVisibility(open ? View.VISIBLE : View.GONE);
            ivOpenGenerator.setOpen(open);
        }
    };

    private class CustomizeGeneratorClick implements View.OnClickListener {
        private final int numMenu;

        CustomizeGeneratorClick(int numMenu) {
            this.numMenu = numMenu;
        }

        @Override
        public void onClick(View v) {
            Settings.getInstance().Vibrator();
            Intent intent = intentFor(CustomizeGenerator.class);
            intent.putExtra("numMenu", numMenu);
            startActivity(intent);
        }
    }

    private final View.OnClickListener menuClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Settings.getInstance().Vibrator();
            int id = v.getId();
            if (id == R.id.bNewProject) {
                startForResult(NewProject.class, REQUEST_NEW_PROJECT);
            } else if (id == R.id.bOpenProject) {
                startForResult(OpenProject.class, REQUEST_OPEN_PROJECT);
            } else if (id == R.id.bSaveProject) {
                startForResult(SaveProject.class, REQUEST_SAVE_PROJECT);
            } else if (id == R.id.bShareProject) {
                startActivity(intentFor(ShareProject.class));
            } else if (id == R.id.bPlayMIDI) {
                startActivity(intentFor(PlayMIDI.class));
            } else if (id == R.id.bInstruments) {
                startForResult(ChoiceInstruments.class, REQUEST_CHOICE_INSTRUMENTS);
            } else if (id == R.id.bModalPatterns) {
                Intent intent = intentFor(CustomizePatterns2.class);
                if (voice != null) intent.putExtra("trackId", voice.channel);
                intent.putExtra("role", -1);
                startActivity(intent);
            } else if (id == R.id.bTune) {
                startForResult(TuneActivity.class, REQUEST_TUNE);
            } else if (id == R.id.bHummingTune) {
                startForResult(HummingTuneActivity.class, REQUEST_TUNE);
            } else if (id == R.id.bSocial) {
                // SocialActivity sets itself up only when it finds this flag already set.
                Settings.getInstance().openSocialActivity(true);
                startActivity(intentFor(SocialActivity.class));
            } else if (id == R.id.bGoodNews) {
                startForResult(GoodNews.class, REQUEST_GOOD_NEWS);
            } else if (id == R.id.bBonus) {
                startForResult(Bonus.class, REQUEST_BONUS);
            } else if (id == R.id.bPremium) {
                offerPremium(getString(R.string.scene_premium_text));
            } else if (id == R.id.bEvaluateApp) {
                startActivity(intentFor(EvaluateApp.class));
            } else if (id == R.id.bAboutApp) {
                startActivity(intentFor(AboutApp.class));
            }
        }
    };

    private Intent intentFor(Class<?> screen) {
        return new Intent(this, screen);
    }

    private void startForResult(Class<?> screen, int requestCode) {
        startActivityForResult(intentFor(screen), requestCode);
    }

    private void offerPremium(String text) {
        Intent intent = intentFor(PaymentPremiumActivity.class);
        intent.putExtra("text", text);
        startActivityForResult(intent, REQUEST_PAYMENT_PREMIUM);
    }

    // ------------------------------- what the screens return -------------------------------

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult " + requestCode + " " + resultCode);
        // Cancelled or failed answers are ignored, and data is read only after RESULT_OK.
        if (resultCode != RESULT_OK) {
            return;
        }
        Settings settings = Settings.getInstance();
        switch (requestCode) {
            case REQUEST_NEW_PROJECT:
                newProject(data.getIntExtra("tipNewProject", 0));
                break;
            case REQUEST_OPEN_PROJECT:
                String name = data.getStringExtra("OpenProject");
                // Generation restarts only when the project was found and loaded; a null name or
                // failed load leaves everything as it was.
                if (name != null && settings.loadProject(name)) {
                    restartGeneration();
                }
                break;
            case REQUEST_SAVE_PROJECT:
                // An answer of 1 from the save screen brings up premium with the limit text.
                if (data.getIntExtra("SaveProject", 0) == 1) {
                    offerPremium(getString(R.string.scene_premium_limit));
                }
                break;
            case REQUEST_TUNE:
                int instrumentId = data.getIntExtra("InstrumentId", -1);
                // The index is checked against the instrument list; only then does every melody
                // voice get that instrument. Generation restarts either way, since the tune itself
                // may have changed.
                if (instrumentId >= 0 && instrumentId < settings.getINSTRUMENTS().size()) {
                    for (CarouselEntity entity : settings.getMDataCarousel()) {
                        if (entity.getVoice().role == Voice.ROLE_MELODY) {
                            entity.getVoice().setPinstrument(settings.getINSTRUMENTS().get(instrumentId));
                        }
                    }
                }
                restartGeneration();
                break;
            case REQUEST_CHOICE_INSTRUMENTS:
                // the bank chosen there is only stored; the synthesizer takes it now
                settings.setCISF2();
                updateCarousel();
                break;
            case REQUEST_GOOD_NEWS:
                // GN 1 opens the bonus screen, 2 buys premium, 3 the subscription; any other value
                // does nothing.
                int gn = data.getIntExtra("GN", 0);
                if (gn == 1) {
                    startForResult(Bonus.class, REQUEST_BONUS);
                } else if (gn == 2) {
                    buy(Store.PREMIUM, 0);
                } else if (gn == 3) {
                    buy(Store.SUBSCRIPTION, 0);
                }
                break;
            case REQUEST_BONUS:
                offerPremium(getString(R.string.scene_premium_text));
                break;
            case REQUEST_PAYMENT_PREMIUM:
                // 2 buys the subscription, 1 premium at full price, and 10 or more premium with
                // that number passed as the discount; 3 to 9 do nothing.
                int payment = data.getIntExtra("PaymentPremium", 0);
                if (payment == 2) {
                    buy(Store.SUBSCRIPTION, 0);
                } else if (payment == 1) {
                    buy(Store.PREMIUM, 0);
                } else if (payment >= 10) {
                    buy(Store.PREMIUM, payment);
                }
                break;
        }
    }

    /** tipNewProject 0 auto generation, 1 strum a tune, 2 hum a tune. */
    private void newProject(int tipNewProject) {
        Settings settings = Settings.getInstance();
        // Clearing the name and both tune flags makes the project a new, unnamed one.
        settings.setNameProject("");
        settings.setTuneActivity(false);
        settings.setHummingTuneActivity(false);
        // A new project starts from the default voices and no recorded tune.
        settings.setVoices(DataStorage.createDefaultVoices());
        settings.updatePlayPart(new Part());
        settings.updateTuneNotes();
        // The strum and hum choices restart generation later, through the REQUEST_TUNE answer;
        // only auto generation restarts here.
        if (tipNewProject == 1) {
            startForResult(TuneActivity.class, REQUEST_TUNE);
        } else if (tipNewProject == 2) {
            startForResult(HummingTuneActivity.class, REQUEST_TUNE);
        } else {
            restartGeneration();
        }
    }

    /** The billing service answers; only a real purchase makes the user premium. */
    private void buy(String product, int discount) {
        // A refused purchase only shows a message; nothing on this screen changes.
        if (!Store.purchase(this, product, discount)) {
            Toast.makeText(this, R.string.money_purchase_refused, Toast.LENGTH_LONG).show();
        }
    }

    /** After the voices or the tune changed: show them, and play from a fresh bar. */
    private void restartGeneration() {
        // Clearing the voice makes updateCarousel select the first of the new voices.
        voice = null;
        RealtimeMidiPlayer player = Settings.getInstance().getPlayer();
        // Stop then Play restarts the music from a fresh bar; musicOn stays as it was when there
        // is no player.
        if (player != null) {
            player.Stop();
            player.Play();
            musicOn = true;
        }
        updateCarousel();
        updateGeneratorInfo();
        updateTransport();
    }
}
