package at.lorvavik.medialib.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class IntercepterViewPager extends ViewPager {

	/**
	 * If the current page is an AbstractInterceptSherlockFragment whose intercept returns true,
	 * the pager returns false and leaves the touch to the child.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent arg0) {
		boolean b = false;
		PagerAdapter pager = this.getAdapter();
		if (pager instanceof FragmentStatePagerAdapter) {
			FragmentStatePagerAdapter adapter = (FragmentStatePagerAdapter) pager;
			// getItem on a FragmentStatePagerAdapter may build a new fragment rather than return
			// the one on screen.
			Fragment fragment = adapter.getItem(this.getCurrentItem());
			if (fragment != null) {
				if (fragment instanceof AbstractInterceptSherlockFragment) {
					AbstractInterceptSherlockFragment interceptfragment = (AbstractInterceptSherlockFragment) fragment;
					if (interceptfragment.intercept(arg0)) {
						return b;
					}
				}
			}	
		}
		// Exceptions thrown by the superclass while intercepting are swallowed, and the touch is
		// then not intercepted.
		try {
			b = super.onInterceptTouchEvent(arg0);
		} catch (Exception e) {
		}
		return b;
	}
	
	public IntercepterViewPager(Context context, AttributeSet attr) {
		super(context, attr);
		this.setOnPageChangeListener(new MyOnPageChangeListener());
	}
	public IntercepterViewPager(Context context) {
		super(context);
		this.setOnPageChangeListener(new MyOnPageChangeListener());
	}
	
	
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener  {

		/**
		 * Notifies the fragments of the pages the pager holds, which start at most the offscreen
		 * page limit before the current page; the argument is the scroll state, not a position.
		 */
		@Override
		public void onPageScrollStateChanged(int pos) {
			PagerAdapter pager = IntercepterViewPager.this.getAdapter();
			if (pager instanceof FragmentStatePagerAdapter) {
				
				FragmentStatePagerAdapter adapter = (FragmentStatePagerAdapter) pager;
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
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}

		/**
		 * Only the newly selected page's fragment gets onPageSelected.
		 */
		@Override
		public void onPageSelected(int arg0) {
			PagerAdapter pager = IntercepterViewPager.this.getAdapter();
			if (pager instanceof FragmentStatePagerAdapter) {
				
				FragmentStatePagerAdapter adapter = (FragmentStatePagerAdapter) pager;
				Fragment fragment = adapter.getItem(arg0);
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
