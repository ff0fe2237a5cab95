/*
 * Feeds a ListView of instruments from a list of ItemDetails, inflating item_details_view rows and
 * sizing the image and checkbox from the display height. Clicking a row's checkbox toggles it and
 * then either adds the item's MIDI id and octave index to the shared Settings instrument set,
 * while it holds fewer than 30 entries, or removes it. After a change it refreshes the counter
 * ChoiceInstruments.tSumInstruments. The final checked state is written back into the ItemDetails,
 * so a recycled row shows it again on the next bind.
 */
package tech.jalrenex.mg.util.ItemPatterns;

import android.content.Context;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import tech.jalrenex.mg.ChoiceInstruments;
import tech.jalrenex.mg.R;
import tech.jalrenex.mg.component.checkbox.SmoothCheckBox;
import tech.jalrenex.mg.core.data.Settings;
import tech.jalrenex.mg.util.DisplayInfo;

public class ItemListBaseAdapter extends BaseAdapter {
    /**
     * Static, so constructing another adapter replaces the list that every instance and every
     * existing click listener reads at click time.
     */
    private static ArrayList<ItemDetails> itemDetailsrrayList;
    private float sizeFont;
    private int displayHeight;
    private DisplayInfo displayInfo;
    private int diameter;
    private LayoutInflater l_Inflater;

    public ItemListBaseAdapter(Context context, ArrayList<ItemDetails> results) {
        displayInfo = new DisplayInfo(context);
        displayHeight = displayInfo.getDisplayHeight();
        sizeFont = displayInfo.getSizeFont();
        // Image size is a tenth of the display height; for a 1920 px display that gives a 192 px
        // image with 48 px margins on each side.
        diameter = displayHeight / 10;
        itemDetailsrrayList = results;
        l_Inflater = LayoutInflater.from(context);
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
        // Sizing is done only when a row is inflated; a recycled view keeps its sizes and only has
        // its data rebound below.
        if (convertView == null) {
            convertView = l_Inflater.inflate(R.layout.item_details_view, null);
            holder = new ViewHolder();

            holder.txt_itemName = convertView.findViewById(R.id.name);
            holder.txt_itemName.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFont);

            holder.ckSelectedInstrument = convertView.findViewById(R.id.ckSelectedInstrument);
            holder.itemImage = convertView.findViewById(R.id.photo);

            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) holder.itemImage.getLayoutParams();
            p.width = diameter ;
            p.height = diameter;
            p.setMargins(diameter/4,diameter/4,diameter/4,diameter/4);

            ViewGroup.LayoutParams layoutparams = holder.ckSelectedInstrument.getLayoutParams();
            // Checkbox side is a fourteenth of the display height, e.g. 1920 / 14 = 137 px.
            layoutparams.width = displayHeight/14;
            layoutparams.height = displayHeight/14;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.txt_itemName.setText(itemDetailsrrayList.get(position).getName());
        holder.ckSelectedInstrument.setChecked(itemDetailsrrayList.get(position).getSelectedInstrument());
        holder.ckSelectedInstrument.setEnabled(!itemDetailsrrayList.get(position).getBlockInstrument());
        // The listener is replaced on every bind so that it captures the position this view shows
        // now.
        holder.ckSelectedInstrument.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SmoothCheckBox cb = (SmoothCheckBox) v;
                Settings.getInstance().Vibrator();
                boolean flag = !cb.isChecked();
                cb.setChecked(flag,true);
                // The box's state is read back after toggling, and that value decides whether to
                // add or remove.
                flag = cb.isChecked();
                if (flag == true) {
                        // Adding is allowed only while the set holds fewer than 30 entries: at 29
                        // the item is stored, at 30 the box is unchecked again and Toast6 is
                        // shown.
                        if(Settings.getInstance().getCurrentSetInstruments().size() < 30) {
                            String[] tagString = {itemDetailsrrayList.get(position).getMidiId(),itemDetailsrrayList.get(position).getOctIndex()};
                            // The set is keyed by MIDI id, and the stored value is the pair of
                            // MIDI id and octave index.
                            Settings.getInstance().putCurrentSetInstruments(itemDetailsrrayList.get(position).getMidiId(), tagString);
                            Log.d("LogChoiceInstruments","putCurrentSetInstruments_1");
                            ChoiceInstruments.tSumInstruments.setText(Integer.toString(Settings.getInstance().getCurrentSetInstruments().size()));
                        }else{
                            Log.d("myLogsINSTRUMENTS","Instruments size = " + Settings.getInstance().getCurrentSetInstruments().size());
                            cb.setChecked(false);
                            Toast toast = Toast.makeText(Settings.getInstance().getContext(),
                                    R.string.Toast6, Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                }else {
                    Settings.getInstance().removeCurrentSetInstruments(itemDetailsrrayList.get(position).getMidiId());
                    ChoiceInstruments.tSumInstruments.setText(Integer.toString(Settings.getInstance().getCurrentSetInstruments().size()));
                }
                // Written after the branch, so a rejected add records false and the row stays
                // unchecked when it is redrawn.
                itemDetailsrrayList.get(position).setSelectedInstrument(cb.isChecked());
            }
        });
        holder.itemImage.setImageDrawable(Settings.getInstance().getResources().getDrawable(itemDetailsrrayList.get(position).getDrawableResource()));

        return convertView;
    }

    static class ViewHolder {
        TextView txt_itemName;
        SmoothCheckBox  ckSelectedInstrument;
        ImageView itemImage;
    }


}
