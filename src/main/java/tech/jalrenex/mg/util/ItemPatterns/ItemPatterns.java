package tech.jalrenex.mg.util.ItemPatterns;

/**
 * One row of the pattern list in CustomizePatterns2. PName is the pattern table ("SimplePatterns",
 * "DrumPatterns", "ModalPatterns", ...). NoDelete is "0" for a row the user may delete and "1" for a
 * built-in one; rows that never set it (modal, simple, second voice) count as built-in.
 */
public class ItemPatterns {
    private String pName;
    private String name;
    private String data;
    private int idPattern;
    private String noDelete = "1";
    private int numP;
    private boolean selectedPattern;

    public String getPName() { return pName; }

    public void setPName(String pName) { this.pName = pName; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public String getData() { return data; }

    public void setData(String data) { this.data = data; }

    public int getIdPattern() { return idPattern; }

    public void setIdPattern(int idPattern) { this.idPattern = idPattern; }

    public String getNoDelete() { return noDelete; }

    public void setNoDelete(String noDelete) { this.noDelete = noDelete; }

    public int getNumP() { return numP; }

    public void setNumP(int numP) { this.numP = numP; }

    public boolean getSelectedPattern() { return selectedPattern; }

    public void setSelectedPattern(boolean selectedPattern) { this.selectedPattern = selectedPattern; }
}
