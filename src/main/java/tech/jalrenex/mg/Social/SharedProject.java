/*
 * Rebuilds a project file from its database copy. load reads project/<idp> once, toXML turns the
 * nested maps and lists into a MusicGenerator DOM tree whose element names follow the project
 * file, and the tree is written to a temporary .pmg file for Settings.loadXML, then deleted. map
 * and list turn missing or differently typed values into empty ones, so absent sections give empty
 * or omitted elements; a note string with too few fields still throws, and load logs it.
 */
package tech.jalrenex.mg.Social;

import android.util.Log;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import java.io.File;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import tech.jalrenex.mg.core.data.Settings;

/**
 * Opens the project of a post: reads project/<idp> (written by NewPostActivity from a project
 * file), writes it back in the project file format and loads that into the generator.
 */
public class SharedProject {

    private static final String TAG = "LogSharedProject";

    /**
     * Copied in this order, only when present, each as the String.valueOf of its value.
     */
    private static final String[] GENERATOR_TAGS = {"TonalityType", "TonalityPitch", "Tempo",
            "MelismasChange", "MelismaOnOff", "HarmonizerI", "HarmonizerII", "HarmonizerIII",
            "HarmonizerIV", "HarmonizerV", "HarmonizerVI", "HarmonizerVII"};
    private static final String[] VOICE_TAGS = {"VoiceRole", "ChoiceName", "InstrumentName",
            "VoiceVolume", "VoiceOctave", "CoverageOfOctaves", "RandomMainNotePitched",
            "addDecorationVoice", "VoiceRgPattern", "ActivateHarmonization", "HarmonizationTonality"};

    /** Loads project/<idp>; loaded runs on the main thread once the generator has it. */
    public static void load(final String idp, final Runnable loaded) {
        // Reads once; the listener is not kept, so later changes to the project are not followed.
        FirebaseDatabase.getInstance().getReference().child("project").child(idp)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        Object project = dataSnapshot.getValue();
                        // A missing project arrives as null and is only logged; loaded is not
                        // called.
                        if (!(project instanceof Map)) {
                            Log.w(TAG, "no project " + idp);
                            return;
                        }
                        try {
                            File file = File.createTempFile("shared", ".pmg");
                            TransformerFactory.newInstance().newTransformer().transform(
                                    new DOMSource(toXML((Map<?, ?>) project)), new StreamResult(file));
                            boolean ok = Settings.getInstance().loadXML(file);
                            // The temporary file is removed once loadXML returns, whatever it
                            // reported; loaded runs only when it reported success.
                            file.delete();
                            if (ok && loaded != null) loaded.run();
                        } catch (Exception e) {
                            Log.e(TAG, "load " + idp, e);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        Log.w(TAG, "load:onCancelled", databaseError.toException());
                    }
                });
    }

    static Document toXML(Map<?, ?> project) throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element root = doc.createElement("MusicGenerator");
        doc.appendChild(root);

        // A project without this section gives an empty map, so CustomizeGenerator and its empty
        // containers are still written.
        Map<?, ?> cg = map(project.get("CustomizeGenerator"));
        Element eCg = add(doc, root, "CustomizeGenerator", null);
        Element instruments = add(doc, eCg, "Instruments", null);
        for (Object o : list(cg.get("Instruments"))) {
            // "midiId~octaveIndex"
            String[] parts = String.valueOf(o).split("~");
            Element instrument = add(doc, instruments, "Instrument", null);
            add(doc, instrument, "midiId", parts[0]);
            add(doc, instrument, "octaveIndex", parts.length > 1 ? parts[1] : "0");
        }
        Object type = cg.get("TypeOfGeneration");
        // Written as "true" only for the number 1; 0, any other number, a string or a missing key
        // all give "false".
        add(doc, eCg, "TypeOfGeneration", String.valueOf(type instanceof Number && ((Number) type).intValue() == 1));
        Element modal = add(doc, eCg, "ModalPatternsData", null);
        for (Object o : list(cg.get("ModalPatternsData"))) add(doc, modal, "ModalPatternData", String.valueOf(o));
        for (String tag : GENERATOR_TAGS) {
            if (cg.get(tag) != null) add(doc, eCg, tag, String.valueOf(cg.get(tag)));
        }
        Element structures = add(doc, eCg, "MotivesStructures", null);
        for (Object o : list(cg.get("MotivesStructures"))) add(doc, structures, "MotivesStructure", String.valueOf(o));

        for (Object o : list(project.get("Voices"))) {
            Map<?, ?> v = map(o);
            Element ve = add(doc, root, "Voice", null);
            for (String tag : VOICE_TAGS) {
                if (v.get(tag) != null) add(doc, ve, tag, String.valueOf(v.get(tag)));
            }
            if (v.get("VoiceRgRSMPattern") != null) add(doc, ve, "VoicergRSMPattern", String.valueOf(v.get("VoiceRgRSMPattern")));

            List<?> part = list(v.get("Part"));
            if (!part.isEmpty()) {
                Element notes = add(doc, ve, "Notes", null);
                // Bars are flattened into one Notes element: "0.5~0~100~60" gives DurationNote
                // 0.5, MixingNote 0, VolumeNote 100 and NumNote 60. A string with fewer than four
                // fields throws, which ends the whole load in load's catch.
                for (Object bar : part) {
                    for (Object note : list(bar)) {
                        // "duration~mixing~volume~number"
                        String[] n = String.valueOf(note).split("~");
                        Element ne = add(doc, notes, "Note", null);
                        add(doc, ne, "DurationNote", n[0]);
                        add(doc, ne, "MixingNote", n[1]);
                        add(doc, ne, "VolumeNote", n[2]);
                        add(doc, ne, "NumNote", n[3]);
                    }
                }
            }
            List<?> rsm = list(v.get("RSMPatterns"));
            if (!rsm.isEmpty()) {
                Element eRsm = add(doc, ve, "RSMPatterns", null);
                for (Object data : rsm) add(doc, add(doc, eRsm, "RSMPattern", null), "DataPattern", String.valueOf(data));
            }
            List<?> rg = list(v.get("RgPatterns"));
            if (!rg.isEmpty()) {
                Element eRg = add(doc, ve, "RgPatterns", null);
                // The list's name is kept as an attribute on RgPatterns rather than as a child
                // element.
                if (v.get("RgPatternsName") != null) eRg.setAttribute("PatternsName", String.valueOf(v.get("RgPatternsName")));
                for (Object p : rg) pattern(doc, eRg, "RgPattern", map(p));
            }
            // Drum slots are numbered from 1 in element names: the first gives DrumVolume1 and
            // DpossiblePatterns1 holding DpossiblePattern1 elements, the second uses 2. A slot
            // without DrumVolume writes the text "null".
            int n = 0;
            for (Object slot : list(v.get("DrumPatterns"))) {
                n++;
                Map<?, ?> drum = map(slot);
                add(doc, ve, "DrumVolume" + n, String.valueOf(drum.get("DrumVolume")));
                Element patterns = add(doc, ve, "DpossiblePatterns" + n, null);
                for (Object p : list(drum.get("DrumPatterns"))) pattern(doc, patterns, "DpossiblePattern" + n, map(p));
            }
        }
        return doc;
    }

    private static void pattern(Document doc, Element parent, String tag, Map<?, ?> p) {
        Element e = add(doc, parent, tag, null);
        // A missing name or data becomes empty text, so both child elements are always written.
        add(doc, e, "NamePattern", p.get("NamePattern") == null ? "" : String.valueOf(p.get("NamePattern")));
        add(doc, e, "DataPattern", p.get("DataPattern") == null ? "" : String.valueOf(p.get("DataPattern")));
    }

    private static Element add(Document doc, Element parent, String tag, String text) {
        Element e = doc.createElement(tag);
        // A null text leaves an empty element for use as a container.
        if (text != null) e.setTextContent(text);
        parent.appendChild(e);
        return e;
    }

    private static Map<?, ?> map(Object o) {
        // Anything that is not a Map, null included, reads as an empty map, so get returns null
        // for every key.
        return o instanceof Map ? (Map<?, ?>) o : java.util.Collections.emptyMap();
    }

    private static List<?> list(Object o) {
        if (o instanceof List) return (List<?>) o;
        // The database hands back a Map instead of a List when the child keys are not array-like,
        // so its values are taken in the map's iteration order.
        if (o instanceof Map) return new java.util.ArrayList<>(((Map<?, ?>) o).values());
        return java.util.Collections.emptyList();
    }
}
