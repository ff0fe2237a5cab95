/*
 * Turns the MIDI bytes from the intent into a MidiFile held by the shared SheetData, draws it in a
 * horizontally scrolling SheetMusicView, and adds a MidiPlayer with Play, Pause and Stop buttons
 * and a tempo slider. The sheet view and the player get the same MidiOptions, so the slider only
 * rewrites its tempo and tells the player. While playing, a Handler loop repaints the sheet every
 * 100 ms and scrolls so the shaded measure stays visible. A tap on the sheet jumps playback to the
 * tapped measure. onStart stops the app's generated music and onStop restarts it if it had been
 * playing.
 */
package tech.jalrenex.mg.midisheetmusicmemo;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import tech.jalrenex.mg.R;
import tech.jalrenex.mg.component.button.SmoothButton;
import tech.jalrenex.mg.core.data.Settings;
import tech.jalrenex.mg.midisheetmusicmemo.view.SheetMusicView;
import tech.jalrenex.mg.player.RealtimeMidiPlayer;

/**
 * Shows a MIDI file as sheet music and plays it with MidiPlayer. Extras: "MidiTitleID" (title),
 * "MidiDataID" (the file's bytes) and "MidiFileURI" (where it came from).
 */
public class TommyIntroActivity extends Activity {

    private MidiPlayer player;
    private SheetMusicView sheet;
    private HorizontalScrollView hsvSheet;
    private MidiOptions options;
    /**
     * The file's own tempo, kept so that each slider move scales from it and not from the last
     * changed value.
     */
    private int fileTempo;
    private final Handler redraw = new Handler();
    /** The follow loop runs at least until then, since playback starts a second after Play. */
    private long followUntil;
    /** The generated music was playing when this screen was shown: it goes on when it is left. */
    private boolean musicWasPlaying;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_tommy_intro);

        String title = getIntent().getStringExtra("MidiTitleID");
        byte[] data = getIntent().getByteArrayExtra("MidiDataID");
        MidiFile midiFile;
        try {
            // Throws MidiFileException for bytes it cannot use; on success the same SheetData is
            // what sheetTouch and follow later read through Settings.
            midiFile = Settings.getInstance().getSheetData().setMidiFile(data, title);
        } catch (MidiFileException e) {
            Toast.makeText(this, getString(R.string.ti_error), Toast.LENGTH_LONG).show();
            // The return keeps the rest of onCreate from running without a file; player stays
            // null, which is why onStop checks it.
            finish();
            return;
        }
        options = new MidiOptions(midiFile);
        fileTempo = options.tempo;

        ((TextView) findViewById(R.id.tvMidiTitle)).setText(title);

        hsvSheet = (HorizontalScrollView) findViewById(R.id.hsvSheet);
        sheet = new SheetMusicView(this);
        sheet.load(midiFile, options);
        hsvSheet.addView(sheet);
        sheet.setOnTouchListener(sheetTouch);

        SmoothButton bPlay = (SmoothButton) findViewById(R.id.bPlay);
        bPlay.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_activ));
        player = new MidiPlayer(this);
        player.setBPlay(bPlay);
        // MidiPlayer.Pause lays out its parent as a LinearLayout.
        ((LinearLayout) findViewById(R.id.llTommyIntro)).addView(player, 1);
        player.SetMidiFile(midiFile, options);

        bPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player.getPlaystate() == player.playing) {
                    player.Stop();
                } else {
                    player.Play();
                    player.hBPlay.sendEmptyMessage(1);
                    // 1500 ms covers the one-second start delay with margin; without it the first
                    // run of follow would see a non-playing state and stop at once.
                    followUntil = SystemClock.uptimeMillis() + 1500;
                    // Removing first keeps repeated Play taps from starting a second loop
                    // alongside the first.
                    redraw.removeCallbacks(follow);
                    redraw.post(follow);
                }
            }
        });
        findViewById(R.id.bPause).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                player.Pause();
                player.hBPlay.sendEmptyMessage(0);
            }
        });
        findViewById(R.id.bStop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                player.Stop();
            }
        });

        final TextView tvTempo = (TextView) findViewById(R.id.tvTempo);
        SeekBar sbTempo = (SeekBar) findViewById(R.id.sbTempo);
        // The label starts at 100% whatever the bar shows; options.tempo is rescaled only once the
        // bar moves.
        tvTempo.setText(getString(R.string.ti_tempo, 100));
        sbTempo.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // 0..150 is 50%..200% of the file's own tempo.
                int percent = progress + 50;
                tvTempo.setText(getString(R.string.ti_tempo, percent));
                // options.tempo shrinks as percent grows: with fileTempo 500000, 200% gives 250000
                // and 50% gives 1000000. The long cast keeps fileTempo * 100 from overflowing an
                // int.
                options.tempo = (int) ((long) fileTempo * 100 / percent);
                player.onTempoChanged();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /** A tap on the sheet moves playback to the start of the tapped measure. */
    private final View.OnTouchListener sheetTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning true for every action keeps this listener receiving the gesture through to
            // ACTION_UP, where the seek happens.
            if (event.getAction() != MotionEvent.ACTION_UP) {
                return true;
            }
            SheetData sheetData = Settings.getInstance().getSheetData();
            int pulse = sheetData.PulseTimeForPoint(new android.graphics.Point((int) event.getX(), (int) event.getY()));
            // A negative pulse means the tap hit no position, so playback is left where it is.
            if (pulse >= 0) {
                int measure = sheetData.getStaffs().get(0).getMeasureIdxFromPulse(pulse);
                // The measure index comes from the first staff; Integer.MAX_VALUE marks a pulse
                // that is in no measure.
                if (measure != Integer.MAX_VALUE) {
                    player.MoveToMeasureBegin(measure);
                    sheet.invalidate();
                }
            }
            v.performClick();
            return true;
        }
    };

    /** While playing, redraws the shade and keeps it in view. */
    private final Runnable follow = new Runnable() {
        @Override
        public void run() {
            sheet.invalidate();
            float x = Settings.getInstance().getSheetData().getCurrentPlayingMeasureShadeXBegin();
            // A value at or above 1e19 marks that no measure is shaded, so there is nothing to
            // scroll to.
            if (x < 1e19f) {
                // The shade's x is in unzoomed sheet units; multiplying by the zoom gives pixels
                // in the scroll view.
                int left = (int) (x * sheet.getZoom());
                // Scrolls only when the shade is left of the view or past three quarters of its
                // width, then puts it a quarter of the width from the left. With a width of 1000,
                // scrollX 0 and left 800, it scrolls to 550.
                if (left < hsvSheet.getScrollX() || left > hsvSheet.getScrollX() + hsvSheet.getWidth() * 3 / 4) {
                    hsvSheet.scrollTo(Math.max(0, left - hsvSheet.getWidth() / 4), 0);
                }
            }
            // The loop ends by itself once playback stops and the start window has passed; Play
            // posts it again.
            if (player.getPlaystate() == player.playing || SystemClock.uptimeMillis() < followUntil) {
                redraw.postDelayed(this, 100);
            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // only the file plays while the sheet is shown
        RealtimeMidiPlayer music = Settings.getInstance().getPlayer();
        // No player, or one not playing, leaves musicWasPlaying false, so onStop restarts nothing.
        musicWasPlaying = music != null && music.getPlaystate() == music.playing;
        if (musicWasPlaying) music.Stop();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the loop so it does not repaint or scroll a screen that is no longer shown.
        redraw.removeCallbacks(follow);
        if (player != null) {
            player.Stop();
        }
        if (musicWasPlaying) Settings.getInstance().getPlayer().Play();
    }
}
