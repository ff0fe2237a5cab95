/*
 * Runs uploads as a started service. onStartCommand takes the file Uri and post key from an upload
 * intent and passes them to uploadFromUri. That method counts the upload in running, puts the file
 * and then asks for its download Uri. Each success or failure callback ends in finished, which
 * sends the result as a local broadcast and stops the service once the count is back to zero. The
 * counter is the only state shared between start calls and the asynchronous callbacks.
 */
package tech.jalrenex.mg.storage;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

/**
 * Uploads a post's MIDI file to Firebase Storage under midi/<key_post>/<file name>. Started with
 * action "action_upload" and the extras "extra_file_uri" (Uri) and "key_post"; answers with a
 * local broadcast "upload_completed" carrying the download Uri in "extra_download_url", or
 * "upload_error".
 */
public class MyUploadService extends Service {

    private static final String TAG = "LogMyUploadService";

    public static final String ACTION_UPLOAD = "action_upload";
    public static final String UPLOAD_COMPLETED = "upload_completed";
    public static final String UPLOAD_ERROR = "upload_error";
    public static final String EXTRA_FILE_URI = "extra_file_uri";
    public static final String EXTRA_DOWNLOAD_URL = "extra_download_url";
    public static final String KEY_POST = "key_post";

    /**
     * Uploads started and not yet finished. It is raised in uploadFromUri and lowered in finished,
     * and the service stops itself only when it reaches zero.
     */
    private int running;

    /**
     * A receiver registered with this filter hears both outcomes, so a caller waiting for a result
     * also learns of an error.
     */
    public static IntentFilter getIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(UPLOAD_COMPLETED);
        filter.addAction(UPLOAD_ERROR);
        return filter;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can be started but not bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_UPLOAD.equals(intent.getAction())) {
            Uri fileUri = intent.getParcelableExtra(EXTRA_FILE_URI);
            String keyPost = intent.getStringExtra(KEY_POST);
            uploadFromUri(fileUri, keyPost);
        } else if (running == 0) {
            // A null or non-upload intent stops this start only when nothing is running; while
            // uploads are pending, their callbacks are left to stop the service.
            stopSelf(startId);
        }
        // START_REDELIVER_INTENT asks the system to restart the service after its process is
        // killed and to deliver the last intent again.
        return START_REDELIVER_INTENT;
    }

    private void uploadFromUri(final Uri fileUri, String keyPost) {
        Log.d(TAG, "uploadFromUri:src:" + fileUri);
        // The count goes up before the asynchronous work begins, so a start arriving mid-upload
        // sees a non-zero count and does not stop the service.
        running++;
        // For example, a file Uri ending in song.mid for post key abc is stored at
        // midi/abc/song.mid.
        final StorageReference ref = FirebaseStorage.getInstance().getReference()
                .child("midi").child(keyPost).child(fileUri.getLastPathSegment());
        ref.putFile(fileUri).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                // The download Uri can only be asked for after the put has succeeded, so it is a
                // second step. If it fails, the result is reported as UPLOAD_ERROR although the
                // file is already stored.
                ref.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(Uri downloadUri) {
                        finished(UPLOAD_COMPLETED, downloadUri, fileUri);
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.w(TAG, "getDownloadUrl:onFailure", e);
                        finished(UPLOAD_ERROR, null, fileUri);
                    }
                });
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Log.w(TAG, "uploadFromUri:onFailure", e);
                finished(UPLOAD_ERROR, null, fileUri);
            }
        });
    }

    private void finished(String action, Uri downloadUrl, Uri fileUri) {
        Intent broadcast = new Intent(action)
                .putExtra(EXTRA_DOWNLOAD_URL, downloadUrl)
                .putExtra(EXTRA_FILE_URI, fileUri);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(broadcast);
        // Each upload reaches this point once, through exactly one of its three callbacks, so the
        // decrement balances the increment in uploadFromUri. stopSelf() without a start id stops
        // the service whatever starts came later.
        if (--running == 0) stopSelf();
    }
}
