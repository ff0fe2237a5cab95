/*
 * Custom view that paints a stroked ring around a filled disc, with a large centred title and two
 * small labels bent along the lower and upper halves of an inner circle. Each setter stores a
 * string or a paint colour or width and calls invalidate, so onDraw rebuilds the whole picture
 * from that state. Null strings become empty, so onDraw never meets null, and an empty label is
 * skipped.
 */
package tech.jalrenex.mg.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import tech.jalrenex.mg.R;

/**
 * The generator info circle behind the CustomizeGenerator panels: a ring in the tonality type's
 * colour around a disc in the key's colour, with the key in the middle, the tempo along the lower
 * arc and the current motive structure along the upper arc. Settings.updateGeneratorInfo fills it.
 */
public class CircleCG extends View {

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint discPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private String titleText = "";
    private String subtitleText = "";
    private String nameMotiveStructure = "";

    public CircleCG(Context context) {
        this(context, null);
    }

    public CircleCG(Context context, AttributeSet attrs) {
        super(context, attrs);
        // These colours and the width of 4 are defaults that last until setColorTonalityType,
        // setColorTonalityPitch or setStrokeWidth replace them.
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(4);
        ringPaint.setColor(getResources().getColor(R.color.colorMajor));
        discPaint.setStyle(Paint.Style.FILL);
        discPaint.setColor(getResources().getColor(R.color.colorBackgroundInstruments));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(getResources().getColor(R.color.colorText));
    }

    public void setStrokeWidth(int width) {
        ringPaint.setStrokeWidth(width);
        invalidate();
    }

    public void setTitleText(String text) {
        titleText = text == null ? "" : text;
        invalidate();
    }

    public void setSubtitleText(String text) {
        subtitleText = text == null ? "" : text;
        invalidate();
    }

    public void setNameMotiveStructure(String name) {
        nameMotiveStructure = name == null ? "" : name;
        invalidate();
    }

    public void setColorTonalityType(int color) {
        ringPaint.setColor(color);
        invalidate();
    }

    public void setColorTonalityPitch(int color) {
        discPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // All sizes come from the shorter side, so in a view that is not square the circle still
        // fits and stays centred.
        float size = Math.min(getWidth(), getHeight());
        float stroke = ringPaint.getStrokeWidth();
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        // A stroke is centred on its path, so the radius is pulled in by half a stroke to keep the
        // ring inside the view. A 200 px view with stroke 4 gives r = 98, and the ring covers 96
        // to 100 px from the centre.
        float r = size / 2f - stroke / 2f;
        rect.set(cx - r, cy - r, cx + r, cy + r);
        // The disc ends at the ring's inner edge (96 px in that example), so it does not paint
        // over the ring.
        canvas.drawCircle(cx, cy, r - stroke / 2f, discPaint);
        canvas.drawOval(rect, ringPaint);

        textPaint.setTextSize(size / 6f);
        // ascent is negative, so subtracting half of descent + ascent moves the baseline down and
        // centres the glyph box vertically on cy.
        canvas.drawText(titleText, cx, cy - (textPaint.descent() + textPaint.ascent()) / 2f, textPaint);

        textPaint.setTextSize(size / 14f);
        // The labels run on a circle 1.5 strokes inside r, which keeps them one stroke clear of
        // the ring's inner edge (6 px in from r at stroke 4).
        float inner = r - stroke * 1.5f;
        RectF arc = new RectF(cx - inner, cy - inner, cx + inner, cy + inner);
        if (!subtitleText.isEmpty()) {
            Path lower = new Path();
            // Android angles grow clockwise from 3 o'clock. Starting at 180 (9 o'clock) and
            // sweeping -180 passes through 6 o'clock, so the text reads left to right with its top
            // towards the centre.
            lower.addArc(arc, 180, -180);
            canvas.drawTextOnPath(subtitleText, lower, 0, 0, textPaint);
        }
        if (!nameMotiveStructure.isEmpty()) {
            Path upper = new Path();
            // Sweeping +180 from 9 o'clock passes over 12 o'clock, where the text's top points
            // outward. A vertical offset of one text size moves the baseline towards the centre,
            // so the glyphs sit inside the arc like the lower label.
            upper.addArc(arc, 180, 180);
            canvas.drawTextOnPath(nameMotiveStructure, upper, 0, textPaint.getTextSize(), textPaint);
        }
    }
}
