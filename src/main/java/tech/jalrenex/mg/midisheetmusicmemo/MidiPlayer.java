/*
 * Plays a loaded MidiFile by splitting its time into fixed steps of one 64th of a measure,
 * sounding each step's notes on their own threads and moving the sheet's shading along with them.
 * SetMidiFile puts every note into a step bucket by its start time. Play posts DoPlay on the
 * playerSF2 Handler; DoPlay picks the start position and posts PlayerSF2Callback, whose playMIDI
 * starts a background loop that queues one step every nextNoteTimer ms. Pause, Stop and
 * MoveToMeasureBegin only change the volatile playstate, and the loop ends at its next check; the
 * callback or DoStop then sets the final state. hBPlay swaps the play button icon on the player's
 * own thread.
 */
package tech.jalrenex.mg.midisheetmusicmemo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import tech.jalrenex.mg.R;
import tech.jalrenex.mg.component.button.SmoothButton;
import tech.jalrenex.mg.core.data.Settings;
import tech.jalrenex.mg.javax.sound.midi.InvalidMidiDataException;
import tech.jalrenex.mg.javax.sound.midi.ShortMessage;

/** The MidiPlayer plays the MidiFile note by note through the synthesizer
 *  and shades the currently playing notes in the sheet.
 *
 *  The MidiPlayer works like a finite state machine, using the
 *  playstate variable.  There are 5 states: stopped, playing, paused, 
 *  initStop and initPause.
 */        
public class MidiPlayer extends LinearLayout {

    /**
     * Shared sheet state from the Settings singleton; all shading, click-to-pulse lookups and
     * measure-start lookups go through it.
     */
    private SheetData sheetData;

    /* The play state */
    public final int stopped = 1;      /* Currently stopped */
    public final int playing = 2;      /* Currently playing music */
    public final int paused  = 3;      /* Currently paused */
    final int initStop = 4;     /* Stop requested */
    final int initPause = 5;    /* Pause requested */
    /**
     * Rewritten in app-private storage by each CreateMidiFile and onTempoChanged call.
     */
    final String tempSoundFile = "playing.mid"; /* Midi filename to play */


    /**
     * All of DoPlay, PlayerSF2Callback and ReShade are posted to this Handler; Play, Stop and
     * DoPlay remove pending ones from it before posting.
     */
    private Handler playerSF2;    
    private SmoothButton bPlay;     /* Play button */
    Activity activity;             /* Parent activity */
    MidiFile midifile;             /* The midi file to play */
    MidiOptions options;           /* The sound options for playing the midi file */
    /**
     * Written on the UI thread and by the play thread, and read by both; volatile so the play loop
     * sees a Pause or Stop on its next pass.
     */
    private volatile int playstate;       /* The playing state of the player */
    long startTime;                /* The system time (in msec) when playing starts */
    double startPulseTime;         /* The 'pulse time' when playing starts */
    double  currentPulseTime;
    double  prevPulseTime;
    /**
     * Monitor of the most recent non-empty step queued by the play thread, or null; that step's
     * note threads wait on it until the next step releases it.
     */
    private MessageTh msg;

    double pulsesPerMsec;          /* The number of pulses per millisec */

    /**
     * Index of the next step bucket to play; the play thread advances it and PlayerSF2Callback
     * reads it when settling a pause.
     */
    private int numNote = 0;
    private int startPhrase;
    /**
     * Count of step buckets; the play loop ends itself when numNote reaches it.
     */
    private long sumNote = 0;
    /**
     * Pulses per step; a 1920-pulse measure gives 30.
     */
    private int lengthOneNote = 0;

    /**
     * Beats per minute derived from options.tempo by onTempoChanged.
     */
    private long TEMP;
    /**
     * Milliseconds per step; also the delay before PlayerSF2Callback runs after DoPlay or Pause.
     */
    private long nextNoteTimer;
    private long fixTime; // милисекунд


    /**
     * One list per step, holding the notes of every track whose start time falls in that step;
     * rebuilt on each SetMidiFile that loads a file.
     */
    private ArrayList<ArrayList<MidiNote>> notesForPlayerSF2;
    private int playstateSF2;


    /**
     * Starts stopped with no file or options, so SetMidiFile must come before Play, Stop or
     * MoveToClicked do anything.
     */
    public MidiPlayer(Activity activity) {
        super(activity);
        sheetData = Settings.getInstance().getSheetData();
        this.activity = activity;
        this.midifile = null;
        this.options = null;
        this.setPlaystate(stopped);
        this.startTime = SystemClock.uptimeMillis();
        this.startPulseTime = 0;
        this.currentPulseTime = 0;
        this.prevPulseTime = -10;
        setPadding(0, 0, 0, 0);

        // The no-argument Handler binds to the looper of the thread running the constructor, so
        // callbacks posted here run on that thread and may touch views.
        playerSF2 = new Handler();

        getPreferredSize(activity.getWindowManager().getDefaultDisplay().getWidth(), activity.getWindowManager().getDefaultDisplay().getHeight());
        setBackgroundColor(Color.BLACK);

    }

    /** Returns the preferred size of this MidiPlayer. */
    public static Point getPreferredSize(int iScreenWidth, int iScreenHeight) {
        return new Point(iScreenWidth, 0);
    }

    /**
     * Takes the full offered width but a measured height of 0, so the player takes no vertical
     * space even when visible.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthView = MeasureSpec.getSize(widthMeasureSpec);

        setMeasuredDimension(widthView, 0);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /** Set the MidiFile to play. Stop any playing file.
     */
    public void SetMidiFile(MidiFile file, MidiOptions opt) {
        Log.v("LogsMidiPlayer","SetMidiFile");
        // Setting the same file again while paused keeps the buckets and position, takes only the
        // new options, and cancels any queued step callback; any other case stops playback and
        // rebuilds the buckets.
        if (file == midifile && midifile != null && getPlaystate() == paused) {
            options = opt;
            sheetData.ShadeNotes((int)currentPulseTime, -1, sheetData.getDontScroll());
            Log.v("LogsTimerCallback", "TimerCallback 1");
            playerSF2.removeCallbacks(PlayerSF2Callback);
            // ReShade shades the current position again after half a second, if still paused or
            // stopped.
            playerSF2.postDelayed(ReShade, 500);
        }
        else {
            Stop();
            midifile = file;
            options = opt;
            Log.v("LogsMidiPlayer3","Tracks().size() = " + midifile.getTracks().size());
            // Example: a measure of 1920 pulses gives 30-pulse steps, 64 per measure.
            lengthOneNote = midifile.getTime().getMeasure() / 64;
            // With EndTime 7675 and 30-pulse steps, 7675 / 30 = 255, plus 1 gives 256 buckets, so
            // a note starting exactly at EndTime still lands in bucket 255.
            sumNote = midifile.EndTime() / lengthOneNote + 1;

            Log.v("LogsMidiPlayer3","lengthOneNote = " + lengthOneNote);
            Log.v("LogsMidiPlayer3","sumPhrase =  sumNote = " + sumNote);
            Log.v("LogsMidiPlayer3","midifile.getTime = " + midifile.getTime());
            Log.v("LogsMidiPlayer3","midifile.EndTime() = " + midifile.EndTime());
            Log.v("LogsMidiPlayer3","Measure = " + midifile.getTime().getMeasure());
            Log.v("LogsMidiPlayer3","options.time = " + options.time);
            Log.v("LogsMidiPlayer3","options = " + options.toString());



            // Every bucket is created up front so get(n) below works for any note start up to
            // EndTime.
            notesForPlayerSF2 = new ArrayList<ArrayList<MidiNote>>();
            for (int i = 0; i < sumNote; i++) {
                notesForPlayerSF2.add(new ArrayList<MidiNote>());
            }
            for (int i = 0; i < midifile.getTracks().size(); i++) {
                for (MidiNote note : midifile.getTracks().get(i).getNotes()) {
                    // Integer division rounds a start down to its step: pulse 95 with 30-pulse
                    // steps goes to bucket 3 with all notes starting at pulses 90 to 119.
                    int n = note.getStartTime() / lengthOneNote;
                    Log.v("LogsMidiPlayer3", "note(" + n + ") = " + note.toString() + " StartTime = " + note.getStartTime());
                    notesForPlayerSF2.get(n).add(note);
                    Log.v("LogsMidiPlayer3", "note(" + n + ") = " + note.toString() + " StartTime = " + note.getStartTime());
                }
            }

            // Instrument loading runs on another thread after a one-second delay, so SetMidiFile
            // returns before the synthesizer changes.
            updateInstruments();
        }
    }

    /** Return the number of unmuted tracks */
    private int numberTracks() {
        Log.v("LogsMidiPlayer","numberTracks");
        // Counts tracks that are both selected and not muted; options.mute must be at least as
        // long as options.tracks.
        int count = 0;
        for (int i = 0; i < options.tracks.length; i++) {
            if (options.tracks[i] && !options.mute[i]) 
                count++;
        }
        return count;
    }

    /** Create the MidiFile to play.
     *  - Set the pulses per millisec.
     *  - Write the modified midi data to the file playing.mid
     */
    private void CreateMidiFile() {
        Log.v("LogsMidiPlayer","CreateMidiFile");
        /* Set the pulses per millisec */
        double quarter = midifile.getTime().getQuarter();
        // Quarter-note pulses over the tempo in ms: quarter 480 and tempo 500000 give 480 * 1000 /
        // 500000 = 0.96. Unlike onTempoChanged, TEMP and nextNoteTimer are left as they were.
        pulsesPerMsec = quarter * (1000.0 / options.tempo);

        try {
            // Private mode, so each call overwrites the previous file.
            FileOutputStream fs = activity.openFileOutput(tempSoundFile, Context.MODE_PRIVATE);
            // A failure to write shows a toast and nothing else; the caller goes on as before.
            midifile.ChangeSound(fs, options);
            fs.close();
        }
        catch (IOException e) {
            Toast toast = Toast.makeText(activity, "Error: Unable to create MIDI file for playing.", Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * Recomputes step timing from options.tempo and then rewrites playing.mid the same way
     * CreateMidiFile does.
     */
    public void onTempoChanged(){

        Log.v("LogsMidiPlayer","onTempoChanged");


        // Example: tempo 500000 gives TEMP = 120.
        TEMP = 60000000 / options.tempo;
        // 120 beats times 16 steps is 1920 steps per minute, and 60000 / 1920 = 31.25 truncates to
        // 31 ms; 16 steps per beat equals 64 steps per measure when a measure has four beats.
        nextNoteTimer = 60 * 1000 / (TEMP * 16);
        Log.v("LogsMidiPlayer3","TEMP = " + TEMP + " nextNoteTimer = " + nextNoteTimer);

        double quarter = midifile.getTime().getQuarter();
        pulsesPerMsec = quarter * (1000.0 / options.tempo);
        Log.v("LogsMidiPlayer","pulsesPerMsec = " + pulsesPerMsec + " getQuarter = " + midifile.getTime().getQuarter() + " options.tempo = " + options.tempo);

        try {
            FileOutputStream fs = activity.openFileOutput(tempSoundFile, Context.MODE_PRIVATE);
            midifile.ChangeSound(fs, options);
            fs.close();
        }
        catch (IOException e) {
            Toast toast = Toast.makeText(activity, "Error: Unable to create MIDI file for playing.", Toast.LENGTH_LONG);
            toast.show();
        }
    }


    /**
     * Reads the file back and parses it as a MidiFile just to report errors as toasts; the parsed
     * file is discarded. The first pass counts bytes so the second can fill an array of exactly
     * that size.
     */
    private void checkFile(String tempSoundFile) {
        Log.v("LogsMidiPlayer","checkFile");
        try {
            FileInputStream fs = activity.openFileInput(tempSoundFile);
            byte[] buffer = new byte[4096];
            int len = 0;
            int newlen;
            int sum = 0;
            while( (newlen = fs.read(buffer, 0, 4096)) > 0) {
                sum += newlen;
            }
            fs.close();
            byte[] array = new byte[sum];
            fs = activity.openFileInput(tempSoundFile);
            // A read may return fewer bytes than asked, so reading repeats until len reaches sum.
            while (len < sum) {
                newlen = fs.read(array, len, sum-len);
                if (newlen > 0) {
                    len += newlen;
                }
            }
            fs.close();
            Log.v("LogsClef","=1= Create a new MidiFile from the byte[]");
            new MidiFile(array, tempSoundFile);
        }
        catch (IOException e) {
            Toast toast = Toast.makeText(activity, "CheckFile: " + e.toString(), Toast.LENGTH_LONG);
            toast.show();
        }
        catch (MidiFileException e) {
            Toast toast = Toast.makeText(activity, "CheckFile midi: " + e.toString(), Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /** Start playing the music.
     *  - Hide the player.
     *  - Post DoPlay after a short delay.
     */
    public void Play() {
        Log.v("LogsMidiPlayer","Play");
        // Nothing to play without a file or with every track unselected or muted.
        if (midifile == null || numberTracks() == 0)
            return;
        // A pending stop or pause must settle before a new start, and Play while playing is
        // ignored.
        if (getPlaystate() == initStop || getPlaystate() == initPause)
            return;
        if (getPlaystate() == playing) 
            return;


        // The player hides while playing; Pause, Stop and DoStop show it again.
        this.setVisibility(View.GONE);

        Log.v("MidiPlayer", "Tempo=" + options.tempo);
        Log.v("LogsTimerCallback", "TimerCallback 2");
        // Drops any step callback still queued, so only the one DoPlay posts runs.
        playerSF2.removeCallbacks(PlayerSF2Callback);
        // Playback begins one second after the player is hidden; a second Play within that second
        // only moves the start.
        playerSF2.removeCallbacks(DoPlay);
        playerSF2.postDelayed(DoPlay, 1000);

        return;
    }
    /* Pause playing the music */
    public void Pause() {
        Log.v("LogsMidiPlayer","Pause");
        // The view is shown and laid out again even when no file is loaded; the parent must be a
        // LinearLayout for the cast below.
        this.setVisibility(View.VISIBLE);
        ((LinearLayout)this.getParent()).requestLayout();
        this.requestLayout();
        invalidate();

        // Undoes the keep-screen-on flag DoPlay sets.
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (midifile == null || numberTracks() == 0)
            return;

        // Pause only requests the change; playback stops where the play thread next checks the
        // state, and PlayerSF2Callback then turns initPause into paused.
        if (this.getPlaystate() == playing) {
            this.setPlaystate(initPause);
            playerSF2.postDelayed(PlayerSF2Callback, nextNoteTimer);
        }
    }

    /* Stop playing the music */
    public void Stop() {
        Log.v("LogsMidiPlayer","Stop");
        this.setVisibility(View.VISIBLE);
        // A Play still waiting for its start is cancelled too.
        playerSF2.removeCallbacks(DoPlay);
        // Never loaded or already stopped: nothing else to undo.
        if (midifile == null || getPlaystate() == stopped)
            return;

        // Any active or pending state stops at once: initStop makes the play loop leave at its
        // next check, and DoStop then sets stopped directly.
        if (getPlaystate() == initPause || getPlaystate() == initStop || getPlaystate() == playing) {
            setPlaystate(initStop);
            DoStop();
        }
        else if (getPlaystate() == paused) {
            DoStop();
        }
    }

    /* Do the actual Stop. */
    void DoStop() {
        // Message 0 makes hBPlay show the play icon.
        hBPlay.sendEmptyMessage(0);
        Log.v("LogsMidiPlayer","DoStop");
        setPlaystate(stopped);
        Log.v("LogsTimerCallback", "TimerCallback 5");
        playerSF2.removeCallbacks(PlayerSF2Callback);
        // Both the previous and current positions are passed with -10 as the new time before all
        // three pulse times reset to 0.
        sheetData.ShadeNotes(-10, (int)prevPulseTime, sheetData.getDontScroll());
        sheetData.ShadeNotes(-10, (int)currentPulseTime, sheetData.getDontScroll());
        startPulseTime = currentPulseTime = prevPulseTime = 0.0;
        this.setVisibility(View.VISIBLE);
    }

    /* The user has clicked on the sheet.  Move to the
     * clicked point and pause.
     */
    public void MoveToClicked(int x, int y) {
        Log.v("LogsMidiPlayer","MoveToClicked");
        if (midifile == null)
            return;

        // A click during playback, or while a pause or stop is pending, is ignored.
        if (getPlaystate() != paused && getPlaystate() != stopped) {
            return;
        }
        // A stopped player becomes paused, so the next Play resumes here through DoPlay's paused
        // branch.
        setPlaystate(paused);
        sheetData.ShadeNotes(-10, (int)currentPulseTime, sheetData.getDontScroll());
        currentPulseTime = sheetData.PulseTimeForPoint(new Point(x, y));
        // prev is one measure back: a click at pulse 5000 with 1920-pulse measures gives 3080.
        prevPulseTime = currentPulseTime - midifile.getTime().getMeasure();

        // A click past the last pulse moves back one measure, e.g. 8000 with 7680 total pulses
        // becomes 6080.
        if (currentPulseTime > midifile.getTotalPulses()) {
            currentPulseTime -= midifile.getTime().getMeasure();
        }
        sheetData.ShadeNotes((int)currentPulseTime, (int)prevPulseTime, sheetData.getDontScroll());
    }

    public void MoveToMeasureBegin(int measure_idx) {
        Log.v("LogsMidiPlayer22","MoveToMeasureBegin measure_idx = " + measure_idx);
        // Message 1 makes hBPlay show the stop icon; it is sent even with no file loaded.
        hBPlay.sendEmptyMessage(1);
        startPhrase = measure_idx;
        if (midifile == null)
            return;

            // Paused is set whatever the state, which also ends a running play loop at its next
            // check, and the next DoPlay resumes from this measure.
            setPlaystate(paused);

            // Refreshes nextNoteTimer and playing.mid for the current options before moving.
            onTempoChanged();
            currentPulseTime = sheetData.getMeasureBeginPulse(measure_idx);
            sheetData.ShadeNotes((int) currentPulseTime, (int) prevPulseTime, sheetData.getDontScroll());
            // prev takes the new position so the next shading starts from this measure.
            prevPulseTime = currentPulseTime;
    }

    /* Reset the position and start playing again after a short delay. */
    private void RestartPlayMeasuresInLoop() {
        // Pulse 0 lies in measure 0, so DoPlay's loop branch moves the start to the loop's first
        // measure unless the loop starts at measure 0.
        setPlaystate(stopped);
        sheetData.ShadeNotes(-10, (int)prevPulseTime, sheetData.getDontScroll());
        currentPulseTime = 0.0;
        prevPulseTime = -1.0;
        playerSF2.postDelayed(DoPlay, 300);
    }

    /* Play has been clicked.  Set the start position, prepare the
     * midi data and start the note callback.
     */
    Runnable DoPlay = new Runnable() {
        public void run() {
            Log.v("LogsMidiPlayer","DoPlay");

            // Keeps the screen on during playback; Pause clears it.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            // Loop mode ignores the paused state: a position outside the loop's range jumps to its
            // first measure, e.g. pulse 9600 with 1920-pulse measures is measure 5, so a loop over
            // measures 2 to 4 starts at 3840.
            if (options.playMeasuresInLoop) {
                int measNum = (int)(currentPulseTime / midifile.getTime().getMeasure());
                 if (measNum < options.playMeasuresInLoopStart || measNum > options.playMeasuresInLoopEnd)
                     currentPulseTime = options.playMeasuresInLoopStart * midifile.getTime().getMeasure();

                startPulseTime = currentPulseTime;
                // pauseTime is the start position measured from shifttime.
                options.pauseTime = (int)(currentPulseTime - options.shifttime);
            }
            else if (getPlaystate() == paused) {
                startPulseTime = currentPulseTime;
                options.pauseTime = (int)(currentPulseTime - options.shifttime);
            } else {
                // A fresh start begins at shifttime, with prev one quarter earlier.
                options.pauseTime = 0;
                startPulseTime = options.shifttime;
                currentPulseTime = options.shifttime;
                prevPulseTime = options.shifttime - midifile.getTime().getQuarter();
            }

            // Only a TommyIntroActivity parent refreshes nextNoteTimer here; other parents keep
            // the interval onTempoChanged last set.
            if(activity instanceof TommyIntroActivity) {
                onTempoChanged();
            } else {
                CreateMidiFile();
            }

            // Must be set before PlayerSF2Callback runs, since the callback starts the play thread
            // only in the playing state.
            setPlaystate(playing);

            startTime = SystemClock.uptimeMillis();
            Log.v("LogsTimerCallback", "TimerCallback 3");
            playerSF2.removeCallbacks(ReShade);
            Log.v("LogsTimerCallback", "TimerCallback 4");
            playerSF2.removeCallbacks(PlayerSF2Callback);

            // Playback begins at the step holding the start position chosen above, e.g. the
            // start of measure 3 (MoveToMeasureBegin) with 30-pulse steps is step 192.
            numNote = (int) (startPulseTime / lengthOneNote);

            Log.v("LogsMidiPlayer3","START playerSF2 startPhrase = " + startPhrase);

            // The first step waits nextNoteTimer ms, then the callback starts the play thread.
            playerSF2.postDelayed(PlayerSF2Callback, nextNoteTimer);
            fixTime = System.currentTimeMillis();
            sheetData.ShadeNotes((int)currentPulseTime, (int)prevPulseTime, sheetData.getGradualScroll());

        }
    };

    Runnable PlayerSF2Callback = new Runnable() {
        @Override
        public void run() {

            // Posted by DoPlay to start the play thread and by Pause to settle a pending pause.
            if (midifile == null) {
                MidiPlayer.this.setPlaystate(stopped);
                return;
            }

            if (getPlaystate() == stopped || getPlaystate() == paused) {
                return;
            }
            else if (getPlaystate() == initStop) {
                return;
            }

            else if (getPlaystate() == playing) {
                playMIDI();
                return;
            }

            else if (getPlaystate() == initPause) {
                // The position becomes the start of the next unplayed step, so resuming through
                // DoPlay finds the same numNote: numNote 200 with 30-pulse steps gives 6000, and
                // 6000 / 30 = 200.
                prevPulseTime = currentPulseTime;
                currentPulseTime = numNote * lengthOneNote;
                sheetData.ShadeNotes((int)currentPulseTime, (int)prevPulseTime, sheetData.getImmediateScroll());
                setPlaystate(paused);
            }
        }
    };

    public int getPlaystate() {
        return playstate;
    }

    public void setPlaystate(int playstate) {
        this.playstate = playstate;
    }

    private void playMIDI() {
        Runnable background = new Runnable() {
            @Override
            public void run() {

                // Sleeps in slices of a twentieth of the step, e.g. 31 / 20 = 1 ms, so a due step
                // is noticed soon; a step under 20 ms gives 0 ms slices.
                long nn = nextNoteTimer / 20;
                long s;

                msg = null;

                // fix starts at 0, so the first step fires at once.
                long fix = 0;
                while (getPlaystate() == playing) {



                    s = System.nanoTime() / 1000000;
                    if ((s - fix) < nextNoteTimer) {
                        try {
                            Thread.sleep(nn);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {

                        // Release the notes of the previous step
                        if(msg != null) {
                            synchronized (msg) {
                                if (msg != null) {
                                    msg.released = true;
                                    msg.notifyAll();
                                }
                            }
                        }

                        // After the last bucket, playback ends itself: state stopped and play
                        // icon.
                        if (numNote >= sumNote) {
                            setPlaystate(stopped);
                            hBPlay.sendEmptyMessage(0);
                            return;
                        } else {
                            ArrayList<MidiNote> arr = notesForPlayerSF2.get(numNote);

                            if (arr.size() > 0) {

                                // Notes of one step share a new monitor; each note gets its own
                                // thread that waits on it until the next step, one interval later,
                                // releases it.
                                msg = new MessageTh(Integer.toString(numNote));
                                for (MidiNote note : arr) {
                                    try {
                                        classPlay cp = new classPlay(msg,
                                                note.getChannel(),
                                                note.getNumber(),
                                                note.getDuration(),
                                                note.getVelocity());


                                        Thread tt = new Thread(cp,"classPlay" + Integer.toString(numNote) + Integer.toString(note.getChannel()) + Integer.toString(note.getNumber()));
                                        tt.start();

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                prevPulseTime = currentPulseTime;
                                // Shading moves to the end of this step: step 10 with 30-pulse
                                // steps shades up to pulse 330.
                                currentPulseTime = (numNote + 1) * lengthOneNote;
                                sheetData.ShadeNotes((int) currentPulseTime, (int) prevPulseTime, sheetData.getGradualScroll());
                            } else {
                                // An empty step leaves nothing for the next step to release.
                                msg = null;
                            }

                                    // Advances for empty steps too, so silent steps still take one
                                    // interval each.
                                    numNote++;

                            // fix is taken after this step's work, so thread starts and shading
                            // add to each interval.
                            fix = (System.nanoTime() / 1000000);

                        }
                    }
                }
                // A stop or pause releases the step queued last too, so its note threads don't
                // wait forever; its notes sound now, since playback resumes after that step.
                if (msg != null) {
                    synchronized (msg) {
                        msg.released = true;
                        msg.notifyAll();
                    }
                }
            }
        };
        // Set here on the UI thread, so the new thread can't overwrite a Stop or Pause that comes
        // before it starts.
        setPlaystate(playing);
        Thread t = new Thread(background);
        // Runs the timing loop at top thread priority.
        t.setPriority(Thread.MAX_PRIORITY);
        t.start();
    }

    /**
     * Plays one note on its own thread: waits for its step's release, sends NOTE_ON, sleeps for
     * the note's length in ms, then sends NOTE_OFF.
     */
    private class classPlay implements Runnable
    {
         private int Channel;
         private int Note;
         private double Duration;
         private int Volume;

         private MessageTh msg;

         private ShortMessage msgMidi;

        private classPlay(MessageTh msg, int channel, int note, double duration, int volume){
            this.msg = msg;
            Channel = channel;
            Note = note;
            Volume = volume;
            // Lengthens the note by 10/9, e.g. 90 pulses become 100.
            Duration = (duration / 9.0) * 10.0;
            msgMidi = new ShortMessage();
        }
        @Override
        public void run() {
            synchronized (msg) {
                try {
                    // Converts pulses to ms through steps: 100 pulses with 30-pulse steps and 31
                    // ms per step give about 103 ms.
                    Duration = (Duration / lengthOneNote) * nextNoteTimer;


                    // A thread that starts late finds its step already released and plays at once.
                    while (!msg.released) {
                        // wait gives up the lock, so the step's other note threads can also wait;
                        // the releasing notifyAll wakes them all.
                        msg.wait();
                    }

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            long st = System.currentTimeMillis();
            try {
                msgMidi.setMessage(ShortMessage.NOTE_ON,
                        Channel,
                        Note,
                        Volume);
                Settings.getInstance().sendReceiver(msgMidi);
            } catch (InvalidMidiDataException e) {
                e.printStackTrace();
            }

            // Time spent sending NOTE_ON comes off the wait before NOTE_OFF.
            double d = Duration - (System.currentTimeMillis() - st);
            try {
                // The same ShortMessage is refilled as NOTE_OFF with the same channel, note and
                // velocity.
                msgMidi.setMessage(ShortMessage.NOTE_OFF,
                        Channel,
                        Note,
                        Volume);
            } catch (InvalidMidiDataException e) {
                e.printStackTrace();
            }

            if (d > 0) {
                try {
                    Thread.sleep(Math.round(d));
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            Settings.getInstance().sendReceiver(msgMidi);
        }
    }

    /**
     * Per-step monitor: released is only read or written while holding its lock, by the play
     * thread and by note threads.
     */
    private class MessageTh
    {
        private String msg;
        private boolean released;

        private MessageTh(String msg) {
            this.msg = msg;
        }

        private String getMsg() {
            return msg;
        }

        private void setMsg(String msg) {
            this.msg = msg;
        }
    }

    /**
     * Posted by SetMidiFile; it shades only while paused or stopped, and DoPlay removes it before
     * playback.
     */
    Runnable ReShade = new Runnable() { public void run() {
        Log.v("LogsMidiPlayer","ReShade");
    	if (getPlaystate() == paused || getPlaystate() == stopped) {
            sheetData.ShadeNotes((int)currentPulseTime, -10, sheetData.getImmediateScroll());
    	}
    } };

    public void updateInstruments() {
        // Each call starts a new thread.
        Thread thread = new Thread(null, doBackgroundThreadProcessingUpdateInstruments,"updateInstrumentsBackground");
        thread.setPriority(Thread.MAX_PRIORITY);
        thread.start();
    }

    private Runnable doBackgroundThreadProcessingUpdateInstruments = new Runnable() {
        @Override
        public void run() {
            backgroundThreadProcessingUpdateInstruments();
        }
    };

    private void backgroundThreadProcessingUpdateInstruments() {
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // options.instruments is read after the sleep, so later option changes within that second
        // are picked up.
        Settings.getInstance().getSynthesizerNew2(options.instruments);
    }

    /**
     * hBPlay uses this button, so it must be set before DoStop, MoveToMeasureBegin or the end of
     * playback.
     */
    public void setBPlay(SmoothButton bPlay) {
        this.bPlay = bPlay;
    }

    /**
     * Built on the thread that constructs the player, so the play thread's end-of-music message
     * updates the button there; 0 shows the play icon, any other value the stop icon.
     */
    public Handler hBPlay = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 0){
                bPlay.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_activ));
            } else {
                bPlay.setImageDrawable(getResources().getDrawable(R.drawable.ic_stop_activ));
            }
        }
    };
}
