/*
 * Supplies the rows for the CustomizePatterns2 pattern list: a name, a selection checkbox, an edit
 * button and a delete button. Row behaviour depends on the item's getPName kind.
 * "SecondVoicePatterns" and "SimplePatterns" get a name built from their data and no delete
 * button. "ModalPatterns" go into the PModalPatterns map instead of the Patterns list, and
 * "DrumPatterns" may be deselected down to none. Edit starts one of three editor activities with
 * the item's fields as extras. Delete removes the pattern from Patterns and the database and then
 * calls CustomizePatterns2.updateAdapter.
 */
package tech.jalrenex.mg.util.ItemPatterns;

import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import tech.jalrenex.mg.CustomizePatterns2;
import tech.jalrenex.mg.R;
import tech.jalrenex.mg.component.button.SmoothButton;
import tech.jalrenex.mg.component.checkbox.SmoothCheckBox;
import tech.jalrenex.mg.core.data.Settings;
import tech.jalrenex.mg.editpatterns.EditAccompanimentPatterns;
import tech.jalrenex.mg.editpatterns.EditDrumPatterns;
import tech.jalrenex.mg.editpatterns.EditSimplePatterns;
import tech.jalrenex.mg.util.DisplayInfo;

/**
 * Set Information for custom ListView for Activity CustomizePatterns2
 */

public class ItemListPatterns extends BaseAdapter {
    private LayoutInflater l_Inflater;
    /**
     * Static, so all instances share one list and the most recently constructed adapter replaces
     * it for every click handler.
     */
    private static ArrayList<ItemPatterns> itemDetailsrrayList;
    private float kFont;
    private float sizeFont;
    private DisplayInfo displayInfo;

    public ItemListPatterns(Context context, ArrayList<ItemPatterns> results) {
        displayInfo = new DisplayInfo(context);
        itemDetailsrrayList = results;
        l_Inflater = LayoutInflater.from(context);
        // Font factor from the aspect ratio; a 1920 x 1080 display gives 1.778 - 0.7 = 1.078,
        // which then scales sizeFont.
        kFont = (float) displayInfo.getDisplayWidth() / displayInfo.getDisplayHeight() - 0.7f;
        sizeFont = displayInfo.getSizeFont();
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
            // Everything in this branch runs only when a row is first inflated, including the edit
            // button's visibility, and a recycled row keeps these settings.
            convertView = l_Inflater.inflate(R.layout.item_ptterns_view, null);
            holder = new ViewHolder();
            holder.txt_itemName = convertView.findViewById(R.id.name);
            holder.ckSelectedPattern = convertView.findViewById(R.id.ckSelectedInstrument);
            holder.ivEditPattern = convertView.findViewById(R.id.ivEditPattern);
            holder.ivDelPattern = convertView.findViewById(R.id.ivDelPattern);
            // Модальні паттерни не редагуються
            holder.ivEditPattern.setVisibility(itemDetailsrrayList.get(position).getPName().equals("ModalPatterns") ? View.GONE : View.VISIBLE);
            // Text Size
            holder.txt_itemName.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFont * kFont);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.txt_itemName.getLayoutParams();
            // Leaves room for the three square controls: display height / 14 * 3 + 15, so 1920
            // gives 137 * 3 + 15 = 426 px.
            params.rightMargin = (displayInfo.getDisplayHeight() / 14 * 3) + 15;
            ViewGroup.LayoutParams params0 = holder.ckSelectedPattern.getLayoutParams();
            params0.width = ((displayInfo.getDisplayHeight()) / 14);
            params0.height = ((displayInfo.getDisplayHeight()) / 14);
            holder.ivEditPattern.setImageDrawable(Settings.getInstance().getResources().getDrawable(R.drawable.ic_mode_edit));
            // The edit button's params object is changed in place and the same object is then
            // given to the delete button, so both share one size.
            ViewGroup.LayoutParams params3 = holder.ivEditPattern.getLayoutParams();
            params3.width = ((displayInfo.getDisplayHeight()) / 14);
            params3.height = ((displayInfo.getDisplayHeight()) / 14);
            holder.ivDelPattern.setImageDrawable(Settings.getInstance().getResources().getDrawable(R.drawable.ic_delete_activ));
            holder.ivDelPattern.setLayoutParams(params3);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Second-voice and simple patterns have their label generated from the data string, modal
        // patterns show part of their name, and every other kind shows its name as stored.
        if (itemDetailsrrayList.get(position).getPName().equals("SecondVoicePatterns") || itemDetailsrrayList.get(position).getPName().equals("SimplePatterns")) {
            holder.txt_itemName.setText(getNamePattern(itemDetailsrrayList.get(position).getData())); // Set Name Second Voice Pattern
        } else {
            if (itemDetailsrrayList.get(position).getPName().equals("ModalPatterns")) {
                getNameModalPattern(holder, position); // Set Name Modal Pattern
            } else {
                holder.txt_itemName.setText(itemDetailsrrayList.get(position).getName());
            }
        }

        holder.ckSelectedPattern.setChecked(itemDetailsrrayList.get(position).getSelectedPattern());
        // Set Delete Pattern
        if (!itemDetailsrrayList.get(position).getPName().equals("SecondVoicePatterns") && !itemDetailsrrayList.get(position).getPName().equals("SimplePatterns")) {
            // The delete button shows only when getNoDelete is "0"; INVISIBLE rather than GONE
            // keeps its space in the row.
            holder.ivDelPattern.setVisibility(itemDetailsrrayList.get(position).getNoDelete().equals("0") ? View.VISIBLE : View.INVISIBLE);
            holder.ivDelPattern.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Settings.getInstance().Vibrator();
                    // When deleting could leave at most one selected non-drum pattern, the first
                    // item flagged noDelete "1" is selected and added first. That scan covers
                    // CustomizePatterns2.arrayList.size() positions of this list.
                    if (CustomizePatterns2.Patterns.size() <= 1 && !itemDetailsrrayList.get(position).getPName().equals("DrumPatterns")) {
                        for (int i = 0; i < CustomizePatterns2.arrayList.size(); i++) {
                            if (itemDetailsrrayList.get(i).getNoDelete().equals("1")) {
                                itemDetailsrrayList.get(i).setSelectedPattern(true);
                                CustomizePatterns2.addPatternFromID(itemDetailsrrayList.get(i).getIdPattern(), CustomizePatterns2.Patterns);
                                break;
                            }
                        }
                    }
                    // Removes only the first selected entry with this ID before the database row
                    // is deleted.
                    for (int i = 0; i < CustomizePatterns2.Patterns.size(); i++) {
                        if (CustomizePatterns2.Patterns.get(i).getID() == itemDetailsrrayList.get(position).getIdPattern()) {
                            CustomizePatterns2.Patterns.remove(i);
                            break;
                        }
                    }
                    Settings.getInstance().mDbHelper.deletePattern(itemDetailsrrayList.get(position).getIdPattern());
                    // Called after the database delete so the activity can update its list for
                    // this position.
                    CustomizePatterns2.updateAdapter(position);
                }
            });
        } else {
            holder.ivDelPattern.setVisibility(View.GONE);
        }

        // Each pattern kind opens its own editor. Simple and second-voice patterns get
        // selectedNote 2, drum patterns also get name, noDelete and numP, and the rest get name,
        // noDelete and the selected flag.
        holder.ivEditPattern.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Settings.getInstance().Vibrator();
                Intent intent;
                if (itemDetailsrrayList.get(position).getPName().equals("SecondVoicePatterns") || itemDetailsrrayList.get(position).getPName().equals("SimplePatterns")) {
                    intent = new Intent(Settings.getInstance().getContext(), EditSimplePatterns.class);
                    intent.putExtra("idPattern", itemDetailsrrayList.get(position).getIdPattern());
                    intent.putExtra("data", itemDetailsrrayList.get(position).getData());
                    intent.putExtra("pname", itemDetailsrrayList.get(position).getPName());
                    intent.putExtra("selectedNote", 2);
                    Settings.getInstance().getContext().startActivity(intent);

                } else if (itemDetailsrrayList.get(position).getPName().equals("DrumPatterns")) {
                    intent = new Intent(Settings.getInstance().getContext(), EditDrumPatterns.class);
                    intent.putExtra("idPattern", itemDetailsrrayList.get(position).getIdPattern());
                    intent.putExtra("data", itemDetailsrrayList.get(position).getData());
                    intent.putExtra("pname", itemDetailsrrayList.get(position).getPName());
                    intent.putExtra("name", itemDetailsrrayList.get(position).getName());
                    intent.putExtra("noDelete", itemDetailsrrayList.get(position).getNoDelete());
                    intent.putExtra("numP", itemDetailsrrayList.get(position).getNumP());
                    Settings.getInstance().getContext().startActivity(intent);
                } else {
                    intent = new Intent(Settings.getInstance().getContext(), EditAccompanimentPatterns.class);
                    intent.putExtra("idPattern", itemDetailsrrayList.get(position).getIdPattern());
                    intent.putExtra("data", itemDetailsrrayList.get(position).getData());
                    intent.putExtra("pname", itemDetailsrrayList.get(position).getPName());
                    intent.putExtra("name", itemDetailsrrayList.get(position).getName());
                    intent.putExtra("noDelete", itemDetailsrrayList.get(position).getNoDelete());
                    intent.putExtra("SelectedPattern", itemDetailsrrayList.get(position).getSelectedPattern());
                    Settings.getInstance().getContext().startActivity(intent);
                }
            }
        });

        holder.ckSelectedPattern.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Modal patterns are kept apart from the voice's pattern number, so only other
                // kinds reset it to 0.
                if (!itemDetailsrrayList.get(position).getPName().equals("ModalPatterns"))
                    CustomizePatterns2.voice.setNumPattern(0);
                SmoothCheckBox checkBox = (SmoothCheckBox) view;
                Settings.getInstance().Vibrator();
                // The box is toggled by hand with animation, and the new state chooses between
                // adding and removing.
                checkBox.setChecked(!checkBox.isChecked(), true);
                if (checkBox.isChecked()) {
                    if (itemDetailsrrayList.get(position).getPName().equals("ModalPatterns")) {
                        // Comma-separated integers. The loop stops before the last element, so
                        // that slot stays 0: data "2,4,1" stores [2, 4, 0] under the item's full
                        // name.
                        String[] numModal = itemDetailsrrayList.get(position).getData().split(",");
                        int[] modal = new int[numModal.length];
                        for (int i = 0; i < numModal.length - 1; i++) {
                            modal[i] = Integer.parseInt(numModal[i]);
                        }
                        CustomizePatterns2.PModalPatterns.put(itemDetailsrrayList.get(position).getName(), modal);
                    } else {
                        CustomizePatterns2.addPatternFromID(itemDetailsrrayList.get(position).getIdPattern(), CustomizePatterns2.Patterns);
                    }
                } else {
                    if (itemDetailsrrayList.get(position).getPName().equals("ModalPatterns")) {
                        // The last modal pattern cannot be deselected; the box is re-checked
                        // instead.
                        if (CustomizePatterns2.PModalPatterns.size() > 1) {
                            CustomizePatterns2.PModalPatterns.remove(itemDetailsrrayList.get(position).getName());
                        } else {
                            checkBox.setChecked(true);
                        }
                    } else {
                        // Drum patterns can always be deselected, but other kinds are re-checked
                        // when they are the only entry left in Patterns.
                        if (CustomizePatterns2.Patterns.size() > 1 || itemDetailsrrayList.get(position).getPName().equals("DrumPatterns")) {
                            for (int i = 0; i < CustomizePatterns2.Patterns.size(); i++) {
                                if (CustomizePatterns2.Patterns.get(i).getID() == itemDetailsrrayList.get(position).getIdPattern()) {
                                    CustomizePatterns2.Patterns.remove(i);
                                    break;
                                }
                            }
                        } else {
                            checkBox.setChecked(true);
                        }
                    }
                }
                // Saves the state that results after any forced re-check, so a rebound row shows
                // it.
                itemDetailsrrayList.get(position).setSelectedPattern(checkBox.isChecked());
            }
        });
        return convertView;
    }

    // Get Modal Pattern Name
    private void getNameModalPattern(ViewHolder h, int pos) {
        // Shows the part of the name before the first "~", or the whole name if it has none.
        String [] nameModal=itemDetailsrrayList.get(pos).getName().split("~");
        h.txt_itemName.setText(nameModal[0]);
    }

    //Create name Pattern

    private String getNamePattern(String data) {
        // Reads the first ";" segment as "start~count". Start 1 or 2 picks String12 or String13,
        // and anything else picks String11. It then appends String14 plus count when count is
        // positive, otherwise String15 plus -count. Start 3 replaces all of it with String16. For
        // example "2~-3;..." gives String13 + String15 + "3". Non-numeric fields throw
        // NumberFormatException.
        String[] elements = data.split(";")[0].split("~");
        int startSecondVoice = Integer.parseInt(elements[0]);
        int countV2A1 = Integer.parseInt(elements[1]);
        String dataString;
        dataString = Settings.getInstance().getContext().getString(R.string.String11);
        if (startSecondVoice == 1)
            dataString = Settings.getInstance().getContext().getString(R.string.String12);
        if (startSecondVoice == 2)
            dataString = Settings.getInstance().getContext().getString(R.string.String13);
        if (countV2A1 > 0)
            dataString += Settings.getInstance().getContext().getString(R.string.String14) + countV2A1;
        else
            dataString += Settings.getInstance().getContext().getString(R.string.String15) + countV2A1 * -1;
        if (startSecondVoice == 3)
            dataString = Settings.getInstance().getContext().getString(R.string.String16);
        return dataString;
    }

    static class ViewHolder {
        TextView txt_itemName;
        public SmoothCheckBox ckSelectedPattern;
        SmoothButton ivEditPattern;
        SmoothButton ivDelPattern;
    }

}
