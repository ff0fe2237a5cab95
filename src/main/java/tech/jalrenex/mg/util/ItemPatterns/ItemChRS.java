package tech.jalrenex.mg.util.ItemPatterns;

/**
 * One row of the rhythm list in ChoiceRhythmicStructure: a "RhythmicStructureMotif" pattern and
 * whether the voice uses it.
 */
public class ItemChRS {
    private int idPattern;
    private String name;
    private String data;
    private boolean selectedPattern;

    public int getIdPattern() { return idPattern; }

    public void setIdPattern(int idPattern) { this.idPattern = idPattern; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public String getData() { return data; }

    public void setData(String data) { this.data = data; }

    public boolean getSelectedPattern() { return selectedPattern; }

    public void setSelectedPattern(boolean selectedPattern) { this.selectedPattern = selectedPattern; }
}
