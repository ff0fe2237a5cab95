/*
 * Holds one drum pattern's name and data and exports them as a map; DrumPatterns.toMap puts that
 * map under "DrumPattern" plus the pattern's index.
 */
package tech.jalrenex.mg.core.data.patterns.DrumPatterns;

import java.util.HashMap;
import java.util.Map;

/**
 * A named pattern of a shared project (XML NamePattern/DataPattern).
 */
public class DrumPattern {

    public String NamePattern;
    public String DataPattern;

    public DrumPattern() {
    }

    public DrumPattern(String NamePattern, String DataPattern) {
        this.NamePattern = NamePattern;
        this.DataPattern = DataPattern;
    }

    /**
     * A new map on each call; null fields are kept as null values.
     */
    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("NamePattern", NamePattern);
        result.put("DataPattern", DataPattern);
        return result;
    }
}
