/*
 * Describes one instrument in the selection list: a label, drawable resource and image name for
 * display, plus the MIDI id and octave index that ItemListBaseAdapter saves to the current
 * instrument set when the row is checked. SelectedInstrument keeps the row's checked state across
 * view recycling.
 */
package tech.jalrenex.mg.util.ItemPatterns;

public class ItemDetails {
    private String name;
    private String imageName;
    private String midiId;
    private String octIndex;
    private int drawableResource;
    private boolean SelectedInstrument;
    private boolean blockInstrument;
    public ItemDetails()
    {
        // Default Constructor
    }

    public String getName() {
        return name;
    }

    public void setName(String Name)
    {
        name = Name;
    }
    public String getOctIndex() { return octIndex;}
    public void setOctIndex(String oI){octIndex = oI;}
    public String getMidiId() {
        return  midiId;
    }
    public void setMidiId(String mId){
          midiId = mId;
    }
    /**
     * When true, ItemListBaseAdapter disables the row checkbox, so this instrument's choice cannot
     * be changed from the list.
     */
    public void setBlockInstrument(boolean b){
        blockInstrument = b;
    }
    public boolean getBlockInstrument(){
        return blockInstrument;
    }

    public int getDrawableResource() {
        return drawableResource;
    }

    public void setDrawableResource(int drawableResource) {
        this.drawableResource = drawableResource;
    }
    public boolean getSelectedInstrument() { return SelectedInstrument;}

    public void setSelectedInstrument(boolean SI) { SelectedInstrument = SI;}

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String Name)
    {
        this.imageName = Name;
    }

}
