/*
 * Paints a faint 10 by 4 grid over what the parent TunerView draws, using the paint, resources and
 * size it inherits. It then has the subclass draw its trace inside a saved canvas state, so the
 * trace's transforms end with this call.
 */
package tech.jalrenex.mg.HummingTune;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import tech.jalrenex.mg.R;

//------------------------------------------------------------------------------------
// Draw a grid behind the trace of a tuner view
//------------------------------------------------------------------------------------
public abstract class Graticule extends TunerView
{
    private static final int COLUMNS = 10;
    private static final int ROWS = 4;

    protected Graticule(Context context, AttributeSet attrSet)
    {
        super(context, attrSet);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        paint.setStrokeWidth(1);
        paint.setAntiAlias(false);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(resources.getColor(R.color.colorSpinnerTransparent));
        // Alpha 48 of 255 keeps the grid faint; it goes back to 255 afterwards so the shared paint
        // is opaque again for drawTrace.
        paint.setAlpha(48);
        for (int i = 1; i < COLUMNS; i++)
            canvas.drawLine(width * i / COLUMNS, 0, width * i / COLUMNS, height, paint);
        for (int i = 1; i < ROWS; i++)
            canvas.drawLine(0, height * i / ROWS, width, height * i / ROWS, paint);
        paint.setAlpha(255);

        // The trace draws itself with its own translation
        canvas.save();
        drawTrace(canvas);
        canvas.restore();
    }

    protected abstract void drawTrace(Canvas canvas);
}
