/*
 * Parses the rhythm string into {duration, volume} pairs plus their summed duration, then lays
 * them out left to right on a grey middle line within the horizontal padding. A note head is
 * hollow from duration 2 up and has no stem from duration 4 up. A silent entry is drawn as a light
 * grey bar resting on the line.
 */
package tech.jalrenex.mg.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a rhythm ("duration~volume,..." as stored for RhythmicStructureMotif) across the width of
 * the view: each entry takes room in proportion to its duration; a sounding entry (volume > 0) is
 * a note head with a stem, a silent one a rest bar.
 */
public class DrawNoteChRS extends View {
    /**
     * Each array holds {duration, volume}; the volume is kept as a double only so that both values
     * fit in one array.
     */
    private final List<double[]> notes = new ArrayList<>();
    private double total;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public DrawNoteChRS(Context context) {
        this(context, null);
    }

    public DrawNoteChRS(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Entries with fewer than two '~' parts are skipped. A part that is not a number throws
     * NumberFormatException, which leaves the entries read so far in place and does not reach
     * invalidate. For example, "1~100,1~0,2~80" gives three entries and a total of 4.
     */
    public void setData(String data) {
        notes.clear();
        total = 0;
        if (data != null) {
            for (String entry : data.split(",")) {
                String[] v = entry.split("~");
                if (v.length < 2) continue;
                double duration = Double.parseDouble(v[0].trim());
                notes.add(new double[]{duration, Integer.parseInt(v[1].trim())});
                total += duration;
            }
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight();
        // Nothing is drawn when there is no data or before layout; the total check also keeps the
        // division below from using zero.
        if (total <= 0 || w <= 0 || h <= 0) return;
        float mid = h / 2;
        paint.setColor(Color.GRAY);
        paint.setStrokeWidth(Math.max(1, h / 40));
        canvas.drawLine(getPaddingLeft(), mid, getPaddingLeft() + w, mid, paint);
        float x = getPaddingLeft();
        float headH = h / 4, headW = headH * 1.4f;
        for (double[] note : notes) {
            // Each cell is the note's share of the width. With a total of 4 and w = 400, duration
            // 1 takes 100 px and duration 2 takes 200 px.
            float cell = (float) (note[0] / total * w);
            // The head sits half a cell in, but never more than one head width from the cell's
            // start, so long notes keep their head near the start of their cell.
            float cx = x + Math.min(cell / 2, headW);
            if (note[1] > 0) {
                paint.setColor(Color.WHITE);
                paint.setStyle(note[0] >= 2 ? Paint.Style.STROKE : Paint.Style.FILL);
                paint.setStrokeWidth(Math.max(1, h / 30));
                // The top works out to mid - headH/2, so the head is centred on the line.
                oval.set(cx - headW / 2, mid + headH / 2 - headH, cx + headW / 2, mid + headH / 2);
                canvas.drawOval(oval, paint);
                if (note[0] < 4) {
                    paint.setStyle(Paint.Style.FILL);
                    // The stem is a strip h/30 wide along the head's right edge, rising to 0.4 h
                    // above the line.
                    canvas.drawRect(cx + headW / 2 - h / 30, mid - h * 0.4f, cx + headW / 2, mid, paint);
                }
            } else {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.LTGRAY);
                // A rest bar has the head's width and a third of its height and sits on top of the
                // line.
                canvas.drawRect(cx - headW / 2, mid - headH / 3, cx + headW / 2, mid, paint);
            }
            x += cell;
        }
        paint.setStyle(Paint.Style.FILL);
    }
}
