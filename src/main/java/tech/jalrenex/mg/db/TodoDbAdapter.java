package tech.jalrenex.mg.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class TodoDbAdapter {

    final String LOG_TAG = "myLogs";

    private final String PATTERN_COLUMN_ID = "_id";
    private final String PATTERN_COLUMN_PNAME = "pname";
    private final String PATTERN_COLUMN_NAME = "name";
    private final String PATTERN_COLUMN_DATA = "data";
    private final String PATTERN_COLUMN_BYDEFAULTFV = "byDefaultFV";
    private final String PATTERN_COLUMN_BYDEFAULTSV = "byDefaultSV";
    private final String PATTERN_COLUMN_BYDEFAULTM = "byDefaultM";

    private final String INSTRUMENT_COLUMN_NAME = "name";
    private final String INSTRUMENT_COLUMN_MIDIID = "midiId";
    private final String INSTRUMENT_COLUMN_OCTINDEX = "octIndex";
    private final String INSTRUMENT_COLUMN_TYPESYNTH = "typeSynth";
    private final String INSTRUMENT_COLUMN_BYDEFAULT = "byDefault";

    private final String PATTERN_TABLE = "pattern";
    private final String INSTRUMENT_TABLE = "instrument";

    private Context context;
    private SQLiteDatabase database;
    private TodoDatabaseHelper dbHelper;
    /**
     * Scratch WHERE clause shared by the fetch methods; each one overwrites it before querying, so
     * the value it holds between calls carries no meaning.
     */
    private String selection;

    public TodoDbAdapter(Context context) {
        this.context = context;
    }

    public TodoDbAdapter open() throws SQLException {
        dbHelper = new TodoDatabaseHelper(context);
        database = dbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        // Closing the helper closes the database it opened; calling this before open throws,
        // because dbHelper is still null.
        dbHelper.close();
    }

    /*fetch*/

    public Cursor fetchINSTRUMENTSbyNAME(String name) {
        // The literal name "all" returns every instrument row, so an instrument actually named
        // "all" cannot be fetched on its own; a null name throws here.
        if (name.equals("all")) {
            return database.query(
                    INSTRUMENT_TABLE,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null);
        } else {
            selection = INSTRUMENT_COLUMN_NAME + "=?";
            return database.query(
                    INSTRUMENT_TABLE,
                    null,
                    selection,
                    new String[]{name},
                    null,
                    null,
                    null);
        }
    }

    /**
     * Uses the same "all" convention as the instrument lookup. sortBy becomes the ORDER BY clause
     * only in the filtered branch, so the full listing is queried with no ORDER BY.
     */
    public Cursor fetchPATTERN(String pname, String sortBy) {
        if (pname.equals("all")) {
            return database.query(
                    PATTERN_TABLE,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null);
        } else {
            selection = PATTERN_COLUMN_PNAME + "=?";
            return database.query(
                    PATTERN_TABLE,
                    null,
                    selection,
                    new String[]{pname},
                    null,
                    null,
                    sortBy);
        }
    }

    public Cursor fetchPATTERNid(String _id) {
        selection = "_id" + "=?";
        return database.query(
                PATTERN_TABLE,
                null,
                selection,
                new String[]{String.valueOf(_id)},
                null,
                null,
                null);
    }

    public Cursor fetchINSTRUMENTbyDefault() {

        // Builds the literal condition byDefault='1'. createINSTRUMENT stores Integer.toString(1),
        // which is "1", so rows created with byDefault 1 match and rows created with 0 do not.
        selection = INSTRUMENT_COLUMN_BYDEFAULT + "=" + "'" + 1 + "'";
        return database.query(
                INSTRUMENT_TABLE,
                null,
                selection,
                null,
                null,
                null,
                null);
    }

    public Cursor fetchINSTRUMENTbyMidiId(String midiId) {

        selection = INSTRUMENT_COLUMN_MIDIID + "=?";
        return database.query(
                INSTRUMENT_TABLE,
                null,
                selection,
                new String[]{String.valueOf(midiId)},
                null,
                null,
                null);
    }


    public Cursor fetchPATTERNdata(String pname, String data) {
        // Both conditions must hold. The argument array lists data then pname, matching the order
        // of the two placeholders.
        selection = PATTERN_COLUMN_DATA + "=?" + " and " + PATTERN_COLUMN_PNAME + "=?";
        return database.query(
                PATTERN_TABLE,
                null,
                selection,
                new String[]{String.valueOf(data), String.valueOf(pname)},
                null,
                null,
                null);
    }

    public Cursor fetchPATTERNdata2(String data) {
        selection = PATTERN_COLUMN_DATA + "=?";
        return database.query(
                PATTERN_TABLE,
                null,
                selection,
                new String[]{String.valueOf(data)},
                null,
                null,
                null);
    }

    /*db for instrument*/

    public boolean updateDefaultInstrument(String midiId, String byDefault, String octIndex) {
        // Requires an instrument with this midiId to exist. Its name and typeSynth are read and
        // written back, so only octIndex and byDefault change. The update matches by midiId, so if
        // several rows share that id, all of them get the first row's name and typeSynth. Returns
        // true when at least one row was updated.
        Cursor c = fetchINSTRUMENTbyMidiId(midiId);
        c.moveToFirst();
        ContentValues args = createContentValuesINSTRUMENT(c.getString(c.getColumnIndex(INSTRUMENT_COLUMN_NAME)), midiId, octIndex,
                c.getString(c.getColumnIndex(INSTRUMENT_COLUMN_TYPESYNTH)), byDefault);
        c.close();
        return database.update(INSTRUMENT_TABLE, args, INSTRUMENT_COLUMN_MIDIID + "=?", new String[]{midiId}) > 0;
    }

    /*db for pattern*/

    public boolean deletePattern(long rowId) {

        // rowId is concatenated into the WHERE clause rather than bound. Returns true only when a
        // row with that _id was removed.
        return database.delete(PATTERN_TABLE, PATTERN_COLUMN_ID + "=" + rowId, null) > 0;
    }

    public long createPattern(String pname, String name, String data, String byDefaultFV, String byDefaultSV, String byDefaultM) {

        ContentValues initialValues = createContentValuesPattern(pname, name, data, byDefaultFV, byDefaultSV, byDefaultM);
        // insert returns the new row's _id, or -1 if the insert failed, for example when a null is
        // given for a not-null column.
        return database.insert(PATTERN_TABLE, null, initialValues);
    }

    public boolean updatePattern(String _id, String pname, String name, String data, String oldData) {

        // The pattern must exist. Its three byDefault columns are copied into the new values, so
        // the update replaces only pname, name and data.
        Cursor c = fetchPATTERNid(_id);
        c.moveToFirst();

        c.moveToFirst();
        ContentValues args = createContentValuesPattern(pname, name, data, c.getString(c.getColumnIndex(PATTERN_COLUMN_BYDEFAULTFV)), c.getString(c.getColumnIndex(PATTERN_COLUMN_BYDEFAULTSV)), c.getString(c.getColumnIndex(PATTERN_COLUMN_BYDEFAULTM)));
        c.close();
        return database.update(PATTERN_TABLE, args, "_id" + "=?", new String[]{_id}) > 0;
    }

    /*create instrument*/

    public long createINSTRUMENT(String name, int midiId, int octIndex, int typeSynth, int byDefault) {

        // Integers are stored as decimal strings; for example, midiId 40 becomes "40". That is the
        // form fetchINSTRUMENTbyMidiId and updateDefaultInstrument match on.
        ContentValues initialValues = createContentValuesINSTRUMENT(name, Integer.toString(midiId), Integer.toString(octIndex), Integer.toString(typeSynth), Integer.toString(byDefault));
        return database.insert(INSTRUMENT_TABLE, null, initialValues);
    }

    /**
     * Keys are the pattern table's column names. _id is left out, so SQLite assigns it on insert
     * and an update leaves it unchanged.
     */
    private ContentValues createContentValuesPattern(String pname, String name, String data, String byDefaultFV, String byDefaultSV, String byDefaultM) {

        ContentValues values = new ContentValues();
        values.put(PATTERN_COLUMN_PNAME, pname);
        values.put(PATTERN_COLUMN_NAME, name);
        values.put(PATTERN_COLUMN_DATA, data);
        values.put(PATTERN_COLUMN_BYDEFAULTFV, byDefaultFV);
        values.put(PATTERN_COLUMN_BYDEFAULTSV, byDefaultSV);
        values.put(PATTERN_COLUMN_BYDEFAULTM, byDefaultM);
        return values;
    }

    /**
     * Same mapping for the instrument table, again without _id, so the values serve both insert
     * and update.
     */
    private ContentValues createContentValuesINSTRUMENT(String name, String midiId, String octIndex, String typeSynth, String byDefault) {

        ContentValues values = new ContentValues();
        values.put(INSTRUMENT_COLUMN_NAME, name);
        values.put(INSTRUMENT_COLUMN_MIDIID, midiId);
        values.put(INSTRUMENT_COLUMN_OCTINDEX, octIndex);
        values.put(INSTRUMENT_COLUMN_TYPESYNTH, typeSynth);
        values.put(INSTRUMENT_COLUMN_BYDEFAULT, byDefault);
        return values;
    }
}
