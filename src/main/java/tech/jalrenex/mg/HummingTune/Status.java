/*
 * Status bar view that always draws a separator along its top edge. Once audio state is assigned,
 * it also draws one row of labels: the sample rate, the transpose setting when it is nonzero, and
 * one word for each enabled mode. Labels run left to right, with each one's measured width plus
 * trailing spaces added to a running offset. Nothing wraps. The layout values come from
 * onSizeChanged, which must run before drawing.
 */
package tech.jalrenex.mg.HummingTune;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Locale;

import tech.jalrenex.mg.R;

//------------------------------------------------------------------------------------
// Show status items at bottom of screen
//------------------------------------------------------------------------------------------
public class Status extends View
{
    /**
     * Shared audio state that is read on each draw. Until it is set, only the separator appears.
     */
    protected HummingTuneActivity.Audio audio;
    private   Paint paint = new Paint();
    private   Resources resources = getResources();
    private   int width, height, margin;

    public Status(Context context, AttributeSet attrSet)
    {
        super(context, attrSet);
    }

    @Override
    protected void onSizeChanged (int w, int h, int oldw, int oldh)
    {
        width  = w;
        height = h;
        // The left margin is 1/32 of the width, for example 30 px on a 960 px view.
        margin = width / 32;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // Draw the line above status text
        paint.setStrokeWidth(3);
        paint.setColor(resources.getColor(android.R.color.darker_gray));
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawLine(0, 0, width, 0, paint);

        if (audio == null)
            return;

        paint.setStrokeWidth(1);
        paint.setColor(resources.getColor(android.R.color.primary_text_light));
        // Text is half the bar's height and sits on a baseline two thirds of the way down. In a 48
        // px bar, that means 24 px text at y = 32.
        paint.setTextSize(height / 2);
        paint.setStyle(Paint.Style.FILL);

        // Translate to lower position and print status items in turn
        String text;
        float  offset;

        canvas.translate(0, 2 * height / 3);

        // Sample rate
        text = String.format(Locale.getDefault(), resources.getString(R.string.sample_rate),
                audio.sample);
        canvas.drawText(text, margin, 0, paint);
        // Two trailing spaces separate the sample rate from the next item.
        offset = margin + paint.measureText(text + "  ");

        // Transpose display
        if (audio.transpose != 0)
        {
            // Entry labels and entry values are parallel arrays. The value whose integer equals
            // audio.transpose selects the label at the same index.
            String[] transposeText = resources.getStringArray(R.array.pref_transpose_entries);
            String[] transposeValue = resources.getStringArray(R.array.pref_transpose_entry_values);
            text = resources.getString(R.string.pref_transpose);
            canvas.drawText(text + ":", offset, 0, paint);
            offset += paint.measureText(text + ": ");
            // Falls back to the label itself when no entry matches
            int index = 0;
            for (String transposeVal : transposeValue) {
                // parseInt throws NumberFormatException if an entry value is not an integer.
                if (Integer.parseInt(transposeVal) == audio.transpose) {
                    text = transposeText[index];
                    break;
                }
                index++;
            }
            canvas.drawText(text, offset, 0, paint);
            offset += paint.measureText(text + "  ");
        }

        // Filter
        if (audio.filter)
        {
            // The mode flags follow in a fixed order: filter, downsample, zoom, lock, multiple,
            // screen, strobe. Each is separated from the next by one space.
            text = resources.getString(R.string.filter);
            canvas.drawText(text, offset, 0, paint);
            offset += paint.measureText(text + " ");
        }

        // Downsample
        if (audio.downsample)
        {
            text = resources.getString(R.string.downsample);
            canvas.drawText(text, offset, 0, paint);
            offset += paint.measureText(text + " ");
        }

        // Zoom
        if (audio.zoom)
        {
            text = resources.getString(R.string.zoom);
            canvas.drawText(text, offset, 0, paint);
            offset += paint.measureText(text + " ");
        }

        // Lock
        if (audio.lock)
        {
            text = resources.getString(R.string.lock);
            canvas.drawText(text, offset, 0, paint);
            offset += paint.measureText(text + " ");
        }

        // Multiple
        if (audio.multiple)
        {
            text = resources.getString(R.string.multiple);
            canvas.drawText(text, offset, 0, paint);
            offset += paint.measureText(text + " ");
        }

        // Screen
        if (audio.screen)
        {
            text = resources.getString(R.string.display);
            canvas.drawText(text, offset, 0, paint);
            offset += paint.measureText(text + " ");
        }

        // Strobe
        if (audio.strobe)
        {
            text = resources.getString(R.string.strobe);
            canvas.drawText(text, offset, 0, paint);
            offset += paint.measureText(text + " ");
        }
    }
}
