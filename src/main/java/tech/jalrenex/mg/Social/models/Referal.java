/*
 * Referral record for the Firebase Realtime Database: public fields map to child keys, the
 * no-argument constructor lets the database build instances, and unknown stored keys are ignored.
 */
package tech.jalrenex.mg.Social.models;

import com.google.firebase.database.IgnoreExtraProperties;

@IgnoreExtraProperties
public class Referal {

    public String uid;
    public String refer;
    public String bonus;
    public String nameBonus;
    public long date;

    public Referal() {
    }

    public Referal(String uid, String refer, String bonus, String nameBonus, long date) {

        this.uid = uid;
        this.refer = refer;
        this.bonus = bonus;
        this.nameBonus = nameBonus;
        this.date = date;
    }

}
