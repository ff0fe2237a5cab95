/*
 * Shows a Firebase Realtime Database list of posts: each subclass supplies the query, and a
 * FirebaseRecyclerAdapter built once the host activity exists binds the rows. Each row wires
 * several actions. Selecting it fills a detail fragment if one is on screen. The star toggles the
 * signed-in user's uid in the post's stars map through a transaction. One button opens the project
 * in the Scene activity. Two buttons download the post's MIDI file from Firebase Storage into a
 * temp file, either to hand it to the MIDI player or to start a worker thread with its path. The
 * fields curPlayMIDI, curViewHolder and playMIDI are shared by every row to track the selected
 * card and the last played icon. onCreateView must run before onActivityCreated, which uses the
 * recycler and database reference set up there.
 */
package tech.jalrenex.mg.Social.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Query;
import com.google.firebase.database.Transaction;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.io.File;

import tech.jalrenex.mg.R;
import tech.jalrenex.mg.Social.SocialActivity;
import tech.jalrenex.mg.Social.models.Post;
import tech.jalrenex.mg.Social.viewholder.PostViewHolder;
import tech.jalrenex.mg.component.flipprogressdialog.FlipProgressDialog;
import tech.jalrenex.mg.core.data.Settings;
import tech.jalrenex.mg.midisheetmusicmemo.FileUri;
import tech.jalrenex.mg.midisheetmusicmemo.TommyIntroActivity;
import tech.jalrenex.mg.scene.Scene;

public abstract class PostListFragment extends Fragment {

    private static final String TAG = "LogPostListFragment";
    /**
     * Created in onActivityCreated and released in onDestroy through cleanup, which detaches its
     * database listeners.
     */
    private FirebaseRecyclerAdapter<Post, PostViewHolder> mAdapter;
    /**
     * Root database reference; both the subclass query and the star writes under posts are built
     * from it.
     */
    private DatabaseReference mDatabase;
    private ProgressDialog mProgressDialog;
    private FlipProgressDialog FPD;
    private RecyclerView mRecycler;
    private LinearLayoutManager mManager;
    /**
     * Set while a play request is in progress; cleared after the player is launched, on a failed
     * download, or when the temp file cannot be created.
     */
    private boolean playMIDI;
    /**
     * Icon of the row whose MIDI was last opened; it is assigned only in the download success
     * callback.
     */
    public ImageView curPlayMIDI;
    /**
     * Card currently highlighted as selected, kept so its background can be restored when another
     * card is clicked.
     */
    private PostViewHolder curViewHolder;
    private Handler spHandler;
    private FragmentManager fm;

    public PostListFragment() {
    }

    /**
     * Called once from onActivityCreated with the root reference; the returned query decides which
     * posts the adapter lists and in what order.
     */
    public abstract Query getQuery(DatabaseReference databaseReference);

    /**
     * The anonymous Handler below keeps an implicit reference to this fragment, which this lint
     * check would otherwise flag.
     */
    @SuppressLint("HandlerLeak")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Log.d(TAG, "onCreateView");

        fm = getFragmentManager();

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_all_posts, container, false);

        mDatabase = FirebaseDatabase.getInstance().getReference();

        mRecycler = rootView.findViewById(R.id.messages_list);
        // The RecyclerView's own size does not change when items are added or removed, so it can
        // skip relayout of itself on content changes.
        mRecycler.setHasFixedSize(true);

        // Any message sent here resets the last played row's icon to the play drawable;
        // curPlayMIDI must already have been set by a successful download.
        spHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                curPlayMIDI.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_activ));
            }
        };

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG, "LogonActivityCreated");

        // Set up Layout Manager, reverse layout
        mManager = new LinearLayoutManager(getActivity());
        // With reverse layout and stack from end together, the adapter's last item is drawn first,
        // so the end of the query order appears at the top of the list.
        mManager.setReverseLayout(true);
        mManager.setStackFromEnd(true);
        mRecycler.setLayoutManager(mManager);

        // Set up FirebaseRecyclerAdapter with the Query
        final Query postsQuery = getQuery(mDatabase);
        // Each child of the query is deserialized into Post and shown in an item_post layout;
        // populateViewHolder runs for every bind, including recycled holders, so all listeners are
        // reattached here.
        mAdapter = new FirebaseRecyclerAdapter<Post, PostViewHolder>(Post.class, R.layout.item_post,
                PostViewHolder.class, postsQuery) {

            @Override
            protected void populateViewHolder(final PostViewHolder viewHolder, final Post model, final int position) {
                // getRef gives the database location of the child at this position; its key
                // identifies the post for the detail view.
                final DatabaseReference postRef = getRef(position);

                // Set click listener for the whole post view
                final String postKey = postRef.getKey();

                Log.d(TAG, "postKey = " + postKey);

                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The detail fragment is looked up by its container id; when it is not in
                        // the current layout, tapping a row does nothing.
                        PostDetailFragment pdf = (PostDetailFragment) getFragmentManager().
                                findFragmentById(R.id.fragment_post_detail);

                        if(pdf != null)
                        {

                            Settings.getInstance().Vibrator();

                            Log.d(TAG, "postKey = " +  postKey + "  getUid(3) = " + getUid(3) );
                            pdf.setDescription(postKey, getUid(3));

                            viewHolder.cvPost.setBackgroundColor(getResources().getColor(R.color.colorBackgroundInstruments));

                            // Only a different, earlier card is reset, so tapping the same row
                            // twice keeps its highlight.
                            if(curViewHolder != null && curViewHolder != viewHolder)
                                 curViewHolder.cvPost.setBackgroundColor(getResources().getColor(R.color.colorBackgroundAlpha));

                            curViewHolder = viewHolder;

                        }

                    }
                });

                Log.d(TAG, "model" + model.stars.size());

                // Determine if the current user has liked this post and set UI accordingly
                if (model.stars.containsKey(getUid(3))) {
                    viewHolder.starView.setImageResource(R.drawable.ic_toggle_star_24);
                } else {
                    viewHolder.starView.setImageResource(R.drawable.ic_toggle_star_outline_24);
                }

                // Bind Post to ViewHolder, setting OnClickListener for the star button
                viewHolder.bindToPost(postRef.getKey(), model, new View.OnClickListener() {
                    @Override
                    public void onClick(View starView) {

                        Log.d(TAG, "OnClickListener for the star button");

                        Settings.getInstance().Vibrator();

                        // The transaction targets posts/<key> built from the row's key, whichever
                        // path the subclass query reads from.
                        DatabaseReference globalPostRef = mDatabase.child("posts").child(postRef.getKey());

                        onStarClicked(globalPostRef);
                    }
                });

                viewHolder.openProject(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Log.d("LogPostViewHolder", "model.idp = " +  model.idp );

                        Settings.getInstance().Vibrator();

                        // Opens Scene with the post's project id under the idp extra.
                        Intent intent = new Intent(getActivity(),Scene.class);
                        intent.putExtra("idp", model.idp);
                        startActivity(intent);

                    }
                });

                viewHolder.playMIDI(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Log.d("LogPostViewHolder", "model.urlMIDI = " +  model.urlMIDI );

                        Settings.getInstance().Vibrator();

                        playMIDI = false;

                        if(curPlayMIDI != null)
                        {
                            Log.d("LogPostViewHolder", curPlayMIDI.getTag() + " == " + viewHolder.ivPlayMIDI.getTag() );
                            // Tags are compared by reference; when another row's icon was the last
                            // played one, that icon is put back to the play drawable.
                            if(curPlayMIDI.getTag() != viewHolder.ivPlayMIDI.getTag())
                            {
                                curPlayMIDI.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_activ));
                                playMIDI = false;
                            }
                        }

                        if(playMIDI == false)
                        {
                            playMIDI = true;

                            showProgressDialog(getString(R.string.progress_downloading));

                            FirebaseStorage storage = FirebaseStorage.getInstance();
                            // The stored download URL is turned into a Storage reference so
                            // getFile can fetch it.
                            StorageReference httpsReference = storage.getReferenceFromUrl(model.urlMIDI);

                            try {
                                // The suffix has no leading dot, so the name ends in midi
                                // directly, for example audio1234midi; if the file cannot be
                                // created, the catch below clears the flag.
                                final File midiFile = File.createTempFile("audio", "midi");

                                Log.d("LogPostViewHolder", "localFile = " +  midiFile.getAbsolutePath() );

                                httpsReference.getFile(midiFile).addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                                    @Override
                                    public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                                        // Local temp file has been created
                                        Log.d("LogPostViewHolder", "файл скачан");
                                        Log.d("LogPostViewHolder", "midiFile.length() = " +  midiFile.length());

                                        // This row becomes the last played one only after its
                                        // download succeeds, so a failed download leaves the
                                        // previous icon recorded.
                                        curPlayMIDI = viewHolder.ivPlayMIDI;

                                        playMIDI = true;

                                        Log.d("LogPostViewHolder", "path = " + midiFile.getAbsolutePath());

                                        // The same file URI supplies both the location and,
                                        // through its last path segment, the temp file name used
                                        // as the title.
                                        FileUri furi = new FileUri(Uri.parse("file://" + midiFile.getAbsolutePath()), Uri
                                                .parse("file://" + midiFile.getAbsolutePath()).getLastPathSegment());

                                        Log.v("LogsPDF", "fileUri: " + furi.toStringFull());

                                        Log.d("LogsShareProject", "Click PLAY MIDI");

                                        Settings.getInstance().openPlayerMIDIActivity(false);

                                        // SocialActivity.gActivity is the intent's context, while
                                        // the launch itself goes through this fragment's
                                        // startActivity.
                                        Intent i = new Intent(SocialActivity.gActivity, TommyIntroActivity.class);
                                        i.putExtra("MidiTitleID", furi.toString());
                                        i.putExtra("MidiDataID",
                                                furi.getData(getActivity()));
                                        i.putExtra("MidiFileURI", furi.toStringFull());

                                        startActivity(i);

                                        // Cleared once the player is launched, so the next tap
                                        // downloads the file again.
                                        playMIDI = false;

                                        hideProgressDialog();

                                    }
                                }).addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(@NonNull Exception e) {
                                        // Handle any errors
                                        Log.d("LogPostViewHolder", "Ошибка");
                                        Toast.makeText(Settings.getInstance().getContext(), R.string.download_failed, Toast.LENGTH_LONG).show();
                                        playMIDI = false;
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                                playMIDI = false;
                            }

                        }
                        else
                            playMIDI = false;

                    }

                });

                viewHolder.viewNotes(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Log.d("LogPostViewHolder", "viewNotes model.idp = " +  model.idp  + " model.urlMIDI = " + model.urlMIDI);

                        Settings.getInstance().Vibrator();

                        // Non-premium users are sent to Scene with IsPremium set to 1 instead of
                        // getting a download.
                        if(Settings.getInstance().getIsPremium())
                        {

                            showProgressDialog(getString(R.string.progress_downloading));

                            FirebaseStorage storage = FirebaseStorage.getInstance();

                            StorageReference httpsReference = storage.getReferenceFromUrl(model.urlMIDI);

                            try {
                                final File midiFile = File.createTempFile("audio", "midi");

                                Log.d("LogPostViewHolder", "localFile = " +  midiFile.getAbsolutePath() );

                                httpsReference.getFile(midiFile).addOnSuccessListener(
                                        new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                                            @Override
                                            public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                                                // Task success listeners run on the main thread, so
                                                // the file path is passed to a separate thread for
                                                // processing.
                                                midiToPDFProcessing(midiFile.getAbsolutePath());
                                            }
                                        }).addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(@NonNull Exception e) {
                                        // Handle any errors
                                        Log.d("LogPostViewHolder", "Ошибка");
                                        Toast.makeText(Settings.getInstance().getContext(), R.string.download_failed, Toast.LENGTH_LONG).show();
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                        }
                        else {
                            Log.d("LogsmidiToPDF", "No Premium");

                            Intent intent = new Intent(getActivity(),Scene.class);
                            intent.putExtra("IsPremium", 1);
                            startActivity(intent);
                        }

                    }
                });

            }

        };
        mRecycler.setAdapter(mAdapter);
    }

    // [START post_stars_transaction]
    private void onStarClicked(DatabaseReference postRef) {

        Log.d(TAG, "onStarClicked");

        postRef.runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData mutableData) {
                Post p = mutableData.getValue(Post.class);
                // A null value can arrive when the local cache has no copy yet; returning the data
                // unchanged lets the database rerun the handler with the server's value.
                if (p == null) {
                    return Transaction.success(mutableData);
                }

                // The uid is toggled: if present it is removed, and if absent it is added with
                // true, so two taps restore the original map.
                if (p.stars.containsKey(getUid(4))) {
                    // Unstar the post and remove self from stars
                    p.stars.remove(getUid(5));
                } else {
                    // Star the post and add self to stars
                    p.stars.put(getUid(6), true);
                }

                // Set value and report transaction success
                mutableData.setValue(p);
                return Transaction.success(mutableData);
            }

            @Override
            public void onComplete(DatabaseError databaseError, boolean b,
                                   DataSnapshot dataSnapshot) {
                // Transaction completed
                Log.d(TAG, "postTransaction:onComplete:" + databaseError);
            }
        });
    }
    // [END post_stars_transaction]

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mAdapter != null) {
            mAdapter.cleanup();
        }
    }

    /**
     * The argument appears only in the log, telling callers apart; every call reads the uid of the
     * currently signed-in Firebase user.
     */
    public String getUid(int i) {
        Log.d(TAG, "getUid Uid = " + FirebaseAuth.getInstance().getCurrentUser().getUid() + "   i = " +i);
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    private void hideProgressDialog() {
        // The dialog is dismissed only when it exists and is showing as a dialog.
        if (FPD != null && FPD.getShowsDialog()) {
            FPD.dismiss();
        }
    }

    private void midiToPDFProcessing(String PathMIDI)
    {
        // The path travels as the thread's name, the third constructor argument, and the runnable
        // reads it back from Thread.currentThread().
        Thread thread = new Thread(null, doBackgroundThreadProcessing, PathMIDI);
        thread.start();
    }

    private void showProgressDialog(String caption) {
    }

    /**
     * One runnable shared by every processing thread; it learns which file to handle only from the
     * name of the thread running it.
     */
    private Runnable doBackgroundThreadProcessing = new Runnable() {
        public void run() {
            Log.d("LogChoiceInstruments", "nameThread = " + Thread.currentThread().getName());
            backgroundThreadProcessing(Thread.currentThread().getName());
        }
    };

    /**
     * Runs on the worker thread and receives the MIDI path recovered from that thread's name.
     */
    private void backgroundThreadProcessing(String PathMIDIFile)
    {
        Log.d("LogChoiceInstruments", "nameThread = " + PathMIDIFile);
    }

}
