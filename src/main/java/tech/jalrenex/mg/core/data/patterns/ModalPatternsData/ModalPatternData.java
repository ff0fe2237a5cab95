package tech.jalrenex.mg.core.data.patterns.ModalPatternsData;

import java.util.HashMap;
import java.util.Map;

/**
 * An active modal pattern of a project (XML ModalPatternData: its key "name~byDefaultSV").
 */
public class ModalPatternData {

    public String ModalPatternData;

    public ModalPatternData() {
    }

    public ModalPatternData(String ModalPatternData) {
        this.ModalPatternData = ModalPatternData;
    }

    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("ModalPatternData", ModalPatternData);
        return result;
    }
}
