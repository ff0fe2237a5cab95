/*
 * Base for AppCompat screens that can cover their content with a full-screen progress overlay.
 * showProgressDialog builds the overlay once, on first use, and adds it on top of the content
 * view; later calls only make it visible and start the spin again. The overlay swallows every tap
 * and shows a translucent background image with a centered launcher icon that turns about its
 * vertical axis while pulsing its opacity. hideProgressDialog hides it through a worker thread
 * that posts back to the UI thread, and onStop calls it whenever the screen stops.
 */
package tech.jalrenex.mg;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.firebase.auth.FirebaseAuth;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import tech.jalrenex.mg.core.data.Settings;
import tech.jalrenex.mg.util.DisplayInfo;

public class BaseActivity extends AppCompatActivity {

    /**
     * Created together with the overlay, so it is null until the first showProgressDialog; the
     * spin loops until it is ended.
     */
    private AnimatorSet animatorSet;
    private int duration = 1200;
    private String orientation = "rotationY";
    private float startAngle = 0f;
    private float endAngle = 360f;
    /**
     * Opacity runs 1 to 0.5 and back to 1 within each 1200 ms cycle, while the icon turns 0 to 360
     * degrees about the Y axis.
     */
    private float minAlpha = 1f;
    private float maxAlpha = 0.5f;

    protected RelativeLayout rlProgressDialog;
    /**
     * Full-screen parameters used both for the overlay in the content view and for its background
     * image.
     */
    final RelativeLayout.LayoutParams tvLP = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    /**
     * Runs off the UI thread and only posts the actual hide back onto it, since views may only be
     * changed on the UI thread.
     */
    private class updateGUI implements Runnable {
        public void run() {
            BaseActivity.this
                    .runOnUiThread(new Runnable() {
                        public void run() {
                            // Checked when the posted block runs, so the state at that moment, not
                            // at the hide call, decides whether anything is hidden.
                            if (rlProgressDialog != null
                                    && rlProgressDialog.getVisibility() == View.VISIBLE) {
                                rlProgressDialog.setVisibility(View.GONE);
                                animatorSet.end();
                            }
                        }
                    });
        }
    }
    public void showProgressDialog() {
        Log.d("myLogsBaseActivity", "showProgressDialog");
        if (rlProgressDialog == null) {
            rlProgressDialog = new RelativeLayout(this);
            // Clicks land on the overlay and are dropped, so views beneath it can't be tapped
            // while it is shown.
            rlProgressDialog.setOnClickListener(clickEmpty);
            ImageView ivBackground = new ImageView(this);
            ivBackground.setAlpha(0.8f);
            DisplayInfo displayInfo = new DisplayInfo(this);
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
            animateAnimatorSetSample(pr);
            // The icon is a square with sides a quarter of the display height, e.g. 480x480 on a
            // 1920-pixel-tall screen.
            Picasso.with(this)
                    .load(R.mipmap.ic_launcher)
                    .resize(displayInfo.getDisplayHeight() / 4, displayInfo.getDisplayHeight() / 4)
                    .into(pr);

            rlProgressDialog.addView(ivBackground, tvLP);
            rlProgressDialog.addView(pr, imgLP);

            // addContentView stacks the overlay above the existing layout instead of replacing it.
            addContentView(rlProgressDialog, tvLP);
        }
        Settings.getInstance().setProgressDialog(this);
        rlProgressDialog.setVisibility(View.VISIBLE);
        // Restarts the spin that the hide ended.
        animatorSet.start();
    }

    /**
     * Returns at once; the overlay disappears later, once the UI thread runs the posted block.
     */
    public void hideProgressDialog() {
        if (rlProgressDialog != null) {
            Thread updateThread = new Thread(new updateGUI());
            updateThread.start();
        }
    }

    /**
     * Needs a signed-in Firebase user, as the current user is dereferenced directly.
     */
    public String getUid() {
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    @Override
    protected void onStop() {
        super.onStop();
        hideProgressDialog();
    }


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
            // With an infinite repeat the set never finishes by itself; only animatorSet.end() in
            // the hide path stops it.
            rotationAnim.setRepeatCount(ObjectAnimator.INFINITE);

        animatorList.add(rotationAnim);

        this.animatorSet = new AnimatorSet();
        this.animatorSet.playSequentially(animatorList);
        this.animatorSet.start();
    }

}
