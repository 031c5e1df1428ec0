package at.lorvavik.medialib.view;

import android.view.MotionEvent;

import com.actionbarsherlock.app.SherlockFragment;

/**
 * A page of the {@link IntercepterViewPager}: it may keep touches from the pager and hears of
 * page changes.
 */
public abstract class AbstractInterceptSherlockFragment extends SherlockFragment {

	/**
	 * @return true when this page handles the touch itself, so the pager does not swipe
	 */
	public abstract boolean intercept(MotionEvent ev);

	/**
	 * Called when the pager turns to this page.
	 */
	public abstract void onPageSelected();

	/**
	 * Empty by default; pages that need the scroll state override it.
	 */
	public void onPageScrollStateChanged() {
	}
}
