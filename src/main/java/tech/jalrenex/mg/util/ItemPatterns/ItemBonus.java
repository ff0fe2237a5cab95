/*
 * Holds one bonus record for a list row. setReferal copies the amount, bonus key, timestamp, uid
 * and referral value from a Referal and clears zapros, userName and userMail, so
 * ItemListBonusAdapter fetches the other user again. That adapter later fills userName, userMail
 * and fotoURL from its database read. getDateS and getTimeS format the stored timestamp for
 * display.
 */
package tech.jalrenex.mg.util.ItemPatterns;

import android.text.format.DateFormat;

import tech.jalrenex.mg.Social.models.Referal;

public class ItemBonus {

    private String refer;
    private String referal;
    private String uid;
    private String userName;
    private boolean zapros;
    private String userMail;
    private String fotoURL;
    private long date;
    private String nameBonus;
    private String bonus;

    public ItemBonus(){}

    public void setRefer(String email){
        refer = email;
    }
    public void setReferal(Referal ref){
        referal = ref.refer;
        uid = ref.uid;
        date = ref.date;
        nameBonus = ref.nameBonus;
        bonus = ref.bonus;
        zapros = false;
        userName = null;
        userMail = null;
    }

    public String getRefer(){
        return refer;
    }
    public String getReferal(){
        return referal;
    }
    public String getUID() {return uid;}
    /**
     * date is read as milliseconds since the epoch and formatted in the device locale and time
     * zone; HH in getTimeS gives a 24-hour clock.
     */
    public CharSequence getDateS(){
        return DateFormat.format("dd MMMM yyyy", date);
    }
    public CharSequence getTimeS(){
        return DateFormat.format("HH:mm:ss", date);
    }
    public String getNameBonus(){return nameBonus;}
    public String getBonus(){return bonus;}

    public boolean getZapros() {
        return zapros;
    }
    public void setZapros(boolean z) { zapros = z;}



    public String getUserName() {
        return userName;
    }

    public void setUserName(String u) {
        userName = u;
    }

    public String getUserMail() {
        return userMail;
    }

    public void setUserMail(String m) {
        userMail = m;
    }

    public String getFotoURL() {
        return fotoURL;
    }

    public void setFotoURL(String f) {
        fotoURL = f;
    }


}
