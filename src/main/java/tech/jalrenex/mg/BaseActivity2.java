/*
 * Variant of the progress overlay for plain Activity screens: the same lazily built full-screen
 * layer with a translucent background and a spinning, pulsing launcher icon, which blocks taps on
 * the views beneath it. Unlike the AppCompat version, hiding happens directly on the calling
 * thread, and nothing is reported to Settings. hideProgressDialog does nothing until
 * showProgressDialog has built the overlay, and onStop hides the overlay whenever the screen
 * stops.
 */
package tech.jalrenex.mg;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import tech.jalrenex.mg.util.DisplayInfo;

public class BaseActivity2 extends Activity {

    private AnimatorSet animatorSet;
    private int duration = 1200;
    private String orientation = "rotationY";
    private float startAngle = 0f;
    private float endAngle = 360f;
    private float minAlpha = 1f;
    private float maxAlpha = 0.5f;

    /**
     * Null until the first showProgressDialog; afterwards the same view is reused and only its
     * visibility toggles.
     */
    private RelativeLayout rlProgressDialog;
    final RelativeLayout.LayoutParams tvLP = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

    public void showProgressDialog() {
        if (rlProgressDialog == null) {
            // A 1080x1920 display gives a 270x480 background decode and a 480x480 icon.
            DisplayInfo displayInfo = new DisplayInfo(this);
            rlProgressDialog = new RelativeLayout(this);
            rlProgressDialog.setOnClickListener(clickEmpty);
            ImageView ivBackground = new ImageView(this);
            ivBackground.setAlpha(0.8f);

            Picasso.with(this)
                    .load(R.drawable.background)
                    .placeholder(R.drawable.background_temp)
                    .resize(displayInfo.getDisplayWidth() / 4, displayInfo.getDisplayHeight() / 4)
                    .into(ivBackground);
            RelativeLayout.LayoutParams imgLP
                    = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            imgLP.addRule(RelativeLayout.CENTER_IN_PARENT);
            ImageView pr = new ImageView(this);
            // Creates and starts animatorSet, so the set exists before the animatorSet.start() at
            // the end of this method.
            animateAnimatorSetSample(pr);
            Picasso.with(this)
                    .load(R.mipmap.ic_launcher)
                    .resize(displayInfo.getDisplayHeight() / 4, displayInfo.getDisplayHeight() / 4)
                    .into(pr);

            rlProgressDialog.addView(ivBackground, tvLP);
            rlProgressDialog.addView(pr, imgLP);

            addContentView(rlProgressDialog, tvLP);
        }
        rlProgressDialog.setVisibility(View.VISIBLE);
        // Restarts the loop that a previous hide ended; on the first show the set was already
        // started while building.
        animatorSet.start();
    }

    /**
     * Touches views directly, so it must be called on the UI thread, as onStop does.
     */
    public void hideProgressDialog() {
        if (rlProgressDialog != null) {
            if (rlProgressDialog.getVisibility() == View.VISIBLE) {
                rlProgressDialog.setVisibility(View.GONE);
            }
            // animatorSet is non-null here because it is created together with rlProgressDialog.
            if (animatorSet.isStarted()) {
                animatorSet.end();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        hideProgressDialog();
    }


    /**
     * Gives the overlay a click handler that does nothing, so taps on it never reach the views
     * underneath.
     */
    private View.OnClickListener clickEmpty = new View.OnClickListener() {
        public void onClick(View v) {
            //do nothing for cancel all events
        }
    };

    private void animateAnimatorSetSample(ImageView progress) {
            List<Animator> animatorList = new ArrayList<Animator>();
            ObjectAnimator rotationAnim =
                    ObjectAnimator.ofPropertyValuesHolder(progress,
                                            PropertyValuesHolder.ofFloat("alpha", this.minAlpha, this.maxAlpha, this.minAlpha),
                                                    PropertyValuesHolder.ofFloat(this.orientation, this.startAngle, this.endAngle));
            rotationAnim.setDuration(duration);
            rotationAnim.setInterpolator(new AccelerateDecelerateInterpolator());
            // Repeats forever, so the spin ends only through hideProgressDialog.
            rotationAnim.setRepeatCount(ObjectAnimator.INFINITE);

        animatorList.add(rotationAnim);

        this.animatorSet = new AnimatorSet();
        this.animatorSet.playSequentially(animatorList);
        this.animatorSet.start();
    }
}
