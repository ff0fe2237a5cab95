/*
 * Shows a full-screen announcement with an HTML body, a do-not-show-again checkbox and four
 * buttons, and reports the user's choice back to the caller. One onClick method handles every view
 * by id: the checkbox saves its state through Settings, each button finishes with RESULT_OK and an
 * integer "GN" extra naming the choice, and a tap on the outer layout finishes without setting a
 * result. Layout sizes are derived from the screen metrics exactly as in the rating dialog.
 */
package tech.jalrenex.mg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import tech.jalrenex.mg.component.button.SmoothButton;
import tech.jalrenex.mg.component.checkbox.SmoothCheckBox;
import tech.jalrenex.mg.core.data.Settings;
import tech.jalrenex.mg.util.DisplayInfo;

public class GoodNews extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// убираем заголовок у Activity
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// полноэкранный режим
		Window window = getWindow();
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_good_news);

		DisplayInfo displayInfo = new DisplayInfo(this);

		// 1.=== Фон ============================
		ImageView ivBackground = (ImageView) findViewById(R.id.ivBackground);
		// Loads the background at a quarter of the screen size, e.g. 270 x 480 on a 1080 x 1920
		// display.
		Picasso.with(this).load(R.drawable.background).placeholder(R.drawable.background_temp)
				.resize(displayInfo.getDisplayWidth() / 4, displayInfo.getDisplayHeight() / 4).into(ivBackground);

		// 2.=== инициализация ============================
		float sizeFont = displayInfo.getSizeFont();

		RelativeLayout llMain = (RelativeLayout) findViewById(R.id.llMain);
		LinearLayout llWorking = (LinearLayout) findViewById(R.id.llWorking);
		TextView tAbout = (TextView) findViewById(R.id.tAbout);
		SmoothCheckBox scbShow = (SmoothCheckBox) findViewById(R.id.scbShow);
		TextView tvShow = (TextView) findViewById(R.id.tvShow);

		SmoothButton sbOK = (SmoothButton) findViewById(R.id.sbOK);
		SmoothButton sbParticipate = (SmoothButton) findViewById(R.id.sbParticipate);
		SmoothButton bPaymentPremium = (SmoothButton) findViewById(R.id.bPaymentPremium);
		SmoothButton bPaymentSubscription = (SmoothButton) findViewById(R.id.bPaymentSubscription);

		// 3.=== Установки для кадра =============================
		ViewGroup.MarginLayoutParams llWorkingParams = (ViewGroup.MarginLayoutParams) llWorking.getLayoutParams();
		// The frame is three quarters of the screen width, with integer division first: 1080 / 4 *
		// 3 = 810.
		llWorkingParams.width = displayInfo.getDisplayWidth() / 4 * 3;

		// 4.=== настройка кнопок ======================
		bPaymentSubscription.setTextColor(getResources().getColor(R.color.colorSpinner));
		bPaymentSubscription.setmTextSize(sizeFont);
		ViewGroup.MarginLayoutParams bPaymentSubscriptionParams = (ViewGroup.MarginLayoutParams) bPaymentSubscription
				.getLayoutParams();
		// Every button is one ninth of the screen height tall; with a 1920-pixel screen that is
		// 213 pixels, with 112-pixel side margins.
		bPaymentSubscriptionParams.height = displayInfo.getDisplayHeight() / 9;
		bPaymentSubscriptionParams.setMargins(displayInfo.getDisplayHeight() / 17, 0,
				displayInfo.getDisplayHeight() / 17, 0);
		bPaymentSubscription.setOnClickListener(this);

		bPaymentPremium.setTextColor(getResources().getColor(R.color.colorSpinner));
		bPaymentPremium.setmTextSize(sizeFont);
		ViewGroup.MarginLayoutParams bPaymentPremiumParams = (ViewGroup.MarginLayoutParams) bPaymentPremium
				.getLayoutParams();
		bPaymentPremiumParams.height = displayInfo.getDisplayHeight() / 9;
		bPaymentPremiumParams.setMargins(displayInfo.getDisplayHeight() / 17, 0,
				displayInfo.getDisplayHeight() / 17, 0);
		bPaymentPremium.setOnClickListener(this);
		
		sbParticipate.setTextColor(getResources().getColor(R.color.colorSpinner));
		sbParticipate.setmTextSize(sizeFont);
		ViewGroup.MarginLayoutParams sbParticipateParams = (ViewGroup.MarginLayoutParams) sbParticipate
				.getLayoutParams();
		sbParticipateParams.height = displayInfo.getDisplayHeight() / 9;
		sbParticipateParams.setMargins(displayInfo.getDisplayHeight() / 17, 0,
				displayInfo.getDisplayHeight() / 17, 0);
		sbParticipate.setOnClickListener(this);
		
		sbOK.setTextColor(getResources().getColor(R.color.colorSpinner));
		sbOK.setmTextSize(sizeFont);
		ViewGroup.MarginLayoutParams sbOKParams = (ViewGroup.MarginLayoutParams) sbOK
				.getLayoutParams();
		sbOKParams.height = displayInfo.getDisplayHeight() / 9;
		// Only the OK button also gets a top margin, which separates it from the controls above
		// it.
		sbOKParams.setMargins(displayInfo.getDisplayHeight() / 17, displayInfo.getDisplayHeight() / 17,
				displayInfo.getDisplayHeight() / 17, 0);
		sbOK.setOnClickListener(this);
		
		// 5.=== настройка Не показувати ======================
		tvShow.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFont);

		ViewGroup.LayoutParams scbShowParams = scbShow.getLayoutParams();
		// The checkbox is a square of one fourteenth of the screen height, e.g. 1920 / 14 = 137
		// pixels per side.
		scbShowParams.width = displayInfo.getDisplayHeight() / 14;
		scbShowParams.height = displayInfo.getDisplayHeight() / 14;
		// Starts unchecked on every launch, whatever was saved before; the saved value changes
		// only when the user taps the box.
		scbShow.setChecked(false);
		scbShow.setOnClickListener(this);

		tAbout.setLinksClickable(true);
		// LinkMovementMethod makes the links in the HTML body tappable.
		tAbout.setMovementMethod(new LinkMovementMethod());
		tAbout.setText(Html.fromHtml(getResources().getString(R.string.good_news)));
		tAbout.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFont);

		// 6.=== Обработка кликов ======================
		llMain.setOnClickListener(this);
		// The inner frame is registered but has no case in onClick, so taps on it only vibrate and
		// are consumed instead of reaching the outer layout and closing the screen.
		llWorking.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		Settings.getInstance().recordedTracker("screen GOOD_NEWS");
	}

	@Override
	public void onClick(View v) {
		// Vibrates for every click handled here, including taps that change nothing.
		Settings.getInstance().Vibrator();

		switch (v.getId()) {
		case R.id.scbShow:
			((SmoothCheckBox) v).setChecked(!((SmoothCheckBox) v).isChecked(), true);
			Settings.getInstance().setGoodNews(((SmoothCheckBox) v).isChecked());
			break;

		// 3.====== кнопка Взяти участь ==============
		case R.id.sbParticipate:
			Intent sbParticipate = new Intent();
			// Result codes: 0 for OK, 1 for participate, 2 for premium payment and 3 for
			// subscription, each returned with RESULT_OK.
			sbParticipate.putExtra("GN", 1);
			setResult(RESULT_OK, sbParticipate);
			finish();
			break;
			
		case R.id.sbOK:
			Intent sbOK = new Intent();
			sbOK.putExtra("GN", 0);
			setResult(RESULT_OK, sbOK);
			finish();
			break;
			
		// 3.====== кнопка Оформити підписку ==============
		case R.id.bPaymentSubscription:
			Intent bPaymentSubscription = new Intent();
			bPaymentSubscription.putExtra("GN", 3);
			setResult(RESULT_OK, bPaymentSubscription);
			finish();
			break;
			
		case R.id.bPaymentPremium:
			Intent bPaymentPremium = new Intent();
			bPaymentPremium.putExtra("GN", 2);
			setResult(RESULT_OK, bPaymentPremium);
			finish();
			break;

		// Finishing without setResult gives the caller RESULT_CANCELED and no "GN" extra.
		case R.id.llMain:
			finish();
			break;
		}
	}

}
