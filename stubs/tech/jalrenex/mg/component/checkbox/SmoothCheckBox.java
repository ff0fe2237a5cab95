// Replacement: the app's copy of the open-source SmoothCheckBox widget, written from its callers
// (ItemListBaseAdapter, ItemListChRS, ItemListPatterns, GoodNews): a square check box that draws
// its state and toggles on a click unless the caller sets its own click listener.
package tech.jalrenex.mg.component.checkbox;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import tech.jalrenex.mg.R;

/**
 * Draws a rounded square and shows a new state at once; the public SmoothCheckBox draws a circle,
 * animates the change and offers a checked-change listener, which this stub lacks.
 */
public class SmoothCheckBox extends View {
    private static final int COLOR_CHECKED = Color.parseColor("#FB4846");
    private static final int COLOR_UNCHECKED = Color.WHITE;
    private static final int COLOR_STROKE = Color.parseColor("#DFDFDF");
    private static final int COLOR_TICK = Color.WHITE;

    private boolean mChecked;
    private final int mCheckedColor, mUnCheckedColor, mStrokeColor, mTickColor;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mTick = new Path();
    private final RectF mRect = new RectF();

    public SmoothCheckBox(Context context) {
        this(context, null);
    }

    public SmoothCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SmoothCheckBox);
        mCheckedColor = a.getColor(R.styleable.SmoothCheckBox_scb_color_checked, COLOR_CHECKED);
        mTickColor = a.getColor(R.styleable.SmoothCheckBox_scb_color_tick, COLOR_TICK);
        mUnCheckedColor = a.getColor(R.styleable.SmoothCheckBox_scb_color_unchecked, COLOR_UNCHECKED);
        mStrokeColor = a.getColor(R.styleable.SmoothCheckBox_scb_color_unchecked_stroke, COLOR_STROKE);
        a.recycle();
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
    }

    public boolean isChecked() {
        return mChecked;
    }

    public void setChecked(boolean checked) {
        if (mChecked != checked) {
            mChecked = checked;
            invalidate();
        }
    }

    /** The animation is not reproduced: the new state shows at once. */
    public void setChecked(boolean checked, boolean animate) {
        setChecked(checked);
    }

    public void toggle() {
        setChecked(!mChecked);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int def = (int) (25 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(def, widthMeasureSpec), resolveSize(def, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight();
        float side = Math.min(w, h);
        // The stroke width comes only from the size: side / 12, at least 2 px. The library's
        // scb_stroke_width and scb_duration attributes are not read.
        float stroke = Math.max(2f, side / 12f);
        float left = (w - side) / 2 + stroke / 2, top = (h - side) / 2 + stroke / 2;
        mRect.set(left, top, left + side - stroke, top + side - stroke);
        float corner = side / 6;
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mChecked ? mCheckedColor : mUnCheckedColor);
        if (!isEnabled()) mPaint.setAlpha(120);
        canvas.drawRoundRect(mRect, corner, corner, mPaint);
        mPaint.setAlpha(255);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(stroke);
        mPaint.setColor(mChecked ? mCheckedColor : mStrokeColor);
        canvas.drawRoundRect(mRect, corner, corner, mPaint);
        if (mChecked) {
            mTick.reset();
            mTick.moveTo(mRect.left + side * 0.22f, mRect.top + side * 0.5f);
            mTick.lineTo(mRect.left + side * 0.42f, mRect.top + side * 0.68f);
            mTick.lineTo(mRect.left + side * 0.76f, mRect.top + side * 0.3f);
            mPaint.setColor(mTickColor);
            mPaint.setStrokeWidth(stroke * 1.5f);
            canvas.drawPath(mTick, mPaint);
        }
    }
}
