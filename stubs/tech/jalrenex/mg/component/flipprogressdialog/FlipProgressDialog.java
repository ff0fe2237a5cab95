// Replacement (the app's copy): a progress dialog whose square turns over and over around its
// vertical axis while it is shown.
package tech.jalrenex.mg.component.flipprogressdialog;

import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Shows only a plain white square spinning every 600 ms. The public FlipProgressDialog flips
 * through images the caller sets.
 */
public class FlipProgressDialog extends DialogFragment {

    private ObjectAnimator animator;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(inflater.getContext());
        int side = (int) (64 * inflater.getContext().getResources().getDisplayMetrics().density);
        View square = new View(inflater.getContext());
        square.setBackgroundColor(Color.WHITE);
        frame.addView(square, new FrameLayout.LayoutParams(side, side, Gravity.CENTER));
        animator = ObjectAnimator.ofFloat(square, "rotationY", 0f, 180f);
        animator.setDuration(600);
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        animator.start();
        return frame;
    }

    @Override
    public void onDestroyView() {
        if (animator != null) animator.cancel();
        super.onDestroyView();
    }
}
