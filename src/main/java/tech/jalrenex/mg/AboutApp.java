/*
 * Shows a fullscreen, title-less about screen: a downscaled background image, an HTML info text
 * with clickable links sized from the display, and a centered panel three quarters of the screen
 * wide. Tapping outside the panel closes the screen, while taps on the panel itself are swallowed.
 * Each time the screen resumes, it records a tracker event through the Settings singleton.
 */
package tech.jalrenex.mg;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import tech.jalrenex.mg.core.data.Settings;
import tech.jalrenex.mg.util.DisplayInfo;

public class AboutApp extends Activity {

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The window feature must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_about_app);

        final DisplayInfo displayInfo = new DisplayInfo(this);

        final ImageView imageView = (ImageView) findViewById(R.id.ivBackground);
        // Picasso decodes the background at a quarter of the display size, so 1080x1920 becomes
        // 270x480, and shows the placeholder until it loads.
        Picasso.with(this)
                .load(R.drawable.background)
                .placeholder(R.drawable.background_temp)
                .resize(displayInfo.getDisplayWidth() / 4, displayInfo.getDisplayHeight() / 4)
                .into(imageView);

        float sizeFont = displayInfo.getSizeFont();

        RelativeLayout rlMain = (RelativeLayout) findViewById(R.id.llMain);
        RelativeLayout rlWorking = (RelativeLayout) findViewById(R.id.llWorking);

        TextView tView = (TextView) findViewById(R.id.tAbout);
        tView.setLinksClickable(true);
        // Without a LinkMovementMethod, the links parsed from the HTML string would render but not
        // respond to taps.
        tView.setMovementMethod(new LinkMovementMethod());
        tView.setText(Html.fromHtml(getResources().getString(R.string.info)));
        tView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFont);

        rlMain.setBackgroundColor(getResources().getColor(R.color.colorTransparent));

        ViewGroup.MarginLayoutParams layoutRlWorking = (ViewGroup.MarginLayoutParams)
                rlWorking.getLayoutParams();
        // Integer division runs first: a 1080-pixel-wide display gives 1080/4 = 270, times 3 = 810
        // pixels.
        layoutRlWorking.width = displayInfo.getDisplayWidth()/4*3;

        rlMain.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        // An empty listener makes the panel clickable, so its taps stop there instead of reaching
        // rlMain and closing the screen.
        rlWorking.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        Settings.getInstance().recordedTracker("screen ABOUT");
    }


}
