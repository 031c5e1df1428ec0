/*
 * Starts the listing activity and sets its pages. onCreate runs the base setup, the ad and four
 * startup dialogs in a fixed order, then starts the app-of-day fetch. createFragment supplies one
 * fragment per mode constant of the base class. showResults and setBackground let other code turn
 * the pager and swap the backdrop image. prefs and viewPager are inherited fields.
 */
package at.lorvavik.free.books;

import android.os.Bundle;
import android.widget.ImageView;

import java.util.Locale;

import at.lorvavik.appofday.AppOfDayRunnable;
import at.lorvavik.dialog.util.ADder;
import at.lorvavik.dialog.util.DialogUtil;
import at.lorvavik.gratizone.data.Database;
import at.lorvavik.gratizone.data.Product;
import at.lorvavik.gratizone.data.ProductData;
import at.lorvavik.gratizone.product.view.cover.ProductFragmentCover;
import at.lorvavik.gratizone.product.view.grid.ProductFragmentGrid;
import at.lorvavik.gratizone.product.view.list.ProductFragmentList;
import at.lorvavik.gratizone.product.view.search.ProductFragmentSearch;
import at.lorvavik.medialib.media.AbstractMediaFragment;
import at.lorvavik.medialib.media.AbstractMediaLisitingActivity;

/**
 * The launcher activity: the search form on page 0, the results as list, grid or cover on page 1.
 */
public class GratiZone extends AbstractMediaLisitingActivity<Product, ProductData> {
	/**
	 * Handed to the base class through getModeKey.
	 */
	private static final String MODE = "gratizone_mode";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ADder.adAdvertisment(this);

		DialogUtil.showEULA(this);
		DialogUtil.showStartup(this, true);
		DialogUtil.showRateDialog(this);
		DialogUtil.showMemes(this);

		// the database the search form chose, or at the first start the one it will choose
		Locale locale = getResources().getConfiguration().locale;
		// The stored db wins; only without one does the device locale pick the database, through
		// its country and language.
		String db = prefs.getString("db", Database.getDBByCountry(locale.getCountry(), locale.getLanguage()).toString());
		// executeSafe uses the thread pool from API 11 on, so this fetch does not queue behind
		// other AsyncTasks of the app, such as image loads.
		new AppOfDayRunnable(this, db).executeSafe();
	}

	@Override
	protected String getModeKey() {
		return MODE;
	}

	@Override
	protected AbstractMediaFragment<Product> createFragment(int mode) {
		// A mode other than the four constants yields null, so callers must pass only these.
		switch (mode) {
		case SEARCH:
			return new ProductFragmentSearch();
		case LIST:
			return new ProductFragmentList();
		case GRID:
			return new ProductFragmentGrid();
		case COVER:
			// The cover page is built through its factory method, not its constructor.
			return ProductFragmentCover.newInstance();
		default:
			return null;
		}
	}

	/**
	 * Turns the pager to the result page.
	 */
	public void showResults() {
		// Page 1 holds the results; true animates the turn.
		viewPager.setCurrentItem(1, true);
	}

	/**
	 * Needs an ImageView with id background in the activity's layout, or the cast or the call
	 * fails.
	 */
	public void setBackground(int resId) {
		((ImageView) findViewById(R.id.background)).setImageResource(resId);
	}
}
