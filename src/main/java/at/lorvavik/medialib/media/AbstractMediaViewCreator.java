/*
 * Base for objects that build or reuse the view for one media item; subclasses implement
 * createView, and the inflater is cached from the first context passed in.
 */
package at.lorvavik.medialib.media;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import at.lorvavik.medialib.media.data.AbstractMedia;

public abstract class AbstractMediaViewCreator<MEDIA extends AbstractMedia> {
  private LayoutInflater li;

  public abstract View createView(View convertView, ViewGroup parent, final MEDIA item);

  protected LayoutInflater getLayoutInflater(Context context) {
    if (li == null) {
      li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    return li;
  }
}
