/*
 * User profile record read from the Firebase Realtime Database; the post list reads username and
 * fotoURL from it to show an author's name and photo, and unknown stored keys are ignored.
 */
package tech.jalrenex.mg.Social.models;

import com.google.firebase.database.IgnoreExtraProperties;

@IgnoreExtraProperties
public class User {

    public String username;
    public String email;
    public String fotoURL;
    /**
     * Both start null, so a record lacking these keys reads back with nulls.
     */
    public String refer = null;
    public String referal = null;
    public long dateReg;
    public boolean premiumReferal;

    public User() {
        // Default constructor required for calls to DataSnapshot.getValue(User.class)
    }

    public User(String username,
                String email,
                String fotoURL,
                String refer,
                String referal,
                long dateReg,
                boolean premiumReferal) {

        this.username = username;
        this.email = email;
        this.fotoURL = fotoURL;
        this.refer = refer;
        this.referal = referal;
        this.dateReg = dateReg;
        this.premiumReferal = premiumReferal;

    }

}
