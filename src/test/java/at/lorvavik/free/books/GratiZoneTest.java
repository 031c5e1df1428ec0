package at.lorvavik.free.books;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
		assertEquals(1, pager.getCurrentItem());
	}
}
