/*
 * SheetData holds the state that sheet drawing shares: the staff list, zoom, note colors, the main
 * key signature, legato symbols, the loaded MidiFile, fixed layout sizes and the measure currently
 * shaded during playback. ShadeNotes packs a pulse range into a thread name and starts a
 * low-priority thread. That thread parses the range back and, under this object's lock, asks the
 * first staff which measure and x range to shade. It stores the result in volatile fields that the
 * getters read, then sets allowUpdate. PulseTimeForPoint maps a screen point back to a pulse, and
 * GetRests turns a gap between pulses into rest symbols.
 */
package tech.jalrenex.mg.midisheetmusicmemo;

import android.graphics.Color;
import android.graphics.Point;

import java.util.ArrayList;

public class SheetData {
	/**
	 * Fixed at white; there is no setter, so getBackgroundColor always returns white.
	 */
	private int BACKGROUND_COLOR = Color.WHITE;
    /**
     * Always false because there is no setter; getDebug only reads it.
     */
    private boolean DEBUG = false;

    public int getBackgroundColor() {
        return BACKGROUND_COLOR;
    }
    public boolean getDebug() { return DEBUG; }
    /**
     * Starts at 2.25f and keeps any float given to the setter unchanged.
     */
    public float getSizeFontMeasureNumbers() { return sizeFontMeasureNumbers; }
    public void setSizeFontMeasureNumbers(float value) { sizeFontMeasureNumbers = value; }

    /**
     * Returns the stored list itself, and setStaffs keeps the caller's reference, so edits on
     * either side are shared with this object and the shading thread.
     */
    public ArrayList<Staff> getStaffs() { return staffs; }
    public void setStaffs( ArrayList<Staff> staffs ) {
        this.staffs = staffs;
    }

    /**
     * Zoom starts at 0 because the field has no initializer, so it must be set to a nonzero value
     * before PulseTimeForPoint divides by it.
     */
    public void setZoom( float value ) {
        zoom = value;
    }
    public float getZoom() { return zoom; }

    public int getCurrentPlayingMeasure() { return curr_playing_measure_idx; }
    /**
     * Restores the same values the volatile fields start with: index -1 and an empty shade range
     * from 0 to 0.
     */
    public void resetCurrentPlayingMeasure() {
        curr_playing_measure_idx = -1;
        curr_playing_measure_shade_x_begin = 0f;
        curr_playing_measure_shade_x_end = 0f;
    }
    public float getCurrentPlayingMeasureShadeXBegin() { return curr_playing_measure_shade_x_begin; }
    public float getCurrentPlayingMeasureShadeXEnd() { return curr_playing_measure_shade_x_end; }
    /**
     * Asks only the first staff, since every staff is laid out on the same measures. Any
     * exception, such as a null or empty list or a measure the staff cannot answer for, yields 0,
     * which is the same value as a pulse at the very start.
     */
    public int getMeasureBeginPulse( int measure ) {
        try {
            return staffs.get(0).getMeasureBeginPulse( measure );
        } catch( Exception ex1 ) {

        }
        return 0;
    }

    /**
     * The shading thread also sets this to true once it has written a new shade range.
     */
    public void setAllowUpdate( boolean value ) { allowUpdate = value; }

    /**
     * Initialized to true, and this class never changes it.
     */
    public boolean getShowMeasures() { return showMeasures; }

    /**
     * On the first call the 12-entry table is filled with colorNote, so setColorNote should run
     * before it. A non-null argument then overwrites all 12 entries and must hold at least 12
     * values. A null argument only creates the table, or leaves an existing table untouched.
     */
    public void newcolorsNoteColors( int [] new_colors ) {
        if( NoteColors == null ) {
            NoteColors = new int[12];
            for( int i=0; i<12; i++ ) {
                NoteColors[i] = colorNote;
            }
        }
        if( new_colors != null ) {
            for (int i = 0; i < 12; i++) {
                NoteColors[i] = new_colors[i];
            }
        }
    }
    /**
     * Before newcolorsNoteColors has run, every index gives black. After that, idx must be in
     * 0..11, or the array access throws.
     */
    public int getNoteColor( int idx ) {
        if( NoteColors == null )
            return Color.BLACK;
        return NoteColors[idx];
    }
    public void setColorNote( int value ) {
        colorNote = value;
    }
    public int getColorNote() { return colorNote; }
    public void setColorNote2( int value ) {
        colorNote2 = value;
    }
    public int getColorNote2() { return colorNote2; }

    public void setShowNoteLetters( int value ) {
        showNoteLetters = value;
    }
    public int getShowNoteLetters() {
        return  showNoteLetters;
    }

    /**
     * A key of -1 means guess the key from the notes of all given tracks. Any other value goes
     * straight to the KeySignature constructor.
     */
    public void setMainkey( int key, ArrayList<MidiTrack> tracks) {
        if ( key == -1 ) {
            mainkey = GetKeySignature(tracks);
        } else {
            mainkey = new KeySignature( key );
        }
    }
    public KeySignature getMainKey() {
        return  mainkey;
    }
    /**
     * Every note number from every track goes into one list, repeats included, so repeated pitches
     * count more when KeySignature.Guess weighs them.
     */
    private KeySignature GetKeySignature(ArrayList<MidiTrack> tracks) {
        // Collect the note numbers of all notes in all tracks
        ListInt notenums = new ListInt();
        for (MidiTrack track : tracks) {
            for (MidiNote m : track.getNotes()) {
                notenums.add(m.getNumber());
            }
        }
        return KeySignature.Guess(notenums);
    }

    /**
     * Always measured against a treble clef. The result is the clef's minimum width, plus the
     * minimum width of each key accidental, plus 9 of fixed spacing. For example, a clef of 30
     * with two accidentals of 8 each gives 30 + 16 + 9 = 55.
     */
    public int KeySignatureWidth(KeySignature key) {
        // Create a dummy treble clef and get its width
        ClefSymbol clefsymb = new ClefSymbol(Clef.Treble, 0, false);
        int width = clefsymb.getMinWidth();

		/* Add the symbols for the Key Signature */
        AccidSymbol[] keysymbols = key.GetSymbols(Clef.Treble);
        for (AccidSymbol symb : keysymbols) {
            width += symb.getMinWidth();
        }
        width += 4; /* extra spacing */
        width += 5; /* extra spacing */
        return width;
    }

    public void clearLegatoSymbol() {
        LegatoSymbols.clear();
    }
    /**
     * Does not check for an existing hash, so duplicates can be added.
     */
    public void addLegatoSymbol( int hash, int x1, int x2, int y_top, boolean up ) {
        LegatoSymbols.add( new LegatoSymbol( hash, x1, x2, y_top,up ) );
    }
    /**
     * A linear scan that returns the first symbol with the given hash, or null if none matches. A
     * later duplicate hash is never returned.
     */
    public LegatoSymbol getLegatoSymbol( int hash ) {
        for( LegatoSymbol l : LegatoSymbols ) {
            if( l.getLegatoHash() == hash )
                return l;
        }
        return null;
    }
    /**
     * Returns the live list, so callers that iterate it while add or clear run on it will see
     * those changes.
     */
    public ArrayList<LegatoSymbol> getLegatoSymbols() {return LegatoSymbols;}
    public void delLegatoSymbol( LegatoSymbol l ) {
        LegatoSymbols.remove( l );
    }

    /**
     * Returns at once; the shading happens later on another thread. The three ints are joined with
     * "~", so (480, 960, 0) becomes the name "480~960~0".
     */
    public void ShadeNotes( int begin, int end, int nout_to_use_later ) {
        shadeNotesProcessing( begin + "~" + end + "~" + nout_to_use_later );
    }
    /**
     * Each call starts a fresh thread. Because the worker method is synchronized, overlapping
     * calls run one after another, in whatever order they acquire the lock.
     */
    private void shadeNotesProcessing( String par ) {
        // The parameters are passed to the worker through the thread name
        Thread t = new Thread(null, doShadeNotesProcessing, par);
        t.setPriority( Thread.MIN_PRIORITY );
        t.start();
    }
    /**
     * The worker recovers its arguments from its own thread name, because the Runnable is one
     * shared field and cannot hold per-call data.
     */
    private Runnable doShadeNotesProcessing = new Runnable() {
        public void run() {
            backgroundShadeNotesProcessing( Thread.currentThread().getName() );
        } };
    /**
     * Runs on the low-priority thread started above, one thread at a time, and writes the
     * current-measure fields that drawing code reads through the getters. A non-null staff list
     * must hold at least one staff, since only the first staff is asked about measures.
     */
    private synchronized void backgroundShadeNotesProcessing( String par ) {
        // Splitting on "~" undoes the join in ShadeNotes, giving exactly three integer fields.
        String splitted[] = par.split( "~" );
        int begin = Integer.parseInt( splitted[0] );
        int end = Integer.parseInt( splitted[1] );
        Integer.parseInt( splitted[2] );

        // With no staffs set, nothing is written and no redraw is requested.
        if( staffs != null ) {
            Staff firstStaff = staffs.get(0);
            // The measure found for the begin pulse is handed to updateShadedNoteX together with
            // the pulse range. The branches below then read the first staff's shade_measure
            // fields.
            curr_playing_measure_idx = firstStaff.getMeasureIdxFromPulse( begin );
            firstStaff.updateShadedNoteX( curr_playing_measure_idx, begin, end );

            float x_begin;
            float x_end;
            int measure;

            // There are three outcomes. An index below MAX_VALUE is a real measure, and its x
            // range is copied. MAX_VALUE with x_begin below 1e20 keeps the staff's x range but
            // reports no measure. Otherwise both x values become 1e20, which lies far to the right
            // of any drawn area.
            if( firstStaff.shade_measure_idx < Integer.MAX_VALUE ) {
                x_begin = firstStaff.shade_measure_x_begin;
                x_end = firstStaff.shade_measure_x_end;
                measure = firstStaff.shade_measure_idx;
            } else if ( firstStaff.shade_measure_idx == Integer.MAX_VALUE && firstStaff.shade_measure_x_begin < (float)1e20 ) {
                // Not found...
                x_begin = firstStaff.shade_measure_x_begin;
                x_end = firstStaff.shade_measure_x_end;
                measure = Integer.MAX_VALUE;
            } else {
                // Not found...
                x_begin = (float) 1e20;
                x_end = (float) 1e20;
                measure = Integer.MAX_VALUE;
            }
            // This overwrites the index computed from the begin pulse with the first staff's shade
            // index, so the getters report the measure the shade range belongs to.
            curr_playing_measure_idx = measure;
            curr_playing_measure_shade_x_begin = x_begin;
            curr_playing_measure_shade_x_end = x_end;

            // Force a redraw
            allowUpdate = true;
        }
    }
	
	/**
	 * Dividing by zoom turns screen coordinates into unscaled sheet coordinates. For example, zoom
	 * 2 and point (100, 150) give (50, 75).
	 */
	public int PulseTimeForPoint(Point p) {

		 Point p_corr = new Point( (int)( p.x / zoom ), (int)( p.y / zoom ) );
		
		// Staffs are stacked downward from y = 0, each taking its own height. Both bounds are
		// inclusive, so a y on a shared edge goes to the upper staff. With two staffs of height
		// 60, y = 75 falls in the second one. A y above 0 or below the last staff gives -1.
		int ypos = 0;
		for ( Staff staff : staffs ) {
			if ( p_corr.y >= ypos && p_corr.y <= ypos + staff.getHeight() ) {
				return staff.PulseTimeForPoint(p_corr);
			}
			ypos += staff.getHeight();
		}
		return -1;
	}

    /** Return an array of the rest symbols needed for the rest duration
     * starting at 'start' and ending 'end'. Return null if no rest
     * symbols are needed.
     */
    public RestSymbol[] GetRests(TimeSignature time, int start, int end) {
        int duration = end - start;

        if ( duration <= 0 ) {
            return null;
        }

        // The duration can map to a simple value, a dotted value or a compound sum. Compound
        // values are written longest first, each rest placed where the previous one ends.
        NoteDuration note = time.GetNoteDuration(duration);
        switch (note) {

            case Whole:
                return new RestSymbol[] {
                        new RestSymbol(start, NoteDuration.Whole) };

            case Half:
                return new RestSymbol[] {
                        new RestSymbol(start, NoteDuration.Half) };

            case Quarter:
                return new RestSymbol[] {
                        new RestSymbol(start, NoteDuration.Quarter) };

            case Eighth:
                return new RestSymbol[] {
                        new RestSymbol(start, NoteDuration.Eighth) };

            case Sixteenth:
                return new RestSymbol[] {
                        new RestSymbol(start, NoteDuration.Sixteenth) };

            case ThirtySecond:
                return new RestSymbol[] {
                        new RestSymbol(start, NoteDuration.ThirtySecond) };

            // In every Half_ case the second rest starts two quarters after start. With a quarter
            // of 480, that is start + 960.
            case Half_Eighth:
                return new RestSymbol[] {
                        new RestSymbol(start, NoteDuration.Half),
                        new RestSymbol(start + time.getQuarter()*2, NoteDuration.Eighth) };

            case Half_Sixteenth:
                return new RestSymbol[] {
                        new RestSymbol(start, NoteDuration.Half),
                        new RestSymbol(start + time.getQuarter()*2, NoteDuration.Sixteenth) };

            case Half_ThirtySecond:
                return new RestSymbol[] {
                        new RestSymbol(start, NoteDuration.Half),
                        new RestSymbol(start + time.getQuarter()*2, NoteDuration.ThirtySecond) };

            case Half_Eighth_Sixteenth:
                return new RestSymbol[] {
                        new RestSymbol(start, NoteDuration.Half),
                        new RestSymbol(start + time.getQuarter()*2, NoteDuration.Eighth),
                        new RestSymbol(start + time.getQuarter()*2 + time.getEighth(),
                                NoteDuration.Sixteenth) };

            case Half_Eighth_ThirtySecond:
                return new RestSymbol[] {
                        new RestSymbol(start, NoteDuration.Half),
                        new RestSymbol(start + time.getQuarter()*2, NoteDuration.Eighth),
                        new RestSymbol(start + time.getQuarter()*2 + time.getEighth(),
                                NoteDuration.ThirtySecond) };

            case Half_Sixteenth_ThirtySecond:
                return new RestSymbol[] {
                        new RestSymbol(start, NoteDuration.Half),
                        new RestSymbol(start + time.getQuarter()*2, NoteDuration.Sixteenth),
                        new RestSymbol(start + time.getQuarter()*2 + time.getSixteenth(),
                                NoteDuration.ThirtySecond) };

            // The thirty-second begins after the half, the eighth and the sixteenth. That is 2
            // quarters plus 3 sixteenths, since one eighth equals two sixteenths.
            case Half_Eighth_Sixteenth_ThirtySecond:
                return new RestSymbol[] {
                        new RestSymbol(start, NoteDuration.Half),
                        new RestSymbol(start + time.getQuarter()*2, NoteDuration.Eighth),
                        new RestSymbol(start + time.getQuarter()*2 + time.getEighth(),
                                NoteDuration.Sixteenth),
                        new RestSymbol(start + time.getQuarter()*2 + time.getSixteenth()*3,
                                NoteDuration.ThirtySecond) };

            // Here the half fills two quarters and the quarter one more, so later rests begin at
            // start + 3 quarters.
            case Half_Quarter_Sixteenth:
                return new RestSymbol[] {
                        new RestSymbol(start, NoteDuration.Half),
                        new RestSymbol(start + time.getQuarter()*2, NoteDuration.Quarter),
                        new RestSymbol(start + time.getQuarter()*3, NoteDuration.Sixteenth) };

            case Half_Quarter_ThirtySecond:
                return new RestSymbol[] {
                        new RestSymbol(start, NoteDuration.Half),
                        new RestSymbol(start + time.getQuarter()*2, NoteDuration.Quarter),
                        new RestSymbol(start + time.getQuarter()*3, NoteDuration.ThirtySecond) };

            case Half_Quarter_Eighth_Sixteenth:
                return new RestSymbol[] {
                        new RestSymbol(start, NoteDuration.Half),
                        new RestSymbol(start + time.getQuarter()*2, NoteDuration.Quarter),
                        new RestSymbol(start + time.getQuarter()*3, NoteDuration.Eighth),
                        new RestSymbol(start + time.getQuarter()*3 + time.getEighth(),
                                NoteDuration.Sixteenth) };

            case Half_Quarter_Eighth_ThirtySecond:
                return new RestSymbol[] {
                        new RestSymbol(start, NoteDuration.Half),
                        new RestSymbol(start + time.getQuarter()*2, NoteDuration.Quarter),
                        new RestSymbol(start + time.getQuarter()*3, NoteDuration.Eighth),
                        new RestSymbol(start + time.getQuarter()*3 + time.getEighth(),
                                NoteDuration.ThirtySecond) };

            case Half_Quarter_Sixteenth_ThirtySecond:
                return new RestSymbol[] {
                        new RestSymbol(start, NoteDuration.Half),
                        new RestSymbol(start + time.getQuarter()*2, NoteDuration.Quarter),
                        new RestSymbol(start + time.getQuarter()*3, NoteDuration.Sixteenth),
                        new RestSymbol(start + time.getQuarter()*3 + time.getSixteenth(),
                                NoteDuration.ThirtySecond) };

            case Half_Quarter_Eighth_Sixteenth_ThirtySecond:
                return new RestSymbol[] {
                        new RestSymbol(start, NoteDuration.Half),
                        new RestSymbol(start + time.getQuarter()*2, NoteDuration.Quarter),
                        new RestSymbol(start + time.getQuarter()*3, NoteDuration.Eighth),
                        new RestSymbol(start + time.getQuarter()*3 + time.getEighth(),
                                NoteDuration.Sixteenth),
                        new RestSymbol(start + time.getQuarter()*3 +
                                time.getSixteenth() * 3, NoteDuration.ThirtySecond) };

            // Quarter_ cases put the first rest at start and the next at start + one quarter.
            case Quarter_Sixteenth:
                return new RestSymbol[] {
                        new RestSymbol(start, NoteDuration.Quarter),
                        new RestSymbol(start + time.getQuarter(), NoteDuration.Sixteenth) };

            case Quarter_ThirtySecond:
                return new RestSymbol[] {
                        new RestSymbol(start, NoteDuration.Quarter),
                        new RestSymbol(start + time.getQuarter(), NoteDuration.ThirtySecond) };

            case Quarter_Eighth_ThirtySecond:
                return new RestSymbol[] {
                        new RestSymbol(start, NoteDuration.Quarter),
                        new RestSymbol(start + time.getQuarter(), NoteDuration.Eighth),
                        new RestSymbol(start + time.getQuarter() + time.getEighth(),
                                NoteDuration.ThirtySecond) };

            case Quarter_Sixteenth_ThirtySecond:
                return new RestSymbol[] {
                        new RestSymbol(start, NoteDuration.Quarter),
                        new RestSymbol(start + time.getQuarter(), NoteDuration.Sixteenth),
                        new RestSymbol(start + time.getQuarter() + time.getSixteenth(),
                                NoteDuration.ThirtySecond) };

            case Quarter_Eighth_Sixteenth_ThirtySecond:
                return new RestSymbol[] {
                        new RestSymbol(start, NoteDuration.Quarter),
                        new RestSymbol(start + time.getQuarter(), NoteDuration.Eighth),
                        new RestSymbol(start + time.getQuarter() + time.getEighth(),
                                NoteDuration.Sixteenth),
                        new RestSymbol(start + time.getQuarter() + time.getSixteenth()*3,
                                NoteDuration.ThirtySecond) };

            case Eighth_ThirtySecond:
                return new RestSymbol[] {
                        new RestSymbol(start, NoteDuration.Eighth),
                        new RestSymbol(start + time.getEighth(), NoteDuration.ThirtySecond) };

            // A dotted half is drawn as a half rest plus a quarter rest, because no dotted rest
            // symbol is produced.
            case DottedHalf:
                return new RestSymbol[] {
                        new RestSymbol(start, NoteDuration.Half),
                        new RestSymbol(start + time.getQuarter()*2, NoteDuration.Quarter) };

            case DottedQuarter:
                return new RestSymbol[] {
                        new RestSymbol(start, NoteDuration.Quarter),
                        new RestSymbol(start + time.getQuarter(), NoteDuration.Eighth) };

            // The sixteenth's offset is half a quarter in integer pulses, so an odd quarter length
            // rounds the offset down.
            case DottedEighth:
                return new RestSymbol[] {
                        new RestSymbol(start, NoteDuration.Eighth),
                        new RestSymbol(start + time.getQuarter()/2, NoteDuration.Sixteenth) };

            case DottedSixteenth:
                return new RestSymbol[] {
                        new RestSymbol(start, NoteDuration.Sixteenth),
                        new RestSymbol(start + time.getSixteenth(), NoteDuration.ThirtySecond) };

            case DoubleDottedHalf:
                return new RestSymbol[] {
                        new RestSymbol(start, NoteDuration.Half),
                        new RestSymbol(start + time.getQuarter()*2, NoteDuration.Quarter),
                        new RestSymbol(start + time.getQuarter()*3, NoteDuration.Eighth) };

            case DoubleDottedQuarter:
                return new RestSymbol[] {
                        new RestSymbol(start, NoteDuration.Quarter),
                        new RestSymbol(start + time.getQuarter(), NoteDuration.Eighth),
                        new RestSymbol(start + time.getQuarter() + time.getEighth(),
                                NoteDuration.Sixteenth) };

            // Eighth plus sixteenth spans three sixteenths, so the thirty-second starts at start +
            // 3 sixteenths.
            case DoubleDottedEighth:
                return new RestSymbol[] {
                        new RestSymbol(start, NoteDuration.Eighth),
                        new RestSymbol(start + time.getEighth(), NoteDuration.Sixteenth),
                        new RestSymbol(start + time.getSixteenth()*3, NoteDuration.ThirtySecond) };

            // Any other enum value gives null, the same result as a non-positive duration, so
            // callers must treat null as "no rests to draw".
            default:
                return null;
        }
    }

	/**
	 * Stays null until newcolorsNoteColors creates the 12-entry table.
	 */
	private int[] NoteColors;	
	private KeySignature mainkey;
	
	private float zoom;
	
    private ArrayList<Staff> staffs;
	
	private int colorNote;
    private int colorNote2;
	private int showNoteLetters;

    // -------------- Playing Sounds
    private volatile int curr_playing_measure_idx = -1;
    /**
     * These fields are volatile because they are written on the shading thread and read through
     * unsynchronized getters. Each write becomes visible to readers without taking the lock.
     */
    private volatile float curr_playing_measure_shade_x_begin = 0;
    private volatile float curr_playing_measure_shade_x_end = 0;

    /**
     * Builds a new MidiFile from the bytes and path, replaces any earlier one, and returns the
     * instance it stored.
     */
    public MidiFile setMidiFile( byte[] midi_data, String file_path ) {
        midiFile = new MidiFile(midi_data, file_path);
        return midiFile;
    }
    public MidiFile getMidiFile() { return midiFile; }
    private MidiFile midiFile;


    private boolean showMeasures = true;

    /**
     * Created with the object and never reassigned, so clear, add and the hash lookup never meet a
     * null list.
     */
    private ArrayList<LegatoSymbol> LegatoSymbols = new ArrayList<LegatoSymbol>();
	
	private boolean allowUpdate = false;

    private float sizeFontMeasureNumbers = 2.25f;
	
	/**
	 * Scroll modes are plain int codes: immediate is 1, gradual is 2 and none is 3.
	 */
	public int getImmediateScroll() {
		return IMMEDIATE_SCROLL;
	}
	public int getGradualScroll() {
		return GRADUAL_SCROLL;
	}
	public int getDontScroll() {
		return DONT_SCROLL;
	}
	public int getLineWidth() {
		return LINE_WIDTH;
	}
	public int getLeftMargin() {
		return LEFTMARGIN;
	}
	public int getLineSpace() {
		return LINESPACE;
	}
	/**
	 * 7 * 4 line gaps plus 1 * 5 lines gives 28 + 5 = 33.
	 */
	public int getStaffHeight() {
		return STAFFHEIGHT;
	}
	/**
	 * One line gap plus one line width: 7 + 1 = 8.
	 */
	public int getNoteHeight() {
		return NOTEHEIGHT;
	}
	/**
	 * (8 * 5) / 4 = 10 in integer division.
	 */
	public int getNoteWidth() {
		return NOTEWIDTH;
	}
	public int getPageWidth() {
		return PAGE_WIDTH;
	}
	public int getPageHeight() {
		return PAGE_HEIGHT;
	}
	public int getTitleHeight() {
		return TITLE_HEIGHT;
	}

    // Width of a line in the staff
    private final int LINE_WIDTH = 1;


    // Left margin before the clef
    private final int LEFTMARGIN = 4;

    // Space between two staff lines
    private final int LINESPACE = 7;

    // Height of a staff with five lines
    private final int STAFFHEIGHT = LINESPACE * 4 + LINE_WIDTH * 5;

    // Height of a note
    private final int NOTEHEIGHT = LINESPACE + LINE_WIDTH;

    // Average width to draw a note
    private final int NOTEWIDTH = (NOTEHEIGHT * 5) / 4;


    /**
     * Page size 800 by 1050 is in unscaled sheet units, the same units PulseTimeForPoint works in
     * after dividing by zoom.
     */
    private final int PAGE_WIDTH = 800;

	private final int PAGE_HEIGHT = 1050;

    // Height of the title at the top of each page.
    private final int TITLE_HEIGHT = 14;

	private final int IMMEDIATE_SCROLL = 1;
	private final int GRADUAL_SCROLL = 2;
	private final int DONT_SCROLL = 3;

}
