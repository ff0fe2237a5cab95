/*
 * Shows a payment choice screen with a premium button and a subscription button, under the message
 * the caller passes in the "text" extra. On each resume it reads the referral records for the
 * current refer code from Firebase once and sums their bonus values into a percentage discount. If
 * that discount is positive, it is added as a line under the message. Either button returns
 * RESULT_OK with a "PaymentPremium" extra and closes the screen. The discount field is written by
 * the database callback and read by the premium handler, so a tap before the callback arrives
 * sends the no-discount value.
 */
package tech.jalrenex.mg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import tech.jalrenex.mg.Social.models.Referal;
import tech.jalrenex.mg.component.button.SmoothButton;
import tech.jalrenex.mg.core.data.Settings;
import tech.jalrenex.mg.util.DisplayInfo;
import tech.jalrenex.mg.util.ItemPatterns.ItemBonus;

public class PaymentPremiumActivity extends Activity {

    private TextView textView;
    /**
     * Keeps the original message so each rebuild of the label starts from it; appending to the
     * label's current text would stack a new discount line on every resume.
     */
    private String text;

    /**
     * Percentage discount: 0 after onCreate, replaced by the Firebase callback, read by
     * mPaymentPremium.
     */
    private int discount;
    final String TAG = "LogPPA";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_payment_premium);

        DisplayInfo mDis = new DisplayInfo(this);

        // The background is decoded at a quarter of the screen size, e.g. 270x480 for a 1080x1920
        // display, to keep the bitmap small.
        Picasso.with(this)
                .load(R.drawable.background)
                .placeholder(R.drawable.background_temp)
                .resize(mDis.getDisplayWidth() / 4, mDis.getDisplayHeight() / 4)
                .into((ImageView) findViewById(R.id.ivBackground));

        float sizeFont = mDis.getSizeFont();

        discount = 0;

        RelativeLayout rlMain = findViewById(R.id.rlMain);
        SmoothButton bPaymentPremium = findViewById(R.id.bPaymentPremium);
        SmoothButton bPaymentSubscription = findViewById(R.id.bPaymentSubscription);
        textView = findViewById(R.id.textView);
        TextView tvShareProject = findViewById(R.id.tvShareProject);

        rlMain.setBackgroundColor(getResources().getColor(R.color.colorTransparent));

        //premium
        bPaymentPremium.setTextColor(getResources().getColor(R.color.colorSpinner));
        bPaymentPremium.setmTextSize(sizeFont);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) bPaymentPremium.getLayoutParams();
        // Height is a ninth of the display height, side margins a seventeenth and vertical margins
        // a thirty-fourth, e.g. 1920 px gives 213, 112 and 56 px after integer division.
        layoutParams.height = mDis.getDisplayHeight() / 9 ;
        layoutParams.setMargins(mDis.getDisplayHeight() / 17, mDis.getDisplayHeight() / 34 , mDis.getDisplayHeight() / 17, mDis.getDisplayHeight() / 34);

        //subscription
        bPaymentSubscription.setTextColor(getResources().getColor(R.color.colorSpinner));
        bPaymentSubscription.setmTextSize(sizeFont);
        layoutParams = (ViewGroup.MarginLayoutParams) bPaymentSubscription.getLayoutParams();
        layoutParams.height = mDis.getDisplayHeight() / 9 ;
        layoutParams.setMargins(mDis.getDisplayHeight() / 17, mDis.getDisplayHeight() / 34 , mDis.getDisplayHeight() / 17, mDis.getDisplayHeight() / 34);

        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFont);

        tvShareProject.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFont * 1.2f);
        layoutParams = (ViewGroup.MarginLayoutParams) tvShareProject.getLayoutParams();

        Intent intent = getIntent();
        text = intent.getStringExtra("text");
        textView.setText(text);

        // swallow clicks on the background
        rlMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        bPaymentPremium.setOnClickListener(mPaymentPremium);
        bPaymentSubscription.setOnClickListener(mPaymentSubscription);
    }

    @Override
    protected void onResume() {
        super.onResume();

        Settings.getInstance().recordedTracker("screen PAYMENT");

        //show referal
        String refer = Settings.getInstance().getRefer();
        DatabaseReference myRef = FirebaseDatabase.getInstance().getReference();
        // A single-value read runs once per resume, so bonuses added while the screen was away
        // show on return; Firebase delivers the callback on the main thread, so views can be
        // touched directly.
        myRef.child("referal").child(refer).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                List<ItemBonus> itemBonus = new ArrayList<>();
                Referal referal;
                float sumBonus = 0;
                Log.i(TAG, "dataSnapshot value = " + dataSnapshot.getValue());
                if (dataSnapshot.hasChildren()) {
                    for (DataSnapshot child : dataSnapshot.getChildren()){
                        referal = child.getValue(Referal.class);
                        ItemBonus item = new ItemBonus();
                        item.setRefer(child.getKey());
                        item.setReferal(referal);
                        itemBonus.add(item);
                        // Bonus is stored as text; Float.parseFloat throws on a null or
                        // non-numeric value, which ends the callback before the discount is set.
                        sumBonus += Float.parseFloat(referal.bonus);
                        Log.d(TAG, "refer = " + referal.refer + " uid = " + referal.uid + " bonus = " + referal.bonus);
                    }
                }
                // discount is capped at 100 and rounded down to a multiple of 10
                discount = (int) (sumBonus > 100 ? 100 : sumBonus - (sumBonus % 10));
                // With no positive discount, the label keeps the plain message set in onCreate.
                if (discount > 0) {
                    String infoDiscount = getResources().getString(R.string.infoDiscount);
                    // The format receives the percentage as a string, e.g. "30%".
                    textView.setText(text + "\n" + String.format(infoDiscount, String.valueOf(discount) + "%"));
                }
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.i(TAG, "onCancelled");
                // On a cancelled read, the takeBonus message replaces any discount line, and
                // discount keeps its previous value.
                textView.setText(text + "\n" + getResources().getString(R.string.takeBonus));
            }
        });
    }

    private View.OnClickListener mPaymentPremium = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Settings.getInstance().Vibrator();
            Settings.getInstance().sendEventTracker("PAYMENT", "Started to pay Premium");

            Intent intent = new Intent();
            // A discount of 0 is sent as 1, while any other value is sent as is, e.g. 30 sends 30.
            if (discount == 0 ) { // no discount
                intent.putExtra("PaymentPremium", 1);
            }
            else
                intent.putExtra("PaymentPremium", discount);

            // The result must be set before finish so the caller's onActivityResult receives it.
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    };

    /**
     * Subscription always sends 2, whatever the discount.
     */
    private View.OnClickListener mPaymentSubscription = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Settings.getInstance().Vibrator();
            Settings.getInstance().sendEventTracker("PAYMENT", "Started to pay Subscription");

            Intent intent = new Intent();
            intent.putExtra("PaymentPremium", 2);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    };
}
