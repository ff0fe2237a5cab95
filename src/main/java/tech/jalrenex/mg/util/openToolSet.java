/*
 * Draws a vertical tab along the view's right edge entirely from paths: a solid background shape
 * that widens around the vertical middle, a gradient outline traced inside it, and a chevron whose
 * direction follows setOpen. onMeasure falls back to 100 px per side and keeps the smaller side in
 * mViewSize. setImageDrawable separately converts the drawable to a bitmap, and setup with
 * updateShaderMatrix scales a shader to diameterChoice centred in an mViewSize square.
 */
package tech.jalrenex.mg.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import tech.jalrenex.mg.R;
import tech.jalrenex.mg.core.data.Settings;

public class openToolSet extends ImageView {


    private int mViewSize;
    private Bitmap mBitmap;
    private BitmapShader mBitmapShader;
    private int mBitmapWidth;
    private int mBitmapHeight;
    private boolean mReady;
    private boolean mSetupPending;

    private final Matrix mShaderMatrix = new Matrix();
    private final Paint mBitmapPaint = new Paint();

    private boolean DEFAULT_OPEN = false;

    private final int DEFAULT_VIEW_SIZE = 100;

    /**
     * Target height in pixels, less 4, that updateShaderMatrix scales the bitmap to.
     */
    private int diameterChoice = 100;

    private boolean mOpen = DEFAULT_OPEN;

    public openToolSet(Context context) {
        super(context);
        init(null, 0);
    }

    public openToolSet(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public openToolSet(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        // Load attributes
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.CircleView, defStyle, 0);

        a.recycle();
        // Set only after the super constructor finishes, so a setImageDrawable reached during
        // construction marks setup as pending and it is replayed below.
        mReady = true;

        if (mSetupPending) {
            setup();
            mSetupPending = false;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Tamaño por defecto de DEFAULT_VIEW_SIZE px si el padre no impone otro.
        int w = resolveSize(DEFAULT_VIEW_SIZE, widthMeasureSpec);
        // resolveSize gives the spec size for EXACTLY, the smaller of 100 and the limit for
        // AT_MOST, and 100 for UNSPECIFIED; an exact width of 60 with at most 400 height yields
        // 60x100 and mViewSize 60.
        int h = resolveSize(DEFAULT_VIEW_SIZE, heightMeasureSpec);
        mViewSize = Math.min(w,h);

        setMeasuredDimension(w, h);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        float widthView = getWidth();
        float heightView = getHeight();
        float heightViewMedia = heightView / 2;
        // Both gradient ends are the background colour, so this fill is uniform.
        Shader shader = new LinearGradient(0, heightViewMedia, widthView, heightViewMedia,getResources().getColor(R.color.colorBackground),getResources().getColor(R.color.colorBackground), Shader.TileMode.CLAMP);

        Paint mShadowPaint = new Paint();
        mShadowPaint.setAntiAlias(true);
        mShadowPaint.setShader(shader);
        mShadowPaint.setStyle(Paint.Style.FILL);

        // With width W and middle M, the shape is a W/4 strip down the right edge plus a bulge
        // reaching x=0 between M-1.5W and M+1.5W and spanning M-2W to M+2W at x=3W/4; at W=40,
        // H=400 that is y 140..260 on the left and 120..280 at x=30.
        Path pathShadow = new Path();
        pathShadow.moveTo(widthView,0);
        pathShadow.lineTo(widthView,heightView);
        pathShadow.lineTo(widthView-(widthView/4),heightView);
        pathShadow.lineTo(widthView-(widthView/4),heightViewMedia+(widthView*2));
        pathShadow.lineTo(0,heightViewMedia+(widthView*1.5f));
        pathShadow.lineTo(0,heightViewMedia-(widthView*1.5f));
        pathShadow.lineTo(widthView-(widthView/4),heightViewMedia-(widthView*2));
        pathShadow.lineTo(widthView-(widthView/4),0);
        pathShadow.close();

        Shader shader1 = new LinearGradient(0,heightViewMedia,widthView,heightViewMedia,getResources().getColor(R.color.colorPrimary_transparen),getResources().getColor(R.color.colorPrimary), Shader.TileMode.CLAMP);

        Paint mLinea = new Paint();
        mLinea.setAntiAlias(true);
        mLinea.setShader(shader1);

        // Thicknesses scale with width: W/5 and W/20, e.g. 8 and 2 px at W=40.
        float thinkness60 = widthView/5f;
        float thinkness30 = thinkness60/4;

        mLinea.setStrokeWidth(thinkness30);
        mLinea.setStyle(Paint.Style.FILL_AND_STROKE);

        // The outline traces the background shape inset by W/10, and close() joins the last point
        // back to the start along the right side; FILL_AND_STROKE fills the enclosed area as well.
        Path pathLinea = new Path();
        pathLinea.moveTo(widthView-(thinkness60/2),(thinkness60/2));
        pathLinea.lineTo(widthView-(thinkness60/2),heightViewMedia-(widthView*2)+thinkness30);
        pathLinea.lineTo((thinkness60/2),heightViewMedia-(widthView*1.5f)+(thinkness60/2));
        pathLinea.lineTo((thinkness60/2),heightViewMedia+(widthView*1.5f)-(thinkness60/2));
        pathLinea.lineTo(widthView-(thinkness60/2),heightViewMedia+(widthView*2)-thinkness30);
        pathLinea.lineTo(widthView-(thinkness60/2),heightView-(thinkness60/2));
        pathLinea.close();


        Paint mArrow = new Paint();
        mArrow.setAntiAlias(true);

        mArrow.setShader(shader);

        // The chevron reuses the uniform background shader, stroked at W/10, so it stands out
        // against the outline drawn beneath it.
        mArrow.setStrokeWidth(thinkness60/2);
        mArrow.setStyle(Paint.Style.STROKE);

        Path pathAarrow = new Path();
        pathAarrow.reset();

        // Open puts the point on the right at x=3W/4, closed on the left at x=W/4; each arm spans
        // W/3 above and below the middle, about 13.3 px at W=40.
        if (mOpen){

            pathAarrow.moveTo((widthView/4),heightViewMedia+(widthView/3));
            pathAarrow.lineTo((widthView-(widthView/4)),heightViewMedia);
            pathAarrow.lineTo((widthView/4),heightViewMedia-(widthView/3));
        }else{

            pathAarrow.moveTo((widthView-(widthView/4)),heightViewMedia+(widthView/3));
            pathAarrow.lineTo((widthView/4),heightViewMedia);
            pathAarrow.lineTo((widthView-(widthView/4)),heightViewMedia-(widthView/3));
        }
        // Drawn back to front: background shape, then outline, then chevron.
        canvas.drawPath(pathShadow,mShadowPaint);
        canvas.drawPath(pathLinea,mLinea);
        canvas.drawPath(pathAarrow,mArrow);
    }

    public void setOpen(boolean open) {
        mOpen = open;
        invalidate();
    }

    public void update(){

        invalidate();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        mBitmap = Settings.getInstance().getBitmapFromDrawable(drawable);
        setup();
    }

    private void setup() {

        if (!mReady) {
            mSetupPending = true;
            return;
        }

        if (getWidth() == 0 && getHeight() == 0) {
            return;
        }

        if (mBitmap == null) {
            invalidate();
            return;
        }

        mBitmapShader = new BitmapShader(mBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        mBitmapPaint.setAntiAlias(true);
        mBitmapPaint.setShader(mBitmapShader);

        mBitmapHeight = mBitmap.getHeight();
        mBitmapWidth = mBitmap.getWidth();

        updateShaderMatrix();
        invalidate();
    }

    private void updateShaderMatrix() {

        mShaderMatrix.set(null);

        // The bitmap's height is scaled to diameterChoice minus 4, and dx and dy centre it in an
        // mViewSize square, truncated to whole pixels; diameterChoice 100 with a 48x48 bitmap and
        // mViewSize 100 gives scale 2, 96 px and offsets of 2.
        float scale = (diameterChoice-4)/ ((float) mBitmapHeight);
        float dx;
        float dy;

        dx = (mViewSize - (mBitmapWidth * scale)) / 2f;
        dy = (mViewSize - (mBitmapHeight * scale)) / 2f;

        mShaderMatrix.setScale(scale, scale);
        mShaderMatrix.postTranslate((int) dx, (int) dy);

        mBitmapShader.setLocalMatrix(mShaderMatrix);
    }

    /**
     * The new value reaches the shader matrix only at the next setup, which runs from
     * setImageDrawable.
     */
    public void setDiameterChoice(int diameterChoice) {
        this.diameterChoice = diameterChoice;
        invalidate();
    }
}
