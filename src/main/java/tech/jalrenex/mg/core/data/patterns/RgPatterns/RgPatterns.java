/*
 * Holds RgPattern entries in insertion order plus a set name, and flattens both into one map for a
 * Firebase write. Call setPatternsName before toMap, or the name goes in as null.
 */
package tech.jalrenex.mg.core.data.patterns.RgPatterns;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@IgnoreExtraProperties
public class RgPatterns {

    private List<RgPattern> RgPatterns;
    private String patternsName;

    public RgPatterns() {
        this.RgPatterns = new ArrayList<>();
    }

    @Exclude
    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();
        // HashMap accepts a null value, so this entry is present even when no name was ever set.
        result.put("PatternsName", patternsName);
        int i = 0;
        for (RgPattern rp : RgPatterns) {
            // Keys use the RSMPattern prefix with the list index, so two patterns give RSMPattern0
            // and RSMPattern1 beside PatternsName.
            result.put("RSMPattern" + i, rp.toMap());
            i++;
        }
        return result;
    }


    public void setPatternsName(String patternsName) {
        this.patternsName = patternsName;
    }

    public void addPattern(RgPattern rgPattern) {
        RgPatterns.add(rgPattern);
    }
}
