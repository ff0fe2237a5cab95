/*
 * Lets the user build and edit a drum pattern as a row of note and rest symbols placed on one
 * horizontal line per instrument, with a total length budget of 4 units. onCreate wires the
 * palette, control-panel and save buttons, which edit the static list mLocations and the remaining
 * budget maxLength. Touches on the SurfaceView either append a note past the last one or select an
 * existing one. A DrawingThread owns the surface: it turns queued MSG_ADD messages into
 * DrawingItem entries and redraws continuously, recording each note's x span and the rightmost x
 * that the touch code reads back. Save serializes the list and opens SavePatterns; when onResume
 * sees that screen has finished, the stored pattern is updated and this activity closes.
 */
package tech.jalrenex.mg.editpatterns;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import tech.jalrenex.mg.CustomizePatterns2;
import tech.jalrenex.mg.R;
import tech.jalrenex.mg.component.button.SmoothButton;
import tech.jalrenex.mg.core.data.Settings;
import tech.jalrenex.mg.javax.sound.midi.InvalidMidiDataException;
import tech.jalrenex.mg.javax.sound.midi.ShortMessage;
import tech.jalrenex.mg.util.DisplayInfo;

/**
 * Also serves as the surface's touch listener and SurfaceHolder callback. Most state is kept in
 * static fields so the static nested DrawingThread and DrawingItem classes can use it without an
 * outer reference; that state survives from one instance to the next, which is why onCreate resets
 * the budget, maxX and the note list on every start.
 */
public class EditDrumPatterns extends Activity implements View.OnTouchListener, SurfaceHolder.Callback {
    private static LinearLayout llNotes;
    private static LinearLayout llNotes2;
    private static LinearLayout llSetings;
    /**
     * Drawing target for DrawingThread; onCreate sizes it to the display width and three display
     * heights, then updateSurface and the delete button resize it as notes are added or removed.
     */
    private static SurfaceView mSurface;
    /**
     * Created in surfaceCreated and set to null in surfaceDestroyed, so it exists only while the
     * surface does.
     */
    private DrawingThread mThread;
    private static ScrollView svVertical;
    private static HorizontalScrollView svHorizontal;

    /**
     * Palette buttons for notes; each sets selectedNote to the index that getLengthNote maps to
     * its length, and sets volumeNote to 100.
     */
    private SmoothButton bNoteWhole;
    private SmoothButton bNoteDottedHalf;
    private SmoothButton bNoteHalf;
    private SmoothButton bNoteDottedQuarter;
    private SmoothButton bNoteQuarter;
    private SmoothButton bNoteDottedEighth;
    private SmoothButton bNoteEighth;
    private SmoothButton bNoteDottedSixteenth;
    private SmoothButton bNoteSixteenth;
    private SmoothButton bNoteTridtsatimetrovaya;

    /**
     * Rest buttons use the same indices as the note buttons but set volumeNote to 0, which is what
     * marks a stored item as a rest.
     */
    private SmoothButton bPauseWhole;
    private SmoothButton bPauseDottedHalf;
    private SmoothButton bPauseHalf;
    private SmoothButton bPauseDottedQuarter;
    private SmoothButton bPauseQuarter;
    private SmoothButton bPauseDottedEighth;
    private SmoothButton bPauseEighth;
    private SmoothButton bPauseDottedSixteenth;
    private SmoothButton bPauseSixteenth;
    private SmoothButton bPauseTridtsatimetrovaya;

    /**
     * Square panel holding delete and the up, down, left and right buttons, all acting on the item
     * at editableNote.
     */
    private static RelativeLayout rlControlPanel;
    private static RelativeLayout rlNS;
    private FloatingActionButton bSave;

    /**
     * Serialized pattern: records separated by ';', each '0~instrument~length~volume'. It is read
     * from the intent and parsed by the drawing thread, rebuilt by the save button, and written
     * back to the pattern list in onResume.
     */
    private static String data;
    /**
     * Pixel x just past the last drawn note. Every redraw can raise it and delete resets it to 0
     * so the next frame recomputes it; in add mode a tap beyond it appends a note.
     */
    private static int maxX;
    /**
     * Remaining length budget in getLengthNote units, starting at 4. Adding or loading a note
     * subtracts its length and deleting adds it back; save is offered only when the budget reaches
     * exactly 0.
     */
    private static float maxLength;
    /**
     * Index into getLengthNote for the next note to add; indices 0 to 5 halve in length step by
     * step, and 6 to 9 are the dotted lengths.
     */
    private static int selectedNote;
    /**
     * 100 for a note, 0 for a rest; it is copied into each new item by addItem and compared in
     * updateBackgroundColor.
     */
    private static int volumeNote = 100;
    private static int idPattern;
    private static String name;
    /**
     * Cap on the number of items; once the list holds this many, onTouch ignores every touch.
     */
    private static int maxNotes;
    /**
     * Pixel height of one instrument row, set in updateSize from the surface height divided by the
     * number of instrument names; it converts between y coordinates and instrument numbers.
     */
    private static int heightBetweenLines;
    /**
     * The first surface size reported to updateSize (this height and the width below), used to
     * shrink or restore the surface after deletes.
     */
    private static int mDrawingHeightStart;
    private static int mDrawingWidthStart;
    /**
     * Pattern items in play order. The drawing thread appends on MSG_ADD and the delete button
     * removes on the UI thread, and both threads read it.
     */
    private static ArrayList<DrawingItem> mLocations;
    /**
     * Index of the item the control panel acts on; MSG_ADD sets it to the newest item and a tap on
     * an existing item selects that one.
     */
    private static int editableNote;
    /**
     * Written by each DrawingItem constructor and read right after by MSG_ADD to decide whether
     * that item enters the list.
     */
    private static boolean addNewNote;
    /**
     * True while the note palette is open; only then do taps past maxX append notes and is the
     * editable item drawn recoloured.
     */
    private static boolean ADD;
    private static String pname;
    private static int numP;
    /**
     * String flag '0' or '1' from the intent; '1' hides the settings row, keeps the save button
     * from reappearing and keeps the control panel hidden after touches.
     */
    private static String noDelete;
    private PublisherInterstitialAd mPublisherInterstitialAd;
    /**
     * Instrument names keyed by instrument number, filled outside this class before the activity
     * starts; onCreate copies it, and the copy fails if this is null.
     */
    public static HashMap<Integer, String> InstrumentName;

    /**
     * Sorted copy of InstrumentName; the drawing thread draws one labelled line per entry in
     * ascending key order, and updateSize divides the surface height by its size.
     */
    public static Map<Integer, String> instrumentName;
    /**
     * Instrument number of the top row; a row index plus this value gives the MIDI note that is
     * sent and stored.
     */
    public static int startNumInstrument;

    /**
     * Reads the pattern and options from the intent, resets shared state, sizes the panels and
     * buttons from the display height and wires every button. Attaching the surface holder at the
     * end is what later triggers surfaceCreated and the drawing thread.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.activity_edit_drum);
        DisplayInfo displayInfo = new DisplayInfo(this);
        reklama();

        Intent intent = getIntent();
        // Selects which entry of CustomizePatterns2.Patterns onResume updates; it is -1 when the
        // extra is absent.
        idPattern = intent.getIntExtra("idPattern", -1);
        data = intent.getStringExtra("data");
        // These two flags decide whether delete and the four move buttons are shown.
        boolean visibleDelete = intent.getBooleanExtra("visibleDelete", true);
        boolean visibleUpdateNumNote = intent.getBooleanExtra("visibleUpdateNumNote", true);
        // When extras are missing, up to 4096 items are allowed and the whole-note index is
        // selected.
        maxNotes = intent.getIntExtra("maxNotes", 4096);
        selectedNote = intent.getIntExtra("selectedNote", 0);
        name = intent.getStringExtra("name");
        pname = intent.getStringExtra("pname");
        numP = intent.getIntExtra("numP", 1);
        noDelete = intent.getStringExtra("noDelete");

        // Static fields keep values from an earlier editor instance, so the volume, budget and
        // rightmost x are reset here; a budget of 4 equals one whole note in getLengthNote units.
        volumeNote = 100;
        maxLength = 4;
        maxX = 0;

        // A fresh list for this instance; loaded notes are added to it later by the drawing
        // thread.
        mLocations = new ArrayList<>();

        // A TreeMap orders the instrument rows by number, ascending.
        instrumentName = new TreeMap<>(InstrumentName);

        rlControlPanel = findViewById(R.id.rlControlPanel);
        ViewGroup.LayoutParams rlCP= rlControlPanel.getLayoutParams();
        // The panel is a square one third of the display height on each side.
        rlCP.width = displayInfo.getDisplayHeight()/3;
        rlCP.height = displayInfo.getDisplayHeight()/3;
        rlControlPanel.setLayoutParams(rlCP);

        rlNS = findViewById(R.id.rlNS);
        llNotes = findViewById(R.id.llNotes);
        llNotes2 = findViewById(R.id.llNotes2);
        llSetings = findViewById(R.id.llSetings);
        svVertical = findViewById(R.id.svVertical);
        svHorizontal = findViewById(R.id.svHorizontal);

        llNotes.setVisibility(View.GONE);
        rlControlPanel.setVisibility(View.GONE);
        // noDelete must be present in the intent, since equals is called on it directly.
        if (noDelete.equals("1")) {
            llSetings.setVisibility(View.GONE);
        }

        FloatingActionButton bAdd = findViewById(R.id.bAdd);
        // Opens add mode: shows the palette, hides settings and save, and refreshes button
        // highlights. The panel appears only when notes already exist. updateVisibleNote runs
        // last, so it recomputes the save button that was just hidden and also hides palette
        // entries longer than the remaining budget.
        bAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llNotes.setVisibility(View.VISIBLE);
                llSetings.setVisibility(View.GONE);
                bSave.setVisibility(View.GONE);
                ADD = true;
                updateBackgroundColor();
                rlControlPanel.setVisibility(mLocations.size() > 0 ? View.VISIBLE : View.GONE);
                updateVisibleNote();
            }
        });

        bSave = findViewById(R.id.bSave);
        bSave.setVisibility(mLocations.size() > 0 ? View.VISIBLE : View.GONE);
        // Rebuilds data from mLocations in list order, one record per item, then opens
        // SavePatterns; this activity stays open until onResume sees that screen has finished. For
        // example, a quarter note on instrument 38 at volume 100 becomes '0~38~1.0~100;'.
        bSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Settings.getInstance().Vibrator();
                ADD = false;
                data = "";
                for (DrawingItem drawingItem : mLocations) {
                    float length = getLengthNote(drawingItem.numNoteBitmap);
                    data += "0~" + drawingItem.numNoteP + "~" + length + "~" + drawingItem.volumeNote + ";";
                }

                // The screen is started through the context held by Settings, not through this
                // activity.
                Intent intent1 = new Intent(Settings.getInstance().getContext(), SavePatterns.class);
                intent1.putExtra("data", data);
                intent1.putExtra("pname", pname);
                intent1.putExtra("numP", numP);
                intent1.putExtra("idpattern", idPattern);
                intent1.putExtra("name", name);
                Settings.getInstance().getContext().startActivity(intent1);
            }
        });

        FloatingActionButton bClose = findViewById(R.id.bClose);
        // Leaves add mode without saving. Save is shown again only when there is more than one
        // item, the budget is used up exactly, and noDelete is '0'.
        bClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Settings.getInstance().Vibrator();
                llNotes.setVisibility(View.GONE);
                llSetings.setVisibility(View.VISIBLE);
                if (mLocations.size() > 1 && maxLength == 0 && noDelete.equals("0")) {
                    bSave.setVisibility(View.VISIBLE);
                }
                ADD = false;
                rlControlPanel.setVisibility(View.GONE);
            }
        });

        SmoothButton bDelete = findViewById(R.id.bDelete);
        bDelete.setImageDrawable(getResources().getDrawable(R.drawable.ic_delete_activ));
        ViewGroup.LayoutParams params = bDelete.getLayoutParams();
        // Control buttons are squares one tenth of the display height.
        params.width = displayInfo.getDisplayHeight()/10;
        params.height = displayInfo.getDisplayHeight()/10;
        bDelete.setLayoutParams(params);
        bDelete.setVisibility(visibleDelete ? View.VISIBLE : View.GONE);
        // Removes the editable item. Its pixel span, endNote minus beginningNote, is first taken
        // off the surface width, as long as the result stays wider than the starting width. Its
        // length is then returned to the budget. Both steps read the item before it is removed.
        bDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDrawingWidthStart < mSurface.getWidth() -
                        (mLocations.get(editableNote).endNote-mLocations.get(editableNote).beginningNote))
                {
                    ViewGroup.LayoutParams params = mSurface.getLayoutParams();
                    params.width = mSurface.getWidth() - (mLocations.get(editableNote).endNote-mLocations.get(editableNote).beginningNote);
                    params.height = mDrawingHeightStart;
                    mSurface.setLayoutParams(params);
                }

                // Example: with 0.5 left, deleting a quarter note brings the budget to 1.5, and
                // updateVisibleNote shows the buttons up to the dotted quarter again.
                maxLength = maxLength + getLengthNote(mLocations.get(editableNote).numNoteBitmap);
                updateVisibleNote();

                mLocations.remove(editableNote);
                rlControlPanel.setVisibility(mLocations.size() > 0 ? View.VISIBLE : View.GONE);
                // Setting maxX to 0 lets the next redraw set it to the new right edge, which is
                // now smaller.
                maxX = 0;
                // Keeps editableNote in range after the last item is removed; with an empty list
                // it becomes -1.
                if (editableNote > mLocations.size() - 1)
                    editableNote = mLocations.size() - 1;

                // With no items left, the surface returns to the size first reported by
                // surfaceChanged.
                if (mLocations.size() == 0) {
                    mLocations = new ArrayList<>();
                    ViewGroup.LayoutParams params = mSurface.getLayoutParams();
                    params.width = mDrawingWidthStart;
                    params.height = mDrawingHeightStart;
                    mSurface.setLayoutParams(params);
                }
            }
        });

        SmoothButton bUP = findViewById(R.id.bUP);
        bUP.setVisibility(visibleUpdateNumNote ? View.VISIBLE : View.GONE);
        bUP.setImageDrawable(getResources().getDrawable(R.drawable.ic_up));
        params = bUP.getLayoutParams();
        params.width = displayInfo.getDisplayHeight()/10;
        params.height = displayInfo.getDisplayHeight()/10;
        bUP.setLayoutParams(params);
        // Moves the editable item one instrument row up. It lowers the item's instrument number,
        // plays that number at velocity 127 on MIDI channel index 9 (the General MIDI percussion
        // channel) as feedback, and shifts its y by one row. Nothing happens at
        // startNumInstrument, the top row.
        bUP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Settings.getInstance().Vibrator();
                if (mLocations.get(editableNote).numNoteP > startNumInstrument) {
                    mLocations.get(editableNote).numNoteP--;
                    try {
                        Settings.getInstance().sendReceiver(new ShortMessage(ShortMessage.NOTE_ON, 9, mLocations.get(editableNote).numNoteP, 127));
                    } catch (InvalidMidiDataException e) {
                        e.printStackTrace();
                    }
                    mLocations.get(editableNote).y -= heightBetweenLines;
                }
            }
        });
        SmoothButton bDOWN = findViewById(R.id.bDOWN);
        bDOWN.setVisibility(visibleUpdateNumNote ? View.VISIBLE : View.GONE);
        bDOWN.setImageDrawable(getResources().getDrawable(R.drawable.ic_down));
        params = bDOWN.getLayoutParams();
        params.width = displayInfo.getDisplayHeight()/10;
        params.height = displayInfo.getDisplayHeight()/10;
        bDOWN.setLayoutParams(params);
        // Mirror of the up button; the highest allowed number is startNumInstrument plus the
        // instrument count minus one, which matches the last drawn row.
        bDOWN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Settings.getInstance().Vibrator();
                if (mLocations.get(editableNote).numNoteP < startNumInstrument + InstrumentName.size() - 1) {
                    mLocations.get(editableNote).numNoteP++;
                    try {
                        Settings.getInstance().sendReceiver(new ShortMessage(ShortMessage.NOTE_ON, 9, mLocations.get(editableNote).numNoteP, 127));
                    } catch (InvalidMidiDataException e) {
                        e.printStackTrace();
                    }
                    mLocations.get(editableNote).y += heightBetweenLines;
                }
            }
        });
        SmoothButton bRIGHT = findViewById(R.id.bRIGHT);
        bRIGHT.setVisibility(visibleUpdateNumNote ? View.VISIBLE : View.GONE);
        bRIGHT.setImageDrawable(getResources().getDrawable(R.drawable.ic_right2));
        params = bRIGHT.getLayoutParams();
        params.width = displayInfo.getDisplayHeight()/10;
        params.height = displayInfo.getDisplayHeight()/10;
        bRIGHT.setLayoutParams(params);
        // Steps the editable item to the next shorter plain length and returns the difference to
        // the budget. Example: a quarter (index 2, length 1) becomes an eighth (index 3, length
        // 0.5), and the budget grows by 0.5. Index 5 is the shortest plain length, and dotted
        // indices 6 to 9 also fail the check, so nothing changes for them.
        bRIGHT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Settings.getInstance().Vibrator();
                if (mLocations.get(editableNote).numNoteBitmap < 5) {
                    mLocations.get(editableNote).numNoteBitmap++;
                    // The bitmap is reloaded at four rows tall, the same height DrawingItem uses.
                    mLocations.get(editableNote).bitmapNote = Settings.getInstance().getBitmapNoteResize(mLocations.get(editableNote).numNoteBitmap, heightBetweenLines * 4);
                    maxLength = maxLength - getLengthNote(mLocations.get(editableNote).numNoteBitmap)
                            + getLengthNote(mLocations.get(editableNote).numNoteBitmap - 1);
                    updateVisibleNote();
                }
            }
        });
        SmoothButton bLEFT = findViewById(R.id.bLEFT);
        bLEFT.setVisibility(visibleUpdateNumNote ? View.VISIBLE : View.GONE);
        bLEFT.setImageDrawable(getResources().getDrawable(R.drawable.ic_left));
        params = bLEFT.getLayoutParams();
        params.width = displayInfo.getDisplayHeight()/10;
        params.height = displayInfo.getDisplayHeight()/10;
        bLEFT.setLayoutParams(params);
        // Steps to the next longer plain length. Between plain indices the longer length is double
        // the current one, so the extra budget needed equals the current length, which is what the
        // check requires. Example: an eighth with 0.5 left becomes a quarter, and the budget drops
        // to 0, which makes save available.
        bLEFT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Settings.getInstance().Vibrator();
                if (mLocations.get(editableNote).numNoteBitmap > 0 && maxLength >= getLengthNote(mLocations.get(editableNote).numNoteBitmap)) {
                    mLocations.get(editableNote).numNoteBitmap--;
                    mLocations.get(editableNote).bitmapNote = Settings.getInstance().getBitmapNoteResize(mLocations.get(editableNote).numNoteBitmap, heightBetweenLines * 4);
                    maxLength = maxLength - getLengthNote(mLocations.get(editableNote).numNoteBitmap)
                            + getLengthNote(mLocations.get(editableNote).numNoteBitmap + 1);
                    updateVisibleNote();
                }
            }
        });

        bNoteWhole = findViewById(R.id.bNoteWhole);
        bNoteWhole.setImageDrawable(getResources().getDrawable(R.drawable.buton_note_whole));
        // These layout params are sized once and then passed as the same object to every later
        // palette button, so all of them share one size.
        params = bNoteWhole.getLayoutParams();
        params.width = displayInfo.getDisplayHeight()/10;
        params.height = displayInfo.getDisplayHeight()/10;
        bNoteWhole.setLayoutParams(params);
        bNoteWhole.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedNote = 0;
                volumeNote = 100;
                updateBackgroundColor();
            }
        });

        // Palette indices do not follow button order: dotted lengths use 6 to 9, while 0 to 5 form
        // the plain halving series that the left and right buttons step through.
        bNoteDottedHalf = findViewById(R.id.bNoteDottedHalf);
        bNoteDottedHalf.setImageDrawable(getResources().getDrawable(R.drawable.button_note_dotted_half));
        bNoteDottedHalf.setLayoutParams(params);
        bNoteDottedHalf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedNote = 6;
                volumeNote = 100;
                updateBackgroundColor();
            }
        });

        bNoteHalf = findViewById(R.id.bNoteHalf);
        bNoteHalf.setImageDrawable(getResources().getDrawable(R.drawable.buton_note_half));
        bNoteHalf.setLayoutParams(params);
        bNoteHalf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedNote = 1;
                volumeNote = 100;
                updateBackgroundColor();
            }
        });

        bNoteDottedQuarter = findViewById(R.id.bNoteDottedQuarter);
        bNoteDottedQuarter.setImageDrawable(getResources().getDrawable(R.drawable.button_note_dotted_quarter));
        bNoteDottedQuarter.setLayoutParams(params);
        bNoteDottedQuarter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedNote = 7;
                volumeNote = 100;
                updateBackgroundColor();
            }
        });

        bNoteQuarter = findViewById(R.id.bNoteQuarter);
        bNoteQuarter.setImageDrawable(getResources().getDrawable(R.drawable.buton_note_quarter));
        bNoteQuarter.setLayoutParams(params);
        bNoteQuarter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedNote = 2;
                volumeNote = 100;
                updateBackgroundColor();
            }
        });

        bNoteDottedEighth = findViewById(R.id.bNoteDottedEighth);
        bNoteDottedEighth.setImageDrawable(getResources().getDrawable(R.drawable.button_note_dotted_eighth));
        bNoteDottedEighth.setLayoutParams(params);
        bNoteDottedEighth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedNote = 8;
                volumeNote = 100;
                updateBackgroundColor();
            }
        });

        bNoteEighth = findViewById(R.id.bNoteEighth);
        bNoteEighth.setImageDrawable(getResources().getDrawable(R.drawable.buton_note_eighth));
        bNoteEighth.setLayoutParams(params);
        bNoteEighth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedNote = 3;
                volumeNote = 100;
                updateBackgroundColor();
            }
        });

        bNoteDottedSixteenth = findViewById(R.id.bNoteDottedSixteenth);
        bNoteDottedSixteenth.setImageDrawable(getResources().getDrawable(R.drawable.button_note_dotted_sixteenth));
        bNoteDottedSixteenth.setLayoutParams(params);
        bNoteDottedSixteenth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedNote = 9;
                volumeNote = 100;
                updateBackgroundColor();
            }
        });

        bNoteSixteenth = findViewById(R.id.bNoteSixteenth);
        bNoteSixteenth.setImageDrawable(getResources().getDrawable(R.drawable.buton_note_sixteenth));
        bNoteSixteenth.setLayoutParams(params);
        bNoteSixteenth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedNote = 4;
                volumeNote = 100;
                updateBackgroundColor();
            }
        });

        bNoteTridtsatimetrovaya = findViewById(R.id.bNoteTridtsatimetrovaya);
        bNoteTridtsatimetrovaya.setImageDrawable(getResources().getDrawable(R.drawable.buton_treble_tridtsatimetrovaya));
        bNoteTridtsatimetrovaya.setLayoutParams(params);
        bNoteTridtsatimetrovaya.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedNote = 5;
                volumeNote = 100;
                updateBackgroundColor();
            }
        });

        // Rest buttons repeat the note indices; only volumeNote 0 differs.
        bPauseWhole = findViewById(R.id.bPauseWhole);
        bPauseWhole.setImageDrawable(getResources().getDrawable(R.drawable.buton_pause_whole));
        bPauseWhole.setLayoutParams(params);
        bPauseWhole.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedNote = 0;
                volumeNote = 0;
                updateBackgroundColor();
            }
        });

        bPauseDottedHalf = findViewById(R.id.bPauseDottedHalf);
        bPauseDottedHalf.setImageDrawable(getResources().getDrawable(R.drawable.buton_pause_dotted_half));
        bPauseDottedHalf.setLayoutParams(params);
        bPauseDottedHalf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedNote = 6;
                volumeNote = 0;
                updateBackgroundColor();
            }
        });

        bPauseHalf = findViewById(R.id.bPauseHalf);
        bPauseHalf.setImageDrawable(getResources().getDrawable(R.drawable.buton_pause_half));
        bPauseHalf.setLayoutParams(params);
        bPauseHalf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedNote = 1;
                volumeNote = 0;
                updateBackgroundColor();
            }
        });

        bPauseDottedQuarter = findViewById(R.id.bPauseDottedQuarter);
        bPauseDottedQuarter.setImageDrawable(getResources().getDrawable(R.drawable.buton_pause_dotted_quarter));
        bPauseDottedQuarter.setLayoutParams(params);
        bPauseDottedQuarter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedNote = 7;
                volumeNote = 0;
                updateBackgroundColor();
            }
        });

        bPauseQuarter = findViewById(R.id.bPauseQuarter);
        bPauseQuarter.setImageDrawable(getResources().getDrawable(R.drawable.buton_pause_quarter));
        bPauseQuarter.setLayoutParams(params);
        bPauseQuarter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedNote = 2;
                volumeNote = 0;
                updateBackgroundColor();
            }
        });

        bPauseDottedEighth = findViewById(R.id.bPauseDottedEighth);
        bPauseDottedEighth.setImageDrawable(getResources().getDrawable(R.drawable.buton_pause_dotted_eighth));
        bPauseDottedEighth.setLayoutParams(params);
        bPauseDottedEighth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedNote = 8;
                volumeNote = 0;
                updateBackgroundColor();
            }
        });

        bPauseEighth = findViewById(R.id.bPauseEighth);
        bPauseEighth.setImageDrawable(getResources().getDrawable(R.drawable.buton_pause_eighth));
        bPauseEighth.setLayoutParams(params);
        bPauseEighth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedNote = 3;
                volumeNote = 0;
                updateBackgroundColor();
            }
        });

        bPauseDottedSixteenth = findViewById(R.id.bPauseDottedSixteenth);
        bPauseDottedSixteenth.setImageDrawable(getResources().getDrawable(R.drawable.buton_pause_dotted_sixteenth));
        bPauseDottedSixteenth.setLayoutParams(params);
        bPauseDottedSixteenth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedNote = 9;
                volumeNote = 0;
                updateBackgroundColor();
            }
        });

        bPauseSixteenth = findViewById(R.id.bPauseSixteenth);
        bPauseSixteenth.setImageDrawable(getResources().getDrawable(R.drawable.buton_pause_sixteenth));
        bPauseSixteenth.setLayoutParams(params);
        bPauseSixteenth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedNote = 4;
                volumeNote = 0;
                updateBackgroundColor();
            }
        });

        bPauseTridtsatimetrovaya = findViewById(R.id.bPauseTridtsatimetrovaya);
        bPauseTridtsatimetrovaya.setImageDrawable(getResources().getDrawable(R.drawable.buton_pause_tridtsatimetrovaya));
        bPauseTridtsatimetrovaya.setLayoutParams(params);
        bPauseTridtsatimetrovaya.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedNote = 5;
                volumeNote = 0;
                updateBackgroundColor();
            }
        });

        mSurface = findViewById(R.id.surface);
        // The activity receives the surface's touches and lifecycle callbacks; surfaceCreated
        // starts the drawing thread.
        mSurface.setOnTouchListener(this);
        mSurface.getHolder().addCallback(this);
        mSurface.setDrawingCacheEnabled(true);
        mSurface.buildDrawingCache();

        // The surface starts at the display width by three display heights; because updateSize
        // divides the height by the instrument count, a taller surface gives taller rows, and the
        // vertical scroll view shows part of it.
        params = mSurface.getLayoutParams();
        params.width = displayInfo.getDisplayWidth();
        params.height = displayInfo.getDisplayHeight() * 3;
        mSurface.setLayoutParams(params);
    }

    /**
     * Runs on first start and again on return from SavePatterns. When Settings reports that screen
     * finished, the pattern in CustomizePatterns2.Patterns with the matching id gets the data
     * built by the save button, if an update was requested. The update flag is then cleared, the
     * list is emptied and this activity finishes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Settings.getInstance().recordedTracker("screen EditorDrumPatterns");
        if (Settings.getInstance().getFinishActivitySavePatterns()) {
            if (Settings.getInstance().getUpdatePatterns()) {
                Settings.getInstance().setUpdatePatterns(false);
                for (int i = 0; i < CustomizePatterns2.Patterns.size(); i++) {
                    if (CustomizePatterns2.Patterns.get(i).getID() == idPattern) {
                        CustomizePatterns2.Patterns.get(i).updatePattern(data);
                        break;
                    }
                }

            }
            // Emptying and dropping the static list releases the item bitmaps it holds.
            mLocations.clear();
            mLocations = null;
            finish();
        }
    }

    /**
     * In add mode with noDelete '0', Back acts like the close button. Otherwise it leaves the
     * editor, showing the interstitial first when one has loaded; the ad's close listener then
     * finishes the activity. With noDelete '1' the settings row is always hidden, so Back always
     * takes the leaving branch.
     */
    @Override
    public void onBackPressed() {
        if (llSetings.getVisibility() == View.GONE && noDelete.equals("0")) {
            llNotes.setVisibility(View.GONE);
            llSetings.setVisibility(View.VISIBLE);
            if (mLocations.size() > 1 && maxLength == 0 && noDelete.equals("0")) {
                bSave.setVisibility(View.VISIBLE);
            }
            ADD = false;
            rlControlPanel.setVisibility(View.GONE);
        } else {
            if (mPublisherInterstitialAd.isLoaded()) {
                mPublisherInterstitialAd.show();
            } else {
                finish();
            }
        }
    }

    /**
     * Passes false to the one button whose index and volume match the current selection and true
     * to every other button, so at most one palette button is marked. It also vibrates, so every
     * selection change gives haptic feedback.
     */
    private void updateBackgroundColor() {
        Settings.getInstance().Vibrator();
        bNoteWhole.setStrokeBoolean(selectedNote != 0 || volumeNote != 100);
        bNoteDottedHalf.setStrokeBoolean(selectedNote != 6 || volumeNote != 100);
        bNoteHalf.setStrokeBoolean(selectedNote != 1 || volumeNote != 100);
        bNoteDottedQuarter.setStrokeBoolean(selectedNote != 7 || volumeNote != 100);
        bNoteQuarter.setStrokeBoolean(selectedNote != 2 || volumeNote != 100);
        bNoteDottedEighth.setStrokeBoolean(selectedNote != 8 || volumeNote != 100);
        bNoteEighth.setStrokeBoolean(selectedNote != 3 || volumeNote != 100);
        bNoteDottedSixteenth.setStrokeBoolean(selectedNote != 9 || volumeNote != 100);
        bNoteSixteenth.setStrokeBoolean(selectedNote != 4 || volumeNote != 100);
        bNoteTridtsatimetrovaya.setStrokeBoolean(selectedNote != 5 || volumeNote != 100);
        bPauseWhole.setStrokeBoolean(selectedNote != 0 || volumeNote != 0);
        bPauseDottedHalf.setStrokeBoolean(selectedNote != 6 || volumeNote != 0);
        bPauseHalf.setStrokeBoolean(selectedNote != 1 || volumeNote != 0);
        bPauseDottedQuarter.setStrokeBoolean(selectedNote != 7 || volumeNote != 0);
        bPauseQuarter.setStrokeBoolean(selectedNote != 2 || volumeNote != 0);
        bPauseDottedEighth.setStrokeBoolean(selectedNote != 8 || volumeNote != 0);
        bPauseEighth.setStrokeBoolean(selectedNote != 3 || volumeNote != 0);
        bPauseDottedSixteenth.setStrokeBoolean(selectedNote != 9 || volumeNote != 0);
        bPauseSixteenth.setStrokeBoolean(selectedNote != 4 || volumeNote != 0);
        bPauseTridtsatimetrovaya.setStrokeBoolean(selectedNote != 5 || volumeNote != 0);
    }

    /**
     * Hides every palette button whose length exceeds the remaining budget; the thresholds equal
     * the getLengthNote values. Save is offered only when the budget is exactly 0.
     */
    private void updateVisibleNote() {
        bNoteWhole.setVisibility(maxLength < 4f ? View.GONE : View.VISIBLE);
        bNoteDottedHalf.setVisibility(maxLength < 3 ? View.GONE : View.VISIBLE);
        bNoteHalf.setVisibility(maxLength < 2 ? View.GONE : View.VISIBLE);
        bNoteDottedQuarter.setVisibility(maxLength < 1.5 ? View.GONE : View.VISIBLE);
        bNoteQuarter.setVisibility(maxLength < 1 ? View.GONE : View.VISIBLE);
        bNoteDottedEighth.setVisibility(maxLength < 0.75 ? View.GONE : View.VISIBLE);
        bNoteEighth.setVisibility(maxLength < 0.5 ? View.GONE : View.VISIBLE);
        bNoteDottedSixteenth.setVisibility(maxLength < 0.375 ? View.GONE : View.VISIBLE);
        bNoteSixteenth.setVisibility(maxLength < 0.25 ? View.GONE : View.VISIBLE);
        bNoteTridtsatimetrovaya.setVisibility(maxLength < 0.125 ? View.GONE : View.VISIBLE);

        bPauseWhole.setVisibility(maxLength < 4f ? View.GONE : View.VISIBLE);
        bPauseDottedHalf.setVisibility(maxLength < 3 ? View.GONE : View.VISIBLE);
        bPauseHalf.setVisibility(maxLength < 2 ? View.GONE : View.VISIBLE);
        bPauseDottedQuarter.setVisibility(maxLength < 1.5 ? View.GONE : View.VISIBLE);
        bPauseQuarter.setVisibility(maxLength < 1 ? View.GONE : View.VISIBLE);
        bPauseDottedEighth.setVisibility(maxLength < 0.75 ? View.GONE : View.VISIBLE);
        bPauseEighth.setVisibility(maxLength < 0.5 ? View.GONE : View.VISIBLE);
        bPauseDottedSixteenth.setVisibility(maxLength < 0.375 ? View.GONE : View.VISIBLE);
        bPauseSixteenth.setVisibility(maxLength < 0.25 ? View.GONE : View.VISIBLE);
        bPauseTridtsatimetrovaya.setVisibility(maxLength < 0.125 ? View.GONE : View.VISIBLE);

        bSave.setVisibility(maxLength == 0 && noDelete.equals("0") ? View.VISIBLE : View.GONE);

        // When the selected length no longer fits, the chain below runs top to bottom and the last
        // true test wins. Example: with 1.25 left, the tests pass down to '<= 1.375' and fail from
        // '<= 1' on, leaving index 2, length 1.
        if (maxLength < getLengthNote(selectedNote)) {
            if (maxLength <= 4) selectedNote = 0;
            if (maxLength <= 3.875) selectedNote = 6;
            if (maxLength <= 3) selectedNote = 6;
            if (maxLength <= 2.875) selectedNote = 1;
            if (maxLength <= 2) selectedNote = 1;
            if (maxLength <= 1.875) selectedNote = 7;
            if (maxLength <= 1.5) selectedNote = 7;
            if (maxLength <= 1.375) selectedNote = 2;
            if (maxLength <= 1) selectedNote = 2;
            if (maxLength <= 0.875) selectedNote = 8;
            if (maxLength <= 0.75) selectedNote = 8;
            if (maxLength <= 0.625) selectedNote = 3;
            if (maxLength <= 0.5) selectedNote = 3;
            if (maxLength <= 0.375) selectedNote = 9;
            if (maxLength <= 0.25) selectedNote = 4;
            if (maxLength <= 0.125) selectedNote = 5;
        }
        // Any budget change switches the selection back to a note rather than a rest.
        volumeNote = 100;
        updateBackgroundColor();
    }

    /**
     * Maps a palette index to its length: index 0 is 4 and each plain step halves it, while 6 to 9
     * are 1.5 times the plain lengths 2, 1, 0.5 and 0.25. Any other index gives 0, so it neither
     * uses nor frees budget.
     */
    static float getLengthNote(int numNoteBitmap) {
        if (numNoteBitmap == 0) return 4;
        if (numNoteBitmap == 1) return 2;
        if (numNoteBitmap == 2) return 1;
        if (numNoteBitmap == 3) return 0.5f;
        if (numNoteBitmap == 4) return 0.25f;
        if (numNoteBitmap == 5) return 0.125f;
        if (numNoteBitmap == 6) return 3;
        if (numNoteBitmap == 7) return 1.5f;
        if (numNoteBitmap == 8) return 0.75f;
        if (numNoteBitmap == 9) return 0.375f;

        return 0;
    }

    /**
     * Sets the surface width to min and restores the starting height, but only once the rightmost
     * note has passed half the current width; before that the size is left alone.
     */
    private void updateSurface(int min) {
        if (maxX > mSurface.getWidth() / 2) {
            ViewGroup.LayoutParams params = mSurface.getLayoutParams();
            params.width = min;
            params.height = mDrawingHeightStart;
            mSurface.setLayoutParams(params);
        }
    }

    /**
     * Counter that lets the ACTION_UP code run only on a real up event; see onTouch.
     */
    private static int updateStringPattern;

    /**
     * Touches are always consumed, even when ignored. Nothing happens once the list holds maxNotes
     * items. The local volumeNote shadows the field and stays 0 unless an existing item is hit.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (mLocations.size() < maxNotes) {
            int note;
            int volumeNote = 0;

            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    updateStringPattern = 1;
                    // The row under the finger, rounded to the nearest line and offset to an
                    // instrument number; it is tested against 0 below, the same test DrawingItem
                    // uses to decide whether to add.
                    note = Math.round(event.getY() / heightBetweenLines) + startNumInstrument;

                    // Outside add mode, a surface narrower than the notes is widened to maxX.
                    if (!ADD && maxX > mSurface.getWidth()) {
                        updateSurface(maxX);
                    }

                    // Appends only when the tap lies right of the last note, add mode is on and
                    // budget remains. addItem only queues the item; it enters the list later on
                    // the drawing thread. The budget is charged only when the instrument number is
                    // positive, the same condition under which MSG_ADD keeps the item.
                    if ((int) event.getX() > maxX && ADD && maxLength > 0) {
                        mThread.addItem((int) event.getY());
                        if (note > 0) {
                            maxLength -= getLengthNote(selectedNote);
                            updateVisibleNote();
                        }
                        // Grows the surface by how far the notes reach past half the starting
                        // width. Example: a starting width of 1000 and maxX 700 give 1000 + (700 -
                        // 500) = 1200 px, applied because 700 is past half of a 1000 px surface.
                        updateSurface(mDrawingWidthStart + (maxX - mDrawingWidthStart/2) );
                    } else {
                        // Otherwise the tap is hit-tested against the spans recorded by the last
                        // redraw; the matched item becomes editable and, unless it is a rest, is
                        // played at its stored volume.
                        int i = -1;
                        for (DrawingItem drawingItem : mLocations) {
                            i++;
                            if (event.getX() >= drawingItem.beginningNote && event.getX() <= drawingItem.endNote) {
                                editableNote = i;
                                note = drawingItem.numNoteP;
                                volumeNote = drawingItem.volumeNote;
                                break;
                            }
                        }
                        // i is not -1 whenever the list is non-empty, so the volume test is what
                        // rules out a miss, because volumeNote stays 0 then.
                        if (i != -1 && volumeNote > 0) {
                            try {
                                Settings.getInstance().sendReceiver(new ShortMessage(ShortMessage.NOTE_ON, 9, note, volumeNote));
                            } catch (InvalidMidiDataException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                // ACTION_DOWN has no break and continues here: the counter set to 1 drops to 0, so
                // the block below is skipped on the down event and runs on the following up event,
                // when the counter reaches -1.
                case MotionEvent.ACTION_UP:
                    updateStringPattern--;
                    if (updateStringPattern < 0) {
                        rlControlPanel.setVisibility(Integer.parseInt(noDelete) == 0
                                && ADD ? View.VISIBLE : View.GONE);
                        if ((int) event.getX() > maxX && ADD) {
                            // Scrolls to the far right so the newly appended note comes into view.
                            svHorizontal.scrollTo(mSurface.getWidth()+100, 0);
                        }
                    }
                    break;
            }
        }

        return true;
    }

    /**
     * A new drawing thread is made for each surface; it starts redrawing once its looper is ready.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mThread = new DrawingThread(holder);
        mThread.start();
    }

    /**
     * Forwards the new size so row height and margins are recomputed; surfaceChanged follows
     * surfaceCreated, so mThread exists here.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        mThread.updateSize(width, height);
    }

    /**
     * quit discards the queued messages, so redraws stop once the surface is gone.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mThread.quit();
        mThread = null;
    }

    /**
     * Background looper that owns the surface canvas and handles messages one at a time: MSG_ADD
     * appends an item, MSG_MOVE draws a frame and MSG_CLEAR removes the item at index arg1. Every
     * handled message posts another MSG_MOVE, so drawing repeats until quit empties the queue.
     */
    private static class DrawingThread extends HandlerThread implements Handler.Callback {
        private static final int MSG_ADD = 100;
        private static final int MSG_MOVE = 101;
        private static final int MSG_CLEAR = 102;

        /**
         * Handler bound to this thread's looper; it is null until onLooperPrepared runs, so
         * addItem and quit need the looper to be ready.
         */
        private Handler mReceiver;
        private SurfaceHolder mDrawingSurface;
        private int mDrawingWidth, mDrawingHeight;

        private Paint mPaint;
        private Paint mPaintLineBLACK;
        private Paint mPaintLineGRAY;

        /**
         * Pixel layout set by updateSize: the left and right line ends, the first line's y, and a
         * note spacing of half a row.
         */
        private int xStart;
        private int xFinish;
        private int yStart;
        private int yFinish;
        private int stanHeight;
        private int distanceBetweenNotes;

        /**
         * The paints are created once here and reused by every frame.
         */
        private DrawingThread(SurfaceHolder drawingSurface) {
            super("DrawingThread");
            mDrawingSurface = drawingSurface;
            mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mPaintLineBLACK = new Paint();
            mPaintLineBLACK.setColor(Color.BLACK);
            mPaintLineBLACK.setStrokeWidth(2);
            mPaintLineGRAY = new Paint();
            mPaintLineGRAY.setColor(Color.GRAY);
            mPaintLineGRAY.setStrokeWidth(1);
        }

        /**
         * Runs on the drawing thread before any message is handled. It starts the redraw cycle,
         * centres the vertical scroll, then parses data into MSG_ADD messages, so loaded items
         * enter mLocations in record order.
         */
        @Override
        protected void onLooperPrepared() {
            mReceiver = new Handler(getLooper(), this);

            mReceiver.sendEmptyMessage(MSG_MOVE);
            // Views are changed on the UI thread, so the scroll and the panel below are posted.
            svVertical.post(new Runnable() {
                @Override
                public void run() {
                    // The scroll target is half the difference between the surface height and the
                    // rlNS height, plus 2 px and half a row.
                    svVertical.scrollTo(0, Math.round((mSurface.getHeight() - rlNS.getHeight()) / 2) + 2 + heightBetweenLines / 2);
                }
            });

            if (data != null) {
                String[] dataStr = data.split(";");
                llNotes2.post(new Runnable() {
                    @Override
                    public void run() {
                        // The second palette row is shown only while the loaded pattern has fewer
                        // than maxNotes - 1 records.
                        llNotes2.setVisibility(dataStr.length < maxNotes - 1 ? View.VISIBLE : View.GONE);
                    }
                });

                // Each record is split into flag, instrument, length and volume; the length is
                // mapped back to its palette index, the inverse of getLengthNote, and charged to
                // the budget. Example: '0~38~0.5~0' gives index 3, takes 0.5 off the budget and
                // queues a rest on instrument 38.
                for (String s : dataStr) {
                    String[] dataNote = s.split("~");
                    if (Float.parseFloat(dataNote[2]) == 4) {
                        selectedNote = 0;
                    } else if (Float.parseFloat(dataNote[2]) == 3) {
                        selectedNote = 6;
                    } else if (Float.parseFloat(dataNote[2]) == 2) {
                        selectedNote = 1;
                    } else if (Float.parseFloat(dataNote[2]) == 1.5) {
                        selectedNote = 7;
                    } else if (Float.parseFloat(dataNote[2]) == 1) {
                        selectedNote = 2;
                    } else if (Float.parseFloat(dataNote[2]) == 0.75) {
                        selectedNote = 8;
                    } else if (Float.parseFloat(dataNote[2]) == 0.5) {
                        selectedNote = 3;
                    } else if (Float.parseFloat(dataNote[2]) == 0.375) {
                        selectedNote = 9;
                    } else if (Float.parseFloat(dataNote[2]) == 0.25) {
                        selectedNote = 4;
                    } else if (Float.parseFloat(dataNote[2]) == 0.125) {
                        selectedNote = 5;
                    }
                    // A length that matches none of the tests keeps the previous selectedNote but
                    // is still subtracted in full.
                    maxLength = maxLength - Float.parseFloat(dataNote[2]);
                    int[] ints = new int[]{selectedNote, Integer.parseInt(dataNote[3]), Integer.parseInt(dataNote[1])};
                    // y is the instrument's row in pixels, the same value addItem produces for
                    // that row.
                    int y = Math.round((Integer.parseInt(dataNote[1]) - startNumInstrument) * heightBetweenLines);
                    Message message = Message.obtain(mReceiver, MSG_ADD, 1, y, ints);
                    mReceiver.sendMessage(message);
                }
            }
            // Loaded items are queued outside add mode, so none of them is drawn highlighted at
            // first.
            ADD = false;
        }

        /**
         * Clears all pending messages, including the reposted MSG_MOVE, before stopping the
         * looper.
         */
        @Override
        public boolean quit() {
            mReceiver.removeCallbacksAndMessages(null);
            return super.quit();
        }

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // The item is built here on the drawing thread. Its constructor sets addNewNote,
                // so an item whose row gives instrument number 0 or less is dropped, yet
                // editableNote still moves to the last item in the list.
                case MSG_ADD:
                    int[] mIntData = (int[]) msg.obj;
                    int isNew = msg.arg1;
                    int mY = msg.arg2;
                    DrawingItem item = new DrawingItem(isNew, mY, mIntData[0], mIntData[1], mIntData[2]);
                    if (addNewNote) {
                        mLocations.add(item);
                    }
                    editableNote = mLocations.size() - 1;
                    break;
                case MSG_MOVE:
                    // lockCanvas returns null while the surface cannot be drawn; the frame is
                    // skipped, but the redraw is still reposted below.
                    Canvas canvas = mDrawingSurface.lockCanvas();
                    if (canvas == null) {
                        break;
                    }

                    canvas.drawColor(Settings.getInstance().getResources().getColor(R.color.colorBackground));

                    int i = 0;
                    Paint paint = new Paint();
                    paint.setColor(Settings.getInstance().getResources().getColor(R.color.colorPrimary));
                    paint.setTextSize(heightBetweenLines);
                    // Notes start five spacings from the left margin and are separated by two
                    // spacings, about one row height.
                    int startX = xStart + distanceBetweenNotes * 5;

                    try {
                        // Each item's x span is recorded as it is drawn; the onTouch hit-test and
                        // the delete button read these spans. An exception while walking the list,
                        // for example after the UI thread has removed an item, is printed, and the
                        // frame still finishes.
                        for (DrawingItem drawingItem : mLocations) {
                            drawingItem.beginningNote = startX;
                            i++;
                            // i counts from 1, so editableNote + 1 matches the editable item; it
                            // is drawn with the recoloured bitmap only in add mode.
                            if (i == editableNote + 1 && ADD && i > 0) {
                                canvas.drawBitmap(updateColorBitmap(drawingItem.bitmapNote), startX, drawingItem.y, mPaint);
                            } else {
                                canvas.drawBitmap(drawingItem.bitmapNote, startX, drawingItem.y, mPaint);
                            }
                            startX += drawingItem.bitmapNote.getWidth() + distanceBetweenNotes * 2;
                            drawingItem.endNote = startX;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // maxX only grows here; the delete button resets it to 0 so that it can
                    // shrink.
                    if (startX > maxX) {
                        maxX = startX;
                    }

                    // Draws one black line per instrument, starting one row down and stepping one
                    // row at a time, with number and name drawn just above each line.
                    int yStart1 = yStart;
                    for (Map.Entry e : instrumentName.entrySet()) {
                        canvas.drawLine(xStart, yStart1, xFinish, yStart1, mPaintLineBLACK);
                        canvas.drawText(e.getKey() + " " + e.getValue(), xStart, yStart1 - heightBetweenLines / 8, paint);
                        yStart1 += heightBetweenLines;
                    }

                    mDrawingSurface.unlockCanvasAndPost(canvas);
                    break;
                case MSG_CLEAR:
                    mLocations.remove(msg.arg1);
                    break;
            }

            // Reposting after every message, not only after MSG_MOVE, keeps the frame loop
            // running.
            mReceiver.sendEmptyMessage(MSG_MOVE);
            return true;
        }

        /**
         * Returns a new ARGB_8888 copy of the bitmap with every pixel passed through swapGB; a
         * fresh bitmap is created on each frame in which the item is highlighted.
         */
        private Bitmap updateColorBitmap(Bitmap bitmap) {
            int width = bitmap.getWidth(), height = bitmap.getHeight();
            Bitmap mBitmap2 = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

            int[] pix = new int[width * height];
            bitmap.getPixels(pix, 0, width, 0, 0, width, height);

            int[] pix2 = new int[width * height];

            //update color
            swapGB(pix, pix2);

            mBitmap2.setPixels(pix2, 0, width, 0, 0, width, height);
            return mBitmap2;
        }

        /**
         * ORs each pixel with itself shifted one byte left and one byte right, and the right shift
         * keeps the sign. Example: opaque black 0xFF000000 gives 0 | 0xFFFF0000, which is opaque
         * red, while fully transparent 0 stays 0 and white stays white.
         */
        private void swapGB(int[] input, int[] output) {
            for (int i = 0; i < input.length; ++i) {
                int color = input[i];
                output[i] = color | color << 8 | color >> 8;
            }
        }

        /**
         * Stores the first size ever reported as the starting size, then derives row height and
         * margins. Example: a 3240 px tall surface with 40 instrument names gives 81 px rows, 40
         * px note spacing and the first line at y 81.
         */
        private void updateSize(int width, int height) {
            if (mDrawingWidth == 0) {
                mDrawingWidthStart = width;
                mDrawingHeightStart = height;
            }
            mDrawingWidth = width;
            mDrawingHeight = height;

            stanHeight = mDrawingHeight;
            xStart = 10;
            xFinish = mDrawingWidth - xStart;
            // yFinish uses yStart from the previous call, because yStart is set last.
            yFinish = mDrawingHeight - yStart;
            heightBetweenLines = stanHeight / instrumentName.size();
            distanceBetweenNotes = heightBetweenLines / 2;
            yStart = heightBetweenLines;
        }

        /**
         * Called from onTouch on the UI thread. It converts y to a row by integer division, so it
         * rounds down, plays that instrument at velocity 127, and queues MSG_ADD with arg1 0 and
         * the row's exact y. Example: with 50 px rows, a touch at y 80 gives row 1 and y 50.
         */
        private void addItem(int mY) {
            int i = Math.round(mY / heightBetweenLines);
            try {
                Settings.getInstance().sendReceiver(new ShortMessage(ShortMessage.NOTE_ON, 9, startNumInstrument + i, 127));
            } catch (InvalidMidiDataException e) {
                e.printStackTrace();
            }
            int y = i * heightBetweenLines;
            // Captures the palette index and volume as they are at the moment of the tap.
            int[] ints = new int[]{selectedNote, volumeNote, i + startNumInstrument};
            Message message = Message.obtain(mReceiver, MSG_ADD, 0, y, ints);
            mReceiver.sendMessage(message);
        }

    }

    /**
     * One note or rest: instrument number, palette index, volume, drawn bitmap and position.
     * beginningNote and endNote are filled by each redraw, not by the constructor.
     */
    private static class DrawingItem {
        int volumeNote;
        int beginningNote;
        int endNote;
        int y;
        Bitmap bitmapNote;
        int numNoteBitmap;
        int numNoteP;

        /**
         * Recomputes the instrument number from mY and writes addNewNote as a side effect, which
         * MSG_ADD reads immediately after; the stored y comes from numNoteP instead.
         */
        public DrawingItem(int isNew, int mY, int numNoteBitmap, int volumeNote, int numNoteP) {
            this.numNoteP = numNoteP;
            int i = Math.round(mY / heightBetweenLines) + startNumInstrument;
            int y = ((numNoteP - startNumInstrument) * heightBetweenLines);
            addNewNote = i > 0;
            this.volumeNote = volumeNote;
            this.numNoteBitmap = numNoteBitmap;

            // Rests (volume 0) use the rest bitmap and notes use the note bitmap; both are four
            // rows tall, with their top placed three rows above the instrument's line.
            if (volumeNote == 0) {
                this.y = y - heightBetweenLines * 3;
                bitmapNote = Settings.getInstance().getBitmapPauseResize(numNoteBitmap, heightBetweenLines * 4);
            } else {
                this.y = y - heightBetweenLines * 3;
                bitmapNote = Settings.getInstance().getBitmapNoteResize(numNoteBitmap, heightBetweenLines * 4);
            }
        }
    }

    /**
     * Реклама
     */
    private void reklama() {
        // Initial SDK
        MobileAds.initialize(this.getApplicationContext(), "YOUR_ADMOB_APP_ID");
        // Create the InterstitialAd and set the adUnitId.
        mPublisherInterstitialAd = new PublisherInterstitialAd(this);

        // The ad unit, close listener and first load are set only when Settings enables ads;
        // otherwise the ad never loads, and Back simply finishes.
        if (Settings.getInstance().getIsReklama(this)) {
            mPublisherInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
            mPublisherInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    // After the ad closes, a new one is requested and the editor finishes,
                    // completing the Back action that showed it.
                    requestNewInterstitial();
                    finish();
                }
            });

            // Begin loading your interstitial.
            requestNewInterstitial();
        }

    }

    /**
     * Starts loading an interstitial with a default request.
     */
    private void requestNewInterstitial() {
        PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
                .build();

        mPublisherInterstitialAd.loadAd(adRequest);
    }
}
