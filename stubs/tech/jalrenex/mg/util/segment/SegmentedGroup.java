// Replacement: the app's copy of the segmented radio control, written from its callers
// (CustomizeGenerator, SavePatterns, ToolSettings, ShareProject). A RadioGroup whose buttons are
// drawn as joined segments: no radio circle, the checked segment filled, the others outlined.
package tech.jalrenex.mg.util.segment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

public class SegmentedGroup extends RadioGroup {

    private static final int TINT = 0xFF33B5E5;
    private static final int CHECKED_TEXT = Color.WHITE;

    public SegmentedGroup(Context context) {
        super(context);
    }

    /**
     * The library's SegmentedGroup reads its tint, border width, corner radius and checked text
     * colour from XML attributes, and it rounds the outer corners of the end segments. This stub
     * ignores attrs and draws square segments in one fixed tint.
     */
    public SegmentedGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (child instanceof RadioButton) {
            styleSegment((RadioButton) child);
        }
    }

    private void styleSegment(RadioButton button) {
        float density = getResources().getDisplayMetrics().density;
        int stroke = Math.max(1, Math.round(density));

        GradientDrawable checked = new GradientDrawable();
        checked.setColor(TINT);
        checked.setStroke(stroke, TINT);
        GradientDrawable unchecked = new GradientDrawable();
        unchecked.setColor(Color.TRANSPARENT);
        unchecked.setStroke(stroke, TINT);

        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_checked}, checked);
        background.addState(new int[]{}, unchecked);

        button.setButtonDrawable(null);
        button.setBackground(background);
        button.setGravity(Gravity.CENTER);
        int pad = Math.round(8 * density);
        button.setPadding(pad, pad / 2, pad, pad / 2);
        button.setTextColor(new android.content.res.ColorStateList(
                new int[][]{new int[]{android.R.attr.state_checked}, new int[]{}},
                new int[]{CHECKED_TEXT, TINT}));
    }
}
