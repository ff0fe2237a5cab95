// Stand-in (plain renderer): part of the sheet-music engine of midisheetmusicmemo, written from its
// callers. One track drawn as five lines with plain note marks; x grows linearly with the pulse.
package tech.jalrenex.mg.midisheetmusicmemo;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;

import java.util.ArrayList;

/** One staff: a track's notes laid out from pulse 0 to the end of its last measure. */
public class Staff {
    /** Diatonic step (C=0 ... B=6) of each pitch class; a sharp shares the step below. */
    private static final int[] STEP = {0, 0, 1, 1, 2, 3, 3, 4, 4, 5, 5, 6};
    private static final boolean[] BLACK = {false, true, false, true, false, false, true, false, true, false, true, false};

    /** The measure being shaded, Integer.MAX_VALUE for none. */
    public int shade_measure_idx = Integer.MAX_VALUE;
    /** The shaded x range (unzoomed), 1e20 for none. */
    public float shade_measure_x_begin = (float) 1e20;
    public float shade_measure_x_end = (float) 1e20;

    private final ArrayList<MidiNote> notes;
    private final TimeSignature time;
    private final KeySignature key;
    private final Clef clef;
    private final SheetData sd;
    private final float pulseWidth;
    private final int xStart;
    private final int measures;
    private final int lineGap;
    private final int top;
    private final int height;

    public Staff(ArrayList<MidiNote> notes, TimeSignature time, KeySignature key, int totalPulses,
                 float pulseWidth, SheetData sd) {
        this.notes = notes;
        this.time = time;
        this.key = key;
        this.sd = sd;
        this.pulseWidth = pulseWidth;
        long sum = 0;
        for (MidiNote n : notes) sum += n.getNumber();
        clef = notes.isEmpty() || sum / notes.size() >= 60 ? Clef.Treble : Clef.Bass;
        xStart = sd.getLeftMargin() + sd.KeySignatureWidth(key);
        measures = Math.max(1, (totalPulses + time.getMeasure() - 1) / time.getMeasure());
        lineGap = sd.getLineSpace() + sd.getLineWidth();
        top = 3 * sd.getNoteHeight();
        height = sd.getStaffHeight() + 6 * sd.getNoteHeight();
    }

    public int getHeight() { return height; }
    public int getMeasures() { return measures; }
    public Clef getClef() { return clef; }
    /** Width of the clef and key at the start of every line. */
    public int getStartWidth() { return xStart; }
    public float getMeasureWidth() { return time.getMeasure() * pulseWidth; }
    public int getWidth() { return (int) Math.ceil(xStart + measures * getMeasureWidth() + sd.getLeftMargin()); }

    public int getMeasureBeginPulse(int measure) { return measure * time.getMeasure(); }

    public int getMeasureIdxFromPulse(int pulse) {
        if (pulse < 0 || pulse > measures * time.getMeasure()) return Integer.MAX_VALUE;
        return Math.min(pulse / time.getMeasure(), measures - 1);
    }

    private float xOf(int pulse) { return xStart + pulse * pulseWidth; }

    /** Shades the pulses from end to begin (the step just played), or clears the shade. */
    public void updateShadedNoteX(int measureIdx, int begin, int end) {
        if (measureIdx == Integer.MAX_VALUE || begin < 0) {
            shade_measure_idx = Integer.MAX_VALUE;
            shade_measure_x_begin = (float) 1e20;
            shade_measure_x_end = (float) 1e20;
            return;
        }
        int from = end >= 0 && end < begin ? end : begin;
        int to = Math.max(begin, from + time.getSixteenth());
        shade_measure_idx = measureIdx;
        shade_measure_x_begin = xOf(from);
        shade_measure_x_end = xOf(to);
    }

    /** The pulse under an unzoomed point (only x counts). */
    public int PulseTimeForPoint(Point p) {
        int pulse = (int) ((p.x - xStart) / pulseWidth);
        return Math.max(0, Math.min(pulse, measures * time.getMeasure()));
    }

    private float yOf(int number) {
        int step = (number / 12 - 1) * 7 + STEP[number % 12];
        int bottomStep = clef == Clef.Treble ? 30 : 18; // E4 or G2 on the bottom line
        float bottom = top + 4 * lineGap;
        float y = bottom - (step - bottomStep) * lineGap / 2f;
        return Math.max(sd.getNoteHeight() / 2f, Math.min(height - sd.getNoteHeight() / 2f, y));
    }

    /** Draws the whole staff with its top-left corner at (x0, y0). */
    public void draw(Canvas canvas, Paint paint, float x0, float y0) {
        draw(canvas, paint, 0, measures, x0, y0);
    }

    /** Draws measures [from, to) with the clef at x0 and the first of them right after it. */
    public void draw(Canvas canvas, Paint paint, int from, int to, float x0, float y0) {
        to = Math.min(to, measures);
        float shift = x0 - from * getMeasureWidth();
        float right = x0 + xStart + (to - from) * getMeasureWidth();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(sd.getLineWidth());
        for (int i = 0; i < 5; i++) {
            float y = y0 + top + i * lineGap;
            canvas.drawLine(x0 + sd.getLeftMargin(), y, right, y, paint);
        }
        paint.setTextSize(4 * lineGap);
        canvas.drawText(clef == Clef.Treble ? "G" : "F", x0 + sd.getLeftMargin() + 2, y0 + top + 4 * lineGap - 2, paint);
        paint.setTextSize(2 * lineGap);
        int accid = key.getAccidentals();
        for (int i = 0; i < Math.abs(accid); i++) {
            canvas.drawText(accid > 0 ? "#" : "b", x0 + sd.getLeftMargin() + 20 + i * 6, y0 + top + 2 * lineGap, paint);
        }
        for (int m = from; m <= to; m++) {
            float x = shift + xOf(getMeasureBeginPulse(m));
            canvas.drawLine(x, y0 + top, x, y0 + top + 4 * lineGap, paint);
            if (sd.getShowMeasures() && m < to) {
                paint.setTextSize(sd.getSizeFontMeasureNumbers() * 4);
                canvas.drawText(Integer.toString(m + 1), x + 2, y0 + top - 4, paint);
            }
        }
        int first = getMeasureBeginPulse(from);
        int last = getMeasureBeginPulse(to);
        RectF head = new RectF();
        for (MidiNote n : notes) {
            if (n.getStartTime() < first || n.getStartTime() >= last) continue;
            float x = shift + xOf(n.getStartTime()) + 2;
            float y = y0 + yOf(n.getNumber());
            paint.setColor(sd.getNoteColor(n.getNumber() % 12));
            head.set(x, y - sd.getNoteHeight() / 2f, x + sd.getNoteWidth(), y + sd.getNoteHeight() / 2f);
            boolean open = n.getDuration() >= 2 * time.getQuarter();
            paint.setStyle(open ? Paint.Style.STROKE : Paint.Style.FILL);
            canvas.drawOval(head, paint);
            paint.setStyle(Paint.Style.FILL);
            if (n.getDuration() < 4 * time.getQuarter()) {
                canvas.drawLine(x + sd.getNoteWidth(), y, x + sd.getNoteWidth(), y - 3 * lineGap, paint);
            }
            if (BLACK[n.getNumber() % 12] && !key.inScale(n.getNumber())) {
                paint.setTextSize(2 * lineGap);
                canvas.drawText("#", x - 7, y + lineGap / 2f, paint);
            }
            paint.setColor(Color.BLACK);
            for (float ly = y0 + top - lineGap; ly >= y - 1; ly -= lineGap) {
                canvas.drawLine(x - 3, ly, x + sd.getNoteWidth() + 3, ly, paint);
            }
            for (float ly = y0 + top + 5 * lineGap; ly <= y + 1; ly += lineGap) {
                canvas.drawLine(x - 3, ly, x + sd.getNoteWidth() + 3, ly, paint);
            }
        }
        paint.setColor(Color.BLACK);
    }
}
