/*
 * Shows a full-screen five-star rating dialog and routes the user by score. onCreate sizes the
 * background, frame, button and text from the screen metrics, then wires each star image to
 * clickRate with its number. clickRate records the score through Settings: scores 1 to 3 swap the
 * star row for a feedback panel and make taps outside the frame close the screen, while 4 and 5
 * open the app's store page and finish. onResume closes the screen once a feedback panel is
 * showing, so returning to it after leaving ends the dialog.
 */
package tech.jalrenex.mg;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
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
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import tech.jalrenex.mg.component.button.SmoothButton;
import tech.jalrenex.mg.core.data.Settings;
import tech.jalrenex.mg.util.DisplayInfo;

public class EvaluateApp extends Activity {

	private ImageView ivRateYour, ivRateYourOK;
	private LinearLayout llRate, llRateYour, llRateYourOK;
	private RelativeLayout llMain, llWorking;
	private ImageView ivRate1, ivRate2, ivRate3, ivRate4, ivRate5;

	private View.OnClickListener bGooglePlayClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Settings.getInstance().Vibrator();

			Settings.getInstance().sendEventTracker("RATING", "RATING_CLICK_GOOGLE_PLAY");

			try {
				startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("market://details?id=" + Settings.getInstance().getAPP_PACKAGE_NAME())));
			} catch (ActivityNotFoundException e) { // no store app on this device
			}
			finish();
		}
	};

	/**
	 * The mail link text is clickable through LinkMovementMethod; a tap on the view outside a link
	 * simply closes the screen.
	 */
	private View.OnClickListener tvMailClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	// 1.=============================================
	private View.OnClickListener Rate1Click = new View.OnClickListener() {
		// Each of the five star listeners differs only in the score it passes to clickRate.
		@Override
		public void onClick(View v) {
			clickRate(1);
		}
	};

	// 2.=============================================
	private View.OnClickListener Rate2Click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			clickRate(2);
		}
	};

	// 3.=============================================
	private View.OnClickListener Rate3Click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			clickRate(3);
		}
	};

	// 4.=============================================
	private View.OnClickListener Rate4Click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			clickRate(4);
		}
	};

	// 5.=============================================
	private View.OnClickListener Rate5Click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			clickRate(5);
		}
	};

	// #####################################################################
	// # onCreate
	// #####################################################################
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// убираем заголовок у Activity
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// полноэкранный режим
		Window window = getWindow();
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_evaluate_app);

		DisplayInfo displayInfo = new DisplayInfo(this);

		// 1.=== Фон ============================
		ImageView ivBackground = (ImageView) findViewById(R.id.ivBackground);
		// The background is decoded at a quarter of the screen size in each dimension, e.g. 270 x
		// 480 on a 1080 x 1920 display, with a placeholder shown until it loads.
		Picasso.with(this).load(R.drawable.background).placeholder(R.drawable.background_temp)
				.resize(displayInfo.getDisplayWidth() / 4, displayInfo.getDisplayHeight() / 4).into(ivBackground);

		// 2.=== инициализация переменых ======================
		float sizeFont = displayInfo.getSizeFont();

		llMain = (RelativeLayout) findViewById(R.id.llMain);
		llWorking = (RelativeLayout) findViewById(R.id.llWorking);

		llRate = (LinearLayout) findViewById(R.id.llRate);
		llRateYour = (LinearLayout) findViewById(R.id.llRateYour);
		llRateYourOK = (LinearLayout) findViewById(R.id.llRateYourOK);

		ivRate1 = (ImageView) findViewById(R.id.ivRate1);
		ivRate2 = (ImageView) findViewById(R.id.ivRate2);
		ivRate3 = (ImageView) findViewById(R.id.ivRate3);
		ivRate4 = (ImageView) findViewById(R.id.ivRate4);
		ivRate5 = (ImageView) findViewById(R.id.ivRate5);
		ivRateYour = (ImageView) findViewById(R.id.ivRateYour);
		ivRateYourOK = (ImageView) findViewById(R.id.ivRateYourOK);

		SmoothButton bGooglePlay = (SmoothButton) findViewById(R.id.bGooglePlay);

		TextView tvRateApp = (TextView) findViewById(R.id.tvRateApp);
		TextView tvRateApp1 = (TextView) findViewById(R.id.tvRateApp1);
		TextView tvRateApp2 = (TextView) findViewById(R.id.tvRateApp2);
		TextView textView = (TextView) findViewById(R.id.textView);
		TextView tvMail = (TextView) findViewById(R.id.tvMail);

		// 3.=== Прозрачность ============================
		llMain.setBackgroundColor(getResources().getColor(R.color.colorTransparent));

		// 4.=== Размеры кадра =============================
		ViewGroup.MarginLayoutParams llWorkingParams = (ViewGroup.MarginLayoutParams) llWorking.getLayoutParams();
		// Integer division happens before the multiply, so a 1080-pixel-wide screen gives 1080 / 4
		// = 270, then 270 * 3 = 810 pixels.
		llWorkingParams.width = displayInfo.getDisplayWidth() / 4 * 3;

		// 5.=== настройка кнопок ======================
		bGooglePlay.setTextColor(getResources().getColor(R.color.colorSpinner));
		bGooglePlay.setmTextSize(sizeFont);
		ViewGroup.MarginLayoutParams bGooglePlayParams = (ViewGroup.MarginLayoutParams) bGooglePlay
				.getLayoutParams();
		// Height and margins scale with screen height: on a 1920-pixel screen the button is 1920 /
		// 9 = 213 pixels tall, with side and bottom margins of 1920 / 17 = 112.
		bGooglePlayParams.height = displayInfo.getDisplayHeight() / 9;
		bGooglePlayParams.setMargins(displayInfo.getDisplayHeight() / 17, 0,
				displayInfo.getDisplayHeight() / 17, displayInfo.getDisplayHeight() / 17);

		// The heading is 1.2 times the shared font size, and every other text uses the base size.
		tvRateApp.setTextSize(TypedValue.COMPLEX_UNIT_SP, 1.2f * sizeFont);
		tvRateApp1.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFont);
		tvRateApp2.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFont);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFont);
		tvMail.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFont);

		bGooglePlay.setOnClickListener(bGooglePlayClick);

		// 8.=== About ============================
		tvMail.setLinksClickable(true);
		tvMail.setMovementMethod(new LinkMovementMethod());
		tvMail.setText(Html.fromHtml(getResources().getString(R.string.mail)));
		tvMail.setOnClickListener(tvMailClick);

		// 9.=== Установки для рейтингов =====
		llRate.setVisibility(View.VISIBLE);
		llRateYour.setVisibility(View.GONE);
		llRateYourOK.setVisibility(View.GONE);

		ivRate1.setOnClickListener(Rate1Click);
		ivRate2.setOnClickListener(Rate2Click);
		ivRate3.setOnClickListener(Rate3Click);
		ivRate4.setOnClickListener(Rate4Click);
		ivRate5.setOnClickListener(Rate5Click);
	}

	// #####################################################################
	// # Нажатие кнопки рейтинга
	// #####################################################################
	private void clickRate(int iRate) {
		// Every score from 1 to 5 is sent to the tracker and saved before the switch below decides
		// what the screen shows.
		Settings.getInstance().Vibrator();

		if (iRate < 4) {
			// Only low scores install these handlers: a tap on the outer layout closes the screen,
			// while the empty handler on the inner frame consumes taps so touches inside the
			// dialog do not close it.
			llMain.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			llWorking.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// поглощаем нажатие, чтобы окно не закрывалось
				}
			});
		}

		Settings.getInstance().sendEventTracker("RATING", String.valueOf(iRate));

		Settings.getInstance().saveRating(iRate);

		switch (iRate) {
		case 1:
			// Scores 1 to 3 differ only in the image shown on the feedback panel; the screen stays
			// open.
			ivRateYour.setImageDrawable(getResources().getDrawable(R.drawable.rate_one));
			llRate.setVisibility(View.GONE);
			llRateYour.setVisibility(View.VISIBLE);
			break;
		case 2:
			ivRateYour.setImageDrawable(getResources().getDrawable(R.drawable.rate_two));
			llRate.setVisibility(View.GONE);
			llRateYour.setVisibility(View.VISIBLE);
			break;
		case 3:
			ivRateYour.setImageDrawable(getResources().getDrawable(R.drawable.rate_three));
			llRate.setVisibility(View.GONE);
			llRateYour.setVisibility(View.VISIBLE);
			break;
		case 4:
			// Scores 4 and 5 take the same path as the store button, with an extra thanks toast,
			// and then finish.
			Toast.makeText(getApplicationContext(), R.string.ThankYouForRating3, Toast.LENGTH_LONG).show();
			Settings.getInstance().sendEventTracker("RATING", "RATING_CLICK_GOOGLE_PLAY");
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
						+ Settings.getInstance().getAPP_PACKAGE_NAME())));
			} catch (ActivityNotFoundException e) { // no store app on this device
			}
			finish();
			break;
		case 5:
			Toast.makeText(getApplicationContext(), R.string.ThankYouForRating3, Toast.LENGTH_LONG).show();
			Settings.getInstance().sendEventTracker("RATING", "RATING_CLICK_GOOGLE_PLAY");
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
						+ Settings.getInstance().getAPP_PACKAGE_NAME())));
			} catch (ActivityNotFoundException e) { // no store app on this device
			}
			finish();
			break;
		// Any value outside 1 to 5 is still tracked and saved but changes nothing on screen.
		default:
			break;
		}

	}

	// #####################################################################
	// # onResume
	// #####################################################################
	@Override
	protected void onResume() {
		super.onResume();

		Settings.getInstance().recordedTracker("screen RATING");

		// The first onResume after onCreate finds both panels hidden and keeps the screen; once a
		// low score has shown the feedback panel, any later resume closes it.
		if ((llRateYour.getVisibility() == View.VISIBLE) || (llRateYourOK.getVisibility() == View.VISIBLE)) {
			finish();
		}
	}

}
