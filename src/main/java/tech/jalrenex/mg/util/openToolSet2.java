/*
 * Custom ImageView that draws a side tab with an arrow for an open or closed state. onDraw
 * replaces ImageView drawing without calling super: it fills a tab outline in colorBackground,
 * fills and strokes an inset shape with a gradient from colorPrimary_transparen to colorPrimary,
 * and strokes a chevron pointing left when open and right when closed. setOpen, update and
 * setDiameterChoice only request a redraw. setImageDrawable keeps the drawable as a bitmap and,
 * through setup, builds a BitmapShader scaled by updateShaderMatrix; setup is deferred until init
 * has run.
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

public class openToolSet2 extends ImageView {
    private Bitmap mBitmap;
    private int mBitmapWidth;
    private int mBitmapHeight;
    private BitmapShader mBitmapShader;
    private int mViewSize;
    private boolean mReady;
    private boolean mSetupPending;
    private final Matrix mShaderMatrix = new Matrix();
    private final Paint mBitmapPaint = new Paint();
    private boolean DEFAULT_OPEN = false;
    private final int DEFAULT_VIEW_SIZE=100;
    /**
     * Target image height used by updateShaderMatrix; the bitmap is scaled to this value minus 4
     * px.
     */
    private int diameterChoice = DEFAULT_VIEW_SIZE;
    private boolean mOpen = DEFAULT_OPEN;
    public openToolSet2(Context context) {
        super(context);
        init(null, 0);
    }

    public openToolSet2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public openToolSet2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    /**
     * The ImageView constructor can call setImageDrawable before init runs; setup then only sets
     * mSetupPending, and the deferred setup is run here. These two flags have no field
     * initializers, so the values set during the superclass constructor are kept.
     */
    private void init(AttributeSet attrs, int defStyle) {
        // Load attributes
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.CircleView, defStyle, 0);

        a.recycle();
        mReady = true;
        if (mSetupPending) {
            setup();
            mSetupPending = false;
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // resolveSize takes the exact size when the parent fixes it, at most 100 px when the
        // parent only gives a limit, and 100 px when the size is unconstrained; mViewSize is the
        // smaller side and is used for centering.
        int measuredWidth = resolveSize(DEFAULT_VIEW_SIZE, widthMeasureSpec);
        int measuredHeight = resolveSize(DEFAULT_VIEW_SIZE, heightMeasureSpec);
        mViewSize = Math.min(measuredWidth, measuredHeight);
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {

       // Создание шейдера
        float width = getWidth();
        float height = getHeight();

        // Both gradient stops use the same color, so the tab body is a solid fill.
        Shader shader = new LinearGradient(0, height / 2, width, height / 2, getResources().getColor(R.color.colorBackground), getResources().getColor(R.color.colorBackground), Shader.TileMode.CLAMP);
        // Создание Paint
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(shader);
        paint.setStyle(Paint.Style.FILL);

        // Создание Path
        Path path = new Path();
        // Outline is a strip a quarter of the width wide that bulges to full width around the
        // middle. For width 40 and height 400: the strip is 10 px wide, the bulge runs from y 120
        // to 280 at x 10, and it reaches full width from y 140 to 260.
        path.moveTo(0, 0);
        path.lineTo(0,height);
        path.lineTo(width/4,height);
        path.lineTo(width/4,height/2+width*2);
        path.lineTo(width,height/2+width*1.5f);
        path.lineTo(width,height/2-width*1.5f);
        path.lineTo(width/4,height/2-width*2);
        path.lineTo(width/4,0);
        path.close();

        // Рисование Path
        canvas.drawPath(path, paint);

        Shader shaderInner = new LinearGradient(0, height / 2, width, height / 2, getResources().getColor(R.color.colorPrimary_transparen), getResources().getColor(R.color.colorPrimary), Shader.TileMode.CLAMP);
        Paint paintInner = new Paint();
        paintInner.setAntiAlias(true);
        paintInner.setShader(shaderInner);
        // The inner shape is inset by a tenth of the width along x = width/10 and inside the
        // bulge, and is filled and stroked with a stroke a twentieth of the width wide; for width
        // 40 that is a 4 px inset and a 2 px stroke.
        paintInner.setStrokeWidth(width/5/4);
        paintInner.setStyle(Paint.Style.FILL_AND_STROKE);

        // Создание Path
        Path pathInner = new Path();
        pathInner.moveTo(width/5/2, width/5/2);
        pathInner.lineTo(width/5/2,height/2-width*2+width/5/4);
        pathInner.lineTo(width-width/5/2,height/2-width*1.5f+width/5/2);
        pathInner.lineTo(width-width/5/2,height/2+width*1.5f-width/5/2);
        pathInner.lineTo(width/5/2,height/2+width*2-width/5/4);
        pathInner.lineTo(width/5/2,height-width/5/2);
        pathInner.close();

        Paint paintStroke = new Paint();
        paintStroke.setAntiAlias(true);
        paintStroke.setShader(shader);
        paintStroke.setStrokeWidth(width/5/2);
        paintStroke.setStyle(Paint.Style.STROKE);
        Path pathStroke = new Path();
        pathStroke.reset();
        // Стрелка: направление зависит от mOpen
        if (mOpen) {
            pathStroke.moveTo(width - width / 4, height / 2 + (width / 3));
            pathStroke.lineTo(width / 4, height / 2);
            pathStroke.lineTo(width - (width / 4), height / 2 - (width / 3));
        } else {
            pathStroke.moveTo(width / 4, height / 2 + (width / 3));
            pathStroke.lineTo(width - (width / 4), height / 2);
            pathStroke.lineTo(width / 4, height / 2 - (width / 3));
        }

        // Рисование Path
        canvas.drawPath(pathInner,paintInner);
        canvas.drawPath(pathStroke,paintStroke);
    }


    public void setOpen(boolean openClose){
        mOpen = openClose;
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
    /**
     * Returns early before init has run, while the view still has no size, or when there is no
     * bitmap; in these cases no shader is built.
     */
    private void setup() {
        if (!mReady) {
            mSetupPending = true;
            return;
        }

        if (getWidth() == 0 && getHeight() == 0) {
            return;
        }

        if(mBitmap == null){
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

        float scale;
        float dx = 0;
        float dy = 0;

        // Scale depends only on bitmap height: with diameterChoice 100 and a 48 px tall, 48 px
        // wide bitmap, scale is 96 / 48 = 2.0. With mViewSize 100 the offsets are (100 - 96) / 2 =
        // 2 px in both x and y. The offsets are truncated to whole pixels.
        scale = (float)(diameterChoice-4) / (float) mBitmapHeight;

        dx = ((float) mViewSize - scale*mBitmapWidth) * 0.5f;
        dy = ((float) mViewSize - scale*mBitmapHeight) * 0.5f;

        mShaderMatrix.setScale(scale, scale);
        mShaderMatrix.postTranslate((int) (dx), (int) (dy));

        mBitmapShader.setLocalMatrix(mShaderMatrix);

    }

    /**
     * Only redraws; the shader matrix picks up the new value the next time setup runs, which
     * happens when a drawable is set.
     */
    public void setDiameterChoice(int d){
        diameterChoice = d;
        invalidate();
    }
}
