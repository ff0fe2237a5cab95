/*
 * Abstract base view that records its size and builds an outline rectangle and a clip rectangle
 * that both cover the whole view. Its onDraw does shared setup: it strokes a rounded outline with
 * a transparent colour, clips to clipRect and moves the origin to that rectangle's top left
 * corner.
 */
package tech.jalrenex.mg.HummingTune;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

//------------------------------------------------------------------------------------
// Parent for tuner views, with common attributes
//------------------------------------------------------------------------------------
public abstract class TunerView extends View
{
    protected HummingTuneActivity.Audio audio;
    protected Paint    paint = new Paint();
    protected int      width, height;
    protected Rect     clipRect;
    private   RectF    outlineRect;
    protected Resources resources = getResources();

    protected TunerView(Context context, AttributeSet attrSet)
    {
        super(context, attrSet);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        width      = w;
        height     = h;
        // Both rectangles are rebuilt on every size change. onDraw depends on them, so it needs a
        // layout pass first.
        outlineRect = new RectF(0, 0, width, height);
        clipRect   = new Rect(0, 0, width, height);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // Shared housekeeping tasks
        paint.setStrokeWidth(0);
        paint.setAntiAlias(true);
        paint.setColor(resources.getColor(android.R.color.transparent));
        paint.setStyle(Paint.Style.STROKE);
        // The paint colour is transparent, so this outline leaves no visible mark.
        canvas.drawRoundRect(outlineRect,10,10,paint);
        canvas.clipRect(clipRect);
        canvas.translate(clipRect.left, clipRect.top);
    }
}
