/*
 * Wraps one rhythmic structure's data string and exports it with toMap as a one-entry map under
 * the key "DataPattern".
 */
package tech.jalrenex.mg.core.data.patterns.RSMPatterns;

import java.util.HashMap;
import java.util.Map;

/**
 * A rhythmic structure of a voice (XML RSMPattern/DataPattern).
 */
public class RSMPattern {

    public String DataPattern;

    public RSMPattern() {
    }

    public RSMPattern(String DataPattern) {
        this.DataPattern = DataPattern;
    }

    /**
     * A fresh map on each call.
     */
    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("DataPattern", DataPattern);
        return result;
    }
}
