package tech.jalrenex.mg.db;

import android.database.Cursor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TodoDbAdapterTest {

    private TodoDbAdapter db;

    @Before
    public void open() {
        db = new TodoDbAdapter(RuntimeEnvironment.getApplication()).open();
    }

    @After
    public void close() {
        db.close();
    }

    /**
     * Reads the data column of the cursor's current row, so the caller must first move the cursor
     * onto a row.
     */
    private static String data(Cursor c) {
        return c.getString(c.getColumnIndex("data"));
    }

    @Test
    public void patternIsCreatedFetchedUpdatedAndDeleted() {
        // The drum row's id is kept for the update and delete below; the SimplePatterns row shows
        // that the fetches are limited by their first argument.
        long id = db.createPattern("DrumPatterns", "NEW", "0~36~4.0~100;", "0", "2", "0");
        db.createPattern("SimplePatterns", "NEW", "0~1~1;", "0", "0", "0");

        Cursor c = db.fetchPATTERN("DrumPatterns", null);
        // One row, not two: fetchPATTERN filters by table name, so the SimplePatterns row is left
        // out.
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("0~36~4.0~100;", data(c));
        assertEquals("2", c.getString(c.getColumnIndex("byDefaultSV")));
        c.close();

        // The last argument is null and byDefaultSV is still "2" afterwards, so a null there is
        // expected to keep the stored value.
        assertTrue(db.updatePattern(String.valueOf(id), "DrumPatterns", "Rock", "0~38~4.0~100;", null));
        c = db.fetchPATTERNid(String.valueOf(id));
        c.moveToFirst();
        assertEquals("Rock", c.getString(c.getColumnIndex("name")));
        assertEquals("0~38~4.0~100;", data(c));
        assertEquals("2", c.getString(c.getColumnIndex("byDefaultSV")));
        c.close();

        c = db.fetchPATTERNdata("DrumPatterns", "0~38~4.0~100;");
        assertEquals(1, c.getCount());
        c.close();

        assertTrue(db.deletePattern(id));
        c = db.fetchPATTERN("DrumPatterns", null);
        assertEquals(0, c.getCount());
        c.close();
        // With "all" the fetch spans both tables, so only the SimplePatterns row remains once the
        // drum row is deleted.
        c = db.fetchPATTERN("all", null);
        assertEquals(1, c.getCount());
        c.close();
    }

    @Test
    public void defaultInstrumentIsTheOneMarkedByDefault() {
        // Only the first row is created with a last argument of 1, and the default fetch is
        // expected to return that row alone (midiId 0).
        db.createINSTRUMENT("Acoustic Grand Piano", 0, 4, 0, 1);
        db.createINSTRUMENT("Violin", 40, 5, 0, 0);
        Cursor c = db.fetchINSTRUMENTbyDefault();
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("0", c.getString(c.getColumnIndex("midiId")));
        c.close();

        // Everything is passed as strings here: midi id "40", then the values expected back in
        // byDefault and octIndex.
        assertTrue(db.updateDefaultInstrument("40", "1", "3"));
        c = db.fetchINSTRUMENTbyMidiId("40");
        c.moveToFirst();
        assertEquals("1", c.getString(c.getColumnIndex("byDefault")));
        assertEquals("3", c.getString(c.getColumnIndex("octIndex")));
        c.close();
    }
}
