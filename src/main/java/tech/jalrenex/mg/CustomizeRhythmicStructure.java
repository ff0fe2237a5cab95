/*
 * Builds a checklist of every stored rhythmic-structure motif pattern and lets the user choose
 * which ones a track's voice may use. onCreate reads trackId and role from the launching intent,
 * looks up the Voice through Settings and binds RSM to that voice's RSMpossiblePattern list. Each
 * checkbox then edits that shared list in place: checking calls addPatternFromID, which loads the
 * row by id and appends it, and unchecking calls delPattern, which removes it but never lets the
 * list become empty.
 */
package tech.jalrenex.mg;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import java.util.LinkedList;

import tech.jalrenex.mg.core.data.Settings;
import tech.jalrenex.mg.core.data.Voice;
import tech.jalrenex.mg.core.data.melody.RhythmicStructureMotif;

public class CustomizeRhythmicStructure extends Activity {

	private Voice voice;
	private LinkedList<RhythmicStructureMotif> RSM;

	private Cursor cursorPATTERN;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.customize_rhythmic_structure);

		Intent intent = getIntent();
		// Both extras default to -1 when absent; a role of -1 matches no case and takes the early
		// return below.
		int trackId = intent.getIntExtra("trackId", -1);
		int role = intent.getIntExtra("role", -1);

		LinearLayout allPatterns = (LinearLayout) findViewById(R.id.allPatterns);
		allPatterns.removeAllViews();

		voice = Settings.getInstance().getVoiceForTrackID(trackId);

		switch (role) {
		case Voice.ROLE_MELODY:
			RSM = voice.RSMpossiblePattern;
			break;
		case Voice.ROLE_SECOND_VOICE:
			RSM = voice.RSMpossiblePattern;
			break;
		default:
			// Returning here leaves the cleared layout with no checkboxes and RSM unset, so no
			// listener is ever attached.
			return;
		}

		// формуємо список всіх ПАТЕРНів
		cursorPATTERN = Settings.getInstance().mDbHelper.fetchPATTERN("RhythmicStructureMotif", "data DESC");

		if (cursorPATTERN.moveToFirst())
			do {
				int id = cursorPATTERN.getInt(cursorPATTERN.getColumnIndex("_id"));
				final String name = cursorPATTERN.getString(cursorPATTERN.getColumnIndex("name"));

				final CheckBox newPatternCheckBox = new CheckBox(this);
				newPatternCheckBox.setText(name);
				// The checkbox id is set to the database _id, so the click handler can map a box
				// back to its row through getId.
				newPatternCheckBox.setId(id);

				// Pre-checks the box when the voice's list already holds a motif with the same id,
				// so the screen opens showing the current selection.
				for (int i = 0; i < RSM.size(); i++)
					if (RSM.get(i).getID() == id) {
						newPatternCheckBox.setChecked(true);
						break;
					}
				newPatternCheckBox.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The pattern number is reset to 0 on every toggle, before the list
						// changes, whichever way the box moved.
						voice.setNumPattern(0);
						if (newPatternCheckBox.isChecked()) {
							addPatternFromID(newPatternCheckBox.getId(), RSM);
						} else
							delPattern(newPatternCheckBox);
					}
				});
				allPatterns.addView(newPatternCheckBox);
			} while (cursorPATTERN.moveToNext());

		// Closing here is possible because the listeners rely only on checkbox ids and text, not
		// on the cursor.
		cursorPATTERN.close();
	}

	// #====================================================================
	// # Створюємо рядок паттерну по його ідентифікатору із БД
	// #====================================================================
	public static void addPatternFromID(int pID, LinkedList<RhythmicStructureMotif> RSM) {
		// Only the first row of the result is read, so the caller must pass an id that exists in
		// the pattern table.
		Cursor cursor = Settings.getInstance().mDbHelper.fetchPATTERNid(Integer.toString(pID));
		cursor.moveToFirst();
		int id = cursor.getInt(cursor.getColumnIndex("_id"));
		String name = cursor.getString(cursor.getColumnIndex("name"));
		String data = cursor.getString(cursor.getColumnIndex("data"));

		RhythmicStructureMotif pat = new RhythmicStructureMotif(data, name, id);
		RSM.add(pat);

		cursor.close();
	}

	// #====================================================================
	// # Видалення паттерну із списку можливих паттернів
	// #====================================================================
	private void delPattern(CheckBox pattern) {
		// With one entry left the box is forced back to checked so the screen matches the list;
		// for example, with the list holding only id 7, unchecking 7 leaves it checked and in the
		// list.
		if (RSM.size() > 1) {
			for (int i = 0; i < RSM.size(); i++)
				if (RSM.get(i).getID() == pattern.getId()) {
					RSM.remove(i);
					return;
				}
		} else {
			pattern.setChecked(true);
			return;
		}
	}
}
