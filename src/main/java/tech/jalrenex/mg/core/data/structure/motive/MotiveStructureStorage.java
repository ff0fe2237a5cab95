/*
 * Loads every row of the MotivesStructures table, ordered by data descending, into a
 * name/data/flag table and a colour array with matching indexes, and keeps a list of
 * MotiveStructure objects for the rows flagged "1". addPMS and delPMS move rows in and out of that
 * list by table index and rewrite the flag to match. getMotiveStructure picks a list entry at
 * random, and getMotiveStructureName reports the one last picked. All changes stay in memory, not
 * the database.
 */
package tech.jalrenex.mg.core.data.structure.motive;

import android.database.Cursor;
import android.graphics.Color;

import java.util.LinkedList;
import java.util.Random;

import tech.jalrenex.mg.core.data.Settings;

public class MotiveStructureStorage {
 
/**Список возможных мотивоструктур из БД**/
private LinkedList<MotiveStructure> possibleMotivesStructures;
/**Массив всех мотивоструктур**/
private String[][]MOTIVES_STRUCTURES;
private int []colorMS;
private int numMotiveStructure = -1;

	public MotiveStructureStorage(){
		if(possibleMotivesStructures == null){
			possibleMotivesStructures = new LinkedList<MotiveStructure>();
		}else{
			possibleMotivesStructures.clear();
		}
		parseFileIntoList();
	}
	
	private void parseFileIntoList() {		
		Cursor c;
		c = Settings.getInstance().mDbHelper.fetchPATTERN("MotivesStructures", "data DESC");
		MOTIVES_STRUCTURES = new String[c.getCount()][3];
		colorMS = new int[c.getCount()];
		// Colours shade down from (rs,gs,bs) by one step per row, and N adds five to the row count
		// so the total drop stays under (r,g,b). With 5 rows N is 10, so the steps are 5, 14 and
		// 12, giving (233,201,126) and then (228,187,114).
		int r = 51;
		int g = 149;
		int b = 126;
		int rs = 233;
		int gs = 201;
		int bs = 126;
		int Ns= 5;
		int N = c.getCount()+Ns;
		// integer division: the step is whole-numbered
		float rl = r/N;
		float gl = g/N;
		float bl =  b/N;
		int i = 0;
		if (c.moveToFirst()){
			do{
				String str = c.getString(c.getColumnIndex("data"));
				String name = c.getString(c.getColumnIndex("name"));
				String byDefaultFV = c.getString(c.getColumnIndex("byDefaultFV"));
				MotiveStructure ms = new MotiveStructure(str);
				ms.setName(name);
				MOTIVES_STRUCTURES[i][0] =  name;
				MOTIVES_STRUCTURES[i][1] = str;
				MOTIVES_STRUCTURES[i][2] = byDefaultFV;
				if(byDefaultFV.equals("1")){
					possibleMotivesStructures.add(ms);
				}
				int col = Color.rgb(rs,gs,bs);
				colorMS[i] = col;
				rs = (int)(rs-rl); 
				gs = (int)(gs-gl); 
				bs = (int)(bs-bl);				
				i++;	
			} while (c.moveToNext());
		}
		c.close();	
	}
	
	public String getMotiveStructureName(){
		try{
			// The index is -1 until getMotiveStructure runs; an index left past the end by delPMS
			// throws, is caught, and also yields " ".
			if(numMotiveStructure == -1){
				return " ";
			}
			return possibleMotivesStructures.get(numMotiveStructure).getName();
		}catch(Exception  e){
			return " ";
		}
	}

	public int getPossibleMotivesStructuresSize() {
		return possibleMotivesStructures.size();
	}

	public MotiveStructure getMotiveStructure() {
		Random r = new Random();
		// Random.nextInt throws on a zero bound, so the list must not be empty; delPMS never
		// removes the last entry.
		numMotiveStructure = r.nextInt(getPossibleMotivesStructuresSize());
		return possibleMotivesStructures.get(numMotiveStructure);
	}
	public int [] getColorMS(){
		return colorMS;
	}
	public String [][]getMS(){
		return MOTIVES_STRUCTURES;
	}
	
	public LinkedList<MotiveStructure> getPMS(){
		return possibleMotivesStructures;
	}
	public void addPMS(int i){
		// There is no check for an entry that is already listed, so repeated calls add duplicates.
		MotiveStructure ms = new MotiveStructure(MOTIVES_STRUCTURES[i][1] );
		ms.setName( MOTIVES_STRUCTURES[i][0] );
		possibleMotivesStructures.add(ms);
		MOTIVES_STRUCTURES[i][2] = "1";
	}
	
	public void addPMS(String [] strings){
		MotiveStructure ms = new MotiveStructure(strings[1] );
		ms.setName( strings[0] );
		possibleMotivesStructures.add(ms);
		strings[2] = "1";
	}
	
	public void delPMS(int i){
		MotiveStructure found = null;
		if(possibleMotivesStructures.size() > 1){
			for(MotiveStructure ms: possibleMotivesStructures){
				// Matches on the name only and removes just the first entry with it.
				if(ms.getName().equals(MOTIVES_STRUCTURES[i][0])){
					found = ms;
					break;
				}
			}
			if(found != null){
				possibleMotivesStructures.remove(found);
				MOTIVES_STRUCTURES[i][2] = "0";
			}
		}
	}
	
	public boolean checkActiv(int i){
		 return 	MOTIVES_STRUCTURES[i][2].equals("1");
	}

}
