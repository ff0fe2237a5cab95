// Stand-in (plain): part of the sheet-music engine of midisheetmusicmemo, written from its callers.
package tech.jalrenex.mg.midisheetmusicmemo;

/** A sharp or flat of a key signature. */
public class AccidSymbol {
    private final boolean sharp;

    public AccidSymbol(boolean sharp) { this.sharp = sharp; }
    public boolean isSharp() { return sharp; }
    public int getMinWidth() { return 6; }
}
