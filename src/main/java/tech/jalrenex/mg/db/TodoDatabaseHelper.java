/*
 * Defines the schema of the app's SQLite database and creates it on first open. SQLiteOpenHelper
 * calls onCreate once, when the database named applicationdata does not yet exist, and that runs
 * the CREATE statements for the pattern and instrument tables. At version 1, onUpgrade has nothing
 * to migrate.
 */
package tech.jalrenex.mg.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class TodoDatabaseHelper extends SQLiteOpenHelper {

    final String LOG_TAG = "myLogs";

    private static final String DATABASE_NAME = "applicationdata";
    /**
     * Raising this number makes the framework call onUpgrade on existing databases instead of
     * onCreate, so any new tables or columns would need statements there.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String DATABASE_PATTERN_CREATE = "create table pattern "
            + "(_id integer primary key autoincrement, "
            + "pname text not null, "
            + "name text not null, "
            + "data text not null, "
            + "byDefaultFV text not null, "
            + "byDefaultSV text not null, "
            + "byDefaultM text not null"
            + ");";

    /**
     * Every column except _id is text, so numeric values such as MIDI ids and flags are stored and
     * compared as strings.
     */
    private static final String DATABASE_INSTRUMENTS_CREATE = "create table instrument "
            + "(_id integer primary key autoincrement, "
            + "name text not null, "
            + "midiId text not null, "
            + "octIndex text not null, "
            + "typeSynth text not null, "
            + "byDefault text not null"
            + ");";

    public TodoDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DATABASE_PATTERN_CREATE);
        db.execSQL(DATABASE_INSTRUMENTS_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only one schema version exists, so there is nothing to migrate.
    }
}
