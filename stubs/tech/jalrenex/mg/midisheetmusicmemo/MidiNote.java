// Stand-in (plain): part of the sheet-music engine of midisheetmusicmemo, written from its callers.
package tech.jalrenex.mg.midisheetmusicmemo;

/** One note of a MIDI track; times are in pulses (ticks). */
public class MidiNote {
    private final int startTime;
    private final int channel;
    private final int number;
    private final int velocity;
    private int duration;

    public MidiNote(int startTime, int channel, int number, int velocity) {
        this.startTime = startTime;
        this.channel = channel;
        this.number = number;
        this.velocity = velocity;
    }

    public int getStartTime() { return startTime; }
    public int getEndTime() { return startTime + duration; }
    public int getChannel() { return channel; }
    public int getNumber() { return number; }
    public int getVelocity() { return velocity; }
    public int getDuration() { return duration; }

    void setEndTime(int endTime) { duration = Math.max(0, endTime - startTime); }

    @Override
    public String toString() {
        return "MidiNote channel=" + channel + " number=" + number + " start=" + startTime
                + " duration=" + duration + " velocity=" + velocity;
    }
}
