/*
 * Hosts the cover-style pager of products and supplies it a ProductPageAdapter built on this
 * fragment's child fragment manager.
 */
package at.lorvavik.gratizone.product.view.cover;

import android.content.Context;
import android.view.View;

import at.lorvavik.gratizone.data.Product;
import at.lorvavik.medialib.media.AbstractMediaPagerAdapter;
import at.lorvavik.medialib.media.view.cover.AbstractMediaFragmentCover;

public class ProductFragmentCover extends AbstractMediaFragmentCover<Product> {

	public static ProductFragmentCover newInstance() {
		return new ProductFragmentCover();
	}

	/**
	 * Both item hooks are empty; in this pager, taps and long presses are handled by the listeners
	 * ProductCoverViewCreator attaches to each page's views.
	 */
	@Override
	protected void onMediaItemClick(final Product media, int position) {
	}

	/**
	 * The child fragment manager is used because the pager's pages are fragments nested inside
	 * this one.
	 */
	@Override
	protected AbstractMediaPagerAdapter<Product> getAdapter(final Context context) {
		return new ProductPageAdapter(context, getChildFragmentManager());
	}

	@Override
	protected void onMediaItemLongClick(final Product media, View group, int position) {

	}

}
