// Stand-in (plain): part of the sheet-music engine of midisheetmusicmemo, written from its callers.
package tech.jalrenex.mg.midisheetmusicmemo;

/** Plain, dotted and compound (tied) note lengths, as SheetData.GetRests switches over them. */
public enum NoteDuration {
    ThirtySecond, Sixteenth, Triplet, Eighth, DottedEighth, Quarter, DottedQuarter, Half, DottedHalf, Whole,
    DottedSixteenth, DoubleDottedEighth, DoubleDottedQuarter, DoubleDottedHalf,
    Half_Eighth, Half_Sixteenth, Half_ThirtySecond, Half_Eighth_Sixteenth, Half_Eighth_ThirtySecond,
    Half_Sixteenth_ThirtySecond, Half_Eighth_Sixteenth_ThirtySecond,
    Half_Quarter_Sixteenth, Half_Quarter_ThirtySecond, Half_Quarter_Eighth_Sixteenth,
    Half_Quarter_Eighth_ThirtySecond, Half_Quarter_Sixteenth_ThirtySecond,
    Half_Quarter_Eighth_Sixteenth_ThirtySecond,
    Quarter_Sixteenth, Quarter_ThirtySecond, Quarter_Eighth_ThirtySecond, Quarter_Sixteenth_ThirtySecond,
    Quarter_Eighth_Sixteenth_ThirtySecond, Eighth_ThirtySecond
}
