/*
 * Extends ViewPager so the fragment on the current page can veto touch interception, and so page
 * events reach the fragments. This only works with a FragmentStatePagerAdapter: fragments are
 * found through its getItem and are only acted on when they are AbstractInterceptSherlockFragment
 * instances. Both constructors install MyOnPageChangeListener, which sends page-selected and
 * scroll-state changes to those fragments.
 */
package at.lorvavik.medialib.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class IntercepterViewPager extends ViewPager {

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean intercepted = false;
		PagerAdapter pager = this.getAdapter();
		if (pager instanceof FragmentStatePagerAdapter) {
			FragmentStatePagerAdapter adapter = (FragmentStatePagerAdapter) pager;
			Fragment fragment = adapter.getItem(this.getCurrentItem());
			if (fragment != null) {
				if (fragment instanceof AbstractInterceptSherlockFragment) {
					AbstractInterceptSherlockFragment interceptfragment = (AbstractInterceptSherlockFragment) fragment;
					// When the fragment claims the event, false is returned, so the pager does not
					// take the gesture and the child keeps it.
					if (interceptfragment.intercept(ev)) {
						return intercepted;
					}
				}
			}	
		}
		// An exception from the superclass is swallowed and false is returned, so the pager then
		// does not intercept.
		try {
			intercepted = super.onInterceptTouchEvent(ev);
		} catch (Exception e) {
		}
		return intercepted;
	}
	
	public IntercepterViewPager(Context context, AttributeSet attr) {
		super(context, attr);
		// setOnPageChangeListener keeps only one listener, so a later call to it replaces this one
		// and stops the fragment notifications.
		this.setOnPageChangeListener(new MyOnPageChangeListener());
	}
	public IntercepterViewPager(Context context) {
		super(context);
		this.setOnPageChangeListener(new MyOnPageChangeListener());
	}
	
	
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener  {

		/**
		 * Notifies the fragments of the pages the pager holds, which start at most the offscreen
		 * page limit before the current page.
		 */
		@Override
		public void onPageScrollStateChanged(int state) {
			PagerAdapter pager = IntercepterViewPager.this.getAdapter();
			if (pager instanceof FragmentStatePagerAdapter) {
				
				FragmentStatePagerAdapter adapter = (FragmentStatePagerAdapter) pager;
				// Starts at most the offscreen limit before the current page and covers as many
				// pages as there are child views, capped at getCount. For example, current page 5,
				// limit 1 and 3 children give pages 4 to 6.
				int first = Math.max(0, getCurrentItem() - getOffscreenPageLimit());
				for (int i=first; i<Math.min(adapter.getCount(), first + getChildCount());i++) {
					Fragment fragment = adapter.getItem(i);
					if (fragment != null) {
						if (fragment instanceof AbstractInterceptSherlockFragment) {
							AbstractInterceptSherlockFragment interceptfragment = (AbstractInterceptSherlockFragment) fragment;
							interceptfragment.onPageScrollStateChanged();
						}
					}		
				}
			}	
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}

		@Override
		public void onPageSelected(int position) {
			PagerAdapter pager = IntercepterViewPager.this.getAdapter();
			if (pager instanceof FragmentStatePagerAdapter) {
				
				FragmentStatePagerAdapter adapter = (FragmentStatePagerAdapter) pager;
				// position is the newly selected page, so only that fragment is told.
				Fragment fragment = adapter.getItem(position);
				if (fragment != null) {
					if (fragment instanceof AbstractInterceptSherlockFragment) {
						AbstractInterceptSherlockFragment interceptfragment = (AbstractInterceptSherlockFragment) fragment;
						interceptfragment.onPageSelected();
					}
				}		
			}	
		}
		
	}

}
