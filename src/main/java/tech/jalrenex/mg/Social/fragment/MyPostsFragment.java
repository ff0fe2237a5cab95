/*
 * Supplies the post-list query for the user's own posts: entries under posts whose uid child
 * equals the value returned by getUid(7).
 */
package tech.jalrenex.mg.Social.fragment;

import android.util.Log;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;

public class MyPostsFragment extends PostListFragment {

    public MyPostsFragment() {}

    @Override
    public Query getQuery(DatabaseReference databaseReference) {
        // All my posts
        Log.d("LoggetQuery", "MyPostsFragment");
        return databaseReference.child("posts")
                .orderByChild("uid")
                .equalTo(getUid(7));
    }
}
