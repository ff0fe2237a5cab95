package tech.jalrenex.mg.core.data;

import android.content.res.AssetManager;
import android.database.Cursor;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import tech.jalrenex.mg.core.data.melody.RhythmicStructureMotif;
import tech.jalrenex.mg.core.data.patterns.Pattern;
import tech.jalrenex.mg.db.TodoDbAdapter;

/**
 * The generator's stored data: fills the empty db from the seed files in assets on first start,
 * then builds the instrument list and the current instrument set in Settings, and hands voices
 * their default patterns.
 * <p>
 * Seed files (UTF-8, one record a line, fields split by "|", lines starting with "#" skipped):
 * <ul>
 * <li>{@code seed/instruments.txt}: {@code name|midiId|octIndex|typeSynth|byDefault}</li>
 * <li>{@code seed/patterns.txt}: {@code pname|name|data|byDefaultFV|byDefaultSV|byDefaultM}</li>
 * </ul>
 */
public class DataStorage {

    private static final String LOG_TAG = "DataStorage";

    public static final String SEED_INSTRUMENTS = "seed/instruments.txt";
    public static final String SEED_PATTERNS = "seed/patterns.txt";

    /** Set once per process before init. */
    public static boolean onCreateBoolean = false;
    /** True once everything the generator needs is loaded. */
    public static boolean onFullCreateBoolean = false;

    public static void init() {
        Settings settings = Settings.getInstance();
        TodoDbAdapter db = settings.mDbHelper;
        Cursor c = db.fetchINSTRUMENTSbyNAME("all");
        boolean empty = c.getCount() == 0;
        c.close();
        if (empty) {
            seed(db, settings.getContext().getAssets());
        }
        loadInstruments();
    }

    /** Writes the seed files into the db. */
    static void seed(TodoDbAdapter db, AssetManager assets) {
        try {
            for (String[] f : readSeed(assets, SEED_INSTRUMENTS, 5)) {
                db.createINSTRUMENT(f[0], Integer.parseInt(f[1]), Integer.parseInt(f[2]), Integer.parseInt(f[3]), Integer.parseInt(f[4]));
            }
            for (String[] f : readSeed(assets, SEED_PATTERNS, 6)) {
                db.createPattern(f[0], f[1], f[2], f[3], f[4], f[5]);
            }
        } catch (IOException e) {
            Log.e(LOG_TAG, "seed data not read", e);
        }
    }

    static List<String[]> readSeed(AssetManager assets, String file, int fields) throws IOException {
        List<String[]> rows = new ArrayList<>();
        InputStream in = assets.open(file);
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        String line;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] f = line.split("\\|", -1);
            if (f.length != fields) {
                Log.w(LOG_TAG, file + ": skipped line " + line);
                continue;
            }
            rows.add(f);
        }
        reader.close();
        return rows;
    }

    /**
     * Settings' instrument list from the db (display names from the General MIDI names), and the
     * current set from the rows marked byDefault "1".
     */
    static void loadInstruments() {
        Settings settings = Settings.getInstance();
        List<PInstrument> instruments = settings.getINSTRUMENTS();
        instruments.clear();
        Cursor c = settings.mDbHelper.fetchINSTRUMENTSbyNAME("all");
        if (c.moveToFirst()) {
            do {
                String name = c.getString(c.getColumnIndex("name"));
                int midiId = Integer.parseInt(c.getString(c.getColumnIndex("midiId")));
                int octIndex = Integer.parseInt(c.getString(c.getColumnIndex("octIndex")));
                int typeSynth = Integer.parseInt(c.getString(c.getColumnIndex("typeSynth")));
                boolean byDefault = "1".equals(c.getString(c.getColumnIndex("byDefault")));
                String shown = midiId < 128 ? settings.getRInstrumentName(midiId) : name;
                instruments.add(new PInstrument(name, shown, midiId, octIndex, typeSynth, byDefault));
                if (byDefault) {
                    settings.putCurrentSetInstruments(Integer.toString(midiId), new String[]{Integer.toString(midiId), Integer.toString(octIndex)});
                }
            } while (c.moveToNext());
        }
        c.close();
    }

    /** Display names of the instruments of one synth type (0 melodic, 1 drum kits). */
    public static String[] getInstrumentsRussianNamesList(int typeSynth) {
        List<String> names = new ArrayList<>();
        for (PInstrument p : Settings.getInstance().getINSTRUMENTS()) {
            if (p.typeSynth == typeSynth) names.add(p.RussianName);
        }
        return names.toArray(new String[0]);
    }

    /** Index in Settings.getINSTRUMENTS() of the instrument shown under that name, or -1. */
    public static int getInstrumentIdByRussianName(String name) {
        List<PInstrument> instruments = Settings.getInstance().getINSTRUMENTS();
        for (int i = 0; i < instruments.size(); i++) {
            if (instruments.get(i).RussianName.equals(name)) return i;
        }
        return -1;
    }

    public static PInstrument getInstrumentByMidiId(int midiId) {
        for (PInstrument p : Settings.getInstance().getINSTRUMENTS()) {
            if (p.midiId == midiId) return p;
        }
        return null;
    }

    /**
     * The default voices: melody, second voice and accompaniment on channels 0..2 and drums on
     * channel 9, with instruments from the current set (melodic ones in list order, the first drum
     * kit), each with its default patterns.
     */
    public static List<Voice> createDefaultVoices() {
        List<PInstrument> melodic = new ArrayList<>();
        PInstrument drums = null;
        Map<Integer, String[]> set = Settings.getInstance().getCurrentSetInstruments();
        for (PInstrument p : Settings.getInstance().getINSTRUMENTS()) {
            if (!set.containsKey(p.midiId)) continue;
            if (p.isDrum()) {
                if (drums == null) drums = p;
            } else {
                melodic.add(p);
            }
        }
        if (melodic.isEmpty()) {
            for (PInstrument p : Settings.getInstance().getINSTRUMENTS()) {
                if (!p.isDrum()) melodic.add(p);
                if (melodic.size() == 3) break;
            }
        }
        if (drums == null) {
            for (PInstrument p : Settings.getInstance().getINSTRUMENTS()) {
                if (p.isDrum()) {
                    drums = p;
                    break;
                }
            }
        }
        List<Voice> voices = new ArrayList<>();
        for (int role = 0; role < 3 && !melodic.isEmpty(); role++) {
            Voice v = new Voice(role, role, melodic.get(role % melodic.size()));
            fillDefaultPatterns(v);
            voices.add(v);
        }
        if (drums != null) {
            Voice v = new Voice(9, Voice.ROLE_DRUMS, drums);
            fillDefaultPatterns(v);
            voices.add(v);
        }
        return voices;
    }

    /** Fills the still empty pattern lists of the voice's role from the db's default rows. */
    public static void fillDefaultPatterns(Voice v) {
        TodoDbAdapter db = Settings.getInstance().mDbHelper;
        switch (v.role) {
            case Voice.ROLE_MELODY:
                if (v.MpossiblePattern.isEmpty()) loadPatterns(db, "SimplePatterns", null, v.MpossiblePattern);
                if (v.RSMpossiblePattern.isEmpty()) loadRhythms(db, v.RSMpossiblePattern);
                break;
            case Voice.ROLE_SECOND_VOICE:
                if (v.SVpossiblePatterns.isEmpty()) loadPatterns(db, "SecondVoicePatterns", null, v.SVpossiblePatterns);
                break;
            case Voice.ROLE_ACCOMPANIMENT:
                if (v.IApossiblePatterns.isEmpty() && v.pinstrument != null) {
                    loadPatterns(db, v.pinstrument.name + "Patterns", null, v.IApossiblePatterns);
                }
                if (v.IApossiblePatterns.isEmpty()) loadPatterns(db, "BaseAccompanimentPatterns", null, v.IApossiblePatterns);
                if (v.RSMpossiblePattern.isEmpty()) loadRhythms(db, v.RSMpossiblePattern);
                break;
            case Voice.ROLE_DRUMS:
                for (int slot = 1; slot <= 4; slot++) {
                    if (v.getDrumPatterns(slot).isEmpty()) {
                        loadPatterns(db, "DrumPatterns", Integer.toString(slot), v.getDrumPatterns(slot));
                    }
                }
                break;
        }
    }

    /** Rows of pname marked byDefaultFV "1" (and of drum slot slot, when given). */
    static void loadPatterns(TodoDbAdapter db, String pname, String slot, LinkedList<Pattern> into) {
        Cursor c = db.fetchPATTERN(pname, "_id ASC");
        if (c.moveToFirst()) {
            do {
                if (!"1".equals(c.getString(c.getColumnIndex("byDefaultFV")))) continue;
                if (slot != null && !slot.equals(c.getString(c.getColumnIndex("byDefaultSV")))) continue;
                Pattern p = new Pattern(c.getString(c.getColumnIndex("data")));
                p.setName(c.getString(c.getColumnIndex("name")));
                p.setID(c.getInt(c.getColumnIndex("_id")));
                into.add(p);
            } while (c.moveToNext());
        }
        c.close();
    }

    static void loadRhythms(TodoDbAdapter db, LinkedList<RhythmicStructureMotif> into) {
        Cursor c = db.fetchPATTERN("RhythmicStructureMotif", "_id ASC");
        if (c.moveToFirst()) {
            do {
                if (!"1".equals(c.getString(c.getColumnIndex("byDefaultFV")))) continue;
                into.add(new RhythmicStructureMotif(c.getString(c.getColumnIndex("data")),
                        c.getString(c.getColumnIndex("name")), c.getInt(c.getColumnIndex("_id"))));
            } while (c.moveToNext());
        }
        c.close();
    }
}
