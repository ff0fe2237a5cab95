/*
 * Shows a full-screen list of stored patterns for one voice and lets the user choose which of them
 * the voice may use. onCreate reads trackId, role and numP from the starting Intent, resolves the
 * voice, sizes the views and wires the buttons. onResume then calls GetSearchResults, which picks
 * a database table and one of the voice's selection lists by role, turns each cursor row into an
 * ItemPatterns row, and, depending on its type argument, either marks rows already selected or
 * writes new selections back. The list, the view, the voice and the active selection sit in static
 * fields, so updateAdapter and the static helpers can reach them without an instance. onCreate
 * must finish before GetSearchResults runs, because it assigns both the voice and listV_main.
 */
package tech.jalrenex.mg;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import tech.jalrenex.mg.component.button.SmoothButton;
import tech.jalrenex.mg.core.data.Settings;
import tech.jalrenex.mg.core.data.Voice;
import tech.jalrenex.mg.core.data.patterns.Pattern;
import tech.jalrenex.mg.editpatterns.EditAccompanimentPatterns;
import tech.jalrenex.mg.editpatterns.EditDrumPatterns;
import tech.jalrenex.mg.editpatterns.EditSimplePatterns;
import tech.jalrenex.mg.util.DisplayInfo;
import tech.jalrenex.mg.util.ItemPatterns.ItemListPatterns;
import tech.jalrenex.mg.util.ItemPatterns.ItemPatterns;

/**
 * Its static fields hold the state of one screen at a time, so a second instance would replace the
 * voice, list and selection seen through them.
 */
public class CustomizePatterns2 extends Activity {

    /**
     * role picks the pattern table (-1 ModalPatterns, 0 SimplePatterns, 1 SecondVoicePatterns, 2
     * the instrument's table plus BaseAccompanimentPatterns, 3 DrumPatterns) and numP picks one of
     * four drum lists; both default to -1 when the Intent lacks them.
     */
    private int role, numP;

    /**
     * Rows currently shown; each GetSearchResults call replaces it whole, and updateAdapter
     * shrinks it in place.
     */
    public static ArrayList<ItemPatterns> arrayList;
    /**
     * Modal selection keyed by name~byDefaultSV, with the intervals Settings.parseIntervals
     * derives from the row's data as values; used only when role is -1.
     */
    public static HashMap<String, int[]> PModalPatterns;
    /**
     * Holds a reference to one of the voice's own pattern lists, not a copy, so clear and
     * addPatternFromID change the voice's list directly.
     */
    public static LinkedList<Pattern> Patterns;
    /**
     * Reused for every query; each branch of GetSearchResults closes it before returning or before
     * it fetches the next table.
     */
    private Cursor cursorPATTERN;
    /**
     * Name of the table GetSearchResults queried last; the create button reads it to choose an
     * editor, so it only has a value after onResume has run.
     */
    private String PName;
    private RelativeLayout llMain;
    private AdView mAdView;
    private InterstitialAd mInterstitialAd;
    /**
     * Static so updateAdapter can rebind it; assigned at the end of onCreate, before onResume
     * first uses it.
     */
    public static ListView listV_main;
    /**
     * Resolved from trackId in onCreate; GetSearchResults reads its selection lists and the create
     * button reads its instrument name.
     */
    public static Voice voice;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removing the title and setting the full-screen flags happen before setContentView,
        // because requestWindowFeature throws once content has been set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.customize_patterns2);


        DisplayInfo displayInfo = new DisplayInfo(this);
        // The background is decoded at a quarter of the display size, so a 1080x1920 screen gets a
        // 270x480 bitmap, with a placeholder drawable shown until it loads.
        Picasso.with(this)
                .load(R.drawable.background)
                .placeholder(R.drawable.background_temp)
                .resize(displayInfo.getDisplayWidth() / 4, displayInfo.getDisplayHeight() / 4)
                .into((ImageView) findViewById(R.id.ivBackground));

        // Sets up only the ad views, so it can run before the Intent is read.
        reklama();

        final float sizeFont = displayInfo.getSizeFont();
        Intent intent = getIntent();
        // Missing extras fall back to -1; since role -1 selects the modal table, an Intent without
        // a role opens the modal list.
        int id = intent.getIntExtra("trackId", -1);
        role = intent.getIntExtra("role", -1);
        numP = intent.getIntExtra("numP", -1);
        Log.d("LogDrumPatterns",  "role = "  + role + " channel = " + id + " numP = " + numP);
        llMain = (RelativeLayout) findViewById(R.id.llMain);
        llMain.setBackgroundColor(getResources().getColor(R.color.colorTransparent));
        RelativeLayout llWorking = (RelativeLayout) findViewById(R.id.llWorking);
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFont);
        // Role -1 also gets its own help labels and screen name, and the create button is hidden
        // for it below.
        tvTitle.setText(role == -1 ? R.string.String6 : R.string.String7);


        SmoothButton bCheck = (SmoothButton) findViewById(R.id.bCheck);
        SmoothButton bClear = (SmoothButton) findViewById(R.id.bClear);
        SmoothButton bHelp = (SmoothButton) findViewById(R.id.bHelp);
        bHelp.setImageDrawable(getResources().getDrawable(R.drawable.ic_help));
        ViewGroup.LayoutParams bHelpLP = bHelp.getLayoutParams();
        // The help button becomes a square half the configured choice diameter on each side.
        bHelpLP.width = Settings.getInstance().getDiameterChoice()/2;
        bHelpLP.height = Settings.getInstance().getDiameterChoice()/2;
        bHelp.setOnClickListener(HelpClick);
        bClear.setImageDrawable(getResources().getDrawable(R.drawable.ic_check));

        // Both action buttons are squares of one fourteenth of the display height; 1920 pixels
        // gives 137 after integer division.
        ViewGroup.LayoutParams buttonLP = bClear.getLayoutParams();
        buttonLP.width = displayInfo.getDisplayHeight() / 14;
        buttonLP.height = displayInfo.getDisplayHeight() / 14;
        bClear.setLayoutParams(buttonLP);


        bCheck.setImageDrawable(getResources().getDrawable(R.drawable.ic_done_all));

        buttonLP = bCheck.getLayoutParams();
        buttonLP.width = displayInfo.getDisplayHeight() / 14;
        buttonLP.height = displayInfo.getDisplayHeight() / 14;
        bCheck.setLayoutParams(buttonLP);

        bClear.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // At this point Patterns is the voice list chosen in the last GetSearchResults
                // call, or the modal map for role -1. Clearing it empties the selection before
                // type 1 re-adds only the first pattern.
                if (role == -1) PModalPatterns.clear(); else Patterns.clear();
                Settings.getInstance().Vibrator();
                // With type 1 only the first row returned is kept; for roles -1 to 2 that is the
                // row with the greatest data string, because those queries sort by data DESC.
                arrayList = GetSearchResults(role, 1);
                // Both Settings flags are reset to false after every rebuild of the list, here, in
                // bCheck and in onResume alike.
                Settings.getInstance().setFinishActivitySavePatterns(false);
                Settings.getInstance().setUpdatePatterns(false);
                // A new adapter is built over the fresh list instead of notifying the old one.
                listV_main.setAdapter(new ItemListPatterns(Settings.getInstance().getContext(), arrayList));

            }
        });

        bCheck.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // This empties the voice's selection (the modal map for role -1) first, so type 2
                // can re-add every listed pattern without duplicates.
                if (role == -1) PModalPatterns.clear(); else Patterns.clear();
                Settings.getInstance().Vibrator();
                // Type 2 marks every listed row and appends each to the selection, which for role
                // 2 includes the shared base rows after the instrument's own.
                arrayList = GetSearchResults(role, 2);
                Settings.getInstance().setFinishActivitySavePatterns(false);
                Settings.getInstance().setUpdatePatterns(false);
                listV_main.setAdapter(new ItemListPatterns(Settings.getInstance().getContext(), arrayList));
            }
        });
        SmoothButton bCreatePattern = (SmoothButton) findViewById(R.id.bCreatePattern);
        bCreatePattern.setTextColor(getResources().getColor(R.color.colorSpinner));
        bCreatePattern.setmTextSize(sizeFont);
        ViewGroup.LayoutParams layoutParams = bCreatePattern.getLayoutParams();
        // The create button spans a third of the width and a ninth of the height, so 1080x1920
        // gives 360x213.
        layoutParams.width = displayInfo.getDisplayWidth()/3;
        layoutParams.height = displayInfo.getDisplayHeight()/9;
        bCreatePattern.setLayoutParams(layoutParams);
        // Hidden for role -1, so the modal table never reaches the editor branches below through
        // this button.
        bCreatePattern.setVisibility(role == -1 ? View.GONE :
                                     View.VISIBLE);
        bCreatePattern.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Settings.getInstance().Vibrator();
                // PName is whatever the last GetSearchResults set, which onResume guarantees
                // before the user can tap.
                if (PName.equals("SecondVoicePatterns")||
                        PName.equals("SimplePatterns")){
                        // The editors are started through the context Settings holds, not through
                        // this activity.
                        Intent intent = new Intent(Settings.getInstance().getContext(), EditSimplePatterns.class);
                        intent.putExtra("pname", PName);
                        intent.putExtra("selectedNote", 2);
                        Settings.getInstance().getContext().startActivity(intent);
                    }else if (PName.equals("DrumPatterns")) {
                    // The drum editor receives numP so it works on the same drum list shown here.
                    Intent intent = new Intent(Settings.getInstance().getContext(), EditDrumPatterns.class);
                    intent.putExtra("pname", "DrumPatterns");
                    intent.putExtra("numP", numP);
                    intent.putExtra("noDelete", "0");
                    Settings.getInstance().getContext().startActivity(intent);
                } else {
                    // For role 2 PName already reads BaseAccompanimentPatterns once the list is
                    // built, so the instrument table name is rebuilt from the voice here instead
                    // of taken from PName.
                    Intent intent = new Intent(Settings.getInstance().getContext(), EditAccompanimentPatterns.class);
                    intent.putExtra("pname", CustomizePatterns2.voice.pinstrument.name + "Patterns");
                    intent.putExtra("noDelete", "0");
                    Settings.getInstance().getContext().startActivity(intent);
                }
            }
        });


        // Tapping the dimmed area outside the working panel closes the screen.
        llMain.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        // Swallows clicks so that tapping the working area does not close the screen
        llWorking.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });

        // The panel width is computed as (width * 3) / 5, so 1080 pixels gives 648.
        ViewGroup.LayoutParams layout_description = llWorking.getLayoutParams();
        layout_description.width = displayInfo.getDisplayWidth() * 3/5;
        llWorking.setLayoutParams(layout_description);

        // The voice must be set here, before onResume, because every role except -1 reads its
        // lists, and the log line below reads its role and channel at once.
        CustomizePatterns2.voice = Settings.getInstance().getVoiceForTrackID(id);
        // The drum editor's static fields are filled before the create button can open that
        // editor.
        EditDrumPatterns.InstrumentName = Settings.getInstance().getDrumInstrumentName();
        EditDrumPatterns.startNumInstrument = 35;
        Log.d("LogDrumPatterns",  "voice.getRole() = "  + CustomizePatterns2.voice.getRole() + " channel = " + CustomizePatterns2.voice.getChannel());
        listV_main = (ListView) findViewById(R.id.listV_main);

    }

    /**
     * Records a help event labelled HELP_ChoiceFrets for role -1 and HELP_ChoicePatterns
     * otherwise, then opens the address stored in a string resource.
     */
    private View.OnClickListener HelpClick = new View.OnClickListener() {
        public void onClick(View v) {
            Settings.getInstance().Vibrator();
            String eventLabel = "HELP_" + (role == -1 ? "ChoiceFrets" : "ChoicePatterns");
            Settings.getInstance().sendEventTracker("HELP", eventLabel);

            String url = getResources().getString(R.string.description_customizepatterns2);
            Uri webpage = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
            // The view Intent is started only when some installed activity can handle it, since
            // startActivity would otherwise throw ActivityNotFoundException.
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // The screen name sent to the tracker follows the same role -1 split as the help label.
        String screenName = "screen " + (role == -1 ? "ChoiceFrets" : "ChoicePatterns");
        Settings.getInstance().recordedTracker(screenName);
        // The root layout is hidden in onPause and shown again here.
        llMain.setVisibility(View.VISIBLE);
        // Type 0 reloads the table on every resume, so the rows match the database as it is when
        // the screen returns, and only marks what the voice already has selected without changing
        // it.
        arrayList = GetSearchResults(role, 0);
        Settings.getInstance().setFinishActivitySavePatterns(false);
        Settings.getInstance().setUpdatePatterns(false);
        listV_main.setAdapter(new ItemListPatterns(Settings.getInstance().getContext(), arrayList));

        if (mAdView != null) mAdView.resume();
    }


    /**
     * Static, so it can be called without an instance: it removes position i from the shared list
     * and binds a new adapter; an index outside the list makes ArrayList.remove throw
     * IndexOutOfBoundsException.
     */
    public static void updateAdapter(int i) {

        arrayList.remove(i);
        listV_main.setAdapter(new ItemListPatterns(Settings.getInstance().getContext(), arrayList));

    }


    @Override
    protected void onPause() {
        if (mAdView != null) mAdView.pause();
        super.onPause();
        // Hiding the root here means the screen shows again only through onResume, after the list
        // is rebuilt.
        llMain.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        if (mAdView != null) mAdView.destroy();
        super.onDestroy();
    }

    // type: 0 - mark the currently selected patterns, 1 - select only the first one, 2 - select all
    private ArrayList<ItemPatterns> GetSearchResults(int role, int type) {

        ArrayList<ItemPatterns> results = new ArrayList<ItemPatterns>();
        switch (role) {

            case -1:
                // Modal rows are identified by the compound key name~byDefaultSV rather than by
                // row id, both in the name shown and in the map.
                PModalPatterns = Settings.getInstance().getModalpossiblePattern();
                PName = "ModalPatterns";
                cursorPATTERN = Settings.getInstance().mDbHelper.fetchPATTERN(PName, "data DESC");
                if (cursorPATTERN.moveToFirst()) {
                    do {
                        int id = cursorPATTERN.getInt(cursorPATTERN.getColumnIndex("_id"));
                        String name = cursorPATTERN.getString(cursorPATTERN.getColumnIndex("name"));
                        String data = cursorPATTERN.getString(cursorPATTERN.getColumnIndex("data"));
                        String byDefaultSV = cursorPATTERN.getString(cursorPATTERN.getColumnIndex("byDefaultSV"));
                        ItemPatterns itemPatterns = new ItemPatterns();
                        itemPatterns.setPName(PName);
                        // For example, a row named A with byDefaultSV 3 is shown and keyed as A~3.
                        itemPatterns.setName(name + "~" + byDefaultSV);
                        itemPatterns.setData(data);
                        itemPatterns.setIdPattern(id);
                        if (type == 0) {

                            // Type 0 scans the map's keys for that compound key and marks the row
                            // at the first match.
                            for(Map.Entry<String, int[]> entry : PModalPatterns.entrySet()){
                                if (entry.getKey().equals(name + "~" + byDefaultSV)){
                                    itemPatterns.setSelectedPattern(true);
                                    break;
                                }
                            }
                        } else
                        if (type == 1 && results.size() < 1) {
                            itemPatterns.setSelectedPattern(true);
                            // put replaces an entry with the same key, so two rows sharing a
                            // compound key leave one entry holding the later row's intervals.
                            PModalPatterns.put(name + "~" + byDefaultSV, Settings.parseIntervals(data));
                        }
                        else if (type == 2) {
                            itemPatterns.setSelectedPattern(true);
                            PModalPatterns.put(name + "~" + byDefaultSV, Settings.parseIntervals(data));
                        }
                        results.add(itemPatterns);
                    } while (cursorPATTERN.moveToNext());
                }
                cursorPATTERN.close();
                break;

            case 0:
                // Roles 0, 1 and 2 match the selection by row id: a row is marked when any Pattern
                // in the list has the same getID.
                Patterns = voice.MpossiblePattern;

                PName = "SimplePatterns";
                cursorPATTERN = Settings.getInstance().mDbHelper.fetchPATTERN("SimplePatterns", "data DESC");
                if (cursorPATTERN.moveToFirst()) {
                    do {
                        int id = cursorPATTERN.getInt(cursorPATTERN.getColumnIndex("_id"));
                        String data = cursorPATTERN.getString(cursorPATTERN.getColumnIndex("data"));
                        ItemPatterns itemPatterns = new ItemPatterns();
                        itemPatterns.setPName("SimplePatterns");
                        itemPatterns.setData(data);
                        itemPatterns.setIdPattern(id);
                        if (type == 0) {
                            for (int x = 0; x < Patterns.size(); x++)
                                if (Patterns.get(x).getID() == id) {
                                    itemPatterns.setSelectedPattern(true);
                                    break;
                                }
                        } else
                        if (type == 1 && results.size() < 1) {
                            itemPatterns.setSelectedPattern(true);
                            // Appends a new Pattern read back from the database by this row's id.
                            addPatternFromID(id, Patterns);
                        }
                        else if (type == 2) {
                            itemPatterns.setSelectedPattern(true);
                            addPatternFromID(id, Patterns);
                        }
                        results.add(itemPatterns);
                    } while (cursorPATTERN.moveToNext());
                }
                cursorPATTERN.close();
                break;

            case 1:
                Patterns = voice.SVpossiblePatterns;
                PName = "SecondVoicePatterns";
                cursorPATTERN = Settings.getInstance().mDbHelper.fetchPATTERN(PName, "data DESC");
                if (cursorPATTERN.moveToFirst()) {
                    do {
                        int id = cursorPATTERN.getInt(cursorPATTERN.getColumnIndex("_id"));
                        String data = cursorPATTERN.getString(cursorPATTERN.getColumnIndex("data"));
                        ItemPatterns itemPatterns = new ItemPatterns();
                        itemPatterns.setPName("SecondVoicePatterns");
                        itemPatterns.setData(data);
                        itemPatterns.setIdPattern(id);

                        if (type == 0) {
                            for (int x = 0; x < Patterns.size(); x++)
                                if (Patterns.get(x).getID() == id) {
                                    itemPatterns.setSelectedPattern(true);
                                    break;
                                }
                        } else
                        if (type == 1 && results.size() < 1) {
                            itemPatterns.setSelectedPattern(true);
                            addPatternFromID(id, Patterns);
                        }
                        else if (type == 2) {
                            itemPatterns.setSelectedPattern(true);
                            addPatternFromID(id, Patterns);
                        }
                        results.add(itemPatterns);
                    } while (cursorPATTERN.moveToNext());
                }
                cursorPATTERN.close();
                break;

            case 2:
                // Role 2 lists the instrument's own table first, then the shared base table, into
                // one result list.
                Patterns = voice.IApossiblePatterns;
                PName = voice.pinstrument.name + "Patterns";
                cursorPATTERN = Settings.getInstance().mDbHelper.fetchPATTERN(PName, "data DESC");

                // An empty instrument table adds no rows here, leaving results empty, so type 1
                // then selects the first base row instead.
                if (cursorPATTERN.getCount() != 0) {
                    if (cursorPATTERN.moveToFirst()) {
                        boolean defaultFound = false;
                        do {
                            int id = cursorPATTERN.getInt(cursorPATTERN.getColumnIndex("_id"));
                            String name = cursorPATTERN.getString(cursorPATTERN.getColumnIndex("name"));
                            String data = cursorPATTERN.getString(cursorPATTERN.getColumnIndex("data"));
                            String byDefaultM = cursorPATTERN.getString(cursorPATTERN.getColumnIndex("byDefaultM"));
                            ItemPatterns itemPatterns = new ItemPatterns();
                            itemPatterns.setName(name);
                            itemPatterns.setPName(PName);
                            itemPatterns.setData(data);
                            itemPatterns.setIdPattern(id);
                            // The byDefaultM column is passed to the row as its noDelete value;
                            // the same holds for the base and drum rows.
                            itemPatterns.setNoDelete(byDefaultM);
                            if (byDefaultM.equals("1") && !defaultFound) defaultFound = true;


                            if (type == 0) {
                                for (int x = 0; x < Patterns.size(); x++)
                                    if (Patterns.get(x).getID() == id) {
                                        itemPatterns.setSelectedPattern(true);
                                        break;
                                    }
                            } else
                            if (type == 1 && results.size() < 1) {
                                itemPatterns.setSelectedPattern(true);
                                addPatternFromID(id, Patterns);
                            }
                            else if (type == 2) {
                                itemPatterns.setSelectedPattern(true);
                                addPatternFromID(id, Patterns);
                            }

                            results.add(itemPatterns);

                        } while (cursorPATTERN.moveToNext());
                    }
                }
                // Instrument-specific patterns are followed by the shared base accompaniment patterns
                if (!PName.equals("BaseAccompanimentPatterns")) {
                    // The guard skips the second pass when the instrument table is itself
                    // BaseAccompanimentPatterns, which would otherwise list every base row twice.
                    PName = "BaseAccompanimentPatterns";
                    // The instrument cursor is closed before the field is reassigned, since
                    // nothing would reach it afterwards.
                    cursorPATTERN.close();
                    cursorPATTERN = Settings.getInstance().mDbHelper.fetchPATTERN(PName, "data DESC");
                    if (cursorPATTERN.moveToFirst()) {
                        do {
                            int id = cursorPATTERN.getInt(cursorPATTERN.getColumnIndex("_id"));
                            String name = cursorPATTERN.getString(cursorPATTERN.getColumnIndex("name"));
                            String data = cursorPATTERN.getString(cursorPATTERN.getColumnIndex("data"));
                            String byDefaultM = cursorPATTERN.getString(cursorPATTERN.getColumnIndex("byDefaultM"));
                            ItemPatterns itemPatterns = new ItemPatterns();
                            itemPatterns.setName(name);
                            itemPatterns.setPName(PName);
                            itemPatterns.setData(data);
                            itemPatterns.setIdPattern(id);
                            itemPatterns.setNoDelete(byDefaultM);

                            if (type == 0) {
                                for (int x = 0; x < Patterns.size(); x++)
                                    if (Patterns.get(x).getID() == id) {
                                        itemPatterns.setSelectedPattern(true);
                                        break;
                                    }
                            } else
                            if (type == 1 && results.size() < 1) {
                                itemPatterns.setSelectedPattern(true);
                                addPatternFromID(id, Patterns);
                            }
                            else if (type == 2) {
                                itemPatterns.setSelectedPattern(true);
                                addPatternFromID(id, Patterns);
                            }

                            results.add(itemPatterns);

                        } while (cursorPATTERN.moveToNext());
                    }
                }
                // Closes whichever cursor the field holds last: the base one, or the instrument
                // one when the guard skipped the second pass.
                cursorPATTERN.close();
                break;

            case 3:
                // numP from 1 to 4 chooses one of the voice's four drum lists.
                if (numP == 1) Patterns = voice.DpossiblePattern1;
                if (numP == 2) Patterns = voice.DpossiblePattern2;
                if (numP == 3) Patterns = voice.DpossiblePattern3;
                if (numP == 4) Patterns = voice.DpossiblePattern4;
                PName = "DrumPatterns";

                Log.d("LogDrumPatterns",  "numP = "  + numP+ " Patterns = " + Patterns.size());
                // All drum patterns share one table, sorted by pname rather than data, and are
                // split by numP below.
                cursorPATTERN = Settings.getInstance().mDbHelper.fetchPATTERN(PName, "pname DESC");
                if (cursorPATTERN.moveToFirst()) {
                    do {
                        int id = cursorPATTERN.getInt(cursorPATTERN.getColumnIndex("_id"));
                        String name = cursorPATTERN.getString(cursorPATTERN.getColumnIndex("name"));
                        String data = cursorPATTERN.getString(cursorPATTERN.getColumnIndex("data"));
                        String byDefaultSV = cursorPATTERN.getString(cursorPATTERN.getColumnIndex("byDefaultSV"));
                        String byDefaultM = cursorPATTERN.getString(cursorPATTERN.getColumnIndex("byDefaultM"));
                        // Only rows whose byDefaultSV equals numP are listed, and Integer.parseInt
                        // throws NumberFormatException if that column is not a decimal integer.
                        // Skipped rows do not count toward results.size(), so type 1 selects the
                        // first matching row.
                        if (numP == Integer.parseInt(byDefaultSV)) {
                            ItemPatterns itemPatterns = new ItemPatterns();
                            itemPatterns.setPName(PName);
                            itemPatterns.setName(name);
                            itemPatterns.setData(data);
                            itemPatterns.setIdPattern(id);
                            itemPatterns.setNoDelete(byDefaultM);
                            // The row keeps numP so it knows which of the four drum lists it
                            // belongs to.
                            itemPatterns.setNumP(numP);

                            if (type == 0) {
                                for (int x = 0; x < Patterns.size(); x++) {
                                    Log.d("LogDrumPatterns",  "Patterns.get(x).getID() = " + Patterns.get(x).getID()+ " id = " + id);
                                    if (Patterns.get(x).getID() == id) {
                                        itemPatterns.setSelectedPattern(true);
                                        break;
                                    }
                                }
                            } else
                                if (type == 1&&results.size() < 1) {
                                    itemPatterns.setSelectedPattern(true);
                                    addPatternFromID(id, Patterns);
                                }
                                else if (type == 2) {
                                    itemPatterns.setSelectedPattern(true);
                                    addPatternFromID(id, Patterns);
                                }
                            results.add(itemPatterns);
                        }
                    } while (cursorPATTERN.moveToNext());
                }
                cursorPATTERN.close();
                break;
        }

        Log.d("LogDrumPatterns", "results.size() = " + results.size());
        return results;
    }

    /**
     * Reads one row by id and appends a new Pattern built from its data, name and id. It does not
     * look for an existing entry, so two calls with the same id leave two Patterns in the list.
     * The columns are read right after moveToFirst, so the id is expected to exist.
     */
    public static void addPatternFromID(int tabID, LinkedList<Pattern> Patterns) {
        Cursor patternCursor = Settings.getInstance().mDbHelper.fetchPATTERNid(Integer.toString(tabID));
        patternCursor.moveToFirst();

        int id = patternCursor.getInt(patternCursor.getColumnIndex("_id"));
        String name = patternCursor.getString(patternCursor.getColumnIndex("name"));
        String data = patternCursor.getString(patternCursor.getColumnIndex("data"));

        Pattern p = new Pattern(data);
        p.setName(name);
        p.setID(id);
        Patterns.add(p);
        patternCursor.close();

        Log.d("myLogs222777", "addPatternFromID ID = "  + tabID   + " RSM = " + Patterns.size());
    }

    /**
     * Looks up a row by table name and exact data string and returns its _id, or 0 when no row
     * matches; with several matches, the first row the cursor returns wins. The cursor is closed
     * on both paths.
     */
    public static int testPatternFromData(String pname, String data) {

        Cursor patternCursor = Settings.getInstance().mDbHelper.fetchPATTERNdata(pname, data);

        if (patternCursor.getCount() > 0) {
            patternCursor.moveToFirst();
            int id = patternCursor.getInt(patternCursor.getColumnIndex("_id"));
            patternCursor.close();
            return id;
        }
        patternCursor.close();
        return 0;
    }

    /**
     * Loads the interstitial with the request Settings supplies; reklama calls it only after
     * mInterstitialAd has been built.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = Settings.getInstance().getAdRequest();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Initialises the ads SDK and keeps the banner hidden. Only when Settings reports ads as
     * enabled are the banner and an interstitial loaded. The banner becomes visible solely through
     * the interstitial's onAdFailedToLoad callback, so a successfully loaded interstitial leaves
     * the banner hidden.
     */
    private void reklama() {

        MobileAds.initialize(getApplicationContext(), "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");
        mAdView = (AdView) findViewById(R.id.adView);
        mAdView.setVisibility(View.GONE);
        if (Settings.getInstance().getIsReklama(this)) {
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
            mInterstitialAd = new InterstitialAd(this);
            // The interstitial takes its unit id from the banner_ad_unit_id string resource.
            mInterstitialAd.setAdUnitId(getString(R.string.banner_ad_unit_id));
            requestNewInterstitial();
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int i) {
                    mAdView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

}
