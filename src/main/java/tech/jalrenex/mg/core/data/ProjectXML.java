/*
 * Saves the generator's settings and voices to a project XML file and loads them back into
 * Settings. write builds a DOM tree, one CustomizeGenerator element filled from Settings followed
 * by one Voice element per voice from writeVoice, and serializes it through an indenting UTF-8
 * Transformer. read parses a file or a stream, and the private read(Settings, Document) applies
 * the result, rebuilding each voice with readVoice and handing the voices and melody bars to
 * Settings.setProjectVoices in one call. Both directions use DEGREE_TAGS, pname and patternsOf, so
 * element names and pattern tables match on write and on read. Exceptions are logged and reported
 * as false.
 */
package tech.jalrenex.mg.core.data;

import android.database.Cursor;
import android.util.Log;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import tech.jalrenex.mg.core.data.melody.RhythmicStructureMotif;
import tech.jalrenex.mg.core.data.patterns.Pattern;
import tech.jalrenex.mg.core.data.structure.motive.MotiveStructureStorage;
import tech.jalrenex.mg.myjm.music.data.Note;
import tech.jalrenex.mg.myjm.music.data.Phrase;

/**
 * The project file (.pmg): root MusicGenerator with one CustomizeGenerator (generator settings)
 * and one Voice element per voice, as Social/NewPostActivity reads it.
 */
class ProjectXML {

    private static final String LOG_TAG = "myLogsProjectXML";
    /**
     * One tag per scale degree, in order. write emits all seven, and read walks them in the same
     * order to rebuild the harmonizer list.
     */
    static final String[] DEGREE_TAGS = {"HarmonizerI", "HarmonizerII", "HarmonizerIII",
            "HarmonizerIV", "HarmonizerV", "HarmonizerVI", "HarmonizerVII"};

    private ProjectXML() {
    }

    // ------------------------------------------------------------------ write

    static boolean write(Settings s, File file, String version) {
        // Returns true only when the whole tree was built and written. Any exception from building
        // or writing is logged and gives false.
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = doc.createElement("MusicGenerator");
            root.setAttribute("version", version);
            doc.appendChild(root);

            Element cg = add(doc, root, "CustomizeGenerator", null);
            Element instruments = add(doc, cg, "Instruments", null);
            // Each current-set entry is written as its midiId and octave index. An entry with a
            // single field gets octave index "0".
            for (String[] tag : s.getCurrentSetInstruments().values()) {
                Element instrument = add(doc, instruments, "Instrument", null);
                add(doc, instrument, "midiId", tag[0]);
                add(doc, instrument, "octaveIndex", tag.length > 1 ? tag[1] : "0");
            }
            add(doc, cg, "TypeOfGeneration", String.valueOf(s.getTypeOfGeneration()));
            // false means modal generation, which stores the chosen modal pattern keys; true
            // stores the tonality type instead. read takes the same branch from TypeOfGeneration.
            if (!s.getTypeOfGeneration()) {
                Element modal = add(doc, cg, "ModalPatternsData", null);
                for (String key : s.getModalpossiblePattern().keySet()) {
                    add(doc, modal, "ModalPatternData", key);
                }
            } else {
                add(doc, cg, "TonalityType", s.getCURRENT_TONALITY().getType());
            }
            // Only the pitch class is kept, so a pitch of 62 is written as 2.
            add(doc, cg, "TonalityPitch", String.valueOf(s.getCURRENT_TONALITY().getPitch() % 12));
            // Tempo is rounded to a whole number per minute, so 119.6 is stored as 120.
            add(doc, cg, "Tempo", String.valueOf((int) Math.round(s.getTEMPO().getPerMinute())));
            add(doc, cg, "MelismasChange", String.valueOf(s.getMELISMAS_CHANCE()));
            add(doc, cg, "MelismaOnOff", String.valueOf(s.getUSE_MELISMAS()));
            Element structures = add(doc, cg, "MotivesStructures", null);
            MotiveStructureStorage mss = s.MotiveStructureStorage();
            if (mss != null) {
                for (String[] row : mss.getMS()) {
                    // Only structure rows whose third field is "1" are written, each by its first
                    // field. read passes this list to setActiveMotiveStructures.
                    if ("1".equals(row[2])) add(doc, structures, "MotivesStructure", row[0]);
                }
            }
            LinkedList<String> harmonizer = s.getHarmonizer();
            // All seven degree tags are always written, with empty text past the end of the
            // harmonizer list. read drops empty ones, so a list of five degrees comes back as
            // five.
            for (int i = 0; i < DEGREE_TAGS.length; i++) {
                add(doc, cg, DEGREE_TAGS[i], i < harmonizer.size() ? harmonizer.get(i) : "");
            }

            // slot counts voices from 1 and is used only for each voice's ChoiceName: iChoice_1,
            // iChoice_2 and so on.
            int slot = 0;
            for (Voice v : s.getVoices()) {
                slot++;
                writeVoice(s, doc, root, v, slot);
            }

            // Creates the project folder when needed, before the Transformer opens the file.
            file.getParentFile().mkdirs();
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.INDENT, "yes");
            t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            t.transform(new DOMSource(doc), new StreamResult(file));
            return true;
        } catch (Exception e) {
            Log.e(LOG_TAG, "write " + file, e);
            return false;
        }
    }

    private static void writeVoice(Settings s, Document doc, Element root, Voice v, int slot) {
        Element ve = add(doc, root, "Voice", null);
        add(doc, ve, "VoiceRole", String.valueOf(v.role));
        // Melody bars are flattened into one Notes list, and readVoice regroups them into bars of
        // four quarters. Non-melody voices write no Notes element.
        if (v.role == Voice.ROLE_MELODY && s.getTuneNotesSize() > 0) {
            Element notes = add(doc, ve, "Notes", null);
            for (Phrase bar : s.getTuneNotes()) {
                for (Note n : bar.getNoteArray()) {
                    Element ne = add(doc, notes, "Note", null);
                    add(doc, ne, "DurationNote", String.valueOf(n.getRhythmValue()));
                    // MixingNote is always written as 0 and is not read back.
                    add(doc, ne, "MixingNote", "0");
                    add(doc, ne, "VolumeNote", String.valueOf(n.getDynamic()));
                    add(doc, ne, "NumNote", String.valueOf(n.getPitch()));
                }
            }
        }
        add(doc, ve, "ChoiceName", "iChoice_" + slot);
        add(doc, ve, "InstrumentName", v.pinstrument != null ? v.pinstrument.name : "");
        add(doc, ve, "VoiceVolume", String.valueOf(v.getVolume()));
        add(doc, ve, "VoiceOctave", String.valueOf(v.octaveSummand));
        add(doc, ve, "CoverageOfOctaves", String.valueOf(v.coverageOfOctaves));
        add(doc, ve, "RandomMainNotePitched", String.valueOf(s.getRandomMainNotePitched()));
        add(doc, ve, "addDecorationVoice", String.valueOf(v.addDecorationVoice));
        add(doc, ve, "VoicergRSMPattern", String.valueOf(v.rgRSM));
        add(doc, ve, "VoiceRgPattern", String.valueOf(v.rgPattern));
        add(doc, ve, "ActivateHarmonization", String.valueOf(v.getActivateHarmonization()));
        add(doc, ve, "HarmonizationTonality", String.valueOf(v.getHarmonizationTonality()));

        // RSMPatterns is always written, even when empty. Each rhythm is stored as its db data,
        // looked up by ID, and a rhythm whose row cannot be read is left out.
        Element rsm = add(doc, ve, "RSMPatterns", null);
        if (v.RSMpossiblePattern != null) {
            for (RhythmicStructureMotif m : v.RSMpossiblePattern) {
                String data = rsmData(s, m);
                if (data == null) continue;
                Element pe = add(doc, rsm, "RSMPattern", null);
                add(doc, pe, "DataPattern", data);
            }
        }

        // Drums keep four separate pattern lists, each with its own volume, as DpossiblePatterns1
        // to 4. Other roles write one RgPatterns list tagged with the db table it belongs to.
        if (v.role == Voice.ROLE_DRUMS) {
            int[] volumes = {v.volume1, v.volume2, v.volume3, v.volume4};
            for (int n = 1; n <= 4; n++) {
                add(doc, ve, "DrumVolume" + n, String.valueOf(volumes[n - 1]));
                Element list = add(doc, ve, "DpossiblePatterns" + n, null);
                LinkedList<Pattern> patterns = v.getDrumPatterns(n);
                if (patterns == null) continue;
                for (Pattern p : patterns) {
                    Element pe = add(doc, list, "DpossiblePattern" + n, null);
                    add(doc, pe, "NamePattern", p.getName() == null ? "" : p.getName());
                    add(doc, pe, "DataPattern", p.getData());
                }
            }
        } else {
            Element rg = add(doc, ve, "RgPatterns", null);
            // read uses this attribute to look patterns up in the same table, and falls back to
            // pname only when the attribute is empty.
            rg.setAttribute("PatternsName", pname(v));
            LinkedList<Pattern> patterns = patternsOf(v);
            if (patterns != null) {
                for (Pattern p : patterns) {
                    Element pe = add(doc, rg, "RgPattern", null);
                    add(doc, pe, "NamePattern", p.getName() == null ? "" : p.getName());
                    add(doc, pe, "DataPattern", p.getData());
                }
            }
        }
    }

    private static String rsmData(Settings s, RhythmicStructureMotif m) {
        // Without a db the ID cannot be turned into data, so null tells writeVoice to skip this
        // rhythm.
        if (s.mDbHelper == null) return null;
        // The ID is passed as a string, and only the first returned row's data column is used.
        Cursor c = s.mDbHelper.fetchPATTERNid(Integer.toString(m.getID()));
        String data = null;
        if (c != null) {
            if (c.moveToFirst()) data = c.getString(c.getColumnIndex("data"));
            c.close();
        }
        return data;
    }

    private static Element add(Document doc, Element parent, String tag, String text) {
        Element e = doc.createElement(tag);
        // Container elements pass null and get no text node.
        if (text != null) e.setTextContent(text);
        parent.appendChild(e);
        return e;
    }

    /** The db table of a voice's patterns. */
    static String pname(Voice v) {
        // Accompaniment, and any role not listed, uses the instrument's own table (name plus
        // "Patterns"), or the shared base table when the voice has no instrument. This matches the
        // table choice in DataStorage.fillDefaultPatterns.
        switch (v.role) {
            case Voice.ROLE_MELODY:
                return "SimplePatterns";
            case Voice.ROLE_SECOND_VOICE:
                return "SecondVoicePatterns";
            case Voice.ROLE_DRUMS:
                return "DrumPatterns";
            default:
                return v.pinstrument != null ? v.pinstrument.name + "Patterns" : "BaseAccompanimentPatterns";
        }
    }

    static LinkedList<Pattern> patternsOf(Voice v) {
        // writeVoice and readVoice call this only for non-drum voices. A drum voice would fall to
        // the default case and get IApossiblePatterns.
        switch (v.role) {
            case Voice.ROLE_MELODY:
                return v.MpossiblePattern;
            case Voice.ROLE_SECOND_VOICE:
                return v.SVpossiblePatterns;
            default:
                return v.IApossiblePatterns;
        }
    }

    // ------------------------------------------------------------------ read

    static boolean read(Settings s, File file) {
        try {
            // The two overloads differ only in what the parser reads. Parse errors and any
            // exception from applying the document are logged and give false.
            return read(s, DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file));
        } catch (Exception e) {
            Log.e(LOG_TAG, "read " + file, e);
            return false;
        }
    }

    static boolean read(Settings s, InputStream in) {
        try {
            return read(s, DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in));
        } catch (Exception e) {
            Log.e(LOG_TAG, "read stream", e);
            return false;
        }
    }

    private static boolean read(Settings s, Document doc) {
        // normalize merges adjacent text nodes, so getTextContent in text returns each value
        // whole.
        doc.getDocumentElement().normalize();
        // A file with any other root element is rejected before Settings is touched.
        if (!doc.getDocumentElement().getNodeName().equals("MusicGenerator")) return false;
        // Only the first CustomizeGenerator counts. Without one the file is rejected, with
        // Settings still unchanged.
        Element cg = (Element) doc.getElementsByTagName("CustomizeGenerator").item(0);
        if (cg == null) return false;

        NodeList instruments = cg.getElementsByTagName("Instrument");
        // The current instrument set is replaced only when the file lists at least one instrument;
        // otherwise the existing set stays.
        if (instruments.getLength() > 0) {
            s.getCurrentSetInstruments().clear();
            for (int i = 0; i < instruments.getLength(); i++) {
                Element e = (Element) instruments.item(i);
                String midiId = text(e, "midiId", "0");
                s.putCurrentSetInstruments(midiId, new String[]{midiId, text(e, "octaveIndex", "0")});
            }
        }

        // Missing tags fall back to defaults through text: tonal generation, major, pitch 0, tempo
        // 120, and a melisma chance of 5 with melismas on.
        boolean typeOfGeneration = "true".equals(text(cg, "TypeOfGeneration", "true"));
        s.setTypeOfGeneration(typeOfGeneration);
        if (!typeOfGeneration) {
            NodeList modal = cg.getElementsByTagName("ModalPatternData");
            List<String> keys = new ArrayList<>();
            for (int i = 0; i < modal.getLength(); i++) keys.add(modal.item(i).getTextContent());
            s.setModalPatterns(keys);
        } else {
            s.setTonalityType(text(cg, "TonalityType", "major"));
        }
        // % 12 reduces a stored pitch to its pitch class, so 14 becomes 2.
        s.setTonalityPitch(Integer.parseInt(text(cg, "TonalityPitch", "0")) % 12);
        s.getTEMPO().setTempo(Double.parseDouble(text(cg, "Tempo", "120")));
        s.setMELISMAS_CHANCE(Integer.parseInt(text(cg, "MelismasChange", "5")));
        s.setUSE_MELISMAS("true".equals(text(cg, "MelismaOnOff", "true")));

        NodeList structures = cg.getElementsByTagName("MotivesStructure");
        List<String> names = new ArrayList<>();
        for (int i = 0; i < structures.getLength(); i++) names.add(structures.item(i).getTextContent());
        s.setActiveMotiveStructures(names);

        LinkedList<String> harmonizer = s.getHarmonizer();
        harmonizer.clear();
        for (String tag : DEGREE_TAGS) {
            String d = text(cg, tag, "");
            if (!d.isEmpty()) harmonizer.add(d);
        }

        // getElementsByTagName matches exact names, so VoiceRole and VoiceVolume are not picked
        // up. Voice elements are read in document order, which is the order write gave them.
        NodeList voiceNodes = doc.getElementsByTagName("Voice");
        List<Voice> voices = new ArrayList<>();
        List<Phrase> tune = new ArrayList<>();
        for (int i = 0; i < voiceNodes.getLength(); i++) {
            Element ve = (Element) voiceNodes.item(i);
            Voice v = readVoice(s, ve, tune);
            if (v != null) voices.add(v);
        }
        // Voices and tune are handed over only after every voice has parsed. An exception inside
        // readVoice therefore leaves the previous voices in place, while the settings applied
        // above have already changed.
        s.setProjectVoices(voices, tune);
        return true;
    }

    private static Voice readVoice(Settings s, Element ve, List<Phrase> tune) {
        int role = Integer.parseInt(text(ve, "VoiceRole", "0"));
        PInstrument p = s.findInstrument(text(ve, "InstrumentName", ""), role == Voice.ROLE_DRUMS);
        Voice v = s.newVoice(role, p);
        // Each voice field below defaults to the value newVoice gave it, passed in as text, so a
        // missing tag leaves that field unchanged.
        v.setVolume(Integer.parseInt(text(ve, "VoiceVolume", String.valueOf(v.getVolume()))));
        v.octaveSummand = Integer.parseInt(text(ve, "VoiceOctave", String.valueOf(v.octaveSummand)));
        v.coverageOfOctaves = Float.parseFloat(text(ve, "CoverageOfOctaves", String.valueOf(v.coverageOfOctaves)));
        // RandomMainNotePitched is a Settings value written with every voice. It is set only when
        // the tag exists, so the last voice that carries it decides.
        if (has(ve, "RandomMainNotePitched"))
            s.setRandomMainNotePitched("true".equals(text(ve, "RandomMainNotePitched", "false")));
        v.addDecorationVoice = "true".equals(text(ve, "addDecorationVoice", String.valueOf(v.addDecorationVoice)));
        v.rgRSM = "true".equals(text(ve, "VoicergRSMPattern", String.valueOf(v.rgRSM)));
        v.rgPattern = "true".equals(text(ve, "VoiceRgPattern", String.valueOf(v.rgPattern)));
        v.setActivateHarmonization("true".equals(text(ve, "ActivateHarmonization", String.valueOf(v.getActivateHarmonization()))));
        v.setHarmonizationTonality(Integer.parseInt(text(ve, "HarmonizationTonality", String.valueOf(v.getHarmonizationTonality()))));

        NodeList notes = ve.getElementsByTagName("Note");
        // Melody notes are cut into bars by summed duration. With durations 1, 1, 1.5 and 1, the
        // sum reaches 4.5 at the fourth note, which closes a bar of four notes. The time then
        // resets to 0, so the extra half quarter is not carried into the next bar.
        if (role == Voice.ROLE_MELODY && notes.getLength() > 0) {
            Phrase bar = new Phrase();
            double time = 0;
            for (int i = 0; i < notes.getLength(); i++) {
                Element ne = (Element) notes.item(i);
                double d = Double.parseDouble(text(ne, "DurationNote", "1"));
                // Pitch and volume are parsed as Double so that text like 60.0 is accepted, then
                // truncated to int.
                int pitch = (int) Double.parseDouble(text(ne, "NumNote", "60"));
                int dynamic = (int) Double.parseDouble(text(ne, "VolumeNote", "100"));
                Note n = new Note(pitch, d);
                n.setDynamic(dynamic);
                bar.add(n);
                time += d;
                if (time >= 4) {
                    tune.add(bar);
                    bar = new Phrase();
                    time = 0;
                }
            }
            // A trailing bar shorter than four quarters is kept as well.
            if (bar.size() > 0) tune.add(bar);
        }

        NodeList rsm = ve.getElementsByTagName("RSMPattern");
        // The voice's rhythms are replaced only when the file holds at least one RSMPattern.
        if (rsm.getLength() > 0 && v.RSMpossiblePattern != null) {
            v.RSMpossiblePattern.clear();
            for (int i = 0; i < rsm.getLength(); i++) {
                String data = text((Element) rsm.item(i), "DataPattern", null);
                if (data == null) continue;
                // id is a one-element array that lookupPattern can fill. It starts at -1, and the
                // rhythm keeps whatever value is left there. A null name becomes "RSM".
                int[] id = {-1};
                String name = s.lookupPattern("RhythmicStructureMotif", data, id);
                v.RSMpossiblePattern.add(new RhythmicStructureMotif(data, name == null ? "RSM" : name, id[0]));
            }
        }

        if (role == Voice.ROLE_DRUMS) {
            // The drum volumes are copied, overwritten only for tags that exist, and then stored
            // back. A missing DrumVolume2, for example, keeps the voice's volume2.
            int[] volumes = {v.volume1, v.volume2, v.volume3, v.volume4};
            for (int n = 1; n <= 4; n++) {
                if (has(ve, "DrumVolume" + n))
                    volumes[n - 1] = Integer.parseInt(text(ve, "DrumVolume" + n, "100"));
                // The exact tag DpossiblePattern1 matches the items, not their DpossiblePatterns1
                // container.
                NodeList list = ve.getElementsByTagName("DpossiblePattern" + n);
                if (list.getLength() > 0 && v.getDrumPatterns(n) != null) {
                    readPatterns(s, list, "DrumPatterns", v.getDrumPatterns(n));
                }
            }
            v.volume1 = volumes[0];
            v.volume2 = volumes[1];
            v.volume3 = volumes[2];
            v.volume4 = volumes[3];
        } else {
            NodeList list = ve.getElementsByTagName("RgPattern");
            LinkedList<Pattern> patterns = patternsOf(v);
            if (list.getLength() > 0 && patterns != null) {
                // getAttribute returns an empty string for a missing attribute. That case falls
                // back to the table pname derives from the voice's role and instrument.
                Element rg = (Element) ve.getElementsByTagName("RgPatterns").item(0);
                String pname = rg.getAttribute("PatternsName");
                readPatterns(s, list, pname.isEmpty() ? pname(v) : pname, patterns);
            }
        }
        return v;
    }

    private static void readPatterns(Settings s, NodeList list, String pname, LinkedList<Pattern> into) {
        // The target list is cleared first. Callers reach this only when the file has at least one
        // item, so voices saved without patterns keep their defaults. Items with missing or empty
        // data are skipped.
        into.clear();
        for (int i = 0; i < list.getLength(); i++) {
            Element pe = (Element) list.item(i);
            String data = text(pe, "DataPattern", null);
            if (data == null || data.isEmpty()) continue;
            Pattern p = new Pattern(data);
            int[] id = {-1};
            // Only the ID is taken from the lookup; the name comes from NamePattern in the file.
            s.lookupPattern(pname, data, id);
            p.setName(text(pe, "NamePattern", ""));
            p.setID(id[0]);
            into.add(p);
        }
    }

    private static boolean has(Element e, String tag) {
        // Like text, this searches all descendants, not only direct children.
        return e.getElementsByTagName(tag).getLength() > 0;
    }

    /**
     * Returns the trimmed text of the first matching descendant, or def when there is none. A tag
     * that is present but empty gives "" rather than def.
     */
    private static String text(Element e, String tag, String def) {
        NodeList l = e.getElementsByTagName(tag);
        if (l.getLength() == 0) return def;
        Node n = l.item(0);
        return n.getTextContent().trim();
    }
}
