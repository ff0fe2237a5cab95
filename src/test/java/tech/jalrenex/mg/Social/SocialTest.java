/*
 * Robolectric tests drive the social screens end to end: each test reaches SocialActivity from the
 * start screen through Scene's Social button, writes users and posts straight into the Firebase
 * database, then reads the RecyclerView rows the post fragments lay out. The helpers build on one
 * another: openSocial also stores the Scene, post walks NewPostActivity through both pickers and,
 * when given a MIDI file, starts the upload service by hand, and rows forces a fixed layout so
 * rows exist. Settings is a shared singleton, so tearDown stops its generation after every test.
 */
package tech.jalrenex.mg.Social;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import tech.jalrenex.mg.R;
import tech.jalrenex.mg.SelectProjectActivity;
import tech.jalrenex.mg.Social.fragment.MyPostsFragment;
import tech.jalrenex.mg.Social.fragment.PostListFragment;
import tech.jalrenex.mg.Social.fragment.RecentPostsFragment;
import tech.jalrenex.mg.Social.models.Post;
import tech.jalrenex.mg.Social.models.User;
import tech.jalrenex.mg.Social.viewholder.PostViewHolder;
import tech.jalrenex.mg.TestApp;
import tech.jalrenex.mg.component.verticaltablayout.VerticalTabLayout;
import tech.jalrenex.mg.core.data.Settings;
import tech.jalrenex.mg.midisheetmusicmemo.TommyIntroActivity;
import tech.jalrenex.mg.player.SaveMIDI;
import tech.jalrenex.mg.scene.Scene;
import tech.jalrenex.mg.storage.MyUploadService;
import tech.jalrenex.mg.util.circleimageview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The social feed: posting a project with its MIDI, stars, comments, opening and playing a post. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class SocialTest {

    /**
     * MIDI pitches that recordMidi writes, in this order; midiOfAPostPlays looks for the same
     * order among the notes the synthesizer receives.
     */
    private static final int[] TUNE = {60, 62, 64, 65};

    /**
     * Set by openSocial to the Scene that launched SocialActivity.
     */
    private Scene scene;

    @Before
    public void setUp() throws Exception {
        TestApp.freshProcess();
        TestApp.allowStorageAndMicrophone();
    }

    @After
    public void tearDown() {
        // Opening Scene goes through the shared Settings singleton, so its music generation is
        // stopped here and does not run on into the next test.
        Settings.getInstance().stopGeneration();
    }

    /**
     * One fixed step of TestApp.idle; callers that need more call it twice, as post does, or loop
     * on it.
     */
    private static void idle() {
        TestApp.idle(200);
    }

    /** Start screen -> Scene -> its Social button. */
    private SocialActivity openSocial() {
        scene = TestApp.sceneFromStart(R.id.llAutoGeneration);
        scene.findViewById(R.id.bSocial).performClick();
        // Robolectric only records the started intent, so SocialActivity is built from it by hand
        // and idled so its fragments can bind their data.
        Intent toSocial = shadowOf(scene).getNextStartedActivity();
        SocialActivity social = Robolectric.buildActivity(SocialActivity.class, toSocial).setup().get();
        idle();
        return social;
    }

    /**
     * Returns the first attached fragment of the given type; when none is attached it throws
     * AssertionError, which fails the test.
     */
    private static <T extends Fragment> T fragment(SocialActivity social, Class<T> type) {
        for (Fragment f : social.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The rows a post list shows, laid out as on screen. */
    private static List<View> rows(PostListFragment list) {
        // RecyclerView creates child views only during layout, which is not run here by itself.
        // The list is idled so pending database callbacks reach the adapter, measured and laid out
        // at a fixed 800 by 2000 pixels, and idled again before its children are read. Only
        // children created by that layout are returned, so rows beyond the 2000-pixel height would
        // be missing.
        idle();
        RecyclerView rv = list.getView().findViewById(R.id.messages_list);
        rv.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 800, 2000);
        idle();
        List<View> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) out.add(rv.getChildAt(i));
        return out;
    }

    private static String text(View row, int id) {
        // Throws ClassCastException if the id is not a TextView, and NullPointerException if the
        // row has no such view.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** A post that another user made earlier. */
    private static String seedPost(String title) {
        // The author record u2 is written first so rows and the detail view can show the name Ann
        // for this post.
        FirebaseDatabase.getInstance().getReference().child("users").child("u2")
                .setValue(new User("Ann", "ann@example.org", null, "r2", null, 1L, false));
        // push() gives each call a new key, so repeated seeds add posts instead of overwriting
        // one.
        String key = FirebaseDatabase.getInstance().getReference().child("posts").push().getKey();
        FirebaseDatabase.getInstance().getReference().child("posts").child(key)
                .setValue(new Post("u2", title, "Listen", System.currentTimeMillis(), "p0", null));
        return key;
    }

    /** Records TUNE with the app's MIDI recorder; the file lands in MG/MIDI. */
    private static File recordMidi() throws Exception {
        // Recorder calls must run in this order: startRecorder, addNote for each pitch,
        // stoptRecorder. The last addNote argument grows by 16 per note, e.g. "0~32" for the third
        // pitch.
        SaveMIDI save = new SaveMIDI();
        save.startRecorder();
        for (int i = 0; i < TUNE.length; i++) {
            save.addNote(0, 0, 0, TUNE[i], 100, 1.0, "0~" + i * 16);
            Thread.sleep(30);
        }
        save.stoptRecorder();
        // Exactly one file must be in MG/MIDI, so a test may record only once and needs an empty
        // folder. If the folder is missing, listFiles returns null and the length check throws
        // NullPointerException.
        File[] files = new File(Environment.getExternalStorageDirectory(), "MG/MIDI").listFiles();
        assertEquals(1, files.length);
        return files[0];
    }

    /** Fills the new-post form with the saved project and the MIDI file and posts it. */
    private NewPostActivity post(SocialActivity social, String title, File project, File midi) {
        // The FAB only records an intent, so the form is built from it and filled in the same
        // order a user would: title, body, project, then the optional MIDI.
        social.findViewById(R.id.fab_new_post).performClick();
        Intent toForm = shadowOf(social).getNextStartedActivity();
        NewPostActivity form = Robolectric.buildActivity(NewPostActivity.class, toForm).setup().get();
        ((EditText) form.findViewById(R.id.field_title)).setText(title);
        ((EditText) form.findViewById(R.id.field_body)).setText("Made with the generator");
        form.findViewById(R.id.etSelectProject).performClick();
        // The picker is not run. The form gets a result with the extra key it reads:
        // "selectProject" here and "selectMIDI" below.
        ShadowActivity.IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
        shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putExtra("selectProject", project.getPath()));
        if (midi != null) {
            form.findViewById(R.id.etSelectMIDI).performClick();
            pick = shadowOf(form).getNextStartedActivityForResult();
            shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK,
                    new Intent().putExtra("selectMIDI", midi.getPath()));
        }
        form.findViewById(R.id.bAddPost).performClick();

        // With a MIDI file, the form starts MyUploadService with action_upload. Services are not
        // run here, so the test creates it and calls startCommand itself (flags 0, start id 1).
        if (midi != null) {
            Intent upload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertEquals("action_upload", upload.getAction());
            Robolectric.buildService(MyUploadService.class, upload).create().startCommand(0, 1);
        }
        idle();
        idle();
        // The post only counts as made if the form has closed itself after the two idle steps.
        assertTrue(form.isFinishing());
        return form;
    }

    private static File saveProject(String name) {
        // saveXML writes the current Settings under the given name. For example, "Evening" must
        // produce MG/PROJECT/Evening.pmg on external storage, or the assertion fails.
        Settings.getInstance().setNameProject(name);
        Settings.getInstance().saveXML("4");
        File file = new File(Environment.getExternalStorageDirectory(), "MG/PROJECT/" + name + ".pmg");
        assertTrue(file.isFile());
        return file;
    }

    @Test
    public void newPostWithProjectAndMidiShowsInRecentAndMine() throws Exception {
        SocialActivity social = openSocial();
        // A second author's post shows that Recent lists everyone's posts while My Posts shows
        // only the local user's.
        seedPost("Someone else's");
        post(social, "Evening tune", saveProject("Evening"), recordMidi());

        List<View> recent = rows(fragment(social, RecentPostsFragment.class));
        List<String> titles = new ArrayList<>();
        for (View row : recent) titles.add(text(row, R.id.post_title));
        // Printing the titles makes a failure show everything the list did show.
        assertTrue(titles.toString(), titles.contains("Evening tune") && titles.contains("Someone else's"));

        VerticalTabLayout tabs = social.findViewById(R.id.tablayout);
        // Tab index 1 brings up MyPostsFragment; it is looked up only after the click.
        tabs.getTabAt(1).performClick();
        idle();
        MyPostsFragment mine = fragment(social, MyPostsFragment.class);
        assertTrue(mine.isVisible());
        List<View> myRows = rows(mine);
        assertEquals(1, myRows.size());
        View row = myRows.get(0);
        assertEquals("Evening tune", text(row, R.id.post_title));
        assertEquals("Local user", text(row, R.id.post_author));
        // The MIDI row is shown because this post has a MIDI file; compare the GONE check in
        // projectOfAPostOpensInSceneWithItsVoices.
        assertEquals(View.VISIBLE, row.findViewById(R.id.llMIDI).getVisibility());
    }

    @Test
    public void projectPickerReturnsTheTappedFileAndNotATypedName() {
        SocialActivity social = openSocial();
        File project = saveProject("Evening");
        social.findViewById(R.id.fab_new_post).performClick();
        NewPostActivity form = Robolectric.buildActivity(NewPostActivity.class, shadowOf(social).getNextStartedActivity()).setup().get();
        form.findViewById(R.id.etSelectProject).performClick();
        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        SelectProjectActivity picker = Robolectric.buildActivity(SelectProjectActivity.class, pick).setup().get();
        ((EditText) picker.findViewById(R.id.etSelectProject)).setText(project.getName());
        picker.findViewById(R.id.bSelectProject).performClick();
        // Pressing select with only a typed name must leave the picker open.
        assertFalse("a typed name alone returns no file", picker.isFinishing());

        ListView list = picker.findViewById(R.id.listSelect);
        for (int i = 0; i < list.getCount(); i++) {
            // Rows are matched by file name, e.g. "Evening.pmg", and each matching row is clicked
            // before select is pressed again.
            if (project.getName().equals(list.getItemAtPosition(i))) TestApp.clickRow(list, i);
        }
        picker.findViewById(R.id.bSelectProject).performClick();
        assertEquals(project.getPath(), shadowOf(picker).getResultIntent().getStringExtra("selectProject"));
    }

    @Test
    public void starTogglesTheCountThroughTheTransaction() {
        // The post is seeded before SocialActivity opens, so it is the only row at index 0 on the
        // first bind.
        String key = seedPost("Star me");
        SocialActivity social = openSocial();
        View row = rows(fragment(social, RecentPostsFragment.class)).get(0);
        assertEquals("0", text(row, R.id.post_num_stars));

        row.findViewById(R.id.star).performClick();
        // Rows are fetched again after each click because rebinding can replace the view that was
        // clicked.
        row = rows(fragment(social, RecentPostsFragment.class)).get(0);
        assertEquals("1", text(row, R.id.post_num_stars));
        Post stored = readPost(key);
        // The stored post must hold the local user's star, and its other fields, such as the
        // title, must stay as they were.
        assertEquals(Boolean.TRUE, stored.stars.get("local-user"));
        assertEquals("Star me", stored.title);

        row.findViewById(R.id.star).performClick();
        row = rows(fragment(social, RecentPostsFragment.class)).get(0);
        assertEquals("0", text(row, R.id.post_num_stars));
        assertTrue(readPost(key).stars.isEmpty());
    }

    private static Post readPost(String key) {
        // The one-element array lets the anonymous listener hand its result back. The callback
        // arrives during idle, and onCancelled does nothing, so a cancelled read fails at
        // assertNotNull.
        final Post[] out = new Post[1];
        FirebaseDatabase.getInstance().getReference().child("posts").child(key)
                .addListenerForSingleValueEvent(new com.google.firebase.database.ValueEventListener() {
                    @Override
                    public void onDataChange(com.google.firebase.database.DataSnapshot s) {
                        out[0] = s.getValue(Post.class);
                    }

                    @Override
                    public void onCancelled(com.google.firebase.database.DatabaseError e) {
                    }
                });
        idle();
        assertNotNull(out[0]);
        return out[0];
    }

    @Test
    public void commentShowsUnderItsPost() {
        seedPost("Comment me");
        SocialActivity social = openSocial();
        View row = rows(fragment(social, RecentPostsFragment.class)).get(0);
        // Tapping a row opens the post detail inside SocialActivity; its author comes from
        // users/u2.
        row.performClick();
        idle();
        View detail = social.findViewById(R.id.fragment_post_detail);
        assertEquals("Comment me", ((TextView) detail.findViewById(R.id.tvDetailTitle)).getText().toString());
        assertEquals("Ann", ((TextView) detail.findViewById(R.id.tvDetailAuthor)).getText().toString());

        detail.findViewById(R.id.bNewComment).performClick();
        Intent toComment = shadowOf(social).getNextStartedActivity();
        NewCommentActivity form = Robolectric.buildActivity(NewCommentActivity.class, toComment).setup().get();
        // An empty comment must set the required error on the field, and the form must stay open.
        form.findViewById(R.id.bAddComment).performClick();
        assertEquals(form.getString(R.string.required),
                ((EditText) form.findViewById(R.id.field_comment_text)).getError().toString());
        ((EditText) form.findViewById(R.id.field_comment_text)).setText("Nice tune");
        form.findViewById(R.id.bAddComment).performClick();
        idle();
        assertTrue(form.isFinishing());

        LinearLayout comments = detail.findViewById(R.id.llComments);
        assertEquals(1, comments.getChildCount());
        // Each comment is shown as author name, colon, then text.
        assertEquals("Local user: Nice tune", ((TextView) comments.getChildAt(0)).getText().toString());
        row = rows(fragment(social, RecentPostsFragment.class)).get(0);
        assertEquals("1", text(row, R.id.tvComment));

        // stars rebind the rows: each row keeps the count of the post it shows
        seedPost("Second one");
        // Clicks go to rows 0, 1, 0, 1, fetched again each time, so each post is starred and then
        // unstarred. Only the rebinding changes, not the data.
        for (int i = 0; i < 4; i++) rows(fragment(social, RecentPostsFragment.class)).get(i % 2).findViewById(R.id.star).performClick();
        for (View r : rows(fragment(social, RecentPostsFragment.class))) {
            // Each row's comment count must belong to its own post: 1 for "Comment me" and 0 for
            // the other. The title is the failure message.
            assertEquals(text(r, R.id.post_title), text(r, R.id.post_title).equals("Comment me") ? "1" : "0", text(r, R.id.tvComment));
        }
    }

    /**
     * Builds one "role:midiId" string per voice, in order, so comparing two lists checks the
     * count, order, roles and instruments together.
     */
    private static List<String> voices() {
        List<String> out = new ArrayList<>();
        for (tech.jalrenex.mg.core.data.Voice v : Settings.getInstance().getVoices()) {
            out.add(v.role + ":" + v.getPInstrument().midiId);
        }
        return out;
    }

    @Test
    public void projectOfAPostOpensInSceneWithItsVoices() {
        SocialActivity social = openSocial();
        Settings.getInstance().getTEMPO().setTempo(97);
        List<String> shared = voices();
        post(social, "My song", saveProject("Song"), null);
        View row = rows(fragment(social, RecentPostsFragment.class)).get(0);
        // A post made without MIDI hides the MIDI row.
        assertEquals(View.GONE, row.findViewById(R.id.llMIDI).getVisibility());

        // the generator moves on to other music before the post is opened
        Settings.getInstance().setVoices(new ArrayList<>(Settings.getInstance().getVoices().subList(0, 1)));
        Settings.getInstance().getTEMPO().setTempo(140);

        // Tapping the project row must start Scene, which loads the posted project over the
        // changed Settings.
        row.findViewById(R.id.llProject).performClick();
        Intent toScene = shadowOf(social).getNextStartedActivity();
        assertEquals(Scene.class.getName(), toScene.getComponent().getClassName());
        Robolectric.buildActivity(Scene.class, toScene).setup();
        idle();
        assertEquals(shared, voices());
        // The project stored tempo 97, so after loading it the tempo must be 97 again, not 140. It
        // is rounded so a fractional rate still compares.
        assertEquals(97, Math.round(Settings.getInstance().getTEMPO().getPerMinute()));
    }

    @Test
    public void midiOfAPostPlays() throws Exception {
        SocialActivity social = openSocial();
        File midi = recordMidi();
        post(social, "Listen to this", saveProject("Listen"), midi);
        // Generation is stopped so its notes add as little noise as possible to the notes counted
        // below.
        Settings.getInstance().stopGeneration();

        View row = rows(fragment(social, RecentPostsFragment.class)).get(0);
        row.findViewById(R.id.llMIDI).performClick();
        idle();
        Intent toPlayer = shadowOf(social).getNextStartedActivity();
        assertEquals(TommyIntroActivity.class.getName(), toPlayer.getComponent().getClassName());
        // The player receives the whole MIDI file as bytes in the MidiDataID extra, not a path.
        assertArrayEquals(Files.readAllBytes(midi.toPath()), toPlayer.getByteArrayExtra("MidiDataID"));

        TommyIntroActivity player = Robolectric.buildActivity(TommyIntroActivity.class, toPlayer).setup().get();
        // Only synthesizer messages after this count are searched.
        int before = Settings.getInstance().getSynthesizerNew().getMessages().size();
        player.findViewById(R.id.bPlay).performClick();
        // the tune's notes sound in order (generated notes still fading out may come between)
        int found = 0;
        // Each pass recounts from scratch, walking the notes in order and advancing only on the
        // next expected pitch. For example, 60, 48, 62, 64, 65 gives 4. There are up to 200
        // passes.
        for (int i = 0; i < 200 && found < TUNE.length; i++) {
            TestApp.idle(50);
            Thread.sleep(20);
            found = 0;
            for (int pitch : TestApp.notesOn(before)) if (found < TUNE.length && pitch == TUNE[found]) found++;
        }
        assertEquals(TUNE.length, found);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anAuthorPhotoSetByResourceIdIsDrawn() {
        // The row is inflated on its own, with no list or adapter.
        View row = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.item_post, null);
        circleimageview photo = (circleimageview) row.findViewById(R.id.post_author_photo);
        photo.measure(View.MeasureSpec.makeMeasureSpec(48, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(48, View.MeasureSpec.EXACTLY));
        photo.layout(0, 0, 48, 48);
        // The image is set after layout, and the drawn centre pixel must equal the centre of the
        // decoded ic_check.
        photo.setImageResource(R.drawable.ic_check);
        Bitmap b = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        photo.draw(new Canvas(b));
        Bitmap check = BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), R.drawable.ic_check);
        assertEquals(check.getPixel(24, 24), b.getPixel(24, 24));
    }

    private static byte[] png(int side) throws Exception {
        // Encodes a blank square PNG; only its side length is used, to tell the two authors'
        // photos apart (4 for Ann, 2 for Bob).
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(side, side, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    private static int photoSide(PostViewHolder row) {
        Drawable d = row.post_author_photo.getDrawable();
        // Returns -1 when the shown drawable is not a BitmapDrawable, including when there is
        // none.
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : -1;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void recycledRowShowsTheAuthorOfItsPost() throws Exception {
        CountDownLatch annPhotoSent = new CountDownLatch(1);
        // Port 0 lets the system choose a free port, which is read back to build Ann's photo URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/ann.png", exchange -> {
            try {
                // The reply is held until the latch opens, or for up to 10 seconds, so Ann's photo
                // is still loading when the row is reused.
                annPhotoSent.await(10, TimeUnit.SECONDS);
                byte[] png = png(4);
                exchange.sendResponseHeaders(200, png.length);
                exchange.getResponseBody().write(png);
            } catch (Exception e) {
                throw new RuntimeException(e);
            } finally {
                exchange.close();
            }
        });
        server.start();
        try {
            SocialActivity social = openSocial();
            seedPost("By Ann");
            String annPhoto = "http://127.0.0.1:" + server.getAddress().getPort() + "/ann.png";
            FirebaseDatabase.getInstance().getReference().child("users").child("u2")
                    .setValue(new User("Ann", "ann@example.org", annPhoto, "r2", null, 1L, false));
            // Bob's 2-pixel photo is a local file URI, so it can load while Ann's request is still
            // held.
            File bobPhoto = File.createTempFile("bob", ".png");
            Files.write(bobPhoto.toPath(), png(2));
            FirebaseDatabase.getInstance().getReference().child("users").child("u3")
                    .setValue(new User("Bob", "bob@example.org", bobPhoto.toURI().toString(), "r3", null, 1L, false));
            FirebaseDatabase.getInstance().getReference().child("posts").push()
                    .setValue(new Post("u3", "By Bob", "Hear", System.currentTimeMillis(), "p1", null));
            idle();

            // one row bound to Ann's post, then recycled for Bob's while Ann's photo still loads
            RecyclerView rv = fragment(social, RecentPostsFragment.class).getView().findViewById(R.id.messages_list);
            RecyclerView.Adapter<PostViewHolder> adapter = (RecyclerView.Adapter<PostViewHolder>) rv.getAdapter();
            // One holder is bound to position 0 and then to position 1, as a RecyclerView does
            // when it reuses a view.
            PostViewHolder row = adapter.onCreateViewHolder(rv, 0);
            adapter.onBindViewHolder(row, 0);
            idle();
            adapter.onBindViewHolder(row, 1);
            // Waits up to 100 passes until Bob's photo is shown.
            for (int i = 0; i < 100 && photoSide(row) != 2; i++) {
                Thread.sleep(50);
                idle();
            }
            // Ann renames herself, and her photo arrives
            FirebaseDatabase.getInstance().getReference().child("users").child("u2").child("username").setValue("Anna");
            // Ann's late rename and photo must not change the reused row: it must still show Bob's
            // title, name and 2-pixel photo.
            annPhotoSent.countDown();
            for (int i = 0; i < 20; i++) {
                Thread.sleep(50);
                idle();
            }
            assertEquals("By Bob", row.titleView.getText().toString());
            assertEquals("Bob", row.authorView.getText().toString());
            assertEquals(2, photoSide(row));
        } finally {
            // The server is stopped even if an assertion fails.
            server.stop(0);
        }
    }
}
