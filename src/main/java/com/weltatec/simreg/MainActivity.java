/*
 * Runs the registration screen. onCreate binds the views, wires the speak, register and help
 * buttons, shows the help popup once the layout is attached, and loads a banner ad and an
 * interstitial ad. Registering reads the three fields and refuses with a toast if any is empty;
 * otherwise it hands them to CommonTaskHandler.takeAction for confirmation and sending. The
 * popupWindow field holds the most recent help window so that onDestroy can dismiss it, and the
 * interstitial loaded in initAd is shown only from onDestroy, and only if it has loaded by then.
 * onResume hides the banner when there is no network.
 */
package com.weltatec.simreg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class MainActivity extends AppCompatActivity {

	private PopupWindow popupWindow;
	private Toolbar toolBar;
	private Context mContext;
	private AdView mAdView = null;
	private InterstitialAd mInterstitialAd;
	private ImageButton speakButton;
	private ImageButton helpButton;
	private EditText nidEditText;
	private EditText dateOfBirthEditText;
	private EditText nameEditText;
	private String nidString;
	private String dateOfBirthString;
	private String nameString;
	private Button registrationButton;
	private CommonTaskHandler commonTaskHandler;
	private AdRequest adRequest = null;
	private DatePickerUtility datePickerUtility;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// This activity serves as the context for toasts, dialogs, the date picker and the
		// interstitial ad.
		mContext = this;
		toolBar = findViewById(R.id.toolBar);
		setSupportActionBar(toolBar);
		mAdView = findViewById(R.id.adView);
		nidEditText = findViewById(R.id.nidEditText);
		dateOfBirthEditText = findViewById(R.id.dateOfBirthEditText);
		nameEditText = findViewById(R.id.nameEditText);
		speakButton = findViewById(R.id.speakButton);
		helpButton = findViewById(R.id.helpButton);
		registrationButton = findViewById(R.id.registrationButton);
		commonTaskHandler = CommonTaskHandler.getInstance();
		datePickerUtility = new DatePickerUtility(dateOfBirthEditText, mContext);
		// Installs the click listener on the date field; without this call, tapping the field
		// opens no picker.
		datePickerUtility.setDialog();

		speakButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Reads the ID field at click time; empty text is still passed on, and readMyText
				// answers it with the noNidToPlay toast.
				String textToRead = nidEditText.getText().toString();
				commonTaskHandler.readMyText(mContext, textToRead);
			}
		});

		registrationButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				getInfoAndTakeAction();
			}
		});

		helpButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showHelpPopup(MainActivity.this);
			}
		});

		// Show the help window once the layout has been attached.
		registrationButton.post(new Runnable() {

			@Override
			public void run() {
				showHelpPopup(MainActivity.this);
			}

		});

		initAd();
	}

	private void getInfoAndTakeAction() {
		nidString = nidEditText.getText().toString();
		dateOfBirthString = dateOfBirthEditText.getText().toString();
		nameString = nameEditText.getText().toString();
		// All three fields must be non-empty to reach takeAction. Whitespace-only text counts as
		// non-empty.
		if (nidString == null || nidString.isEmpty() || dateOfBirthString == null
				|| dateOfBirthString.isEmpty() || nameString == null
				|| nameString.isEmpty()) {
			Toast.makeText(
					mContext,
					mContext.getResources().getString(
							R.string.notSufficientData), Toast.LENGTH_LONG)
					.show();
		} else {
			commonTaskHandler.takeAction(mContext, nidString, dateOfBirthString,
					nameString);
		}
	}

	// The method that displays the popup.
	private void showHelpPopup(final Activity context) {
		try {
			// Inflate the help_desk layout
			LayoutInflater layoutInflater = (LayoutInflater) context
					.getSystemService(LAYOUT_INFLATER_SERVICE);
			View popupView = layoutInflater.inflate(R.layout.help_desk, null);

			// Creating the PopupWindow
			popupWindow = new PopupWindow(popupView,
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT, true);
			popupWindow.setContentView(popupView);
			popupWindow.setFocusable(true);
			popupWindow.setTouchable(true);
			popupWindow.showAtLocation(popupView, Gravity.CENTER,
					0 /* X */, 0 /* Y */);

			// Buttons of the PopupWindow
			Button close = popupView.findViewById(R.id.registrationButton);
			close.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
					// Clearing the field is enough for a later open, because each call to
					// showHelpPopup builds a new window.
					popupWindow = null;
				}
			});

			// Buttons of the PopupWindow
			Button button = popupView.findViewById(R.id.settingsButton);
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the system Settings screen with request code 0, then closes the help
					// window.
					startActivityForResult(new Intent(
							android.provider.Settings.ACTION_SETTINGS), 0);
					popupWindow.dismiss();
					popupWindow = null;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initAd() {
		// The same AdRequest is used for both the banner and the interstitial.
		adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		mInterstitialAd = new InterstitialAd(mContext);
		mInterstitialAd.setAdUnitId(mContext.getResources().getString(
				R.string.popupAdmobKey));
		mInterstitialAd.loadAd(adRequest);
	}

	private void invokePopupAd() {
		// Shows the interstitial only if it has finished loading; otherwise nothing is shown.
		if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
			mInterstitialAd.show();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handled items return true; any other item is passed to the superclass.
		boolean returnValue = false;
		switch (item.getItemId()) {
		case R.id.rate_app:
			CommonTaskHandler.getInstance().rateThisApp(getPackageName(), this);
			returnValue = true;
			break;

		case R.id.about_app:
			CommonTaskHandler.getInstance().aboutUs(this);
			returnValue = true;
			break;

		default:
			returnValue = super.onOptionsItemSelected(item);
			break;
		}

		return returnValue;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Visibility is only ever set to GONE here, so once hidden the banner stays hidden for
		// this activity instance.
		if (!commonTaskHandler.isDeviceConnectedToInternet(mContext)) {
			mAdView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Speech is stopped and an open help window closed before the screen goes away so the
		// shared engine does not keep talking, then an interstitial is shown if one is ready.
		commonTaskHandler.stopReadingMyTextIfRunning();
		// The field is null after either popup button closes the window, so dismiss is called only
		// on a window that has not been closed that way.
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
		invokePopupAd();
		super.onDestroy();
	}

}
