/*
 * A list adapter that shows a media data set supplied by a subclass and redraws when that data
 * reports a change. The count and items come from getMediaData, and the rows come from a view
 * creator that is fetched once and cached. If no creator is available, each row is a plain
 * numbered text line. refresh registers the adapter as the data's listener, then reloads when the
 * data is empty or the reload is forced, and otherwise only notifies.
 */
package at.lorvavik.medialib.media;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import at.lorvavik.medialib.media.data.AbstractMedia;
import at.lorvavik.medialib.media.data.AbstractMediaData;
import at.lorvavik.medialib.media.data.IMediaDataChangedListener;

public abstract class AbstractMediaAdapter<MEDIA extends AbstractMedia> extends BaseAdapter
        implements IMediaDataChangedListener<MEDIA> {

    abstract public AbstractMediaData<MEDIA> getMediaData();

    abstract public AbstractMediaViewCreator<MEDIA> getViewCreator();

    protected AbstractMediaViewCreator<MEDIA> creator;

    @Override
    public int getCount() {
        // Reports getFilterCount rather than getCount, so the list spans only as many rows as that
        // method gives.
        return getMediaData().getFilterCount();
    }

    @Override
    public MEDIA getItem(int pos) {
        return getMediaData().getItem(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(int pos, View view, ViewGroup parent) {
        final MEDIA media = getItem(pos);


        // The creator is requested once and then cached; a null result is requested again for the
        // next row.
        if (creator == null) {
            creator = getViewCreator();
        }

        if (creator != null) {
            view = creator.createView(view, parent, media);
        } else {
            // The fallback builds a new TextView each time, such as "3. Title" for id 3, and
            // ignores the recycled view.
            TextView text = new TextView(parent.getContext());
            text.setText(String.format("%d. %s", media.getId(), media.getName()));
            view = text;
        }

        return view;
    }

    @Override
    public void onMediaDataChanged() {
        notifyDataSetChanged();
    }

    public void refresh(final Context context, final boolean force) {
        final AbstractMediaData<MEDIA> data = getMediaData();
        data.setListener(this);

        // When the data is already loaded and no reload is forced, it only notifies, so the list
        // redraws without a reload.
        if (data.getCount() == 0 || force) {
            getMediaData().refresh(context, force);
        } else {
            onMediaDataChanged();
        }
    }


}
