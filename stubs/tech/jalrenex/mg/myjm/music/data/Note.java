// Replacement: the app's copy of jMusic's Note (jm.music.data.Note), with the members its callers
// use plus the channel, sub-channel and instrument the players stamp on each note.
package tech.jalrenex.mg.myjm.music.data;

public class Note implements Cloneable {

    /** The pitch of a rest. */
    public static final int REST = Integer.MIN_VALUE;
    /** The length a note sounds, as a share of its rhythm value, when none is given. */
    public static final double DEFAULT_DURATION_MULTIPLIER = 0.9;
    public static final int DEFAULT_DYNAMIC = 85;

    private int pitch;
    private double rhythmValue;
    private double duration;
    private int dynamic;
    private int channel;
    private int subChannel;
    private int instrument;

    public Note(int pitch, double rhythmValue) {
        this(pitch, rhythmValue, DEFAULT_DYNAMIC);
    }

    public Note(int pitch, double rhythmValue, int dynamic) {
        this(pitch, rhythmValue, rhythmValue * DEFAULT_DURATION_MULTIPLIER, dynamic);
    }

    public Note(int pitch, double rhythmValue, double duration, int dynamic) {
        this.pitch = pitch;
        this.rhythmValue = rhythmValue;
        this.duration = duration;
        this.dynamic = dynamic;
    }

    public boolean isRest() {
        return pitch < 0;
    }

    public int getPitch() {
        return pitch;
    }

    public void setPitch(int pitch) {
        this.pitch = pitch;
    }

    public double getRhythmValue() {
        return rhythmValue;
    }

    /** With factorDuration the sounding length follows the new rhythm value. */
    public void setRhythmValue(double rhythmValue, boolean factorDuration) {
        this.rhythmValue = rhythmValue;
        if (factorDuration) {
            this.duration = rhythmValue * DEFAULT_DURATION_MULTIPLIER;
        }
    }

    public double getDuration() {
        return duration;
    }

    public void setDuration(double duration) {
        this.duration = duration;
    }

    public int getDynamic() {
        return dynamic;
    }

    public void setDynamic(int dynamic) {
        this.dynamic = dynamic;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public int getSubChannel() {
        return subChannel;
    }

    public void setSubChannel(int subChannel) {
        this.subChannel = subChannel;
    }

    public int getInstrument() {
        return instrument;
    }

    public void setInstrument(int instrument) {
        this.instrument = instrument;
    }

    public Note copy() {
        Note n = new Note(pitch, rhythmValue, duration, dynamic);
        n.channel = channel;
        n.subChannel = subChannel;
        n.instrument = instrument;
        return n;
    }

    @Override
    public String toString() {
        return "Note[pitch=" + (isRest() ? "REST" : Integer.toString(pitch)) + ", rhythm=" + rhythmValue
                + ", duration=" + duration + ", dynamic=" + dynamic + "]";
    }
}
