package at.lorvavik.dialog.context;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter of the icon context menu dialog: one row of icon and text per item.
 */
public class IconMenuAdapter extends BaseAdapter {
	private final Context context;
	private final List<IconContextMenuItem> items = new ArrayList<IconContextMenuItem>();

	/**
	 * texts and icons go by position; a text without an icon gets none.
	 */
	public IconMenuAdapter(Context context, String[] texts, int[] icons) {
		this.context = context;
		for (int i = 0; i < texts.length; i++) {
			// Icons beyond the texts are ignored. 0 means no drawable, because
			// setCompoundDrawablesWithIntrinsicBounds shows nothing for resource id 0.
			items.add(new IconContextMenuItem(texts[i], i < icons.length ? icons[i] : 0));
		}
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public IconContextMenuItem getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses the recycled row. The cast relies on select_dialog_item being a single TextView.
		TextView row = (TextView) convertView;
		if (row == null) {
			row = (TextView) LayoutInflater.from(context).inflate(android.R.layout.select_dialog_item, parent, false);
		}
		IconContextMenuItem item = getItem(position);
		row.setText(item.text);
		row.setCompoundDrawablesWithIntrinsicBounds(item.imageResourceId, 0, 0, 0);
		// In pixels: the gap between the icon and the text.
		row.setCompoundDrawablePadding(16);
		return row;
	}
}
