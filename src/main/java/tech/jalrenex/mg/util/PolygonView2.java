/*
 * Draws a single triangle filled with a linear gradient, fading from the background color at one
 * vertex to the stroke color at the opposite side. The entry name of the view's resource id picks
 * both the triangle's shape and the gradient's direction, from polygonView1 through polygonView8.
 * For names 5 to 8 the triangle's size also depends on diameterChoice and mVolumeInstrument. The
 * view starts out GONE, and the setters change colors or size before the next redraw.
 */
package tech.jalrenex.mg.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import tech.jalrenex.mg.R;

/**
 * The shape is rebuilt on every onDraw from the current fields, so the setters only need to store
 * values and invalidate.
 */
public class PolygonView2 extends View {


    private final int DEFAULT_VIEW_SIZE = 96;
    /**
     * Volume scale, where 127 gives the full diameterChoice length; for example 63.5 gives half of
     * it.
     */
    private float mVolumeInstrument = 127;
    /**
     * Length in pixels of the scaled edge of the diagonal triangles, before the volume scaling.
     */
    private int diameterChoice = 96;
    private RectF mInnerRectF;
    private int mViewSize;
    private Paint mFillPaint;
    private Paint mBackgroundPaint;
    private int mStrokeColor = Color.CYAN;
    private int mBackgroundColor = Color.DKGRAY;
    private int mFillColor = Color.DKGRAY;

    public PolygonView2(Context context) {
        super(context);
        init(null, 0);
    }

    public PolygonView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public PolygonView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    /**
     * Initilizing the graphic objects
     */
    private void init(AttributeSet attrs, int defStyle) {
        // Load attributes
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.CircleView, defStyle, 0);
        // The view stays hidden until code elsewhere makes it visible.
        PolygonView2.this.setVisibility(View.GONE);
        // Colors are read by index from the CircleView styleable, so this overrides the field
        // defaults: white, cyan and dark gray apply when an attribute is absent.
        mBackgroundColor = a.getColor(0, Color.WHITE);
        mStrokeColor = a.getColor(3, Color.CYAN);
        mFillColor = a.getColor(1, Color.DKGRAY);
        a.recycle();

        // Background paint
        mBackgroundPaint = new Paint();
        mBackgroundPaint.setColor(mBackgroundColor);
        mBackgroundPaint.setStrokeWidth(1f);
        mBackgroundPaint.setStyle(Paint.Style.FILL);
        mBackgroundPaint.setAntiAlias(true);

        mFillPaint = new Paint();
        mFillPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mFillPaint.setStyle(Paint.Style.FILL);
        mFillPaint.setColor(mFillColor);

        mInnerRectF = new RectF();

    }

    /**
     * Invalidate paints()
     * Updates all paint objects to match attributes change
     */
    private void invalidatePaints() {
        // onDraw builds its gradient directly from mBackgroundColor and mStrokeColor, so the
        // invalidate below is what makes a color change appear.
        mBackgroundPaint.setColor(mBackgroundColor);
        mFillPaint.setColor(mFillColor);

        invalidate();
    }

    /**
     * resolveSize returns 96 when the spec is unspecified, the smaller of 96 and the limit for
     * AT_MOST, and the given size for EXACTLY; for example, AT_MOST 200 gives 96 and EXACTLY 200
     * gives 200.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Try for a size based on our default
        int w = resolveSize(DEFAULT_VIEW_SIZE, widthMeasureSpec);
        int h = resolveSize(DEFAULT_VIEW_SIZE, heightMeasureSpec);

        // Square size fitting inside the measured bounds
        mViewSize = (Math.min(w, h));
        setMeasuredDimension(w, h);
    }


    /**
     * Each name check is a separate if, so when a name contains several of the keys, the last
     * matching block decides the gradient and path.
     */
    @Override
    protected void onDraw(Canvas canvas) {

        mInnerRectF.set(0, 0, mViewSize, mViewSize);
        mInnerRectF.offset((getWidth() - mViewSize) / 2, (getHeight() - mViewSize) / 2);

        // The default runs from bottom center to top center and is the one polygonView1 uses. In
        // every case the gradient starts at the triangle's apex with the background color and ends
        // at the opposite edge with the stroke color, clamped beyond those points.
        LinearGradient mStrokeLinearGradient = new LinearGradient(getWidth() / 2f, getHeight(), getWidth() / 2f, 0, mBackgroundColor, mStrokeColor, Shader.TileMode.CLAMP);
        if (getResources().getResourceName(this.getId()).contains("polygonView2"))
            mStrokeLinearGradient = new LinearGradient(getWidth() / 2f, 0, getWidth() / 2f, getHeight(), mBackgroundColor, mStrokeColor, Shader.TileMode.CLAMP);
        if (getResources().getResourceName(this.getId()).contains("polygonView3"))
            mStrokeLinearGradient = new LinearGradient(getWidth(), getHeight() / 2f, 0, getHeight() / 2f, mBackgroundColor, mStrokeColor, Shader.TileMode.CLAMP);
        if (getResources().getResourceName(this.getId()).contains("polygonView4"))
            mStrokeLinearGradient = new LinearGradient(0, getHeight() / 2f, getWidth(), getHeight() / 2f, mBackgroundColor, mStrokeColor, Shader.TileMode.CLAMP);
        if (getResources().getResourceName(this.getId()).contains("polygonView5"))
            mStrokeLinearGradient = new LinearGradient(getWidth(), getHeight(), 0, 0, mBackgroundColor, mStrokeColor, Shader.TileMode.CLAMP);
        if (getResources().getResourceName(this.getId()).contains("polygonView6"))
            mStrokeLinearGradient = new LinearGradient(0, getHeight(), getWidth(), 0, mBackgroundColor, mStrokeColor, Shader.TileMode.CLAMP);
        if (getResources().getResourceName(this.getId()).contains("polygonView7"))
            mStrokeLinearGradient = new LinearGradient(0, 0, getWidth(), getHeight(), mBackgroundColor, mStrokeColor, Shader.TileMode.CLAMP);
        if (getResources().getResourceName(this.getId()).contains("polygonView8"))
            mStrokeLinearGradient = new LinearGradient(getWidth(), 0, 0, getHeight(), mBackgroundColor, mStrokeColor, Shader.TileMode.CLAMP);


        Paint polygonGradientPaint = new Paint();
        polygonGradientPaint.setAntiAlias(true);
        polygonGradientPaint.setShader(mStrokeLinearGradient);
        polygonGradientPaint.setStrokeWidth(5);
        // FILL_AND_STROKE with width 5 grows the filled shape by 2.5 pixels on each side of its
        // outline.
        polygonGradientPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        Path path = new Path();
        // A name that matches no key leaves the path empty, so nothing is drawn.
        if (getResources().getResourceName(this.getId()).contains("polygonView1")) {
            path.reset();
            path.moveTo(getWidth() / 2f, getHeight());
            path.lineTo(0, 0);
            path.lineTo(getWidth(), 0);
            path.close();
        }
        if (getResources().getResourceName(this.getId()).contains("polygonView1")) {
            path.reset();
            path.moveTo(getWidth() / 2f, getHeight());
            path.lineTo(0, 0);
            path.lineTo(getWidth(), 0);
            path.close();
        }
        if (getResources().getResourceName(this.getId()).contains("polygonView2")) {
            path.reset();
            path.moveTo(getWidth() / 2f, 0);
            path.lineTo(0, getHeight());
            path.lineTo(getWidth(), getHeight());
            path.close();
        }
        if (getResources().getResourceName(this.getId()).contains("polygonView3")) {
            path.reset();
            path.moveTo(getWidth(), getHeight() / 2f);
            path.lineTo(0, 0);
            path.lineTo(0, getHeight());
            path.close();
        }
        if (getResources().getResourceName(this.getId()).contains("polygonView4")) {
            path.reset();
            path.moveTo(0, getHeight() / 2f);
            path.lineTo(getWidth(), 0);
            path.lineTo(getWidth(), getHeight());
            path.close();
        }
        // Corner triangle with its apex at the bottom-right corner. The other two vertices sit on
        // the top and left edges at distance d = diameterChoice * volume / 127 / sqrt(2) from the
        // top-left corner; for example, 96 and 127 give about 67.9 pixels. The 3 pixel inset keeps
        // those vertices, with their half-stroke, inside the view.
        if (getResources().getResourceName(this.getId()).contains("polygonView5")) {
            path.reset();
            path.moveTo(getWidth(), getHeight());
            path.lineTo((float) Math.sqrt((Math.pow((diameterChoice * mVolumeInstrument / 127), 2) / 2)), 3);
            path.lineTo(3, (float) Math.sqrt((Math.pow((diameterChoice * mVolumeInstrument / 127), 2) / 2)));
            path.close();
        }
        // Mirror of the polygonView5 shape: apex at the bottom-left, with the two short vertices
        // measured from the top-right corner.
        if (getResources().getResourceName(this.getId()).contains("polygonView6")) {
            path.reset();
            path.moveTo(0, getHeight());
            path.lineTo((float) ((getWidth() - Math.sqrt((Math.pow((diameterChoice * mVolumeInstrument / 127), 2) / 2)))), 3);
            path.lineTo(getWidth() - 3, (float) Math.sqrt((Math.pow((diameterChoice * mVolumeInstrument / 127), 2) / 2)));
            path.close();
        }
        // Apex at the top-left, with the two short vertices measured back from the bottom-right
        // corner by the same volume-scaled distance.
        if (getResources().getResourceName(this.getId()).contains("polygonView7")) {
            path.reset();
            path.moveTo(0, 0);
            path.lineTo((float) ((getWidth() - Math.sqrt((Math.pow((diameterChoice * mVolumeInstrument / 127), 2) / 2)))), getHeight() - 3);
            path.lineTo(getWidth() - 3, (float) ((getHeight() - Math.sqrt((Math.pow((diameterChoice * mVolumeInstrument / 127), 2) / 2)))));
            path.close();
        }
        // Apex at the top-right, with the two short vertices measured from the bottom-left corner.
        if (getResources().getResourceName(this.getId()).contains("polygonView8")) {
            path.reset();
            path.moveTo(getWidth(), 0);
            path.lineTo(3, (float) ((getHeight() - Math.sqrt((Math.pow((diameterChoice * mVolumeInstrument / 127), 2) / 2)))));
            path.lineTo((float) Math.sqrt((Math.pow((diameterChoice * mVolumeInstrument / 127), 2) / 2)), getHeight() - 3);
            path.close();
        }

        canvas.drawPath(path, polygonGradientPaint);

    }

    /*
     * Setting the stroke color
     *
     * @param0 color for the triangle
     */
    public void setStrokeColor(int strokeColor) {
        // The stroke color is used only as the far end of the gradient, which onDraw builds anew
        // on each pass.
        this.mStrokeColor = strokeColor;
        invalidatePaints();
    }

    /*
     * Setting the Volume of the Instrument
     *
     * @param0 volume for the triangle
     */
    public void setVolumeInstrument(float volumeInstrument) {
        // The value is not checked. It changes the corner triangles only the next time onDraw
        // runs, because no invalidate is requested here.
        this.mVolumeInstrument = volumeInstrument;
    }

    /*
     * Control Color Tonality of the Triangle
     *
     * @param0 color for the triangle
     */
    public void setColorTonalityType(int colorTonality) {
        // The background color is the gradient's starting color at the apex, and it also becomes
        // the background paint's color.
        this.mBackgroundColor = colorTonality;
        invalidatePaints();
    }


    /**
     * Only the corner triangles for names 5 to 8 read this value, through the volume-scaled
     * distance.
     */
    public void setDiameterChoice(int diameterChoice) {
        this.diameterChoice = diameterChoice;
        invalidate();
    }

}
