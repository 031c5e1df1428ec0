/*
 * Grid adapter that reads products from the shared ProductData singleton and renders them with
 * ProductGridViewCreator.
 */
package at.lorvavik.gratizone.product.view.grid;

import android.content.Context;

import at.lorvavik.gratizone.data.Product;
import at.lorvavik.gratizone.data.ProductData;
import at.lorvavik.medialib.media.AbstractMediaAdapter;
import at.lorvavik.medialib.media.AbstractMediaViewCreator;
import at.lorvavik.medialib.media.data.AbstractMediaData;

public class ProductGridAdapter extends AbstractMediaAdapter<Product> {

	@Override
	public AbstractMediaData<Product> getMediaData() {
		return ProductData.getInstance();
	}

	@Override
	public AbstractMediaViewCreator<Product> getViewCreator() {
		// Creates a new view creator on each call.
		return new ProductGridViewCreator();
	}

	@Override
	public void refresh(Context context, boolean force) {
		AbstractMediaData<Product> data = getMediaData();
		data.setListener(this);
	}
}
