/*
 * Lists the first 100 children of posts, in the database's default key order, using the shared
 * post list screen.
 */
package tech.jalrenex.mg.Social.fragment;

import android.util.Log;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;

public class RecentPostsFragment extends PostListFragment {

    public RecentPostsFragment() {}

    @Override
    public Query getQuery(DatabaseReference databaseReference) {

        Log.d("LoggetQuery", "RecentPostsFragment");

        return databaseReference.child("posts").limitToFirst(100);
    }

}
