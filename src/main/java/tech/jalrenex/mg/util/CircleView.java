/*
 * Draws a circular badge: an embossed filled disc inside an embossed ring, a centred title, and up
 * to two strings laid along circular arcs. init reads the XML attributes into the colour, size and
 * text fields and builds the paints. onMeasure fixes the square side mViewSize, which onDraw uses
 * for the circle geometry, while onDraw takes the stroke width and text sizes from getWidth(). The
 * colour setters push their values into the paints through invalidatePaints and redraw, while the
 * text setters only store the string for the next draw.
 */
package tech.jalrenex.mg.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import tech.jalrenex.mg.R;

public class CircleView extends View {

    private int DEFAULT_TITLE_COLOR = Color.CYAN;

    private int DEFAULT_SUBTITLE_COLOR = Color.WHITE;

    private String DEFAULT_TITLE = "";
    private String DEFAULT_SUBTITLE = "";
    private boolean DEFAULT_SHOW_TITLE = true;
    private boolean DEFAULT_SHOW_SUBTITLE = true;
    private float DEFAULT_TITLE_SIZE = 25f;


    private float DEFAULT_SUBTITLE_SIZE = 20f;

    private int DEFAULT_STROKE_COLOR = Color.CYAN;
    private int DEFAULT_BACKGROUND_COLOR = Color.WHITE;

    private int DEFAULT_FILL_COLOR = Color.DKGRAY;

    private float DEFAULT_STROKE_WIDTH = 0f;
    private float DEFAULT_FILL_RADIUS = 0.9f;

    private final int DEFAULT_VIEW_SIZE = 96;

    /**
     * Side of the square the circle is drawn in: the smaller of the measured width and height. It
     * stays 0 until onMeasure runs.
     */
    private int mViewSize;

    private int mSubtitleColor = DEFAULT_SUBTITLE_COLOR;

    /**
     * Colour shared by the ring stroke and the title paint, read from the strokeColor attribute;
     * onDraw replaces the title's colour on every draw.
     */
    private int mColorTonalityType = DEFAULT_STROKE_COLOR;

    private int mBackgroundColor = DEFAULT_BACKGROUND_COLOR;

    private int mFillColor = DEFAULT_FILL_COLOR;

    private String mTitleText = DEFAULT_TITLE;
    private String mSubtitleText = DEFAULT_SUBTITLE;

    /**
     * Third string, drawn along the upper arc. It starts empty, so nothing is drawn there until
     * setNameMotiveStructure gives it text.
     */
    private String nameMotiveStructure = DEFAULT_SUBTITLE;
    private boolean mShowTitle = DEFAULT_SHOW_TITLE;
    private boolean mShowSubtitle = DEFAULT_SHOW_SUBTITLE;
    private float mTitleSize = DEFAULT_TITLE_SIZE;
    private float mSubtitleSize = DEFAULT_SUBTITLE_SIZE;
    private float mStrokeWidth = DEFAULT_STROKE_WIDTH;
    /**
     * Fraction of half the view size used as the fill disc's radius before the stroke width is
     * subtracted; 0.9 by default.
     */
    private float mFillRadius = DEFAULT_FILL_RADIUS;



    private TextPaint mTitleTextPaint;

    private TextPaint mSubTextPaint;

    private Paint mStrokePaint;

    private Paint mBackgroundPaint;


    private Paint mFillPaint;

    private RectF mInnerRectF;

    /**
     * Both emboss filters are rebuilt on every onDraw from the current stroke width and fill
     * radius, so they carry nothing from one draw to the next.
     */
    private EmbossMaskFilter mEmbossFilter;
    private EmbossMaskFilter mEmbossFilter2;

    public CircleView(Context context) {
        super(context);

        init(null, 0);
    }

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(attrs, 0);
    }

    public CircleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        // The text attributes are read only when present, so a missing one keeps the empty default
        // rather than becoming null; the colour and size reads fall back to the field defaults.
        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CircleView, defStyle, 0);
        if (a.hasValue(R.styleable.CircleView_titleText)) {
            mTitleText = a.getString(R.styleable.CircleView_titleText);
        }

        if (a.hasValue(R.styleable.CircleView_subTitleText)) {
            mSubtitleText = a.getString(R.styleable.CircleView_subTitleText);
        }

        mSubtitleColor = a.getColor(R.styleable.CircleView_subTitleColor, DEFAULT_SUBTITLE_COLOR);
        mBackgroundColor = a.getColor(R.styleable.CircleView_backgroundColor, DEFAULT_BACKGROUND_COLOR);
        mColorTonalityType = a.getColor(R.styleable.CircleView_strokeColor, DEFAULT_STROKE_COLOR);
        mFillColor = a.getColor(R.styleable.CircleView_fillColor, DEFAULT_FILL_COLOR);

        mTitleSize = a.getDimension(R.styleable.CircleView_titleSize, DEFAULT_TITLE_SIZE);
        mSubtitleSize = a.getDimension(R.styleable.CircleView_subTitleSize, DEFAULT_SUBTITLE_SIZE);
        mFillRadius = a.getFloat(R.styleable.CircleView_fillRadius, DEFAULT_FILL_RADIUS);

        // The TypedArray must be recycled once read, so no attribute may be read after this point.
        a.recycle();

        mTitleTextPaint = new TextPaint();
        mTitleTextPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mTitleTextPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        mTitleTextPaint.setTextAlign(Paint.Align.CENTER);
        mTitleTextPaint.setLinearText(true);
        mTitleTextPaint.setColor(mColorTonalityType);

        mTitleTextPaint.setShadowLayer(5, 0, 0, getResources().getColor(R.color.navigationBarColor));
        mTitleTextPaint.setTextSize(mTitleSize);


        mSubTextPaint = new TextPaint();
        mSubTextPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mSubTextPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        mSubTextPaint.setTextAlign(Paint.Align.CENTER);
        mSubTextPaint.setLinearText(true);
        mSubTextPaint.setColor(mSubtitleColor);

        mSubTextPaint.setShadowLayer(5, 0, 0, getResources().getColor(R.color.navigationBarColor));
        mSubTextPaint.setTextSize(mSubtitleSize);

        mStrokePaint = new Paint();
        // Each setLayerType call replaces the previous one, so the view ends up with a single
        // software layer whose paint is mFillPaint.
        setLayerType(LAYER_TYPE_SOFTWARE, mStrokePaint);
        mStrokePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mStrokePaint.setStyle(Paint.Style.STROKE);
        mStrokePaint.setColor(mColorTonalityType);

        mBackgroundPaint = new Paint();
        setLayerType(LAYER_TYPE_SOFTWARE, mBackgroundPaint);
        mBackgroundPaint.setColor(mBackgroundColor);
        mBackgroundPaint.setStrokeWidth(1);
        mBackgroundPaint.setStyle(Paint.Style.FILL);
        mBackgroundPaint.setAntiAlias(true);

        mFillPaint = new Paint();
        setLayerType(LAYER_TYPE_SOFTWARE, mFillPaint);
        mFillPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mFillPaint.setStyle(Paint.Style.FILL);
        mFillPaint.setColor(mFillColor);

        mInnerRectF = new RectF();
    }

    /**
     * Copies the title and subtitle colour and size fields into the text paints and redraws.
     * onDraw then resets both paints' colour and size from the theme and the view width whenever
     * their text is non-empty.
     */
    private void invalidateTextPaints() {
        mTitleTextPaint.setColor(mColorTonalityType);
        mSubTextPaint.setColor(mSubtitleColor);
        mTitleTextPaint.setTextSize(mTitleSize);
        mSubTextPaint.setTextSize(mSubtitleSize);

        invalidate();
    }


    /**
     * Copies the colour fields into the stroke, background, fill and title paints, then redraws;
     * the subtitle paint is not touched here.
     */
    private void invalidatePaints() {
        mTitleTextPaint.setColor(mColorTonalityType);
        mBackgroundPaint.setColor(mBackgroundColor);
        mStrokePaint.setColor(mColorTonalityType);
        mFillPaint.setColor(mFillColor);

        invalidate();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // resolveSize gives the spec size for EXACTLY, min(96, size) for AT_MOST and 96 for
        // UNSPECIFIED. For example, wrap_content in a 300 px parent gives 96.
        int width = resolveSize(DEFAULT_VIEW_SIZE, widthMeasureSpec);
        int height = resolveSize(DEFAULT_VIEW_SIZE, heightMeasureSpec);

        // At 300 x 200 the circle is 200 across and sits at the top-left, because onDraw centres
        // it at mViewSize / 2 rather than at the view's centre.
        mViewSize = Math.min(width, height);

        setMeasuredDimension(width, height);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // The width is divided in integer pixels before the result becomes a float: 200 px gives
        // 10, and 210 px also gives 10.
        mStrokeWidth = getWidth()/20;
        // mViewSize / 2 is integer division. At 200 with the default 0.9, the fill radius is 90
        // and the stroke radius is 100 − 10 = 90.
        float fillRadiusFloat = mViewSize / 2 * mFillRadius;
        float strokeRadiusFloat = mViewSize / 2 - mStrokeWidth;

        float centerX = mViewSize / 2;
        float centerY = mViewSize / 2;

        mInnerRectF.set(0, 0, mViewSize, mViewSize);
        // Half the stroke width, rounded, is inset because a stroke is centred on the oval's edge;
        // at stroke 10 the oval spans 5 to 195, so the ring ends at the view's edge.
        int w2 = (int)(mStrokeWidth / 2 + .5f);
        mInnerRectF.inset(w2, w2);

        RectF rectFStroke = new RectF();
        rectFStroke.set(centerX - strokeRadiusFloat, centerY - strokeRadiusFloat, centerX + strokeRadiusFloat, centerY + strokeRadiusFloat);


        float[] direction2 = new float[] { 1.1f, 1.1f, 0.8f };
        // The blur radius equals the fill radius, so the emboss shading spreads across the whole
        // disc.
        mEmbossFilter2 = new EmbossMaskFilter(direction2, 0.4f, 3, fillRadiusFloat);

        mFillPaint.setMaskFilter(mEmbossFilter2);

        // The disc is drawn first so the ring and text paint over it. Its radius subtracts the
        // stroke width again, giving 80 at 200 px.
        canvas.drawCircle(centerX, centerY, fillRadiusFloat - mStrokeWidth, mFillPaint);

        int centerXtext = (int) centerX;

        // vertically center the title on its baseline
        int centerYtextTitle = (int) (centerY - (mTitleTextPaint.descent() + mTitleTextPaint.ascent()) / 2);

        float[] direction = new float[] { 1, 1, 0.8f };

        // The ring's emboss blur is half the stroke width: 5 at stroke 10.
        float radius = mStrokeWidth / 2;


        mEmbossFilter = new EmbossMaskFilter(direction, 5, 3, radius);
        mStrokePaint.setMaskFilter(mEmbossFilter);


        mStrokePaint.setStrokeWidth(mStrokeWidth);

        canvas.drawOval(mInnerRectF, mStrokePaint);


        // The title's colour and size are forced here on every draw, with the size a sixth of the
        // width (33 at 200). Its baseline was measured from the size the paint held before this
        // resize, so the first draw centres it using the size set in init.
        if (!mTitleText.isEmpty()) {
            mTitleTextPaint.setColor(getResources().getColor(R.color.colorPrimary));
            mTitleTextPaint.setTextSize(getWidth() / 6);
            canvas.drawText(mTitleText, centerXtext, centerYtextTitle, mTitleTextPaint);
        }

        // The arc's square is width x width. Starting at 180° and sweeping −180° traces the lower
        // half from left to right through the bottom. The text is centred on it at a seventh of
        // the width (28 at 200) and offset −3 stroke widths (−30 px) from the arc.
        if (!mSubtitleText.isEmpty()) {
            RectF rectF = new RectF();
            rectF.set(0, 0, getWidth(), getWidth());

            Path mPathVolumeNote = new Path();
            mPathVolumeNote.addArc(rectF, -180, -180);

            mSubTextPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
            mSubTextPaint.setStyle(Paint.Style.FILL);
            mSubTextPaint.setTextSize(getWidth() / 7);
            mSubTextPaint.setTextAlign(Paint.Align.CENTER);
            mSubTextPaint.setColor(getResources().getColor(R.color.colorPrimary));

            canvas.drawTextOnPath(mSubtitleText, mPathVolumeNote, 0, -mStrokeWidth * 3, mSubTextPaint);
        }
        // The arc runs from 135° at the lower left, clockwise over the top, to 45°. It reuses
        // mSubTextPaint, so when the subtitle is empty this text keeps the size and colour from
        // init rather than the width-based ones. It is offset +5 stroke widths (50 px at 200).
        if (!nameMotiveStructure.isEmpty()) {
            RectF rectF = new RectF();
            rectF.set(0, 0, getWidth(), getWidth());

            Path mPathVolumeNote = new Path();
            mPathVolumeNote.addArc(rectF, 135, 270);
            canvas.drawTextOnPath(nameMotiveStructure, mPathVolumeNote, 0, mStrokeWidth * 5, mSubTextPaint);
        }

    }

    /**
     * Stores the text without requesting a redraw. The value must not be null, because onDraw
     * calls isEmpty on it.
     */
    public void setTitleText(String titleText) {
        mTitleText = titleText;
    }

    /**
     * Logs each new value at debug level. As with the title, it must not be null, and it shows
     * only on the next redraw.
     */
    public void setSubtitleText(String mSubtitleText) {
        this.mSubtitleText = mSubtitleText;
        Log.d("myLogs22254544", "mSubtitleText = " + this.mSubtitleText);
    }

    public void setNameMotiveStructure(String nameMotiveStructure) {
        this.nameMotiveStructure = nameMotiveStructure;
    }
    /**
     * Returns mColorTonalityType, the stroke colour, not mFillColor.
     */
    public int getFillColor() {
        return mColorTonalityType;
    }

    /**
     * Takes effect on the ring at once; the title gets this colour too, until the next draw with a
     * title replaces it.
     */
    public void setColorTonalityType(int mColorTonalityType) {
        this.mColorTonalityType = mColorTonalityType;
        invalidatePaints();
    }

    @Override
    public void setBackgroundColor(int backgroundColor) {
        super.setBackgroundColor(backgroundColor);
        mBackgroundColor = backgroundColor;
        invalidatePaints();
    }

    /**
     * Sets the colour of the embossed inner disc and redraws.
     */
    public void setColorTonalityPitch(int fillColor) {
        mFillColor = fillColor;
        invalidatePaints();
    }

}
