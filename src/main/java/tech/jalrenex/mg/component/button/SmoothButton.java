/*
 * Draws a press-animated button on an ImageView: a rounded or pill-shaped face in the checked
 * colour, either filled or outlined, with an optional bitmap, centred bold text and an optional
 * border, all sized from the view's height. Styling comes from the SmoothCheckBox attribute set,
 * read once in init. onLayout stores the centre point that every draw step measures from. A touch
 * listener starts ValueAnimators on press and on release or cancel; they move the shared scale
 * factor mFloorScale toward 0.8 and back to 1, and each frame calls postInvalidate so onDraw
 * redraws the shrinking or growing shapes. The face and the border share one Paint, so each draw
 * step sets that paint's colour, width and style before using it.
 */
package tech.jalrenex.mg.component.button;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import tech.jalrenex.mg.R;
import tech.jalrenex.mg.core.data.Settings;
import tech.jalrenex.mg.util.DisplayInfo;

/**
 * 具有圆形边框和中间彩色的按钮
 */
public class SmoothButton extends ImageView {

    /**
     * Bundle key under which the superclass state is nested when the view saves and restores its
     * state.
     */
    private static final String                 KEY_INSTANCE_STATE   = "InstanceState";
    /**
     * In milliseconds; the scale animations run this long, and the colour animation on press runs
     * two thirds of it.
     */
    private static final int                    DEF_ANIM_DURATION = 100;       //默认动画时长
    private static final float                  TEXT_SIZE    = 14;          //文字大小
    /**
     * In dp; measureSize uses it when the parent does not fix the size exactly.
     */
    private static final int                    DEF_DRAW_SIZE = 25;       //默认尺寸大小
    private static final int                    COLOR_CHECKED = Color.parseColor("#FB4846");
    private static final int                    COLOR_UNCHECKED = Color.WHITE;
    private static final int                    COLOR_FLOOR_UNCHECKED = Color.parseColor("#DFDFDF");
    private static final int                    COLOR_TICK           = Color.WHITE;

    /**
     * Reset to zero on each press.
     */
    private float mDrewDistance;
    /**
     * Lengths of the two segments between mTickPoints, recomputed in onLayout from the measured
     * size.
     */
    private float mLeftLineDistance; //left check line distance
    private float mRightLineDistance; //right check line distance

    private int     mAnimDuration;      //动画时长
    /**
     * Width, height and centre are refreshed in onLayout, and the draw methods read them, so they
     * hold zero until the first layout.
     */
    private int     mWidth;             //自定义view宽度
    private int     mHeight;            //自定义view高度
    private Point   mCenterPoint;       //自定义view中心点
    private int     mFloorColor;        //底色
    private int     mTextColor;

    /**
     * Progress of the running colour animation: it goes 1 to 0 on press and 0 to 1 on release.
     */
    private float mScaleVal;
    /**
     * Scale applied to every drawn shape and to the text: 1 at rest, animated toward 0.8 on press
     * and back to 1 on release.
     */
    private float mFloorScale;

    private int     mUnCheckedColor;    //未选中时颜色
    /**
     * Copy of the XML floor colour taken in init, so the release animation still ends on that
     * colour after the press animation has overwritten mFloorColor.
     */
    private int     mFloorUnCheckedColor;

    private boolean mBorderBoolean;     //是否需要边框
    private float mBorderSize;      //边框尺寸
    private int     mBorderColor;
    private int     mCheckedColor;      //选中色
    private boolean mStrokeBoolean;     //是否需要描边
    /**
     * When true, the corner radius is replaced by half the width at draw time, giving a circle for
     * a square view and rounded ends for a wide one.
     */
    private boolean bOval;              //是否绘制为椭圆
    /**
     * When true, the touch listener skips both the press and the release animations.
     */
    private boolean noClick;              //是否禁用按下动画
    private int     mStrokeWidth;       //描边宽度
    /**
     * Corner radius in px; it starts equal to mStrokeWidth, and once bOval has overwritten it the
     * starting value does not come back.
     */
    private int     mRoundRect;         //圆角尺寸
    private float   mRadius;
    /**
     * Null means drawText draws nothing.
     */
    private String mText;
    /**
     * Held in px after init or setmTextSize; drawText multiplies it by mFloorScale on each draw.
     */
    private float   mTextSize;
    private int			tickColor;
    /**
     * Captured once in init from the left padding and used as the inset on all four sides of the
     * bitmap; later padding changes do not reach it.
     */
    private int     mPadding;
    private Paint mPaint;
    private Paint   mTextPaint;
    /**
     * Filled from the drawable by setImageDrawable and setImageResource; null means no image is
     * drawn.
     */
    private Bitmap  mBitmap;
    /**
     * Three points allocated once in init and only mutated in onLayout, so layout passes allocate
     * nothing.
     */
    private Point[] mTickPoints;
    /**
     * Shared by drawCenter and drawBorder, which each reset its colour, width and style.
     */
    private Paint   mFloorPaint;

    private DisplayInfo displayInfo;

    public SmoothButton(Context context) {
        this(context, null);
    }

    public SmoothButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Scale factors start at 1 before init runs, so the first draw shows the full-size shape.
     */
    public SmoothButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        displayInfo=new DisplayInfo(context);
        mRadius = 3;
        mScaleVal = 1;
        mFloorScale = 1;
        init(attrs);
    }

    /**
     * Same setup as the three-argument constructor, for API 21 and above, where the four-argument
     * View constructor exists.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SmoothButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        displayInfo=new DisplayInfo(context);
        mRadius = 3;
        mScaleVal = 1;
        mFloorScale = 1;
        init(attrs);
    }

    /**
     * 初始化自定义属性
     */
    private void init(AttributeSet attrs) {
        // Each attribute missing from XML falls back to the default passed with it.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.SmoothCheckBox);
        tickColor = typedArray.getColor(R.styleable.SmoothCheckBox_scb_color_tick, COLOR_TICK);
        mAnimDuration = typedArray.getInt(R.styleable.SmoothCheckBox_scb_duration, DEF_ANIM_DURATION);
        mFloorColor = typedArray.getColor(R.styleable.SmoothCheckBox_scb_color_unchecked_stroke, COLOR_FLOOR_UNCHECKED);
        mCheckedColor = typedArray.getColor(R.styleable.SmoothCheckBox_scb_color_checked, COLOR_CHECKED);
        mUnCheckedColor = typedArray.getColor(R.styleable.SmoothCheckBox_scb_color_unchecked, COLOR_UNCHECKED);
        // Defaults to 0 px, which makes the face span the whole view and the corners square.
        mStrokeWidth = typedArray.getDimensionPixelSize(R.styleable.SmoothCheckBox_scb_stroke_width, 0);
        mStrokeBoolean = typedArray.getBoolean(R.styleable.SmoothCheckBox_scb_stroke, false);
        mText = typedArray.getString(R.styleable.SmoothCheckBox_scb_text);
        mTextColor = typedArray.getColor(R.styleable.SmoothCheckBox_scb_textColor, COLOR_UNCHECKED);
        mTextSize = typedArray.getFloat(R.styleable.SmoothCheckBox_scb_textSize, TEXT_SIZE);
        bOval = typedArray.getBoolean(R.styleable.SmoothCheckBox_scb_oval, false);
        noClick = typedArray.getBoolean(R.styleable.SmoothCheckBox_scb_noClick, false);
        mBorderBoolean = typedArray.getBoolean(R.styleable.SmoothCheckBox_scb_border_on, false);
        // The border size is used as a raw pixel stroke width; unlike the text size, it is not
        // multiplied by density.
        mBorderSize = typedArray.getFloat(R.styleable.SmoothCheckBox_scb_border_size, TEXT_SIZE);
        mBorderColor = typedArray.getColor(R.styleable.SmoothCheckBox_scb_border_color, COLOR_UNCHECKED);
        // The TypedArray must not be read after recycle, so every attribute is copied into a field
        // first.
        typedArray.recycle();
        // Sizes from XML and from setmTextSize are both in dp and are turned into the pixels the
        // paint expects.
        mTextSize = mTextSize * getResources().getDisplayMetrics().density;
        mRoundRect = mStrokeWidth;
        // Only the left padding is read; the other three sides are ignored.
        mPadding = getPaddingLeft();
        mFloorUnCheckedColor = mFloorColor;
        mFloorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mFloorPaint.setStyle(Paint.Style.FILL);
        mFloorPaint.setColor(mFloorColor);
        mFloorPaint.setStrokeWidth(mStrokeWidth);
        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setColor(mTextColor);
        mTextPaint.setTextSize(mTextSize);
        Typeface textTypeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
        mTextPaint.setTypeface(textTypeface);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mCheckedColor);
        mCenterPoint = new Point();
        mTickPoints = new Point[3];
        mTickPoints[0] = new Point();
        mTickPoints[1] = new Point();
        mTickPoints[2] = new Point();

        //按下和抬起时播放动画
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The masked action drops pointer-index bits, so a multi-touch down still matches
                // ACTION_DOWN only for the first finger.
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN: { //按下
                        if (!noClick) {
                            mDrewDistance = 0;
                            startCheckedAnimation();
                        }
                        break;
                    }
                    // Cancel is handled like up, so a gesture taken over by a parent still grows
                    // the shape back to full size.
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP: { //弹起
                        if (!noClick) {
                            startUnCheckedAnimation();
                        }
                        break;
                    }
                    default:
                        break;
                }
                // Returning false lets the event continue to the view's own touch handling, so
                // click listeners still fire.
                return false;
            }
        });
    }

    /** 保存实例的状态 */
    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();

        // Only the superclass state is stored; this view adds nothing of its own.
        bundle.putParcelable(KEY_INSTANCE_STATE, super.onSaveInstanceState());

        return bundle;
    }

    /** 恢复实例的状态 */
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // A Bundle is unwrapped to reach the nested superclass state; any other Parcelable is
        // passed to the superclass unchanged.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;

            bundle.getBoolean(KEY_INSTANCE_STATE);

            super.onRestoreInstanceState(bundle.getParcelable(KEY_INSTANCE_STATE));
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    /** 还原缩放比例 */
    private void reset() {
        mFloorScale = 1;
    }

    private int measureSize(int measureSpec) {
        // DEF_DRAW_SIZE dp converted to px, for example 50 px at density 2.
        int defaultSize = (int) (DEF_DRAW_SIZE * getResources().getDisplayMetrics().density);
        int size = View.MeasureSpec.getSize(measureSpec);
        int mode = View.MeasureSpec.getMode(measureSpec);
        switch (mode) {
            // An exact size from the parent is returned as it is.
            case View.MeasureSpec.EXACTLY:
                break;
            case View.MeasureSpec.AT_MOST:
                // Under AT_MOST the size never exceeds DEF_DRAW_SIZE dp, for example 75 px at
                // density 3.
                size = Math.min(defaultSize, size);
                break;
            case View.MeasureSpec.UNSPECIFIED:
                // With no limit from the parent, the default size is used.
                size = defaultSize;
                break;
            default:
                size = 0;
                break;
        }
        return size;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The superclass measurement runs first, but its result is replaced by the sizes from
        // measureSize.
        super.onMeasure(widthMeasureSpec,heightMeasureSpec);

        setMeasuredDimension(measureSize(widthMeasureSpec),
                measureSize(heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        mWidth = getMeasuredWidth();
        mHeight = getMeasuredHeight();

        // Integer halves, for example a 75 px width gives x = 37.
        mCenterPoint.x = mWidth / 2;
        mCenterPoint.y = mHeight / 2;

        // Points are set as fractions of thirtieths of the size; for 60x60 px they come out as
        // (14,28), (26,40) and (44,20).
        mTickPoints[0].x = Math.round(getMeasuredWidth() / 30f * 7);
        mTickPoints[0].y = Math.round(getMeasuredHeight() / 30f * 14);
        mTickPoints[1].x = Math.round(getMeasuredWidth() / 30f * 13);
        mTickPoints[1].y = Math.round(getMeasuredHeight() / 30f * 20);
        mTickPoints[2].x = Math.round(getMeasuredWidth() / 30f * 22);
        mTickPoints[2].y = Math.round(getMeasuredHeight() / 30f * 10);

        // For the 60 px example, the left segment is about 16.97 px and the right one about 26.91
        // px.
        mLeftLineDistance = (float) Math.sqrt(Math.pow(mTickPoints[1].x - mTickPoints[0].x, 2) +
                Math.pow(mTickPoints[1].y - mTickPoints[0].y, 2));
        mRightLineDistance = (float) Math.sqrt(Math.pow(mTickPoints[2].x - mTickPoints[1].x, 2) +
                Math.pow(mTickPoints[2].y - mTickPoints[1].y, 2));
    }

    /**
     * Order sets stacking: the face first, then the bitmap over it, the text over that, and the
     * border on top. super.onDraw is not called, so the image shows only through mBitmap.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        drawCenter(canvas);
        drawImage(canvas);
        drawText(canvas);
        if (mBorderBoolean) {
            drawBorder(canvas);
        }
    }

    /**
     * 绘制图片
     */
    private void drawImage(Canvas canvas) {
        if (mBitmap != null) {
            // Square of side 2 * scale * centre.y centred on the view, inset by half the stroke
            // and by mPadding; for 100x60 px, stroke 4, padding 6 and scale 1, it spans (28,8) to
            // (72,52).
            canvas.drawBitmap(mBitmap, null, new RectF(
                    mCenterPoint.x - mFloorScale * mCenterPoint.y + mStrokeWidth/2 + mPadding,
                    mCenterPoint.y - mFloorScale * mCenterPoint.y + mStrokeWidth/2 + mPadding,
                    mCenterPoint.x + mFloorScale * mCenterPoint.y - mStrokeWidth/2 - mPadding,
                    mCenterPoint.y + mCenterPoint.y * mFloorScale - mStrokeWidth/2 - mPadding), null);
        }
    }

    /**
     * 绘制文字
     */
    private void drawText(Canvas canvas) {
        if (mText != null) {
            // Scaling the text by mFloorScale makes it shrink and grow together with the face.
            mTextPaint.setTextSize(mTextSize * mFloorScale);
            Rect bounds = new Rect();
            mTextPaint.getTextBounds(mText, 0, mText.length(), bounds);
            // Horizontal centring uses the advance width, while vertical placement uses the
            // glyph-bounds height, so the baseline sits half the ink height below the centre.
            float drawTextStart = mTextPaint.measureText(mText);
            float drawTextHeight = bounds.height();
            // For example, with centre (50,30), a 40 px wide and 10 px tall text and stroke 4, the
            // text is drawn at (30,34).
            canvas.drawText(mText, mCenterPoint.x - (drawTextStart/2), mCenterPoint.y + drawTextHeight /2 - mStrokeWidth/4 , mTextPaint);
        }
    }

    /**
     * 绘制边框
     */
    private void drawBorder(Canvas canvas) {
        mFloorPaint.setColor(mBorderColor);
        mFloorPaint.setStrokeWidth(mBorderSize);

        // At scale 1 the rectangle spans the full width and height, inset by half the border so
        // the stroke stays inside; for 100x60 px the left edge is 50 - 20 - 30 = 0 before the
        // inset.
        float left = mCenterPoint.x - (mWidth - mHeight) / 2 - mFloorScale * mCenterPoint.y + mBorderSize / 2;
        float top = mCenterPoint.y - mFloorScale * mCenterPoint.y + mBorderSize / 2;
        float right = mCenterPoint.x + (mWidth - mHeight) / 2 + mFloorScale * mCenterPoint.y - mBorderSize / 2;
        float bottom = mCenterPoint.y + mCenterPoint.y * mFloorScale - mBorderSize / 2;

        mFloorPaint.setStyle(Paint.Style.STROKE);
        RectF rect = new RectF();
        rect.set(left, top, right, bottom);

        if (bOval) {
            mRoundRect = mWidth / 2;
        }

        // Both x and y radii use mRoundRect, so corners are circular arcs.
        canvas.drawRoundRect(rect, mRoundRect, mRoundRect, mFloorPaint);
    }

    /**
     * 绘制背景色
     */
    private void drawCenter(Canvas canvas) {
        // Colour, width and style are set on every call because drawBorder changes them on the
        // shared paint.
        mFloorPaint.setColor(mCheckedColor);
        mFloorPaint.setStrokeWidth(mStrokeWidth);
        // The face is inset by the whole stroke width, twice the image inset; for 100x60 px,
        // stroke 4 and scale 0.8, the left edge is 50 - 20 - 24 + 4 = 10.
        float left = mCenterPoint.x - (mWidth - mHeight) / 2 - mFloorScale * mCenterPoint.y + mStrokeWidth;
        float top = mCenterPoint.y - mFloorScale * mCenterPoint.y + mStrokeWidth;
        float right = mCenterPoint.x + (mWidth - mHeight) / 2 + mFloorScale * mCenterPoint.y - mStrokeWidth;
        float bottom = mCenterPoint.y + mCenterPoint.y * mFloorScale - mStrokeWidth;

        // With stroke on, only an outline of the checked colour is drawn; otherwise the face is
        // filled.
        if (mStrokeBoolean) {
            mFloorPaint.setStyle(Paint.Style.STROKE);
        } else {
            mFloorPaint.setStyle(Paint.Style.FILL);
        }

        RectF rect = new RectF();
        rect.set(left, top, right, bottom);

        if (bOval) {
            mRoundRect = mWidth / 2;
        }

        canvas.drawRoundRect(rect, mRoundRect, mRoundRect, mFloorPaint);
    }

    /**
     * 启动点击动画
     */
    private void startCheckedAnimation() {
        // 底色：未选中色——>选中色
        ValueAnimator animator = ValueAnimator.ofFloat(1, 0.0f);
        // Integer maths gives 66 ms for the default 100 ms duration.
        animator.setDuration(mAnimDuration/3*2);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mScaleVal = (float) animation.getAnimatedValue();
                //渐变
                mFloorColor = (int) getGradientColor(mUnCheckedColor, mCheckedColor, 1-mScaleVal);
                postInvalidate();
            }
        });
        animator.start();

        // 缩放：当前比例——>0.8
        ValueAnimator animatorTwo = ValueAnimator.ofFloat(mFloorScale, 0.8f);
        animatorTwo.setDuration(mAnimDuration);
        animatorTwo.setInterpolator(new LinearInterpolator());
        animatorTwo.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mFloorScale = (float) animation.getAnimatedValue();
                postInvalidate();
            }
        });
        animatorTwo.start();

        // Queues one more redraw once the press animation's duration has passed.
        drawTickDelayed();
    }

    /**
     * 抬起动画
     */
    private void startUnCheckedAnimation() {
        // 底色：选中色——>底色
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1.0f);
        animator.setDuration(mAnimDuration);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mScaleVal = (float) animation.getAnimatedValue();
                //渐变
                mFloorColor = (int) getGradientColor(mCheckedColor, mFloorUnCheckedColor, mScaleVal);
                postInvalidate();
            }
        });
        animator.start();

        // 缩放：当前比例——>1.0
        ValueAnimator animatorTwo = ValueAnimator.ofFloat(mFloorScale, 1.0f);
        animatorTwo.setDuration(mAnimDuration);
        animatorTwo.setInterpolator(new LinearInterpolator());
        animatorTwo.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mFloorScale = (float) animation.getAnimatedValue();
                postInvalidate();
            }
        });
        animatorTwo.start();
    }

    /** 延迟绘制 */
    private void drawTickDelayed() {
        // The runnable runs on the view's message queue after mAnimDuration ms and triggers a
        // single redraw.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                postInvalidate();
            }
        }, mAnimDuration);
    }

    /**
     * 两种颜色值之间渐变过滤
     */
    private static int getGradientColor(int start, int end, float rate) {
        // Each ARGB channel is interpolated linearly and truncated: rate 0 gives start, rate 1
        // gives end, and red 255 toward 0 at rate 0.25 gives 191.
        int a, r, g, b;
        int sA, sR, sG, sB;
        int eA, eR, eG, eB;
        sA = Color.alpha(start);
        sR = Color.red(start);
        sG = Color.green(start);
        sB = Color.blue(start);
        eA = Color.alpha(end);
        eR = Color.red(end);
        eG = Color.green(end);
        eB = Color.blue(end);

        a = (int) (sA * (1 - rate) + eA * rate);
        r = (int) (sR * (1 - rate) + eR * rate);
        g = (int) (sG * (1 - rate) + eG * rate);
        b = (int) (sB * (1 - rate) + eB * rate);

        return Color.argb(a, r, g, b);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The drawable is converted to a bitmap because onDraw draws only mBitmap and skips
        // ImageView's own drawing.
        mBitmap = Settings.getInstance().getBitmapFromDrawable(drawable);
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        // getDrawable returns the drawable that the superclass has just resolved from resId.
        mBitmap = Settings.getInstance().getBitmapFromDrawable(getDrawable());
    }


    public void setTextColor(int mTextColor) {
        this.mTextColor = mTextColor;
        mTextPaint.setColor(mTextColor);

        postInvalidate();
    }

    /**
     * Converts dp to px but does not invalidate; the new size shows on the next draw, when
     * drawText applies it.
     */
    public void setmTextSize(float mTextSize) {
        this.mTextSize = mTextSize * getResources().getDisplayMetrics().density;
    }

    public void setStrokeBoolean(boolean mStrokeBoolean) {
        this.mStrokeBoolean = mStrokeBoolean;

        // The release animation invalidates on each frame, which redraws the face in the new
        // style.
        startUnCheckedAnimation();
    }

    public void setText(String mText) {
        this.mText = mText;

        postInvalidate();
    }

    /**
     * In px, and used only when the border is on.
     */
    public void setBorderSize(float mBorderSize) {
        this.mBorderSize = mBorderSize;

        postInvalidate();
    }
}
