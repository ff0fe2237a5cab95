/*
 * Draws a settings dial as an ImageView: twelve coloured pie sectors for the keys, spaced 30
 * degrees apart with C at the top and the rest following clockwise. The sector for the selected
 * key is drawn with a larger radius. Depending on Settings.getTypeOfGeneration(), the middle of
 * the dial shows either two half-disc tonality sectors with text labels, or one sector per modal
 * pattern, where patterns found in the possible-pattern map are drawn longer. Each key sector is
 * then labelled along its arc. onMeasure stores the square size that onDraw scales everything
 * from. updateRadius rewrites the radius factors that onDraw reads, requests a redraw and stores
 * the drawing cache in a static bitmap.
 */
package tech.jalrenex.mg.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import tech.jalrenex.mg.R;
import tech.jalrenex.mg.core.data.Settings;

/**
 * View based on the CircleView attributes for building elements of the settings screen,
 * such as the circle of fifths, tonality type and modal patterns.
 */

public class SettingGenerator extends ImageView {
    /**
     * Preferred width and height in pixels, handed to resolveSize in onMeasure. It takes effect
     * only when the parent does not force an exact size.
     */
    private final int DEFAULT_VIEW_SIZE = 100;
    private int DEFAULT_STROKE_COLOR = Color.CYAN;
    /**
     * Radius factor for a key sector that is not selected. onDraw turns a factor f into the pixel
     * radius Rdefault*(1+f). The label colour test in onDraw also compares each key factor against
     * this exact value.
     */
    private float DEFAULT_FILL_RADIUS = 0.55f;
    /**
     * Factor that updateRadius gives the one selected key. With Rdefault 110 px, the sector grows
     * from 170.5 px (factor 0.55) to 192.5 px.
     */
    private float DEFAULT_ACTIV_RADIUS = 0.75f;
    /**
     * Tonality half discs use a negative factor when not selected, so they sit inside Rdefault.
     * With Rdefault 110 px this gives 93.5 px, and the selected factor 0 gives exactly 110 px.
     */
    private float DEFAULT_RADIUS_TonalityType = -0.15f;
    private float DEFAULT_ACTIV_RADIUS_TonalityType = 0f;

    /**
     * Snapshot of the drawing cache taken after the last radius update.
     */
    private static Bitmap bitmapGS;

    private Paint mMinor;   // paint circle of fifth for minor
    private Paint mMajor;   // paint circle of fifth for major
    /**
     * In onDraw this paint is only read for its stroke width, which insets the bounding square.
     * Its colour comes from the styled attribute at index 3.
     */
    private Paint mStrokePaint;

    /**
     * Fill paints for the twelve key sectors. init sets each one's colour from its own colour
     * resource, and onDraw pairs them one to one with the sector rectangles.
     */
    private Paint cPaint;
    private Paint aFlatPaint;
    private Paint aPaint;
    private Paint bPaint;

    private Paint fFlatPaint;
    private Paint fPaint;
    private Paint dFlatPaint;
    private Paint dPaint;
    private Paint cFlatPaint;
    private Paint gFlatPaint;
    private Paint gPaint;
    private Paint ePaint;


    /**
     * The rectangle enclosing the circles. Computed in onDraw.
     */
    private RectF mInnerRectF;

    /**
     * Side of the square the dial is fitted into: the smaller of the measured width and height. It
     * stays 0 until onMeasure runs, and onDraw derives every radius from it.
     */
    private int mViewSize;
    private int mStrokeColor = DEFAULT_STROKE_COLOR;
    /**
     * Offset in degrees that getAngle adds to every start angle. The shown code never changes it
     * from 0.
     */
    private int tilt = 0;

    /**
     * Overall scale: Rdefault is half of mViewSize times this value.
     */
    private float mFillRadius = DEFAULT_FILL_RADIUS;
    /**
     * Per-key radius factors, in the same semitone order as the tonalityKey labels and the
     * updateRadius indices 0 to 11. updateRadius resets all of them to the default before it
     * raises one.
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
    private float mRadiusAb = DEFAULT_FILL_RADIUS;
    private float mRadiusB = DEFAULT_FILL_RADIUS;
    /**
     * Factors for the two tonality half discs. updateRadius raises at most one of them, depending
     * on the tonality string it receives.
     */
    private float mRadiusMinor = DEFAULT_RADIUS_TonalityType;
    private float mRadiusMajor = DEFAULT_RADIUS_TonalityType;
//Constructor

    public SettingGenerator(Context context) {
        super(context);
        init(null, 0);
    }

    public SettingGenerator(Context context , AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public SettingGenerator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    /**
     * Shared set-up for all three constructors. It reads the styled attributes, creates one fill
     * paint per sector from colour resources, and enables the drawing cache. When called with null
     * attrs, obtainStyledAttributes falls back to theme values or the given defaults.
     */
    private void init(AttributeSet attrs, int defStyle) {
        // Load attributes from resources
        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CircleView, defStyle, 0);
        // Index 3 supplies the stroke colour; index 2 is read below for every radius factor.
        mStrokeColor = a.getColor(3, DEFAULT_STROKE_COLOR);
        mFillRadius = a.getFloat(2, DEFAULT_FILL_RADIUS);
        // All twelve key factors and the fill scale read the same attribute at index 2. A value
        // set there gives every sector the same starting radius, and it only stays in effect until
        // updateRadius first runs.
        mRadiusC = a.getFloat(2, DEFAULT_FILL_RADIUS);
        mRadiusCb = a.getFloat(2, DEFAULT_FILL_RADIUS);
        mRadiusD = a.getFloat(2, DEFAULT_FILL_RADIUS);
        mRadiusDb = a.getFloat(2, DEFAULT_FILL_RADIUS);
        mRadiusE = a.getFloat(2, DEFAULT_FILL_RADIUS);
        mRadiusF = a.getFloat(2, DEFAULT_FILL_RADIUS);
        mRadiusFb = a.getFloat(2, DEFAULT_FILL_RADIUS);
        mRadiusG = a.getFloat(2, DEFAULT_FILL_RADIUS);
        mRadiusGb = a.getFloat(2, DEFAULT_FILL_RADIUS);
        mRadiusA = a.getFloat(2, DEFAULT_FILL_RADIUS);
        mRadiusAb = a.getFloat(2, DEFAULT_FILL_RADIUS);
        mRadiusB = a.getFloat(2, DEFAULT_FILL_RADIUS);
        // The tonality factors also read index 2. They keep -0.15 only when that attribute is
        // unset.
        mRadiusMinor = a.getFloat(2, DEFAULT_RADIUS_TonalityType);
        mRadiusMajor = a.getFloat(2, DEFAULT_RADIUS_TonalityType);
        // Every value must be read before recycle; the TypedArray must not be used afterwards.
        a.recycle();
        // Set up a default stroke Paint object
        mStrokePaint = new Paint();
        mStrokePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mStrokePaint.setStyle(Paint.Style.STROKE);
        mStrokePaint.setColor(mStrokeColor);


// Creating a cPaint denote color of circle C
        cPaint = new Paint();
        cPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        cPaint.setStyle(Paint.Style.FILL);
        cPaint.setColor(getResources().getColor(R.color.colorC));
// Creating a cFlatPaint denote color of circle C sharp
        cFlatPaint = new Paint();
        cFlatPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        cFlatPaint.setStyle(Paint.Style.FILL);
        cFlatPaint.setColor(getResources().getColor(R.color.colorCdi));
// Creating a dPaint denote color of circle D
        dPaint = new Paint();
        dPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        dPaint.setStyle(Paint.Style.FILL);
        dPaint.setColor(getResources().getColor(R.color.colorD));
// Creating a dFlatPaint denote color of circle D sharp
        dFlatPaint = new Paint();
        dFlatPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        dFlatPaint.setStyle(Paint.Style.FILL);
        dFlatPaint.setColor(getResources().getColor(R.color.colorDdi));
// Creating a ePaint denote color of circle E
        ePaint = new Paint();
        ePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        ePaint.setStyle(Paint.Style.FILL);
        ePaint.setColor(getResources().getColor(R.color.colorE));
// Creating a fPaint denote color of circle F
        fPaint = new Paint();
        fPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        fPaint.setStyle(Paint.Style.FILL);
        fPaint.setColor(getResources().getColor(R.color.colorF));
// Creating a fFlatPaint denote color of circle F sharp
        fFlatPaint = new Paint();
        fFlatPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        fFlatPaint.setStyle(Paint.Style.FILL);
        fFlatPaint.setColor(getResources().getColor(R.color.colorFdi));
// Creating a gPaint denote color of circle G
        gPaint = new Paint();
        gPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        gPaint.setStyle(Paint.Style.FILL);
        gPaint.setColor(getResources().getColor(R.color.colorG));
// Creating a gFlatPaint denote color of circle G sharp
        gFlatPaint = new Paint();
        gFlatPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        gFlatPaint.setStyle(Paint.Style.FILL);
        gFlatPaint.setColor(getResources().getColor(R.color.colorGdi));
// Creating a aPaint denote color of circle A
        aPaint = new Paint();
        aPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        aPaint.setStyle(Paint.Style.FILL);
        aPaint.setColor(getResources().getColor(R.color.colorA));
// Creating a aFlatPaint denote color of circle A sharp
        aFlatPaint = new Paint();
        aFlatPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        aFlatPaint.setStyle(Paint.Style.FILL);
        aFlatPaint.setColor(getResources().getColor(R.color.colorAdi));
// Creating a bPaint denote color of circle B
        bPaint = new Paint();
        bPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        bPaint.setStyle(Paint.Style.FILL);
        bPaint.setColor(getResources().getColor(R.color.colorB));



// Creating a mMinor denote color of circle of fifths for minor
        mMinor = new Paint();
        // Fill for the half disc that onDraw places on the right side of the dial.
        mMinor.setFlags(Paint.ANTI_ALIAS_FLAG);
        mMinor.setStyle(Paint.Style.FILL);
        mMinor.setColor(getResources().getColor(R.color.colorMinor));
// Creating a mMajor denote color of circle of fifths for major
        mMajor = new Paint();
        mMajor.setFlags(Paint.ANTI_ALIAS_FLAG);
        mMajor.setStyle(Paint.Style.FILL);
        mMajor.setColor(getResources().getColor(R.color.colorMajor));

        // Set up a default InnerRectF object
        mInnerRectF = new RectF();

        // Required so that getDrawingCache in updateRadius can return a bitmap of this view.
        setDrawingCacheEnabled(true);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The ImageView measurement runs first, but setMeasuredDimension below overrides its
        // result.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // resolveSize returns the parent's size for EXACTLY, min(100, size) for AT_MOST and 100
        // for UNSPECIFIED. For example, AT_MOST 80 gives 80.
        int measuredWidth = resolveSize(DEFAULT_VIEW_SIZE, widthMeasureSpec);
        int measuredHeight = resolveSize(DEFAULT_VIEW_SIZE, heightMeasureSpec);

        // The dial needs a square, so the shorter side is used. The measured dimensions themselves
        // may stay rectangular.
        mViewSize = Math.min(measuredWidth, measuredHeight);
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    /**
     * Draw display settings
     *
     * @param canvas the canvas to draw on.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        try {
            //// Draw the inner rectangle
            // This rectangle is the one enclosing our circles.
            mInnerRectF.set(0, 0, mViewSize, mViewSize);    // coordinates of left upper corner and right lower corner
            // Centres the square in the view. For example, a 500x300 view gives mViewSize 300 and
            // an offset of (100, 0).
            mInnerRectF.offset((getWidth() - mViewSize) / 2, (getHeight() - mViewSize) / 2);

            // The stroke is drawn in the middle of this rectangle. Half of it is thus
            // outside the mInnerRectF, so shrink the rectangle by half the stroke width.
            int halfStrokeSize = (int) ((mStrokePaint.getStrokeWidth() / 2.0f) + 0.5f);
            // mStrokePaint keeps the default stroke width of 0, so halfStrokeSize rounds to 0 and
            // this inset leaves the rectangle unchanged.
            mInnerRectF.inset(halfStrokeSize, halfStrokeSize);

            ////Draw circle of fifths
            // center of the circles
            float X0 = mInnerRectF.centerX();
            float Y0 = mInnerRectF.centerY();

            //get default radius for circle of fifths
            float Rdefault = (mViewSize / 2) * mFillRadius;
            //get radius for chords
            float RadiusC = mRadiusC * Rdefault + Rdefault;
            // Each radius is Rdefault*(1+factor). Because mViewSize/2 is integer division,
            // mViewSize 400 with fill 0.55 gives Rdefault 110 px, so a default sector is 170.5 px.
            float RadiusCb = mRadiusCb * Rdefault + Rdefault;
            float RadiusD = mRadiusD * Rdefault + Rdefault;
            float RadiusDb = mRadiusDb * Rdefault + Rdefault;
            float RadiusE = mRadiusE * Rdefault + Rdefault;
            float RadiusF = mRadiusF * Rdefault + Rdefault;
            float RadiusFb = mRadiusFb * Rdefault + Rdefault;
            float RadiusG = mRadiusG * Rdefault + Rdefault;
            float RadiusGb = mRadiusGb * Rdefault + Rdefault;
            float RadiusA = mRadiusA * Rdefault + Rdefault;
            float RadiusAb = mRadiusAb * Rdefault + Rdefault;
            float RadiusB = mRadiusB * Rdefault + Rdefault;
            // tonality type
            float RadiusMinor = mRadiusMinor * Rdefault + Rdefault;
            float RadiusMajor = mRadiusMajor * Rdefault + Rdefault;


            // Each rectangle is the bounding square of a circle with that key's radius around (X0,
            // Y0), as drawArc and addArc require.
            RectF pointC = new RectF();
            pointC.set(X0 - RadiusC, Y0 - RadiusC, X0 + (RadiusC), Y0 + (RadiusC));

            RectF pointCb = new RectF();
            pointCb.set(X0 - RadiusCb, Y0 - RadiusCb, X0 + (RadiusCb), Y0 + (RadiusCb));

            RectF pointD = new RectF();
            pointD.set(X0 - RadiusD, Y0 - RadiusD, X0 + (RadiusD), Y0 + (RadiusD));

            RectF pointDb = new RectF();
            pointDb.set(X0 - RadiusDb, Y0 - RadiusDb, X0 + (RadiusDb), Y0 + (RadiusDb));

            RectF pointE = new RectF();
            pointE.set(X0 - RadiusE, Y0 - RadiusE, X0 + (RadiusE), Y0 + (RadiusE));

            RectF pointF = new RectF();
            pointF.set(X0 - RadiusF, Y0 - RadiusF, X0 + (RadiusF), Y0 + (RadiusF));

            RectF pointFb = new RectF();
            pointFb.set(X0 - RadiusFb, Y0 - RadiusFb, X0 + (RadiusFb), Y0 + (RadiusFb));

            RectF pointG = new RectF();
            pointG.set(X0 - RadiusG, Y0 - RadiusG, X0 + (RadiusG), Y0 + (RadiusG));

            RectF pointGb = new RectF();
            pointGb.set(X0 - RadiusGb, Y0 - RadiusGb, X0 + (RadiusGb), Y0 + (RadiusGb));

            RectF pointA = new RectF();
            pointA.set(X0 - RadiusA, Y0 - RadiusA, X0 + (RadiusA), Y0 + (RadiusA));

            RectF pointAb = new RectF();
            pointAb.set(X0 - RadiusAb, Y0 - RadiusAb, X0 + (RadiusAb), Y0 + (RadiusAb));

            RectF pointB = new RectF();
            pointB.set(X0 - RadiusB, Y0 - RadiusB, X0 + (RadiusB), Y0 + (RadiusB));


            // Angles run clockwise from the positive x axis. C spans 256 to 284, centred on 270
            // (straight up), and each next key starts 30 degrees later. A sweep of 28 leaves a
            // 2-degree gap, and useCenter true fills a pie wedge.
            canvas.drawArc(pointC, getAngle(256), 28, true, cPaint);
            canvas.drawArc(pointCb, getAngle(286), 28, true, cFlatPaint);
            canvas.drawArc(pointD, getAngle(316), 28, true, dPaint);
            canvas.drawArc(pointDb, getAngle(346), 28, true, dFlatPaint);
            canvas.drawArc(pointE, getAngle(16), 28, true, ePaint);
            canvas.drawArc(pointF, getAngle(46), 28, true, fPaint);
            canvas.drawArc(pointFb, getAngle(76), 28, true, fFlatPaint);
            canvas.drawArc(pointG, getAngle(106), 28, true, gPaint);
            canvas.drawArc(pointGb, getAngle(136), 28, true, gFlatPaint);
            canvas.drawArc(pointA, getAngle(166), 28, true, aPaint);
            canvas.drawArc(pointAb, getAngle(196), 28, true, aFlatPaint);
            canvas.drawArc(pointB, getAngle(226), 28, true, bPaint);
            // true selects the tonality-type view; false selects the modal-pattern view.
            if (Settings.getInstance().getTypeOfGeneration()) {
                RectF pointMinor = new RectF();
                pointMinor.set(X0 - RadiusMinor, Y0 - RadiusMinor, X0 + (RadiusMinor), Y0 + (RadiusMinor));
                RectF pointMajor = new RectF();
                pointMajor.set(X0 - RadiusMajor, Y0 - RadiusMajor, X0 + (RadiusMajor), Y0 + (RadiusMajor));
                // The minor sector covers 272 to 448 (the right half, centred on 0), and the major
                // sector covers 92 to 268 (the left half). Each is 176 degrees, leaving 2-degree
                // gaps at top and bottom.
                canvas.drawArc(pointMinor, getAngle(272), 176, true, mMinor);
                canvas.drawArc(pointMajor, getAngle(92), 176, true, mMajor);
                // circle of fifths , minor,
                Paint mStrokePaint4 = new Paint();
                mStrokePaint4.setFlags(Paint.ANTI_ALIAS_FLAG);
                mStrokePaint4.setStyle(Paint.Style.FILL);
                // The text is drawn in the opposite half's colour so that it contrasts with the
                // sector it sits on.
                mStrokePaint4.setColor(getResources().getColor(R.color.colorMajor));

                final Path path4 = new Path();

                // Text size scales with Rdefault, so the labels keep their proportion on any view
                // size.
                mStrokePaint4.setTextSize(Rdefault / 5);
                mStrokePaint4.setTextAlign(Paint.Align.CENTER);

                path4.addArc(pointMinor, getAngle(272), 176);
                // The label follows the sector's outer arc, centred by Align.CENTER. The positive
                // vOffset of Rdefault/5 moves it toward the centre, because the arc runs
                // clockwise.
                canvas.drawTextOnPath(Settings.getInstance().getContext().getString(R.string.String8), path4,
                        0, (Rdefault / 5), mStrokePaint4);
                // circle of fifths  major,
                Paint mStrokePaint6 = new Paint();
                mStrokePaint6.setFlags(Paint.ANTI_ALIAS_FLAG);
                mStrokePaint6.setStyle(Paint.Style.FILL);
                mStrokePaint6.setColor(getResources().getColor(R.color.colorMinor));

                final Path path6 = new Path();

                mStrokePaint6.setTextSize(Rdefault / 5);
                mStrokePaint6.setTextAlign(Paint.Align.CENTER);

                path6.addArc(pointMajor, getAngle(92), 176);
                canvas.drawTextOnPath(Settings.getInstance().getContext().getString(R.string.String9), path6,
                        0, (Rdefault / 5), mStrokePaint6);
            } else {
                // Row i of the name data supplies the key in column 0, and the same row of
                // getModalPatternsColor() supplies the fill colour.
                final String[][] modalPatternsName = Settings.getInstance().getModalPatternsNameData();
                final HashMap modalpossiblePattern = Settings.getInstance().getModalpossiblePattern();
                // With n patterns each slot is 360/n degrees and step is slot/n. For n = 4: angle
                // 90, step 22.5, shift 33.75, so the first MoveAngle is 213.75.
                float angle = 360f / modalPatternsName.length;                  //sector angle get like this
                float step = angle / modalPatternsName.length;          //step for draw modal pattern
                float MoveAngle = 270 - angle;                              //move for draw modal pattern
                float shift = 1.5f * step;
                MoveAngle = MoveAngle + shift;
                // MoveAngle drops by one slot per pattern, so the sectors are placed
                // counterclockwise. An empty name array draws no modal sectors.
                for (int i = 0; i < modalPatternsName.length; i++) {
                    float ModalLengthDraw = 0.0f;
                    Iterator it3 = modalpossiblePattern.entrySet().iterator();
                    // A linear scan of the map's keys. Any key whose string equals this pattern's
                    // name lengthens the sector by 20 percent of Rdefault; repeated matches change
                    // nothing.
                    while (it3.hasNext()) {
                        Map.Entry currentPair3 = (Map.Entry) it3.next();
                        if (currentPair3.getKey().toString().equals(modalPatternsName[i][0])) {
                            ModalLengthDraw = Rdefault * 0.2f; // extra length of the sector for a possible pattern
                        }
                    }
                    RectF modalCircle = new RectF();
                    // Bounding square of radius Rdefault, plus the extra length for patterns found
                    // in the map.
                    modalCircle.set(X0 - (Rdefault) - ModalLengthDraw, Y0 - (Rdefault) - ModalLengthDraw, X0 + (Rdefault) + ModalLengthDraw, Y0 + (Rdefault) + ModalLengthDraw);
                    Paint mStrokePaint7 = new Paint();
                    mStrokePaint7.setFlags(Paint.ANTI_ALIAS_FLAG);
                    mStrokePaint7.setStyle(Paint.Style.FILL);
                    mStrokePaint7.setColor(Settings.getInstance().getModalPatternsColor()[i][0]);
                    // Starts one step before MoveAngle and sweeps angle-step. For n = 4, pattern 0
                    // covers 191.25 to 258.75, and the next pattern ends one step (22.5) before it
                    // starts.
                    canvas.drawArc(modalCircle, getAngle(MoveAngle - step), angle - step, true, mStrokePaint7);
                    // The same paint object is reused for the label: STROKE style with width 0
                    // draws hairline outlines of the glyphs.
                    mStrokePaint7.setStyle(Paint.Style.STROKE);
                    mStrokePaint7.setColor(getResources().getColor(R.color.navigationBarColor));
                    mStrokePaint7.setStrokeWidth(0);
                    mStrokePaint7.setTextSize(Rdefault / 14);
                    final Path path4 = new Path();
                    // The label path is a horizontal line from 5 px inside the left rim to the
                    // centre, pointing along 180 degrees before it is rotated.
                    float startCoordinate = X0 - (Rdefault) - ModalLengthDraw+5; // start coordinate
                    float endCoordinate = Y0;
                    path4.moveTo(startCoordinate, endCoordinate);
                    path4.lineTo(X0, Y0);
                    Matrix matrix = new Matrix();
                    float underRotate;
                    // rotation differs for an odd and an even number of elements
                    if (modalPatternsName.length / 2.0f > modalPatternsName.length / 2) {
                        underRotate = MoveAngle - step - (modalPatternsName.length / 2) * angle; // get rotate for odd
                    } else {
                        // For n = 4 and pattern 0: 213.75 - 33.75 - 1.5*90 = 45. The line at 180
                        // turned clockwise by 45 points at 225, the middle of that sector. Each
                        // later pattern's value is 90 lower, matching its sector.
                        underRotate = MoveAngle - shift - (modalPatternsName.length / 2 - 0.5f) * angle;  // get rotate for even
                    }
                    // Rotating about (X0, Y0) keeps the inner end of the line on the dial centre.
                    matrix.preRotate(getAngle(underRotate), X0, Y0);
                    path4.transform(matrix);
                    // The text before the first "~" in the pattern key must parse as an int index
                    // into the modalPatternsName string array. Otherwise parseInt or the array
                    // lookup throws, and the catch below ends the frame.
                    canvas.drawTextOnPath(getResources().getStringArray(R.array.modalPatternsName)[Integer.parseInt(modalPatternsName[i][0].split("~")[0])], path4,
                            0, 5, mStrokePaint7);
                    // Moves on to the next slot counterclockwise, one full sector angle further
                    // on.
                    MoveAngle = MoveAngle - angle;

                }

            }

            //  C chords
            android.util.Log.d("myLogs99", "mRadiusC = " + mRadiusC);
            Paint mStrokePaint16 = new Paint();
            mStrokePaint16.setFlags(Paint.ANTI_ALIAS_FLAG);
            mStrokePaint16.setStyle(Paint.Style.FILL);
            // The exact float comparison picks colorText for an unselected key and
            // colorBackgroundInstruments for a key whose factor differs, such as the one
            // updateRadius raised.
            int colorC = mRadiusC == DEFAULT_FILL_RADIUS ? getResources().getColor(R.color.colorText) : getResources().getColor(R.color.colorBackgroundInstruments);
            mStrokePaint16.setColor(colorC);

            final Path path16 = new Path();

            // Key labels are a little larger (Rdefault/6) than the modal labels (Rdefault/14).
            mStrokePaint16.setTextSize(Rdefault / 6);
            mStrokePaint16.setTextAlign(Paint.Align.CENTER);

            path16.addArc(pointC, getAngle(256), 28);
            // tonalityKey entries 0 to 11 label the sectors in the same order as the fill arcs
            // above, each along its own arc and start angle.
            canvas.drawTextOnPath(getResources().getStringArray(R.array.tonalityKey)[0], path16,
                    0, (Rdefault / 5), mStrokePaint16);
            // C# chords
            Paint mStrokePaint17 = new Paint();
            mStrokePaint17.setFlags(Paint.ANTI_ALIAS_FLAG);
            mStrokePaint17.setStyle(Paint.Style.FILL);


            int colorCb = mRadiusCb == DEFAULT_FILL_RADIUS ? getResources().getColor(R.color.colorText) : getResources().getColor(R.color.colorBackgroundInstruments);
            mStrokePaint17.setColor(colorCb);

            final Path path17 = new Path();

            mStrokePaint17.setTextSize(Rdefault / 6);
            mStrokePaint17.setTextAlign(Paint.Align.CENTER);

            path17.addArc(pointCb, getAngle(286), 28);
            canvas.drawTextOnPath(getResources().getStringArray(R.array.tonalityKey)[1], path17,
                    0, (Rdefault / 5), mStrokePaint17);


            //   D  chords
            Paint mStrokePaint18 = new Paint();
            mStrokePaint18.setFlags(Paint.ANTI_ALIAS_FLAG);
            mStrokePaint18.setStyle(Paint.Style.FILL);


            int colorD = mRadiusD == DEFAULT_FILL_RADIUS ? getResources().getColor(R.color.colorText) : getResources().getColor(R.color.colorBackgroundInstruments);
            mStrokePaint18.setColor(colorD);

            final Path path18 = new Path();

            mStrokePaint18.setTextSize(Rdefault / 6);
            mStrokePaint18.setTextAlign(Paint.Align.CENTER);

            path18.addArc(pointD, getAngle(316), 28);
            canvas.drawTextOnPath(getResources().getStringArray(R.array.tonalityKey)[2], path18,
                    0, (Rdefault / 5), mStrokePaint18);

            //   D# chords
            Paint mStrokePaint19 = new Paint();
            mStrokePaint19.setFlags(Paint.ANTI_ALIAS_FLAG);
            mStrokePaint19.setStyle(Paint.Style.FILL);


            int colorDb = mRadiusDb == DEFAULT_FILL_RADIUS ? getResources().getColor(R.color.colorText) : getResources().getColor(R.color.colorBackgroundInstruments);
            mStrokePaint19.setColor(colorDb);

            final Path path19 = new Path();

            mStrokePaint19.setTextSize(Rdefault / 6);
            mStrokePaint19.setTextAlign(Paint.Align.CENTER);

            path19.addArc(pointDb, getAngle(346), 28);
            canvas.drawTextOnPath(getResources().getStringArray(R.array.tonalityKey)[3], path19,
                    0, (Rdefault / 5), mStrokePaint19);

            //  E chords
            Paint mStrokePaint20 = new Paint();
            mStrokePaint20.setFlags(Paint.ANTI_ALIAS_FLAG);
            mStrokePaint20.setStyle(Paint.Style.FILL);


            int colorE = mRadiusE == DEFAULT_FILL_RADIUS ? getResources().getColor(R.color.colorText) : getResources().getColor(R.color.colorBackgroundInstruments);
            mStrokePaint20.setColor(colorE);

            final Path path20 = new Path();

            mStrokePaint20.setTextSize(Rdefault / 6);
            mStrokePaint20.setTextAlign(Paint.Align.CENTER);

            path20.addArc(pointE, getAngle(16), 28);
            canvas.drawTextOnPath(getResources().getStringArray(R.array.tonalityKey)[4], path20,
                    0, (Rdefault / 5), mStrokePaint20);

            //  F chords
            Paint mStrokePaint21 = new Paint();
            mStrokePaint21.setFlags(Paint.ANTI_ALIAS_FLAG);
            mStrokePaint21.setStyle(Paint.Style.FILL);


            int colorF = mRadiusF == DEFAULT_FILL_RADIUS ? getResources().getColor(R.color.colorText) : getResources().getColor(R.color.colorBackgroundInstruments);
            mStrokePaint21.setColor(colorF);

            final Path path21 = new Path();

            mStrokePaint21.setTextSize(Rdefault / 6);
            mStrokePaint21.setTextAlign(Paint.Align.CENTER);

            path21.addArc(pointF, getAngle(46), 28);
            canvas.drawTextOnPath(getResources().getStringArray(R.array.tonalityKey)[5], path21,
                    0, (Rdefault / 5), mStrokePaint21);

            //   F# chords
            Paint mStrokePaint22 = new Paint();
            mStrokePaint22.setFlags(Paint.ANTI_ALIAS_FLAG);
            mStrokePaint22.setStyle(Paint.Style.FILL);


            int colorFb = mRadiusFb == DEFAULT_FILL_RADIUS ? getResources().getColor(R.color.colorText) : getResources().getColor(R.color.colorBackgroundInstruments);
            mStrokePaint22.setColor(colorFb);

            final Path path22 = new Path();

            mStrokePaint22.setTextSize(Rdefault / 6);
            mStrokePaint22.setTextAlign(Paint.Align.CENTER);

            path22.addArc(pointFb, getAngle(76), 28);
            canvas.drawTextOnPath(getResources().getStringArray(R.array.tonalityKey)[6], path22,
                    0, (Rdefault / 5), mStrokePaint22);

            //   G chords
            Paint mStrokePaint23 = new Paint();
            mStrokePaint23.setFlags(Paint.ANTI_ALIAS_FLAG);
            mStrokePaint23.setStyle(Paint.Style.FILL);


            int colorG = mRadiusG == DEFAULT_FILL_RADIUS ? getResources().getColor(R.color.colorText) : getResources().getColor(R.color.colorBackgroundInstruments);
            mStrokePaint23.setColor(colorG);

            final Path path23 = new Path();

            mStrokePaint23.setTextSize(Rdefault / 6);
            mStrokePaint23.setTextAlign(Paint.Align.CENTER);

            path23.addArc(pointG, getAngle(106), 28);
            canvas.drawTextOnPath(getResources().getStringArray(R.array.tonalityKey)[7], path23,
                    0, (Rdefault / 5), mStrokePaint23);


            //   G# chords
            Paint mStrokePaint24 = new Paint();
            mStrokePaint24.setFlags(Paint.ANTI_ALIAS_FLAG);
            mStrokePaint24.setStyle(Paint.Style.FILL);


            int colorGb = mRadiusGb == DEFAULT_FILL_RADIUS ? getResources().getColor(R.color.colorText) : getResources().getColor(R.color.colorBackgroundInstruments);
            mStrokePaint24.setColor(colorGb);

            final Path path24 = new Path();

            mStrokePaint24.setTextSize(Rdefault / 6);
            mStrokePaint24.setTextAlign(Paint.Align.CENTER);

            path24.addArc(pointGb, getAngle(136), 28);
            canvas.drawTextOnPath(getResources().getStringArray(R.array.tonalityKey)[8], path24,
                    0, (Rdefault / 5), mStrokePaint24);


            // A chords
            Paint mStrokePaint25 = new Paint();
            mStrokePaint25.setFlags(Paint.ANTI_ALIAS_FLAG);
            mStrokePaint25.setStyle(Paint.Style.FILL);


            int colorA = mRadiusA == DEFAULT_FILL_RADIUS ? getResources().getColor(R.color.colorText) : getResources().getColor(R.color.colorBackgroundInstruments);
            mStrokePaint25.setColor(colorA);

            final Path path25 = new Path();

            mStrokePaint25.setTextSize(Rdefault / 6);
            mStrokePaint25.setTextAlign(Paint.Align.CENTER);

            path25.addArc(pointA, getAngle(166), 28);
            canvas.drawTextOnPath(getResources().getStringArray(R.array.tonalityKey)[9], path25,
                    0, (Rdefault / 5), mStrokePaint25);


            // A# chords
            Paint mStrokePaint26 = new Paint();
            mStrokePaint26.setFlags(Paint.ANTI_ALIAS_FLAG);
            mStrokePaint26.setStyle(Paint.Style.FILL);


            int colorAb = mRadiusAb == DEFAULT_FILL_RADIUS ? getResources().getColor(R.color.colorText) : getResources().getColor(R.color.colorBackgroundInstruments);
            mStrokePaint26.setColor(colorAb);


            final Path path26 = new Path();

            mStrokePaint26.setTextSize(Rdefault / 6);
            mStrokePaint26.setTextAlign(Paint.Align.CENTER);

            path26.addArc(pointAb, getAngle(196), 28);
            canvas.drawTextOnPath(getResources().getStringArray(R.array.tonalityKey)[10], path26,
                    0, (Rdefault / 5), mStrokePaint26);


            //   B chords
            Paint mStrokePaint27 = new Paint();
            mStrokePaint27.setFlags(Paint.ANTI_ALIAS_FLAG);
            mStrokePaint27.setStyle(Paint.Style.FILL);


            // The last key, B, follows the same colour rule as the others.
            int colorB = mRadiusB == DEFAULT_FILL_RADIUS ? getResources().getColor(R.color.colorText) : getResources().getColor(R.color.colorBackgroundInstruments);
            mStrokePaint27.setColor(colorB);

            final Path path27 = new Path();

            mStrokePaint27.setTextSize(Rdefault / 6);
            mStrokePaint27.setTextAlign(Paint.Align.CENTER);

            path27.addArc(pointB, getAngle(226), 28);
            // Index 11 is the last one read, so the tonalityKey array needs at least twelve
            // entries. A shorter array throws here, and the catch below ends the frame.
            canvas.drawTextOnPath(getResources().getStringArray(R.array.tonalityKey)[11], path27,
                    0, (Rdefault / 5), mStrokePaint27);


        } catch (Exception e) {
            // Any exception stops the frame; whatever was already drawn stays, and the rest of the
            // frame is not drawn.
            e.printStackTrace();
        }
    }

    /**
     * Adds the tilt to the angle; values above 359 are wrapped by 360.
     *
     * @return angle plus tilt
     */
    private float getAngle(float angle) {
        // Example: with a tilt of 20, an input of 346 gives 366, which wraps to 6.
        float angle1 = angle + tilt;
        // Only one wrap is applied, and only above 359. Negative results are passed on as they
        // are, and drawArc accepts them.
        if (angle1 > 359) {
            angle1 = angle1 - 360;
        }
        return angle1;
    }

    /**
     * Returns the bitmap from the most recent updateRadius call on any instance, because the field
     * is static. It is null before the first call.
     */
    public Bitmap getBitmapGS() {
        return bitmapGS;
    }

    public void updateRadius(int gFromRing, String TonalityType) { // gFromRing is the key value offset by 60

        // Example: 67 becomes 7, which selects mRadiusG. A result outside 0 to 11 leaves every key
        // at the default.
        gFromRing = gFromRing - 60;                                 // convert gFromRing to 0-11
        //set all radius to default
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
        mRadiusAb = DEFAULT_FILL_RADIUS;
        mRadiusB = DEFAULT_FILL_RADIUS;

        // All factors were reset above, so this chain raises at most one key sector.
        if (gFromRing == 0) mRadiusC = DEFAULT_ACTIV_RADIUS;
        else if (gFromRing == 1) mRadiusCb = DEFAULT_ACTIV_RADIUS;
        else if (gFromRing == 2) mRadiusD = DEFAULT_ACTIV_RADIUS;
        else if (gFromRing == 3) mRadiusDb = DEFAULT_ACTIV_RADIUS;
        else if (gFromRing == 4) mRadiusE = DEFAULT_ACTIV_RADIUS;
        else if (gFromRing == 5) mRadiusF = DEFAULT_ACTIV_RADIUS;
        else if (gFromRing == 6) mRadiusFb = DEFAULT_ACTIV_RADIUS;
        else if (gFromRing == 7) mRadiusG = DEFAULT_ACTIV_RADIUS;
        else if (gFromRing == 8) mRadiusGb = DEFAULT_ACTIV_RADIUS;
        else if (gFromRing == 9) mRadiusA = DEFAULT_ACTIV_RADIUS;
        else if (gFromRing == 10) mRadiusAb = DEFAULT_ACTIV_RADIUS;
        else if (gFromRing == 11) mRadiusB = DEFAULT_ACTIV_RADIUS;

        // Both tonality factors are reset before one is raised.
        mRadiusMajor = DEFAULT_RADIUS_TonalityType;// sets that radius for tonality type circle also to default
        mRadiusMinor = DEFAULT_RADIUS_TonalityType;
        // The comparison is exact and case-sensitive. Any other string leaves both half discs
        // small, and null throws a NullPointerException.
        if (TonalityType.equals("major"))
            mRadiusMajor = DEFAULT_ACTIV_RADIUS_TonalityType;
        else if (TonalityType.equals("minor"))
            mRadiusMinor = DEFAULT_ACTIV_RADIUS_TonalityType;
        // invalidate only schedules onDraw on the UI thread; the new factors take effect at that
        // draw.
        invalidate();
        // Overwrites the static snapshot shared by all instances, using the cache enabled in init.
        bitmapGS = getDrawingCache(true);
    }

}
