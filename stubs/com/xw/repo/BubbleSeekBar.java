// Replacement: the app's copy of the BubbleSeekBar widget (com.xw.repo), written from its callers
// (ToolSettings, ToolSettingsDrum): a horizontal seek bar configured through getConfigBuilder(),
// with a bubble showing the value while the thumb is dragged. The listener hears the user's
// drags only; setProgress and build() change the bar without calling it.
package com.xw.repo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class BubbleSeekBar extends View {

    public interface OnProgressChangedListener {
        void onProgressChanged(int progress, float progressFloat);

        void getProgressOnActionUp(int progress, float progressFloat);

        void getProgressOnFinally(int progress, float progressFloat);
    }

    public static abstract class OnProgressChangedListenerAdapter implements OnProgressChangedListener {
        @Override
        public void onProgressChanged(int progress, float progressFloat) {
        }

        @Override
        public void getProgressOnActionUp(int progress, float progressFloat) {
        }

        @Override
        public void getProgressOnFinally(int progress, float progressFloat) {
        }
    }

    /** Sizes are in dp and the bubble text in sp, as the callers give them. */
    public class ConfigBuilder {
        float min, max, progress;
        int trackSize, secondTrackSize, thumbRadius, thumbRadiusOnDragging;
        int trackColor, secondTrackColor, thumbColor, bubbleColor, bubbleTextSize;

        ConfigBuilder() {
            min = mMin; max = mMax; progress = mProgress;
            trackSize = mTrackSizeDp; secondTrackSize = mSecondTrackSizeDp;
            thumbRadius = mThumbRadiusDp; thumbRadiusOnDragging = mThumbRadiusOnDraggingDp;
            trackColor = mTrackColor; secondTrackColor = mSecondTrackColor;
            thumbColor = mThumbColor; bubbleColor = mBubbleColor; bubbleTextSize = mBubbleTextSizeSp;
        }

        public ConfigBuilder min(float v) { min = v; return this; }
        public ConfigBuilder max(float v) { max = v; return this; }
        public ConfigBuilder progress(float v) { progress = v; return this; }
        public ConfigBuilder trackSize(int dp) { trackSize = dp; return this; }
        public ConfigBuilder secondTrackSize(int dp) { secondTrackSize = dp; return this; }
        public ConfigBuilder thumbRadius(int dp) { thumbRadius = dp; return this; }
        public ConfigBuilder thumbRadiusOnDragging(int dp) { thumbRadiusOnDragging = dp; return this; }
        public ConfigBuilder trackColor(int c) { trackColor = c; return this; }
        public ConfigBuilder secondTrackColor(int c) { secondTrackColor = c; return this; }
        public ConfigBuilder thumbColor(int c) { thumbColor = c; return this; }
        public ConfigBuilder bubbleColor(int c) { bubbleColor = c; return this; }
        public ConfigBuilder bubbleTextSize(int sp) { bubbleTextSize = sp; return this; }

        public void build() {
            config(this);
        }
    }

    private float mMin = 0, mMax = 100, mProgress = 0;
    private int mTrackSizeDp = 2, mSecondTrackSizeDp = 4, mThumbRadiusDp = 8, mThumbRadiusOnDraggingDp = 12;
    private int mTrackColor = Color.LTGRAY, mSecondTrackColor = Color.DKGRAY, mThumbColor = Color.DKGRAY;
    private int mBubbleColor = Color.DKGRAY, mBubbleTextSizeSp = 14;
    private boolean mDragging;
    private OnProgressChangedListener mListener;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BubbleSeekBar(Context context) {
        this(context, null);
    }

    public BubbleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public ConfigBuilder getConfigBuilder() {
        return new ConfigBuilder();
    }

    void config(ConfigBuilder b) {
        mMin = b.min;
        mMax = b.max > b.min ? b.max : b.min;
        mTrackSizeDp = b.trackSize; mSecondTrackSizeDp = b.secondTrackSize;
        mThumbRadiusDp = b.thumbRadius; mThumbRadiusOnDraggingDp = b.thumbRadiusOnDragging;
        mTrackColor = b.trackColor; mSecondTrackColor = b.secondTrackColor;
        mThumbColor = b.thumbColor; mBubbleColor = b.bubbleColor; mBubbleTextSizeSp = b.bubbleTextSize;
        mProgress = clamp(b.progress);
        requestLayout();
        invalidate();
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        mListener = listener;
    }

    public void setProgress(float progress) {
        mProgress = clamp(progress);
        invalidate();
    }

    public int getProgress() {
        return Math.round(mProgress);
    }

    private float clamp(float v) {
        return Math.max(mMin, Math.min(mMax, v));
    }

    private float px(float dp) {
        return dp * getResources().getDisplayMetrics().density;
    }

    private float trackLeft() {
        return getPaddingLeft() + px(mThumbRadiusOnDraggingDp);
    }

    private float trackRight() {
        return getWidth() - getPaddingRight() - px(mThumbRadiusOnDraggingDp);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int h = (int) (px(mThumbRadiusOnDraggingDp) * 2 + px(mBubbleTextSizeSp) * 2) + getPaddingTop() + getPaddingBottom();
        int w = (int) px(180);
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A press anywhere on the bar moves the thumb straight to it; the real widget
                // starts a drag only when the thumb itself is touched, unless touch-to-seek is
                // turned on.
                mDragging = true;
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                moveTo(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                moveTo(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
                moveTo(event.getX());
                mDragging = false;
                if (mListener != null) {
                    mListener.getProgressOnActionUp(getProgress(), mProgress);
                    mListener.getProgressOnFinally(getProgress(), mProgress);
                }
                performClick();
                invalidate();
                return true;
            // A cancelled gesture keeps the progress reached so far but calls no listener method,
            // while the real widget handles cancel the same way it handles up.
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void moveTo(float x) {
        float left = trackLeft(), right = trackRight();
        float f = right > left ? (x - left) / (right - left) : 0;
        f = Math.max(0, Math.min(1, f));
        float p = clamp(mMin + f * (mMax - mMin));
        boolean changed = Math.round(p) != Math.round(mProgress);
        mProgress = p;
        invalidate();
        if (changed && mListener != null) mListener.onProgressChanged(getProgress(), mProgress);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = trackLeft(), right = trackRight();
        float cy = getHeight() - getPaddingBottom() - px(mThumbRadiusOnDraggingDp);
        float f = mMax > mMin ? (mProgress - mMin) / (mMax - mMin) : 0;
        float tx = left + f * (right - left);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(px(mTrackSizeDp));
        mPaint.setColor(mTrackColor);
        canvas.drawLine(tx, cy, right, cy, mPaint);
        mPaint.setStrokeWidth(px(mSecondTrackSizeDp));
        mPaint.setColor(mSecondTrackColor);
        canvas.drawLine(left, cy, tx, cy, mPaint);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mThumbColor);
        canvas.drawCircle(tx, cy, px(mDragging ? mThumbRadiusOnDraggingDp : mThumbRadiusDp), mPaint);
        // The bubble is drawn inside this view, in the height onMeasure reserves above the thumb;
        // the real widget shows it in a separate window laid over other views.
        if (mDragging) {
            float r = px(mBubbleTextSizeSp) * 1.2f;
            float by = cy - px(mThumbRadiusOnDraggingDp) - r;
            mPaint.setColor(mBubbleColor);
            canvas.drawCircle(tx, by, r, mPaint);
            mPaint.setColor(Color.WHITE);
            mPaint.setTextSize(px(mBubbleTextSizeSp));
            mPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(String.valueOf(getProgress()), tx, by + px(mBubbleTextSizeSp) / 3, mPaint);
        }
    }
}
