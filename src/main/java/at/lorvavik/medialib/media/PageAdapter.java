/*
 * Serves a ViewPager from the given fragment list: getItem returns the fragment at the page index
 * and getCount the list size.
 */
package at.lorvavik.medialib.media;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * Pages over a fixed list of fragments.
 */
public class PageAdapter extends FragmentStatePagerAdapter {
  private List<Fragment> fragments;

  public PageAdapter(FragmentManager fm, List<Fragment> fragments) {
    super(fm);
    // The list is kept as passed, not copied.
    this.fragments = fragments;
  }

  @Override
  public Fragment getItem(int pos) {
    return fragments.get(pos);
  }

  @Override
  public int getCount() {
    return fragments.size();
  }
}
