// Replacement: the app's copy of the scrollable piano view, written from its caller TuneActivity.
// Keys are drawn plainly; the sound is made by the caller (through the MIDI driver), not loaded here.
package tech.jalrenex.mg.component.pianoview.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;

import tech.jalrenex.mg.component.pianoview.entity.Piano;
import tech.jalrenex.mg.component.pianoview.impl.OnLoadAudioListener;
import tech.jalrenex.mg.component.pianoview.impl.OnPianoClickListener;
import tech.jalrenex.mg.pianoview.Key;

/**
 * Two octaves and a top C, starting at the C of octave Key.startOctave (so the lowest key is MIDI
 * note 12 * (startOctave + 1)). When the keys are wider than the view, scroll(0..100) moves the
 * keyboard. Each finger's press, slide onto another key and release is reported to the listener.
 */
public class PianoView extends View {

    private static final int WHITE_KEYS = 15;
    private static final int KEYS = 25;
    /** Semitone of each white key within an octave. */
    private static final int[] WHITE_SEMITONE = {0, 2, 4, 5, 7, 9, 11};
    private static final boolean[] BLACK = {false, true, false, true, false, false, true, false, true, false, true, false};
    private static final String[] NAMES = {"C", "D", "E", "F", "G", "A", "B"};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float minWhiteWidth;
    private final SparseIntArray pointerKeys = new SparseIntArray();
    private final boolean[] pressed = new boolean[KEYS];
    private OnPianoClickListener pianoClickListener;
    private int progress;

    public PianoView(Context context) {
        this(context, null);
    }

    public PianoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        minWhiteWidth = 64 * getResources().getDisplayMetrics().density;
    }

    public void setOnPianoClickListener(OnPianoClickListener listener) {
        pianoClickListener = listener;
    }

    /** No samples are loaded (the caller plays the notes), so loading finishes at once. */
    public void setOnLoadMusicListener(final OnLoadAudioListener listener) {
        if (listener == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.loadPianoAudioStart();
                listener.loadPianoAudioProgress(100);
                listener.loadPianoAudioFinish();
            }
        });
    }

    public int getLayoutWidth() {
        return getWidth();
    }

    public int getPianoWidth() {
        return Math.round(whiteWidth() * WHITE_KEYS);
    }

    /** progress 0 shows the left end, 100 the right end. */
    public void scroll(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    private float whiteWidth() {
        return Math.max(minWhiteWidth, getWidth() / (float) WHITE_KEYS);
    }

    private float offset() {
        return Math.max(0, getPianoWidth() - getWidth()) * progress / 100f;
    }

    /** Index 0..24 of the key at x (in keyboard coordinates) and y, or -1. */
    private int keyAt(float x, float y) {
        float w = whiteWidth();
        int white = (int) (x / w);
        if (x < 0 || white >= WHITE_KEYS || y < 0 || y > getHeight()) return -1;
        int key = 12 * (white / 7) + WHITE_SEMITONE[white % 7];
        if (y < getHeight() * 0.6f) {
            float inKey = x - white * w;
            if (inKey < w * 0.3f && key > 0 && BLACK[(key - 1) % 12]) return key - 1;
            if (inKey > w * 0.7f && key + 1 < KEYS && BLACK[(key + 1) % 12]) return key + 1;
        }
        return key;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN: {
                int i = event.getActionIndex();
                int key = keyAt(event.getX(i) + offset(), event.getY(i));
                pointerKeys.put(event.getPointerId(i), key);
                if (key >= 0) keyDown(key);
                break;
            }
            case MotionEvent.ACTION_MOVE:
                for (int i = 0; i < event.getPointerCount(); i++) {
                    int id = event.getPointerId(i);
                    int old = pointerKeys.get(id, -1);
                    int key = keyAt(event.getX(i) + offset(), event.getY(i));
                    if (key != old) {
                        if (old >= 0) keyUp(old);
                        pointerKeys.put(id, key);
                        if (key >= 0) keyDown(key);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP: {
                int id = event.getPointerId(event.getActionIndex());
                int old = pointerKeys.get(id, -1);
                pointerKeys.delete(id);
                if (old >= 0) keyUp(old);
                break;
            }
            case MotionEvent.ACTION_CANCEL:
                for (int i = 0; i < pointerKeys.size(); i++) {
                    if (pointerKeys.valueAt(i) >= 0) keyUp(pointerKeys.valueAt(i));
                }
                pointerKeys.clear();
                break;
        }
        return true;
    }

    private void keyDown(int key) {
        pressed[key] = true;
        invalidate();
        if (pianoClickListener != null) {
            pianoClickListener.onPianoClick(type(key), voice(key), octave(key), key, note(key));
        }
    }

    private void keyUp(int key) {
        pressed[key] = false;
        invalidate();
        if (pianoClickListener != null) {
            pianoClickListener.offPianoClick(type(key), voice(key), octave(key), key, note(key));
        }
    }

    private static Piano.PianoKeyType type(int key) {
        return BLACK[key % 12] ? Piano.PianoKeyType.BLACK : Piano.PianoKeyType.WHITE;
    }

    private static Piano.PianoVoice voice(int key) {
        int semitone = key % 12 - (BLACK[key % 12] ? 1 : 0);
        for (int i = 0; i < 7; i++) {
            if (WHITE_SEMITONE[i] == semitone) return Piano.PianoVoice.values()[i];
        }
        return Piano.PianoVoice.DO;
    }

    private static int octave(int key) {
        return Key.startOctave + key / 12;
    }

    private static int note(int key) {
        return 12 * (Key.startOctave + 1) + key;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = whiteWidth();
        float h = getHeight();
        canvas.save();
        canvas.translate(-offset(), 0);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(w / 3);
        for (int i = 0; i < WHITE_KEYS; i++) {
            int key = 12 * (i / 7) + WHITE_SEMITONE[i % 7];
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(pressed[key] ? Color.rgb(255, 193, 7) : Color.WHITE);
            canvas.drawRect(i * w, 0, (i + 1) * w, h, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.DKGRAY);
            canvas.drawRect(i * w, 0, (i + 1) * w, h, paint);
            if (i % 7 == 0) {
                paint.setStyle(Paint.Style.FILL);
                canvas.drawText(NAMES[0] + octave(key), (i + 0.5f) * w, h - w / 4, paint);
            }
        }
        paint.setStyle(Paint.Style.FILL);
        for (int key = 0; key < KEYS; key++) {
            if (!BLACK[key % 12]) continue;
            int whiteLeft = 7 * (key / 12);
            for (int j = 0; j < 7; j++) if (WHITE_SEMITONE[j] == key % 12 - 1) whiteLeft += j;
            float x = (whiteLeft + 1) * w;
            paint.setColor(pressed[key] ? Color.rgb(255, 143, 0) : Color.BLACK);
            canvas.drawRect(x - w * 0.3f, 0, x + w * 0.3f, h * 0.6f, paint);
        }
        canvas.restore();
    }
}
