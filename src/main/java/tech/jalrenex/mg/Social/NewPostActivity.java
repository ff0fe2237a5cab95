/*
 * Lets a user compose a social post that links a music project file and, optionally, a MIDI file,
 * then stores both in Firebase Realtime Database. Title and body come from text fields, and the
 * project and MIDI paths come back from SelectProjectActivity through onActivityResult. On submit,
 * a post key is reserved first. With a MIDI file, MyUploadService uploads it and its broadcast
 * calls submitPost with the download URL; without one, submitPost runs at once with null.
 * submitPost reads the user record once, parses the project XML into a ProjectStructure, writes it
 * under "project", and then writes the Post under "posts" using the reserved key. Widget sizes
 * come from display dimensions, and ads load depending on a setting.
 */
package tech.jalrenex.mg.Social;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.StorageReference;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import tech.jalrenex.mg.BaseActivity2;
import tech.jalrenex.mg.R;
import tech.jalrenex.mg.SelectProjectActivity;
import tech.jalrenex.mg.Social.models.Post;
import tech.jalrenex.mg.Social.models.User;
import tech.jalrenex.mg.component.button.SmoothButton;
import tech.jalrenex.mg.core.data.Settings;
import tech.jalrenex.mg.core.data.patterns.DrumPatterns.DrumPattern;
import tech.jalrenex.mg.core.data.patterns.DrumPatterns.DrumPatterns;
import tech.jalrenex.mg.core.data.structure.project.CustomizeGenerator.CustomizeGenerator;
import tech.jalrenex.mg.core.data.structure.project.ProjectStructure;
import tech.jalrenex.mg.core.data.structure.project.Voices.Voice;
import tech.jalrenex.mg.storage.MyUploadService;
import tech.jalrenex.mg.util.DisplayInfo;

/**
 * Holds selection and upload state across asynchronous callbacks; keyPost is set when submit is
 * clicked and must still hold the same value when the upload broadcast later triggers submitPost.
 */
public class NewPostActivity extends BaseActivity2 {

    private static final String TAG = "LogNewPostActivity";

    /**
     * Root reference; every write goes through updateChildren with paths starting at the root,
     * such as "/posts/<key>".
     */
    private DatabaseReference mDatabase;

    private Uri uriMIDI;
    /**
     * Absolute file paths returned by the picker, null until chosen; selectProject is required to
     * submit, while selectMIDI is optional and decides whether an upload happens before the post
     * is written.
     */
    private String selectProject, selectMIDI;
    private String UrlMIDI;
    private EditText mTitleField;
    private EditText mBodyField;
    private SmoothButton bAddPost;
    private EditText etSelectProject;
    private EditText etSelectMIDI;
    private InterstitialAd mInterstitialAd;
    private AdView mAdView;
    /**
     * Both picker listeners launch with this same code, so onActivityResult tells a project result
     * from a MIDI result only by which extra is present.
     */
    private final int REQUEST_CODE_SelectProjct = 10103;
    private StorageReference mStorageRef;
    private ProgressDialog mProgressDialog;
    private BroadcastReceiver mBroadcastReceiver;

    /**
     * Read from the launching intent and used as the child key under "users" when submitPost
     * fetches the author.
     */
    private String userId;
    /**
     * Generated once per submit click and shared by the upload service and the final post record,
     * so both refer to the same post.
     */
    private String keyPost;
    /**
     * Last URI handed to uploadFromUri.
     */
    private Uri mFileUri = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call and the fullscreen
        // flags come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_new_post);

        DisplayInfo displayInfo = new DisplayInfo(this);
        ImageView ivBackground = findViewById(R.id.ivBackground);
        // The background is decoded at a quarter of the display size to save memory, e.g. a
        // 1080x1920 display loads it at 270x480; the placeholder shows until loading finishes.
        Picasso.with(this)
                .load(R.drawable.background)
                .placeholder(R.drawable.background_temp)
                .resize(displayInfo.getDisplayWidth() / 4, displayInfo.getDisplayHeight() / 4)
                .into(ivBackground);
        // Runs after setContentView because reklama looks up the adView widget.
        reklama();
        float sizeFont = displayInfo.getSizeFont();
        // Initialize Database
        mDatabase = FirebaseDatabase.getInstance().getReference();
        // A missing extra leaves this null; submitPost passes it straight to child().
        userId = getIntent().getStringExtra("userId");


        RelativeLayout rlMain = findViewById(R.id.rlMain);
        RelativeLayout rlNewPost = findViewById(R.id.rlNewPost);
        mTitleField = findViewById(R.id.field_title);
        mBodyField = findViewById(R.id.field_body);
        etSelectProject = findViewById(R.id.etSelectProject);
        etSelectMIDI = findViewById(R.id.etSelectMIDI);
        bAddPost = findViewById(R.id.bAddPost);
        final TextView tvSignIn = findViewById(R.id.tvSignIn);
        final ImageView ivSelectProject = findViewById(R.id.ivSelectProject);
        final ImageView ivSelectMIDI = findViewById(R.id.ivSelectMIDI);

        // Makes the outer layout transparent, so the activity appears as a panel over whatever
        // lies behind it.
        rlMain.setBackgroundColor(getResources().getColor(R.color.colorTransparent));

        bAddPost.setTextColor(getResources().getColor(R.color.colorSpinner));
        bAddPost.setmTextSize(sizeFont);
        // Layout params are changed in place during onCreate, before the first layout pass, so the
        // new sizes apply when the views are first measured; the button takes 1/9 of the display
        // height and 1/3 of its width, e.g. 213x360 px on 1920x1080.
        MarginLayoutParams lp = (MarginLayoutParams) bAddPost.getLayoutParams();
        lp.height = displayInfo.getDisplayHeight() / 9;
        lp.width = displayInfo.getDisplayWidth() / 3;

        tvSignIn.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFont * 1.2f);
        MarginLayoutParams lp1 = (MarginLayoutParams) tvSignIn.getLayoutParams();
        // The left margin uses integer division of the height, e.g. 1920 / 17 = 112 px; the same
        // 1/17 value is reused as the side margin for every field below.
        lp1.setMargins(displayInfo.getDisplayHeight() / 17, 0, 0, 0);

        mTitleField.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFont);
        MarginLayoutParams lp2 = (MarginLayoutParams) mTitleField.getLayoutParams();
        // Each input row is 1/10 of the display height, e.g. 192 px on a 1920 px tall screen.
        lp2.height = displayInfo.getDisplayHeight() / 10;
        lp2.rightMargin = displayInfo.getDisplayHeight() / 17;
        lp2.leftMargin = displayInfo.getDisplayHeight() / 17;

        mBodyField.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFont);
        MarginLayoutParams lp3 = (MarginLayoutParams) mBodyField.getLayoutParams();
        lp3.height = displayInfo.getDisplayHeight() / 10;
        lp3.rightMargin = displayInfo.getDisplayHeight() / 17;
        lp3.leftMargin = displayInfo.getDisplayHeight() / 17;

        etSelectProject.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFont);
        MarginLayoutParams lp4 = (MarginLayoutParams) etSelectProject.getLayoutParams();
        lp4.height = displayInfo.getDisplayHeight() / 10;
        lp4.rightMargin = displayInfo.getDisplayHeight() / 17;
        lp4.leftMargin = displayInfo.getDisplayHeight() / 17;

        etSelectMIDI.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFont);
        MarginLayoutParams lp5 = (MarginLayoutParams) etSelectMIDI.getLayoutParams();
        lp5.height = displayInfo.getDisplayHeight() / 10;
        lp5.rightMargin = displayInfo.getDisplayHeight() / 17;
        lp5.leftMargin = displayInfo.getDisplayHeight() / 17;

        MarginLayoutParams lp6 = (MarginLayoutParams) ivSelectMIDI.getLayoutParams();
        // The picker icons are square at 1/15 of the height (128 px for 1920), and their right
        // margin matches the fields' 1/17 margin, so they line up with the field edges.
        lp6.height = displayInfo.getDisplayHeight() / 15;
        lp6.width = displayInfo.getDisplayHeight() / 15;
        lp6.setMargins(0, 0, displayInfo.getDisplayHeight() / 17, 0);

        MarginLayoutParams lp7 = (MarginLayoutParams) ivSelectProject.getLayoutParams();
        lp7.height = displayInfo.getDisplayHeight() / 15;
        lp7.width = displayInfo.getDisplayHeight() / 15;
        lp7.setMargins(0, 0, displayInfo.getDisplayHeight() / 17, 0);

        // A tap on the transparent area outside the panel closes the activity without posting.
        rlMain.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        // The empty listener makes the panel clickable, so taps inside it are consumed there and
        // never reach rlMain's close handler.
        rlNewPost.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });

        // Click listeners
        bAddPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Gives haptic feedback before validation, so the user feels every tap, even one
                // rejected by the checks below.
                Settings.getInstance().Vibrator();
                final String title = mTitleField.getText().toString();
                final String body = mBodyField.getText().toString();

                // The checks run in order (title, body, project) and stop at the first failure;
                // with both title and body empty, only the title shows the error.
                if (TextUtils.isEmpty(title)) {
                    mTitleField.setError(getResources().getString(R.string.required));
                    return;
                }

                if (TextUtils.isEmpty(body)) {
                    mBodyField.setError(getResources().getString(R.string.required));
                    return;
                }

                if (selectProject == null) {
                    etSelectProject.setError(getResources().getString(R.string.required));
                    return;
                }
                // push().getKey() builds a unique key on the client without writing anything, so
                // the key exists before the upload starts.
                keyPost = mDatabase.child("posts").push().getKey();
                // With a MIDI path, the post is written later from the broadcast receiver once the
                // upload reports back; without one, it is written now with a null URL.
                if (selectMIDI != null) {
                    Uri file = Uri.fromFile(new File(selectMIDI));
                    uploadFromUri(file);
                } else {
                    Log.w(TAG, "File URI is null");
                    submitPost(null);
                }
            }
        });

        etSelectProject.setOnClickListener(SelectProjectClick);
        etSelectMIDI.setOnClickListener(SelectMIDIClick);

        // Local broadcast receiver
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d(TAG, "onReceive:" + intent);
                hideProgressDialog();
                switch (intent.getAction()) {
                    case "upload_completed":
                    case "upload_error":
                        onUploadResultIntent(intent);
                        break;
                }
            }
        };
    }

    @Override
    public void onStart() {
        super.onStart();
        // The receiver is registered only between onStart and onStop, so upload results broadcast
        // while the activity is stopped are not delivered here.
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, MyUploadService.getIntentFilter());
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * Title and body are read from the fields again at call time, so on the upload path they
     * reflect the fields' contents when the broadcast arrives, not when submit was clicked.
     */
    private void submitPost(final String urlMIDI) {
        Log.d(TAG, "urlMIDI:" + urlMIDI);
        final String title = mTitleField.getText().toString();
        final String body = mBodyField.getText().toString();
        Log.e(TAG, "selectProject = " + selectProject);

        // Disable button so there are no multi-posts
        setEditingEnabled(false);
        Log.e(TAG, "User " + userId);
        // A single-value listener fires once and then detaches, so the user record is read exactly
        // once per submit.
        mDatabase.child("users").child(userId).addListenerForSingleValueEvent(
                new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // Get user information
                        User user = dataSnapshot.getValue(User.class);

                        // When no user record exists, nothing is written, but the code below still
                        // re-enables editing and closes the activity.
                        if (user == null) {
                            // User is null, error out
                            Log.e(TAG, "User " + userId + " is unexpectedly null");

                        } else {
                            // Write new post
                            String keyProjekt = writeNewProject();
                            writeNewPost(userId, title, body, keyProjekt, urlMIDI);
                        }

                        // Reached after the success branch and after the null-user branch alike;
                        // only onCancelled keeps the activity open, with editing re-enabled.
                        setEditingEnabled(true);
                        finish();
                        // Finish this Activity
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        Log.w(TAG, "getUser:onCancelled", databaseError.toException());
                        setEditingEnabled(true);
                    }
                });
    }

    /**
     * The button is removed from the layout (GONE) rather than just disabled, so it cannot be
     * tapped while a submit is pending.
     */
    private void setEditingEnabled(boolean enabled) {
        Log.w(TAG, "setEditingEnabled");
        mTitleField.setEnabled(enabled);
        mBodyField.setEnabled(enabled);
        if (enabled) {
            bAddPost.setVisibility(View.VISIBLE);
        } else {
            bAddPost.setVisibility(View.GONE);
        }
    }

    /**
     * Parses the project file synchronously on the calling thread, queues the write under a fresh
     * key, and returns that key without waiting for the write to finish.
     */
    private String writeNewProject() {
        // Create new project at /project/$projectid
        String key = mDatabase.child("project").push().getKey();
        ProjectStructure project = getProject();
        Map<String, Object> projectValues = project.toMap();
        Map<String, Object> childUpdates = new HashMap<>();
        // updateChildren takes a map of root-relative paths to values; here the map holds one
        // path, "/project/<key>".
        childUpdates.put("/project/" + key, projectValues);
        mDatabase.updateChildren(childUpdates);
        return key;
    }

    /**
     * The post is stored under the keyPost field rather than a parameter, so keyPost must already
     * be set; the submit click sets it before either branch runs.
     */
    private void writeNewPost(String userId, String title, String body, String keyProjekt, String urlMIDI) {
        // Create new post at /posts/$postid
        long date = new Date().getTime();
        // The timestamp is milliseconds since the epoch, taken on the device when the post is
        // built.
        Post post = new Post(userId, title, body, date, keyProjekt, urlMIDI);
        Map<String, Object> postValues = post.toMap();
        Map<String, Object> childUpdates = new HashMap<>();
        childUpdates.put("/posts/" + keyPost, postValues);
        mDatabase.updateChildren(childUpdates);
    }

    /**
     * Builds an empty project, then fills the local lists and the generator from the XML file at
     * selectProject. Any exception from a missing element or a bad number is caught by the outer
     * handler, and the project is returned with whatever was read up to that point.
     */
    private ProjectStructure getProject() {
        List<String> modalPatternsData = new ArrayList<>();
        List<String> generatedMotives = new ArrayList<>();
        List<Object> voices = new ArrayList<>();
        List<String> instruments = new ArrayList<>();
        CustomizeGenerator customizeGenerator = new CustomizeGenerator(generatedMotives, instruments, modalPatternsData);
        ProjectStructure project = new ProjectStructure(1, customizeGenerator, voices);
        try {
            Log.d("myLogsReadXML", "readXML");
            File fXmlFile = new File(selectProject);

            Log.d("myLogsReadXML", "fXmlFile = " + fXmlFile);
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            dbFactory.setExpandEntityReferences(false);
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.parse(fXmlFile);
            doc.getDocumentElement().normalize();

            Log.d("myLogsReadXML", "normalize");

            // A root element other than MusicGenerator returns the project with nothing read from
            // the file.
            if (doc.getDocumentElement().getNodeName().equals("MusicGenerator")) {
                NodeList nList = doc.getElementsByTagName("CustomizeGenerator");
                Log.d("myLogsReadXML", "readXML 1");


                // Only the first CustomizeGenerator element is read; if there is none, item(0) is
                // null, and the resulting exception ends parsing in the outer catch.
                Node nNode = nList.item(0);

                if (nNode.getNodeType() == Node.ELEMENT_NODE) {
                    Element eElement = (Element) nNode;

                    //TABLE_INSTRUMENTS -----------
                    try {
                        Node nNodeX = eElement.getElementsByTagName("Instruments").item(0);
                        if (nNodeX.getNodeType() == Node.ELEMENT_NODE) {
                            Element eElementInst = (Element) nNodeX;
                            NodeList nList1 = eElementInst.getElementsByTagName("Instrument");
                            for (int i = 0; i < nList1.getLength(); i++) {
                                Node nNodeInstrument = nList1.item(i);
                                if (nNodeInstrument.getNodeType() == Node.ELEMENT_NODE) {
                                    Element eElementInstruments = (Element) nNodeInstrument;
                                    instruments.add(Integer.parseInt(eElementInstruments.getElementsByTagName("midiId").item(0).getTextContent()) + "~" +
                                            Integer.parseInt(eElementInstruments.getElementsByTagName("octaveIndex").item(0).getTextContent()));
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    Log.d("myLogsReadXML", "readXML 2");
                    // Only the exact text "true" counts; any other text, e.g. "True", gives false
                    // and type 0.
                    boolean typeOfGeneration = eElement.getElementsByTagName("TypeOfGeneration").item(0).getTextContent().equals("true");
                    customizeGenerator.setTypeOfGeneration(typeOfGeneration ? 1 : 0);

                    // The two generation types read different inputs: type 0 reads the modal
                    // pattern list, while type 1 reads a single tonality type string.
                    if (!typeOfGeneration) {
                        //TABLE_MODAL_PATTERNS_DATA -----------
                        Node nNodeX = eElement.getElementsByTagName("ModalPatternsData").item(0);
                        if (nNodeX.getNodeType() == Node.ELEMENT_NODE) {
                            Element eElement1 = (Element) nNodeX;
                            // getElementsByTagName searches all descendants, so every nested
                            // ModalPatternData is appended in document order.
                            for (int i = 0; i < eElement1.getElementsByTagName("ModalPatternData").getLength(); i++) {
                                modalPatternsData.add(eElement1.getElementsByTagName("ModalPatternData").item(i).getTextContent());
                            }
                        }
                    } else
                        customizeGenerator.setTonalityType(eElement.getElementsByTagName("TonalityType").item(0).getTextContent());


                    Log.d("myLogsReadXML", "readXML 3");
                    // These four elements are required; a missing element or non-numeric text
                    // throws, which skips the motives, the harmonizers and all voices.
                    customizeGenerator.setTonalityPitch(Integer.parseInt(eElement.getElementsByTagName("TonalityPitch").item(0).getTextContent()));
                    customizeGenerator.setTempo(Integer.parseInt(eElement.getElementsByTagName("Tempo").item(0).getTextContent()));
                    customizeGenerator.setMelismasChange(Integer.parseInt(eElement.getElementsByTagName("MelismasChange").item(0).getTextContent()));
                    customizeGenerator.setMelismaOnOff(eElement.getElementsByTagName("MelismaOnOff").item(0).getTextContent().equals("true"));

                    //TABLE_GENERATED_MOTIVES -----------
                    Node nNodeX = eElement.getElementsByTagName("MotivesStructures").item(0);
                    if (nNodeX.getNodeType() == Node.ELEMENT_NODE) {
                        Element eElement1 = (Element) nNodeX;
                        for (int i = 0; i < eElement1.getElementsByTagName("MotivesStructure").getLength(); i++) {
                            generatedMotives.add(eElement1.getElementsByTagName("MotivesStructure").item(i).getTextContent());
                        }
                    }

                    Log.d("myLogsReadXML", "readXML 4");
                    // All seven harmonizer values are required strings, stored as found.
                    customizeGenerator.setHarmonizerI(eElement.getElementsByTagName("HarmonizerI").item(0).getTextContent());
                    customizeGenerator.setHarmonizerII(eElement.getElementsByTagName("HarmonizerII").item(0).getTextContent());
                    customizeGenerator.setHarmonizerIII(eElement.getElementsByTagName("HarmonizerIII").item(0).getTextContent());
                    customizeGenerator.setHarmonizerIV(eElement.getElementsByTagName("HarmonizerIV").item(0).getTextContent());
                    customizeGenerator.setHarmonizerV(eElement.getElementsByTagName("HarmonizerV").item(0).getTextContent());
                    customizeGenerator.setHarmonizerVI(eElement.getElementsByTagName("HarmonizerVI").item(0).getTextContent());
                    customizeGenerator.setHarmonizerVII(eElement.getElementsByTagName("HarmonizerVII").item(0).getTextContent());

                } else {
                    Log.d("myLogs555687868", "END readXML");
                    return project;
                }
            } else {
                Log.d("myLogs555687868", "END readXML");
                return project;
            }

            // Voice elements are collected from the whole document, not only from under a
            // particular parent.
            NodeList nList = doc.getElementsByTagName("Voice");

            for (int temp = 0; temp < nList.getLength(); temp++) {
                Node nNode = nList.item(temp);

                if (nNode.getNodeType() == Node.ELEMENT_NODE) {
                    Element eElement = (Element) nNode;
                    List<String> rsmPatterns = new ArrayList<>();
                    List<List<String>> notesData = new ArrayList<>();
                    List<DrumPatterns> drumPatterns = new ArrayList<>();
                    List<DrumPattern> rgDrumPatterns = new ArrayList<>();

                    // The raw List casts let the typed local lists be passed to the Voice
                    // constructor; the lists are filled as parsing continues.
                    Voice voice = new Voice(rsmPatterns, (List) notesData, (List) drumPatterns, (List) rgDrumPatterns);

                    // VoiceRole is required, and a missing one ends parsing of this voice and of
                    // all voices after it.
                    voice.setVoiceRole(Integer.parseInt(eElement.getElementsByTagName("VoiceRole").item(0).getTextContent()));

                    List<String> notesNamesList;

                    // Notes are optional; only the first Notes element of a voice is read.
                    NodeList nList1 = eElement.getElementsByTagName("Notes");

                    if (nList1.getLength() > 0) {
                        Node nNode1 = nList1.item(0);

                        if (nNode1.getNodeType() == Node.ELEMENT_NODE) {

                            Element eElement1 = (Element) nNode1;

                            // Notes are grouped into bars of total duration 4
                            double time = 0;
                            notesNamesList = new ArrayList<>();
                            // The first inner list is added before any note is read, so a Notes
                            // element with no Note children still yields one empty list.
                            notesData.add(notesNamesList);

                            NodeList nList2 = eElement1.getElementsByTagName("Note");

                            for (int temp2 = 0; temp2 < nList2.getLength(); temp2++) {
                                Node nNode2 = nList2.item(temp2);

                                if (nNode2.getNodeType() == Node.ELEMENT_NODE) {
                                    Element eElement2 = (Element) nNode2;
                                    if (time == 4) {
                                        time = 0;
                                        notesNamesList = new ArrayList<>();
                                        notesData.add(notesNamesList);
                                    }
                                    double dN = Double.parseDouble(eElement2.getElementsByTagName("DurationNote").item(0).getTextContent());
                                    double mN = Double.parseDouble(eElement2.getElementsByTagName("MixingNote").item(0).getTextContent());
                                    double vN = Double.parseDouble(eElement2.getElementsByTagName("VolumeNote").item(0).getTextContent());
                                    double nN = Double.parseDouble(eElement2.getElementsByTagName("NumNote").item(0).getTextContent());
                                    // Each value goes through Double.toString, so whole numbers
                                    // keep ".0", e.g. "1.0~0.0~100.0~60.0".
                                    notesNamesList.add(dN + "~" + mN + "~" + vN + "~" + nN);

                                    time += dN;
                                }
                            }
                        }
                    }

                    Log.d("myLogsReadXML", "readXML 5");
                    // These three elements are required; the blocks after them are each guarded by
                    // a length check, so a file lacking any of them still parses and the Voice
                    // keeps its own value for that field.
                    voice.setChoiceName(eElement.getElementsByTagName("ChoiceName").item(0).getTextContent());
                    voice.setInstrumentName(eElement.getElementsByTagName("InstrumentName").item(0).getTextContent());
                    voice.setVoiceVolume(Integer.parseInt(eElement.getElementsByTagName("VoiceVolume").item(0).getTextContent()));

                    if (eElement.getElementsByTagName("VoiceOctave").getLength() > 0)
                        voice.setVoiceOctave(Integer.parseInt(eElement.getElementsByTagName("VoiceOctave").item(0).getTextContent()));
                    if (eElement.getElementsByTagName("CoverageOfOctaves").getLength() > 0) {
                        Log.d("myLogsReadXML", "coverageOfOctaves = " + eElement.getElementsByTagName("CoverageOfOctaves").item(0).getTextContent());
                        voice.setCoverageOfOctaves(Double.parseDouble(eElement.getElementsByTagName("CoverageOfOctaves").item(0).getTextContent()));
                    }
                    if (eElement.getElementsByTagName("RandomMainNotePitched").getLength() > 0) {
                        Log.d("myLogsReadXML", "RandomMainNotePitched = " + eElement.getElementsByTagName("RandomMainNotePitched").item(0).getTextContent());
                        voice.setRandomMainNotePitched(eElement.getElementsByTagName("RandomMainNotePitched").item(0).getTextContent().equals("true"));
                    }
                    if (eElement.getElementsByTagName("addDecorationVoice").getLength() > 0) {
                        Log.d("myLogsReadXML", "addDecorationVoice = " + eElement.getElementsByTagName("addDecorationVoice").item(0).getTextContent());
                        voice.setAddDecorationVoice(eElement.getElementsByTagName("addDecorationVoice").item(0).getTextContent().equals("true"));
                    }
                    if (eElement.getElementsByTagName("VoicergRSMPattern").getLength() > 0) {
                        Log.d("myLogsReadXML", "VoicergRSMPattern = " + eElement.getElementsByTagName("VoicergRSMPattern").item(0).getTextContent());
                        voice.setVoiceRgRSMPattern(eElement.getElementsByTagName("VoicergRSMPattern").item(0).getTextContent().equals("true"));
                    }
                    if (eElement.getElementsByTagName("VoiceRgPattern").getLength() > 0) {
                        Log.d("myLogsReadXML", "voiceRgPattern = " + eElement.getElementsByTagName("VoiceRgPattern").item(0).getTextContent());
                        voice.setVoiceRgPattern(eElement.getElementsByTagName("VoiceRgPattern").item(0).getTextContent().equals("true"));
                    }
                    if (eElement.getElementsByTagName("ActivateHarmonization").getLength() > 0) {
                        Log.d("myLogsReadXML", "ActivateHarmonization = " + eElement.getElementsByTagName("ActivateHarmonization").item(0).getTextContent());
                        voice.setActivateHarmonization(eElement.getElementsByTagName("ActivateHarmonization").item(0).getTextContent().equals("true"));
                    }
                    if (eElement.getElementsByTagName("HarmonizationTonality").getLength() > 0) {
                        Log.d("myLogsReadXML", "HarmonizationTonality = " + eElement.getElementsByTagName("HarmonizationTonality").item(0).getTextContent());
                        voice.setHarmonizationTonality(Integer.parseInt(eElement.getElementsByTagName("HarmonizationTonality").item(0).getTextContent()));
                    }

                    //TABLE_RSM_PATTERNS -----------
                    NodeList nListPatt = eElement.getElementsByTagName("RSMPatterns");
                    if (nListPatt.getLength() > 0) {
                        Node nNodePatt = nListPatt.item(0);
                        if (nNodePatt.getNodeType() == Node.ELEMENT_NODE) {
                            Element eElementPatt = (Element) nNodePatt;
                            NodeList nList1z = eElementPatt.getElementsByTagName("RSMPattern");
                            for (int i = 0; i < nList1z.getLength(); i++) {
                                Node nNodeInstrument = nList1z.item(i);
                                if (nNodeInstrument.getNodeType() == Node.ELEMENT_NODE) {
                                    Element eElementInstruments = (Element) nNodeInstrument;
                                    rsmPatterns.add(eElementInstruments.getElementsByTagName("DataPattern").item(0).getTextContent());
                                }
                            }
                        }
                    }

                    //TABLE_RG_PATTERNS -----------
                    nListPatt = eElement.getElementsByTagName("RgPatterns");
                    if (nListPatt.getLength() > 0) {
                        Node nNodePatt = nListPatt.item(0);
                        if (nNodePatt.getNodeType() == Node.ELEMENT_NODE) {

                            Element eElementPatt = (Element) nNodePatt;
                            // getAttribute returns an empty string when the attribute is absent,
                            // so an RgPatterns element with no PatternsName gives an empty name
                            // rather than an error.
                            voice.setRgPatternsName(eElementPatt.getAttribute("PatternsName"));
                            NodeList nList1z = eElementPatt.getElementsByTagName("RgPattern");
                            for (int i = 0; i < nList1z.getLength(); i++) {
                                Node nNodeInstrument = nList1z.item(i);
                                if (nNodeInstrument.getNodeType() == Node.ELEMENT_NODE) {
                                    Element eElementInstruments = (Element) nNodeInstrument;
                                    String namePattern = eElementInstruments.getElementsByTagName("NamePattern").item(0).getTextContent();
                                    String dataPattern = eElementInstruments.getElementsByTagName("DataPattern").item(0).getTextContent();
                                    rgDrumPatterns.add(new DrumPattern(namePattern, dataPattern));
                                }
                            }
                        }
                    }

                    // Reads numbered drum groups DrumVolume1, DrumVolume2, and so on, until a
                    // DrumVolumeN or DpossiblePatternsN element is missing. A group whose patterns
                    // element is missing is still added, but with no patterns, and then the loop
                    // stops; for example, DrumVolume1, DpossiblePatterns1 and DrumVolume2 give two
                    // groups, the second empty.
                    int iV = 0;
                    boolean weNext = true;
                    while (weNext) {
                        // The pre-increment makes the first name looked up "DrumVolume1".
                        String nameDrumVolume = "DrumVolume" + ++iV;
                        int volumeForNumber = 0;
                        if (eElement.getElementsByTagName(nameDrumVolume).getLength() > 0) {
                            volumeForNumber = Integer.parseInt(eElement.getElementsByTagName("DrumVolume" + iV).item(0).getTextContent());
                            Log.d("myLogsReadXMLD", "nameDrumVolume: " + nameDrumVolume + " = " + volumeForNumber);
                            List<Object> drumPattern = new ArrayList<>();
                            DrumPatterns drumPattern1 = new DrumPatterns(volumeForNumber, drumPattern);
                            //TABLE_DRUM_PATTERNS -----------
                            nListPatt = eElement.getElementsByTagName("DpossiblePatterns" + iV);
                            if (nListPatt.getLength() > 0) {
                                Node nNodePatt = nListPatt.item(0);
                                if (nNodePatt.getNodeType() == Node.ELEMENT_NODE) {
                                    Element eElementPatt = (Element) nNodePatt;
                                    NodeList nList1z = eElementPatt.getElementsByTagName("DpossiblePattern" + iV);
                                    for (int i = 0; i < nList1z.getLength(); i++) {
                                        Node nNodeInstrument = nList1z.item(i);
                                        if (nNodeInstrument.getNodeType() == Node.ELEMENT_NODE) {
                                            Element eElementInstruments = (Element) nNodeInstrument;
                                            String namePattern = eElementInstruments.getElementsByTagName("NamePattern").item(0).getTextContent();
                                            String dataPattern = eElementInstruments.getElementsByTagName("DataPattern").item(0).getTextContent();
                                            drumPattern.add(new DrumPattern(namePattern, dataPattern));
                                        }
                                    }
                                }
                            } else weNext = false;
                            drumPatterns.add(drumPattern1);
                        } else weNext = false;
                        // On the pass that ends the loop because DrumVolumeN is missing, this logs
                        // a volume of 0 for that name.
                        Log.d("myLogsReadXMLD", nameDrumVolume + " = " + volumeForNumber);
                    }

                    // A voice is added only after all of its parsing succeeds; an exception midway
                    // drops it and every voice after it.
                    voices.add(voice);
                }
            }

            Log.d("myLogs555687868", "END readXML");

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns the project even after an exception, possibly with empty lists and generator
        // fields left unset.
        return project;
    }

    /**
     * Opens the picker in project mode; its result arrives in onActivityResult with a
     * "selectProject" extra.
     */
    private View.OnClickListener SelectProjectClick = new View.OnClickListener() {
        public void onClick(View v) {
            Settings.getInstance().Vibrator();
            Intent i = new Intent(NewPostActivity.this, SelectProjectActivity.class);
            i.putExtra("tipShare", "PROJECT");
            startActivityForResult(i, REQUEST_CODE_SelectProjct);
        }
    };

    /**
     * Opens the same picker in MIDI mode with the same request code; the result carries a
     * "selectMIDI" extra.
     */
    private View.OnClickListener SelectMIDIClick = new View.OnClickListener() {
        public void onClick(View v) {
            Settings.getInstance().Vibrator();
            Intent i = new Intent(NewPostActivity.this, SelectProjectActivity.class);
            i.putExtra("tipShare", "MIDI");
            startActivityForResult(i, REQUEST_CODE_SelectProjct);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("LogMessage", "onActivityResult(" + requestCode + " |,| " + resultCode + " |,| " + data);
        // Any result other than RESULT_OK leaves the current selection unchanged.
        if (resultCode != RESULT_OK) {
        } else {
            switch (requestCode) {
                case REQUEST_CODE_SelectProjct:
                    // Only extras that are present overwrite the selection, so picking a MIDI file
                    // keeps an earlier project choice and vice versa.
                    if (data.getStringExtra("selectProject") != null)
                        selectProject = data.getStringExtra("selectProject");
                    if (data.getStringExtra("selectMIDI") != null)
                        selectMIDI = data.getStringExtra("selectMIDI");
                    Log.d("LogSelectProject", "selectProject = " + selectProject);
                    Log.d("LogSelectProject", "selectMIDI = " + selectMIDI);

                    if (selectProject != null) {
                        File file = new File(selectProject);
                        if (!file.isDirectory()) {
                            // The shown name is the bare file name with "%20" turned into spaces
                            // and "%0A" removed, e.g. "My%20Song.xml" becomes "My Song.xml";
                            // directories do not update the field.
                            String title = file.getName().replace("%20", " ").replace("%0A", "");
                            etSelectProject.setText(title);
                        }
                    }
                    if (selectMIDI != null) {
                        File file = new File(selectMIDI);
                        uriMIDI = Uri.fromFile(file);
                        if (!file.isDirectory()) {
                            String title = file.getName().replace("%20", " ").replace("%0A", "");
                            etSelectMIDI.setText(title);
                        }
                    }
                    break;
            }
        }
    }


    /**
     * Start the upload for a local resource
     */
    private void uploadFromUri(Uri fileUri) {
        // Passes keyPost along with the file, so the upload is tied to the post key reserved by
        // the submit click; the spinner stays up until the receiver hides it.
        Log.d(TAG, "uploadFromUri:src:" + fileUri.toString());

        // Save the File URI
        mFileUri = fileUri;

        // Start MyUploadService to upload the file
        startService(new Intent(this, MyUploadService.class)
                .putExtra("extra_file_uri", fileUri)
                .putExtra("key_post", keyPost)
                .setAction("action_upload"));

        // Show loading spinner
        showProgressDialog();
    }

    /**
     * Called for both the completion and the error broadcast; it reads the "extra_download_url"
     * extra and hands its string form to submitPost, which writes the post.
     */
    private void onUploadResultIntent(Intent intent) {

        // Got a new intent from MyUploadService with a success or failure
        Uri downloadUrl = intent.getParcelableExtra("extra_download_url");
        submitPost(downloadUrl.toString());
    }

    /**
     * Loads the interstitial with the shared request from Settings; reklama calls it only after
     * creating mInterstitialAd.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = Settings.getInstance().getAdRequest();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * The banner starts hidden, and both ads load only when the Settings flag allows. The only
     * code that shows the banner is the interstitial's load-failure callback, so the banner
     * becomes visible only when the interstitial fails to load.
     */
    private void reklama() {
        MobileAds.initialize(getApplicationContext(), "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");

        mAdView = (AdView) findViewById(R.id.adView);
        mAdView.setVisibility(View.GONE);
        boolean isReklama = Settings.getInstance().getIsReklama(this);
        if (isReklama) {
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
            mInterstitialAd = new InterstitialAd(this);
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
