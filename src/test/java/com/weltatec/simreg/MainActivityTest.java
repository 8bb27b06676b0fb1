/*
 * Drives MainActivity under Robolectric: each test starts from a freshly built activity whose
 * start-up work has been run off the main looper and whose SMS record has been cleared. The
 * private helpers type into fields, click and then drain the looper, and read back what the
 * activity produced through Robolectric's shadows: the help popup, the speech engine, dialogs,
 * sent SMS, toasts and started intents. The tests cover reading the ID aloud, the date picker, the
 * confirm-then-SMS registration, the help popup, the rate and about menu items, and how the banner
 * and speech engine follow the lifecycle.
 */
package com.weltatec.simreg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Kept beside the activity so a test can later drive the lifecycle itself, as the last test
	 * does with pause, resume and destroy.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	@Before
	public void setUp() {
		// setup() takes the activity through create, start and resume and makes it visible, so
		// views and the toolbar menu exist before any test runs.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		// Runs whatever start-up posted to the main looper, so every test begins from a settled
		// screen.
		idle();
		// Makes lastSms() return null until a test actually sends a message.
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
	}

	private static void idle() {
		// Under Robolectric's paused looper, posted work runs only when the looper is idled like
		// this.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void type(int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * Idling after each click lets any work the click handler posted finish before the test
	 * asserts on it.
	 */
	private void click(int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	private PopupWindow helpWindow() {
		// The most recent popup shown anywhere in the application, or null if none has been shown.
		return shadowOf(activity.getApplication()).getLatestPopupWindow();
	}

	private ShadowTextToSpeech pressSpeakAndInitEngine(String id) {
		type(R.id.nidEditText, id);
		click(R.id.speakButton);
		// The engine is created by the button press, so its instance is fetched only after the
		// click.
		ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		// The shadow engine never calls its init listener by itself; firing it by hand with
		// SUCCESS is what lets the activity go on to speak.
		tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
		return tts;
	}

	/**
	 * Fills all three fields and presses register; the cast holds because the confirmation is a
	 * support-library AlertDialog.
	 */
	private AlertDialog fillAllAndRegister() {
		type(R.id.nidEditText, "5031");
		type(R.id.dateOfBirthEditText, "05 Mar 1985");
		type(R.id.nameEditText, "Rahim");
		click(R.id.registrationButton);
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private ShadowSmsManager.TextSmsParams lastSms() {
		return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
	}

	@Test
	public void startShowsToolbarMenuAndHelpWindow() {
		Toolbar toolbar = activity.findViewById(R.id.toolBar);
		assertEquals(activity.getString(R.string.app_name), toolbar.getTitle());
		assertNotNull(toolbar.getMenu().findItem(R.id.rate_app));
		assertNotNull(toolbar.getMenu().findItem(R.id.about_app));
		// The help popup is already up right after start, with no click.
		assertTrue(helpWindow().isShowing());
	}

	@Test
	public void speakReadsIdOneCharacterAtATime() {
		ShadowTextToSpeech tts = pressSpeakAndInitEngine("5031");
		// "5031" gives four separate utterances, one per character, in US English.
		assertEquals(Arrays.asList("5", "0", "3", "1"), tts.getSpokenTextList());
		assertEquals(Locale.US, tts.getCurrentLanguage());
		assertEquals(activity.getString(R.string.nidMatchToast), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void speakWithEmptyIdSpeaksNothing() {
		ShadowTextToSpeech tts = pressSpeakAndInitEngine("");
		// An empty ID gives no utterance at all, and the toast says there is nothing to play.
		assertEquals(Collections.emptyList(), tts.getSpokenTextList());
		assertEquals(activity.getString(R.string.noNidToPlay), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void dateFieldOpensPickerAt1990AndWritesChosenDate() {
		click(R.id.dateOfBirthEditText);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		DatePicker datePicker = picker.getDatePicker();
		// Months are zero-based here, so 1990, 0, 1 is 1 January 1990.
		assertEquals(Arrays.asList(1990, 0, 1),
				Arrays.asList(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth()));
		// Month 2 is March, so the field must read "05 Mar 1985": day padded to two digits, short
		// month name, four-digit year.
		picker.updateDate(1985, 2, 5);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("05 Mar 1985",
				((EditText) activity.findViewById(R.id.dateOfBirthEditText)).getText().toString());
	}

	@Test
	public void registerConfirmsThenSendsSms() {
		AlertDialog dialog = fillAllAndRegister();
		TextView message = dialog.findViewById(android.R.id.message);
		// One "hint: value" line per field, joined by newlines, in ID, birth date, name order.
		assertEquals(activity.getString(R.string.nidHint) + ": 5031\n"
				+ activity.getString(R.string.dateOfBirthHint) + ": 05 Mar 1985\n"
				+ activity.getString(R.string.nameHint) + ": Rahim", message.getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("1600", lastSms().getDestinationAddress());
		// The SMS body is the three values joined by ", " in the same order as the dialog.
		assertEquals("5031, 05 Mar 1985, Rahim", lastSms().getText());
		assertEquals(activity.getString(R.string.regConfirmation), ShadowToast.getTextOfLatestToast());
	}

	/** An SmsManager whose send fails as it does on a phone without the SEND_SMS permission. */
	@Implements(SmsManager.class)
	public static class ShadowSmsManagerWithoutPermission extends ShadowSmsManager {
		@Implementation
		@Override
		protected void sendTextMessage(String destinationAddress, String scAddress, String text,
				PendingIntent sentIntent, PendingIntent deliveryIntent) {
			throw new SecurityException("Sending SMS message: no android.permission.SEND_SMS");
		}
	}

	@Test
	@Config(shadows = ShadowSmsManagerWithoutPermission.class)
	public void registerShowsNoConfirmationWhenSmsFails() {
		fillAllAndRegister().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// No toast at all; and since the SecurityException did not fail the test, it never escaped
		// the click handling.
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void registerNeedsAllFieldsAndNoSendsNothing() {
		type(R.id.nidEditText, "5031");
		type(R.id.dateOfBirthEditText, "05 Mar 1985");
		// The name is still empty here, so the activity must refuse with a toast and open no
		// dialog.
		click(R.id.registrationButton);
		assertEquals(activity.getString(R.string.notSufficientData), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());

		AlertDialog dialog = fillAllAndRegister();
		// The negative button must close the dialog and leave the SMS record empty.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(dialog.isShowing());
		assertNull(lastSms());
	}

	@Test
	public void helpWindowOpensSettingsAndCloses() {
		// This view sits in the popup's own layout and shares its id with the main screen's
		// button, so it has to be looked up in the popup's content view.
		helpWindow().getContentView().findViewById(R.id.registrationButton).performClick();
		assertFalse(helpWindow().isShowing());

		click(R.id.helpButton);
		PopupWindow help = helpWindow();
		assertTrue(help.isShowing());
		help.getContentView().findViewById(R.id.settingsButton).performClick();
		assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
		assertFalse(help.isShowing());
	}

	@Test
	public void rateOpensStoreListing() {
		shadowOf(activity).clickMenuItem(R.id.rate_app);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// The store listing is a market URI built from the package name.
		assertEquals("market://details?id=com.weltatec.simreg", intent.getDataString());
	}

	@Test
	public void rateFallsBackToWebPageWhereNoStoreApp() {
		String page = "http://play.google.com/store/apps/details?id=com.weltatec.simreg";
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "Browser";
		shadowOf(activity.getPackageManager())
				.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(page)), browser);
		// With activity checks on, startActivity fails for any intent nothing resolves; only the
		// web page is registered, so the market intent fails and the activity has to fall back to
		// the web listing.
		shadowOf(activity.getApplication()).checkActivities(true);
		shadowOf(activity).clickMenuItem(R.id.rate_app);
		assertEquals(page, shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void aboutDialogClosesOnButton1() {
		shadowOf(activity).clickMenuItem(R.id.about_app);
		Dialog about = ShadowDialog.getLatestDialog();
		assertTrue(about.isShowing());
		// R.id.button1 is the app's own id from the about layout, not android.R.id.button1.
		about.findViewById(R.id.button1).performClick();
		assertFalse(about.isShowing());
	}

	@Test
	public void offlineResumeHidesBannerAndDestroyStopsSpeech() {
		View banner = activity.findViewById(R.id.adView);
		assertEquals(View.VISIBLE, banner.getVisibility());
		// A null network info means no active network; the banner is hidden only when the activity
		// checks again on resume.
		shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		controller.pause().resume();
		assertEquals(View.GONE, banner.getVisibility());

		ShadowTextToSpeech tts = pressSpeakAndInitEngine("5031");
		// Destroying the activity must shut down the speech engine it created.
		controller.pause().stop().destroy();
		assertTrue(tts.isShutdown());
	}
}
