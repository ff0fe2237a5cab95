// Stand-in (plain): part of the sheet-music engine of midisheetmusicmemo, written from its callers.
package tech.jalrenex.mg.midisheetmusicmemo;

public enum Clef { Treble, Bass }
