/*
 * Grid fragment for products. A tap opens the product at its list position, and a long press opens
 * its context action with no anchor view, both through ProductContextUtil.
 */
package at.lorvavik.gratizone.product.view.grid;

import android.content.Context;
import android.view.View;

import at.lorvavik.gratizone.data.Product;
import at.lorvavik.gratizone.data.ProductContextUtil;
import at.lorvavik.medialib.media.AbstractMediaAdapter;
import at.lorvavik.medialib.media.view.grid.AbstractMediaFragmentGrid;

public class ProductFragmentGrid extends AbstractMediaFragmentGrid<Product> {

	@Override
	protected void onMediaItemClick(Product media, int position) {
		// Passes the real grid position, where the cover pager passes -1.
		ProductContextUtil.getInstance().open(getActivity(), media, position);
	}

	@Override
	protected void onMediaItemLongClick(Product media, View group, int position) {
		// The group view is not used; null is passed as the anchor.
		ProductContextUtil.getInstance().context(getActivity(), media, null);
	}

	@Override
	protected AbstractMediaAdapter<Product> getAdapter(Context context) {
		return new ProductGridAdapter();
	}

}
