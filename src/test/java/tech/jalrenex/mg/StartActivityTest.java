/*
 * Robolectric tests of StartActivity and the Scene it opens, driven mostly through
 * StartRun.Driver, which starts activities, lets time pass with settle, and reports note counts
 * with notes(). The tests cover the MG folders and demo projects, each tile's tipGeneration extra,
 * playback stop and restart, the sound-bank download over a local TLS server, and how gauge and
 * dial images are drawn. Each test begins from TestApp.freshProcess and ends with
 * TestApp.stopMusic.
 */
package tech.jalrenex.mg;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import tech.jalrenex.mg.core.data.Settings;
import tech.jalrenex.mg.scene.Scene;
import tech.jalrenex.mg.util.CircleView;
import tech.jalrenex.mg.util.SettingInstrument;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start job as a user runs it: storage permission, the MG folders and demo projects, the four
 * tiles into Scene, Scene playing the generated music, and the sound-bank download.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class StartActivityTest {

    /**
     * The MG root on external storage; the checked folders and the downloaded bank are resolved
     * against it.
     */
    private final File mg = new File(Environment.getExternalStorageDirectory(), "MG");

    @Before
    public void freshProcess() throws Exception {
        TestApp.freshProcess();
    }

    @After
    public void stopMusic() {
        TestApp.stopMusic();
    }

    @Test
    public void autoGenerationTileOpensSceneThatShowsTheVoicesAndPlays() throws Exception {
        StartRun.Driver app = StartRun.Driver.startApp();
        // Called once first so the later count covers only what played after the tile was chosen.
        app.notes();
        // the permission asked after the fade-in was answered Allow
        app.step("llAutoGeneration");
        for (String dir : new String[]{"PROJECT", "MIDI", "SF2", "PDF"}) {
            assertTrue(dir, new File(mg, dir).isDirectory());
        }
        assertTrue(new File(mg, "PROJECT").list((d, name) -> name.endsWith(".pmg")).length > 0);
        Scene scene = (Scene) app.top();
        // The auto-generation tile passes tipGeneration 0; the other three tiles pass 1 to 3, as
        // the next test checks.
        assertEquals(0, scene.getIntent().getIntExtra("tipGeneration", -1));
        assertEquals(Settings.getInstance().getVoices().size(),
                ((LinearLayout) scene.findViewById(R.id.llCarousel)).getChildCount());
        assertEquals(4, Settings.getInstance().getVoices().size());
        assertTrue("notes played", app.notes() > 0);

        // Stop silences the music; Play brings it back
        scene.findViewById(R.id.bPlay).performClick();
        // After the first wait, notes are cleared, and the following 1500 must then play nothing.
        app.settle(1000);
        app.notes();
        app.settle(1500);
        assertEquals(0, app.notes());
        scene.findViewById(R.id.bPlay).performClick();
        // playback restarts with the generator's next bar, which comes by the wall clock
        int played = 0;
        // Tries up to 20 waits of 1000 each until any note is played.
        for (int i = 0; i < 20 && played == 0; i++) {
            app.settle(1000);
            played = app.notes();
        }
        assertTrue(played > 0);
    }

    @Test
    public void eachTileOpensSceneWithItsTipGenerationAndSceneOpensItsScreen() throws Exception {
        // Granting storage up front means no permission prompt stands in the way of the tile
        // click.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int[] tiles = {R.id.llStrumTune, R.id.llHummingTune, R.id.llOpenProject};
        String[] screens = {"tech.jalrenex.mg.TuneActivity", "tech.jalrenex.mg.HummingTune.HummingTuneActivity",
                "tech.jalrenex.mg.OpenProject"};
        // tip runs from 1 to 3 and indexes both arrays at tip - 1; for example, tip 2 is
        // llHummingTune and must lead to HummingTuneActivity.
        for (int tip = 1; tip <= 3; tip++) {
            StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
            ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
            activity.findViewById(tiles[tip - 1]).performClick();
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            Intent toScene = shadowOf(activity).getNextStartedActivity();
            assertEquals(Scene.class.getName(), toScene.getComponent().getClassName());
            assertEquals(tip, toScene.getIntExtra("tipGeneration", -1));
            // StartActivity must finish itself once it has started Scene.
            assertTrue(activity.isFinishing());

            Scene scene = Robolectric.buildActivity(Scene.class, toScene).setup().get();
            // When it is set up, Scene must start the screen for its tipGeneration at once.
            assertEquals(screens[tip - 1], shadowOf(scene).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void soundBankDownloadWritesTheServedFileAndAFailureUnlocksTheScreen() throws Exception {
        // The file is a 40000-byte buffer with a RIFF tag and a little-endian length of 40000 - 8
        // = 39992, written into bytes 4 to 6. Byte 7 stays 0.
        final byte[] sf2 = new byte[40000];
        System.arraycopy("RIFF".getBytes(), 0, sf2, 0, 4);
        int size = sf2.length - 8;
        sf2[4] = (byte) size; sf2[5] = (byte) (size >> 8); sf2[6] = (byte) (size >> 16);
        sf2[20] = 42;
        // A one-element array, so the handler lambda sees the switch to failure made later in the
        // test.
        final boolean[] fail = {false};
        // the bank comes over TLS only; this machine trusts a throwaway certificate for the host
        SSLContext tls = throwawayTls("music-app.example");
        // The default socket factory is swapped for one that trusts the generated certificate, and
        // restored in finally.
        SSLSocketFactory trusted = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        // Binds port 443 on loopback, so the test fails if that port cannot be taken.
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/download/md/merlin_vienna.sf2", exchange -> {
            // On failure, it replies 404 with -1, meaning no body. Otherwise it sends 200 with the
            // exact length and the bytes.
            exchange.sendResponseHeaders(fail[0] ? 404 : 200, fail[0] ? -1 : sf2.length);
            if (!fail[0]) {
                OutputStream out = exchange.getResponseBody();
                out.write(sf2);
                out.close();
            }
            exchange.close();
        });
        server.start();
        try {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            StartRun.Driver app = new StartRun.Driver();
            StartActivity activity = app.start(StartActivity.class, new Intent());
            app.find(activity, "snackbar_action").performClick();   // "Download"
            awaitDownload(app, activity);
            File bank = new File(mg, "SF2/merlin_vienna.sf2");
            assertArrayEquals(sf2, Files.readAllBytes(bank.toPath()));
            assertEquals("merlin_vienna.sf2", Settings.getInstance().getSFBank());
            assertEquals(1, Settings.getInstance().getFlagDownloadSF2());
            // A good download must save the exact bytes, record the bank name, set the download
            // flag to 1, and load the file into the synthesizer.
            assertEquals(bank, Settings.getInstance().getSynthesizerNew().getSoundbank());

            // a bank cut short is offered again; this time the server fails
            Files.write(bank.toPath(), Arrays.copyOf(sf2, 100));
            fail[0] = true;
            StartActivity again = app.start(StartActivity.class, new Intent());
            app.find(again, "snackbar_action").performClick();
            awaitDownload(app, again);
            assertEquals(View.GONE, again.findViewById(R.id.rlProgressBar).getVisibility());
            boolean logged = false;
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Log123")) {
                logged |= item.msg.contains("Failed: ErrorCode");
            }
            assertTrue("failure reported", logged);
            // A failed download must log the error, set the flag to -1, show String120, hide the
            // progress bar and leave the tiles usable.
            assertEquals(-1, Settings.getInstance().getFlagDownloadSF2());
            assertEquals(again.getString(R.string.String120), ((TextView) app.find(again, "snackbar_text")).getText().toString());
            assertNotNull(again.findViewById(R.id.llAutoGeneration));
            again.findViewById(R.id.llAutoGeneration).performClick();
            app.settle(1500);
            assertFalse("tiles unlocked, auto generation went on", app.top() == again);
        } finally {
            server.stop(0);
            HttpsURLConnection.setDefaultSSLSocketFactory(trusted);
        }
    }

    /** Lets the app run until its download ends (the progress bar goes), and a second more. */
    private static void awaitDownload(StartRun.Driver app, StartActivity a) throws Exception {
        // Waits while the progress bar is visible, for up to 300 steps of 100, then settles 1000
        // more.
        for (int i = 0; i < 300 && a.findViewById(R.id.rlProgressBar).getVisibility() == View.VISIBLE; i++) app.settle(100);
        app.settle(1000);
    }

    /** Serves, and trusts, a certificate for host that keytool makes for this run. */
    private static SSLContext throwawayTls(String host) throws Exception {
        File store = File.createTempFile("tls", ".p12");
        // The empty temp file is deleted so that keytool creates a new keystore at that path.
        store.delete();
        // The subject alternative name matches host, so host-name checks pass against the
        // generated certificate.
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-keyalg", "RSA", "-dname", "CN=" + host, "-ext", "SAN=dns:" + host,
                "-storepass", "secret", "-keystore", store.getPath()).inheritIO().start();
        assertEquals(0, keytool.waitFor());
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, "secret".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "secret".toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // The same store provides both key and trust material, so the client trusts just this
        // self-signed certificate.
        tmf.init(keys);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        return tls;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void sceneGaugeShowsItsBackgroundColourAndADialItsPictureGivenBeforeLayoutOrById() {
        TestApp.allowStorageAndMicrophone();
        Scene scene = TestApp.sceneFromStart(R.id.llAutoGeneration);
        CircleView gauge = (CircleView) scene.findViewById(R.id.cvGenerator);
        gauge.setBackgroundColor(Color.RED);
        // The gauge is drawn at its size from Scene's layout; pixel (1, 1) must be the red
        // background.
        assertEquals(Color.RED, draw(gauge, gauge.getWidth(), gauge.getHeight()).getPixel(1, 1));

        SettingInstrument dial = new SettingInstrument(scene);
        // The drawable is given before any layout. Drawn at 160 pixels, its centre must match the
        // centre of the 64-pixel-scale icon, and the same check is made after setting an image by
        // resource id.
        dial.setDiameterChoice(64);
        dial.setImageDrawable(scene.getResources().getDrawable(R.drawable.instrument_default));
        Bitmap icon = BitmapFactory.decodeResource(scene.getResources(), R.drawable.instrument_default);
        assertEquals(icon.getPixel(32, 32), draw(dial, 160, 160).getPixel(80, 80));
        dial.setImageResource(R.drawable.ic_check);
        Bitmap check = BitmapFactory.decodeResource(scene.getResources(), R.drawable.ic_check);
        assertEquals(check.getPixel(24, 24), draw(dial, 160, 160).getPixel(80, 80));
    }

    private static Bitmap draw(View v, int w, int h) {
        // Measures and lays out at exactly w by h, then draws into a new ARGB bitmap. A zero width
        // or height makes createBitmap throw.
        v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, w, h);
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }
}
