/*
 * Turns the microphone into a stream of sung notes. An Audio thread reads 4096-sample blocks into
 * a sliding 16384-sample buffer, windows and transforms it, picks spectral peaks and posts at most
 * one Frame at a time to the main thread. onFrame copies the frame into Audio for the Spectrum and
 * Status views and requires a note to persist before it replaces the sung one, sending note-off
 * and note-on pairs to the metronome during a take. The audio thread is started only while resumed
 * and with the record permission, and onPause stops it and ends any take.
 */
package tech.jalrenex.mg.HummingTune;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;


import tech.jalrenex.mg.R;
import tech.jalrenex.mg.core.data.Settings;
import tech.jalrenex.mg.midisheetmusicmemo.view.SheetMusicView;
import tech.jalrenex.mg.myjm.music.data.Part;
import tech.jalrenex.mg.myjm.music.data.Phrase;
import tech.jalrenex.mg.myjm.music.data.Score;
import tech.jalrenex.mg.newmotive.Metronme;

/**
 * Screen for recording a tune by humming. The microphone is read with AudioRecord; each frame's
 * spectrum, its peaks and the nearest tempered note are shown in Spectrum and Status and the note
 * name in tvNote. While Rec is on, every change of the sung note goes to the metronome as a note-on
 * or note-off, exactly as the piano keys of TuneActivity do, so the take is recorded in whole bars.
 * Play hands the take to Settings and returns RESULT_OK.
 */
public class HummingTuneActivity extends Activity {

    private static final String TAG = "HummingTune";
    private static final int REQUEST_RECORD_AUDIO = 1;
    private static final String[] NOTE_NAMES =
            {"C", "C#", "D", "D#", "E", "F", "F#", "G", "G#", "A", "A#", "B"};
    /** A note must be heard in this many frames in a row before it counts as sung. */
    private static final int STABLE_FRAMES = 2;
    /**
     * As signed bytes, -112 and -128 are 0x90 and 0x80; they go to the metronome as the status
     * argument of setCurrentNote.
     */
    private static final int STATUS_NOTE_ON = -112;
    private static final int STATUS_NOTE_OFF = -128;

    private Audio audio;
    private Spectrum spectrum;
    private Status status;
    private TextView tvNote;
    private ImageView ivRec, ivPlay;
    private RelativeLayout rlNotes;
    private Metronme mMetronome;
    private boolean resumed;

    /** The note being sung (-1: none), and the candidate that may replace it. */
    private int sungNote = -1;
    private int candidateNote = -1;
    /**
     * Consecutive frames in which candidateNote has been heard, counted from 1 on the frame where
     * it first appears.
     */
    private int candidateFrames;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_humming_tune);
        if (!Settings.getInstance().checkHolder()) Settings.getInstance().doRestart(this);

        spectrum = findViewById(R.id.spectrum);
        status = findViewById(R.id.status);
        tvNote = findViewById(R.id.tvNote);
        ivRec = findViewById(R.id.ivRec);
        ivPlay = findViewById(R.id.ivPlay);
        rlNotes = findViewById(R.id.rlNotes);

        audio = new Audio();
        // Both views draw from this one Audio object, whose fields show() updates just before each
        // invalidate.
        spectrum.audio = audio;
        status.audio = audio;

        mMetronome = new Metronme(hStopRec);
        mMetronome.setInfoTV((TextView) findViewById(R.id.tvMetronomeInfo));

        addNotes();
        Settings.getInstance().initHandlerNotes(rlNotes);

        ivRec.setOnClickListener(recClick);
        ivPlay.setOnClickListener(playClick);
        ivPlay.setVisibility(View.GONE);

        // Without the permission nothing is captured here; capture starts from
        // onRequestPermissionsResult once granted, or from a later onResume.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD_AUDIO);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Settings.getInstance().recordedTracker("screen HummingTune");
        resumed = true;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED) {
            // start() returns at once while its thread field is set, so this start and the one
            // after the permission result do not both create threads.
            audio.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        audio.stop();
        // Ends a take in progress the same way as tapping Stop, including the note-off for the
        // note being sung.
        if (mMetronome.booleanRec) stopRec();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_RECORD_AUDIO) return;
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // onPause clears resumed and stops capture, so a grant that arrives while paused
            // leaves the start to onResume.
            if (resumed) audio.start();
        } else {
            Toast.makeText(this, R.string.hum_no_mic, Toast.LENGTH_LONG).show();
        }
    }

    private View.OnClickListener recClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Settings.getInstance().Vibrator();
            if (!mMetronome.booleanRec) {
                // The previous take's data in Settings and the staff are cleared before the
                // metronome thread starts; booleanRec is set first so notes sent from then on are
                // recorded.
                Settings.getInstance().clearPreliminaryArrayMotivesGenerator();
                Settings.getInstance().setEndTuneNotesSize(0);
                ivPlay.setVisibility(View.GONE);
                addNotes();
                mMetronome.booleanRec = true;
                new Thread(mMetronome).start();
                ivRec.setImageResource(R.drawable.ic_stop2);
                // A note already being sung starts the take
                if (sungNote != -1) sendNote(STATUS_NOTE_ON, sungNote);
            } else {
                stopRec();
            }
        }
    };

    /** Closes the note being sung, then stops the metronome, which saves the take. */
    private void stopRec() {
        // The note-off must go before booleanRec is cleared, because sendNote forwards nothing
        // once recording is off.
        if (sungNote != -1) sendNote(STATUS_NOTE_OFF, sungNote);
        mMetronome.booleanRec = false;
        mMetronome.setNormalizeMotive(false);
        ivRec.setImageResource(R.drawable.ic_rec);
    }

    private Handler hStopRec = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // Play appears only when Settings reports a non-zero size for the recorded part.
            ivPlay.setVisibility(Settings.getInstance().getSizeMotivePart() > 0 ? View.VISIBLE : View.GONE);
        }
    };

    private View.OnClickListener playClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The take is moved into the tune notes in Settings before the result is set and the
            // screen closes.
            Settings.getInstance().updateTuneNotes();
            Settings.getInstance().setEndTuneNotesSize(0);
            setResult(RESULT_OK, new Intent());
            Settings.getInstance().Vibrator();
            finish();
        }
    };

    private void sendNote(int status, int note) {
        // Outside a take notes are dropped, so onFrame can call this on every change without
        // checking.
        if (mMetronome.booleanRec) mMetronome.setCurrentNote(note, status, 0);
    }

    /** Called on the main thread with each analysed frame. */
    private void onFrame(Frame frame) {
        // Copying the frame here keeps the fields the views read written on the main thread only.
        audio.show(frame);
        spectrum.invalidate();
        status.invalidate();

        int heard = frame.note;
        if (heard != candidateNote) {
            candidateNote = heard;
            candidateFrames = 0;
        }
        // A change needs STABLE_FRAMES frames in a row. With 60 sung and 62 heard, the first frame
        // sets candidateFrames to 1 and returns; the second reaches 2, sends note-off 60 and
        // note-on 62. A note equal to the one already sung also returns, so a held note sends
        // nothing.
        if (++candidateFrames < STABLE_FRAMES || heard == sungNote) return;

        if (sungNote != -1) sendNote(STATUS_NOTE_OFF, sungNote);
        // Silence (-1) heard for two frames ends the note with only a note-off; tvNote keeps the
        // last name.
        sungNote = heard;
        if (sungNote != -1) {
            sendNote(STATUS_NOTE_ON, sungNote);
            tvNote.setText(noteName(sungNote));
        }
    }

    static String noteName(int note) {
        // Octave -1 starts at note 0, so 60 gives C4 and 69 gives A4 (69 % 12 = 9, 69 / 12 - 1 =
        // 4).
        return NOTE_NAMES[note % 12] + (note / 12 - 1);
    }

    private void addNotes() {
        // A new empty score gives a blank staff each time a take starts.
        Score score = new Score(new Part(new Phrase(), "name", 36, 1));
        SheetMusicView sheetMusicView = new SheetMusicView(this);
        sheetMusicView.init2(score);
        rlNotes.removeAllViews();
        rlNotes.addView(sheetMusicView);
    }

    /** Peaks of a spectrum: frequency f[i] and the frequency r[i] of its nearest tempered note. */
    static class Maxima {
        /**
         * Only the first Frame.count entries hold peaks; the rest stay 0.
         */
        final double[] f;
        final double[] r;

        Maxima(int size) {
            f = new double[size];
            r = new double[size];
        }
    }

    /** One analysed block of sound, handed from the audio thread to the main thread. */
    private static class Frame {
        /**
         * Magnitudes of FFT bins 0 to SAMPLES / 2 - 1; count tells how many maxima entries are
         * filled.
         */
        double[] xa;
        double signal;
        Maxima maxima;
        int count;
        /** MIDI note of the fundamental, -1 for silence. */
        int note = -1;
    }

    /**
     * The microphone and what was last heard in it. The fields the views draw are written on the
     * main thread only (show); the capture and the analysis run on their own thread.
     */
    class Audio implements Runnable {

        /**
         * Each frame analyses the latest 16384 samples while only 4096 new ones arrive per read,
         * so frames overlap by three quarters; at 44100 Hz a frame spans about 0.37 s and one is
         * ready about every 0.093 s.
         */
        static final int SAMPLES = 16384;
        static final int HOP = 4096;
        static final int MAXIMA = 8;
        static final double MIN_FREQUENCY = 60;
        static final double MAX_FREQUENCY = 2000;
        /** Below this level the frame counts as silence (Spectrum draws nothing below it). */
        static final double MIN_SIGNAL = 0.01;
        static final double A4 = 440;

        int sample = 44100;
        /**
         * Semitones added to each detected note.
         */
        int transpose = 0;
        boolean downsample, filter, lock, multiple, screen, strobe;
        boolean zoom = true;
        /**
         * sample / SAMPLES, about 2.69 Hz: the spacing of FFT bins, which analyse uses to go
         * between bin index and frequency.
         */
        double fps = (double) sample / SAMPLES;
        double[] xa;
        double signal;
        /**
         * Frequencies of the last non-silent note and its semitone neighbours; a silent frame
         * leaves them unchanged.
         */
        double lower, higher, nearest;
        int count;
        Maxima maxima = new Maxima(MAXIMA);

        private volatile boolean running;
        /**
         * Set by the audio thread when it posts a frame and cleared on the main thread when that
         * frame runs, so at most one frame waits in the queue.
         */
        private volatile boolean framePending;
        private Thread thread;
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final double[] window = new double[SAMPLES];

        Audio() {
            // Hann window, 0 at both ends and 1 in the middle, which reduces leakage of a tone
            // into distant bins.
            for (int i = 0; i < SAMPLES; i++)
                window[i] = 0.5 - 0.5 * Math.cos(2 * Math.PI * i / (SAMPLES - 1));
        }

        void start() {
            if (thread != null) return;
            running = true;
            thread = new Thread(this, "HummingTuneAudio");
            thread.start();
        }

        /**
         * Only signals the loop; run() stops and releases the recorder itself after its current
         * read returns.
         */
        void stop() {
            running = false;
            thread = null;
        }

        void show(Frame frame) {
            xa = frame.xa;
            signal = frame.signal;
            maxima = frame.maxima;
            count = frame.count;
            if (frame.note != -1) {
                nearest = frequency(frame.note);
                lower = frequency(frame.note - 1);
                higher = frequency(frame.note + 1);
            }
        }

        @Override
        public void run() {
            // At least 16384 bytes, room for two 4096-sample blocks of 16-bit audio.
            int size = Math.max(AudioRecord.getMinBufferSize(sample, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT), HOP * 2 * 2);
            AudioRecord record;
            try {
                record = new AudioRecord(MediaRecorder.AudioSource.MIC, sample,
                        AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
            } catch (RuntimeException e) {
                Log.e(TAG, "no microphone", e);
                return;
            }
            // A recorder that failed to initialise is released and the thread ends without posting
            // frames.
            if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                Log.e(TAG, "microphone not initialised");
                record.release();
                return;
            }
            record.startRecording();

            short[] block = new short[HOP];
            double[] buffer = new double[SAMPLES];
            while (running) {
                int n = record.read(block, 0, HOP);
                // A negative count is an error code from AudioRecord; the loop ends and the
                // recorder is released.
                if (n < 0) {
                    Log.e(TAG, "read error " + n);
                    break;
                }
                if (n == 0) continue;
                // Slides the buffer left by n and appends the new samples at the end; with n =
                // 4096 the newest 12288 old samples are kept.
                System.arraycopy(buffer, n, buffer, 0, SAMPLES - n);
                double sum = 0;
                for (int i = 0; i < n; i++) {
                    // Scales 16-bit samples to [-1, 1) and sums their squares, so the level passed
                    // on is the RMS of the new block only.
                    double s = block[i] / 32768.0;
                    buffer[SAMPLES - n + i] = s;
                    sum += s * s;
                }
                // While the main thread has not shown the last frame, newer ones are dropped
                if (framePending) continue;
                framePending = true;
                final Frame frame = analyse(buffer, Math.sqrt(sum / n));
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        framePending = false;
                        // A frame posted before stop() is discarded.
                        if (running) onFrame(frame);
                    }
                });
            }
            record.stop();
            record.release();
        }

        /** Magnitude spectrum, its peaks and the note of the lowest strong peak. */
        private Frame analyse(double[] buffer, double level) {
            double[] re = new double[SAMPLES];
            double[] im = new double[SAMPLES];
            for (int i = 0; i < SAMPLES; i++) re[i] = buffer[i] * window[i];
            fft(re, im);

            Frame frame = new Frame();
            frame.signal = level;
            frame.xa = new double[SAMPLES / 2];
            for (int k = 0; k < SAMPLES / 2; k++)
                frame.xa[k] = Math.hypot(re[k], im[k]) * 4 / SAMPLES;
            frame.maxima = new Maxima(MAXIMA);
            // Quiet frames keep the spectrum for drawing but carry no peaks and note -1, which
            // onFrame treats as silence.
            if (level < MIN_SIGNAL) return frame;

            double[] xa = frame.xa;
            // At 44100 Hz this searches bins 22 to 743 (60 / 2.69 = 22.3, 2000 / 2.69 = 743.0);
            // the clamps keep k - 1 and k + 1 inside the array.
            int k1 = Math.max(2, (int) (MIN_FREQUENCY / fps));
            int k2 = Math.min(xa.length - 2, (int) (MAX_FREQUENCY / fps));
            double max = 0;
            for (int k = k1; k <= k2; k++) max = Math.max(max, xa[k]);
            for (int k = k1; k <= k2 && frame.count < MAXIMA; k++) {
                // A peak is a local maximum of at least a quarter of the strongest bin, strictly
                // above its left neighbour but allowed to equal its right one, so a flat top of
                // two equal bins counts once.
                if (xa[k] < max / 4 || xa[k] <= xa[k - 1] || xa[k] < xa[k + 1]) continue;
                // Parabola through the peak bin and its neighbours
                double a = xa[k - 1], b = xa[k], c = xa[k + 1];
                double d = a - 2 * b + c;
                // p is the offset of the vertex from bin k, between -0.5 and 0.5 for a peak. For a
                // = 1, b = 3, c = 2: d = -3, p = 0.5 * (1 - 2) / -3 ≈ 0.17, so f = (k + 0.17) *
                // fps.
                double p = d == 0 ? 0 : 0.5 * (a - c) / d;
                double f = (k + p) * fps;
                frame.maxima.f[frame.count] = f;
                frame.maxima.r[frame.count] = frequency(note(f));
                frame.count++;
            }
            // Peaks are found from low to high frequency, so the note comes from the lowest strong
            // peak, taken as the fundamental; transpose is added after rounding.
            if (frame.count > 0) frame.note = note(frame.maxima.f[0]) + transpose;
            return frame;
        }
    }

    static int note(double frequency) {
        // Nearest equal-tempered MIDI note with A4 = 440 Hz = 69: 440 gives 69, 261.6 gives 60,
        // and 452 gives round(0.466) + 69 = 69.
        return (int) Math.round(12 * Math.log(frequency / Audio.A4) / Math.log(2)) + 69;
    }

    static double frequency(int note) {
        // Inverse of note: 60 gives 440 * 2^(-9/12) ≈ 261.63 Hz.
        return Audio.A4 * Math.pow(2, (note - 69) / 12.0);
    }

    /** In-place radix-2 FFT; the length is a power of two. */
    static void fft(double[] re, double[] im) {
        int n = re.length;
        // The first pass moves each element to its bit-reversed index; j counts in reversed
        // binary, and each pair is swapped once, when i < j.
        for (int i = 1, j = 0; i < n; i++) {
            int bit = n >> 1;
            for (; (j & bit) != 0; bit >>= 1) j ^= bit;
            j ^= bit;
            if (i < j) {
                double t = re[i]; re[i] = re[j]; re[j] = t;
                t = im[i]; im[i] = im[j]; im[j] = t;
            }
        }
        // Then butterflies of length 2, 4, up to n; the twiddle cr + i·ci starts at 1 and is
        // multiplied by e^(-2πi/len) at each step, and the result is not divided by n.
        for (int len = 2; len <= n; len <<= 1) {
            double angle = -2 * Math.PI / len;
            double wr = Math.cos(angle), wi = Math.sin(angle);
            for (int i = 0; i < n; i += len) {
                double cr = 1, ci = 0;
                for (int j = 0; j < len / 2; j++) {
                    int u = i + j, v = i + j + len / 2;
                    double vr = re[v] * cr - im[v] * ci;
                    double vi = re[v] * ci + im[v] * cr;
                    re[v] = re[u] - vr; im[v] = im[u] - vi;
                    re[u] += vr; im[u] += vi;
                    double t = cr * wr - ci * wi;
                    ci = cr * wi + ci * wr;
                    cr = t;
                }
            }
        }
    }
}
