package tech.jalrenex.mg.core.data;

/**
 * Small conversions shared by the settings screens (Settings.getTools()).
 */
public class Tools {

    /**
     * Octave spinner index to the voice's shift in semitones: index 3 is no shift, each step one
     * octave. The inverse of ToolSettings' octaveSummand / 12 + 3.
     */
    public int octaveIndexToShift(int spinnerIndex) {
        return (spinnerIndex - 3) * 12;
    }
}
