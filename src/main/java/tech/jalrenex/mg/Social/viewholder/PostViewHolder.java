/*
 * Holds and fills the views of one post row in a RecyclerView list. The constructor looks up the
 * views, sizes icons and text from the display width and font size in Settings, and creates two
 * Handlers that update views on the thread that built the holder. bindToPost fills the row from a
 * Post and registers database listeners for the author record and the post's comments, downloading
 * the author photo on a worker thread and passing it back through a Handler. Because rows are
 * reused, each binding records its post key and every callback checks it before touching the
 * views. openProject, playMIDI and viewNotes attach caller-supplied click listeners to the section
 * layouts.
 */
package tech.jalrenex.mg.Social.viewholder;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import tech.jalrenex.mg.R;
import tech.jalrenex.mg.Social.models.Post;
import tech.jalrenex.mg.Social.models.User;
import tech.jalrenex.mg.core.data.Settings;
import tech.jalrenex.mg.util.circleimageview;

public class PostViewHolder extends RecyclerView.ViewHolder {

    public TextView titleView;
    public TextView authorView;
    public ImageView starView;
    public TextView numStarsView;
    public TextView bodyView;
    private LinearLayout llProject;
    private LinearLayout llMIDI;
    private LinearLayout llNotes;
    public ImageView ivPlayNotes;
    public ImageView ivPlayMIDI;
    public circleimageview post_author_photo;
    public TextView post_date;
    public TextView tvComment;
    public RelativeLayout cvPost;

    /**
     * Receives downloaded author bitmaps from worker threads, each tagged with the post key it was
     * fetched for.
     */
    private Handler mHandlerPhoto;
    /**
     * Receives comment counts from the child listener in msg.arg1.
     */
    private Handler mHandlerCountComment;
    /** The post this row shows now: listeners of its earlier bindings leave the row alone. */
    private String boundPostKey;
    private String urlMIDI;
    private String idp;

    public PostViewHolder(View itemView) {
        super(itemView);

        cvPost = itemView.findViewById(R.id.cvPost);
        titleView = itemView.findViewById(R.id.post_title);
        authorView = itemView.findViewById(R.id.post_author);
        starView = itemView.findViewById(R.id.star);
        numStarsView = itemView.findViewById(R.id.post_num_stars);
        bodyView = itemView.findViewById(R.id.post_body);
        post_author_photo = itemView.findViewById(R.id.post_author_photo);
        post_date = itemView.findViewById(R.id.post_date);
        tvComment = itemView.findViewById(R.id.tvComment);
        TextView tvProject = itemView.findViewById(R.id.tvPROJECT);
        TextView tvMIDI = itemView.findViewById(R.id.tvMIDI);
        TextView tvNotes = itemView.findViewById(R.id.tvNotes);
        llProject = itemView.findViewById(R.id.llProject);
        llMIDI = itemView.findViewById(R.id.llMIDI);
        llNotes = itemView.findViewById(R.id.llNotes);
        ivPlayNotes = itemView.findViewById(R.id.ivPlayNotes);
        ivPlayMIDI = itemView.findViewById(R.id.ivPlayMIDI);
        ImageView ivProject = itemView.findViewById(R.id.ivPROJECT);
        ImageView ivComment = itemView.findViewById(R.id.ivComment);

        // Вызываю из Settings дисплей.
        ViewGroup.MarginLayoutParams lpStar = (ViewGroup.MarginLayoutParams) starView.getLayoutParams();
        // Each small icon is a square of display width / 35 with integer division, e.g. 1080 px
        // wide gives 1080 / 35 = 30 px.
        lpStar.width = Settings.getInstance().getDisplayInfo().getDisplayWidth() / 35;
        lpStar.height = Settings.getInstance().getDisplayInfo().getDisplayWidth() / 35;

        ViewGroup.MarginLayoutParams lpComment = (ViewGroup.MarginLayoutParams) ivComment.getLayoutParams();
        lpComment.width = Settings.getInstance().getDisplayInfo().getDisplayWidth() / 35;
        lpComment.height = Settings.getInstance().getDisplayInfo().getDisplayWidth() / 35;

        ViewGroup.MarginLayoutParams lpMIDI = (ViewGroup.MarginLayoutParams) ivPlayMIDI.getLayoutParams();
        lpMIDI.width = Settings.getInstance().getDisplayInfo().getDisplayWidth() / 35;
        lpMIDI.height = Settings.getInstance().getDisplayInfo().getDisplayWidth() / 35;

        ViewGroup.MarginLayoutParams lpNotes = (ViewGroup.MarginLayoutParams) ivPlayNotes.getLayoutParams();
        lpNotes.width = Settings.getInstance().getDisplayInfo().getDisplayWidth() / 35;
        lpNotes.height = Settings.getInstance().getDisplayInfo().getDisplayWidth() / 35;

        ViewGroup.MarginLayoutParams lpProject = (ViewGroup.MarginLayoutParams) ivProject.getLayoutParams();
        lpProject.width = Settings.getInstance().getDisplayInfo().getDisplayWidth() / 35;
        lpProject.height = Settings.getInstance().getDisplayInfo().getDisplayWidth() / 35;

        // The date is drawn at half this size and the title at 1.2 times it, e.g. 14 sp gives a 7
        // sp date and a 16.8 sp title.
        float sizeFont = Settings.getInstance().getDisplayInfo().getSizeFont();
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) post_author_photo.getLayoutParams();
        // The author photo is a square of display width / 20, e.g. 1080 / 20 = 54 px.
        layoutParams.width = Settings.getInstance().getDisplayInfo().getDisplayWidth() / 20;
        layoutParams.height = Settings.getInstance().getDisplayInfo().getDisplayWidth() / 20;
        authorView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFont);
        tvComment.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFont);
        numStarsView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFont);
        post_date.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFont / 2);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFont * 1.2f);
        bodyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFont);
        tvProject.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFont);
        tvMIDI.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFont);
        tvNotes.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFont);

        // The no-argument Handler binds to the Looper of the constructing thread, so the bitmap is
        // set on that thread, not on the download thread.
        mHandlerPhoto = new Handler() {
            public void handleMessage(Message msg) {
                // a photo loaded for an earlier binding of the row is dropped
                if (!msg.getData().getString("postKey").equals(boundPostKey)) return;

                // obj is null when the URL could not be parsed or read, and setImageBitmap(null)
                // then clears the photo.
                Bitmap bmp = (Bitmap) msg.obj;
                post_author_photo.setImageBitmap(bmp);

            }
        };
        // Shown until the first count arrives.
        tvComment.setText("0");

        mHandlerCountComment = new Handler() {
            public void handleMessage(Message msg) {

                tvComment.setText(Integer.toString(msg.arg1));

            }
        };

    }

    /**
     * Runs each time the row is bound, and each call adds three more listeners. Listeners from
     * earlier bindings keep firing, so all of them compare their own postKey with boundPostKey.
     */
    public void bindToPost(String postKey, Post post, View.OnClickListener starClickListener) {

        Log.d("LogPostViewHolder", "post.uid = " + post.uid);
        // Set first so that callbacks of this binding pass the check while those of earlier
        // bindings fail it.
        boundPostKey = postKey;

        // грамим из БД фото и имя пользователя.
        FirebaseDatabase.getInstance().getReference().child("users").child(post.uid).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // listeners of the row's earlier bindings leave its author alone
                if (!postKey.equals(boundPostKey)) return;

                User user = dataSnapshot.getValue(User.class);

                authorView.setText(user.username);

                // The download runs off the main thread, since Android rejects network access on
                // the main thread.
                Thread postThread = new Thread() {
                    private URL url;
                    private Bitmap image;

                    public void run() {

                        try {
                            url = new URL(user.fotoURL);
                        } catch (MalformedURLException e) {
                            url = null;
                            e.printStackTrace();
                        }
                        try {
                            // image stays null when the URL is malformed or the stream throws, and
                            // the null is still sent so the handler runs.
                            image = url != null ? BitmapFactory.decodeStream(url.openStream()) : null;
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // The post key travels in the message data, because the row may be rebound
                        // before the download finishes.
                        Message msg = Message.obtain(mHandlerPhoto, 0, 0, 0, image);
                        msg.getData().putString("postKey", postKey);
                        mHandlerPhoto.sendMessage(msg);

                    }
                };
                postThread.start();


            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.w("LogPostViewHolder", "loadPost:onCancelled", databaseError.toException());
            }
        });

        // считаем количество коментариев.
        FirebaseDatabase.getInstance().getReference().child("post-comments").child(postKey).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // every binding hears this, also for a post without comments
                if (postKey.equals(boundPostKey)) tvComment.setText(Long.toString(dataSnapshot.getChildrenCount()));
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

                Log.d("LogPostViewHolder", "PostCommentsListener onCancelled");
            }
        });

        FirebaseDatabase.getInstance().getReference("post-comments").child(postKey).addChildEventListener(new ChildEventListener() {
            // Counts only this listener's post's comments, so it is raised and lowered even while
            // the row shows another post. For example, three existing comments send 1, 2 and 3 in
            // turn.
            int i = 0;

            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {

                i++;
                if (!postKey.equals(boundPostKey)) return;
                // The handler reads only arg1; the count is also boxed into obj.
                Message msg = Message.obtain(mHandlerCountComment, 0, i, 0, i);
                mHandlerCountComment.sendMessage(msg);
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String previousChildName) {
                Log.i("LogPostViewHolder", "onChildChanged:" + dataSnapshot.getKey() + "::" + dataSnapshot.getValue());
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                Log.i("LogPostViewHolder", "onChildRemoved:" + dataSnapshot.getKey() + "::" + dataSnapshot.getValue());
                // After a removal from three comments, i drops to 2, and 2 is shown when the row
                // still shows this post.
                --i;
                if (!postKey.equals(boundPostKey)) return;
                Message msg = Message.obtain(mHandlerCountComment, 0, i, 0, i);
                mHandlerCountComment.sendMessage(msg);
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String previousChildName) {
                Log.i("LogPostViewHolder", "onChildMoved:" + dataSnapshot.getKey() + "::" + dataSnapshot.getValue());
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        // post.date is read as milliseconds since the epoch and shown with the full month name and
        // a 24-hour clock.
        post_date.setText(DateFormat.format("dd MMMM yyyy HH:mm", post.date));

        titleView.setText(post.title);
        // Counts map entries whatever their Boolean values.
        numStarsView.setText(String.valueOf(post.stars.size()));
        bodyView.setText(post.body);
        // Limits the body to two lines in the list row.
        bodyView.setMaxLines(2);

        idp = post.idp;

        urlMIDI = post.urlMIDI;

        // Visibility is set both ways because a reused row may still carry the previous post's
        // state.
        if (post.urlMIDI == null) {
            llMIDI.setVisibility(View.GONE);
        } else llMIDI.setVisibility(View.VISIBLE);

        Log.i("LogPostViewHolder", "urlMIDI: " + urlMIDI);

        // The post key is stored on the play icons, so a handler given the clicked view can tell
        // which post it belongs to.
        ivPlayMIDI.setTag(postKey);
        ivPlayNotes.setTag(postKey);

        // Replaces the star click listener left from an earlier binding.
        starView.setOnClickListener(starClickListener);

    }

    /**
     * Each call replaces the click listener on the whole project section, as playMIDI and
     * viewNotes do for their sections.
     */
    public void openProject(View.OnClickListener onClickListener) {

        llProject.setOnClickListener(onClickListener);

    }

    public void playMIDI(View.OnClickListener onClickListener) {
        llMIDI.setOnClickListener(onClickListener);
    }

    public void viewNotes(View.OnClickListener onClickListener) {
        llNotes.setOnClickListener(onClickListener);
    }


}
