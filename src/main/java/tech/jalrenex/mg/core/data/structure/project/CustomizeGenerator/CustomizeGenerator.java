/*
 * Plain holder for generator settings, shaped for Firebase Realtime Database: the mapper fills and
 * reads the public fields by name, and @IgnoreExtraProperties makes it skip stored keys that have
 * no field. toMap gives the same values as a map keyed by the field names, for writing. The
 * setters carry @Exclude, so Firebase mapping skips them and only application code calls them.
 */
package tech.jalrenex.mg.core.data.structure.project.CustomizeGenerator;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@IgnoreExtraProperties
public class CustomizeGenerator {
    /**
     * These are boxed, so an unset value stays null and goes into toMap as null; the int setters
     * autobox.
     */
    public Integer TypeOfGeneration, TonalityPitch, Tempo, MelismasChange;
    public String TonalityType, HarmonizerI, HarmonizerII, HarmonizerIII, HarmonizerIV,
            HarmonizerV, HarmonizerVI, HarmonizerVII;
    /**
     * Primitive, so it defaults to false and is always written as a boolean.
     */
    public boolean MelismaOnOff;
    public List<String> MotivesStructures;
    public List<String> Instruments;
    public List<String> ModalPatternsData;

    /**
     * Firebase needs a no-argument constructor to create instances when reading data.
     */
    public CustomizeGenerator() {
    }

    /**
     * Sets only the three lists; every other reference field stays null and MelismaOnOff stays
     * false.
     */
    public CustomizeGenerator(List<String> MotivesStructures,List<String> Instruments,List<String> ModalPatternsData) {
        this.MotivesStructures = MotivesStructures;
        this.Instruments = Instruments;
        this.ModalPatternsData = ModalPatternsData;
    }

    @Exclude
    public Map<String, Object> toMap() {
        // Keys match the field names exactly, so a map written here reads back into the same
        // fields; the lists go in as the same List references, not copies.
        HashMap<String, Object> result = new HashMap<>();
        result.put("TypeOfGeneration", TypeOfGeneration);
        result.put("TonalityType", TonalityType);
        result.put("TonalityPitch", TonalityPitch);
        result.put("Tempo", Tempo);
        result.put("MelismasChange", MelismasChange);
        result.put("MelismaOnOff", MelismaOnOff);
        result.put("HarmonizerI", HarmonizerI);
        result.put("HarmonizerII", HarmonizerII);
        result.put("HarmonizerIII", HarmonizerIII);
        result.put("HarmonizerIV", HarmonizerIV);
        result.put("HarmonizerV", HarmonizerV);
        result.put("HarmonizerVI", HarmonizerVI);
        result.put("HarmonizerVII", HarmonizerVII);
        result.put("MotivesStructures", MotivesStructures );
        result.put("Instruments", Instruments );
        result.put("ModalPatternsData", ModalPatternsData );

        return result;
    }

    @Exclude
    public void setTypeOfGeneration(int TypeOfGeneration) {
        this.TypeOfGeneration = TypeOfGeneration;
    }

    @Exclude
    public void setTonalityType(String TonalityType) {
        this.TonalityType = TonalityType;
    }

    @Exclude
    public void setTonalityPitch(int TonalityPitch) {
        this.TonalityPitch = TonalityPitch;
    }

    @Exclude
    public void setTempo(int Tempo) {
        this.Tempo = Tempo;
    }

    @Exclude
    public void setMelismasChange(int MelismasChange) {
        this.MelismasChange = MelismasChange;
    }

    @Exclude
    public void setMelismaOnOff(boolean MelismaOnOff) {
        this.MelismaOnOff = MelismaOnOff;
    }

    @Exclude
    public void setHarmonizerI(String HarmonizerI) {
        this.HarmonizerI = HarmonizerI;
    }

    @Exclude
    public void setHarmonizerII(String HarmonizerII) {
        this.HarmonizerII = HarmonizerII;
    }

    @Exclude
    public void setHarmonizerIII(String HarmonizerIII) {
        this.HarmonizerIII = HarmonizerIII;
    }

    @Exclude
    public void setHarmonizerIV(String HarmonizerIV) {
        this.HarmonizerIV = HarmonizerIV;
    }

    @Exclude
    public void setHarmonizerV(String HarmonizerV) {
        this.HarmonizerV = HarmonizerV;
    }

    @Exclude
    public void setHarmonizerVI(String HarmonizerVI) {
        this.HarmonizerVI = HarmonizerVI;
    }

    @Exclude
    public void setHarmonizerVII(String HarmonizerVII) {
        this.HarmonizerVII = HarmonizerVII;
    }


}
