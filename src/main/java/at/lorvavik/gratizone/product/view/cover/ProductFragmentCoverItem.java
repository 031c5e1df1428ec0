/*
 * One pager page. It fetches the product for its position from the shared ProductData singleton
 * and renders it with a new ProductCoverViewCreator.
 */
package at.lorvavik.gratizone.product.view.cover;

import at.lorvavik.gratizone.data.Product;
import at.lorvavik.gratizone.data.ProductData;
import at.lorvavik.medialib.media.AbstractMediaViewCreator;
import at.lorvavik.medialib.media.view.cover.AbstractMediaFragmentCoverItem;

public class ProductFragmentCoverItem extends AbstractMediaFragmentCoverItem<Product> {

	public static ProductFragmentCoverItem newInstance(final int pos) {
		final ProductFragmentCoverItem f = new ProductFragmentCoverItem();
		// Stores the position in the fragment arguments, which Android keeps when it re-creates
		// the fragment.
		f.setArguments(getArgs(pos));
		return f;
	}

	@Override
	public Product getMedia(int pos) {
		// The position indexes the same ProductData list the pager adapter uses, so both must see
		// the same data.
		return ProductData.getInstance().getItem(pos);
	}

	@Override
	public AbstractMediaViewCreator<Product> getViewCreator() {
		return new ProductCoverViewCreator();
	}

}
