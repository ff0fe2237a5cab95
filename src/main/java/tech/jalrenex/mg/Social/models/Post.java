/*
 * Post record stored in and read from the Firebase Realtime Database. Public fields map to child
 * keys, and unknown stored keys are ignored on read.
 */
package tech.jalrenex.mg.Social.models;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.HashMap;
import java.util.Map;

@IgnoreExtraProperties
public class Post {

    public String uid;
    public String title;
    public String body;
    public long date;
    public String idp;
    public String urlMIDI;

    /**
     * Its size is the star count shown in the list. Starting it empty means a post read without a
     * stars key still counts 0.
     */
    public Map<String, Boolean> stars = new HashMap<>();

    public Post() {
    }

    public Post(String uid, String title, String body, long date, String idp, String urlMIDI) {

        this.uid = uid;
        this.title = title;
        this.body = body;
        this.date = date;
        this.idp = idp;
        this.urlMIDI = urlMIDI;
    }

    @Exclude
    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("uid", uid);
        result.put("title", title);
        result.put("body", body);
        result.put("stars", stars);
        result.put("date", date);
        result.put("idp",idp);
        result.put("urlMIDI",urlMIDI);

        return result;
    }

}
