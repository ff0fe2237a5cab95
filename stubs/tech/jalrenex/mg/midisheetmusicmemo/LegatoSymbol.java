// Stand-in (plain): part of the sheet-music engine of midisheetmusicmemo, written from its callers.
package tech.jalrenex.mg.midisheetmusicmemo;

/** A slur between two x positions, found again by its hash. */
public class LegatoSymbol {
    private final int hash;
    private final int x1, x2, yTop;
    private final boolean up;

    public LegatoSymbol(int hash, int x1, int x2, int yTop, boolean up) {
        this.hash = hash;
        this.x1 = x1;
        this.x2 = x2;
        this.yTop = yTop;
        this.up = up;
    }
    public int getLegatoHash() { return hash; }
}
