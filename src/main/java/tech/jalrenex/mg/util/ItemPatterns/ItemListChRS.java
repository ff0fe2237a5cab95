/*
 * Supplies the rows of a list of ItemChRS entries, each showing a note drawing and a selection
 * checkbox. getView reuses rows through a ViewHolder stored in the row's tag, sizes both views
 * from the display height and fills them from the item at that position. A checkbox click adds or
 * removes the item's pattern ID in the static ChoiceRhythmicStructure.RSM list, never letting that
 * list drop below one entry. It then writes the final checked state back into the item so rebuilt
 * rows show it.
 */
package tech.jalrenex.mg.util.ItemPatterns;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

import tech.jalrenex.mg.ChoiceRhythmicStructure;
import tech.jalrenex.mg.R;
import tech.jalrenex.mg.component.checkbox.SmoothCheckBox;
import tech.jalrenex.mg.core.data.Settings;
import tech.jalrenex.mg.util.DisplayInfo;
import tech.jalrenex.mg.util.DrawNoteChRS;

public class ItemListChRS extends BaseAdapter {

    private LayoutInflater l_Inflater;
    /**
     * Static, so every instance shares one list and the most recently constructed adapter replaces
     * it for all of them.
     */
    private static ArrayList<ItemChRS> itemDetailsrrayList;
    private DisplayInfo displayInfo;
    public ItemListChRS(Context context, ArrayList<ItemChRS> results) {
        displayInfo = new DisplayInfo(context);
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
        final ViewHolder holder;
        if (convertView == null) {
            convertView = l_Inflater.inflate(R.layout.item_chrs_view, null);
            holder = new ViewHolder();
            holder.ckSelectedPattern = convertView.findViewById(R.id.ckSelectedInstrument);
            holder.NoteDrawable = convertView.findViewById(R.id.DrawNote);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Sizing runs on every bind, not only on inflate, so a recycled row is resized too; for a
        // 1920 px display height the drawing is 1920 / 20 = 96 px tall.
        ViewGroup.LayoutParams params0 = holder.NoteDrawable.getLayoutParams();
        params0.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params0.height = ((displayInfo.getDisplayHeight()) / 20);
        holder.NoteDrawable.setLayoutParams(params0);

        ViewGroup.LayoutParams params = holder.ckSelectedPattern.getLayoutParams();
        // The checkbox is a square of display height / 14, for example 1920 / 14 = 137 px with
        // integer division.
        params.width = ((displayInfo.getDisplayHeight()) / 14);
        params.height = ((displayInfo.getDisplayHeight()) / 14);
        holder.ckSelectedPattern.setLayoutParams(params);

        holder.NoteDrawable.setData(itemDetailsrrayList.get(position).getData());

        holder.ckSelectedPattern.setChecked(itemDetailsrrayList.get(position).getSelectedPattern());

        holder.ckSelectedPattern.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChoiceRhythmicStructure.voice.setNumPattern(0);
                SmoothCheckBox checkBox = (SmoothCheckBox) view;
                Settings.getInstance().Vibrator();
                // The click toggles the box itself with animation, and the new state then decides
                // between adding and removing the pattern.
                checkBox.setChecked(!checkBox.isChecked(), true);
                if (checkBox.isChecked()) {
                    ChoiceRhythmicStructure.addPatternFromID(itemDetailsrrayList.get(position).getIdPattern(), ChoiceRhythmicStructure.RSM);
                } else {
                    // With one entry left in RSM the box is re-checked instead of removing it, so
                    // RSM cannot be emptied from this list.
                    if (ChoiceRhythmicStructure.RSM.size() > 1) {
                        for (int i = 0; i < ChoiceRhythmicStructure.RSM.size(); i++) {
                            // Only the first RSM entry with a matching ID is removed.
                            if (ChoiceRhythmicStructure.RSM.get(i).getID() == itemDetailsrrayList.get(position).getIdPattern()) {
                                ChoiceRhythmicStructure.RSM.remove(i);
                                break;
                            }
                        }
                    } else {
                        checkBox.setChecked(true, true);
                    }
                }
                // Storing the state that results after any forced re-check keeps the item in step
                // with the checkbox when the row is rebound.
                itemDetailsrrayList.get(position).setSelectedPattern(checkBox.isChecked());
            }
        });
        return convertView;
    }

    static class ViewHolder {
        SmoothCheckBox ckSelectedPattern;
        DrawNoteChRS NoteDrawable;
    }
}
