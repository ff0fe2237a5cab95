/*
 * Shows the user's referral records, their total bonus points and a discount derived from that
 * total. onCreate sizes every view from the display dimensions, sets up the interstitial through
 * reklama and wires the click listeners. Each onResume reads the node "referal/<refer code>" from
 * Firebase once, sums the bonuses, fills both info texts and builds a fresh list adapter. The
 * purchase button finishes with RESULT_OK, either directly or after a loaded interstitial is
 * closed. A tap on the outer area finishes without setting a result.
 */
package tech.jalrenex.mg;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import tech.jalrenex.mg.Social.models.Referal;
import tech.jalrenex.mg.component.button.SmoothButton;
import tech.jalrenex.mg.core.data.Settings;
import tech.jalrenex.mg.util.DisplayInfo;
import tech.jalrenex.mg.util.ItemPatterns.ItemBonus;
import tech.jalrenex.mg.util.ItemPatterns.ItemListBonusAdapter;

public class Bonus extends Activity implements View.OnClickListener {

    final String TAG = "LogBonus";
    /**
     * Created only inside the Firebase callback in onResume, so it stays null until the first read
     * returns; the list's touch listener checks for that.
     */
    private ItemListBonusAdapter itemListBonusAdapter;
    private TextView tvBonusInfo, tvDiscountInfo;

    /**
     * Always created in reklama, but it is given an ad unit and asked to load only when
     * getIsReklama is true; otherwise isLoaded never becomes true and the purchase button finishes
     * at once.
     */
    private PublisherInterstitialAd mPublisherInterstitialAd;
    private DatabaseReference mReferalReference;
    private ListView listV_main;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView; calling it after content is added
        // throws an AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_bonus);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        DisplayInfo displayInfo = new DisplayInfo(this);
        boolean isPremium = Settings.getInstance().getIsPremium();
        // Three quarters of the display width, divided before multiplying: 1080 gives 270 * 3 =
        // 810, and 1082 also gives 810.
        int wWork = displayInfo.getDisplayWidth() / 4 * 3;
        int margin;


        ImageView ivBackground = (ImageView) findViewById(R.id.ivBackground);
        // The background is decoded at a quarter of the display size, for example 270 x 480 on a
        // 1080 x 1920 screen.
        Picasso.with(this)
                .load(R.drawable.background)
                .placeholder(R.drawable.background_temp)
                .resize(displayInfo.getDisplayWidth() / 4, displayInfo.getDisplayHeight() / 4)
                .into(ivBackground);

        // Runs before any listener is set, because onClick reads mPublisherInterstitialAd without
        // a null check.
        reklama();

        float sizeFont = displayInfo.getSizeFont();
        RelativeLayout rlMain = (RelativeLayout) findViewById(R.id.rlMain);
        RelativeLayout rlWorking = (RelativeLayout) findViewById(R.id.rlWorking);
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvBonusInfo = (TextView) findViewById(R.id.tvBonusInfo);
        tvDiscountInfo = (TextView) findViewById(R.id.tvDiscountInfo);
        listV_main = (ListView) findViewById(R.id.listV_main);

        TextView
                tvDateReferal = (TextView) findViewById(R.id.tvDateReferal),
                tvSourceReferal = (TextView) findViewById(R.id.tvSourceReferal),
                tvTypeReferal = (TextView) findViewById(R.id.tvTypeReferal),
                tvPointsReferal = (TextView) findViewById(R.id.tvPointsReferal);

        SmoothButton
                bPurchaseApp = (SmoothButton) findViewById(R.id.bPurchaseApp),
                bHelp = (SmoothButton) findViewById(R.id.bHelp);

        rlMain.setBackgroundColor(getResources().getColor(R.color.colorTransparent));
        rlMain.setOnClickListener(this);

        ViewGroup.MarginLayoutParams mlp;
        mlp = (ViewGroup.MarginLayoutParams) rlWorking.getLayoutParams();
        mlp.width = wWork;
        // The panel shares this listener, but onClick has no case for its id, so taps on it are
        // consumed and do nothing.
        rlWorking.setOnClickListener(this);

        // One sixtieth of the display height, for example 32 px on a 1920 px screen; later margins
        // are multiples of it.
        margin = displayInfo.getDisplayHeight() / 60;
        tvDateReferal.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFont * 0.8f);
        tvDateReferal.setPadding(margin, margin, margin, margin);
        mlp = (ViewGroup.MarginLayoutParams) tvDateReferal.getLayoutParams();
        // The four header columns take 2, 4, 3 and 1 tenths of wWork, multiplied before dividing.
        // With wWork 810 that is 162, 324, 243 and 81, which together fill the panel.
        mlp.width = wWork * 2 / 10;
        tvSourceReferal.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFont * 0.8f);
        mlp = (ViewGroup.MarginLayoutParams) tvSourceReferal.getLayoutParams();
        mlp.width = wWork * 4 / 10;
        tvTypeReferal.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFont * 0.8f);
        mlp = (ViewGroup.MarginLayoutParams) tvTypeReferal.getLayoutParams();
        mlp.width = wWork * 3 / 10;
        tvPointsReferal.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFont * 0.8f);
        tvPointsReferal.setPadding(0, 0, margin, 0);
        mlp = (ViewGroup.MarginLayoutParams) tvPointsReferal.getLayoutParams();
        mlp.width = wWork * 1 / 10;


        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFont * 1.2f);
        mlp = (ViewGroup.MarginLayoutParams) tvTitle.getLayoutParams();
        mlp.setMargins(margin * 2, margin * 2, margin, margin * 2);

        tvBonusInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFont);
        mlp = (ViewGroup.MarginLayoutParams) tvBonusInfo.getLayoutParams();
        mlp.setMargins(margin * 2, 0, margin, margin);

        // Premium users see neither the discount line nor the purchase button.
        tvDiscountInfo.setVisibility(isPremium ? View.GONE : View.VISIBLE);
        tvDiscountInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFont);
        mlp = (ViewGroup.MarginLayoutParams) tvDiscountInfo.getLayoutParams();
        mlp.setMargins(margin * 2, 0, margin, margin);

        bPurchaseApp.setVisibility(isPremium ? View.GONE : View.VISIBLE);
        bPurchaseApp.setTextColor(getResources().getColor(R.color.colorSpinner));
        bPurchaseApp.setmTextSize(sizeFont);
        mlp = (ViewGroup.MarginLayoutParams) bPurchaseApp.getLayoutParams();
        mlp.height = displayInfo.getDisplayHeight() / 9;
        bPurchaseApp.setOnClickListener(this);

        bHelp.setImageDrawable(getResources().getDrawable(R.drawable.ic_help));
        ViewGroup.LayoutParams layoutParams = bHelp.getLayoutParams();
        // The help button is a square with sides half of getDiameterChoice.
        layoutParams.width = Settings.getInstance().getDiameterChoice() / 2;
        layoutParams.height = Settings.getInstance().getDiameterChoice() / 2;
        bHelp.setOnClickListener(this);

        // Returning false lets the ListView still scroll and select; each touch only asks the
        // adapter, once it exists, to update.
        listV_main.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.i(TAG, "onTouch");
                if (itemListBonusAdapter != null) {
                    itemListBonusAdapter.setUpdate();
                }
                return false;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        Settings.getInstance().recordedTracker("screen Referal");

        // A single-value read runs again on every resume, so returning to this screen refreshes
        // the totals and the list.
        final String refer = Settings.getInstance().getRefer();
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference myRef = database.getReference().child("referal");
        myRef.child(refer).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                ArrayList<ItemBonus> itemBonuses = new ArrayList<>();
                // Worked example: children with bonus "12.5" and "25" sum to 37.5, giving discount
                // 30; a sum of 120 gives 100; no children leaves both at 0.
                float bonus = 0;
                int discount;

                Log.i(TAG,"dataSnapshot value = " + dataSnapshot.getValue());
                if (dataSnapshot.hasChildren()) {


                    // Each child's key becomes the item's refer, and its value is mapped onto
                    // Referal; each bonus string must parse as a float.
                    for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                        Referal referal = postSnapshot.getValue(Referal.class);
                        ItemBonus itemBonus = new ItemBonus();
                        itemBonus.setRefer(postSnapshot.getKey());
                        itemBonus.setReferal(referal);
                        itemBonuses.add(itemBonus);
                        bonus += (Float.parseFloat(referal.bonus));
                        Log.d(TAG, "refer = " + referal.refer + " uid = " + referal.uid + " bonus = " + referal.bonus);
                    }
                }
                // Discount is the bonus rounded down to tens, capped at 100
                if (bonus > 100) discount = 100;
                else discount = (int) (bonus - (bonus % 10));

                String strResult = getResources().getString(R.string.infoBonus);
                // String.valueOf prints the float sum, so 30 shows as "30.0" and 37.5 as "37.5".
                tvBonusInfo.setText(String.format(strResult, String.valueOf(bonus)));

                strResult = getResources().getString(R.string.infoDiscount);
                // The integer discount gets a percent sign, for example "30%".
                tvDiscountInfo.setText(String.format(strResult, String.valueOf(discount) + "%"));

                // A new adapter replaces the previous one on every successful read.
                itemListBonusAdapter = new ItemListBonusAdapter(Bonus.this, itemBonuses);
                listV_main.setAdapter(itemListBonusAdapter);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A cancelled read is only logged; the texts and list keep whatever they showed
                // before.
                Log.i(TAG, "onCancelled");
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bHelp:
                Settings.getInstance().Vibrator();
                Settings.getInstance().sendEventTracker("HELP", "HELP_Referal");
                Uri address = Uri.parse(getResources().getString(R.string.description_saveproject));

                Intent openLinkIntent = new Intent(Intent.ACTION_VIEW, address);
                // The resolveActivity check skips startActivity when no app can open the link,
                // which would otherwise throw ActivityNotFoundException.
                if (openLinkIntent.resolveActivity(getPackageManager()) != null) {
                    startActivity(openLinkIntent);
                }
                break;
            case R.id.bPurchaseApp:
                Settings.getInstance().Vibrator();
                // A loaded ad is shown first; closing it returns the same result.
                if (mPublisherInterstitialAd.isLoaded()) {
                    mPublisherInterstitialAd.show();
                    break;
                }
                setResult(RESULT_OK, new Intent());
                finish();
                break;
            case R.id.rlMain:
                // Finishing without setResult leaves the caller with RESULT_CANCELED.
                finish();
                break;
        }
    }

    private void reklama() {
        MobileAds.initialize(getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");


        mPublisherInterstitialAd = new PublisherInterstitialAd(this);
        // The ad unit, close listener and first load are set up only when getIsReklama allows ads
        // for this context.
        if (Settings.getInstance().getIsReklama(this)) {
            mPublisherInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            mPublisherInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {

                    // The next ad is requested before finishing, then the screen returns
                    // RESULT_OK, the same as the direct purchase path.
                    requestNewInterstitial();
                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });

            requestNewInterstitial();
        }
    }

    private void requestNewInterstitial() {
        // A default request with no targeting options.
        PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
                .build();
        mPublisherInterstitialAd.loadAd(adRequest);
    }
}
