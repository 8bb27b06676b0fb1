/*
 * Keeps one shared instance per process that gives the screens common helpers: reading text aloud,
 * a confirmation dialog that sends the entered details as one SMS, a store link, an about dialog
 * and a network check. The only mutable state is the TextToSpeech engine field. readMyText always
 * shuts down the previous engine through stopReadingMyTextIfRunning before it creates a new one,
 * so callers should also call that method when their screen goes away. takeAction only builds and
 * shows the dialog; the text is sent from the positive button through sendSMS, and its result
 * decides whether the confirmation toast appears. rateThisApp, aboutUs,
 * isDeviceConnectedToInternet and sendSMS catch any exception and print it instead of passing it
 * on.
 */
package com.weltatec.simreg;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.speech.tts.TextToSpeech;
import android.support.v7.app.AlertDialog;
import android.telephony.SmsManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.util.Locale;

public class CommonTaskHandler {

	/**
	 * Created on the first getInstance call and kept in a static field for the life of the
	 * process.
	 */
	private static CommonTaskHandler commonTaskHandler = null;
	/**
	 * The engine that is currently speaking, or null when none exists; each readMyText call
	 * replaces it.
	 */
	private TextToSpeech textToSpeech;
	/**
	 * Fixed destination address passed to sendSMS for every registration text.
	 */
	private final String smsSendTo = "1600";

	/**
	 * Returns the one shared instance, creating it on the first call.
	 */
	public static CommonTaskHandler getInstance() {
		if (commonTaskHandler == null) {
			commonTaskHandler = new CommonTaskHandler();
		}
		return commonTaskHandler;
	}

	public void readMyText(final Context mContext, final String textToRead) {
		// Shutting down the old engine first keeps two engines from speaking over each other.
		stopReadingMyTextIfRunning();
		// The engine initialises asynchronously and speech is queued only in onInit, so the toast
		// below appears before anything is spoken.
		textToSpeech = new TextToSpeech(mContext,
				new TextToSpeech.OnInitListener() {
					@Override
					public void onInit(int status) {
						if (status != TextToSpeech.ERROR) {
							textToSpeech.setLanguage(Locale.US);
							if (textToRead != null && !textToRead.isEmpty()) {
								// Read the text one character at a time with a pause after each
								for (Character character : textToRead
										.toCharArray()) {
									// QUEUE_ADD appends to the queue, so characters and pauses
									// play in order. For "123" the queue is "1", 1000 ms silence,
									// "2", silence, "3", silence.
									textToSpeech.speak(character.toString(),
											TextToSpeech.QUEUE_ADD, null);
									textToSpeech.playSilence(1000,
											TextToSpeech.QUEUE_ADD, null);
								}
							}
						}
					}
				});
		// Uses the same null-or-empty test as the speech loop: empty text gets the short
		// noNidToPlay toast and nothing is spoken.
		if (textToRead != null && !textToRead.isEmpty()) {
			Toast.makeText(
					mContext,
					mContext.getResources().getString(R.string.nidMatchToast),
					Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(
					mContext,
					mContext.getResources().getString(R.string.noNidToPlay),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Does nothing when no engine exists; afterwards the field is null, so a second call is a
	 * no-op.
	 */
	public void stopReadingMyTextIfRunning() {
		if (textToSpeech != null) {
			textToSpeech.stop();
			textToSpeech.shutdown();
			textToSpeech = null;
		}
	}

	public void takeAction(final Context mContext, final String nidString,
			final String dateOfBirthString, final String nameString) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.DialogTheme);

		builder.setCancelable(true);

		builder.setTitle(mContext.getResources().getString(
				R.string.surityPrompt));

		// Builds three "label: value" lines, one each for the ID, the date of birth and the name.
		String messageToView = mContext.getResources().getString(
				R.string.nidHint)
				+ ": "
				+ nidString
				+ "\n"
				+ mContext.getResources().getString(R.string.dateOfBirthHint)
				+ ": "
				+ dateOfBirthString
				+ "\n"
				+ mContext.getResources().getString(R.string.nameHint)
				+ ": "
				+ nameString;
		builder.setMessage(messageToView);

		builder.setNegativeButton(
				mContext.getResources().getString(R.string.no),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		builder.setPositiveButton(
				mContext.getResources().getString(R.string.yes),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						// Joins the three values with a comma and a space, for example "123, 01
						// Jan 1990, A".
						String finalSMSString = nidString + ", "
								+ dateOfBirthString + ", " + nameString;
						// The confirmation shows only when sendSMS reports the text was handed on.
						if (!sendSMS(smsSendTo, finalSMSString)) {
							return;
						}
						Toast.makeText(
								mContext,
								mContext.getResources().getString(
										R.string.regConfirmation),
								Toast.LENGTH_LONG).show();
					}
				});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * Sends one text with no sent or delivery intents. Any exception is printed, and false is
	 * returned.
	 */
	private boolean sendSMS(String phoneNumber, String smsBody) {
		try {
			SmsManager smsManager = SmsManager.getDefault();
			// With null sent and delivery intents no report comes back, so true only means the
			// call returned without an exception.
			smsManager.sendTextMessage(phoneNumber, null, smsBody, null, null);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public void rateThisApp(String packageName, Context nContext) {
		try {
			// Tries the store app's market scheme first; if no activity handles it, the web URL
			// with the same id is opened instead.
			Uri uri = Uri.parse("market://details?id="
					+ nContext.getPackageName());
			Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
			try {
				nContext.startActivity(goToMarket);
			} catch (ActivityNotFoundException e) {
				nContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse("http://play.google.com/store/apps/details?id="
								+ nContext.getPackageName())));
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Shown when the fallback also fails or anything else in the block throws.
			Toast.makeText(nContext, "App not found.", Toast.LENGTH_LONG)
					.show();
		}
	}

	public void aboutUs(Context nContext) {
		try {
			LayoutInflater factory = LayoutInflater.from(nContext);
			final View view = factory.inflate(R.layout.about_us, null);
			AlertDialog.Builder builder = new AlertDialog.Builder(nContext, R.style.DialogTheme);
			builder.setView(view);
			final AlertDialog alertDialog = builder.create();
			// The button with id button1 inside the inflated about_us view is the only control
			// here that dismisses the dialog.
			Button closeButton = view.findViewById(R.id.button1);
			closeButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					alertDialog.dismiss();
				}
			});
			alertDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean isDeviceConnectedToInternet(Context nContext) {
		try {
			ConnectivityManager cm = (ConnectivityManager) nContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = cm.getActiveNetworkInfo();
			// A network that is still connecting counts as connected; a null NetworkInfo or an
			// exception yields false.
			if (netInfo != null && netInfo.isConnectedOrConnecting()) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;

	}

}
