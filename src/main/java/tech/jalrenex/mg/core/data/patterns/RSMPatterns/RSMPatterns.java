/*
 * Holds RSMPattern entries in insertion order and turns them into one map for a Firebase write,
 * nesting each pattern's own map.
 */
package tech.jalrenex.mg.core.data.patterns.RSMPatterns;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@IgnoreExtraProperties
public class RSMPatterns {

    private List<RSMPattern> RSMPatterns;

    public RSMPatterns() {
        this.RSMPatterns = new ArrayList<>();
    }

    @Exclude
    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();
        int i = 0;
        for (RSMPattern rp : RSMPatterns) {
            // Keys follow list position, so two patterns give RSMPattern0 and RSMPattern1. No
            // patterns give an empty map.
            result.put("RSMPattern" + i, rp.toMap());
            i++;
        }
        return result;
    }

    public void addPattern(RSMPattern rsmPattern) {
        RSMPatterns.add(rsmPattern);
    }
}
