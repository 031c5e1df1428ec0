/*
 * Pager adapter for the product cover view. It ties the shared ProductData singleton, a
 * page-fragment factory and the cover view creator together for the base pager adapter.
 */
package at.lorvavik.gratizone.product.view.cover;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import at.lorvavik.gratizone.data.Product;
import at.lorvavik.gratizone.data.ProductData;
import at.lorvavik.medialib.media.AbstractMediaPagerAdapter;
import at.lorvavik.medialib.media.AbstractMediaViewCreator;
import at.lorvavik.medialib.media.data.AbstractMediaData;
import at.lorvavik.medialib.media.view.cover.AbstractMediaFragmentCoverItem;

public class ProductPageAdapter extends AbstractMediaPagerAdapter<Product> {
	public ProductPageAdapter(final Context context, final FragmentManager fragmentManager) {
		super(context, fragmentManager);
	}

	@Override
	public AbstractMediaData<Product> getMediaData() {
		return ProductData.getInstance();
	}

	@Override
	public AbstractMediaViewCreator<Product> getViewCreator() {
		// A new creator is returned on each call; the creator holds no fields, so instances are
		// interchangeable.
		return new ProductCoverViewCreator();
	}

	@Override
	protected AbstractMediaFragmentCoverItem<Product> createItem(final int pos) {
		// Each page is a new fragment that carries only its position and looks up its product when
		// it needs it.
		return ProductFragmentCoverItem.newInstance(pos);
	}

	@Override
	public void refresh(final Context context, final boolean force) {
		AbstractMediaData<Product> data = getMediaData();
		data.setListener(this);
	}
}
