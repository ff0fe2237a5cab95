/*
 * Parses a comma-separated string of value~volume entries into two parallel lists, one of doubles
 * and one of ints, kept with a name and id. The getters return the lists themselves, so changes
 * made through them alter the motif.
 */
package tech.jalrenex.mg.core.data.melody;

import java.util.LinkedList;
import java.util.List;

public class RhythmicStructureMotif {
    protected List<Double> data;
    protected List<Integer> dataVolume;
    private int id;
    private String name;

    // data is a comma separated list of "value~volume" entries
    public RhythmicStructureMotif(String data, String name, int id) {

        this.name = name;
        this.id=id;
        this.data = new LinkedList<Double>();
        this.dataVolume = new LinkedList<Integer>();
        String[] dataArray = data.split(",");

        for (String aDataArray : dataArray) {
            // For "0.5~80,1~100" the lists become [0.5, 1.0] and [80, 100]. An entry without "~"
            // throws ArrayIndexOutOfBoundsException at temp[1], and a non-numeric part throws
            // NumberFormatException.
            String[] temp = aDataArray.split("~");
            this.data.add(Double.parseDouble(temp[0]));
            this.dataVolume.add(Integer.parseInt(temp[1]));
        }
    }

    public String getName() {
        return name;
    }

    public List<Double> getData() {
        return data;
    }

    public List<Integer> getDataVolume() {
        return dataVolume;
    }

    public int getID() {
        return id;
    }
}
