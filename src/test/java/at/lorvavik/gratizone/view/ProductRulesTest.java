/*
 * Checks the plain rules behind the result pages, mostly through static calls. It covers how a
 * database is picked from a country and language or from a name, and which form boxes show for a
 * product and database. It also covers how a result link is assembled, how the image-quality
 * setting is bounded, how a runtime is formatted, and how the hit bar's maximum and value are kept
 * positive. Each test stands alone, and the hit-bar test puts its static maximum back before it
 * ends.
 */
package at.lorvavik.gratizone.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Spinner;

import org.robolectric.RuntimeEnvironment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import at.lorvavik.free.books.AppRule;
import at.lorvavik.free.books.GratiZone;
import at.lorvavik.free.books.R;
import at.lorvavik.gratizone.data.Database;
import at.lorvavik.gratizone.data.MP3;
import at.lorvavik.gratizone.data.ProductEnum;
import at.lorvavik.gratizone.util.ImageQuality;
import at.lorvavik.gratizone.util.URLUtil;

/**
 * The rules the result pages rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductRulesTest {
	@Rule
	public AppRule app = new AppRule();

	@Test
	public void databaseByCountryAndName() {
		assertEquals(Database.UK, Database.getDBByCountry("GB", "en"));
		assertEquals(Database.DE, Database.getDBByCountry("at", "de"));
		// "FR" in capitals still picks FR, while "pl" with "pl" matches no database and falls back
		// to UK.
		assertEquals(Database.FR, Database.getDBByCountry("pl", "FR"));
		assertEquals(Database.UK, Database.getDBByCountry("pl", "pl"));
		assertEquals(Database.JP, Database.getDBByCountry("jp", "ja"));
		assertEquals(Database.COM, Database.getDBByCountry("us", "en"));
		assertEquals(Database.DE, Database.getDBByName("DE"));
		// An unknown name gives DEFAULT rather than null.
		assertEquals(Database.DEFAULT, Database.getDBByName("xx"));
		assertTrue(Database.DE.hasExcerpt() && !Database.COM.hasExcerpt());
		assertTrue(!Database.DEFAULT.hasProduct(Database.HAS_EBOOK) && Database.COM.hasProduct(Database.HAS_MP3));
	}

	@Test
	public void formSwitchesBoxesByProductAndDatabase() {
		Context context = RuntimeEnvironment.getApplication();
		// The database is stored before the activity is built, so the form reads "de" when it is
		// created and shows the excerpt and length boxes.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("db", "de").commit();
		final GratiZone activity = Robolectric.buildActivity(GratiZone.class).setup().get();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.checkExtract).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.lengthBox).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.runtimeBox).getVisibility());

		((Spinner) activity.findViewById(R.id.spinnerProduct)).setSelection(1);
		// The runtime box appears only after the selection event has run, so the test waits on it
		// instead of checking at once.
		AppRule.await(new AppRule.Condition() {
			public boolean holds() {
				return activity.findViewById(R.id.runtimeBox).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(View.GONE, activity.findViewById(R.id.checkExtract).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.languageBox).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.typeBox).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.lengthBox).getVisibility());
		// Position 1 of the product spinner is stored as "mp3".
		assertEquals("mp3", PreferenceManager.getDefaultSharedPreferences(context).getString("product", ""));
	}

	@Test
	public void resultLinkCarriesEveryParameter() {
		// The arguments map, in order, to db, product, search, sort, genre, lang, type, minpage,
		// minrun, extract and excerpt. The last one, true, is written as excerpt=1, while extract
		// keeps the word false.
		String url = URLUtil.getResultLink(Database.DE, ProductEnum.MP3, "faust", "likes", "3", "2", 1, 100, 600, false, true);
		assertEquals(URLUtil.HOST + "functions/get.php?db=de&product=mp3&sort=likes&search=faust&genre=3&lang=2&type=1"
				+ "&minpage=100&minrun=600&extract=false&excerpt=1", url);
	}

	@Test
	public void imageQualityIsClamped() {
		Context context = RuntimeEnvironment.getApplication();
		// With no setting stored, the one-argument call gives 1.
		assertEquals(1, ImageQuality.getImageQuality(context));
		// A default of -5 is raised to 0.
		assertEquals(0, ImageQuality.getImageQuality(context, -5));
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("image_quality", "2").commit();
		assertEquals(2, ImageQuality.getImageQuality(context, 1));
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("image_quality", "big").commit();
		// A stored value that is not a number falls back to the default passed in.
		assertEquals(1, ImageQuality.getImageQuality(context, 1));
	}

	@Test
	public void runtimeShowsHoursFromOneHour() {
		MP3 mp3 = new MP3();
		// 125 seconds is 2 minutes 5 seconds, shown without an hour field.
		mp3.setRuntime(125);
		assertEquals("02:05", mp3.getRuntime());
		// 3725 seconds is 1 hour, 2 minutes and 5 seconds, so the hour field appears.
		mp3.setRuntime(3725);
		assertEquals("01:02:05", mp3.getRuntime());
	}

	@Test
	public void hitViewMaxNeverZeroNorNegative() {
		// Zero becomes 1 and a negative maximum becomes its magnitude, so MAX stays at least 1.
		HitView.setMax(0);
		assertEquals(1, HitView.MAX);
		HitView.setMax(-50);
		assertEquals(50, HitView.MAX);
		HitView view = new HitView(RuntimeEnvironment.getApplication());
		// A negative value is made positive the same way.
		view.setVal(-30);
		assertEquals(30, view.val);
		// MAX is static and shared, so it is set back to 100 for later tests.
		HitView.setMax(100);
	}
}
