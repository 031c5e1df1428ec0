/*
 * Hosts a pager with up to two pages: a search fragment at index 0 and the current media view
 * (list, grid or cover) at index 1. The view mode is kept in shared preferences under a key each
 * subclass supplies, and each subclass builds the fragments through createFragment. Menu items
 * switch the mode through loadFragment, which saves the mode, clears the image cache and installs
 * a fresh view fragment. A broadcast receiver, registered in onCreate and unregistered in
 * onDestroy, shows or hides the progress spinner for loading broadcasts and shows a toast on
 * errors. A swipe hint overlay stays visible until its button is pressed.
 */
package at.lorvavik.medialib.media;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import at.lorvavik.connection.IConnection;
import at.lorvavik.dialog.util.DialogUtil;
import at.lorvavik.medialib.AbstractSherlockFragmentActivity;
import at.lorvavik.medialib.ImageFetcherUtil;
import at.lorvavik.medialib.R;
import at.lorvavik.medialib.media.data.AbstractMedia;
import at.lorvavik.medialib.media.data.AbstractMediaData;
import at.lorvavik.medialib.media.view.cover.AbstractMediaFragmentCover;
import at.lorvavik.medialib.media.view.grid.AbstractMediaFragmentGrid;
import at.lorvavik.medialib.media.view.list.AbstractMediaFragmentList;
import at.lorvavik.medialib.media.view.search.AbstractMediaFragmentSearch;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

public abstract class AbstractMediaLisitingActivity<MEDIA extends AbstractMedia, MEDIADATA extends AbstractMediaData<MEDIA>> extends AbstractSherlockFragmentActivity {

  /**
   * SEARCH selects the search fragment in createFragment; LIST, GRID and COVER are the view modes
   * that get stored in preferences.
   */
  protected static final int SEARCH = 0;
  protected static final int LIST = 1;
  protected static final int GRID = 2;
  protected static final int COVER = 3;

  /**
   * Preference key for the swipe hint; it defaults to true, so the hint shows until onClick stores
   * false.
   */
  protected static final String SHOW_SWIPE = "show_swipe_search";

  protected ViewPager viewPager;
  private MediaFragmentStatePagerAdapter fragmentAdapter;

  private AbstractMediaFragmentList<MEDIA> fragmentList;
  private AbstractMediaFragmentGrid<MEDIA> fragmentGrid;
  private AbstractMediaFragmentCover<MEDIA> fragmentCover;

  protected AbstractMediaFragmentSearch<MEDIA> fragmentSearch;

  protected SharedPreferences prefs;
  protected MenuItem menuView;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Window features must be requested before setContentView adds content, so this comes first.
    requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
    super.onCreate(savedInstanceState);

    IntentFilter f = new IntentFilter();
    f.addAction(LoadingUtil.LOADING_START);
    f.addAction(LoadingUtil.LOADING_END);
    f.addAction(LoadingUtil.LOADING_ERROR);
    registerReceiver(receiver, f);

    prefs = PreferenceManager.getDefaultSharedPreferences(this);

    setContentView(R.layout.media_listing);

    // The spinner starts hidden and is shown only once a LOADING_START broadcast arrives.
    getSherlock().setProgressBarIndeterminateVisibility(false);

    viewPager = (ViewPager) findViewById(R.id.viewPager);
    fragmentAdapter = new MediaFragmentStatePagerAdapter(this, getSupportFragmentManager());
    viewPager.setAdapter(fragmentAdapter);

    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    // loadFragment saves the mode again, so on first launch the resource default is written to
    // preferences.
    int mode = loadMode();
    loadFragment(mode);

    // With a search page present, index 1 is the view fragment, so the listing shows first and
    // search sits to its left.
    viewPager.setCurrentItem(1); // display view

    // main must be assigned before showSwipeNotification, which skips the hint when the root view
    // is missing.
    main = (ViewGroup) findViewById(R.id.root);
    showSwipeNotification();
  }

  private ViewGroup main;
  private ViewGroup swipeNotification;

  private void showSwipeNotification() {
    if (prefs.getBoolean(SHOW_SWIPE, true) && main != null) {
      swipeNotification = (ViewGroup) getLayoutInflater().inflate(R.layout.swipe_notification_search, null);
      main.addView(swipeNotification);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    IConnection.initialize(this);
  }

  /**
   * Only the three loading actions are registered, so any action that is neither start nor end
   * here is LOADING_ERROR.
   */
  private BroadcastReceiver receiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      if (intent.getAction().equals(LoadingUtil.LOADING_START)) {
        getSherlock().setProgressBarIndeterminateVisibility(true);
      } else if (intent.getAction().equals(LoadingUtil.LOADING_END)) {
        getSherlock().setProgressBarIndeterminateVisibility(false);
      } else {
        Toast.makeText(AbstractMediaLisitingActivity.this, getString(R.string.server_error), Toast.LENGTH_LONG).show();
      }
    }
  };

  @Override
  protected void onDestroy() {
    super.onDestroy();
    unregisterReceiver(receiver);
  }

  protected abstract String getModeKey();

  /**
   * A stored value is returned as is, with no range check; getMode only supplies the fallback.
   */
  protected int loadMode() {
    return prefs.getInt(getModeKey(), getMode());
  }

  /**
   * Resource default, limited to LIST..COVER; for example a default_view of 0 or 7 becomes GRID,
   * while 3 stays COVER.
   */
  protected int getMode() {
    int ret = getResources().getInteger(R.integer.default_view);
    if (ret < LIST || ret > COVER) {
      ret = GRID;
    }
    return ret;
  }

  private void saveMode(int mode) {
    prefs.edit().putInt(getModeKey(), mode).commit();
  }

  /**
   * The search fragment is created once and retained, and setSearch ignores later fragments. A new
   * view fragment is created on every call. A mode outside LIST, GRID and COVER keeps the old view
   * but still saves the mode and clears the cache.
   */
  protected void loadFragment(int mode) {
    saveMode(mode);

    if (fragmentSearch == null) {
      // createFragment may return null for SEARCH; the adapter then holds only the view page.
      fragmentSearch = (AbstractMediaFragmentSearch<MEDIA>) createFragment(SEARCH);
      if (fragmentSearch != null) {
        fragmentSearch.setRetainInstance(true);
      }
    }
    if (fragmentSearch != null) {
      fragmentAdapter.setSearch(fragmentSearch);
    }

    deleteCache();

    if (mode == LIST) {
      fragmentList = (AbstractMediaFragmentList<MEDIA>) createFragment(mode);
      fragmentList.setRetainInstance(true);
      fragmentAdapter.setView(fragmentList);
    } else if (mode == GRID) {
      fragmentGrid = (AbstractMediaFragmentGrid<MEDIA>) createFragment(mode);
      fragmentGrid.setRetainInstance(true);
      fragmentAdapter.setView(fragmentGrid);
    } else if (mode == COVER) {
      fragmentCover = (AbstractMediaFragmentCover<MEDIA>) createFragment(mode);
      fragmentCover.setRetainInstance(true);
      fragmentAdapter.setView(fragmentCover);
    }

  }

  protected void deleteCache() {
    ImageFetcherUtil.deleteCache(this);
  }

  /**
   * Returns the fragment for a mode constant. For the view modes the result is dereferenced at
   * once, so it must not be null.
   */
  protected abstract AbstractMediaFragment<MEDIA> createFragment(int mode);

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Grid is the default icon and checked item; the switch replaces both for LIST and COVER, and
    // any other stored value leaves grid.
    getSupportMenuInflater().inflate(R.menu.media_listing, menu);

    menuView = menu.findItem(R.id.menu_view);
    menuView.setIcon(R.drawable.ic_action_grid);

    MenuItem item = menu.findItem(R.id.menu_grid);
    switch (loadMode()) {
    case LIST:
      menuView.setIcon(R.drawable.ic_action_list);
      item = menu.findItem(R.id.menu_list);
      break;
    case GRID:
      break;
    case COVER:
      menuView.setIcon(R.drawable.ic_action_cover);
      item = menu.findItem(R.id.menu_cover);
      break;
    default:
      break;
    }
    item.setChecked(true);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    // Each mode item rebuilds the view through loadFragment and then sets the view menu's icon to
    // match the new mode.
    if (id == R.id.menu_list) {
      item.setChecked(!item.isChecked());
      loadFragment(LIST);
      menuView.setIcon(R.drawable.ic_action_list);
    } else if (id == R.id.menu_grid) {
      item.setChecked(!item.isChecked());
      loadFragment(GRID);
      menuView.setIcon(R.drawable.ic_action_grid);
    } else if (id == R.id.menu_cover) {
      item.setChecked(!item.isChecked());
      loadFragment(COVER);
      menuView.setIcon(R.drawable.ic_action_cover);
    } else if (id == R.id.menu_search) {
      // Toggles between the search page and the view page with animation.
      if (viewPager.getCurrentItem() == 0) {
        viewPager.setCurrentItem(1, true);
      } else {
        viewPager.setCurrentItem(0, true);
      }
    } else if (id == R.id.menu_legal_notice) {
      DialogUtil.showLegalNotice(this);
    } else if (id == R.id.menu_view) {
      // nothing to do here
    } else if (id == android.R.id.home) {
      onBackPressed();
    } else {
      // Other items, such as a fragment's refresh, go on to the fragments.
      return super.onOptionsItemSelected(item);
    }
    return true;
  }

  @Override
  public void onBackPressed() {
    // On the search page with more than one page view attached, Back returns to the view page
    // instead of leaving the activity.
    if (viewPager.getChildCount() > 1 && viewPager.getCurrentItem() == 0) {
      viewPager.setCurrentItem(1, true);
    } else {
      super.onBackPressed();
    }
  }

  /**
   * Removes the hint overlay and stores false under SHOW_SWIPE, so later launches do not show it
   * again.
   */
  public void onClick(View view) {
    if (view.getId() == R.id.button_got_it) {
      main.removeView(swipeNotification);
      swipeNotification = null;
      prefs.edit().putBoolean(SHOW_SWIPE, false).commit();
    }
  }

}
