/*
 * Firebase data holder for one voice's settings: the mapper reads and writes the public fields by
 * name, stored keys with no field are ignored, and toMap builds a map under those same names for
 * writing. The setters are marked @Exclude, so only application code uses them. The list fields
 * have no setters and are set through the four-list constructor or directly.
 */
package tech.jalrenex.mg.core.data.structure.project.Voices;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@IgnoreExtraProperties
public class Voice {
    /**
     * These are boxed, so each stays null until set; the int setters autobox.
     */
    public Integer VoiceRole, VoiceVolume, VoiceOctave,
            HarmonizationTonality;
    public String ChoiceName, RgPatternsName, InstrumentName;
    public Double CoverageOfOctaves;
    /**
     * Primitive flags default to false and always appear in toMap.
     */
    public boolean RandomMainNotePitched, VoiceRgPattern, VoiceRgRSMPattern,
            ActivateHarmonization, addDecorationVoice;

    public List<String> RSMPatterns;
    public List<Object> Part, DrumPatterns;
    public List<Object> RgPatterns;

    /**
     * Firebase needs this to build instances when reading.
     */
    public Voice() {
    }

    /**
     * Fills only the four lists; the remaining boxed and String fields stay null.
     */
    public Voice(List<String> RSMPatterns, List<Object> Part, List<Object> DrumPatterns, List<Object> RgPatterns) {
        this.RSMPatterns = RSMPatterns;
        this.Part = Part;
        this.DrumPatterns = DrumPatterns;
        this.RgPatterns = RgPatterns;
    }

    @Exclude
    public Map<String, Object> toMap() {
        // Part is the one field left out, so a map built here has no Part key; every other field
        // goes in under its own name, nulls included.
        HashMap<String, Object> result = new HashMap<>();
        result.put("VoiceRole", VoiceRole);
        result.put("InstrumentName", InstrumentName);
        result.put("ChoiceName", ChoiceName);
        result.put("VoiceOctave", VoiceOctave);
        result.put("VoiceVolume", VoiceVolume);
        result.put("CoverageOfOctaves", CoverageOfOctaves);
        result.put("RandomMainNotePitched", RandomMainNotePitched);
        result.put("addDecorationVoice", addDecorationVoice);
        result.put("VoiceRgRSMPattern", VoiceRgRSMPattern);
        result.put("VoiceRgPattern", VoiceRgPattern);
        result.put("RSMPatterns", RSMPatterns);
        result.put("RgPatternsName", RgPatternsName);
        result.put("ActivateHarmonization", ActivateHarmonization);
        result.put("HarmonizationTonality", HarmonizationTonality);
        result.put("DrumPatterns", DrumPatterns);
        result.put("RgPatterns", RgPatterns);
        return result;
    }

    @Exclude
    public void setVoiceRole(int VoiceRole) {
        this.VoiceRole = VoiceRole;
    }

    @Exclude
    public void setChoiceName(String ChoiceName) {
        this.ChoiceName = ChoiceName;
    }

    @Exclude
    public void setInstrumentName(String InstrumentName) {
        this.InstrumentName = InstrumentName;
    }

    @Exclude
    public void setVoiceVolume(int VoiceVolume) {
        this.VoiceVolume = VoiceVolume;
    }

    @Exclude
    public void setVoiceOctave(int VoiceOctave) {
        this.VoiceOctave = VoiceOctave;
    }

    /**
     * Takes a Double rather than a primitive, so null can be passed to clear the value.
     */
    @Exclude
    public void setCoverageOfOctaves(Double CoverageOfOctaves) {
        this.CoverageOfOctaves = CoverageOfOctaves;
    }

    @Exclude
    public void setRandomMainNotePitched(boolean RandomMainNotePitched) {
        this.RandomMainNotePitched = RandomMainNotePitched;
    }

    @Exclude
    public void setAddDecorationVoice(boolean addDecorationVoice) {
        this.addDecorationVoice = addDecorationVoice;
    }

    @Exclude
    public void setVoiceRgRSMPattern(boolean VoiceRgRSMPattern) {
        this.VoiceRgRSMPattern = VoiceRgRSMPattern;
    }

    @Exclude
    public void setVoiceRgPattern(boolean VoiceRgPattern) {
        this.VoiceRgPattern = VoiceRgPattern;
    }

    @Exclude
    public void setRgPatternsName(String RgPatternsName) {
        this.RgPatternsName = RgPatternsName;
    }

    @Exclude
    public void setActivateHarmonization(boolean ActivateHarmonization) {
        this.ActivateHarmonization = ActivateHarmonization;
    }

    @Exclude
    public void setHarmonizationTonality(int HarmonizationTonality) {
        this.HarmonizationTonality = HarmonizationTonality;
    }

}
