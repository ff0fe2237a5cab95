package tech.jalrenex.mg.core.data.melody;

/**
 * Melody class contain melody in abstract form:
 * notes, rhythm, duration and volume for each step
 */

public class MelodyCell {

    public int[] Melody;
    public double[] Rhythm;
    public double[] Duration;
    public int[] Volume;
    public int Instrument;
    public int Channel;
    public int Tempo;
    /**
     * The four per-step arrays all get length step. Instrument, Channel and Tempo start at 0.
     */
    public MelodyCell(int step) {
        Melody = new int[step];
        Rhythm = new double[step];
        Duration = new double[step];
        Volume=new int[step];
    }


}
