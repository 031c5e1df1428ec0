/*
 * Robolectric tests of the app of day. Two tests start GratiZone with the German database preset.
 * They wait until AppOfDayUtil stores its fetch time, then check whether the app-of-day dialog
 * came up and what its buttons do. The other tests exercise the hourly fetch rule, the ASIN
 * comparison and the XML handler directly. All of them share the default preferences.
 */
package at.lorvavik.appofday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Xml;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;

import at.lorvavik.free.books.AppRule;
import at.lorvavik.free.books.GratiZone;
import at.lorvavik.free.books.R;

/**
 * The app of the day, fetched from the catalogue replacement's https host.
 */
@RunWith(RobolectricTestRunner.class)
public class AppOfDayTest {
	@Rule
	public AppRule app = new AppRule();
	private SharedPreferences prefs;

	@Before
	public void germanDatabase() {
		// db is the key GratiZone.onCreate reads, so the request does not depend on the test
		// machine's locale.
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		prefs.edit().putString("db", "de").commit();
	}

	private AlertDialog awaitAppOfDay(final GratiZone activity) {
		// The stored fetch time marks a finished fetch, whether or not it showed a dialog.
		AppRule.await(new AppRule.Condition() {
			public boolean holds() {
				return prefs.contains(AppOfDayUtil.APP_OF_DAY_TIME);
			}
		});
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Other startup dialogs may be the latest one, so this returns null unless the latest
		// dialog's title is the app-of-day title.
		return activity.getString(R.string.free_app_of_day).equals(shadowOf(dialog).getTitle()) ? dialog : null;
	}

	@Test
	public void newAppShowsOnceAndGetItNowOpensItsLink() {
		// setup drives the activity through create, start and resume, so onCreate starts the
		// fetch.
		GratiZone activity = Robolectric.buildActivity(GratiZone.class).setup().get();
		AlertDialog dialog = awaitAppOfDay(activity);
		assertEquals("Sternengarten", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
		TextView price = (TextView) dialog.findViewById(R.id.price);
		assertEquals("1,79 EUR", price.getText().toString());
		// The price must be struck through.
		assertTrue((price.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		final ImageView image = (ImageView) dialog.findViewById(R.id.imageView);
		// The image loads asynchronously, so the test waits until the cover is drawn.
		AppRule.await(new AppRule.Condition() {
			public boolean holds() {
				return AppRule.isCover(image.getDrawable());
			}
		});
		((CheckBox) dialog.findViewById(R.id.noMore)).setChecked(true);
		// With noMore ticked, the positive button must open the app's link and turn the feature
		// off.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the posted work before the started activity is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("https://www.freeapps.example/blog/functions/redirect.php?os=android&db=de&product=&asin=A0D0000001",
				shadowOf(activity).getNextStartedActivity().getDataString());
		assertFalse(AppOfDayUtil.isActive(activity));
	}

	@Test
	public void sameAppAgainShowsNothing() {
		// With the fetched ASIN already saved, the fetch still completes, but no dialog appears.
		prefs.edit().putString(AppOfDayUtil.APP_OF_DAY_ASIN, "A0D0000001").commit();
		GratiZone activity = Robolectric.buildActivity(GratiZone.class).setup().get();
		assertNull(awaitAppOfDay(activity));
	}

	@Test
	public void fetchedOncePerClockHourWhileOn() {
		Context context = RuntimeEnvironment.getApplication();
		// With no fetch time stored, a fetch is due.
		assertTrue(AppOfDayUtil.mustFetchAppOfDay(context));
		long hour = 3600000L;
		// The current time floored to the hour: 10:37 gives 10:00.
		long thisHour = System.currentTimeMillis() / hour * hour;
		prefs.edit().putLong(AppOfDayUtil.APP_OF_DAY_TIME, thisHour).commit();
		// A fetch stamped at the start of this hour blocks another fetch; one millisecond earlier
		// lies in the previous hour and allows it.
		assertFalse(AppOfDayUtil.mustFetchAppOfDay(context));
		prefs.edit().putLong(AppOfDayUtil.APP_OF_DAY_TIME, thisHour - 1).commit();
		assertTrue(AppOfDayUtil.mustFetchAppOfDay(context));
		assertTrue(AppOfDayUtil.isActive(context));
		// turn with false switches the feature off, as the noMore box does.
		AppOfDayUtil.turn(context, false);
		assertFalse(AppOfDayUtil.isActive(context));
	}

	@Test
	public void isNewComparesTheSavedAsin() {
		Context context = RuntimeEnvironment.getApplication();
		AppOfDay aod = new AppOfDay();
		aod.setASIN("A1");
		// The ASIN is new until saveAppOfDay stores it.
		assertTrue(AppOfDayUtil.isNew(context, aod));
		AppOfDayUtil.saveAppOfDay(context, aod);
		assertFalse(AppOfDayUtil.isNew(context, aod));
	}

	@Test
	public void handlerSkipsAmountThatIsNoNumber() throws Exception {
		AppOfDayHandler handler = new AppOfDayHandler();
		// Amount 1.99 is no integer, so the first product keeps amount 0; 200 parses. Products
		// come out in document order.
		String xml = "<AppsOfDay><AppOfDay><ASIN>A1</ASIN><Title>One</Title><Amount>1.99</Amount></AppOfDay>"
				+ "<AppOfDay><ASIN>A2</ASIN><FormattedPrice>$2</FormattedPrice><Amount>200</Amount></AppOfDay></AppsOfDay>";
		Xml.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")), Xml.Encoding.UTF_8, handler);
		assertEquals(2, handler.getProducts().size());
		assertEquals("One", handler.getProducts().get(0).getName());
		assertEquals(0, handler.getProducts().get(0).getAmount());
		assertEquals(200, handler.getProducts().get(1).getAmount());
		assertEquals("$2", handler.getProducts().get(1).getFormattedPrice());
	}
}
