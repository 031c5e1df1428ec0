/*
 * Pages through a media data set, one fragment per filtered item, built by the subclass's
 * createItem. getCount follows the data's filtered count. refresh registers the adapter as the
 * data's listener, so data changes call notifyDataSetChanged. getItemPosition always returns
 * POSITION_NONE, so every page is rebuilt after such a change.
 */
package at.lorvavik.medialib.media;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;

import at.lorvavik.medialib.R;
import at.lorvavik.medialib.media.data.AbstractMedia;
import at.lorvavik.medialib.media.data.AbstractMediaData;
import at.lorvavik.medialib.media.data.IMediaDataChangedListener;
import at.lorvavik.medialib.media.view.cover.AbstractMediaFragmentCoverItem;

public abstract class AbstractMediaPagerAdapter<MEDIA extends AbstractMedia> extends FragmentStatePagerAdapter implements
    IMediaDataChangedListener<MEDIA> {

  private static final String TAG = "ADAPTER";

  private Context context = null;
  FragmentManager fm = null;
  private LayoutInflater li;

  public AbstractMediaPagerAdapter(Context context, FragmentManager fm) {
    super(fm);
    this.fm = fm;
    this.context = context;
  }

  protected abstract AbstractMediaFragmentCoverItem<MEDIA> createItem(int pos);

  @Override
  public Fragment getItem(int pos) {
    Log.d(TAG, "getItem: " + pos);
    return createItem(pos);
  }

  protected abstract AbstractMediaViewCreator<MEDIA> getViewCreator();

  protected abstract AbstractMediaData<MEDIA> getMediaData();

  protected LayoutInflater getLayoutInflater(Context context) {
    if (li == null) {
      li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    return li;
  }

  @Override
  public int getCount() {
    // Uses the filtered count, not getCount, so the pager shows only items that pass the current
    // filter.
    return getMediaData().getFilterCount();
  }

  @Override
  public void onMediaDataChanged() {
    try {
      // Exceptions thrown by the notification are dropped, so a data change never propagates an
      // error to the caller.
      notifyDataSetChanged();
    } catch (Exception e) {
      // ignored
    }
  }

  /**
   * The listener is set on every call, but data is fetched only when the set is empty, so forced
   * has no effect once items are loaded.
   */
  public void refresh(Context context, boolean forced) {
    AbstractMediaData<MEDIA> data = getMediaData();
    data.setListener(this);
    if (data.getCount() == 0) {
      getMediaData().refresh(context, forced);
    }
  }

  @Override
  public int getItemPosition(Object object) {
    // POSITION_NONE tells the pager to drop and re-create every page on notifyDataSetChanged.
    return POSITION_NONE;
  }

  @Override
  public float getPageWidth(int position) {
    // cover_item is a percentage; for example 80 gives pages 0.8 of the pager's width, so the
    // neighbouring covers show at the edges.
    return context.getResources().getInteger(R.integer.cover_item) / 100f;
  }

}
