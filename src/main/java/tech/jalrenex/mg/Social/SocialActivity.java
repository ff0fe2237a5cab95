/*
 * Shows the social feed as a fullscreen, landscape-locked screen whose vertical tab bar switches
 * one fragment container between a recent-posts list and the user's own posts. onCreate loads a
 * downscaled background, then checks two flags kept in the Settings singleton to decide whether to
 * build the rest of the screen. Only when it goes on does it write the user's database record,
 * size the help button and tab icons from the display, and wire the tabs and the new-post button.
 * The help button opens a web page named by a string resource, and the back key opens the Scene
 * activity instead of closing this one.
 */
package tech.jalrenex.mg.Social;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import tech.jalrenex.mg.BaseActivity;
import tech.jalrenex.mg.R;
import tech.jalrenex.mg.Social.fragment.MyPostsFragment;
import tech.jalrenex.mg.Social.fragment.RecentPostsFragment;
import tech.jalrenex.mg.Social.models.User;
import tech.jalrenex.mg.component.button.SmoothButton;
import tech.jalrenex.mg.component.verticaltablayout.MenuBean;
import tech.jalrenex.mg.component.verticaltablayout.VerticalTabLayout;
import tech.jalrenex.mg.component.verticaltablayout.adapter.TabAdapter;
import tech.jalrenex.mg.component.verticaltablayout.widget.TabView;
import tech.jalrenex.mg.core.data.Settings;
import tech.jalrenex.mg.scene.Scene;
import tech.jalrenex.mg.util.DisplayInfo;

/**
 * Главный класс Социальной сети, где есть 2 фрагмента -- фрагмент
 * с последними сообщениями и фрагмент с сообщениями, которые принадлежат пользователю
 */
public class SocialActivity extends BaseActivity {

    /**
     * Static handle set to the newest instance in onCreate before the flag checks, so it is set
     * even when onCreate returns early.
     */
    public static SocialActivity gActivity;

    private VerticalTabLayout tabLayout;
    /**
     * Font size from DisplayInfo, assigned only on the full setup path; it stays 0 when onCreate
     * returns early.
     */
    private float sizeFont;
    
    public static void showProgressDialog2() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        setContentView(R.layout.social_activity);
        DisplayInfo info = new DisplayInfo(this);
        ImageView ivBackground = findViewById(R.id.ivBackground);
        // The background is decoded at a quarter of the display size to save memory, e.g. 480x270
        // on a 1920x1080 screen; the placeholder shows until loading ends.
        Picasso.with(this)
                .load(R.drawable.background)
                .placeholder(R.drawable.background_temp)
                .resize(info.getDisplayWidth() / 4, info.getDisplayHeight() / 4)
                .into(ivBackground);

        RelativeLayout rlMain = findViewById(R.id.rlMain);
        rlMain.setBackgroundColor(getResources().getColor(R.color.colorTransparent));

        gActivity = this;

        Log.d("LogsShareProject","OpenSocialActivity = " + Settings.getInstance().getOpenSocialActivity() + " OpenSocialActivity2 = " + Settings.getInstance().getOpenSocialActivity2());

        // finish() only schedules the close and the method keeps going, so the checks below still
        // run even when this branch is taken.
        if (Settings.getInstance().getOpenSocialActivity2()) {
            finish();
        }

        // When the first flag is clear, this call only sets it and returns, leaving the tabs, help
        // button and new-post button unwired.
        if (!Settings.getInstance().getOpenSocialActivity()) {
            Settings.getInstance().openSocialActivity(true);
            return;
        }

        // Reaching here clears the first flag and sets the second, so a later creation that finds
        // these values still set takes the finish() branch above.
        Settings.getInstance().openSocialActivity(false);

        Settings.getInstance().openSocialActivity2(true);

        // The user's record users/<uid> is written on the first visit: posts and comments take
        // the author's name from it.
        writeUserRecord();

        sizeFont = info.getSizeFont();
        // Icon size is one fifteenth of the display width, e.g. 128 px on a 1920 px wide screen;
        // it serves as the tab indicator width and as each tab icon's width and height.
        final int  iconSiaze = info.getDisplayWidth()/15;

        Log.d("LogsShareProject",
                "tabLayout = " + tabLayout + " sizeFont = " + sizeFont
                        + " DisplayHeight = " + info.getDisplayHeight() + " DisplayWidth = " + info.getDisplayWidth());

        RelativeLayout rl_post_detail = findViewById(R.id.rl_post_detail);

        rl_post_detail.setVisibility(View.VISIBLE);

        SmoothButton bHelp = findViewById(R.id.bHelp);
        bHelp.setImageDrawable(getResources().getDrawable(R.drawable.ic_help));
        ViewGroup.LayoutParams lp = bHelp.getLayoutParams();
        // The help button's width and height are each half the diameter stored in Settings.
        lp.width = Settings.getInstance().getDiameterChoice()/2;
        lp.height = Settings.getInstance().getDiameterChoice()/2;
        bHelp.setOnClickListener(HelpClick);

        tabLayout = findViewById(R.id.tablayout);
	    tabLayout.setIndicatorWidth(iconSiaze);
        Log.d("LogSocialActivity", "tabLayout.getWidth() = " + tabLayout.getWidth());
        // The list order must match the adapter's arrays: position 0 is recent posts, position 1
        // the user's own posts.
        final List<Fragment> fragments = getFragments();
        tabLayout.setupWithFragment(getSupportFragmentManager(), R.id.fragment_container,
                fragments, new TabAdapter() {
                    // These names only decide the tab count through getCount; the titles actually
                    // shown are empty strings.
                    private final String[] mFragmentNames = new String[]{
                            getString(R.string.heading_recent),
                            getString(R.string.heading_my_posts)
                    };

                    // Each entry pairs a selected icon with a normal icon, and getIcon indexes it
                    // by tab position, so it needs one entry per fragment.
                    private final MenuBean[] mMenuBean = new MenuBean[]{
                            new MenuBean(R.drawable.ic_social2, R.drawable.ic_social, "ALL"),
                            new MenuBean(R.drawable.ic_person2, R.drawable.ic_person, "MY")
                    };


                    @Override
                    public int getCount() {
                        return mFragmentNames.length;
                    }

                    @Override
                    public TabView.TabIcon getIcon(int position) {
                        Log.d("LogSocialActivity", "LogonActivityCreated = " + tabLayout.getWidth());
                        MenuBean menuBean = mMenuBean[position];
                        // setIcon takes the selected icon first and the normal one second; the 5
                        // dp margin is converted to pixels by dp2px.
                        return new TabView.TabIcon.Builder()
                                .setIcon(menuBean.mSelectIcon, menuBean.mNormalIcon)
                                .setIconGravity(Gravity.START)
                                .setIconMargin(dp2px(5))
                                .setIconSize(iconSiaze, iconSiaze)
                                .build();
                    }

                    @Override
                    public TabView.TabTitle getTitle(int position) {
                        Log.d("LogSocialActivity", "LogonActivityCreated");
                        return new TabView.TabTitle.Builder()
                                .setContent("")
                                .build();
                    }

                    @Override
                    public int getBackground(int position) {
                        return 0;
                    }

                    @Override
                    public TabView.TabBadge getBadge(int position) {
                        return null;
                    }
                });

        // Set the default fragment
        tabLayout.setTabSelected(0);

        findViewById(R.id.fab_new_post).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Settings.getInstance().Vibrator();

                // The new-post screen receives the id from getUid() under the extra key userId.
                Intent intent = new Intent(SocialActivity.this, NewPostActivity.class);
                intent.putExtra("userId", getUid());
                startActivity(intent);
            }
        });

        System.gc();
    }

    /**
     * Reads users/<uid> once and writes a new User only when nothing decodes there, so an existing
     * record is left as it is. The stored values are display name, email, photo URL as text or
     * null, the two referral values from Settings, the current time in milliseconds and false. A
     * signed-in user is required, because getCurrentUser() returns null otherwise and getUid()
     * would then throw.
     */
    private void writeUserRecord() {
        final FirebaseUser fUser = FirebaseAuth.getInstance().getCurrentUser();
        final DatabaseReference userRef = FirebaseDatabase.getInstance().getReference()
                .child("users").child(fUser.getUid());
        userRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue(User.class) != null) return;
                String photo = fUser.getPhotoUrl() != null ? fUser.getPhotoUrl().toString() : null;
                userRef.setValue(new User(fUser.getDisplayName(), fUser.getEmail(), photo,
                        Settings.getInstance().getRefer(), Settings.getInstance().getReferrer(),
                        new Date().getTime(), false));
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A failed read is only logged, and no record is written in that case.
                Log.w("LogSocialActivity", "writeUserRecord:onCancelled", databaseError.toException());
            }
        });
    }

    private List<Fragment> getFragments() {
        List<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(new RecentPostsFragment());
        fragmentList.add(new MyPostsFragment());
        return fragmentList;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each time the screen comes to the front, its name is reported to the tracker.
        Settings.getInstance().recordedTracker("screen Social");
    }



    /**
     * Converts density-independent pixels to pixels, rounding to nearest by adding 0.5 before
     * truncating: 5 dp at density 1.5 gives 7.5 + 0.5 = 8 px.
     */
    protected int dp2px(float dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    private View.OnClickListener HelpClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Settings.getInstance().Vibrator();
            Settings.getInstance().sendEventTracker("HELP", "HELP_SOCIAL");
            String url = getResources().getString(R.string.description_social);
            Uri webpage = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
            // With no app able to open the URL the click does nothing, which avoids the exception
            // startActivity would throw.
            if (intent.resolveActivity(getPackageManager()) != null) {
                 startActivity(intent);
            }
        }

    };

    /**
     * super is not called, so back does not close this activity; it opens Scene on top of it
     * instead.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, Scene.class));
        System.gc();
        System.gc();
    }
}
