/*
 * Lists ItemBonus rows showing date, time and amount, a localized bonus name, and the name, mail
 * and round photo of the other user. Column widths, image size and text sizes come from the
 * display size when a row is inflated. User details come from a single read of users/uid in
 * Firebase Realtime Database, started by getUserName. The result is cached in the ItemBonus, and
 * its zapros flag records that the read was started, so later binds use the cache. The nameRefer
 * tag holds the position a row currently shows, and a read that arrives later fills the views only
 * while that tag still matches.
 */
package tech.jalrenex.mg.util.ItemPatterns;

import android.content.Context;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import tech.jalrenex.mg.R;
import tech.jalrenex.mg.Social.models.User;
import tech.jalrenex.mg.util.CircularTransformation;
import tech.jalrenex.mg.util.DisplayInfo;

public class ItemListBonusAdapter extends BaseAdapter {
    private ArrayList<ItemBonus> itemDetailsrrayList;
    private LayoutInflater l_Inflater;
    private float sizeFont;
    private int displayHeight;
    private int displayWidth;
    private boolean update;
    private int diameter;
    private Context context;
    /**
     * Three quarters of the display width, divided into tenths for the columns: with 1080 px this
     * is 810, so user 324, date 162, bonus name 243 and discount 81, which adds up to 810.
     */
    private int winWidth;

    public ItemListBonusAdapter(Context context, ArrayList<ItemBonus> results) {
        Log.d("LogItemListBonusAdapter", "results: " + results.size());
        // every bind refreshes the user fields, since a recycled view shows another item
        update = true;
        DisplayInfo displayInfo = new DisplayInfo(context);
        displayHeight = displayInfo.getDisplayHeight();
        displayWidth = displayInfo.getDisplayWidth();
        diameter = displayHeight / 10;
        winWidth = (displayWidth/4)*3;
        sizeFont = displayInfo.getSizeFont();
        this.context = context;
        itemDetailsrrayList = results;
        l_Inflater = LayoutInflater.from(context);
    }
    public void setUpdate(){
        update = true;
    }

    public int getCount() {
        return itemDetailsrrayList.size();
    }

    public Object getItem(int position) {
        return itemDetailsrrayList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            convertView = l_Inflater.inflate(R.layout.item_bonus_view, null);
            holder = new ViewHolder();

            holder.sDate = convertView.findViewById(R.id.sDate);
            holder.sTime = convertView.findViewById(R.id.sTime);
            holder.nameBonus = convertView.findViewById(R.id.nameBonus);
            holder.nameRefer = convertView.findViewById(R.id.nameRefer);
            holder.mailRefer = convertView.findViewById(R.id.mailRefer);
            holder.discount = convertView.findViewById(R.id.discount);

            holder.ll = convertView.findViewById(R.id.ll);
            holder.llDate = convertView.findViewById(R.id.llDate);
            holder.llUser  = convertView.findViewById(R.id.llUser);
            holder.itemImage = convertView.findViewById(R.id.photo);

            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) holder.itemImage.getLayoutParams();
            // The photo is 2 px smaller than diameter, with margins of an eighth; for 192 this
            // gives a 190 px photo and 24 px margins.
            p.width = diameter-2 ;
            p.height = diameter-2;
            p.setMargins(diameter/8,diameter/8,diameter/8,diameter/8);

            p = (ViewGroup.MarginLayoutParams) holder.llUser.getLayoutParams();
            p.width = winWidth*4/10;
            p = (ViewGroup.MarginLayoutParams) holder.llDate.getLayoutParams();
            p.width = winWidth*2/10;

            // Vertical padding is a fifth of diameter and the row height is seven fifths, e.g. 192
            // / 5 = 38 px padding and 266 px height.
            holder.ll.setPadding(0,diameter/5,0,diameter/5);
            p = (ViewGroup.MarginLayoutParams) holder.ll.getLayoutParams();
            p.height = (diameter/5)*7;

            // Text sizes are fractions of the base font: 0.6 for date, time, bonus name and mail,
            // and 0.8 for the user name and the amount.
            holder.sDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFont*0.6f);
            holder.sTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFont*0.6f);
            holder.nameBonus.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFont*0.6f);
            p = (ViewGroup.MarginLayoutParams) holder.nameBonus.getLayoutParams();
            p.width = winWidth*3/10;
            holder.nameRefer.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFont*0.8f);
            holder.mailRefer.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFont*0.6f);
            holder.discount.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFont*0.8f);
            p = (ViewGroup.MarginLayoutParams) holder.discount.getLayoutParams();
            p.width = winWidth/10;
            // The lookup starts when a row is first inflated; a recycled view gets its user fields
            // below.
            getUserName(position,itemDetailsrrayList.get(position).getUID(),holder.nameRefer,holder.mailRefer,holder.itemImage);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // the position the row shows now, for user reads still on their way
        holder.nameRefer.setTag(position);
        // Once a read has been started, the cached name, mail and photo are shown; they stay null
        // until the read has returned. The photo is loaded by Picasso, resized to diameter and
        // cropped round, with the account icon as its placeholder.
        if (update) {
            if (itemDetailsrrayList.get(position).getZapros() == true) {
                holder.nameRefer.setText(itemDetailsrrayList.get(position).getUserName());
                holder.mailRefer.setText(itemDetailsrrayList.get(position).getUserMail());
                Picasso.with(context)
                        .load(itemDetailsrrayList.get(position).getFotoURL())
                        .placeholder(R.drawable.ic_account_circle)
                        .transform(new CircularTransformation())
                        .resize(diameter, diameter)
                        .into(holder.itemImage);


            }else {
                // No read was started yet for this item, so one is started now; the views stay
                // blank until it returns.
                getUserName(position, itemDetailsrrayList.get(position).getUID(), holder.nameRefer, holder.mailRefer,holder.itemImage);

            }
        }

        holder.sDate.setText(itemDetailsrrayList.get(position).getDateS());
        holder.sTime.setText(itemDetailsrrayList.get(position).getTimeS());
        holder.discount.setText(itemDetailsrrayList.get(position).getBonus());
        // Bonus keys are mapped to string resources; any key not listed shows the literal text
        // "bonus".
        String s = itemDetailsrrayList.get(position).getNameBonus();
        if(s.equals("install_referal")){
            holder.nameBonus.setText(context.getResources().getText(R.string.install_referal));
        }else if(s.equals("install_refer")){
            holder.nameBonus.setText(context.getResources().getText(R.string.install_refer));
        }else if(s.equals("active_refer_long")){
            holder.nameBonus.setText(context.getResources().getText(R.string.active_refer_long));
        }else if(s.equals("active_referal_long")){
            holder.nameBonus.setText(context.getResources().getText(R.string.active_referal_long));
        }else if(s.equals("active_refer")){
            holder.nameBonus.setText(context.getResources().getText(R.string.active_refer));
        }else if(s.equals("active_referal")){
            holder.nameBonus.setText(context.getResources().getText(R.string.active_referal));
        }else{
            holder.nameBonus.setText("bonus");
        }
        return convertView;
    }

    static class ViewHolder {
        TextView sDate;
        TextView sTime;
        TextView nameBonus;
        TextView nameRefer;
        TextView mailRefer;
        TextView discount;
        LinearLayout ll;
        LinearLayout llDate;
        LinearLayout llUser;
        ImageView itemImage;
    }

    /**
     * Fills a row's user views either from the cache or by starting a single asynchronous read.
     * Once zapros is set it only copies the cached name and blanks the mail. Otherwise it marks
     * the item, clears both text views and registers a one-shot listener on the user's node.
     */
    private void getUserName(final int position, final String uid, final TextView tvName, final TextView tvMail, final ImageView iv) {
        if (itemDetailsrrayList.get(position).getZapros() == true) {
            tvName.setText(itemDetailsrrayList.get(position).getUserName());
            tvMail.setText("");
        } else {
            // Set before the query is sent, so a rebind of this position while the read is pending
            // does not send a second one.
            itemDetailsrrayList.get(position).setZapros(true);
            tvName.setText("");
            tvMail.setText("");
            // addListenerForSingleValueEvent delivers the current value once and then detaches, so
            // later changes to the user are not shown.
            FirebaseDatabase.getInstance().getReference().child("users").child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // Get user value
                    User user = dataSnapshot.getValue(User.class);
                    Log.d("LogItemListBonusAdapter", "user: " + (user != null ? user.username : null) + " uid = " + uid + " position = " + position);
                    // A missing user leaves the views blank and the cache empty; zapros stays
                    // true, so this adapter does not read it again.
                    if (user != null) {
                        //!сделать сохранение информации в БД
                        // a view recycled for another item meanwhile is left to that item
                        if (Integer.valueOf(position).equals(tvName.getTag())) {
                            tvName.setText(user.username);
                            tvMail.setText(user.email);
                            Picasso.with(context)
                                    .load(user.fotoURL)
                                    .placeholder(R.drawable.ic_account_circle)
                                    .transform(new CircularTransformation())
                                    .resize(diameter, diameter)
                                    .into(iv);
                        }
                        // The cache is written whether or not the view still matched, so the next
                        // bind of this position shows the user without a new read.
                        itemDetailsrrayList.get(position).setUserName(user.username);
                        itemDetailsrrayList.get(position).setUserMail(user.email);
                        itemDetailsrrayList.get(position).setFotoURL(user.fotoURL);

                    }
                }

                // A failed read changes nothing, and since zapros is already true the row keeps
                // blank user fields.
                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            });
        }
    }
}
