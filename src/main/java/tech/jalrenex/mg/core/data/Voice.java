package tech.jalrenex.mg.core.data;

import java.util.LinkedList;

import tech.jalrenex.mg.core.data.melody.RhythmicStructureMotif;
import tech.jalrenex.mg.core.data.patterns.Pattern;

/**
 * A voice of the generator while it runs: its role (0 melody, 1 second voice, 2 accompaniment,
 * 3 drums), MIDI channel, instrument, range, volume and the patterns it may use.
 */
public class Voice {

    public static final int ROLE_MELODY = 0;
    public static final int ROLE_SECOND_VOICE = 1;
    public static final int ROLE_ACCOMPANIMENT = 2;
    public static final int ROLE_DRUMS = 3;

    public int role;
    public int channel;
    public PInstrument pinstrument;
    /** Shift of the voice's range from the instrument's, in semitones (multiples of 12). */
    public int octaveSummand;
    /** Range of the melody around its centre, in octaves (steps of 0.5). */
    public float coverageOfOctaves = 1f;
    /** Per drum slot volume (0..127). */
    public int volume1 = 100, volume2 = 100, volume3 = 100, volume4 = 100;
    /** Ornaments between the melody's notes. */
    public boolean addDecorationVoice;
    /** Random (true) or sequential choice of patterns / of rhythmic structures. */
    public boolean rgPattern = true;
    public boolean rgRSM = true;

    /** Transition patterns of the melody (SimplePatterns). */
    public LinkedList<Pattern> MpossiblePattern = new LinkedList<>();
    /** Interval patterns of the second voice (SecondVoicePatterns). */
    public LinkedList<Pattern> SVpossiblePatterns = new LinkedList<>();
    /** Accompaniment patterns (the instrument's own or BaseAccompanimentPatterns). */
    public LinkedList<Pattern> IApossiblePatterns = new LinkedList<>();
    /** Drum patterns of slots 1..4. */
    public LinkedList<Pattern> DpossiblePattern1 = new LinkedList<>();
    public LinkedList<Pattern> DpossiblePattern2 = new LinkedList<>();
    public LinkedList<Pattern> DpossiblePattern3 = new LinkedList<>();
    public LinkedList<Pattern> DpossiblePattern4 = new LinkedList<>();
    /** Rhythmic structures of the melody and the accompaniment. */
    public LinkedList<RhythmicStructureMotif> RSMpossiblePattern = new LinkedList<>();

    private int volume = 100;
    private int numPattern;
    private int numRSM;
    private boolean muted;
    private boolean activateHarmonization;
    private int harmonizationTonality;

    public Voice(int channel, int role, PInstrument pinstrument) {
        this.channel = channel;
        this.role = role;
        this.pinstrument = pinstrument;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    /**
     * After a role change: patterns are chosen afresh, and the lists of the new role that are
     * still empty get the db's default patterns.
     */
    public void updateRole() {
        numPattern = 0;
        numRSM = 0;
        DataStorage.fillDefaultPatterns(this);
    }

    public int getChannel() {
        return channel;
    }

    public PInstrument getPInstrument() {
        return pinstrument;
    }

    public void setPinstrument(PInstrument pinstrument) {
        this.pinstrument = pinstrument;
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public int getNumPattern() {
        return numPattern;
    }

    public void setNumPattern(int numPattern) {
        this.numPattern = numPattern;
    }

    public int getNumRSM() {
        return numRSM;
    }

    public void setNumRSM(int numRSM) {
        this.numRSM = numRSM;
    }

    public boolean isMuted() {
        return muted;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public boolean getActivateHarmonization() {
        return activateHarmonization;
    }

    public void setActivateHarmonization(boolean activateHarmonization) {
        this.activateHarmonization = activateHarmonization;
    }

    public int getHarmonizationTonality() {
        return harmonizationTonality;
    }

    public void setHarmonizationTonality(int harmonizationTonality) {
        this.harmonizationTonality = harmonizationTonality;
    }

    /** Drum patterns of slot numP (1..4). */
    public LinkedList<Pattern> getDrumPatterns(int numP) {
        switch (numP) {
            case 2:
                return DpossiblePattern2;
            case 3:
                return DpossiblePattern3;
            case 4:
                return DpossiblePattern4;
            default:
                return DpossiblePattern1;
        }
    }

    @Override
    public String toString() {
        return "Voice(channel " + channel + ", role " + role + ", " + pinstrument + ")";
    }
}
