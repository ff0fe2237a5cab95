/*
 * Shows one post with its author and live comment list, in a pane that may exist before any post
 * is chosen. setDescription stores the key and, once the view exists, attaches one listener on the
 * post and one on its comments; onCreateView attaches them itself if the key came first. Every
 * callback compares the key it was registered for with the current postKey and checks for a view,
 * so answers for an earlier post or a destroyed view are dropped. stopListening detaches both
 * before a new key and in onDestroyView.
 */
package tech.jalrenex.mg.Social.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import tech.jalrenex.mg.R;
import tech.jalrenex.mg.Social.NewCommentActivity;
import tech.jalrenex.mg.Social.models.Comment;
import tech.jalrenex.mg.Social.models.Post;
import tech.jalrenex.mg.Social.models.User;
import tech.jalrenex.mg.component.button.SmoothButton;
import tech.jalrenex.mg.core.data.Settings;

/**
 * The detail pane of SocialActivity: the post chosen in a list (posts/<postKey>) in full, its
 * author, and its comments (post-comments/<postKey>), kept up to date; "add comment" opens
 * NewCommentActivity for that post.
 */
public class PostDetailFragment extends Fragment {

    private static final String TAG = "LogPostDetailFragment";

    private TextView tvHint, tvTitle, tvAuthor, tvDate, tvBody, tvComments;
    private LinearLayout llComments;
    private View svDetail;
    private SmoothButton bNewComment;
    /**
     * Used when Settings has no display info; the title, date and comment sizes are scaled from
     * it.
     */
    private float sizeFont = 16;

    private String postKey;
    private String userId;
    private DatabaseReference postRef, commentsRef;
    private ValueEventListener postListener, commentsListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_post_detail, container, false);
        tvHint = rootView.findViewById(R.id.tvDetailHint);
        tvTitle = rootView.findViewById(R.id.tvDetailTitle);
        tvAuthor = rootView.findViewById(R.id.tvDetailAuthor);
        tvDate = rootView.findViewById(R.id.tvDetailDate);
        tvBody = rootView.findViewById(R.id.tvDetailBody);
        tvComments = rootView.findViewById(R.id.tvDetailComments);
        llComments = rootView.findViewById(R.id.llComments);
        svDetail = rootView.findViewById(R.id.svDetail);
        bNewComment = rootView.findViewById(R.id.bNewComment);

        if (Settings.getInstance().getDisplayInfo() != null) {
            sizeFont = Settings.getInstance().getDisplayInfo().getSizeFont();
        }
        tvHint.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFont);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFont * 1.2f);
        tvAuthor.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFont);
        tvDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFont / 2);
        tvBody.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFont);
        tvComments.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFont);
        bNewComment.setTextColor(getResources().getColor(R.color.colorSpinner));
        bNewComment.setmTextSize(sizeFont);

        bNewComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps before a post is chosen; the button is also hidden until a post is
                // shown.
                if (postKey == null) return;
                Settings.getInstance().Vibrator();
                Intent intent = new Intent(getActivity(), NewCommentActivity.class);
                intent.putExtra("userId", userId);
                intent.putExtra("postKey", postKey);
                startActivity(intent);
            }
        });

        // Starts with the hint; the detail appears only once the post listener delivers a post.
        showPost(null);
        if (postKey != null) listen();
        return rootView;
    }

    /**
     * Shows the post with this key; uid is the current user, who writes any new comment.
     */
    public void setDescription(String postKey, String uid) {
        Log.d(TAG, "setDescription postKey = " + postKey);
        // The old post's listeners are removed first so its updates stop; the key check in the
        // callbacks drops any already on the way.
        stopListening();
        this.postKey = postKey;
        this.userId = uid;
        // Before onCreateView there are no views, so only the key and user are stored and
        // onCreateView attaches the listeners.
        if (getView() != null) {
            showPost(null);
            listen();
        }
    }

    private void listen() {
        DatabaseReference root = FirebaseDatabase.getInstance().getReference();
        postRef = root.child("posts").child(postKey);
        commentsRef = root.child("post-comments").child(postKey);
        // The key this registration is for, compared in every callback against postKey, which
        // setDescription may change meanwhile.
        final String key = postKey;

        // The returned listener is kept so stopListening can remove it from postRef.
        postListener = postRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (!key.equals(postKey) || getView() == null) return;
                Post post = dataSnapshot.getValue(Post.class);
                // A deleted post arrives as null and brings back the hint.
                showPost(post);
                // The author is read once for each post update, not followed.
                if (post != null && post.uid != null) showAuthor(key, post.uid);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.w(TAG, "loadPost:onCancelled", databaseError.toException());
            }
        });

        commentsListener = commentsRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (!key.equals(postKey) || getView() == null) return;
                // The list is rebuilt from scratch on each change, and the count shown is the
                // number of views added, so children that do not map to a Comment are not counted.
                llComments.removeAllViews();
                for (DataSnapshot child : dataSnapshot.getChildren()) {
                    Comment comment = child.getValue(Comment.class);
                    if (comment != null) llComments.addView(commentView(comment));
                }
                tvComments.setText(getString(R.string.social_comments, llComments.getChildCount()));
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.w(TAG, "loadComments:onCancelled", databaseError.toException());
            }
        });
    }

    private void showAuthor(final String key, String uid) {
        FirebaseDatabase.getInstance().getReference().child("users").child(uid)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (!key.equals(postKey) || getView() == null) return;
                        User user = dataSnapshot.getValue(User.class);
                        // A missing user record shows a blank author.
                        tvAuthor.setText(user != null ? user.username : "");
                    }

                    // On failure the author text stays as it was.
                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });
    }

    private void showPost(Post post) {
        boolean shown = post != null;
        tvHint.setVisibility(shown ? View.GONE : View.VISIBLE);
        int visibility = shown ? View.VISIBLE : View.GONE;
        svDetail.setVisibility(visibility);
        bNewComment.setVisibility(visibility);
        // Only the comments are cleared; the title, date and body keep their old text but are
        // hidden with svDetail.
        if (!shown) {
            llComments.removeAllViews();
            return;
        }
        tvTitle.setText(post.title);
        // Day, full month name, year and 24-hour time.
        tvDate.setText(DateFormat.format("dd MMMM yyyy HH:mm", post.date));
        tvBody.setText(post.body);
    }

    private View commentView(Comment comment) {
        TextView tv = new TextView(getActivity());
        tv.setTextColor(getResources().getColor(R.color.colorText));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFont * 0.9f);
        tv.setText(getString(R.string.social_comment_line, comment.author, comment.text));
        // 4 dp in pixels: 8 px at density 2.
        int pad = (int) (4 * getResources().getDisplayMetrics().density);
        tv.setPadding(0, pad, 0, pad);
        return tv;
    }

    /**
     * The references stay but the listeners are cleared, so a second call removes nothing more.
     */
    private void stopListening() {
        if (postRef != null && postListener != null) postRef.removeEventListener(postListener);
        if (commentsRef != null && commentsListener != null) commentsRef.removeEventListener(commentsListener);
        postListener = null;
        commentsListener = null;
    }

    @Override
    public void onDestroyView() {
        // Detaches both listeners as the view goes; a callback already queued finds getView() null
        // and returns.
        stopListening();
        super.onDestroyView();
    }
}
