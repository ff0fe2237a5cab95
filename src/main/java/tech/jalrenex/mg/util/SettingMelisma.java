/*
 * Draws ten numbered pie wedges around a centered ON or OFF title, and lets a caller enlarge one
 * wedge to mark it as chosen. init reads the style attributes and builds one fill paint per wedge.
 * onMeasure records the side of the square the drawing fits in, and onDraw works out every wedge's
 * size from that side and the per-wedge radius fields. After construction, only updateRadius
 * changes those fields: it resets every wedge, enlarges at most one, switches the title, requests
 * a redraw and keeps the drawing cache, which getBitmapMS returns.
 */
package tech.jalrenex.mg.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.ImageView;

import tech.jalrenex.mg.R;

public class SettingMelisma extends ImageView {

    /**
     * Side of the square the drawing uses, set by onMeasure to the smaller of the measured width
     * and height; it stays zero until the first measure pass.
     */
    private int mViewSize;

    private final int DEFAULT_STROKE_COLOR = 0xFF00FFFF;
    private final float DEFAULT_STROKE_WIDTH = 5f;
    /**
     * Serves as two values: the fraction of half the side used as the base radius, and the resting
     * growth factor of each wedge, which makes a resting wedge's outer radius 1.55 times the base
     * radius.
     */
    private final float DEFAULT_FILL_RADIUS = 0.55f;
    /**
     * Growth factor for the one wedge marked by updateRadius, which makes its outer radius 1.75
     * times the base radius instead of 1.55.
     */
    private final float DEFAULT_ACTIV_RADIUS = 0.75f;
    /**
     * Preferred size passed to resolveSize for both width and height when the parent leaves room
     * for it.
     */
    private final int DEFAULT_VIEW_SIZE = 100;

    private int mStrokeColor = DEFAULT_STROKE_COLOR;
    /**
     * A field initializer runs after the ImageView constructor and before init, so this resource
     * color is ready when init uses it as the fallback for fill_color.
     */
    private int mFillColor = getResources().getColor(R.color.colorMajor);
    /**
     * Degrees that getAngle adds to every start angle; nothing in this class assigns it, so the
     * wedges keep fixed positions.
     */
    private int tilt = 0;

    private float mStrokeWidth = DEFAULT_STROKE_WIDTH;
    private float mFillRadius = DEFAULT_FILL_RADIUS;
    /**
     * Growth factors for the ten wedges, in the same order as the drawArc calls. onDraw compares
     * each one to DEFAULT_FILL_RADIUS to pick its label color, so they are only ever assigned that
     * constant, DEFAULT_ACTIV_RADIUS or the fill_radius attribute.
     */
    private float mRadiusC = DEFAULT_FILL_RADIUS;
    private float mRadiusCb = DEFAULT_FILL_RADIUS;
    private float mRadiusD = DEFAULT_FILL_RADIUS;
    private float mRadiusDb = DEFAULT_FILL_RADIUS;
    private float mRadiusE = DEFAULT_FILL_RADIUS;
    private float mRadiusF = DEFAULT_FILL_RADIUS;
    private float mRadiusFb = DEFAULT_FILL_RADIUS;
    private float mRadiusG = DEFAULT_FILL_RADIUS;
    private float mRadiusGb = DEFAULT_FILL_RADIUS;
    private float mRadiusA = DEFAULT_FILL_RADIUS;

    private TextPaint mTitleTextPaint;
    private Paint mStrokePaint, mA, mC, mCb, mD, mDb, mE, mF, mFb, mG, mGb;
    /**
     * Centered title; updateRadius sets it to OFF when a wedge is marked and to ON otherwise.
     */
    private String mTitleText = "ON";
    /**
     * Bitmap from the drawing cache, stored by updateRadius; it stays null until updateRadius
     * first runs.
     */
    private Bitmap bitmapMS;

    public SettingMelisma(Context context) {
        super(context);
        // With no attribute set, every read in init returns the default passed beside it.
        init(null, 0);
    }

    public SettingMelisma(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public SettingMelisma(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    /**
     * Reads the CircleView attributes and then builds the paints. The TypedArray is recycled only
     * after the last read, because a recycled array must not be read again.
     */
    private void init(AttributeSet attrs, int defStyle) {

        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.CircleView, defStyle, 0);

        mStrokeColor = a.getColor(R.styleable.CircleView_stroke_color, DEFAULT_STROKE_COLOR);
        mFillColor = a.getColor(R.styleable.CircleView_fill_color, mFillColor);
        mStrokeWidth = a.getFloat(R.styleable.CircleView_stroke_width, DEFAULT_STROKE_WIDTH);
        mFillRadius = a.getFloat(R.styleable.CircleView_fill_radius, DEFAULT_FILL_RADIUS);
        // All ten wedge factors read the same fill_radius attribute, so one layout value sets the
        // base radius and every wedge's resting size together.
        mRadiusC = a.getFloat(R.styleable.CircleView_fill_radius, DEFAULT_FILL_RADIUS);
        mRadiusCb = a.getFloat(R.styleable.CircleView_fill_radius, DEFAULT_FILL_RADIUS);
        mRadiusD = a.getFloat(R.styleable.CircleView_fill_radius, DEFAULT_FILL_RADIUS);
        mRadiusDb = a.getFloat(R.styleable.CircleView_fill_radius, DEFAULT_FILL_RADIUS);
        mRadiusE = a.getFloat(R.styleable.CircleView_fill_radius, DEFAULT_FILL_RADIUS);
        mRadiusF = a.getFloat(R.styleable.CircleView_fill_radius, DEFAULT_FILL_RADIUS);
        mRadiusFb = a.getFloat(R.styleable.CircleView_fill_radius, DEFAULT_FILL_RADIUS);
        mRadiusG = a.getFloat(R.styleable.CircleView_fill_radius, DEFAULT_FILL_RADIUS);
        mRadiusGb = a.getFloat(R.styleable.CircleView_fill_radius, DEFAULT_FILL_RADIUS);
        mRadiusA = a.getFloat(R.styleable.CircleView_fill_radius, DEFAULT_FILL_RADIUS);
        a.recycle();

        // Title paint; onDraw replaces the RIGHT alignment set here with CENTER and sets the text
        // size from the radius.
        mTitleTextPaint = new TextPaint();
        mTitleTextPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mTitleTextPaint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        mTitleTextPaint.setTextAlign(Paint.Align.RIGHT);
        mTitleTextPaint.setLinearText(true);
        mTitleTextPaint.setColor(getResources().getColor(R.color.navigationBarColor));

        mStrokePaint = new Paint();
        mStrokePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mStrokePaint.setStyle(Paint.Style.STROKE);
        mStrokePaint.setColor(mStrokeColor);
        mStrokePaint.setStrokeWidth(mStrokeWidth);

        // One fill paint per wedge, each with its own color resource; the order here matches the
        // ten drawArc calls in onDraw.
        mC = new Paint();
        mC.setFlags(Paint.ANTI_ALIAS_FLAG);
        mC.setStyle(Paint.Style.FILL);
        mC.setColor(getResources().getColor(R.color.colorC));
        mCb = new Paint();
        mCb.setFlags(Paint.ANTI_ALIAS_FLAG);
        mCb.setStyle(Paint.Style.FILL);
        mCb.setColor(getResources().getColor(R.color.colorCdi));
        mD = new Paint();
        mD.setFlags(Paint.ANTI_ALIAS_FLAG);
        mD.setStyle(Paint.Style.FILL);
        mD.setColor(getResources().getColor(R.color.colorD));
        mDb = new Paint();
        mDb.setFlags(Paint.ANTI_ALIAS_FLAG);
        mDb.setStyle(Paint.Style.FILL);
        mDb.setColor(getResources().getColor(R.color.colorDdi));
        mE = new Paint();
        mE.setFlags(Paint.ANTI_ALIAS_FLAG);
        mE.setStyle(Paint.Style.FILL);
        mE.setColor(getResources().getColor(R.color.colorE));
        mF = new Paint();
        mF.setFlags(Paint.ANTI_ALIAS_FLAG);
        mF.setStyle(Paint.Style.FILL);
        mF.setColor(getResources().getColor(R.color.colorF));
        mFb = new Paint();
        mFb.setFlags(Paint.ANTI_ALIAS_FLAG);
        mFb.setStyle(Paint.Style.FILL);
        mFb.setColor(getResources().getColor(R.color.colorFdi));
        mG = new Paint();
        mG.setFlags(Paint.ANTI_ALIAS_FLAG);
        mG.setStyle(Paint.Style.FILL);
        mG.setColor(getResources().getColor(R.color.colorG));
        mGb = new Paint();
        mGb.setFlags(Paint.ANTI_ALIAS_FLAG);
        mGb.setStyle(Paint.Style.FILL);
        mGb.setColor(getResources().getColor(R.color.colorGdi));
        mA = new Paint();
        mA.setFlags(Paint.ANTI_ALIAS_FLAG);
        mA.setStyle(Paint.Style.FILL);
        mA.setColor(getResources().getColor(R.color.colorA));

        // Turns on the drawing cache, which updateRadius reads through getDrawingCache.
        setDrawingCacheEnabled(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // resolveSize returns 100 when the parent sets no limit, the smaller of 100 and the limit
        // under AT_MOST, and the given size under EXACTLY.
        int width = resolveSize(DEFAULT_VIEW_SIZE, widthMeasureSpec);
        int height = resolveSize(DEFAULT_VIEW_SIZE, heightMeasureSpec);

        // onDraw centers on mViewSize/2 along both axes, so a non-square view draws in its
        // top-left square: a 300 by 200 view gets its center at (100, 100).
        mViewSize = Math.min(width, height);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Each wedge sweeps deg - 2 = 34 degrees. The start angles step by 36, which leaves a
        // 2-degree gap between neighbours.
        float deg = 36f;
        // mViewSize/2 is integer division done before the float conversion, so a side of 201 gives
        // a center of 100.
        float w = mViewSize/2, h = mViewSize/2;
        // With mViewSize 200 the base radius is 100 * 0.55 = 55. A resting wedge then reaches 55 +
        // 55 * 0.55 = 85.25, and an enlarged one 55 + 55 * 0.75 = 96.25.
        float radius = (mViewSize/2)*mFillRadius;

        float innerRadiusC = radius;
        float outerRadiusC = innerRadiusC + (innerRadiusC * mRadiusC);
        float innerRadiusCb = radius;
        float outerRadiusCb = innerRadiusCb + (innerRadiusCb * mRadiusCb);
        float innerRadiusD = radius;
        float outerRadiusD = innerRadiusD + (innerRadiusD * mRadiusD);
        float innerRadiusDb = radius;
        float outerRadiusDb = innerRadiusDb + (innerRadiusDb * mRadiusDb);
        float innerRadiusE = radius;
        float outerRadiusE = innerRadiusE + (innerRadiusE * mRadiusE);
        float innerRadiusF = radius;
        float outerRadiusF = innerRadiusF + (innerRadiusF * mRadiusF);
        float innerRadiusFb = radius;
        float outerRadiusFb = innerRadiusFb + (innerRadiusFb * mRadiusFb);
        float innerRadiusG = radius;
        float outerRadiusG = innerRadiusG + (innerRadiusG * mRadiusG);
        float innerRadiusGb = radius;
        float outerRadiusGb = innerRadiusGb + (innerRadiusGb * mRadiusGb);
        float innerRadiusA = radius;
        float outerRadiusA = innerRadiusA + (innerRadiusA * mRadiusA);

        // Each wedge's bounding square is centered on (w, h), with a half-side equal to that
        // wedge's outer radius.
        RectF mArcOuterRectC = new RectF();
        mArcOuterRectC.set(w - outerRadiusC, h - outerRadiusC, w + outerRadiusC, h + outerRadiusC);
        RectF mArcOuterRectCb = new RectF();
        mArcOuterRectCb.set(w - outerRadiusCb, h - outerRadiusCb, w + outerRadiusCb, h + outerRadiusCb);
        RectF mArcOuterRectD = new RectF();
        mArcOuterRectD.set(w - outerRadiusD, h - outerRadiusD, w + outerRadiusD, h + outerRadiusD);
        RectF mArcOuterRectDb = new RectF();
        mArcOuterRectDb.set(w - outerRadiusDb, h - outerRadiusDb, w + outerRadiusDb, h + outerRadiusDb);
        RectF mArcOuterRectE = new RectF();
        mArcOuterRectE.set(w - outerRadiusE, h - outerRadiusE, w + outerRadiusE, h + outerRadiusE);
        RectF mArcOuterRectF = new RectF();
        mArcOuterRectF.set(w - outerRadiusF, h - outerRadiusF, w + outerRadiusF, h + outerRadiusF);
        RectF mArcOuterRectFb = new RectF();
        mArcOuterRectFb.set(w - outerRadiusFb, h - outerRadiusFb, w + outerRadiusFb, h + outerRadiusFb);
        RectF mArcOuterRectG = new RectF();
        mArcOuterRectG.set(w - outerRadiusG, h - outerRadiusG, w + outerRadiusG, h + outerRadiusG);
        RectF mArcOuterRectGb = new RectF();
        mArcOuterRectGb.set(w - outerRadiusGb, h - outerRadiusGb, w + outerRadiusGb, h + outerRadiusGb);
        RectF mArcOuterRectA = new RectF();
        mArcOuterRectA.set(w - outerRadiusA, h - outerRadiusA, w + outerRadiusA, h + outerRadiusA);

        RectF mArcInnerCircleRect = new RectF();
        mArcInnerCircleRect.set(w - radius/2, h - radius/2, w + radius/2, h + radius/2);

        // Draw outer Arc
        canvas.drawArc(mArcOuterRectC, getAngle(253), deg - 2, true, mC);
        canvas.drawArc(mArcOuterRectCb, getAngle(289), deg - 2, true, mCb);
        canvas.drawArc(mArcOuterRectD, getAngle(325), deg - 2, true, mD);
        canvas.drawArc(mArcOuterRectDb, getAngle(1), deg - 2, true, mDb);
        canvas.drawArc(mArcOuterRectE, getAngle(37), deg - 2, true, mE);
        canvas.drawArc(mArcOuterRectF, getAngle(73), deg - 2, true, mF);
        canvas.drawArc(mArcOuterRectFb, getAngle(109), deg - 2, true, mFb);
        canvas.drawArc(mArcOuterRectG, getAngle(145), deg - 2, true, mG);
        canvas.drawArc(mArcOuterRectGb, getAngle(181), deg - 2, true, mGb);
        canvas.drawArc(mArcOuterRectA, getAngle(217), deg - 2, true, mA);
        // Draw Title
        float yPos = (int) ((h) - ((mTitleTextPaint.descent() + mTitleTextPaint.ascent()) / 2));
        mTitleTextPaint.setTextAlign(Paint.Align.CENTER);
        // Title size scales with the base radius: with a radius of 55 it is 11 pixels.
        mTitleTextPaint.setTextSize(radius/5);
        canvas.drawText(mTitleText, (int)w, yPos, mTitleTextPaint);
        // Draw Text
        int c = mRadiusC == DEFAULT_FILL_RADIUS?getResources().getColor(R.color.colorText):getResources().getColor(R.color.colorBackgroundInstruments);
        Paint txtC = new Paint();
        txtC.setFlags(Paint.ANTI_ALIAS_FLAG);
        txtC.setStyle(Paint.Style.FILL);
        txtC.setColor(c);
        // The label follows the wedge's own outer arc, centered along it and moved radius/5 toward
        // the center so it sits inside the slice.
        Path pathC = new Path();
        txtC.setTextSize(radius/5);
        txtC.setTextAlign(Paint.Align.CENTER);
        // Labels run from 1 to 10, clockwise from the top wedge.
        String textC = "1";
        // Uses the same start angle and sweep as the matching drawArc, so the text lines up with
        // its wedge.
        pathC.addArc(mArcOuterRectC, getAngle(253), deg-2);
        canvas.drawTextOnPath(textC, pathC, 0, radius/5, txtC);
        int cb = mRadiusCb == DEFAULT_FILL_RADIUS?getResources().getColor(R.color.colorText):getResources().getColor(R.color.colorBackgroundInstruments);
        Paint txtCb = new Paint();
        txtCb.setFlags(Paint.ANTI_ALIAS_FLAG);
        txtCb.setStyle(Paint.Style.FILL);
        txtCb.setColor(cb);
        Path pathCb = new Path();
        txtCb.setTextSize(radius/5);
        txtCb.setTextAlign(Paint.Align.CENTER);
        String textCb = "2";
        pathCb.addArc(mArcOuterRectCb, getAngle(289), deg-2);
        canvas.drawTextOnPath(textCb, pathCb, 0, radius/5, txtCb);
        int d = mRadiusD == DEFAULT_FILL_RADIUS?getResources().getColor(R.color.colorText):getResources().getColor(R.color.colorBackgroundInstruments);
        Paint txtD = new Paint();
        txtD.setFlags(Paint.ANTI_ALIAS_FLAG);
        txtD.setStyle(Paint.Style.FILL);
        txtD.setColor(d);
        Path pathD = new Path();
        txtD.setTextSize(radius/5);
        txtD.setTextAlign(Paint.Align.CENTER);
        String textD = "3";
        pathD.addArc(mArcOuterRectD, getAngle(325), deg-2);
        canvas.drawTextOnPath(textD, pathD, 0, radius/5, txtD);
        int db = mRadiusDb == DEFAULT_FILL_RADIUS?getResources().getColor(R.color.colorText):getResources().getColor(R.color.colorBackgroundInstruments);
        Paint txtDb = new Paint();
        txtDb.setFlags(Paint.ANTI_ALIAS_FLAG);
        txtDb.setStyle(Paint.Style.FILL);
        txtDb.setColor(db);
        Path pathDb = new Path();
        txtDb.setTextSize(radius/5);
        txtDb.setTextAlign(Paint.Align.CENTER);
        String textDb = "4";
        pathDb.addArc(mArcOuterRectDb, getAngle(1), deg-2);
        canvas.drawTextOnPath(textDb, pathDb, 0, radius/5, txtDb);
        int e = mRadiusE == DEFAULT_FILL_RADIUS?getResources().getColor(R.color.colorText):getResources().getColor(R.color.colorBackgroundInstruments);
        Paint txtE = new Paint();
        txtE.setFlags(Paint.ANTI_ALIAS_FLAG);
        txtE.setStyle(Paint.Style.FILL);
        txtE.setColor(e);
        Path pathE = new Path();
        txtE.setTextSize(radius/5);
        txtE.setTextAlign(Paint.Align.CENTER);
        String textE = "5";
        pathE.addArc(mArcOuterRectE, getAngle(37), deg-2);
        canvas.drawTextOnPath(textE, pathE, 0, radius/5, txtE);
        int f = mRadiusF == DEFAULT_FILL_RADIUS?getResources().getColor(R.color.colorText):getResources().getColor(R.color.colorBackgroundInstruments);
        Paint txtF = new Paint();
        txtF.setFlags(Paint.ANTI_ALIAS_FLAG);
        txtF.setStyle(Paint.Style.FILL);
        txtF.setColor(f);
        Path pathF = new Path();
        txtF.setTextSize(radius/5);
        txtF.setTextAlign(Paint.Align.CENTER);
        String textF = "6";
        pathF.addArc(mArcOuterRectF, getAngle(73), deg-2);
        canvas.drawTextOnPath(textF, pathF, 0, radius/5, txtF);
        int fb = mRadiusFb == DEFAULT_FILL_RADIUS?getResources().getColor(R.color.colorText):getResources().getColor(R.color.colorBackgroundInstruments);
        Paint txtFb = new Paint();
        txtFb.setFlags(Paint.ANTI_ALIAS_FLAG);
        txtFb.setStyle(Paint.Style.FILL);
        txtFb.setColor(fb);
        Path pathFb = new Path();
        txtFb.setTextSize(radius/5);
        txtFb.setTextAlign(Paint.Align.CENTER);
        String textFb = "7";
        pathFb.addArc(mArcOuterRectFb, getAngle(109), deg-2);
        canvas.drawTextOnPath(textFb, pathFb, 0, radius/5, txtFb);
        int g = mRadiusG == DEFAULT_FILL_RADIUS?getResources().getColor(R.color.colorText):getResources().getColor(R.color.colorBackgroundInstruments);
        Paint txtG = new Paint();
        txtG.setFlags(Paint.ANTI_ALIAS_FLAG);
        txtG.setStyle(Paint.Style.FILL);
        txtG.setColor(g);
        Path pathG = new Path();
        txtG.setTextSize(radius/5);
        txtG.setTextAlign(Paint.Align.CENTER);
        String textG = "8";
        pathG.addArc(mArcOuterRectG, getAngle(145), deg-2);
        canvas.drawTextOnPath(textG, pathG, 0, radius/5, txtG);
        int gb = mRadiusGb == DEFAULT_FILL_RADIUS?getResources().getColor(R.color.colorText):getResources().getColor(R.color.colorBackgroundInstruments);
        Paint txtGb = new Paint();
        txtGb.setFlags(Paint.ANTI_ALIAS_FLAG);
        txtGb.setStyle(Paint.Style.FILL);
        txtGb.setColor(gb);
        Path pathGb = new Path();
        txtGb.setTextSize(radius/5);
        txtGb.setTextAlign(Paint.Align.CENTER);
        String textGb = "9";
        pathGb.addArc(mArcOuterRectGb, getAngle(181), deg-2);
        canvas.drawTextOnPath(textGb, pathGb, 0, radius/5, txtGb);
        int a = mRadiusA == DEFAULT_FILL_RADIUS?getResources().getColor(R.color.colorText):getResources().getColor(R.color.colorBackgroundInstruments);
        Paint txtA = new Paint();
        txtA.setFlags(Paint.ANTI_ALIAS_FLAG);
        txtA.setStyle(Paint.Style.FILL);
        txtA.setColor(a);
        Path pathA = new Path();
        txtA.setTextSize(radius/5);
        txtA.setTextAlign(Paint.Align.CENTER);
        String textA = "10";
        pathA.addArc(mArcOuterRectA, getAngle(217), deg-2);
        canvas.drawTextOnPath(textA, pathA, 0, radius/5, txtA);


    }

    /**
     * Adds tilt and wraps once: a sum of 373 becomes 13. Only one 360 is removed, so sums of 720
     * or more stay above 359, and negative sums pass through unchanged.
     */
    private int getAngle(int a) {
        int b = a + tilt;
        if (b > 359) {
            b = b - 360;
        }
        return b;
    }

    /**
     * position is one-based: 1 enlarges the top wedge labelled 1, and 10 enlarges the one labelled
     * 10. Every factor is reset first, so at most one wedge is ever enlarged. A position outside 1
     * to 10, or a false flag, leaves every wedge at rest.
     */
    public void updateRadius(int position, boolean flag){
        --position;
        mRadiusC = DEFAULT_FILL_RADIUS;
        mRadiusCb = DEFAULT_FILL_RADIUS;
        mRadiusD = DEFAULT_FILL_RADIUS;
        mRadiusDb = DEFAULT_FILL_RADIUS;
        mRadiusE = DEFAULT_FILL_RADIUS;
        mRadiusF = DEFAULT_FILL_RADIUS;
        mRadiusFb = DEFAULT_FILL_RADIUS;
        mRadiusG = DEFAULT_FILL_RADIUS;
        mRadiusGb = DEFAULT_FILL_RADIUS;
        mRadiusA = DEFAULT_FILL_RADIUS;
        // A true flag marks the chosen wedge and sets the title to OFF. A false flag sets it back
        // to ON.
        if(flag) {
            mTitleText = "OFF";
            mFillColor = getResources().getColor(R.color.colorMinor);
            if(position == 0){
                mRadiusC = DEFAULT_ACTIV_RADIUS;
            } else if (position == 1){
                mRadiusCb = DEFAULT_ACTIV_RADIUS;
            } else if (position == 2){
                mRadiusD = DEFAULT_ACTIV_RADIUS;
            } else if (position == 3){
                mRadiusDb = DEFAULT_ACTIV_RADIUS;
            } else if (position == 4){
                mRadiusE = DEFAULT_ACTIV_RADIUS;
            } else if (position == 5){
                mRadiusF = DEFAULT_ACTIV_RADIUS;
            } else if (position == 6){
                mRadiusFb = DEFAULT_ACTIV_RADIUS;
            } else if (position == 7){
                mRadiusG = DEFAULT_ACTIV_RADIUS;
            } else if (position == 8){
                mRadiusGb = DEFAULT_ACTIV_RADIUS;
            } else if (position == 9){
                mRadiusA = DEFAULT_ACTIV_RADIUS;
            }
        } else {
            mTitleText = "ON";
            mFillColor = getResources().getColor(R.color.colorMajor);
        }
        // invalidate also marks the drawing cache stale, so getDrawingCache(true) rebuilds it from
        // the updated fields; the result is stored for getBitmapMS.
        invalidate();
        bitmapMS = getDrawingCache(true);

    }

    public Bitmap getBitmapMS(){
        // Returns null until updateRadius has run at least once.
        return bitmapMS;
    }
}
