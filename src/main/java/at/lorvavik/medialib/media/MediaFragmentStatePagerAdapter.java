/*
 * Holds at most two pages: the search fragment at index 0 when one is set, and the current view
 * fragment. The count is the number of non-null fragments. setSearch accepts only the first
 * fragment, while setView replaces the view fragment. getItemPosition returns POSITION_NONE, so a
 * replaced view takes effect once the adapter is notified.
 */
package at.lorvavik.medialib.media;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import at.lorvavik.medialib.R;

public class MediaFragmentStatePagerAdapter extends FragmentStatePagerAdapter {
  private Fragment searchFragment = null;
  private Fragment viewFragment = null;
  private Context context = null;

  public void setSearch(Fragment f) {
    if (searchFragment == null) {
      searchFragment = f;
      notifyDataSetChanged();
    }
  }

  public void setView(Fragment f) {
    if (viewFragment != f) {
      viewFragment = f;
      notifyDataSetChanged();
    }
  }

  public MediaFragmentStatePagerAdapter(Context context, FragmentManager fm) {
    super(fm);
    this.context = context;
  }

  @Override
  public Fragment getItem(int pos) {
    if (pos == 0) {
      // Without a search fragment the only page is the view, so index 0 returns it.
      return searchFragment != null ? searchFragment : viewFragment;
    }
    return viewFragment;
  }

  @Override
  public int getCount() {
    int ret = 0;
    if (searchFragment != null) {
      ret++;
    }
    if (viewFragment != null) {
      ret++;
    }
    return ret;
  }

  @Override
  public float getPageWidth(int position) {
    // search_area is a percentage; for example 40 makes the search page 0.4 of the width, and the
    // view page stays full width.
    if (getCount() > 1) {
      if (position == 0) {
        return context.getResources().getInteger(R.integer.search_area) / 100f;
      }
    }
    return 1f;
  }

  @Override
  public int getItemPosition(Object object) {
    return POSITION_NONE;
  }

}
