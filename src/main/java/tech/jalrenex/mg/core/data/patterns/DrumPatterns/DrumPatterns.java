package tech.jalrenex.mg.core.data.patterns.DrumPatterns;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One drum slot of a shared project: its volume (XML DrumVolumeN) and its patterns
 * (DpossiblePatternsN, as {@link DrumPattern}s).
 */
public class DrumPatterns {

    public int DrumVolume;
    public List<Object> DrumPatterns;

    public DrumPatterns() {
    }

    public DrumPatterns(int DrumVolume, List<Object> DrumPatterns) {
        this.DrumVolume = DrumVolume;
        this.DrumPatterns = DrumPatterns;
    }

    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("DrumVolume", DrumVolume);
        int i = 0;
        for (Object p : DrumPatterns) {
            result.put("DrumPattern" + i, p instanceof DrumPattern ? ((DrumPattern) p).toMap() : p);
            i++;
        }
        return result;
    }
}
