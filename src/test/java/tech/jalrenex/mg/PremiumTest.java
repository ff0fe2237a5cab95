/*
 * Robolectric tests of the premium, bonus, rating and GoodNews screens, driven either through
 * StartRun.Driver (which taps views by their id names) or by building one activity directly.
 * Firebase nodes are written before a screen is created, and the main looper is idled so that
 * queued listeners and posted work run before the assertions. Each test begins from
 * TestApp.freshSettings() and ends by resetting the paid flag and stopping music, so one test's
 * premium state or player cannot reach the next test.
 */
package tech.jalrenex.mg;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import tech.jalrenex.mg.Social.models.Referal;
import tech.jalrenex.mg.Social.models.User;
import tech.jalrenex.mg.core.data.Settings;
import tech.jalrenex.mg.scene.Scene;
import tech.jalrenex.mg.util.ItemPatterns.ItemBonus;
import tech.jalrenex.mg.util.ItemPatterns.ItemListBonusAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Premium offer and purchase, referral bonuses, rating and GoodNews. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class PremiumTest {

    @Before
    public void freshProcess() throws Exception {
        TestApp.freshSettings();
    }

    @After
    public void tearDown() throws Exception {
        TestApp.setPaid(false);
        TestApp.stopMusic();
    }

    /**
     * Goes from the start screen to Scene by tapping the auto-generation entry. It fails at once
     * if that tap leads elsewhere, for example to GoodNews.
     */
    private static StartRun.Driver sceneFromStart() throws Exception {
        StartRun.Driver app = StartRun.Driver.startApp();
        app.step("llAutoGeneration");
        assertTrue(app.top() instanceof Scene);
        return app;
    }

    /**
     * Ad loading is detected only through the log: any entry tagged "Ads" whose message starts
     * with "InterstitialAd" counts. Callers clear ShadowLog first, so only entries written after
     * that point can match.
     */
    private static boolean adsLoaded() {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Ads")) {
            if (item.msg.startsWith("InterstitialAd")) return true;
        }
        return false;
    }

    @Test
    public void purchaseAttemptLeavesTheUserFreeWithAds() throws Exception {
        StartRun.Driver app = sceneFromStart();
        app.step("bPremium");
        assertTrue(app.top() instanceof PaymentPremiumActivity);
        // The payment attempt is expected to be refused. The app must come back to Scene with the
        // refusal toast and must not mark the user premium.
        app.step("bPaymentPremium");
        assertTrue(app.top() instanceof Scene);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.money_purchase_refused),
                ShadowToast.getTextOfLatestToast());
        assertFalse(Settings.getInstance().getIsPremium());
        assertTrue(Settings.getInstance().getIsReklama(app.top()));

        ShadowLog.clear();
        app.step("bBonus");
        assertTrue(app.top() instanceof Bonus);
        assertEquals(View.VISIBLE, app.find(app.top(), "bPurchaseApp").getVisibility());
        assertTrue(adsLoaded());
    }

    @Test
    public void paidUserHasNoAdsAndNoPurchaseOffer() throws Exception {
        // The paid flag is set before Bonus is created, so the screen reads premium state while it
        // sets itself up. Idling afterwards lets any posted ad request run before the test checks
        // that none was logged.
        TestApp.setPaid(true);
        assertTrue(Settings.getInstance().getIsPremium());
        ShadowLog.clear();
        Bonus bonus = Robolectric.buildActivity(Bonus.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertFalse(Settings.getInstance().getIsReklama(bonus));
        assertFalse(adsLoaded());
        assertEquals(View.GONE, bonus.findViewById(R.id.bPurchaseApp).getVisibility());
        assertEquals(View.GONE, bonus.findViewById(R.id.tvDiscountInfo).getVisibility());
    }

    @Test
    public void referralBonusesBecomeTheDiscountPaymentReturns() throws Exception {
        String refer = Settings.getInstance().getRefer();
        long date = 1700000000000L;
        // Two referral entries are stored under this device's refer code, plus the user record for
        // u1. Their bonus strings "15" and "22.5" sum to 37.5, which the Bonus screen must
        // display. The test expects that total to turn into a 30% discount.
        FirebaseDatabase.getInstance().getReference().child("users").child("u1")
                .setValue(new User("Ann", "ann@example.com", null, "r1", refer, date, false));
        FirebaseDatabase.getInstance().getReference().child("referal").child(refer).child("a")
                .setValue(new Referal("u1", "r1", "15", "install_referal", date));
        FirebaseDatabase.getInstance().getReference().child("referal").child(refer).child("b")
                .setValue(new Referal("u2", "r2", "22.5", "active_referal", date));

        Bonus bonus = Robolectric.buildActivity(Bonus.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("Your bonus points: 37.5", ((TextView) bonus.findViewById(R.id.tvBonusInfo)).getText().toString());
        assertEquals("Your discount on Premium: 30%", ((TextView) bonus.findViewById(R.id.tvDiscountInfo)).getText().toString());
        ListView list = bonus.findViewById(R.id.listV_main);
        // populateItems lays out the ListView so its child rows exist; without it getChildCount
        // would not reflect the adapter's rows.
        shadowOf(list).populateItems();
        ShadowLooper.idleMainLooper();
        assertEquals(2, list.getChildCount());
        View row = list.getChildAt(0);
        // Row 0 is the install referral. Its name is looked up through the u1 user record, and its
        // type "install_referal" is shown as readable text.
        assertEquals("Ann", ((TextView) row.findViewById(R.id.nameRefer)).getText().toString());
        assertEquals("A friend installed the app", ((TextView) row.findViewById(R.id.nameBonus)).getText().toString());

        Intent offer = new Intent(RuntimeEnvironment.getApplication(), PaymentPremiumActivity.class)
                .putExtra("text", "Premium");
        PaymentPremiumActivity payment = Robolectric.buildActivity(PaymentPremiumActivity.class, offer).setup().get();
        ShadowLooper.idleMainLooper();
        // With the stored bonuses the payment screen does not charge; it finishes with the
        // discount percentage in the "PaymentPremium" extra.
        payment.findViewById(R.id.bPaymentPremium).performClick();
        assertEquals(30, shadowOf(payment).getResultIntent().getIntExtra("PaymentPremium", 0));

        // an install through a friend's link credits that friend: the store tells the started app
        Robolectric.buildActivity(StartActivity.class).setup();
        // The friend's id travels as utm_content. The credit is therefore expected under
        // referal/friend1, naming this device's refer code with a bonus of "10".
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source=link&utm_medium=link_user&utm_content=friend1"));
        ShadowLooper.idleMainLooper();
        final List<Referal> credited = new ArrayList<>();
        FirebaseDatabase.getInstance().getReference().child("referal").child("friend1")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        for (DataSnapshot child : snapshot.getChildren()) credited.add(child.getValue(Referal.class));
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                    }
                });
        ShadowLooper.idleMainLooper();
        assertEquals(1, credited.size());
        assertEquals(refer, credited.get(0).refer);
        assertEquals("10", credited.get(0).bonus);
    }

    @Test
    public void ratingTwoAsksForFeedbackAndFiveOpensTheStorePage() {
        // A low rating must keep the screen open, switch from the stars to the feedback form,
        // start nothing and still store the rating.
        EvaluateApp low = Robolectric.buildActivity(EvaluateApp.class).setup().get();
        low.findViewById(R.id.ivRate2).performClick();
        assertEquals(View.VISIBLE, low.findViewById(R.id.llRateYour).getVisibility());
        assertEquals(View.GONE, low.findViewById(R.id.llRate).getVisibility());
        assertFalse(low.isFinishing());
        assertNull(shadowOf(low).getNextStartedActivity());
        assertEquals(2, Settings.getInstance().getRating());

        EvaluateApp high = Robolectric.buildActivity(EvaluateApp.class).setup().get();
        high.findViewById(R.id.ivRate5).performClick();
        // A top rating opens the store page for the app's own package through ACTION_VIEW on a
        // market: URI, then closes the screen.
        Intent store = shadowOf(high).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=tech.jalrenex.mg", store.getDataString());
        assertTrue(high.isFinishing());
        assertEquals(5, Settings.getInstance().getRating());
    }

    @Test
    public void dontShowAgainKeepsGoodNewsAway() throws Exception {
        // two earlier starts: the third start from the start screen shows GoodNews
        Settings.getInstance().countSceneStart();
        Settings.getInstance().countSceneStart();
        StartRun.Driver app = StartRun.Driver.startApp();
        app.step("llAutoGeneration");
        assertTrue(app.top() instanceof GoodNews);
        // Ticking the checkbox before confirming is what records the choice; confirming alone
        // would only leave GoodNews for Scene.
        app.step("scbShow");
        app.step("sbOK");
        assertTrue(app.top() instanceof Scene);

        // the sixth start would show it again
        Settings.getInstance().countSceneStart();
        Settings.getInstance().countSceneStart();
        // Scene is started straight with tipGeneration 0, after the counter has been raised twice
        // more. Ending on Scene shows that the stored choice suppressed GoodNews.
        app.start(Scene.class, new Intent(RuntimeEnvironment.getApplication(), Scene.class).putExtra("tipGeneration", 0));
        assertTrue(app.top() instanceof Scene);
    }

    /**
     * Reads a row's TextView by id as a plain string.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void recycledBonusRowShowsTheUserOfItsBonus() {
        FirebaseDatabase.getInstance().getReference().child("users").child("u1")
                .setValue(new User("Ann", "ann@example.com", null, "r1", null, 1L, false));
        FirebaseDatabase.getInstance().getReference().child("users").child("u2")
                .setValue(new User("Bob", "bob@example.com", null, "r2", null, 1L, false));
        Bonus bonus = Robolectric.buildActivity(Bonus.class).setup().get();
        ArrayList<ItemBonus> items = new ArrayList<>();
        for (String uid : new String[]{"u1", "u2"}) {
            ItemBonus item = new ItemBonus();
            item.setReferal(new Referal(uid, "r", "10", "install_referal", 1700000000000L));
            items.add(item);
        }
        // The adapter is built by hand over two bonuses that point to users u1 and u2, so the test
        // controls which position each getView call binds.
        ItemListBonusAdapter adapter = new ItemListBonusAdapter(bonus, items);
        ListView list = bonus.findViewById(R.id.listV_main);

        // Position 1 (Bob) creates the row; idling lets Bob's user record load into it.
        View row = adapter.getView(1, null, list);
        ShadowLooper.idleMainLooper();
        // the row is recycled for Ann, and for Bob again before Ann's user is read
        adapter.getView(0, row, list);
        adapter.getView(1, row, list);
        ShadowLooper.idleMainLooper();
        assertEquals("Bob", text(row, R.id.nameRefer));
        assertEquals("bob@example.com", text(row, R.id.mailRefer));
        // No idle follows this rebind, so Ann's name and mail are expected in the row immediately.
        adapter.getView(0, row, list);
        assertEquals("Ann", text(row, R.id.nameRefer));
        assertEquals("ann@example.com", text(row, R.id.mailRefer));
    }
}
