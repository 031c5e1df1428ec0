/*
 * Drives GratiZone's result pages through the UI against the catalogue replacement that AppRule
 * starts and clears for each test. It covers searching, the grid, list and cover modes, menu
 * navigation, opening and sharing products, likes, refresh, the swipe hint, loading broadcasts and
 * image caching. A fresh GratiZone is built before each test. The result page is found as pager
 * item 1, and the result view is looked up by the id its mode uses. Result counts and names such
 * as "Treasure Island" come from the catalogue replacement's data.
 */
package at.lorvavik.gratizone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;

import at.lorvavik.free.books.AppRule;
import at.lorvavik.free.books.GratiZone;
import at.lorvavik.free.books.GratiZoneImageFetcherUtil;
import at.lorvavik.free.books.R;
import at.lorvavik.gratizone.data.Database;
import at.lorvavik.gratizone.data.Product;
import at.lorvavik.gratizone.data.ProductData;
import at.lorvavik.gratizone.product.view.cover.ProductFragmentCover;
import at.lorvavik.gratizone.product.view.grid.ProductFragmentGrid;
import at.lorvavik.gratizone.product.view.list.ProductFragmentList;
import at.lorvavik.gratizone.util.URLUtil;
import at.lorvavik.medialib.ImageFetcherUtil;
import at.lorvavik.medialib.media.LoadingUtil;

/**
 * The listing's result pages and product actions, reached from GratiZone as a user reaches them.
 */
@RunWith(RobolectricTestRunner.class)
public class ResultPagesTest {
	/**
	 * The rule starts a new catalogue server and empties the shared ProductData before each test,
	 * so results never carry over.
	 */
	@Rule
	public AppRule app = new AppRule();
	private GratiZone activity;

	@Before
	public void start() {
		activity = Robolectric.buildActivity(GratiZone.class).setup().get();
	}

	private ViewPager pager() {
		return (ViewPager) activity.findViewById(R.id.viewPager);
	}

	private Object resultPage() {
		return ((FragmentStatePagerAdapter) pager().getAdapter()).getItem(1);
	}

	private AbsListView results() {
		// List mode uses R.id.list; every other mode is looked up as R.id.gridView.
		return (AbsListView) activity.findViewById(resultPage() instanceof ProductFragmentList ? R.id.list : R.id.gridView);
	}

	private void search(String text) {
		AppRule.search(activity, text);
	}

	@Test
	public void searchTurnsToResultsInDefaultMode() {
		pager().setCurrentItem(0, false);
		// An empty search returns the whole replacement catalogue, six products, and switches the
		// pager to the results.
		search("");
		assertEquals(1, pager().getCurrentItem());
		assertTrue(resultPage() instanceof ProductFragmentGrid);
		assertEquals(6, results().getAdapter().getCount());
	}

	@Test
	public void viewMenuSwitchesModeAndKeepsIt() {
		search("island");
		shadowOf(activity).clickMenuItem(R.id.menu_list);
		AppRule.await(new AppRule.Condition() {
			public boolean holds() {
				return activity.findViewById(R.id.list) != null;
			}
		});
		assertTrue(resultPage() instanceof ProductFragmentList);
		ListView list = (ListView) activity.findViewById(R.id.list);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Treasure Island", ((Product) list.getAdapter().getItem(0)).getName());

		// A new activity opens in list mode, so the chosen mode is stored and not only held by the
		// first activity.
		GratiZone again = Robolectric.buildActivity(GratiZone.class).setup().get();
		assertTrue(((FragmentStatePagerAdapter) ((ViewPager) again.findViewById(R.id.viewPager)).getAdapter()).getItem(1) instanceof ProductFragmentList);
		// A menu is built by hand so that the checked state of the view items can be read.
		MenuBuilder menu = new MenuBuilder(again);
		again.onCreateOptionsMenu(menu);
		assertTrue(menu.findItem(R.id.menu_list).isChecked());
		assertFalse(menu.findItem(R.id.menu_grid).isChecked());
	}

	@Test
	public void searchItemTogglesAndBackReturnsToResults() {
		shadowOf(activity).clickMenuItem(R.id.menu_search);
		assertEquals(0, pager().getCurrentItem());
		// A second tap on the search item goes back from the form to the results.
		shadowOf(activity).clickMenuItem(R.id.menu_search);
		assertEquals(1, pager().getCurrentItem());
		pager().setCurrentItem(0, false);
		// Back and home from the search page both return to the results instead of finishing the
		// activity.
		activity.onBackPressed();
		assertEquals(1, pager().getCurrentItem());
		pager().setCurrentItem(0, false);
		shadowOf(activity).clickMenuItem(android.R.id.home);
		assertEquals(1, pager().getCurrentItem());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void tapOpensRedirectLink() {
		search("dracula");
		results().performItemClick(results().getChildAt(0), 0, 0);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// The opened link is the one URLUtil builds for the first product; the test also expects
		// the product's ASIN in it.
		assertEquals(URLUtil.getLink(Database.COM, ProductData.getInstance().getItem(0)), intent.getDataString());
		assertTrue(intent.getDataString().contains("asin=B0C0000006"));
	}

	@Test
	public void coverTapOpensRedirectLink() {
		search("dracula");
		shadowOf(activity).clickMenuItem(R.id.menu_cover);
		AppRule.await(new AppRule.Condition() {
			public boolean holds() {
				return activity.findViewById(R.id.mainView) != null;
			}
		});
		assertTrue(resultPage() instanceof ProductFragmentCover);
		// In cover mode the main view opens the same product link.
		activity.findViewById(R.id.mainView).performClick();
		assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().contains("asin=B0C0000006"));
	}

	@Test
	public void productMenuSharesAndLikes() {
		search("dracula");
		View item = results().getChildAt(0);
		item.findViewById(R.id.imageMore).performClick();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		// The more icon on a row opens a popup with three entries.
		assertEquals(3, popup.getMenu().size());

		results().performLongClick();
		results().getOnItemLongClickListener().onItemLongClick(results(), item, 0, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The long-click dialog has three items: share, a like that raises the count to 32, and an
		// item that brings it back to 31.
		assertEquals(3, dialog.getListView().getAdapter().getCount());
		shadowOf(dialog).clickOnItem(0);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(URLUtil.getShareLink(Database.COM, ProductData.getInstance().getItem(0)), share.getStringExtra(Intent.EXTRA_TEXT));

		shadowOf(dialog).clickOnItem(1);
		AppRule.await(new AppRule.Condition() {
			public boolean holds() {
				// Likes change through the server, so the test waits until the new count arrives.
				return ProductData.getInstance().getItem(0).getLikes() == 32;
			}
		});
		shadowOf(dialog).clickOnItem(2);
		AppRule.await(new AppRule.Condition() {
			public boolean holds() {
				return ProductData.getInstance().getItem(0).getLikes() == 31;
			}
		});
	}

	@Test
	public void refreshItemReloadsResults() {
		search("dracula");
		// The data is emptied and the search page shown, so only the refresh item can bring the
		// single result back.
		ProductData.getInstance().clear();
		pager().setCurrentItem(0, false);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		AppRule.await(new AppRule.Condition() {
			public boolean holds() {
				return ProductData.getInstance().getCount() == 1;
			}
		});
		// After refresh the pager is still shown and the activity keeps running.
		assertTrue(activity.findViewById(R.id.viewPager).isShown());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void swipeHintShowsUntilGotIt() {
		View gotIt = activity.findViewById(R.id.button_got_it);
		assertNotNull(gotIt);
		gotIt.performClick();
		// Tapping "got it" removes the hint, and a new activity at 866 does not show it again, so
		// dismissal is stored.
		assertNull(activity.findViewById(R.id.button_got_it));
		GratiZone again = Robolectric.buildActivity(GratiZone.class).setup().get();
		assertNull(again.findViewById(R.id.button_got_it));
	}

	/**
	 * Depth-first search for the first indeterminate progress bar in the view tree; returns null
	 * if there is none.
	 */
	private static ProgressBar progress(View view) {
		if (view instanceof ProgressBar && ((ProgressBar) view).isIndeterminate()) {
			return (ProgressBar) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			ProgressBar found = progress(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void loadingBroadcastsSwitchProgressAndShowErrors() {
		ProgressBar progress = progress(activity.getWindow().getDecorView());
		assertEquals(View.GONE, progress.getVisibility());
		LoadingUtil.startLoading(activity);
		// Each loading call sends a broadcast, and the looper must idle before the receiver
		// updates the view.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, progress.getVisibility());
		LoadingUtil.stopLoading(activity);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(View.GONE, progress.getVisibility());
		LoadingUtil.errorLoading(activity);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// An error broadcast shows the server_error text as a toast.
		assertEquals(activity.getString(R.string.server_error), ShadowToast.getTextOfLatestToast());
	}

	/** with real bitmaps, as the start command draws them */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void imagesArriveAndComeBackFromMemory() {
		search("dracula");
		final ImageView image = (ImageView) results().getChildAt(0).findViewById(R.id.image);
		AppRule.await(new AppRule.Condition() {
			public boolean holds() {
				return AppRule.isCover(image.getDrawable());
			}
		});
		// With the server stopped, every later cover can only come from the caches.
		app.server.stop();
		ImageView other = new ImageView(activity);
		GratiZoneImageFetcherUtil.loadImage(ProductData.getInstance().getItem(0).getImg(Product.MEDIUM), other);
		// The memory cache answers at once, so this is asserted without waiting.
		assertTrue(AppRule.isCover(other.getDrawable()));
		// with the memory cache emptied, the cover is read back from the disk cache
		ImageFetcherUtil.deleteCache(activity);
		final ImageView fromDisk = new ImageView(activity);
		GratiZoneImageFetcherUtil.loadImage(ProductData.getInstance().getItem(0).getImg(Product.MEDIUM), fromDisk);
		// Unlike the memory case, the disk read finishes in the background, so the test waits for
		// the cover.
		AppRule.await(new AppRule.Condition() {
			public boolean holds() {
				return AppRule.isCover(fromDisk.getDrawable());
			}
		});
	}
}
