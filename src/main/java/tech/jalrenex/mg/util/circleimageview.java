/*
 * Draws the view's bitmap clipped to a circle, with an optional ring border, an optional
 * radial-gradient backdrop and an optional caption written along an arc over the top. Setting an
 * image or resizing the view runs setup. Setup builds two shaders over the same bitmap and
 * computes two geometries: a full-size circle, and a smaller inset circle that leaves room for the
 * caption. updateShaderMatrix then crop-scales and centres each shader over its circle. onDraw
 * uses the precomputed radii and paints, and picks the smaller circle whenever nameInstrument is
 * non-empty.
 */
package tech.jalrenex.mg.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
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

public class circleimageview extends ImageView {

    /*---------------------------------------------- ATRIBUTOS ---------------------------------------------------------*/

    private final ScaleType SCALE_TYPE = ScaleType.CENTER_CROP;

    /* ------------------------------------------ CONSTANTES ---------------------------------------------------------------*/
    private final int DEFAULT_BORDER_WIDTH = 0;
    private final int DEFAULT_BORDER_COLOR = Color.BLACK;
    private final int DEFAULT_FILL_COLOR = Color.TRANSPARENT;
    private final boolean DEFAULT_BORDER_OVERLAY = false;
    /**
     * The "1" rects, radius, matrix, shader and paint describe the reduced circle used when a name
     * is shown; the "2" set describes the full-size circle.
     */
    private final RectF mDrawableRect1 = new RectF();
    private final RectF mDrawableRect2 = new RectF();
    private final RectF mBorderRect1 = new RectF();
    private final RectF mBorderRect2 = new RectF();
    private final Matrix mShaderMatrix1 = new Matrix();
    private final Matrix mShaderMatrix2 = new Matrix();
    private final Paint mBitmapPaint1 = new Paint();
    private final Paint mBitmapPaint2 = new Paint();
    private final Paint mBorderPaint = new Paint();
    private final Paint mFillPaint = new Paint();
    private int mBorderColor = DEFAULT_BORDER_COLOR;
    private int mBorderWidth = DEFAULT_BORDER_WIDTH;
    //Estas dos variables se utilizan para dibujar el fondo degradado detras del circulo de imagen.
    private int mFillColor = DEFAULT_FILL_COLOR;
    private int mFillColor2 = DEFAULT_FILL_COLOR;
    private String nameInstrument = "";
    private Bitmap mBitmap;
    private BitmapShader mBitmapShader1;
    private BitmapShader mBitmapShader2;
    private ColorFilter mColorFilter;
    private float mDrawableRadius1;
    private float mDrawableRadius2;
    /**
     * Radius of the border stroke's centre line, shared by both layouts and also used as the
     * radius of the gradient backdrop.
     */
    private float mBorderRadius;
    private boolean mBorderOverlay;
    /**
     * mReady becomes true only in init; until then setup just sets mSetupPending. Field
     * initializers run after the ImageView constructor returns, so a setup reached from inside
     * that constructor would otherwise find the final paints still null.
     */
    private boolean mReady;
    private boolean mSetupPending;
    private int mBitmapWidth;
    private int mBitmapHeight;

    /*---------------------------------------------- CONSTRUCTORES ---------------------------------------------------------*/

    public circleimageview(Context context) {
        super(context);

        init();
    }

    public circleimageview(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public circleimageview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // mFillColor2 is never read from XML.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView, defStyle, 0);
        // Attribute values override the field defaults; getDimensionPixelSize delivers the border
        // width already in pixels.
        mBorderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_civ_border_width, DEFAULT_BORDER_WIDTH);
        mBorderColor = a.getColor(R.styleable.CircleImageView_civ_border_color, DEFAULT_BORDER_COLOR);
        mBorderOverlay = a.getBoolean(R.styleable.CircleImageView_civ_border_overlay, DEFAULT_BORDER_OVERLAY);
        mFillColor = a.getColor(R.styleable.CircleImageView_civ_fill_color, DEFAULT_FILL_COLOR);
        a.recycle();

        init();
    }

    private void init() {
        // Goes to the superclass directly because this class's setScaleType only validates and
        // never forwards, so the parent would otherwise keep its own scale type.
        super.setScaleType(SCALE_TYPE);
        mReady = true;

        // Replays a setup that was requested before mReady was set, such as one triggered by an
        // image assigned during construction.
        if (mSetupPending) {
            setup();
            mSetupPending = false;
        }
    }

    @Override
    public ScaleType getScaleType() {
        return SCALE_TYPE;
    }

    /**
     * The type is fixed at CENTER_CROP, so a matching call changes nothing and any other type
     * throws.
     */
    @Override
    public void setScaleType(ScaleType scaleType) {
        if (scaleType != SCALE_TYPE) {
            throw new IllegalArgumentException(String.format("ScaleType %s not supported.", scaleType));
        }
    }

    /**
     * Passing false does nothing and is not forwarded to ImageView; only true throws.
     */
    @Override
    public void setAdjustViewBounds(boolean adjustViewBounds) {
        if (adjustViewBounds) {
            throw new IllegalArgumentException("adjustViewBounds not supported.");
        }
    }

    /*---------------------------------------------- METODO SOBRECARGADOS PARA EL DIBUJADO ---------------------------------------------------------*/

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBitmap == null) {
            return;
        }


        // mFillColor only switches the backdrop on; the shader replaces the paint colour. The
        // gradient runs from mFillColor2 at the centre to the background colour at 80% of the
        // radius, the border colour at 99% and background again at the edge, e.g. with radius 88
        // it blends toward the border colour between 70.4 and 87.1 px from the centre.
        if (mFillColor != Color.TRANSPARENT) {

            float cx = getWidth()/2.0f;
            float cy = getHeight()/2.0f;
            float radius = mBorderRadius;
            RadialGradient gradient = new RadialGradient(cx, cy, radius, new int[] {mFillColor2,getResources().getColor(R.color.colorBackground),mBorderColor,getResources().getColor(R.color.colorBackground)},new float[] {0,0.8f,0.99f,1},Shader.TileMode.CLAMP);
            mFillPaint.setShader(gradient);
            Path path = new Path();
            path.addCircle(cx,cy,radius, Path.Direction.CW);
            canvas.drawPath(path,mFillPaint);
        }


       //Si hay un nombre asignado, se dibuja el circulo de imagen reducido (mBitmapPaint1) para dejar sitio al nombre.
        if (!nameInstrument.equals("")) {
            canvas.drawCircle(getWidth() / 2.0f, getHeight() / 2.0f, mDrawableRadius1, mBitmapPaint1);

        } else {
            /*Sin nombre, se dibuja el circulo de imagen con la dimension completa (mBitmapPaint2).
             */
            canvas.drawCircle(getWidth() / 2.0f, getHeight() / 2.0f, mDrawableRadius2, mBitmapPaint2);

        }

        // The stroke is centred on mBorderRadius, so a 4 px border on a 180 px view covers 86 to
        // 90 px from the centre.
        if (mBorderWidth != 0) {
            canvas.drawCircle(getWidth() / 2.0f, getHeight() / 2.0f, mBorderRadius, mBorderPaint);
        }

        //Si hay un nombre asignado, se dibuja sobre un arco que envuelve al circulo de imagen.
        if (!nameInstrument.equals("")){

            RectF oval = new RectF();
            // The oval is a square of the view's width anchored at the top-left, so the arc
            // matches the circle only when the view is square.
            oval.set(0, 0, getWidth(), getWidth());

            Paint paint = new Paint();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(getResources().getColor(R.color.colorPrimary));
            Path path1 = new Path();
            // Text size and vertical offset are both width/6 with integer division, e.g. 30 px on
            // a 180 px view; the positive offset moves the baseline inward, to 60 px from the
            // centre there, with the glyphs rising outward from it.
            paint.setTextSize(getWidth()/6);
            paint.setTextAlign(Paint.Align.CENTER);
            // Canvas angles run clockwise from 3 o'clock, so starting at 135° and sweeping 270°
            // covers left, top and right and leaves the bottom quarter open; CENTER alignment with
            // zero horizontal offset centres the text at the arc's midpoint, the top.
            path1.addArc(oval, 135f, 270f);
            canvas.drawTextOnPath(nameInstrument, path1, 0, getWidth()/6, paint);
        }

    }

    /*---------------------------------------------- METODO SOBRECARGADOS PARA OBTENER EL AREA DE DIBUJADO ---------------------------------------------------------*/

    /**
     * Método sobrecargado para actualizar la configuración del circulo de imagen siempre que se modifique el tamaño de nuestra vista.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        super.onSizeChanged(w, h, oldw, oldh);
        // All circle geometry comes from getWidth and getHeight, so it is recomputed on every size
        // change; this call also completes setup when an image arrived before the view had a size.
        setup();
    }

    /*---------------------------------------------- GETTERS Y SETTERS ---------------------------------------------------------*/
    public int getBorderColor() {

        return mBorderColor;
    }

    public void setBorderColor(@ColorInt int borderColor) {

        // Equal colours return early to skip a redundant redraw; the paint is updated directly
        // because setup is not rerun.
        if (borderColor == mBorderColor) {
            return;
        }

        mBorderColor = borderColor;
        mBorderPaint.setColor(mBorderColor);
        invalidate();
    }

    public int getFillColor() {

        return mFillColor;
    }

    public void setFillColor(@ColorInt int fillColor) {

        if (fillColor == mFillColor) {
            return;
        }

        mFillColor = fillColor;
        mFillPaint.setColor(fillColor);
        invalidate();
    }

    /**
     * Only the gradient's centre colour; it shows nothing unless mFillColor is also
     * non-transparent.
     */
    public void setFillColor2(@ColorInt int fillColor){

        if (fillColor == mFillColor2){

            return;
        }
        mFillColor2 = fillColor;
        invalidate();
    }

    public int getFillColor2(){
        return mFillColor2;
    }

    public int getmBorderWidth() {
        return mBorderWidth;
    }

    public void setmBorderWidth(int mBorderWidth) {
        this.mBorderWidth = mBorderWidth;
    }

    public String getNameInstrument() {
        return nameInstrument;
    }

    public void setNameInstrument(String nameInstrument) {
        this.nameInstrument = nameInstrument;
        invalidate();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {

        super.setImageDrawable(drawable);
        // The drawable is converted to a bitmap because the BitmapShaders need one; a null result
        // makes onDraw draw nothing.
        mBitmap = Settings.getInstance().getBitmapFromDrawable(drawable);
        setup();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        // getDrawable returns the drawable the superclass loaded for resId.
        mBitmap = Settings.getInstance().getBitmapFromDrawable(getDrawable());
        setup();
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        if (cf == mColorFilter) {
            return;
        }

        // The same filter goes to both bitmap paints, so it applies whichever circle onDraw picks.
        mColorFilter = cf;
        mBitmapPaint1.setColorFilter(mColorFilter); //Pintar con el circulo imageview mBitmapPaint1 del nombre.
        mBitmapPaint2.setColorFilter(mColorFilter); //Pintar con el circulo imageview mBitmapPaint2 de la imagen.
        invalidate();
    }

    /*---------------------------------------------- OTROS METODOS ---------------------------------------------------------*/
    /**
     * Método configurar y preparar los objetos gráficos para poder dibujar la imagen en el canvas.
     */
    private void setup() {

        if (!mReady) {

            mSetupPending = true;
            return;
        }

        // With no size yet there is nothing to lay out; onSizeChanged calls setup again once the
        // view has dimensions.
        if (getWidth() == 0 && getHeight() == 0) {
            return;
        }

        // Without a bitmap, the redraw lets onDraw clear the old image and return early.
        if (mBitmap == null) {

            invalidate();
            return;
        }

        // Each layout needs its own shader because a shader holds a single local matrix and the
        // two circles scale differently.
        mBitmapShader1 = new BitmapShader(mBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);  //El primer "CLAMP" se aplica en horizontal y el segundo en vertical.
        mBitmapShader2 = new BitmapShader(mBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        mBitmapPaint1.setAntiAlias(true);
        mBitmapPaint1.setShader(mBitmapShader1);

        mBitmapPaint2.setAntiAlias(true);
        mBitmapPaint2.setShader(mBitmapShader2);

        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setAntiAlias(true);
        mBorderPaint.setColor(mBorderColor);
        mBorderPaint.setStrokeWidth(mBorderWidth);


        mFillPaint.setStyle(Paint.Style.FILL);
        mFillPaint.setAntiAlias(true);
        mFillPaint.setColor(mFillColor);

        mBitmapHeight = mBitmap.getHeight();
        mBitmapWidth = mBitmap.getWidth();

        // Full layout: unless mBorderOverlay is set, the image rect is inset by the border width
        // so the image ends at the border's inner edge, e.g. 4..176 and radius 86 in a 180 px view
        // with a 4 px border.
        mBorderRect2.set(0, 0, getWidth(), getHeight());
        mDrawableRect2.set(mBorderRect2);

        if (!mBorderOverlay) {
            mDrawableRect2.inset(mBorderWidth, mBorderWidth);
        }

        mDrawableRadius2 = Math.min(mDrawableRect2.height() / 2.0f, mDrawableRect2.width() / 2.0f);
        // Subtracting the border width keeps the whole stroke inside the view, e.g. (180 - 4) / 2
        // = 88.
        mBorderRadius = Math.min((mBorderRect2.height() - mBorderWidth) / 2.0f, (mBorderRect2.width() - mBorderWidth) / 2.0f);

        // Reduced layout: each margin is width/6 minus width/18 with integer division, even on the
        // top and bottom, e.g. 30 - 10 = 20 px on a 180 px view, giving 20..160 and radius 70, or
        // 66 after a 4 px border inset.
        mBorderRect1.set((getWidth()/6)-(getWidth()/18),(getWidth()/6)-(getWidth()/18),getWidth()-((getWidth()/6)-(getWidth()/18)),getHeight()-((getWidth()/6)-(getWidth()/18)));

        mDrawableRect1.set(mBorderRect1);

        if (!mBorderOverlay) {
            mDrawableRect1.inset(mBorderWidth, mBorderWidth);
        }

        mDrawableRadius1 = Math.min(mDrawableRect1.height() / 2.0f, mDrawableRect1.width() / 2.0f);

        // Needs the rects, bitmap size and freshly created shaders set above before computing the
        // matrices.
        updateShaderMatrix();
        invalidate();
    }

    /**
     * Método para actualizar la matriz de shader
     */
    private void updateShaderMatrix() {
        float scale1;
        float dx;
        float dy;

        mShaderMatrix1.set(null);
        mShaderMatrix2.set(null);


        // Comparing cross products avoids division. A bitmap relatively wider than the rect is
        // scaled to the rect's height and centred horizontally; otherwise it is scaled to the
        // width and centred vertically, so the rect is always covered. Example: 200x100 into
        // 140x140 scales by 1.4 to 280x140, dx = -70.
        if (mBitmapWidth * mDrawableRect1.height() > mDrawableRect1.width() * mBitmapHeight) {

            scale1 = mDrawableRect1.height() / (float) mBitmapHeight;
            dx = (mDrawableRect1.width() - mBitmapWidth * scale1) * 0.5f;
            dy = 0;

        } else {

            scale1 = mDrawableRect1.width() / (float) mBitmapWidth;
            dx = 0;
            dy = (mDrawableRect1.height() - mBitmapHeight * scale1) * 0.5f;

        }

        mShaderMatrix1.setScale(scale1, scale1);

        // The offset is truncated to whole pixels after adding 0.5, and the rect's left and top
        // shift the image from the view origin into the inset rect.
        mShaderMatrix1.postTranslate((int) (dx + 0.5f) + mDrawableRect1.left, (int) (dy + 0.5f) + mDrawableRect1.top);

        mBitmapShader1.setLocalMatrix(mShaderMatrix1);


        float scale2;

        // Same crop-and-centre computation for the full-size circle.
        if (mBitmapWidth * mDrawableRect2.height() > mDrawableRect2.width() * mBitmapHeight) {


            scale2 = mDrawableRect2.height() / (float) mBitmapHeight;
            dx = (mDrawableRect2.width() - mBitmapWidth * scale2) * 0.5f;
            dy = 0;

        } else {

            scale2 = mDrawableRect2.width() / (float) mBitmapWidth;
            dx = 0;
            dy = (mDrawableRect2.height() - mBitmapHeight * scale2) * 0.5f;
        }

        mShaderMatrix2.setScale(scale2, scale2);

        mShaderMatrix2.postTranslate((int) (dx + 0.5f) + mDrawableRect2.left, (int) (dy + 0.5f) + mDrawableRect2.top);

        mBitmapShader2.setLocalMatrix(mShaderMatrix2);
    }
}
