/*
 * Shows a list of strings in list_save_project rows, with one position picked by setActiv drawn
 * 1.2 times larger in colorSpinner and the rest in colorSpinnerTransparent. activ starts at -1, so
 * no row is highlighted until setActiv is called with a valid position. Rows are reused through a
 * ViewHolder stored in each row's tag.
 */
package tech.jalrenex.mg.util.ItemPatterns;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import tech.jalrenex.mg.R;
import tech.jalrenex.mg.core.data.Settings;
import tech.jalrenex.mg.util.DisplayInfo;

public class ItemListString extends BaseAdapter {

    private LayoutInflater l_Inflater;
    private List<String> itemDetailsrrayList;
    private float sizeFont;
    /**
     * Position of the highlighted row; -1 means none.
     */
    private int activ;

    public ItemListString(Context context, List<String> results) {
        DisplayInfo displayInfo;
        displayInfo = new DisplayInfo(context);
        itemDetailsrrayList = results;
        l_Inflater = LayoutInflater.from(context);
        sizeFont = displayInfo.getSizeFont();
        activ = -1;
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

    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = l_Inflater.inflate(R.layout.list_save_project, null);
            holder = new ViewHolder();
            holder.txt_itemName = convertView.findViewById(R.id.textViewContent);
            holder.txt_itemName.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFont);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Both branches set size and color because a recycled row may still carry the previous
        // highlight.
        if (activ == position) {
            holder.txt_itemName.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFont * 1.2f);
            holder.txt_itemName.setTextColor(Settings.getInstance().getResources().getColor(R.color.colorSpinner));
        } else {
            holder.txt_itemName.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFont);
            holder.txt_itemName.setTextColor(Settings.getInstance().getResources().getColor(R.color.colorSpinnerTransparent));
        }
        holder.txt_itemName.setText(itemDetailsrrayList.get(position));
        return convertView;
    }

    /**
     * Only stores the position; rows already on screen change only when the list binds them again.
     */
    public void setActiv(int activ) {
        this.activ = activ;
    }

    static class ViewHolder {
        TextView txt_itemName;
    }
}
