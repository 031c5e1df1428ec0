/*
 * A spinner adapter that lists the sort comparators for a media type, showing each one's name and
 * icon. The constructor creates the list and passes it to the subclass's init to fill. After that,
 * getCount, getItem and both view methods read it by position. Each view method reuses a recycled
 * row through a ViewHolder stored in the row's tag, and both share a LayoutInflater fetched on
 * first use.
 */
package at.lorvavik.medialib.media;

import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import at.lorvavik.medialib.media.data.AbstractComparator;
import at.lorvavik.medialib.media.data.AbstractMedia;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractComparatorAdapter<MEDIA extends AbstractMedia> extends BaseAdapter {

    private List<AbstractComparator<MEDIA>> comparators;

    private LayoutInflater li;

    /**
     * init runs inside this constructor, before the subclass constructor body and its field
     * initializers, so init cannot rely on the subclass's own instance fields.
     */
    public AbstractComparatorAdapter() {
        comparators = new ArrayList<AbstractComparator<MEDIA>>();

        init(comparators);
    }

    /**
     * The inflater is cached after the first call, so later calls ignore their context argument.
     */
    protected LayoutInflater getLayoutInflater(final Context context) {
        if (li == null) {
            li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        return li;
    }

    protected abstract void init(List<AbstractComparator<MEDIA>> list);

    /**
     * Keeps a row's text1 view, so rebinding a recycled row skips findViewById.
     */
    public class ViewHolder {
        TextView text;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AbstractComparatorAdapter<MEDIA>.ViewHolder holder = null;
        AbstractComparator<MEDIA> comparator = getItem(position);


        if (convertView == null) {
            // From Ice Cream Sandwich on, the closed spinner also uses the dropdown item layout
            // and shows the icon; earlier versions use the plain spinner item with text only.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                convertView = getLayoutInflater(parent.getContext()).inflate(
                        android.R.layout.simple_spinner_dropdown_item, parent, false);
            } else {
                convertView = getLayoutInflater(parent.getContext()).inflate(
                        android.R.layout.simple_spinner_item, parent, false);
            }

            holder = new ViewHolder();
            holder.text = (TextView) convertView.findViewById(android.R.id.text1);
            convertView.setTag(holder);
        } else {
            // A recycled row carries the ViewHolder that one of the two view methods set as its
            // tag.
            holder = (AbstractComparatorAdapter<MEDIA>.ViewHolder) convertView.getTag();
        }

        if (comparator != null) {
            holder.text.setText(comparator.getName());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                holder.text.setCompoundDrawablesWithIntrinsicBounds(comparator.getImage(), 0, 0, 0);
                // Converts 6 dp to pixels for the screen density; at density 2.0 that is 12.0,
                // cast to 12 px.
                holder.text.setCompoundDrawablePadding((int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 6, parent.getContext().getResources()
                                .getDisplayMetrics()));
            }
        }

        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        AbstractComparator<MEDIA> comparator = getItem(position);

        if (convertView == null) {
            convertView = getLayoutInflater(parent.getContext()).inflate(
                    android.R.layout.simple_spinner_dropdown_item, parent, false);

            holder = new ViewHolder();
            holder.text = (TextView) convertView.findViewById(android.R.id.text1);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (comparator != null) {
            holder.text.setText(comparator.getName());
            // The dropdown shows the icon on every version, padded by 12 dp, which is 18 px at
            // density 1.5.
            holder.text.setCompoundDrawablesWithIntrinsicBounds(comparator.getImage(), 0, 0, 0);
            holder.text.setCompoundDrawablePadding((int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 12, parent.getContext().getResources()
                            .getDisplayMetrics()));
        }

        return convertView;
    }

    @Override
    public long getItemId(int pos) {
        // The position doubles as the id, so an id follows the position, not the comparator.
        return pos;
    }

    @Override
    public AbstractComparator<MEDIA> getItem(int pos) {
        // A position outside the list throws IndexOutOfBoundsException from List.get.
        return comparators.get(pos);
    }

    @Override
    public int getCount() {
        return comparators.size();
    }

}
