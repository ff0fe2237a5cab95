// Replacement: the app's copy of the circular seek bar, written from its caller CustomizeGenerator.
// An arc of sweepAngle degrees starting startAngle degrees clockwise from 12 o'clock; the progress
// (0..max) is drawn over it and set by touching or dragging along the arc.
package tech.jalrenex.mg.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SeekArc extends View {

    public interface OnSeekArcChangeListener {
        void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser);

        void onStartTrackingTouch(SeekArc seekArc);

        void onStopTrackingTouch(SeekArc seekArc);
    }

    private int max = 100;
    private int progress = 0;
    private int startAngle = 0;
    private int sweepAngle = 360;
    private boolean touchInside = true;
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    private OnSeekArcChangeListener listener;

    public SeekArc(Context context) {
        this(context, null);
    }

    /**
     * The library's SeekArc reads its arc settings from XML attributes, such as angles, widths,
     * colours, max and progress. This stub passes attrs only to View, so those values come only
     * from the setters and the field defaults.
     */
    public SeekArc(Context context, AttributeSet attrs) {
        super(context, attrs);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setColor(Color.GRAY);
        arcPaint.setStrokeWidth(4);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setColor(0xFF33B5E5);
        progressPaint.setStrokeWidth(4);
    }

    public void setStartAngle(int startAngle) {
        this.startAngle = startAngle;
    }

    public void setSweepAngle(int sweepAngle) {
        this.sweepAngle = sweepAngle;
    }

    public void setTouchInSide(boolean touchInside) {
        this.touchInside = touchInside;
    }

    public void setProgressWidth(int width) {
        progressPaint.setStrokeWidth(width);
    }

    public void setArcWidth(int width) {
        arcPaint.setStrokeWidth(width);
    }

    public void setRoundedEdges(boolean rounded) {
        Paint.Cap cap = rounded ? Paint.Cap.ROUND : Paint.Cap.BUTT;
        arcPaint.setStrokeCap(cap);
        progressPaint.setStrokeCap(cap);
    }

    public void setOnSeekArcChangeListener(OnSeekArcChangeListener listener) {
        this.listener = listener;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        updateProgress(progress, false);
    }

    private void updateProgress(int value, boolean fromUser) {
        progress = Math.max(0, Math.min(max, value));
        if (listener != null) {
            listener.onProgressChanged(this, progress, fromUser);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = Math.max(arcPaint.getStrokeWidth(), progressPaint.getStrokeWidth());
        float size = Math.min(getWidth(), getHeight()) - inset * 2;
        float left = (getWidth() - size) / 2f;
        float top = (getHeight() - size) / 2f;
        arcRect.set(left, top, left + size, top + size);
        // Android angles start at 3 o'clock; the arc's angles start at 12 o'clock.
        float from = startAngle - 90;
        canvas.drawArc(arcRect, from, sweepAngle, false, arcPaint);
        canvas.drawArc(arcRect, from, sweepAngle * (float) progress / max, false, progressPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) listener.onStartTrackingTouch(this);
                onTouch(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                onTouch(event);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) listener.onStopTrackingTouch(this);
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void onTouch(MotionEvent event) {
        float dx = event.getX() - getWidth() / 2f;
        float dy = event.getY() - getHeight() / 2f;
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        if (!touchInside && Math.hypot(dx, dy) < radius / 4) {
            return;
        }
        // Clockwise angle from 12 o'clock, then relative to the arc's start.
        double angle = Math.toDegrees(Math.atan2(dx, -dy));
        if (angle < 0) angle += 360;
        angle -= startAngle;
        if (angle < 0) angle += 360;
        if (angle > sweepAngle) {
            return;
        }
        updateProgress((int) Math.round(angle / sweepAngle * max), true);
    }
}
