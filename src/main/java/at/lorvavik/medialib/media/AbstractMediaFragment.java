/*
 * A fragment base for media lists that turns list clicks and long clicks into typed callbacks,
 * passing the item the adapter holds at that position. The subclass must set adapter before any
 * click arrives.
 */
package at.lorvavik.medialib.media;

import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import at.lorvavik.medialib.media.data.AbstractMedia;
import at.lorvavik.medialib.view.AbstractInterceptSherlockFragment;

public abstract class AbstractMediaFragment<MEDIA extends AbstractMedia> extends
        AbstractInterceptSherlockFragment implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {

    protected AbstractMediaAdapter<MEDIA> adapter;

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int pos,
            final long id) {
        onMediaItemClick(adapter.getItem(pos), pos);
    }

    @Override
    public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int pos,
            final long id) {
        onMediaItemLongClick(adapter.getItem(pos), view, pos);
        // Returning true consumes the long click, so no normal click fires after it.
        return true;
    }

    @Override
    public boolean intercept(MotionEvent ev) {
        return false;
    }

    /**
     * Does nothing when its page is selected; subclasses may override this.
     */
    @Override
    public void onPageSelected() {
    }

    protected abstract void onMediaItemClick(MEDIA item, int pos);

    protected abstract void onMediaItemLongClick(MEDIA item, View view, int pos);
}
