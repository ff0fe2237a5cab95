/*
 * Renders the latest spectrum as a filled trace over the inherited graticule, reading magnitudes,
 * the zoom window and detected maxima from the shared audio state. Each frame scales magnitudes so
 * that the previous frame's peak fills a quarter of the view height. It then either plots the bins
 * between the zoom bounds on a linear axis or plots the whole spectrum on a logarithmic frequency
 * axis. Both modes finish with vertical marker lines at the maxima, each labelled with its offset
 * in cents.
 */
package tech.jalrenex.mg.HummingTune;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import java.util.Locale;

import tech.jalrenex.mg.R;

//------------------------------------------------------------------------------------
// Draw a spectrum trace with marker lines over the graticule
//------------------------------------------------------------------------------------
public class Spectrum extends Graticule
{
    private Path   path = new Path();
    private Path   fillPath = new Path();
    /**
     * Peak magnitude of the previous frame. drawTrace reads it for scaling, then resets it and
     * gathers this frame's peak, so the scaling always lags one frame behind.
     */
    private float  max;

    public Spectrum(Context context, AttributeSet attrSet)
    {
        super(context, attrSet);
    }

    @Override
    protected void drawTrace(Canvas canvas)
    {
        // The trace and the markers span a quarter of the view height, for example 100 px in a 400
        // px view.
        int h = height / 4;
        float scale, yDown;

        // Nothing is drawn when there is no spectrum array or when the signal level is below 0.01.
        if (audio == null || audio.xa == null)
            return;
        if (audio.signal < 0.01f)
            return;

        // Draw downsample indicator
        if (audio.downsample)
        {
            paint.setStrokeWidth(1);
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setColor(getResources().getColor(R.color.colorSpinner));
            // The "D" is drawn before the origin moves, so it sits at the top left. Its baseline
            // is the font's recommended line spacing minus 2 px.
            canvas.drawText("D", 4, paint.getFontMetrics(null) - 2, paint);
        }

        // Move origin to bottom of canvas
        canvas.translate(0, height);

        // Scale spectrum to a quarter of the view height, using the previous maximum
        if (max < 1) max = 1;
        // With h = 100 and a previous peak of 50, scale is 2, so a bin of 50 reaches y = -100. The
        // floor of 1 keeps a near-silent frame from dividing by zero or from being blown up to
        // full height.
        scale = h / max;
        max = 0;

        // Both paths start at the bottom-left corner. fillPath is later closed back along the
        // baseline to form the shaded area.
        path.rewind();
        path.moveTo(0,0);
        fillPath.set(path);

        if (audio.zoom)
        {
            // zoom
            double lower  = (audio.lower / audio.fps);
            double higher = (audio.higher / audio.fps);
            double nearest = (audio.nearest / audio.fps);
            float  x;
            // Dividing the frequencies by fps turns them into bin indices. xScale puts the nearest
            // bin at mid-width: with lower bin 10 and nearest bin 15, xScale is width / 10, so bin
            // 15 lands at 5 * width / 10 = width / 2.
            float xScale = (float) (width / (nearest - lower) / 2);
            int    i1 = (int) Math.floor(lower);
            int    i2 = (int) Math.ceil(higher);
            float  sample;

            for (int i = i1; i <= i2; i++)
            {
                // Bin 0 and any index past the end of the array are skipped.
                if (i > 0 && i < audio.xa.length)
                {
                    sample = (float) audio.xa[i];
                    if (max < sample)
                        max = sample;
                    yDown = -sample * scale;
                    x = (float) ((i - lower) * xScale);
                    path.lineTo(x, yDown);
                    fillPath.lineTo(x, yDown);
                    // A small circle marks each plotted bin on the outline.
                    path.addCircle(x,yDown,1,Path.Direction.CW);
                }
            }

            fillPath.lineTo(width, 0);
            fillPath.close();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(getResources().getColor(R.color.colorTextAlpha));
            canvas.drawPath(fillPath, paint);

            // Draw a vertical line at the middle of the bitmap
            path.moveTo(width / 2, 0);
            // The centre line is added to the trace path, so one stroke draws both.
            path.lineTo(width / 2, -h);
            paint.setStrokeWidth(2);
            paint.setAntiAlias(true);
            paint.setColor(getResources().getColor(R.color.colorText2));
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(path, paint);
            path.rewind();

            // Draw marker lines
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setColor(getResources().getColor(R.color.colorSpinner));
            paint.setStyle(Paint.Style.FILL);
            paint.setAntiAlias(false);
            paint.setStrokeWidth(1);
            double note;
            double cent;

            for (int i = 0; i < audio.count; i++)
            {
                // Only maxima strictly inside the zoom window get markers.
                if (audio.maxima.f[i] > audio.lower && audio.maxima.f[i] < audio.higher)
                {
                    x = (float) ((audio.maxima.f[i] - audio.lower) / audio.fps * xScale);
                    path.moveTo(x, 0);
                    path.lineTo(x, -h);
                    note = audio.maxima.f[i];
                    // This is the offset of the maximum from its r value in semitones, and
                    // multiplying by 100 gives cents. For f = 446 and r = 440, 12 * log2(1.0136)
                    // is about 0.234, which is shown as +23.
                    cent = -12 * log2(audio.maxima.r[i] / note);
                    // When the ratio gives NaN, for example a negative ratio, the label is skipped
                    // but the line is still drawn.
                    if (!Double.isNaN(cent))
                    {
                        canvas.drawText(String.format(Locale.getDefault(), "%+1.0f"
                                , cent * 100), x, -10, paint);
                    }
                }
            }

            // Stroke the marker lines
            paint.setStyle(Paint.Style.STROKE);
            paint.setAntiAlias(true);
            paint.setStrokeWidth(2);
            canvas.drawPath(path, paint);

        }
        else
        {
            // Plot on a logarithmic frequency scale
            float xScale2 = (float) Math.log(audio.xa.length) / width;
            // xScale2 maps pixel i to bin e^(i * xScale2), so the right edge reaches the last bin.
            // With 4096 bins and 1000 px, pixel 500 maps to bin 64.
            int   i1,i2 = 1;
            float peak;

            for (int i = 0; i < width; i++) {
                i1 = i2;
                // Each pixel takes the largest magnitude among the bins from just past the
                // previous pixel's range up to its own bin. Crowded high-frequency bins therefore
                // collapse into one column.
                i2 = (int) Math.round(Math.pow(Math.E, i * xScale2));
                peak = 0;
                for (int j = i1; j <= i2; j++) {
                    if (j > 0 && j < audio.xa.length)
                        if (peak < audio.xa[j])
                            peak = (float) audio.xa[j];
                }
                i1 = i2++;
                if (max < peak)
                    max = peak;
                yDown = -peak * scale;
                path.lineTo(i, yDown);
                fillPath.lineTo(i, yDown);
            }

            fillPath.lineTo(width, 0);
            fillPath.close();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(getResources().getColor(R.color.colorAccent_transparent));
            canvas.drawPath(fillPath, paint);


            // Draw trace
            paint.setStrokeWidth(2);
            paint.setAntiAlias(true);
            paint.setColor(getResources().getColor(R.color.colorAccent));
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(path, paint);
            path.rewind();

            // Draw marker lines
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setColor(getResources().getColor(R.color.colorPrimary));
            paint.setStyle(Paint.Style.FILL);
            paint.setAntiAlias(false);
            paint.setStrokeWidth(1);
            double note;
            float x;
            double cent;

            for (int i = 0; i < audio.count; i++)
            {
                // This inverts the pixel-to-bin mapping: it takes the log of the bin index and
                // divides by xScale2. Unlike zoom mode, this mode makes no range check.
                x = (float) Math.log(audio.maxima.f[i] / audio.fps) / xScale2;
                path.moveTo(x, 0);
                path.lineTo(x, -h);
                note = audio.maxima.f[i];
                cent = -12 * log2(audio.maxima.r[i] / note);
                if (!Double.isNaN(cent))
                {
                    canvas.drawText(String.format(Locale.getDefault(), "%+1.0f"
                            , cent * 100), x, -10, paint);
                }
            }

            // Stroke the marker lines
            paint.setStyle(Paint.Style.STROKE);
            paint.setAntiAlias(true);
            paint.setStrokeWidth(2);
            canvas.drawPath(path, paint);
        }
    }

    /**
     * Base-2 logarithm computed as a ratio of natural logarithms.
     */
    protected double log2(double value)
    {
        return Math.log(value)/Math.log(2);
    }
}
