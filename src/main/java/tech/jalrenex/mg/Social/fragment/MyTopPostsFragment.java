/*
 * Supplies a post-list query sorted by star count, reading the user-posts node under the key from
 * getUid(2) instead of filtering the shared posts node.
 */
package tech.jalrenex.mg.Social.fragment;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;

public class MyTopPostsFragment extends PostListFragment {

    public MyTopPostsFragment() {}

    @Override
    public Query getQuery(DatabaseReference databaseReference) {
        // My posts ordered by number of stars
        String myUserId = getUid(2);
        return databaseReference.child("user-posts")
                .child(myUserId)
                .orderByChild("starCount");
    }
}
