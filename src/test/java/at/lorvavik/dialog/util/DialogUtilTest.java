/*
 * Tests the dialog helpers as GratiZone and the plain activity call them: the EULA, start,
 * legal-notice, rate, memes, contact and paid-version dialogs, external-activity launching, store
 * links and ad placement. Each test drives the real dialogs through Robolectric shadows, clicks
 * their buttons or list items and then checks the stored preferences or the next started intent.
 * Whether a dialog appeared is judged by comparing ShadowAlertDialog's latest dialog before and
 * after a call. newProcess runs before each test and again inside the startup test, resetting
 * DialogUtil's static show flag and rebuilding the activity.
 */
package at.lorvavik.dialog.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Arrays;

import at.lorvavik.free.books.GratiZone;
import at.lorvavik.server.WRSScanner;

/**
 * The dialog library as the app calls it.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogUtilTest {
	/**
	 * One day in milliseconds (24 · 60 · 60 · 1000), used to set acceptance times a given number
	 * of days back.
	 */
	private static final long DAY = 86400000L;
	private Activity activity;
	private SharedPreferences prefs;
	private String version;

	@Before
	public void newProcess() throws Exception {
		// a new process: the start dialog may show again
		Field show = DialogUtil.class.getDeclaredField("show");
		show.setAccessible(true);
		// The null receiver works because show is a static field; writing true undoes a start
		// dialog already shown by an earlier test in the same JVM.
		show.setBoolean(null, true);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		// Read from DialogUtil itself so the preference keys built below, such as "eula" +
		// version, match the keys the dialogs write.
		version = DialogUtil.getApplicationVersion(activity);
	}

	/**
	 * Tests record this before a call and use assertSame afterwards to prove that the call opened
	 * no new dialog.
	 */
	private static AlertDialog latest() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Idling the main looper runs work the click handler posted, so preference writes and
		// started intents exist before the assertions.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String content(Dialog dialog) {
		return ((TextView) dialog.findViewById(R.id.content)).getText().toString();
	}

	/**
	 * Each call removes one intent from the shadow's queue, so calls must follow the order in
	 * which the intents were started.
	 */
	private Intent next() {
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void eulaAtStartUntilAcceptedForThisVersion() {
		GratiZone app = Robolectric.buildActivity(GratiZone.class).setup().get();
		AlertDialog eula = null;
		// GratiZone may show other dialogs at start, so the EULA is found by its title rather than
		// taken as the latest; the last match wins.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (app.getString(R.string.eula_title).equals(shadowOf((AlertDialog) dialog).getTitle())) {
				eula = (AlertDialog) dialog;
			}
		}
		assertNotNull(eula);
		// Not cancelable, so back cannot dismiss it without a choice.
		assertFalse(shadowOf(eula).isCancelable());
		click(eula, DialogInterface.BUTTON_POSITIVE);
		// Accepting clears the per-version eula flag and stamps both acceptance times that the
		// rate and memes dialogs later count days from.
		assertFalse(prefs.getBoolean("eula" + version, true));
		assertTrue(prefs.getLong("accept" + version, 0) > 0);
		assertTrue(prefs.getLong("accept-memes" + version, 0) > 0);
		AlertDialog before = latest();
		// Once accepted for this version, a further call shows nothing and the latest dialog stays
		// the same object.
		DialogUtil.showEULA(app);
		assertSame(before, latest());
	}

	@Test
	public void refusingTheEulaFinishes() {
		DialogUtil.showEULA(activity);
		click(latest(), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void startupOncePerVersionUnlessTickedAlwaysFromContact() throws Exception {
		DialogUtil.showStartup(activity, true);
		AlertDialog startup = latest();
		assertEquals(View.VISIBLE, startup.findViewById(R.id.showagain).getVisibility());
		((android.widget.CheckBox) startup.findViewById(R.id.showagain)).setChecked(true);
		click(startup, DialogInterface.BUTTON_POSITIVE);
		assertFalse(prefs.getBoolean(version, true));
		// Resets the static flag and rebuilds the activity, so only the stored version key can
		// keep the dialog from showing again.
		newProcess();
		AlertDialog before = latest();
		DialogUtil.showStartup(activity, true);
		assertSame(before, latest());

		// False is the call made from the contact list: it shows even after the tick and hides the
		// show-again box.
		DialogUtil.showStartup(activity, false);
		AlertDialog again = latest();
		assertNotSame(before, again);
		assertEquals(View.GONE, again.findViewById(R.id.showagain).getVisibility());
		again.findViewById(R.id.imageDonate).performClick();
		// The donate image opens the URL held in the startup_donate string.
		assertEquals(activity.getString(R.string.startup_donate), next().getDataString());
	}

	@Test
	public void legalNoticeFromBothMenusHoldsNoticeMoreAppsAndEula() {
		for (Class<? extends Activity> screen : Arrays.asList(GratiZone.class, WRSScanner.class)) {
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
			AlertDialog before = latest();
			shadowOf(controller.get()).clickMenuItem(R.id.menu_legal_notice);
			// Each screen is torn down before the next is built; its legal-notice dialog is still
			// the latest one recorded.
			controller.pause().stop().destroy();
			assertNotSame(before, latest());
			String text = content(latest());
			assertTrue(text.contains(activity.getString(R.string.legal_notice_content)));
			assertTrue(text.contains("More apps"));
			assertTrue(text.contains(activity.getString(R.string.eula_title)));
		}
	}

	@Test
	public void rateAfterSevenDaysOncePerVersion() {
		// Six days is under the seven-day threshold and shows nothing; eight days at 149 is past
		// it and shows the dialog.
		prefs.edit().putLong("accept" + version, System.currentTimeMillis() - 6 * DAY).commit();
		AlertDialog before = latest();
		DialogUtil.showRateDialog(activity);
		assertSame(before, latest());
		prefs.edit().putLong("accept" + version, System.currentTimeMillis() - 8 * DAY).commit();
		DialogUtil.showRateDialog(activity);
		AlertDialog rate = latest();
		assertNotSame(before, rate);
		// Showing the dialog sets the rate flag at once, so the third call at 156 shows nothing,
		// even though the dialog was answered.
		assertTrue(prefs.getBoolean("rate" + version, false));
		click(rate, DialogInterface.BUTTON_POSITIVE);
		assertEquals(Market.PLAY_STORE + activity.getPackageName(), next().getDataString());
		DialogUtil.showRateDialog(activity);
		assertSame(rate, latest());
	}

	@Test
	public void memesAfterThreeDaysDoWhatTheyOffer() {
		// Two days is under the three-day threshold; four days is past it.
		prefs.edit().putLong("accept-memes" + version, System.currentTimeMillis() - 2 * DAY).commit();
		AlertDialog before = latest();
		DialogUtil.showMemes(activity);
		assertSame(before, latest());
		prefs.edit().putLong("accept-memes" + version, System.currentTimeMillis() - 4 * DAY).commit();
		DialogUtil.showMemes(activity);
		AlertDialog memes = latest();
		// Four offers: store page, rate, the gengo_link page and a mail chooser. The clicks below
		// check each one in that order.
		assertEquals(4, memes.getListView().getAdapter().getCount());
		shadowOf(memes).clickOnItem(0);
		assertEquals(Market.PLAY_STORE + activity.getPackageName(), next().getDataString());
		shadowOf(memes).clickOnItem(1);
		// The rate offer sets the same flag that the rate dialog sets, so that dialog will not
		// appear afterwards.
		assertTrue(prefs.getBoolean("rate" + version, false));
		assertEquals(Market.PLAY_STORE + activity.getPackageName(), next().getDataString());
		shadowOf(memes).clickOnItem(2);
		assertEquals(activity.getString(R.string.gengo_link), next().getDataString());
		shadowOf(memes).clickOnItem(3);
		Intent mail = next().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("mailto:" + activity.getString(R.string.contact_3), mail.getDataString());
		// Showing the memes restamps their acceptance time to now, so the call at 181 falls under
		// three days again and shows nothing.
		assertTrue(System.currentTimeMillis() - prefs.getLong("accept-memes" + version, 0) < DAY);
		DialogUtil.showMemes(activity);
		assertSame(memes, latest());
	}

	@Test
	public void contactChoices() {
		DialogUtil.showContact(activity);
		AlertDialog contact = latest();
		// Eight entries; the clicks below check items 0, 3, 5, 6 and 7.
		assertEquals(8, contact.getListView().getAdapter().getCount());
		shadowOf(contact).clickOnItem(0);
		assertEquals(activity.getString(R.string.contact_0), next().getDataString());
		shadowOf(contact).clickOnItem(3);
		Intent mail = next().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("mailto:" + activity.getString(R.string.contact_3), mail.getDataString());
		// The mail subject ends with "v" and the app version.
		assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).endsWith("v" + version));
		shadowOf(contact).clickOnItem(5);
		// Built from the current store prefix in Market.market plus the contact_5 string.
		assertEquals(Market.market + activity.getString(R.string.contact_5), next().getDataString());
		shadowOf(contact).clickOnItem(6);
		// Item 6 opens the start dialog in its contact form, with the show-again box hidden.
		assertEquals(View.GONE, latest().findViewById(R.id.showagain).getVisibility());
		shadowOf(contact).clickOnItem(7);
		assertTrue(content(latest()).contains(activity.getString(R.string.legal_notice_content)));
	}

	@Test
	public void proDialogOnlyForAnotherPackage() {
		// For the app's own package nothing is shown and the call returns false.
		assertFalse(DialogUtil.showPRODialog(activity, activity.getPackageName(), null));
		assertTrue(DialogUtil.showPRODialog(activity, "at.example.pro", "Twice the books"));
		AlertDialog pro = latest();
		// The caller's text leads the dialog content.
		assertTrue(content(pro).startsWith("Twice the books"));
		click(pro, DialogInterface.BUTTON_POSITIVE);
		assertEquals(Market.PLAY_STORE + "at.example.pro", next().getDataString());
	}

	@Test
	public void externalActivityFirstThatStartsElseOfferTheStore() {
		// Without activity checking, Robolectric lets any start succeed, so the first candidate is
		// started and no offer is made.
		DialogUtil.startExternalActivity("at.example.reader.Main", activity, "at.example.viewer.Main", "at.example.reader.Main");
		Intent started = next();
		assertEquals("at.example.viewer.Main", started.getComponent().getClassName());

		// With checking on, unresolved components fail to start, so every candidate fails and the
		// store offer appears.
		shadowOf(activity.getApplication()).checkActivities(true);
		AlertDialog before = latest();
		DialogUtil.startExternalActivity("at.example.reader.Main", activity, "at.example.viewer.Main");
		AlertDialog offer = latest();
		assertNotSame(before, offer);
		// Turned off again so that the store intent started by the button is recorded instead of
		// failing.
		shadowOf(activity.getApplication()).checkActivities(false);
		click(offer, DialogInterface.BUTTON_POSITIVE);
		// The store package is the first argument without its last segment:
		// "at.example.reader.Main" gives "at.example.reader".
		assertEquals(Market.PLAY_STORE + "at.example.reader", next().getDataString());
	}

	@Test
	public void marketLinksIconAndShare() {
		assertEquals("market://search?q=pub:ExamplePublisher", Market.getMoreAppsLink(activity));
		assertEquals(R.drawable.icon_market_play, Market.getIcon());
		Market.share(activity);
		Intent chooser = next();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Market.PLAY_STORE_3 + activity.getPackageName(), share.getStringExtra(Intent.EXTRA_TEXT));
		// Market.market is static and shared by every test, so the finally block restores the Play
		// Store value.
		Market.market = Market.AMAZON_APPSTORE;
		try {
			assertEquals(R.drawable.icon_market_amazon, Market.getIcon());
			assertTrue(Market.getMoreAppsLink(activity).endsWith(activity.getPackageName() + "&showAll=1"));
		} finally {
			Market.market = Market.PLAY_STORE;
		}
	}

	/** An activity of one of the paid packages. */
	public static class ProActivity extends Activity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			LinearLayout container = new LinearLayout(this);
			container.setId(R.id.adContainer);
			setContentView(container);
		}

		@Override
		public String getPackageName() {
			// ADder.isPro accepts this name as a paid package, as adUnlessPro asserts.
			return "AT.lorvavik.homemedia";
		}
	}

	@Test
	public void adUnlessPro() {
		GratiZone app = Robolectric.buildActivity(GratiZone.class).setup().get();
		LinearLayout container = (LinearLayout) app.findViewById(R.id.adContainer);
		assertEquals(1, container.getChildCount());
		assertTrue(container.getChildAt(0) instanceof AdView);
		assertFalse(ADder.isPro(app));

		ProActivity pro = Robolectric.buildActivity(ProActivity.class).setup().get();
		assertTrue(ADder.isPro(pro));
		ADder.adAdvertisment(pro);
		assertEquals(0, ((LinearLayout) pro.findViewById(R.id.adContainer)).getChildCount());
	}
}
