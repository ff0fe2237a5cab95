// Stand-in (plain): part of the sheet-music engine of midisheetmusicmemo, written from its callers.
package tech.jalrenex.mg.midisheetmusicmemo;

/** A sharp or flat of a key signature. */
public class AccidSymbol {
    public int getMinWidth() { return 6; }
}
