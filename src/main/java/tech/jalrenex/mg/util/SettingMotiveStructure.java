/*
 * Draws a pie with one slice per row of a table held in Settings storage, writes each row's first
 * column along its slice, and draws larger the rows whose names appear in a second list. onMeasure
 * pulls the table, the slice colors and that list from storage, so onDraw relies on a measure pass
 * having run. update refreshes only the list, redraws and keeps the drawing cache in a static
 * field that every instance shares.
 */
package tech.jalrenex.mg.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.LinkedList;

import tech.jalrenex.mg.R;
import tech.jalrenex.mg.core.data.Settings;
import tech.jalrenex.mg.core.data.structure.motive.MotiveStructure;

public class SettingMotiveStructure extends ImageView  {

    private int mViewSize, tilt = 0, lengthMS;
    private String [][] MS;
    private static Bitmap bitmapMS;
    private LinkedList<MotiveStructure> pMS;
    private int [] colorMS;

    public SettingMotiveStructure(Context context) {
        super(context);
        init(null, 0);
    }

    public SettingMotiveStructure(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public SettingMotiveStructure(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {

        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.CircleView, defStyle, 0);

        a.recycle();

       setDrawingCacheEnabled(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = resolveSize(100, widthMeasureSpec);
        int height = resolveSize(100, heightMeasureSpec);

        mViewSize = Math.min(width, height);

        // Row i supplies the label MS[i][0], and colorMS[i] supplies its fill, so colorMS needs at
        // least as many entries as MS has rows.
        MS = Settings.getInstance().MotiveStructureStorage().getMS();
        lengthMS = MS.length;
        pMS = Settings.getInstance().MotiveStructureStorage().getPMS();
        colorMS = Settings.getInstance().MotiveStructureStorage().getColorMS();

        setMeasuredDimension(width, height);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth()/2, h = getHeight()/2;
        // deg is each slice's share of the circle, and sdeg = deg/lengthMS is the gap cut from it.
        // With 4 rows, deg is 90, sdeg is 22.5 and startAngle is 281.25, so slice 0 starts at
        // 258.75, sweeps 67.5 and is centered on 292.5.
        float deg = 360f/(float)lengthMS;
        float sdeg = deg/(float)lengthMS;
        float radius = (mViewSize/2)*0.85f;
        float txtSize = mViewSize/30;
        float startAngle = sdeg/2 + 270;

        for(int i = 0; i < lengthMS; ++i){
            float pRadius = 0;
            // A row whose name matches any entry in pMS grows by 12 percent of the radius, and its
            // label gets colorTextScene instead of colorText.
            for(MotiveStructure p : pMS){
                if(p.getName().equals(MS[i][0])){
                    pRadius = radius*0.12f;
                }
            }
            RectF mArcC = new RectF();
            mArcC.set(w - radius - pRadius, h - radius - pRadius, w + radius + pRadius, h + radius + pRadius);
            Paint p = new Paint();
            p.setFlags(Paint.ANTI_ALIAS_FLAG);
            p.setStyle(Paint.Style.FILL);
            p.setColor(colorMS[i]);
            //Draw Arc
            canvas.drawArc(mArcC, getAngle(startAngle - sdeg), deg - sdeg, true, p);
            // Set Text
            p.setStyle(Paint.Style.STROKE);
            p.setColor(pRadius == 0 ? getResources().getColor(R.color.colorText) : getResources().getColor(R.color.colorTextScene));
            p.setStrokeWidth(0f);
            p.setTextSize(txtSize);
            Path pathTap = new Path();
            // The label path runs left to right, from just inside the slice's rim to the center,
            // and is then rotated about the center onto the slice.
            pathTap.moveTo(w - radius - pRadius + txtSize, h);
            pathTap.lineTo(w, h);
            Matrix mMatrix = new Matrix();
            // True only for an odd row count. For 4 rows, slice 0 turns by 281.25 - 33.75 - 1.5 *
            // 90 = 112.5 degrees, which moves the leftward line to 292.5, the middle of that
            // slice.
            if(lengthMS/2f > lengthMS/2){
                mMatrix.preRotate(getAngle(startAngle - sdeg - (lengthMS/2)*deg), w, h);
            } else {
                mMatrix.preRotate(getAngle(startAngle - 1.5f*sdeg - ((lengthMS/2-0.5f)*deg)), w, h);
            }
            pathTap.transform(mMatrix);
            canvas.drawTextOnPath(MS[i][0], pathTap, 0, 5, p);
            startAngle+=deg;
        }

    }

    /**
     * Removes 360 once from sums over 359, the same wrap used in SettingMelisma.
     */
    private float getAngle(float a) {
        float b = a + tilt;
        if (b > 359) {b = b - 360;}
        return b;
    }

    public Bitmap getBitmapMS(){
        return bitmapMS;
    }

    /**
     * Rereads only the enlarged-row list; the table and colors keep the values loaded in the last
     * measure pass.
     */
    public void update(){
        pMS = Settings.getInstance().MotiveStructureStorage().getPMS();
        invalidate();
        bitmapMS = getDrawingCache(true);
    }
}
