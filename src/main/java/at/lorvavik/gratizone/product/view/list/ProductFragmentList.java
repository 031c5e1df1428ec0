/*
 * Shows products in a list through a ProductListAdapter; a tap opens the product with its position
 * through ProductContextUtil, and a long press shows its context action with no anchor view.
 */
package at.lorvavik.gratizone.product.view.list;

import android.content.Context;
import android.view.View;

import at.lorvavik.gratizone.data.Product;
import at.lorvavik.gratizone.data.ProductContextUtil;
import at.lorvavik.medialib.media.AbstractMediaAdapter;
import at.lorvavik.medialib.media.view.list.AbstractMediaFragmentList;

public class ProductFragmentList extends AbstractMediaFragmentList<Product>{

	@Override
	protected AbstractMediaAdapter<Product> getAdapter(Context context) {
		return new ProductListAdapter();
	}

	@Override
	protected void onMediaItemClick(Product t, int pos) {
		ProductContextUtil.getInstance().open(getActivity(), t, pos);
	}

	@Override
	protected void onMediaItemLongClick(Product t, View anchor, int pos) {
		ProductContextUtil.getInstance().context(getActivity(), t, null);
	}

}
