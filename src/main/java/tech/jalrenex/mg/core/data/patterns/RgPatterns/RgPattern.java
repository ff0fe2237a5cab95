/*
 * Holds a voice pattern's name and data strings; toMap copies them into a new map under the keys
 * "NamePattern" and "DataPattern", keeping nulls as null values.
 */
package tech.jalrenex.mg.core.data.patterns.RgPatterns;

import java.util.HashMap;
import java.util.Map;

/**
 * A named pattern of a voice (XML RgPattern{NamePattern,DataPattern}).
 */
public class RgPattern {

    public String NamePattern;
    public String DataPattern;

    /**
     * Leaves both fields null until they are set directly.
     */
    public RgPattern() {
    }

    public RgPattern(String NamePattern, String DataPattern) {
        this.NamePattern = NamePattern;
        this.DataPattern = DataPattern;
    }

    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("NamePattern", NamePattern);
        result.put("DataPattern", DataPattern);
        return result;
    }
}
