/*
 * Edits a single bar of an accompaniment pattern as a list of items on a nine-row grid; each item
 * holds a row (chord tone and octave), a length index into EditDrumPatterns' length table, and a
 * volume (100 for a note, 0 for a rest). maxLength tracks how much of the bar is left: it starts
 * at 4, each loaded or added item subtracts its length, deleting gives it back, and
 * updateVisibleNote uses it to hide palette buttons that no longer fit and to show Save only at
 * exactly zero. In add mode a touch appends an item to the right of the last one; otherwise a
 * touch selects an item for the arrow and delete controls, and every change ends in
 * updateVisibleNote, which redraws the surface. Save serializes the items for SavePatterns;
 * onResume later sees through Settings flags that saving ended, refreshes the voice's matching
 * pattern and closes.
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
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.getbase.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

import tech.jalrenex.mg.CustomizePatterns2;
import tech.jalrenex.mg.R;
import tech.jalrenex.mg.component.button.SmoothButton;
import tech.jalrenex.mg.core.data.Settings;
import tech.jalrenex.mg.core.data.Voice;
import tech.jalrenex.mg.javax.sound.midi.InvalidMidiDataException;
import tech.jalrenex.mg.javax.sound.midi.ShortMessage;
import tech.jalrenex.mg.util.DisplayInfo;

/**
 * Editor of one bar of an accompaniment pattern, on the drum editor's screen. Each row of the grid
 * is a chord tone (0 root, 1 third, 2 fifth) in an octave relative to the voice's own; the bar is
 * filled left to right with notes and rests from the palette. Saved through SavePatterns as
 * "tone~octave~length~volume;" entries, into the instrument's table ("&lt;name&gt;Patterns") or
 * the general one ("BaseAccompanimentPatterns"). noDelete "1" (a built-in pattern) only shows it.
 */
public class EditAccompanimentPatterns extends Activity implements View.OnTouchListener, SurfaceHolder.Callback {

    /** Rows from top to bottom: the highest octave first, the fifth above the third above the root. */
    private static final int[] ROW_TONE = {2, 1, 0, 2, 1, 0, 2, 1, 0};
    /**
     * Paired with ROW_TONE index by index: row r is tone ROW_TONE[r] in octave ROW_OCTAVE[r], so
     * both arrays must keep the same length, which bounds the up and down controls, the row clamp
     * in onTouch and the search in rowOf.
     */
    private static final int[] ROW_OCTAVE = {1, 1, 1, 0, 0, 0, -1, -1, -1};
    /**
     * An incoming pname equal to this is replaced by the instrument's table, and Save sends both
     * names joined with "~".
     */
    private static final String GENERAL_TABLE = "BaseAccompanimentPatterns";

    /**
     * Index i in all four palette arrays is the length kind i passed to
     * EditDrumPatterns.getLengthNote, so their order must match it; kinds 0 to 5 are the undotted
     * values and 6 to 9 the dotted ones, which is why the arrow controls act only on kinds up to
     * 5.
     */
    private static final int[] NOTE_IDS = {R.id.bNoteWhole, R.id.bNoteHalf, R.id.bNoteQuarter, R.id.bNoteEighth,
            R.id.bNoteSixteenth, R.id.bNoteTridtsatimetrovaya, R.id.bNoteDottedHalf, R.id.bNoteDottedQuarter,
            R.id.bNoteDottedEighth, R.id.bNoteDottedSixteenth};
    private static final int[] PAUSE_IDS = {R.id.bPauseWhole, R.id.bPauseHalf, R.id.bPauseQuarter, R.id.bPauseEighth,
            R.id.bPauseSixteenth, R.id.bPauseTridtsatimetrovaya, R.id.bPauseDottedHalf, R.id.bPauseDottedQuarter,
            R.id.bPauseDottedEighth, R.id.bPauseDottedSixteenth};
    private static final int[] NOTE_ICONS = {R.drawable.buton_note_whole, R.drawable.buton_note_half,
            R.drawable.buton_note_quarter, R.drawable.buton_note_eighth, R.drawable.buton_note_sixteenth,
            R.drawable.buton_treble_tridtsatimetrovaya, R.drawable.button_note_dotted_half,
            R.drawable.button_note_dotted_quarter, R.drawable.button_note_dotted_eighth,
            R.drawable.button_note_dotted_sixteenth};
    private static final int[] PAUSE_ICONS = {R.drawable.buton_pause_whole, R.drawable.buton_pause_half,
            R.drawable.buton_pause_quarter, R.drawable.buton_pause_eighth, R.drawable.buton_pause_sixteenth,
            R.drawable.buton_pause_tridtsatimetrovaya, R.drawable.buton_pause_dotted_half,
            R.drawable.buton_pause_dotted_quarter, R.drawable.buton_pause_dotted_eighth,
            R.drawable.buton_pause_dotted_sixteenth};

    /**
     * Filled by paletteButton in onCreate; a note button selects its kind with volume 100, the
     * pause button at the same index the same kind with volume 0.
     */
    private final SmoothButton[] bNotes = new SmoothButton[10];
    private final SmoothButton[] bPauses = new SmoothButton[10];
    /**
     * The bar in playing order, which is also the left-to-right order redraw lays out and getData
     * writes.
     */
    private final ArrayList<Item> items = new ArrayList<>();

    private LinearLayout llNotes, llSetings;
    private RelativeLayout rlControlPanel;
    private FloatingActionButton bSave;
    private SurfaceView mSurface;
    private SurfaceHolder holder;

    private String pname, name, noDelete, data;
    private int idPattern;
    private boolean selectedPattern;
    private Voice voice;

    /**
     * Room left in the bar, in getLengthNote's units; adding is refused when the chosen length
     * exceeds it, and Save appears only when it is exactly 0.
     */
    private float maxLength = 4;
    /**
     * Palette index of the value the next touch adds; 2 is the quarter-note button in NOTE_IDS
     * order.
     */
    private int selectedNote = 2;
    private int volumeNote = 100;
    /**
     * Index into items of the item the controls act on, -1 for none.
     */
    private int editableNote = -1;
    /**
     * True while the palette is open; then a touch adds an item instead of selecting one.
     */
    private boolean add;
    /**
     * Starts at 1 until redraw measures the surface, so the division in onTouch never divides by
     * zero.
     */
    private int rowHeight = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.activity_edit_drum);
        DisplayInfo displayInfo = new DisplayInfo(this);

        Intent intent = getIntent();
        // Shared static voice set by the screen that opens this editor; it must be set first,
        // since the default table name reads its instrument.
        voice = CustomizePatterns2.voice;
        pname = intent.getStringExtra("pname");
        // A row of the general table still saves into this instrument's table by default.
        if (pname == null || pname.equals(GENERAL_TABLE)) pname = voice.pinstrument.name + "Patterns";
        noDelete = intent.getStringExtra("noDelete");
        // Defaulted so the later equals checks never meet null; only "0" allows adding and saving.
        if (noDelete == null) noDelete = "0";
        idPattern = intent.getIntExtra("idPattern", -1);
        data = intent.getStringExtra("data");
        name = intent.getStringExtra("name");
        selectedPattern = intent.getBooleanExtra("SelectedPattern", false);

        llNotes = findViewById(R.id.llNotes);
        llSetings = findViewById(R.id.llSetings);
        rlControlPanel = findViewById(R.id.rlControlPanel);
        llNotes.setVisibility(View.GONE);
        rlControlPanel.setVisibility(View.GONE);
        // A built-in pattern also hides the settings row; onTouch and the Save condition check
        // noDelete as well.
        if (noDelete.equals("1")) llSetings.setVisibility(View.GONE);

        // Every palette and control button is a square a tenth of the display height wide.
        int side = displayInfo.getDisplayHeight() / 10;
        for (int i = 0; i < 10; i++) {
            bNotes[i] = paletteButton(NOTE_IDS[i], NOTE_ICONS[i], side, i, 100);
            bPauses[i] = paletteButton(PAUSE_IDS[i], PAUSE_ICONS[i], side, i, 0);
        }

        FloatingActionButton bAdd = findViewById(R.id.bAdd);
        bAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                add = true;
                llNotes.setVisibility(View.VISIBLE);
                llSetings.setVisibility(View.GONE);
                // The control panel only makes sense once there is an item to act on.
                rlControlPanel.setVisibility(items.isEmpty() ? View.GONE : View.VISIBLE);
                updateVisibleNote();
            }
        });
        FloatingActionButton bClose = findViewById(R.id.bClose);
        bClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Settings.getInstance().Vibrator();
                leaveAddMode();
            }
        });
        bSave = findViewById(R.id.bSave);
        bSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Settings.getInstance().Vibrator();
                // Kept in the field so onResume passes the same string to updatePattern after
                // saving.
                data = getData();
                Intent save = new Intent(Settings.getInstance().getContext(), SavePatterns.class);
                save.putExtra("data", data);
                save.putExtra("pname", pname + "~" + GENERAL_TABLE);
                save.putExtra("idpattern", idPattern);
                save.putExtra("name", name);
                Settings.getInstance().getContext().startActivity(save);
            }
        });

        controlButton(R.id.bUP, R.drawable.ic_up, side, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moving up lowers the row index, toward the higher octave; the bounds keep the
                // row inside the grid, and each move sounds the new tone.
                if (editableNote >= 0 && items.get(editableNote).row > 0) {
                    items.get(editableNote).row--;
                    preview(items.get(editableNote));
                }
            }
        });
        controlButton(R.id.bDOWN, R.drawable.ic_down, side, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editableNote >= 0 && items.get(editableNote).row < ROW_TONE.length - 1) {
                    items.get(editableNote).row++;
                    preview(items.get(editableNote));
                }
            }
        });
        // Right halves a plain value, left doubles it when the bar has room for it.
        controlButton(R.id.bRIGHT, R.drawable.ic_right2, side, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editableNote >= 0 && items.get(editableNote).kind < 5) {
                    Item item = items.get(editableNote);
                    // The freed difference goes back to the bar; for an item of kind 2, maxLength
                    // grows by length(2) minus length(3).
                    maxLength += EditDrumPatterns.getLengthNote(item.kind) - EditDrumPatterns.getLengthNote(item.kind + 1);
                    item.kind++;
                }
            }
        });
        controlButton(R.id.bLEFT, R.drawable.ic_left, side, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editableNote >= 0) {
                    Item item = items.get(editableNote);
                    // Lengthening takes length(kind-1) minus length(kind) from the bar, and the
                    // guard asks for at least the item's current length to be free.
                    if (item.kind > 0 && item.kind <= 5 && maxLength >= EditDrumPatterns.getLengthNote(item.kind)) {
                        maxLength -= EditDrumPatterns.getLengthNote(item.kind - 1) - EditDrumPatterns.getLengthNote(item.kind);
                        item.kind--;
                    }
                }
            }
        });
        controlButton(R.id.bDelete, R.drawable.ic_delete_activ, side, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editableNote >= 0) {
                    // The item's length returns to the bar and the selection moves to the new last
                    // item, or -1 when the list is empty, so no control is left pointing past the
                    // list.
                    maxLength += EditDrumPatterns.getLengthNote(items.get(editableNote).kind);
                    items.remove(editableNote);
                    editableNote = items.size() - 1;
                    rlControlPanel.setVisibility(items.isEmpty() ? View.GONE : View.VISIBLE);
                }
            }
        });

        mSurface = findViewById(R.id.surface);
        ViewGroup.LayoutParams params = mSurface.getLayoutParams();
        // The surface fills the display; redraw derives the row height from its measured height.
        params.width = displayInfo.getDisplayWidth();
        params.height = displayInfo.getDisplayHeight();
        mSurface.setLayoutParams(params);
        mSurface.setOnTouchListener(this);
        mSurface.getHolder().addCallback(this);

        // Each "tone~octave~length~volume" entry becomes an item; entries with fewer than four
        // fields are skipped, and a non-numeric field throws NumberFormatException.
        if (data != null) {
            for (String entry : data.split(";")) {
                String[] f = entry.split("~");
                if (f.length < 4) continue;
                Item item = new Item(rowOf(Integer.parseInt(f[0]), Integer.parseInt(f[1])),
                        kindOf(Float.parseFloat(f[2])), Integer.parseInt(f[3]));
                items.add(item);
                // Taking each loaded length off the bar makes a full saved bar open with maxLength
                // at 0, so Save can show at once.
                maxLength -= EditDrumPatterns.getLengthNote(item.kind);
            }
        }
        updateVisibleNote();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Settings.getInstance().recordedTracker("screen EditorAccompanimentPatterns");
        // SavePatterns has saved: a changed row that the voice plays is changed in its patterns
        // too, then the editor closes and CustomizePatterns2 lists the table again.
        if (Settings.getInstance().getFinishActivitySavePatterns()) {
            if (Settings.getInstance().getUpdatePatterns()) {
                // The flag is cleared first, so a later resume does not apply the same data again.
                Settings.getInstance().setUpdatePatterns(false);
                if (selectedPattern) {
                    for (int i = 0; i < voice.IApossiblePatterns.size(); i++) {
                        if (voice.IApossiblePatterns.get(i).getID() == idPattern) {
                            voice.IApossiblePatterns.get(i).updatePattern(data);
                            break;
                        }
                    }
                }
            }
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // In add mode Back only closes the palette and keeps the editor open.
        if (add) leaveAddMode();
        else super.onBackPressed();
    }

    /** The button with that id, showing icon, side pixels square. */
    private SmoothButton squareButton(int id, int icon, int side) {
        SmoothButton b = findViewById(id);
        b.setImageDrawable(getResources().getDrawable(icon));
        ViewGroup.LayoutParams lp = b.getLayoutParams();
        lp.width = side;
        lp.height = side;
        b.setLayoutParams(lp);
        return b;
    }

    /**
     * Kind and volume are fixed per button; a tap only changes the selection and outlines, while
     * adding happens on the surface.
     */
    private SmoothButton paletteButton(int id, int icon, int side, final int kind, final int volume) {
        SmoothButton b = squareButton(id, icon, side);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Settings.getInstance().Vibrator();
                selectedNote = kind;
                volumeNote = volume;
                updateStroke();
            }
        });
        return b;
    }

    /**
     * Each control vibrates, runs its action, then updateVisibleNote refreshes the palette, the
     * Save button and the drawing after the change.
     */
    private void controlButton(int id, int icon, int side, final View.OnClickListener action) {
        SmoothButton b = squareButton(id, icon, side);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Settings.getInstance().Vibrator();
                action.onClick(v);
                updateVisibleNote();
            }
        });
    }

    /**
     * The control panel hides along with the palette, and the redraw drops the highlight because
     * it depends on add.
     */
    private void leaveAddMode() {
        add = false;
        llNotes.setVisibility(View.GONE);
        llSetings.setVisibility(View.VISIBLE);
        rlControlPanel.setVisibility(View.GONE);
        updateVisibleNote();
    }

    /** Palette buttons longer than the rest of the bar hide; Save shows once the bar is full. */
    private void updateVisibleNote() {
        for (int i = 0; i < 10; i++) {
            int v = EditDrumPatterns.getLengthNote(i) > maxLength ? View.GONE : View.VISIBLE;
            bNotes[i].setVisibility(v);
            bPauses[i].setVisibility(v);
        }
        // When the selected value no longer fits, the selection falls to the longest value that
        // still fits, with kind 5 as the starting candidate; at maxLength 0 this is skipped.
        if (maxLength > 0 && EditDrumPatterns.getLengthNote(selectedNote) > maxLength) {
            selectedNote = 5;
            for (int i = 0; i < 10; i++) {
                if (EditDrumPatterns.getLengthNote(i) <= maxLength && EditDrumPatterns.getLengthNote(i) > EditDrumPatterns.getLengthNote(selectedNote)) selectedNote = i;
            }
        }
        // Save needs a full bar, the palette closed and an editable pattern.
        bSave.setVisibility(maxLength == 0 && !add && noDelete.equals("0") ? View.VISIBLE : View.GONE);
        updateStroke();
        redraw();
    }

    private void updateStroke() {
        for (int i = 0; i < 10; i++) {
            // Only the selected button of the matching kind, a note for volume 100 or a pause for
            // 0, gets false.
            bNotes[i].setStrokeBoolean(selectedNote != i || volumeNote != 100);
            bPauses[i].setStrokeBoolean(selectedNote != i || volumeNote != 0);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only finger-down events act; the others are consumed without effect.
        if (event.getActionMasked() != MotionEvent.ACTION_DOWN) return true;
        // The row is y divided by the row height, clamped to the grid; with rowHeight 80 a touch
        // at y 250 gives row 3, the fifth in octave 0.
        int row = Math.max(0, Math.min(ROW_TONE.length - 1, (int) (event.getY() / rowHeight)));
        Item last = items.isEmpty() ? null : items.get(items.size() - 1);
        // A new item may only go right of the last item's column, which keeps items in time order,
        // and only if the selected length still fits.
        if (add && noDelete.equals("0") && (last == null || event.getX() > last.x1)
                && maxLength >= EditDrumPatterns.getLengthNote(selectedNote) && maxLength > 0) {
            Item item = new Item(row, selectedNote, volumeNote);
            items.add(item);
            maxLength -= EditDrumPatterns.getLengthNote(selectedNote);
            editableNote = items.size() - 1;
            preview(item);
            rlControlPanel.setVisibility(View.VISIBLE);
            updateVisibleNote();
        } else {
            // Selection looks only at x, so a touch anywhere in an item's column picks it.
            for (int i = 0; i < items.size(); i++) {
                if (event.getX() >= items.get(i).x0 && event.getX() <= items.get(i).x1) {
                    editableNote = i;
                    preview(items.get(i));
                    redraw();
                    break;
                }
            }
        }
        return true;
    }

    /** Sounds the row's chord tone over the current key on the voice's channel. */
    private void preview(Item item) {
        // Rests make no sound.
        if (item.volume == 0) return;
        // The triad's third follows the current tonality: "minor" gives 3 semitones, any other
        // type 4.
        int[] triad = "minor".equals(Settings.getInstance().getCURRENT_TONALITY().getType())
                ? new int[]{0, 3, 7} : new int[]{0, 4, 7};
        // Example: tonic pitch 60 and row 4 (third, octave 0) give 60-12+0+4 = 52; row 0 (fifth,
        // +1) gives 60-12+12+7 = 67.
        int pitch = Settings.getInstance().getCURRENT_TONALITY().getPitch() - 12
                + 12 * ROW_OCTAVE[item.row] + triad[ROW_TONE[item.row]];
        try {
            Settings.getInstance().sendReceiver(new ShortMessage(ShortMessage.NOTE_ON, voice.channel, pitch, 100));
        } catch (InvalidMidiDataException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes tone, octave, float length and volume per item, each entry ending in ";", the format
     * onCreate reads back.
     */
    private String getData() {
        StringBuilder sb = new StringBuilder();
        for (Item item : items) {
            sb.append(ROW_TONE[item.row]).append('~').append(ROW_OCTAVE[item.row]).append('~')
                    .append(EditDrumPatterns.getLengthNote(item.kind)).append('~').append(item.volume).append(';');
        }
        return sb.toString();
    }

    /**
     * An unknown tone and octave pair falls back to the middle row 4, the third in octave 0.
     */
    private static int rowOf(int tone, int octave) {
        for (int r = 0; r < ROW_TONE.length; r++) {
            if (ROW_TONE[r] == tone && ROW_OCTAVE[r] == octave) return r;
        }
        return ROW_TONE.length / 2;
    }

    /**
     * Lengths are matched by exact float equality, and an unmatched length becomes kind 2, whose
     * length is then taken off the bar in its place.
     */
    private static int kindOf(float length) {
        for (int i = 0; i < 10; i++) {
            if (EditDrumPatterns.getLengthNote(i) == length) return i;
        }
        return 2;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Kept so that redraw can lock the canvas later.
        this.holder = holder;
        redraw();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        this.holder = holder;
        redraw();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared so that redraw still lays out the items but stops drawing once the surface is
        // gone.
        this.holder = null;
    }

    /** Lays the items out left to right and draws the rows, labels and glyphs. */
    private void redraw() {
        // Every item gets a column of the same width whatever its length; with rowHeight 80, gap
        // is 40, the first column spans 240 to 400 and the next 400 to 560.
        rowHeight = Math.max(1, mSurface.getHeight() / ROW_TONE.length);
        int gap = rowHeight / 2;
        int x = gap * 6;
        for (Item item : items) {
            item.x0 = x;
            x += rowHeight + gap * 2;
            item.x1 = x;
        }
        // Positions are set before this check, so touches can hit items even while nothing can be
        // drawn.
        if (holder == null) return;
        Canvas canvas = holder.lockCanvas();
        if (canvas == null) return;
        canvas.drawColor(getResources().getColor(R.color.colorBackground));
        Paint line = new Paint();
        line.setColor(Color.BLACK);
        line.setStrokeWidth(2);
        Paint label = new Paint(Paint.ANTI_ALIAS_FLAG);
        label.setColor(getResources().getColor(R.color.colorPrimary));
        label.setTextSize(rowHeight / 2f);
        String[] tones = {"root", "third", "fifth"};
        for (int r = 0; r < ROW_TONE.length; r++) {
            int y = r * rowHeight + rowHeight / 2;
            canvas.drawLine(10, y, canvas.getWidth() - 10, y, line);
            canvas.drawText(tones[ROW_TONE[r]] + " " + (ROW_OCTAVE[r] > 0 ? "+" : "") + ROW_OCTAVE[r], 10, y - rowHeight / 8f, label);
        }
        Paint glyph = new Paint(Paint.ANTI_ALIAS_FLAG);
        for (int i = 0; i < items.size(); i++) {
            Item item = items.get(i);
            Bitmap b = item.volume == 0
                    ? Settings.getInstance().getBitmapPauseResize(item.kind, rowHeight * 2)
                    : Settings.getInstance().getBitmapNoteResize(item.kind, rowHeight * 2);
            // The item being edited is drawn translucent while the palette is open.
            glyph.setAlpha(add && i == editableNote ? 160 : 255);
            canvas.drawBitmap(b, item.x0, item.row * rowHeight - rowHeight / 2f, glyph);
        }
        holder.unlockCanvasAndPost(canvas);
    }

    /**
     * row indexes the grid arrays, kind the palette and length table, volume is 100 or 0, and x0
     * and x1 come from redraw for the hit test in onTouch.
     */
    private static class Item {
        int row;
        int kind;
        int volume;
        float x0, x1;

        Item(int row, int kind, int volume) {
            this.row = row;
            this.kind = kind;
            this.volume = volume;
        }
    }
}
