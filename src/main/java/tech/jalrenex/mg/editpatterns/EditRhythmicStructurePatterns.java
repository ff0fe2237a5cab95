/*
 * Lets the user build a one-bar rhythmic pattern from note and rest buttons and saves it to the
 * pattern database under the name passed in the "pname" extra. Each button click appends a
 * duration token to Data, subtracts that duration from maxLength, and calls updateImage, which
 * rebuilds the comma-joined string data, hands it to DrawNote for drawing and refreshes which
 * buttons are visible. Delete pops the last token and adds its duration back. Save appears only
 * when maxLength reaches exactly 0; it first looks the string up with testPatternFromData and
 * stores it only when no row matches. The static fields data, pname and maxLength are shared by
 * every instance, so onCreate resets them before any button can fire.
 */
package tech.jalrenex.mg.editpatterns;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.util.LinkedList;
import java.util.List;

import tech.jalrenex.mg.R;
import tech.jalrenex.mg.component.button.SmoothButton;
import tech.jalrenex.mg.core.data.Settings;
import tech.jalrenex.mg.util.DisplayInfo;
import tech.jalrenex.mg.util.DrawNoteChRS;

public class EditRhythmicStructurePatterns extends Activity{

    /**
     * Ordered tokens of the bar, each "<quarters>D~<level>", with level 0 for a rest and 100 for a
     * note; only the last element is ever removed.
     */
    private List<String> Data;
    /**
     * Comma-joined form of Data, rebuilt in full by updateImage and used both for drawing and as
     * the value saved and looked up in the database.
     */
    private static String data;
    private DrawNoteChRS DrawNote;
    /**
     * Pattern name read from the launching intent's "pname" extra and passed to createPattern on
     * save.
     */
    private static String pname;
    private SmoothButton bNoteWhole, bDelete, bSave;
    /**
     * These ImageView fields are assigned SmoothButton views in onCreate, which compiles only
     * because SmoothButton is an ImageView subclass; setImageDrawable is the ImageView call used
     * on them.
     */
    private ImageView bNoteDottedHalf, bNoteHalf, bNoteDottedQuarter,
            bNoteQuarter, bNoteDottedEighth, bNoteEighth, bNoteDottedSixteenth, bNoteSixteenth, bNoteTridtsatimetrovaya;
    private ImageView bPauseWhole;
    private ImageView bPauseDottedHalf;
    private ImageView bPauseHalf;
    private ImageView bPauseDottedQuarter;
    private ImageView bPauseQuarter;
    private ImageView bPauseDottedEighth;
    private ImageView bPauseEighth;
    private ImageView bPauseDottedSixteenth;
    private ImageView bPauseSixteenth;
    private ImageView bPauseTridtsatimetrovaya;
    // remaining length of the bar, in quarter notes
    private static float maxLength;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // remove title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // remove notification bar
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Must come after requestWindowFeature, because requesting a window feature once content
        // has been set throws an AndroidRuntimeException.
        setContentView(R.layout.activity_edit_rhythmic_structure);

        DisplayInfo displayInfo = new DisplayInfo(this);

        // Decodes the background at a quarter of the screen size to save memory, e.g. a 1080x1920
        // display loads it at 270x480; the placeholder drawable shows until loading finishes.
        Picasso.with(this)
                .load(R.drawable.background)
                .placeholder(R.drawable.background_temp)
                .resize(displayInfo.getDisplayWidth()/4,displayInfo.getDisplayHeight()/4)
                .into((ImageView) findViewById(R.id.ivBackground));


        float sizeFont = displayInfo.getSizeFont();

        Intent intent = getIntent();
        // Static fields keep their values from any earlier instance, so the pattern string is
        // cleared here before anything reads it.
        data = "";
        pname = intent.getStringExtra("pname");

        RelativeLayout llMain = (RelativeLayout) findViewById(R.id.llMain);
        LinearLayout llWorking = (LinearLayout) findViewById(R.id.llWorking);
        bNoteWhole = (SmoothButton) findViewById(R.id.bNoteWhole);
        bNoteDottedHalf = (SmoothButton) findViewById(R.id.bNoteDottedHalf);
        bNoteHalf = (SmoothButton) findViewById(R.id.bNoteHalf);
        bNoteDottedQuarter = (SmoothButton) findViewById(R.id.bNoteDottedQuarter);
        bNoteQuarter = (SmoothButton) findViewById(R.id.bNoteQuarter);
        bNoteDottedEighth = (SmoothButton) findViewById(R.id.bNoteDottedEighth);
        bNoteEighth = (SmoothButton) findViewById(R.id.bNoteEighth);
        bNoteDottedSixteenth = (SmoothButton) findViewById(R.id.bNoteDottedSixteenth);
        bNoteSixteenth = (SmoothButton) findViewById(R.id.bNoteSixteenth);
        bNoteTridtsatimetrovaya = (SmoothButton) findViewById(R.id.bNoteTridtsatimetrovaya);
        bPauseWhole = (SmoothButton) findViewById(R.id.bPauseWhole);
        bPauseDottedHalf = (SmoothButton) findViewById(R.id.bPauseDottedHalf);
        bPauseHalf = (SmoothButton) findViewById(R.id.bPauseHalf);
        bPauseDottedQuarter = (SmoothButton) findViewById(R.id.bPauseDottedQuarter);
        bPauseQuarter = (SmoothButton) findViewById(R.id.bPauseQuarter);
        bPauseDottedEighth = (SmoothButton) findViewById(R.id.bPauseDottedEighth);
        bPauseEighth = (SmoothButton) findViewById(R.id.bPauseEighth);
        bPauseDottedSixteenth = (SmoothButton) findViewById(R.id.bPauseDottedSixteenth);
        bPauseSixteenth = (SmoothButton) findViewById(R.id.bPauseSixteenth);
        bPauseTridtsatimetrovaya = (SmoothButton) findViewById(R.id.bPauseTridtsatimetrovaya);

        llMain.setBackgroundColor(getResources().getColor(R.color.colorTransparent));

        bNoteWhole.setImageDrawable(getResources().getDrawable(R.drawable.buton_note_whole));
        // This single LayoutParams object is set on every note and rest button below, so all
        // twenty share it and any later change to it resizes all of them at once.
        LayoutParams lparamBtn = bNoteWhole.getLayoutParams();
        lparamBtn.width = displayInfo.getDisplayHeight() / 13;
        lparamBtn.height = displayInfo.getDisplayHeight() / 13;
        bNoteWhole.setLayoutParams(lparamBtn);
        bNoteDottedHalf.setImageDrawable(getResources().getDrawable(
                R.drawable.button_note_dotted_half));
        bNoteDottedHalf.setLayoutParams(lparamBtn);
        bNoteHalf.setImageDrawable(getResources().getDrawable(
                R.drawable.buton_note_half));
        bNoteHalf.setLayoutParams(lparamBtn);
        bNoteDottedQuarter.setImageDrawable(getResources().getDrawable(
                R.drawable.button_note_dotted_quarter));
        bNoteDottedQuarter.setLayoutParams(lparamBtn);
        bNoteQuarter.setImageDrawable(getResources().getDrawable(
                R.drawable.buton_note_quarter));
        bNoteQuarter.setLayoutParams(lparamBtn);
        bNoteDottedEighth.setImageDrawable(getResources().getDrawable(
                R.drawable.button_note_dotted_eighth));
        bNoteDottedEighth.setLayoutParams(lparamBtn);
        bNoteEighth.setImageDrawable(getResources().getDrawable(
                R.drawable.buton_note_eighth));
        bNoteEighth.setLayoutParams(lparamBtn);
        bNoteDottedSixteenth.setImageDrawable(getResources().getDrawable(
                R.drawable.button_note_dotted_sixteenth));
        bNoteDottedSixteenth.setLayoutParams(lparamBtn);
        bNoteSixteenth.setImageDrawable(getResources().getDrawable(
                R.drawable.buton_note_sixteenth));
        bNoteSixteenth.setLayoutParams(lparamBtn);
        bNoteTridtsatimetrovaya.setImageDrawable(getResources().getDrawable(
                R.drawable.buton_treble_tridtsatimetrovaya));
        bNoteTridtsatimetrovaya.setLayoutParams(lparamBtn);
        bPauseWhole.setImageDrawable(getResources().getDrawable(
                R.drawable.buton_pause_whole));
        bPauseWhole.setLayoutParams(lparamBtn);
        bPauseDottedHalf.setImageDrawable(getResources().getDrawable(
                R.drawable.buton_pause_dotted_half));
        bPauseDottedHalf.setLayoutParams(lparamBtn);
        bPauseHalf.setImageDrawable(getResources().getDrawable(
                R.drawable.buton_pause_half));
        bPauseHalf.setLayoutParams(lparamBtn);
        bPauseDottedQuarter.setImageDrawable(getResources().getDrawable(
                R.drawable.buton_pause_dotted_quarter));
        bPauseDottedQuarter.setLayoutParams(lparamBtn);
        bPauseQuarter.setImageDrawable(getResources().getDrawable(
                R.drawable.buton_pause_quarter));
        bPauseQuarter.setLayoutParams(lparamBtn);
        bPauseDottedEighth.setImageDrawable(getResources().getDrawable(
                R.drawable.buton_pause_dotted_eighth));
        bPauseDottedEighth.setLayoutParams(lparamBtn);
        bPauseEighth.setImageDrawable(getResources().getDrawable(
                R.drawable.buton_pause_eighth));
        bPauseEighth.setLayoutParams(lparamBtn);
        bPauseDottedSixteenth.setImageDrawable(getResources().getDrawable(
                R.drawable.buton_pause_dotted_sixteenth));
        bPauseDottedSixteenth.setLayoutParams(lparamBtn);
        bPauseSixteenth.setImageDrawable(getResources().getDrawable(
                R.drawable.buton_pause_sixteenth));
        bPauseSixteenth.setLayoutParams(lparamBtn);
        bPauseTridtsatimetrovaya.setImageDrawable(getResources().getDrawable(
                R.drawable.buton_pause_tridtsatimetrovaya));
        bPauseTridtsatimetrovaya.setLayoutParams(lparamBtn);


        // DrawNoteChRS renders the pattern string passed to setData; its height is fixed to a
        // tenth of the display height further down.
        DrawNote = (DrawNoteChRS) findViewById(R.id.DrawNote);

        bSave = (SmoothButton) findViewById(R.id.bSave);
        bDelete = (SmoothButton) findViewById(R.id.bDelete);
        // bSave and bDelete share a second LayoutParams object sized to a tenth of the display in
        // each direction, e.g. 108x192 on a 1080x1920 screen.
        lparamBtn = bSave.getLayoutParams();
        lparamBtn.width = displayInfo.getDisplayWidth() / 10;
        lparamBtn.height = displayInfo.getDisplayHeight() / 10;
        bSave.setLayoutParams(lparamBtn);
        bSave.setImageDrawable(getResources().getDrawable(
                R.drawable.ic_save));
        bDelete.setLayoutParams(lparamBtn);
        bDelete.setImageDrawable(getResources().getDrawable(
                R.drawable.ic_delete_activ));
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFont);

        ViewGroup.LayoutParams params = DrawNote.getLayoutParams();
        params.height = displayInfo.getDisplayHeight() / 10;
        DrawNote.setLayoutParams(params);

        // Both start hidden: there is nothing to delete yet and the bar is not full, and
        // updateVisibleNote toggles them after every change.
        bDelete.setVisibility(View.INVISIBLE);
        bSave.setVisibility(View.INVISIBLE);

        // Starts an empty bar worth 4 quarter notes and gives the view an empty string, so nothing
        // is drawn until the first button press.
        Data = new LinkedList<String>();
        DrawNote.setData(data);
        maxLength = 4;

        // Taps on the transparent area around the panel close the activity without saving.
        llMain.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // prevents clicks from propogating and closing menu
        params = llWorking.getLayoutParams();
        // The working panel takes three fifths of the display width, e.g. 648 px on a 1080 px wide
        // screen.
        params.width = displayInfo.getDisplayWidth() * 3 / 5;
        llWorking.setLayoutParams(params);
        llWorking.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });

        // This fetches the shared object from above again, so the new size, a twenty-first of the
        // display width (51 px on a 1080 px screen, by integer division), replaces the height/13
        // size on every note and rest button.
        lparamBtn = bNoteWhole.getLayoutParams();
        lparamBtn.height = displayInfo.getDisplayWidth() / 21;
        lparamBtn.width = displayInfo.getDisplayWidth() / 21;
        bPauseWhole.setLayoutParams(lparamBtn);
        bPauseWhole.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Rest tokens end in "~0"; the number before "D" is the length in quarter notes
                // and must match the amount subtracted from maxLength, since Delete parses it back
                // to restore the remaining length.
                Data.add("4.0D~0");
                maxLength -= 4;
                updateImage();
                Settings.getInstance().Vibrator();
            }
        });

        bPauseDottedHalf.setLayoutParams(lparamBtn);
        bPauseDottedHalf.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Data.add("3.0D~0");
                maxLength -= 3;
                updateImage();
                Settings.getInstance().Vibrator();
            }
        });

        bPauseHalf.setLayoutParams(lparamBtn);
        bPauseHalf.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Data.add("2.0D~0");
                maxLength -= 2;
                updateImage();
                Settings.getInstance().Vibrator();
            }
        });

        bPauseDottedQuarter.setLayoutParams(lparamBtn);
        bPauseDottedQuarter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Data.add("1.5D~0");
                maxLength -= 1.5;
                updateImage();
                Settings.getInstance().Vibrator();
            }
        });

        bPauseQuarter.setLayoutParams(lparamBtn);
        bPauseQuarter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Data.add("1.0D~0");
                maxLength -= 1;
                updateImage();
                Settings.getInstance().Vibrator();
            }
        });

        bPauseDottedEighth.setLayoutParams(lparamBtn);
        bPauseDottedEighth.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Data.add("0.75D~0");
                // Same as the other handlers, with a length of three eighths of a quarter note
                // doubled, i.e. 0.75.
                maxLength -= 0.75;
                updateImage();
            }
        });

        bPauseEighth.setLayoutParams(lparamBtn);
        bPauseEighth.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Data.add("0.5D~0");
                maxLength -= 0.5;
                updateImage();
                Settings.getInstance().Vibrator();
            }
        });

        bPauseDottedSixteenth.setLayoutParams(lparamBtn);
        bPauseDottedSixteenth.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Data.add("0.375D~0");
                maxLength -= 0.375;
                updateImage();
                Settings.getInstance().Vibrator();
            }
        });

        bPauseSixteenth.setLayoutParams(lparamBtn);
        bPauseSixteenth.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Data.add("0.25D~0");
                maxLength -= 0.25;
                updateImage();
                Settings.getInstance().Vibrator();
            }
        });

        bPauseTridtsatimetrovaya.setLayoutParams(lparamBtn);
        bPauseTridtsatimetrovaya.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Data.add("0.125D~0");
                maxLength -= 0.125;
                updateImage();
                Settings.getInstance().Vibrator();
            }
        });

        bNoteWhole.setLayoutParams(lparamBtn);
        bNoteWhole.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Note tokens end in "~100", so a note and a rest of the same length differ only
                // in this suffix.
                Data.add("4.0D~100");
                maxLength -= 4;
                updateImage();
                Settings.getInstance().Vibrator();
            }
        });

        bNoteDottedHalf.setLayoutParams(lparamBtn);
        bNoteDottedHalf.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Data.add("3.0D~100");
                maxLength -= 3;
                updateImage();
                Settings.getInstance().Vibrator();
            }
        });
        bNoteHalf.setLayoutParams(lparamBtn);
        bNoteHalf.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Data.add("2.0D~100");
                maxLength -= 2;
                updateImage();
                Settings.getInstance().Vibrator();
            }
        });

        bNoteDottedQuarter.setLayoutParams(lparamBtn);
        bNoteDottedQuarter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Data.add("1.5D~100");
                maxLength -= 1.5;
                updateImage();
                Settings.getInstance().Vibrator();
            }
        });
        bNoteQuarter.setLayoutParams(lparamBtn);
        bNoteQuarter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Data.add("1.0D~100");
                maxLength -= 1;
                updateImage();
                Settings.getInstance().Vibrator();
            }
        });

        bNoteDottedEighth.setLayoutParams(lparamBtn);
        bNoteDottedEighth.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Data.add("0.75D~100");
                maxLength -= 0.75;
                updateImage();
                Settings.getInstance().Vibrator();
            }
        });

        bNoteEighth.setLayoutParams(lparamBtn);
        bNoteEighth.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Data.add("0.5D~100");
                maxLength -= 0.5;
                updateImage();
                Settings.getInstance().Vibrator();
            }
        });

        bNoteDottedSixteenth.setLayoutParams(lparamBtn);
        bNoteDottedSixteenth.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dotted sixteenth is 0.25 + 0.125 = 0.375 quarters; like every length here it is
                // a multiple of 1/8 and therefore exact in a float.
                Data.add("0.375D~100");
                maxLength -= 0.375;
                updateImage();
            }
        });

        bNoteSixteenth.setLayoutParams(lparamBtn);
        bNoteSixteenth.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Data.add("0.25D~100");
                maxLength -= 0.25;
                updateImage();
                Settings.getInstance().Vibrator();
            }
        });

        bNoteTridtsatimetrovaya.setLayoutParams(lparamBtn);
        bNoteTridtsatimetrovaya.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Data.add("0.125D~100");
                maxLength -= 0.125;
                updateImage();
                Settings.getInstance().Vibrator();
            }
        });

        bSave.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The save button is visible only when the bar is exactly full, so data here
                // always describes a complete bar of 4 quarters.
                int patternId = testPatternFromData(data);
                Settings.getInstance().Vibrator();
                // testPatternFromData returns 0 when no stored pattern has this exact string, and
                // only then is a new row written and the activity closed.
                if (patternId == 0) {
                    Settings.getInstance().mDbHelper.createPattern(pname, "NEW",
                            data, "0", "0", "0");
                    finish();
                } else {
                    // A matching pattern already exists, so nothing is saved and the editor stays
                    // open so the user can change the bar.
                    Toast toast = Toast
                            .makeText(Settings.getInstance().getContext(),
                                    R.string.Toast7, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        });

        bDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Settings.getInstance().Vibrator();
                // Takes the length part of the last token, e.g. "0.375D~100" splits to "0.375D",
                // and Float.parseFloat accepts the trailing D type suffix, giving 0.375. The
                // button is hidden while Data is empty, which keeps this from indexing an empty
                // list.
                String temp = Data.get(Data.size() - 1).split("~")[0];
                maxLength += Float.parseFloat(temp);
                // Removal follows the parse because the token must still be present to read its
                // length.
                Data.remove(Data.size() - 1);
                updateImage();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports this screen name to the tracker each time the activity comes to the foreground.
        Settings.getInstance().recordedTracker("screen EditorPatternsRhythm");
    }

    /**
     * Rebuilds the pattern string from scratch, e.g. ["2.0D~100","1.0D~0"] becomes
     * "2.0D~100,1.0D~0", then redraws and refreshes the buttons, so it must run after every change
     * to Data or maxLength.
     */
    private void updateImage() {
        data = "";
        for (String s : Data) {
            if (!data.equals(""))
                data += ",";
            data += s;
        }
        DrawNote.setData(data);
        updateVisibleNote();
    }

    /**
     * Hides every button whose length exceeds what remains of the bar, so the remaining length is
     * not driven below zero by a visible button. For example, after a dotted half, maxLength is 1,
     * leaving only the quarter and shorter notes and rests shown.
     */
    private void updateVisibleNote() {
        bNoteWhole.setVisibility(maxLength < 4 ? View.INVISIBLE : View.VISIBLE);
        bNoteDottedHalf.setVisibility(maxLength < 3 ? View.INVISIBLE : View.VISIBLE);
        bNoteHalf.setVisibility(maxLength < 2 ? View.INVISIBLE : View.VISIBLE);
        bNoteDottedQuarter.setVisibility(maxLength < 1.5 ? View.INVISIBLE : View.VISIBLE);
        bNoteQuarter.setVisibility(maxLength < 1 ? View.INVISIBLE : View.VISIBLE);
        bNoteDottedEighth.setVisibility(maxLength < 0.75 ? View.INVISIBLE : View.VISIBLE);
        bNoteEighth.setVisibility(maxLength < 0.5 ? View.INVISIBLE : View.VISIBLE);
        bNoteDottedSixteenth.setVisibility(maxLength < 0.375 ? View.INVISIBLE : View.VISIBLE);
        bNoteSixteenth.setVisibility(maxLength < 0.25 ? View.INVISIBLE : View.VISIBLE);
        bNoteTridtsatimetrovaya.setVisibility(maxLength < 0.125 ? View.INVISIBLE : View.VISIBLE);
        bPauseWhole.setVisibility(maxLength < 4 ? View.INVISIBLE : View.VISIBLE);
        bPauseDottedHalf.setVisibility(maxLength < 3 ? View.INVISIBLE : View.VISIBLE);
        bPauseHalf.setVisibility(maxLength < 2 ? View.INVISIBLE : View.VISIBLE);
        bPauseDottedQuarter.setVisibility(maxLength < 1.5 ? View.INVISIBLE : View.VISIBLE);
        bPauseQuarter.setVisibility(maxLength < 1 ? View.INVISIBLE : View.VISIBLE);
        bPauseDottedEighth.setVisibility(maxLength < 0.75 ? View.INVISIBLE : View.VISIBLE);
        bPauseEighth.setVisibility(maxLength < 0.5 ? View.INVISIBLE : View.VISIBLE);
        bPauseDottedSixteenth.setVisibility(maxLength < 0.375 ? View.INVISIBLE : View.VISIBLE);
        bPauseSixteenth.setVisibility(maxLength < 0.25 ? View.INVISIBLE : View.VISIBLE);
        bPauseTridtsatimetrovaya.setVisibility(maxLength < 0.125 ? View.INVISIBLE : View.VISIBLE);
        bDelete.setVisibility(Data.isEmpty() ? View.INVISIBLE : View.VISIBLE);
        // The exact comparison with 0 works because every length used is a sum of multiples of
        // 1/8, all exactly representable in a float, so additions and subtractions introduce no
        // rounding.
        bSave.setVisibility(maxLength != 0 ? View.INVISIBLE : View.VISIBLE);

    }

    /**
     * Looks up stored patterns with the same pattern string and returns the _id of the first row,
     * or 0 when the cursor is empty; bSave uses 0 to mean the pattern is new.
     */
    private int testPatternFromData(String data) {
        Cursor cursor = Settings.getInstance().mDbHelper
                .fetchPATTERNdata2(data);
        int _id = 0;
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            _id = cursor.getInt(cursor.getColumnIndex("_id"));
        }
        // The cursor is closed on both paths, after the id has been read when a row was found.
        cursor.close();
        return _id;
    }

}
