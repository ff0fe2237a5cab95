package tech.jalrenex.mg.Social.models;

import com.google.firebase.database.IgnoreExtraProperties;

/**
 * A comment under a post, stored at post-comments/<postKey>/<pushKey>. Public fields and the
 * no-arg constructor let Firebase map the record by name.
 */
@IgnoreExtraProperties
public class Comment {

    public String uid;
    public String author;
    public String text;

    public Comment() {
        // Default constructor required for calls to DataSnapshot.getValue(Comment.class)
    }

    public Comment(String uid, String author, String text) {
        this.uid = uid;
        this.author = author;
        this.text = text;
    }

}
