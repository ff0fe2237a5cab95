/*
 * Builds a list of checkboxes, one per stored pattern, that chooses which patterns one voice of a
 * track may use. The "trackId" extra picks the voice and the "role" extra picks both the voice's
 * pattern list and the database table: 0 simple patterns, 1 second-voice patterns, 2 patterns
 * named after the voice's instrument, falling back to base accompaniment, and 3 drum patterns.
 * Each checkbox carries the row id as its view id and starts checked when that id is already in
 * the list. A click adds the row through addPatternFromID or removes it through delPattern, which
 * never empties the list. The static helpers look up rows by id or by data for other callers.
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
import tech.jalrenex.mg.core.data.patterns.Pattern;

public class CustomizePatterns extends Activity {

	private Cursor cursorPATTERN;
	/**
	 * Aliases the voice's list for the chosen role, so adding or removing here changes the voice
	 * itself.
	 */
	private LinkedList<Pattern> Patterns;
	private Voice voice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customize_patterns);
		
		Intent intent = getIntent();
		int trackID = intent.getIntExtra("trackId", -1);
        // -1 when missing; any role other than 0 to 3 matches no case, leaving the layout empty
        // and Patterns null.
        int role = intent.getIntExtra("role", -1);
		LinearLayout llPatterns = (LinearLayout) findViewById(R.id.allPatterns);
		// Clears any views from the layout file before the checkboxes are added.
		llPatterns.removeAllViews();
		voice = Settings.getInstance().getVoiceForTrackID(trackID);
		switch (role) {
		case 0: // MainVoice
			Patterns = voice.MpossiblePattern;
			cursorPATTERN = Settings.getInstance().mDbHelper.fetchPATTERN(
					"SimplePatterns", "data DESC");
			if (cursorPATTERN.moveToFirst()) {
				do {
					int id = cursorPATTERN.getInt(cursorPATTERN
							.getColumnIndex("_id"));
					String name = cursorPATTERN.getString(cursorPATTERN
							.getColumnIndex("name"));
					final CheckBox newPatternCheckBox = new CheckBox(this);
					newPatternCheckBox.setText(name);
					// The row id becomes the view id, so the click handler and delPattern can find
					// the pattern again from the checkbox alone.
					newPatternCheckBox.setId(id);
					for (int i = 0; i < Patterns.size(); i++) {
						if (Patterns.get(i).getID() == id) {
							newPatternCheckBox.setChecked(true);
							break;
						}
					}
					newPatternCheckBox.setOnClickListener(new View.OnClickListener() {						
						@Override
						public void onClick(View v) {
							// Every click, checked or not, sets the voice's pattern number back to
							// 0 before the list is changed.
							voice.setNumPattern(0);
							// A CheckBox toggles before its click listener runs, so isChecked
							// gives the new state.
							if (newPatternCheckBox.isChecked()) {
								addPatternFromID(newPatternCheckBox.getId(),Patterns);
							} else {
								delPattern(newPatternCheckBox);
							}
						}
					});
					llPatterns.addView(newPatternCheckBox);
				} while (cursorPATTERN.moveToNext());
			}
			cursorPATTERN.close();
			break;
		case 1: // SecondVoice
			Patterns = voice.SVpossiblePatterns;
			cursorPATTERN = Settings.getInstance().mDbHelper.fetchPATTERN(
                    "SecondVoicePatterns", "data DESC");
			if (cursorPATTERN.moveToFirst()) {
				do {
					int id = cursorPATTERN.getInt(cursorPATTERN
							.getColumnIndex("_id"));
					String name = cursorPATTERN.getString(cursorPATTERN
							.getColumnIndex("name"));
					final CheckBox newPatternCheckBox = new CheckBox(this);
					newPatternCheckBox.setText(name);
					newPatternCheckBox.setId(id);
					for (int i = 0; i < Patterns.size(); i++) {
						if (Patterns.get(i).getID() == id) {
							newPatternCheckBox.setChecked(true);
							break;
						}
					}
					newPatternCheckBox.setOnClickListener(new View.OnClickListener() {						
						@Override
						public void onClick(View v) {
							voice.setNumPattern(0);
							if (newPatternCheckBox.isChecked()) {
								addPatternFromID(newPatternCheckBox.getId(),Patterns);
							} else {
								delPattern(newPatternCheckBox);
							}
						}
					});
					llPatterns.addView(newPatternCheckBox);
				} while (cursorPATTERN.moveToNext());
			}
			cursorPATTERN.close();
			break;
        case 2: // InstrumentAccompaniment
            Patterns = voice.IApossiblePatterns;
            cursorPATTERN = Settings.getInstance().mDbHelper.fetchPATTERN(
                    voice.pinstrument.name + "Patterns", "data DESC");
            // An instrument table with no rows falls back to the base accompaniment table; the
            // empty cursor is closed first.
            if (cursorPATTERN.getCount() == 0) {
                cursorPATTERN.close();
                cursorPATTERN = Settings.getInstance().mDbHelper.fetchPATTERN(
                        "BaseAccompanimentPatterns", "data DESC");
            }
            if (cursorPATTERN.moveToFirst()) {
                do {
                    int id = cursorPATTERN.getInt(cursorPATTERN
                            .getColumnIndex("_id"));
                    String name = cursorPATTERN.getString(cursorPATTERN
                            .getColumnIndex("name"));
                    final CheckBox newPatternCheckBox = new CheckBox(this);
                    newPatternCheckBox.setText(name);
                    newPatternCheckBox.setId(id);
                    for (int i = 0; i < Patterns.size(); i++) {
                        if (Patterns.get(i).getID() == id) {
                            newPatternCheckBox.setChecked(true);
                            break;
                        }
                    }
                    newPatternCheckBox.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            voice.setNumPattern(0);
                            if (newPatternCheckBox.isChecked()) {
                                addPatternFromID(newPatternCheckBox.getId(),Patterns);
                            } else {
                                delPattern(newPatternCheckBox);
                            }
                        }
                    });
                    llPatterns.addView(newPatternCheckBox);
                } while (cursorPATTERN.moveToNext());
            }
            cursorPATTERN.close();
            break;
		case 3: // DrumAccompaniment
			// Drum role edits DpossiblePattern1 only.
			Patterns = voice.DpossiblePattern1;
			cursorPATTERN = Settings.getInstance().mDbHelper.fetchPATTERN(
                    "DrumAccompanimentPatterns", "data DESC");
			if (cursorPATTERN.moveToFirst()) {
				do {
					int id = cursorPATTERN.getInt(cursorPATTERN
							.getColumnIndex("_id"));
					String name = cursorPATTERN.getString(cursorPATTERN
							.getColumnIndex("name"));
					final CheckBox newPatternCheckBox = new CheckBox(this);
					newPatternCheckBox.setText(name);
					newPatternCheckBox.setId(id);
					for (int i = 0; i < Patterns.size(); i++) {
						if (Patterns.get(i).getID() == id) {
							newPatternCheckBox.setChecked(true);
							break;
						}
					}
					newPatternCheckBox.setOnClickListener(new View.OnClickListener() {						
						@Override
						public void onClick(View v) {
							voice.setNumPattern(0);
							if (newPatternCheckBox.isChecked()) {
								addPatternFromID(newPatternCheckBox.getId(),Patterns);
							} else {
								delPattern(newPatternCheckBox);
							}
						}
					});
					llPatterns.addView(newPatternCheckBox);
				} while (cursorPATTERN.moveToNext());
			}
			cursorPATTERN.close();
			break;
		}
	}
	
	/**
	 * Loads one pattern row by id, builds a Pattern from its data, sets its name and id, and
	 * appends it; nothing checks whether that id is already in the list.
	 */
	public static void addPatternFromID(int pID, LinkedList<Pattern> possiblePattern) {		
		Cursor cursorPATTERN = Settings.getInstance().mDbHelper.fetchPATTERNid(Integer.toString(pID));
		cursorPATTERN.moveToFirst();
		int id = cursorPATTERN.getInt(cursorPATTERN.getColumnIndex("_id"));
		String name = cursorPATTERN.getString(cursorPATTERN.getColumnIndex("name"));
		String data = cursorPATTERN.getString(cursorPATTERN.getColumnIndex("data"));
		Pattern Pat = new Pattern(data);
		Pat.setName(name);
		Pat.setID(id);
		possiblePattern.add(Pat);
		cursorPATTERN.close();
	}
	
	/**
	 * Returns the id of the first row matching both name and data, or 0 when no row matches; the
	 * cursor is closed on both paths.
	 */
	public static int testPatternFromData(String name, String data) {
		Cursor TestPATTERN = Settings.getInstance().mDbHelper.fetchPATTERNdata(name,data);
		if (TestPATTERN.getCount() > 0) {
			TestPATTERN.moveToFirst();
			int id = TestPATTERN.getInt(TestPATTERN.getColumnIndex("_id"));
			TestPATTERN.close();
			return id;
		}
		TestPATTERN.close();
		return 0;
	}
	
	/**
	 * Same as testPatternFromData but matches on data alone.
	 */
	public static int testPatternFromData2(String data) {
		Cursor TestPATTERN = Settings.getInstance().mDbHelper.fetchPATTERNdata2(data);
		if (TestPATTERN.getCount() > 0) {
			TestPATTERN.moveToFirst();
			int id = TestPATTERN.getInt(TestPATTERN.getColumnIndex("_id"));
			TestPATTERN.close();
			return id;
		}
		TestPATTERN.close();
		return 0;
	}
	/**
	 * Removes the first pattern whose id equals the checkbox id; when only one pattern is left it
	 * checks the box again, so the voice keeps at least one pattern.
	 */
	private void delPattern(CheckBox idc) {
		if (Patterns.size() > 1) {
			for (int i = 0; i < Patterns.size(); i++) {
				if (Patterns.get(i).getID() == idc.getId()) {
					Patterns.remove(i);
					break;
				}
			}
		} else {
			idc.setChecked(true);
		}
	}
	
}
