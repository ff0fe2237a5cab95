/*
 * A circular dial view draws pie sectors for voice parts and for seven octaves around a central
 * image, with text labels laid along arcs and rotated lines. updateRadius picks the highlighted
 * voice and octave by setting radius factors, sets the rotation tilt, redraws, and captures the
 * drawing cache for getBitmapIS. The image path runs from setImageDrawable or setImageResource
 * through a Settings bitmap conversion into setup, which builds a BitmapShader scaled by
 * updateShaderMatrix for onDraw to paint. setup only does this after init has set mReady, once the
 * view has a size and a bitmap exists; earlier calls are deferred through mSetupPending or rerun
 * from onSizeChanged. Drum mode is read from the Settings singleton on every draw.
 */
package tech.jalrenex.mg.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.util.AttributeSet;
import android.widget.ImageView;

import tech.jalrenex.mg.R;
import tech.jalrenex.mg.core.data.Settings;

/**
 * An ImageView that paints its image itself through a shader inside a circle of diameterChoice
 * pixels, layered over coloured sectors whose radii and angles are driven by updateRadius.
 */
public class SettingInstrument extends ImageView {

    /**
     * Reused on every draw: a square of mViewSize centred in the view and inset by half the stroke
     * width; its centre is the centre of every sector and label line.
     */
    private RectF mInnerRectF;

    private final int DEFAULT_STROKE_COLOR = 0xFF00FFFF;
    private final int DEFAULT_BACKGROUND_COLOR = 0xFFFFFFFF;
    private final int DEFAULT_FILL_COLOR = 0xFF444444;
    /**
     * Fallback stroke width in pixels when the strokeWidth attribute is absent; onDraw insets the
     * square by half of it.
     */
    private final float DEFAULT_STROKE_WIDTH = 5.0f;
    /**
     * Fallback for the fillRadius attribute, used both as the base radius fraction and as the
     * starting factor for every sector.
     */
    private final float DEFAULT_FILL_RADIUS = 0.5f;
    private final float DEFAULT_ACTIV_RADIUS = 0.2f;
    /**
     * Size in pixels requested in onMeasure; the parent's measure spec may shrink or override it.
     */
    private final int DEFAULT_VIEW_SIZE = 96;
    private final int DEFAULT_BORDER_COLOR = 0xFF000000;
    /**
     * A width of 0 makes onDraw skip the border circle.
     */
    private final int DEFAULT_BORDER_WIDTH = 0;

    private int mStrokeColor;
    private int mBackgroundColor;
    private int mFillColor;

    /**
     * Centre colour of the radial gradient drawn behind the image.
     */
    private int mFillColor2 = DEFAULT_FILL_COLOR;

    private float mStrokeWidth;
    private float mFillRadius;

    private int mBorderColor = DEFAULT_BORDER_COLOR;
    private int mBorderWidth = DEFAULT_BORDER_WIDTH;

    /**
     * Per-sector radius factors: a sector's radius is r × (1 + factor). init seeds every factor
     * with the fillRadius attribute, so before the first updateRadius each sector is 1.5r by
     * default; after it the chosen one is 1.2r and the rest are r.
     */
    private float mRadiusMelody;
    private float mRadiusSecondVoice;
    private float mRadiusAccompaniment;
    private float mRadiusDrum;

    /**
     * Octave counterparts of the voice factors, set together by updateRadius so at most one octave
     * is enlarged.
     */
    private float mRadiusContrOctave;
    private float mRadiusBigOctave;
    private float mRadiusSmallOctave;
    private float mRadiusFirstOctave;
    private float mRadiusSecondOctave;
    private float mRadiusThirdOctave;
    private float mRadiusFourthOctave;

    /**
     * Degrees that getAngle adds to the tilted start angles and label rotations; updateRadius sets
     * it to 0, 90, -45 or 45.
     */
    private int tilt;

    private Paint mStrokePaint;
    private Paint mFillPaint;
    private Paint mMelodyPaint;
    private Paint mSecondVoicePaint;
    private Paint mAccompanimentPaint;
    private Paint mDrumPaint;

    private Paint mFourthOctave;
    private Paint mThirdOctave;
    private Paint mSecondOctave;
    private Paint mFirstOctave;
    private Paint mSmallOctave;
    private Paint mBigOctave;
    private Paint mContrOctave;


    /**
     * The smaller of the measured width and height, set in onMeasure and read by onDraw.
     */
    private int mViewSize;

    /**
     * Read only through getRatio; no code here changes it from 8.
     */
    private int ratio = 8;

    /**
     * An empty string hides the name ring in onDraw.
     */
    private String nameInstrument = "";

    /**
     * mReady turns true at the end of init; a setup call arriving before then only sets
     * mSetupPending so init can run it.
     */
    private boolean mReady;
    private boolean mSetupPending;

    /**
     * mBitmapPaint carries the image shader once setup has run; mBorderPaint gets its style,
     * colour and width in setup.
     */
    private Paint mBitmapPaint = new Paint();
    private Paint mBorderPaint = new Paint();

    /**
     * Snapshot of the drawing cache taken at the end of updateRadius; null until that method has
     * run.
     */
    private Bitmap bitmapIS;

    /**
     * mShaderMatrix positions the image shader; matrix is reset before each use in onDraw to
     * rotate a label path about the centre.
     */
    private final Matrix mShaderMatrix = new Matrix();
    private BitmapShader mBitmapShader;
    private Matrix matrix = new Matrix();
    private Bitmap mBitmap;

    private int mBitmapWidth;
    private int mBitmapHeight;
    /**
     * Diameter in pixels of the gradient disc, the image circle and the name ring;
     * updateShaderMatrix reads it only when setup runs, while setDiameterChoice just invalidates.
     */
    private int diameterChoice = 96;


    /**
     * Every constructor routes to init; a view built in code gets no attributes and default style
     * 0.
     */
    public SettingInstrument(Context context) {
        super(context);
        init(null, 0);
    }

    public SettingInstrument(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public SettingInstrument(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    /**
     * Reads the CircleView attributes, builds the fixed-colour paints from colour resources, then
     * marks the view ready and runs any setup that was deferred.
     */
    private void init(AttributeSet attrs, int defStyle) {
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.CircleView, defStyle, 0);

        mBackgroundColor = a.getColor(
                R.styleable.CircleView_backgroundColor,
                DEFAULT_BACKGROUND_COLOR);

        mStrokeColor = a.getColor(
                R.styleable.CircleView_strokeColor,
                DEFAULT_STROKE_COLOR);

        mFillColor = a.getColor(
                R.styleable.CircleView_fillColor,
                DEFAULT_FILL_COLOR);

        // Read with getFloat, so the stroke width is a plain number of pixels, not a dimension.
        mStrokeWidth = a.getFloat(
                R.styleable.CircleView_strokeWidth,
                DEFAULT_STROKE_WIDTH);

        mFillRadius = a.getFloat(
                R.styleable.CircleView_fillRadius,
                DEFAULT_FILL_RADIUS);

        // All eleven sector factors read the same fillRadius attribute, so they start equal.
        mRadiusMelody = a.getFloat(
                R.styleable.CircleView_fillRadius,
                DEFAULT_FILL_RADIUS);
        mRadiusSecondVoice = a.getFloat(
                R.styleable.CircleView_fillRadius,
                DEFAULT_FILL_RADIUS);
        mRadiusAccompaniment = a.getFloat(
                R.styleable.CircleView_fillRadius,
                DEFAULT_FILL_RADIUS);
        mRadiusDrum = a.getFloat(
                R.styleable.CircleView_fillRadius,
                DEFAULT_FILL_RADIUS);

        mRadiusContrOctave = a.getFloat(
                R.styleable.CircleView_fillRadius,
                DEFAULT_FILL_RADIUS);
        mRadiusBigOctave = a.getFloat(
                R.styleable.CircleView_fillRadius,
                DEFAULT_FILL_RADIUS);
        mRadiusSmallOctave = a.getFloat(
                R.styleable.CircleView_fillRadius,
                DEFAULT_FILL_RADIUS);
        mRadiusFourthOctave = a.getFloat(
                R.styleable.CircleView_fillRadius,
                DEFAULT_FILL_RADIUS);
        mRadiusThirdOctave = a.getFloat(
                R.styleable.CircleView_fillRadius,
                DEFAULT_FILL_RADIUS);
        mRadiusSecondOctave = a.getFloat(
                R.styleable.CircleView_fillRadius,
                DEFAULT_FILL_RADIUS);
        mRadiusFirstOctave = a.getFloat(
                R.styleable.CircleView_fillRadius,
                DEFAULT_FILL_RADIUS);
        // The TypedArray must not be read after this; every attribute has already been copied into
        // a field.
        a.recycle();

        // Set up the paints
        mStrokePaint = new Paint();
        mStrokePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mStrokePaint.setStyle(Paint.Style.STROKE);
        mStrokePaint.setColor(mStrokeColor);
        mStrokePaint.setStrokeWidth(mStrokeWidth);

        mFillPaint = new Paint();
        mFillPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mFillPaint.setStyle(Paint.Style.FILL);
        mFillPaint.setColor(mFillColor);

        mMelodyPaint = new Paint();
        mMelodyPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mMelodyPaint.setStyle(Paint.Style.FILL);
        mMelodyPaint.setColor(getResources().getColor(R.color.colorMelody));

        mSecondVoicePaint = new Paint();
        mSecondVoicePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mSecondVoicePaint.setStyle(Paint.Style.FILL);
        mSecondVoicePaint.setColor(getResources().getColor(R.color.colorSecondVoice));

        mAccompanimentPaint = new Paint();
        mAccompanimentPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mAccompanimentPaint.setStyle(Paint.Style.FILL);
        mAccompanimentPaint.setColor(getResources().getColor(R.color.colorAccompaniment));

        mDrumPaint = new Paint();
        mDrumPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mDrumPaint.setStyle(Paint.Style.FILL);
        mDrumPaint.setColor(getResources().getColor(R.color.colorDrum));

        mFourthOctave = new Paint();
        mFourthOctave.setFlags(Paint.ANTI_ALIAS_FLAG);
        mFourthOctave.setStyle(Paint.Style.FILL);
        mFourthOctave.setColor(getResources().getColor(R.color.colorFourthOctave));

        mThirdOctave = new Paint();
        mThirdOctave.setFlags(Paint.ANTI_ALIAS_FLAG);
        mThirdOctave.setStyle(Paint.Style.FILL);
        mThirdOctave.setColor(getResources().getColor(R.color.colorThirdOctave));

        mSecondOctave = new Paint();
        mSecondOctave.setFlags(Paint.ANTI_ALIAS_FLAG);
        mSecondOctave.setStyle(Paint.Style.FILL);
        mSecondOctave.setColor(getResources().getColor(R.color.colorSecondOctave));

        mFirstOctave = new Paint();
        mFirstOctave.setFlags(Paint.ANTI_ALIAS_FLAG);
        mFirstOctave.setStyle(Paint.Style.FILL);
        mFirstOctave.setColor(getResources().getColor(R.color.colorFirstOctave));

        mSmallOctave = new Paint();
        mSmallOctave.setFlags(Paint.ANTI_ALIAS_FLAG);
        mSmallOctave.setStyle(Paint.Style.FILL);
        mSmallOctave.setColor(getResources().getColor(R.color.colorSmallOctave));

        mBigOctave = new Paint();
        mBigOctave.setFlags(Paint.ANTI_ALIAS_FLAG);
        mBigOctave.setStyle(Paint.Style.FILL);
        mBigOctave.setColor(getResources().getColor(R.color.colorBigOctave));

        mContrOctave = new Paint();
        mContrOctave.setFlags(Paint.ANTI_ALIAS_FLAG);
        mContrOctave.setStyle(Paint.Style.FILL);
        mContrOctave.setColor(getResources().getColor(R.color.colorContrOctave));


        matrix = new Matrix();

        mInnerRectF = new RectF();

        // From here on setup runs immediately; a call recorded earlier in mSetupPending is
        // replayed once and the flag cleared.
        mReady = true;
        if(mSetupPending) {
            setup();
            mSetupPending = false;
        }
        // Needed so that getDrawingCache in updateRadius returns a rendered bitmap of the dial.
        this.setDrawingCacheEnabled(true);
    }


    /**
     * Copies the current stroke and fill colours into their paints before redrawing, because
     * onDraw reads the paints, not the colour fields.
     */
    private void invalidatePaints() {
        mStrokePaint.setColor(mStrokeColor);
        mFillPaint.setColor(mFillColor);
        invalidate();
    }


    /**
     * resolveSize gives the exact spec size, the smaller of 96 and an at-most limit, or 96 when
     * unconstrained; for exact specs of 200×150 the view measures 200×150 and mViewSize is 150.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int w = resolveSize(DEFAULT_VIEW_SIZE, widthMeasureSpec);

        int h = resolveSize(DEFAULT_VIEW_SIZE, heightMeasureSpec);

        mViewSize = Math.min(w, h);

        setMeasuredDimension(w, h);
    }

    /**
     * Layers are painted back to front: sectors, octave labels, gradient disc, image circle,
     * border, then name ring, so each later layer covers the centre of the earlier ones.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // Centre a square of the view size, inset by half the stroke width.
        mInnerRectF.set(0, 0,
                mViewSize,
                mViewSize);
        mInnerRectF.offset((getWidth() - mViewSize)/2,(getHeight() - mViewSize)/2);
        // Half the stroke width rounded to the nearest pixel: a width of 5 gives (int)(2.5 + 0.5)
        // = 3.
        int borderWidth = (int) (mStrokePaint.getStrokeWidth()/2f + 0.5f);
        mInnerRectF.inset(borderWidth, borderWidth);

        // Base radius of the sectors
        float r = mViewSize/2*mFillRadius;

        float rActiv = r + (r*0.2f);

        float centerX = mInnerRectF.centerX();
        float centerY = mInnerRectF.centerY();

        // mViewSize/2 is integer division. With mViewSize 96 and factor base 0.5, r = 48 × 0.5 =
        // 24; a selected sector (factor 0.2) reaches 28.8 and an unselected one (0) stays 24.
        float rMelody = r + (r*mRadiusMelody);
        float rSecondVoice = r + (r*mRadiusSecondVoice);
        float rAccompaniment = r + (r*mRadiusAccompaniment);
        float rDrum = r + (r*mRadiusDrum);


        float rContrOctave = r + (r*mRadiusContrOctave);
        float rBigOctave = r + (r*mRadiusBigOctave);
        float rSmallOctave = r + (r*mRadiusSmallOctave);

        float rFirstOctave = r + (r*mRadiusFirstOctave);
        float rSecondOctave = r + (r*mRadiusSecondOctave);
        float rThirdOctave = r + (r*mRadiusThirdOctave);
        float rFourthOctave = r + (r*mRadiusFourthOctave);


        // Each RectF bounds the circle of one radius and serves as the oval for drawArc;
        // rect1Octave bounds rFourthOctave and is drawn with mFourthOctave, and so on down to
        // rectCOctave.
        RectF rectCOctave = new RectF();
        rectCOctave.set(centerX-(rContrOctave),
                centerY-(rContrOctave),
                centerX+(rContrOctave),
                centerY+(rContrOctave));

        RectF rectBOctave = new RectF();
        rectBOctave.set(centerX-(rBigOctave),
                centerY-(rBigOctave),
                centerX+(rBigOctave),
                centerY+(rBigOctave));

        RectF rectSOctave = new RectF();
        rectSOctave.set(centerX-(rSmallOctave),
                centerY-(rSmallOctave),
                centerX+(rSmallOctave),
                centerY+(rSmallOctave));

        RectF rect4Octave = new RectF();
        rect4Octave.set(centerX-(rFirstOctave),
                centerY-(rFirstOctave),
                centerX+(rFirstOctave),
                centerY+(rFirstOctave));

        RectF rect3Octave = new RectF();
        rect3Octave.set(centerX-(rSecondOctave),
                centerY-(rSecondOctave),
                centerX+(rSecondOctave),
                centerY+(rSecondOctave));

        RectF rect2Octave = new RectF();
        rect2Octave.set(centerX-(rThirdOctave),
                centerY-(rThirdOctave),
                centerX+(rThirdOctave),
                centerY+(rThirdOctave));

        RectF rect1Octave = new RectF();
        rect1Octave.set(centerX-rFourthOctave,
                centerY-rFourthOctave,
                centerX+rFourthOctave,
                centerY+rFourthOctave);



        RectF rectMelody = new RectF();
        rectMelody.set(centerX-(rMelody),
                centerY-(rMelody),
                centerX+(rMelody),
                centerY+(rMelody));

        // Five pixels wider than the sector, so the label path rides just outside the sector's
        // edge.
        RectF rectMelodyStroke = new RectF();
        rectMelodyStroke.set(centerX-(rMelody)-5,
                centerY-(rMelody)-5,
                centerX+(rMelody)+5,
                centerY+(rMelody)+5);

        RectF rectSV = new RectF();
        rectSV.set(centerX-(rSecondVoice),
                centerY-(rSecondVoice),
                centerX+(rSecondVoice),
                centerY+(rSecondVoice));

        RectF rectSVStroke = new RectF();
        rectSVStroke.set(centerX-(rSecondVoice)-5,
                centerY-(rSecondVoice)-5,
                centerX+(rSecondVoice)+5,
                centerY+(rSecondVoice)+5);

        RectF rectAcc = new RectF();
        rectAcc.set(centerX-(rAccompaniment),
                centerY-(rAccompaniment),
                centerX+(rAccompaniment),
                centerY+(rAccompaniment));

        RectF rectAccStroke = new RectF();
        rectAccStroke.set(centerX-(rAccompaniment)-5,
                centerY-(rAccompaniment)-5,
                centerX+(rAccompaniment)+5,
                centerY+(rAccompaniment)+5);

        RectF rectDrum = new RectF();
        rectDrum.set(centerX-(rDrum),
                centerY-(rDrum),
                centerX+(rDrum),
                centerY+(rDrum));

        RectF rectDrumStroke = new RectF();
        rectDrumStroke.set(centerX-(rDrum)-5,
                centerY-(rDrum)-5,
                centerX+(rDrum)+5,
                centerY+(rDrum)+5);


        RectF rectRGBStroke = new RectF();
        rectRGBStroke.set(centerX-r-5,
                centerY-r-5,
                centerX+r+5,
                centerY+r+5);

        RectF rectRGB = new RectF();
        rectRGB.set(centerX-rActiv,
                centerY-rActiv,
                centerX+rActiv,
                centerY+rActiv);

        // Drum mode draws four 45° wedges at fixed start angles (310, 5, 130, 185) that ignore
        // tilt and carry no labels. Canvas angles start at three o'clock and grow clockwise;
        // useCenter true closes each arc into a pie wedge.
        if (Settings.getInstance().getIsDrum()) {
            canvas.drawArc(rectDrum, 310,45,true, mDrumPaint);
            canvas.drawArc(rectAcc, 5,45,true, mAccompanimentPaint);
            canvas.drawArc(rectSV, 130,45,true, mSecondVoicePaint);
            canvas.drawArc(rectMelody, 185,45,true, mMelodyPaint);
        }
        else {
            // Three 38° wedges shifted by tilt; with tilt 0 they span 300–338°, 341–379° and
            // 22–60°, leaving 3° gaps.
            canvas.drawArc(rectMelody, getAngle(300),38,true, mMelodyPaint);
            canvas.drawArc(rectSV, getAngle(341),38,true, mSecondVoicePaint);
            canvas.drawArc(rectAcc, getAngle(22), 38, true, mAccompanimentPaint);

            Path path = new Path();
            // Text size scales with the base radius, r/10; text settings on the sector paints do
            // not change how the wedges fill.
            mMelodyPaint.setTextSize(r/10);
            mMelodyPaint.setTextAlign(Paint.Align.CENTER);
            path.addArc(rectMelodyStroke, getAngle(300), 38);
            // Labels come from instrumentTypes2 by position 0, 1 and 2 and are centred along the
            // wider arcs.
            canvas.drawTextOnPath(getResources().getStringArray(R.array.instrumentTypes2)[0],
                    path, 0, 0, mMelodyPaint);

            Path path2 = new Path();
            mSecondVoicePaint.setTextSize(r/10);
            mSecondVoicePaint.setTextAlign(Paint.Align.CENTER);
            path2.addArc(rectSVStroke, getAngle(341), 38);
            canvas.drawTextOnPath(getResources().getStringArray(R.array.instrumentTypes2)[1],
                    path2, 0, 0, mSecondVoicePaint);

            Path path3 = new Path();
            mAccompanimentPaint.setTextSize(r/11);
            mAccompanimentPaint.setTextAlign(Paint.Align.CENTER);
            path3.addArc(rectAccStroke, getAngle(22), 38);
            canvas.drawTextOnPath(getResources().getStringArray(R.array.instrumentTypes2)[2],
                    path3, 0, 0, mAccompanimentPaint);

        }

        // Seven 16° wedges starting 17° apart from 121° (1° gaps), shifted by tilt; with tilt 0
        // the last runs 223–239°.
        canvas.drawArc(rect1Octave, getAngle(121),16,true, mFourthOctave);
        canvas.drawArc(rect2Octave, getAngle(138),16,true, mThirdOctave);
        canvas.drawArc(rect3Octave, getAngle(155),16,true, mSecondOctave);
        canvas.drawArc(rect4Octave, getAngle(172),16,true, mFirstOctave);
        canvas.drawArc(rectSOctave,  getAngle(189),16,true, mSmallOctave);
        canvas.drawArc(rectBOctave, getAngle(206),16,true, mBigOctave);
        canvas.drawArc(rectCOctave, getAngle(223),16,true, mContrOctave);



        // Each label runs along a horizontal line from the left edge of an octave circle (5 px
        // inside) to the centre, rotated about the centre by getAngle of an offset. With tilt 0
        // the unrotated line points to 180°, inside the 172–188° wedge of radius rFirstOctave, and
        // each 17° step moves it into the neighbouring wedge.
        Paint m = new Paint();
        m.setColor(1);
        Path pathLineContrOctave = new Path();
        pathLineContrOctave.moveTo(centerX-(rFirstOctave)+5, centerY);
        pathLineContrOctave.lineTo(centerX, centerY);
        m.setStrokeWidth(-1);
        m.setStyle(Paint.Style.STROKE);
        canvas.drawPath(pathLineContrOctave, m);
        m.setColor(getResources().getColor(R.color.navigationBarColor));
        m.setStrokeWidth(0);
        m.setTextSize(r/ 11);
        // The shared matrix is reset before every rotation so rotations do not accumulate across
        // labels.
        matrix.reset();
        matrix.preRotate(getAngle(0), centerX, centerY);
        pathLineContrOctave.transform(matrix);
        canvas.drawTextOnPath(getResources().getStringArray(R.array.nameOctave)[4],
                pathLineContrOctave, 0, 5, m);

        Path pathLineBigOctave = new Path();
        pathLineBigOctave.moveTo(centerX-(rSecondOctave)+5, centerY);
        pathLineBigOctave.lineTo(centerX, centerY);
        matrix.reset();
        // Negative offsets stay negative after getAngle, which only wraps values above 359;
        // rotation accepts them directly.
        matrix.preRotate(getAngle(-17), centerX, centerY);
        pathLineBigOctave.transform(matrix);
        canvas.drawTextOnPath(getResources().getStringArray(R.array.nameOctave)[5],
                pathLineBigOctave, 0, 5, m);

        Path pathLineSmallOctave = new Path();
        pathLineSmallOctave.moveTo(centerX-(rThirdOctave)+5, centerY);
        pathLineSmallOctave.lineTo(centerX, centerY);
        matrix.reset();
        matrix.preRotate(getAngle(-34), centerX, centerY);
        pathLineSmallOctave.transform(matrix);
        canvas.drawTextOnPath(getResources().getStringArray(R.array.nameOctave)[6],
                pathLineSmallOctave, 0, 5, m);




        Path pathLine1Octave = new Path();
        pathLine1Octave.moveTo(centerX-(rFourthOctave)+5, centerY);
        pathLine1Octave.lineTo(centerX, centerY);
        matrix.reset();
        matrix.preRotate(getAngle(-51), centerX, centerY);
        pathLine1Octave.transform(matrix);
        canvas.drawTextOnPath(getResources().getStringArray(R.array.nameOctave)[7],
                pathLine1Octave, 0, 5, m);


        // Positive offsets turn the line clockwise into the wedges from 189° onward, labelled from
        // nameOctave positions 3, 2 and 1.
        Path pathLine2Octave = new Path();
        pathLine2Octave.moveTo(centerX-(rSmallOctave)+5, centerY);
        pathLine2Octave.lineTo(centerX, centerY);
        matrix.reset();
        matrix.preRotate(getAngle(17), centerX, centerY);
        pathLine2Octave.transform(matrix);
        canvas.drawTextOnPath(getResources().getStringArray(R.array.nameOctave)[3],
                pathLine2Octave, 0, 5, m);

        Path pathLine3Octave = new Path();
        pathLine3Octave.moveTo(centerX-(rBigOctave)+5, centerY);
        pathLine3Octave.lineTo(centerX, centerY);
        matrix.reset();
        matrix.preRotate(getAngle(34), centerX, centerY);
        pathLine3Octave.transform(matrix);
        canvas.drawTextOnPath(getResources().getStringArray(R.array.nameOctave)[2],
                pathLine3Octave, 0, 5, m);


        Path pathLine4Octave = new Path();
        pathLine4Octave.moveTo(centerX-(rContrOctave)+5, centerY);
        pathLine4Octave.lineTo(centerX, centerY);
        matrix.reset();
        matrix.preRotate(getAngle(51), centerX, centerY);
        pathLine4Octave.transform(matrix);
        canvas.drawTextOnPath(getResources().getStringArray(R.array.nameOctave)[1],
                pathLine4Octave, 0, 5, m);


        // Draw the gradient fill behind the image.
        if (mFillColor != 0) {

            // The gradient runs from mFillColor2 at the centre to the background colour at radius
            // diameterChoice/2, clamped beyond; it is drawn only while mFillColor is nonzero.
            int[] rgbRGB = {mFillColor2, getResources().getColor(R.color.colorBackground)};
            float[] rPosition = {0.0f, 1.0f};

            RadialGradient gradient = new RadialGradient(centerX, centerY, diameterChoice/2, rgbRGB, rPosition, Shader.TileMode.CLAMP);

            // Setting the shader here leaves it on mFillPaint for later draws as well.
            mFillPaint.setShader(gradient);
            Path pathCurrentArc = new Path();
            pathCurrentArc.addCircle(centerX, centerY, diameterChoice/2, Path.Direction.CW);

            canvas.drawPath(pathCurrentArc, mFillPaint);
        }


        // Image circle radius is diameterChoice/2 − mBorderWidth − diameterChoice/12, e.g. 48 − 0
        // − 8 = 40 for 96, centred on the view where updateShaderMatrix places the bitmap.
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, diameterChoice/2
                -mBorderWidth-diameterChoice/12, mBitmapPaint);
        // The border stroke is centred on radius diameterChoice/2, so half its width lies outside
        // the gradient disc.
        if (mBorderWidth != 0) {
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, diameterChoice /2, mBorderPaint);
        }

        // The name follows a 270° arc from 135°, clockwise over the top to 45°; the vertical
        // offset of diameterChoice/6 moves the text inward from that arc, toward the centre.
        if (!nameInstrument.equals("")) {
            RectF rectFillCircle = new RectF();
            // Centred on the view, like the image circle.
            rectFillCircle.set(getWidth()/2-diameterChoice/2,
                    getHeight()/2-diameterChoice/2,
                    getWidth()/2+diameterChoice/2,
                    getHeight()/2+diameterChoice/2);

            Paint fillCircle = new Paint();
            fillCircle.setFlags(Paint.ANTI_ALIAS_FLAG);
            fillCircle.setStyle(Paint.Style.FILL);
            fillCircle.setColor(getResources().getColor(R.color.colorPrimary));

            Path path2 = new Path();
            fillCircle.setTextSize(diameterChoice/6);
            fillCircle.setTextAlign(Paint.Align.CENTER);
            path2.addArc(rectFillCircle, 135, 270);
            canvas.drawTextOnPath(nameInstrument, path2, 0, diameterChoice/6, fillCircle);
        }
    }

    /**
     * Adds tilt and wraps once past 359: tilt 90 turns 300 into 30, while tilt -45 turns 22 into
     * -23, which is left negative.
     */
    private int getAngle(int angle) {
        int newAngle = angle + tilt;
        if (newAngle > 359) {
            newAngle = newAngle - 360;
        }
        return newAngle;
    }

    public int getRatio() {
        return ratio;
    }

    /**
     * A fill colour of 0 switches off the gradient disc in onDraw.
     */
    public void setFillColor(int fillColor) {
        mFillColor = fillColor;
        invalidatePaints();
    }

    /**
     * Sets tilt from substrings of iChoice, checked in order so a later match wins; with no match
     * tilt is kept. Voice number 0–3 and octave −36 to 36 in steps of 12 each enlarge one sector;
     * other values leave those factors as they were. For example (2, 12, "iChoice_6") gives tilt
     * 45 and enlarges accompaniment and the second octave.
     */
    public void updateRadius(int number, int octave, String iChoice) {
        if (iChoice.contains("iChoice_1") || iChoice.contains("iChoice_2")) {
            tilt = 0;
        }

        if (iChoice.contains("iChoice_3") || iChoice.contains("iChoice_4")) {
            tilt = 90;
        }

        if (iChoice.contains("iChoice_5") || iChoice.contains("iChoice_7")) {
            tilt = -45;
        }

        if (iChoice.contains("iChoice_6") || iChoice.contains("iChoice_8")) {
            tilt = +45;
        }


        if (number == 0) {
            mRadiusMelody = 0.2f;
            mRadiusSecondVoice = 0f;
            mRadiusAccompaniment = 0f;
            mRadiusDrum = 0f;
        }
        else if (number == 1) {
            mRadiusMelody = 0f;
            mRadiusSecondVoice = 0.2f;
            mRadiusAccompaniment = 0f;
            mRadiusDrum = 0f;
        }
        else if (number == 2) {
            mRadiusMelody = 0f;
            mRadiusSecondVoice = 0f;
            mRadiusAccompaniment = 0.2f;
            mRadiusDrum = 0f;
        }
        else if (number == 3) {
            mRadiusMelody = 0f;
            mRadiusSecondVoice = 0f;
            mRadiusAccompaniment = 0f;
            mRadiusDrum = 0.2f;
        }

        if (octave == -36) {
            mRadiusContrOctave= 0.2f;
            mRadiusBigOctave= 0f;
            mRadiusSmallOctave= 0f;
            mRadiusFirstOctave= 0f;
            mRadiusSecondOctave= 0f;
            mRadiusThirdOctave= 0f;
            mRadiusFourthOctave= 0f;
        } else if (octave == -24) {
            mRadiusContrOctave= 0f;
            mRadiusBigOctave= 0.2f;
            mRadiusSmallOctave= 0f;
            mRadiusFirstOctave= 0f;
            mRadiusSecondOctave= 0f;
            mRadiusThirdOctave= 0f;
            mRadiusFourthOctave= 0f;
        } else if (octave == -12) {
            mRadiusContrOctave= 0f;
            mRadiusBigOctave= 0f;
            mRadiusSmallOctave= 0.2f;
            mRadiusFirstOctave= 0f;
            mRadiusSecondOctave= 0f;
            mRadiusThirdOctave= 0f;
            mRadiusFourthOctave= 0f;
        } else if (octave == 0) {
            mRadiusContrOctave= 0f;
            mRadiusBigOctave= 0f;
            mRadiusSmallOctave= 0f;
            mRadiusFirstOctave= 0.2f;
            mRadiusSecondOctave= 0f;
            mRadiusThirdOctave= 0f;
            mRadiusFourthOctave= 0f;
        } else if (octave == 12) {
            mRadiusContrOctave= 0f;
            mRadiusBigOctave= 0f;
            mRadiusSmallOctave= 0f;
            mRadiusFirstOctave= 0f;
            mRadiusSecondOctave= 0.2f;
            mRadiusThirdOctave= 0f;
            mRadiusFourthOctave= 0f;
        } else if (octave == 24) {
            mRadiusContrOctave= 0f;
            mRadiusBigOctave= 0f;
            mRadiusSmallOctave= 0f;
            mRadiusFirstOctave= 0f;
            mRadiusSecondOctave= 0f;
            mRadiusThirdOctave= 0.2f;
            mRadiusFourthOctave= 0f;
        } else if (octave == 36) {
            mRadiusContrOctave= 0f;
            mRadiusBigOctave= 0f;
            mRadiusSmallOctave= 0f;
            mRadiusFirstOctave= 0f;
            mRadiusSecondOctave= 0f;
            mRadiusThirdOctave= 0f;
            mRadiusFourthOctave= 0.2f;
        }
        // After the redraw request the drawing cache is captured into bitmapIS for getBitmapIS.
        invalidate();
        bitmapIS = this.getDrawingCache(true);
    }

    /**
     * Returns early when the colour is unchanged to avoid a needless redraw.
     */
    public void setFillColor2(@ColorInt int color) {
        if (color == mFillColor2) {
            return;
        }
        mFillColor2 = color;
        invalidate();
    }

    /**
     * Reruns setup because the border stroke width is applied to mBorderPaint there; if setup
     * returns early the paint keeps its old width, though onDraw already shrinks the image circle
     * by the new value.
     */
    public void setBorderWidth(int width) {
        if(width == mBorderWidth) {
            return;
        }
        mBorderWidth = width;
        setup();
    }

    /**
     * Updates the paint directly, so no setup is needed.
     */
    public void setBorderColor(@ColorInt int color) {
        if (color == mBorderColor) {
            return;
        }
        mBorderColor = color;
        mBorderPaint.setColor(mBorderColor);
        invalidate();
    }

    /**
     * The name must not be null, since onDraw calls equals on it; an empty string hides the ring.
     */
    public void setNameInstrument(String name) {
        nameInstrument = name;
        invalidate();
    }

    /**
     * Rebuilds the shader because its translation depends on the view's width and height.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        setup();
    }

    /**
     * The bitmap is taken from the drawable through the Settings helper; setup then builds the
     * shader from it.
     */
    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        mBitmap = Settings.getInstance().getBitmapFromDrawable(drawable);
        setup();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        mBitmap = Settings.getInstance().getBitmapFromDrawable(getDrawable());
        setup();
    }

    /**
     * Guards in order: deferred until init finishes, skipped without a size, and reduced to a
     * redraw when there is no bitmap.
     */
    private void setup() {
        if (!mReady) {
            mSetupPending = true;
            return;
        }

        // Without a size nothing is built; onSizeChanged runs setup again once the view has one.
        if(getWidth() == 0 && getHeight() == 0) {
            return;
        }

        if(mBitmap == null) {
            invalidate();
            return;
        }

        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setAntiAlias(true);
        mBorderPaint.setColor(mBorderColor);
        mBorderPaint.setStrokeWidth(mBorderWidth);

        // CLAMP repeats the edge pixels outside the bitmap instead of tiling it.
        mBitmapShader = new BitmapShader(mBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        mBitmapPaint.setAntiAlias(true);
        mBitmapPaint.setShader(mBitmapShader);

        mBitmapHeight = mBitmap.getHeight();
        mBitmapWidth = mBitmap.getWidth();

        updateShaderMatrix();
        invalidate();
    }

    private void updateShaderMatrix() {
        // Passing null resets the matrix to identity before the new scale and translation are
        // applied.
        mShaderMatrix.set(null);

        float scale;
        float dx;
        float dy;

        // Scales the bitmap height to diameterChoice - diameterChoice/6, e.g. 96 - 16 = 80 px.
        // That matches the image circle in onDraw with no border: 2 × (48 - 8). The translation
        // centres the image on the view centre, where onDraw draws that circle.
        scale = (float) (diameterChoice - diameterChoice/6) / (float) mBitmapHeight;

        // With a view 200 px wide and a 160×160 bitmap at diameter 96, scale is 80/160 = 0.5 and
        // dx = (200 − 80)/2 = 60.
        dx = (getWidth() - mBitmapWidth * scale) / 2f;
        dy = (getHeight() - mBitmapHeight * scale) / 2f;
        mShaderMatrix.setScale(scale, scale);

        // The translation is truncated to whole pixels before the matrix is attached to the
        // shader.
        mShaderMatrix.postTranslate((int) dx, (int) dy);
        mBitmapShader.setLocalMatrix(mShaderMatrix);
    }

    /**
     * Only triggers a redraw; the shader scale keeps the diameter used at the last setup.
     */
    public void setDiameterChoice(int diameterChoice) {
        this.diameterChoice = diameterChoice;
        invalidate();
    }

    /**
     * Returns the snapshot taken by the most recent updateRadius, or null if there was none.
     */
    public Bitmap getBitmapIS() {
        return bitmapIS;
    }
}
