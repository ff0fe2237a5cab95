/*
 * Collects ModalPatternData entries in insertion order and flattens them into one map for a
 * Firebase Realtime Database write, with one nested map per pattern.
 */
package tech.jalrenex.mg.core.data.patterns.ModalPatternsData;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@IgnoreExtraProperties
public class ModalPatternsData {

    private List<ModalPatternData> modalPatternsData;

    public ModalPatternsData() {
        modalPatternsData = new ArrayList<>();
    }

    @Exclude
    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();
        int i = 0;
        for (ModalPatternData md : modalPatternsData) {
            // Keys follow list position, so three patterns give ModalPatternsData0 to
            // ModalPatternsData2. An empty list gives an empty map.
            result.put("ModalPatternsData" + i, md.toMap());
            i++;
        }
        return result;
    }

    public void addPattern(ModalPatternData modalPatternData) {
        modalPatternsData.add(modalPatternData);
    }
}
