package tech.jalrenex.mg.core.data.structure.motive;

/**
 * The plan of a phrase of bars: its data is one motive label per bar, joined by "~" (for example
 * "A~A~B~A"). A label seen before in the plan means: repeat that earlier bar's motive.
 */
public class MotiveStructure {

    private final String data;
    private final String[] labels;
    private String name;

    public MotiveStructure(String data) {
        this.data = data;
        String[] parts = data.split("~");
        int n = 0;
        for (String p : parts) {
            if (!p.trim().isEmpty()) n++;
        }
        labels = new String[n];
        int i = 0;
        for (String p : parts) {
            if (!p.trim().isEmpty()) labels[i++] = p.trim();
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getData() {
        return data;
    }

    /** Number of bars in the plan. */
    public int size() {
        return labels.length;
    }

    public String getLabel(int bar) {
        return labels[bar];
    }

    /** The first bar with the same label as bar: bar itself when the label is new there. */
    public int getSourceBar(int bar) {
        for (int i = 0; i < bar; i++) {
            if (labels[i].equals(labels[bar])) {
                return i;
            }
        }
        return bar;
    }
}
