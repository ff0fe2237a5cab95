/*
 * Top-level Firebase record for a project, holding an Exchange number, the generator settings and
 * the voice list as plain Object fields so any mapped value fits; toMap gives the same three under
 * their field names.
 */
package tech.jalrenex.mg.core.data.structure.project;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@IgnoreExtraProperties
public class ProjectStructure {
    public Integer Exchange;
    public Object CustomizeGenerator;
    public List<Object> Voices;

    public ProjectStructure() {
    }

    /**
     * The int argument is boxed into Exchange; the no-argument constructor leaves all three fields
     * null.
     */
    public ProjectStructure(int ex,Object CustomizeGenerator, List<Object> Voices) {
        this.Exchange = ex;
        this.CustomizeGenerator = CustomizeGenerator;
        this.Voices = Voices;
    }

    @Exclude
    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("Exchange", Exchange);
        result.put("CustomizeGenerator", CustomizeGenerator);
        result.put("Voices", Voices);
        return result;
    }

    @Exclude
    public void setCustomizeGenerator(Object CustomizeGenerator) {
        this.CustomizeGenerator = CustomizeGenerator;
    }
}
