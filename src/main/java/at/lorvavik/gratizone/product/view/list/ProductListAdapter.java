/*
 * Connects the shared ProductData instance to list rows built by a new ProductListViewCreator.
 */
package at.lorvavik.gratizone.product.view.list;

import android.content.Context;

import at.lorvavik.gratizone.data.Product;
import at.lorvavik.gratizone.data.ProductData;
import at.lorvavik.medialib.media.AbstractMediaAdapter;
import at.lorvavik.medialib.media.AbstractMediaViewCreator;
import at.lorvavik.medialib.media.data.AbstractMediaData;

public class ProductListAdapter extends AbstractMediaAdapter<Product>{

	@Override
	public AbstractMediaData<Product> getMediaData() {
		return ProductData.getInstance();
	}

	@Override
	public AbstractMediaViewCreator<Product> getViewCreator() {
		return new ProductListViewCreator();
	}

	@Override
	public void refresh(Context context, boolean force) {
		AbstractMediaData<Product> data = getMediaData();
		// Refreshing loads nothing here: it only registers this adapter as the listener of the
		// shared data, and the context and force arguments are not used.
		data.setListener(this);
	}

}
