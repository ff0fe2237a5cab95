/*
 * Full-screen overlay where the user writes a comment on a post. onCreate reads the user id and
 * post key from the launching intent, sizes the text field, button and margins from the display
 * dimensions, and wires the clicks. Tapping the background closes the screen, and the button calls
 * postComment. postComment reads the user's record once from users/<userId>, pushes a Comment with
 * that username under post-comments/<postKey>, then clears the field and closes. Ads are set up
 * separately, and the banner stays hidden unless the interstitial fails to load.
 */
package tech.jalrenex.mg.Social;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

import tech.jalrenex.mg.R;
import tech.jalrenex.mg.Social.models.Comment;
import tech.jalrenex.mg.Social.models.User;
import tech.jalrenex.mg.component.button.SmoothButton;
import tech.jalrenex.mg.core.data.Settings;
import tech.jalrenex.mg.util.DisplayInfo;

public class NewCommentActivity extends Activity {

    /**
     * Created only when ads are enabled; otherwise it stays null.
     */
    private InterstitialAd mInterstitialAd;
    private AdView mAdView;

    /**
     * Assigned in postComment before the user lookup starts, and read later inside the lookup
     * callback.
     */
    private DatabaseReference mCommentsReference;

    private String mPostKey;
    private String userId;
    private EditText mFieldComment;
    private SmoothButton bAddComment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE); //will hide the title
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN); // hide status bar
        setContentView(R.layout.activity_new_comment);

        DisplayInfo displayInfo = new DisplayInfo(this);
        ImageView _bg=findViewById(R.id.ivBackground);

        // The background is loaded at a quarter of the display size in each dimension, with the
        // placeholder shown until it arrives.
        Picasso.with(this).load(R.drawable.background).placeholder(R.drawable.background_temp).resize(displayInfo.getDisplayWidth()/4,displayInfo.getDisplayHeight()/4).into(_bg);

        // Must run after setContentView, because it looks up the banner view.
        SetAdds();

        final float sizeFont=displayInfo.getSizeFont();
        Intent intent = getIntent();
        userId= intent.getStringExtra("userId");
        // Both extras become database path segments in postComment.
        mPostKey = intent.getStringExtra("postKey");

        RelativeLayout rlMain =findViewById(R.id.rlMain);
        RelativeLayout rlNewPost =findViewById(R.id.rlNewPost);
        rlMain.setBackgroundColor(getResources().getColor(R.color.colorTransparent));


        mFieldComment =findViewById(R.id.field_comment_text);
        bAddComment=findViewById(R.id.bAddComment);
        TextView tvSignIn=findViewById(R.id.tvSignIn);



        tvSignIn.setTextSize(TypedValue.COMPLEX_UNIT_SP,sizeFont*1.2f);
        ViewGroup.MarginLayoutParams lpBottom = (ViewGroup.MarginLayoutParams)tvSignIn.getLayoutParams();
        // Horizontal margins are derived from the display height divided by 17, so a 1920 px
        // display gives about 112 px.
        lpBottom.setMargins(displayInfo.getDisplayHeight()/17, 0, 0, 0);


        mFieldComment.setTextSize(TypedValue.COMPLEX_UNIT_SP,sizeFont);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mFieldComment.getLayoutParams();
        // The field is a tenth of the display height tall. The button below is a ninth of the
        // height tall and a third of the width wide.
        lp.height = displayInfo.getDisplayHeight()/10;
        lp.rightMargin = displayInfo.getDisplayHeight()/17;
        lp.leftMargin = displayInfo.getDisplayHeight()/17;


        bAddComment.setTextColor(getResources().getColor(R.color.colorSpinner));
        bAddComment.setmTextSize(sizeFont);
        ViewGroup.MarginLayoutParams lpPostButton = (ViewGroup.MarginLayoutParams) bAddComment.getLayoutParams();
        lpPostButton.height = displayInfo.getDisplayHeight()/9;
        lpPostButton.width = displayInfo.getDisplayWidth()/3;


        // Clicks
        rlMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        rlNewPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Consume clicks so they do not reach the background
            }
        });

        bAddComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postComment();
            }
        });


    }


    private void postComment() {

        // The vibration happens before validation, so even an empty submit vibrates.
        Settings.getInstance().Vibrator();
        final String commentText = mFieldComment.getText().toString();
        // An empty comment shows an error on the field and touches no database path.
        if (TextUtils.isEmpty(commentText)) {
            mFieldComment.setError(getResources().getString(R.string.required));
            return;
        }

        // Hiding the button stops a second tap from starting another post while the user lookup is
        // pending.
        setEditingEnabled(false);

        mCommentsReference = FirebaseDatabase.getInstance().getReference()
                .child("post-comments").child(mPostKey);

        // addListenerForSingleValueEvent delivers exactly one callback, either onDataChange or
        // onCancelled.
        FirebaseDatabase.getInstance().getReference().child("users").child(userId).addListenerForSingleValueEvent(
                new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // Get user information
                        User user = dataSnapshot.getValue(User.class);
                        String authorName = user.username;

                        // Create new comment object
                        Comment comment = new Comment(userId, authorName, commentText);

                        // Push the comment, it will appear in the list
                        mCommentsReference.push().setValue(comment);

                        // Clear the field
                        mFieldComment.setText(null);

                        setEditingEnabled(true);

                        // The screen closes right after the write is issued; it does not wait for
                        // the write to complete.
                        finish();
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // On failure, editing is re-enabled and the screen stays open so the user
                        // can retry.
                        setEditingEnabled(true);
                    }
                    });





    }

    /**
     * The button is set to GONE, not just disabled, so it takes up no space while a post is in
     * flight.
     */
    private void setEditingEnabled(boolean enabled) {
        mFieldComment.setEnabled(enabled);
        if (enabled) {
            bAddComment.setVisibility(View.VISIBLE);
        } else {
            bAddComment.setVisibility(View.GONE);
        }
    }

    // Interstitial
    private void requestNewInterstitial() {

        // The interstitial uses the request from Settings, while the banner builds its own.
        mInterstitialAd.loadAd(Settings.getInstance().getAdRequest());
    }

    private void SetAdds(){

        MobileAds.initialize(getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");
        mAdView = findViewById(R.id.adView);
        // The banner starts hidden and is shown only by the interstitial's load-failure callback.
        mAdView.setVisibility(View.GONE);

        // When the ad flag is off, neither ad is requested and mInterstitialAd stays null.
        if(Settings.getInstance().getIsReklama(this)){
            // Load the ad
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);

            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(getString(R.string.banner_ad_unit_id));
            requestNewInterstitial();

            // The listener is attached after the load request has been issued. Only load failure
            // is handled: it reveals the banner.
            mInterstitialAd.setAdListener(new AdListener(){

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    mAdView.setVisibility(View.VISIBLE);
                }

            });

        }

    }

}
