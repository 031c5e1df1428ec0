/*
 * Adapts a list of title and icon pairs for a spinner, filled from two resource arrays or by a
 * subclass through the protected list. getView draws the closed spinner and getDropDownView draws
 * the popup rows. Both reuse convertView through a ViewHolder kept in its tag. From
 * ICE_CREAM_SANDWICH on, the closed spinner uses the dropdown layout with the icon and 6dp
 * padding; on older versions it shows only the text. Dropdown rows always show the icon with 12dp
 * padding.
 */
package at.lorvavik.medialib.media;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SimpleSpinnerAdapter extends BaseAdapter {

  protected List<SpinnerItem> list = new ArrayList<SpinnerItem>();

  protected LayoutInflater li;

  /**
   * Leaves the list empty for subclasses to fill.
   */
  public SimpleSpinnerAdapter() {

  }

  public SimpleSpinnerAdapter(Context context, int titleArrayId, int iconArrayId) {
    String[] titleArray = context.getResources().getStringArray(titleArrayId);
    // Icon ids are copied out so the TypedArray can be recycled at once; entries without a
    // resource become 0, which sets no drawable.
    TypedArray ta = context.getResources().obtainTypedArray(iconArrayId);
    int[] iconArray = new int[ta.length()];
    for (int i = 0; i < ta.length(); i++) {
      iconArray[i] = ta.getResourceId(i, 0);
    }
    ta.recycle();

    // Runs over the titles and reads iconArray at the same index, so the icon array needs at least
    // as many entries as the title array; extra icons are ignored.
    for (int i = 0; i < titleArray.length; i++) {
      list.add(new SpinnerItem(iconArray[i], titleArray[i]));
    }
  }

  @Override
  public int getCount() {
    return list.size();
  }

  @Override
  public SpinnerItem getItem(int position) {
    return list.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    SpinnerItem it = getItem(position);

    ViewHolder vh = null;
    // A new row is inflated against parent without attaching it, and its holder goes into the tag;
    // a reused view must come from this adapter for the tag cast to work.
    if (convertView == null) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
        convertView = getLayoutInflater(parent.getContext()).inflate(android.R.layout.simple_spinner_dropdown_item,
            parent, false);
      } else {
        convertView = getLayoutInflater(parent.getContext()).inflate(android.R.layout.simple_spinner_item, parent, false);
      }
      vh = new ViewHolder();
      vh.text = (TextView) convertView.findViewById(android.R.id.text1);
      convertView.setTag(vh);
    } else {
      vh = (ViewHolder) convertView.getTag();
    }
    // A null entry leaves a recycled view's old text and icon in place.
    if (it != null) {
      vh.text.setText(it.title);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
        vh.text.setCompoundDrawablesWithIntrinsicBounds(it.image, 0, 0, 0);
        // Converts 6dp to pixels for the screen density and truncates; for example, at density 2.0
        // this gives 12 px.
        vh.text.setCompoundDrawablePadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6f, parent.getContext()
            .getResources().getDisplayMetrics()));
      }
    }

    return convertView;
  }

  @Override
  public View getDropDownView(int position, View convertView, ViewGroup parent) {
    SpinnerItem it = getItem(position);

    ViewHolder vh = null;
    if (convertView == null) {
      convertView = getLayoutInflater(parent.getContext()).inflate(android.R.layout.simple_spinner_dropdown_item, parent,
          false);
      vh = new ViewHolder();
      vh.text = (TextView) convertView.findViewById(android.R.id.text1);
      convertView.setTag(vh);
    } else {
      vh = (ViewHolder) convertView.getTag();
    }
    if (it != null) {
      vh.text.setText(it.title);
      // Dropdown rows always show the icon, with 12dp of padding.
      vh.text.setCompoundDrawablesWithIntrinsicBounds(it.image, 0, 0, 0);
      vh.text.setCompoundDrawablePadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f, parent.getContext()
          .getResources().getDisplayMetrics()));
    }
    return convertView;
  }

  /**
   * Caches the text1 lookup so recycled rows skip findViewById.
   */
  public class ViewHolder {
    TextView text;
  }

  /**
   * An image of 0 means the row shows no icon.
   */
  public class SpinnerItem {
    public int image = 0;
    public String title = "";

    public SpinnerItem(int image, String title) {
      this.image = image;
      this.title = title;
    }
  }

  /**
   * The inflater is taken from the first context passed and reused afterwards.
   */
  protected LayoutInflater getLayoutInflater(Context context) {
    if (li == null) {
      li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    return li;
  }
}
