package tech.jalrenex.mg.core.data;

/**
 * One entry of a pattern, kept as its "~"-joined data string:
 * <ul>
 * <li>simple and second-voice patterns: {@code kind~amount~dur} (kind 0 chromatic, 1 tonal, 2 chord,
 * 3 repeat; dur in quarters);</li>
 * <li>drum and accompaniment patterns: {@code f0~f1~len~vol} (drums: f0 0, f1 the MIDI note;
 * accompaniment: f0 the chord tone, f1 the octave), vol 0 being a rest.</li>
 * </ul>
 * Length is in quarters (beats). volumeChange is the pattern's volume, later the voice volume;
 * volumePercent the share of it the note sounds with.
 */
public class PNote {

    private String data;
    private double length;
    private int volumeChange = 100;
    private int volumePercent = 100;
    private boolean rhythmValueUpdate;

    public PNote(String data) {
        this.data = data;
        String[] f = data.split("~");
        if (f.length >= 3) {
            length = Double.parseDouble(f[2]);
        }
        if (f.length >= 4) {
            volumeChange = (int) Math.round(Double.parseDouble(f[3]));
        }
    }

    /** A stable note: field 1 holds its absolute value (an octave, a MIDI note or a pitch). */
    public PNote(int stableValue, double length) {
        this.data = "0~" + stableValue + "~" + length + "~" + volumeChange;
        this.length = length;
    }

    public PNote(PNote other) {
        this.data = other.data;
        this.length = other.length;
        this.volumeChange = other.volumeChange;
        this.volumePercent = other.volumePercent;
        this.rhythmValueUpdate = other.rhythmValueUpdate;
    }

    public String getData() {
        return data;
    }

    /** Field i of the data as an int (0 when missing). */
    public int getField(int i) {
        String[] f = data.split("~");
        return i < f.length ? (int) Math.round(Double.parseDouble(f[i])) : 0;
    }

    public double getLength() {
        return length;
    }

    public void setLength(double length) {
        this.length = length;
    }

    public int getVolumeChange() {
        return volumeChange;
    }

    public void setVolumeChange(int volumeChange) {
        this.volumeChange = volumeChange;
    }

    public int getVolumePercent() {
        return volumePercent;
    }

    public void setVolumePercent(int volumePercent) {
        this.volumePercent = volumePercent;
    }

    public boolean getRhythmValueUpdate() {
        return rhythmValueUpdate;
    }

    public void setRhythmValueUpdate(boolean rhythmValueUpdate) {
        this.rhythmValueUpdate = rhythmValueUpdate;
    }

    /** MIDI velocity: volumeChange scaled by volumePercent, within 0..127. */
    public int getDynamic() {
        return Math.max(0, Math.min(127, Math.round(volumeChange * volumePercent / 100f)));
    }

    @Override
    public String toString() {
        return "PNote(" + data + ", len=" + length + ", vol=" + volumeChange + ", " + volumePercent + "%)";
    }
}
