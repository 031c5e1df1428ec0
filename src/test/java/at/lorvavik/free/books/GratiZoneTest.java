/*
 * Checks GratiZone's start screen and its keep-screen-on setting. Start yields a two-page pager
 * with the search form on page 0 and the result grid on page 1, opens on page 1, and has a
 * two-entry product spinner. A display preference of "1" holds a wake lock while the activity is
 * resumed. Pausing releases the lock, and after "0" is stored, resuming takes it no more.
 */
package at.lorvavik.free.books;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;

import at.lorvavik.gratizone.product.view.grid.ProductFragmentGrid;
import at.lorvavik.gratizone.product.view.search.ProductFragmentSearch;

@RunWith(RobolectricTestRunner.class)
public class GratiZoneTest {

	@Test
	public void startShowsSearchFormAndResultPage() {
		GratiZone activity = Robolectric.buildActivity(GratiZone.class).setup().get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
		assertEquals(2, pager.getAdapter().getCount());
		assertTrue(((android.support.v4.app.FragmentStatePagerAdapter) pager.getAdapter()).getItem(0) instanceof ProductFragmentSearch);
		assertTrue(((android.support.v4.app.FragmentStatePagerAdapter) pager.getAdapter()).getItem(1) instanceof ProductFragmentGrid);
		Spinner product = (Spinner) activity.findViewById(R.id.spinnerProduct);
		assertNotNull(product);
		assertEquals(2, product.getCount());
		assertNotNull(activity.findViewById(R.id.editText));
		assertNotNull(activity.findViewById(R.id.search));
		// The start shows the result page, index 1, not the search form.
		assertEquals(1, pager.getCurrentItem());
	}

	/** The display setting holds the screen on while the app is in front, and "0" holds it no more. */
	@Test
	public void displaySettingKeepsTheScreenOnOnlyWhileSet() {
		android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		prefs.edit().putString("display", "1").commit();
		ActivityController<GratiZone> controller = Robolectric.buildActivity(GratiZone.class).setup();
		// getLatestWakeLock returns the most recently created lock, which is assumed to be the
		// activity's own.
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		controller.pause();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		prefs.edit().putString("display", "0").commit();
		// The setting is read again on resume, so the "0" written while paused takes effect here.
		controller.resume();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}
}
