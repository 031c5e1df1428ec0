/*
 * Builds or recycles grid cells for products using a view holder stored in each view's tag. init
 * inflates the MP3 or e-book layout and caches its child views. createView re-inflates a recycled
 * cell when its layout type no longer matches the product. It then binds the text, likes and
 * "more" button, and reloads the image only when the URL differs from the one the cell last
 * loaded.
 */
package at.lorvavik.gratizone.product.view.grid;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import at.lorvavik.free.books.GratiZoneImageFetcherUtil;
import at.lorvavik.free.books.R;
import at.lorvavik.gratizone.data.EBook;
import at.lorvavik.gratizone.data.MP3;
import at.lorvavik.gratizone.data.Product;
import at.lorvavik.gratizone.data.ProductContextUtil;
import at.lorvavik.gratizone.data.ProductEnum;
import at.lorvavik.gratizone.util.ImageQuality;
import at.lorvavik.gratizone.view.HitView;
import at.lorvavik.medialib.media.AbstractMediaViewCreator;
import at.lorvavik.view.RatioImageView;

public class ProductGridViewCreator extends AbstractMediaViewCreator<Product> {

	/**
	 * pe records which layout the cell was inflated with, and url records the last image URL
	 * loaded into it (initially empty).
	 */
	public class ViewHolder {
		TextView text, textSmall, textSmall2;
		RatioImageView image;
		HitView hitView;
		View more;
		ProductEnum pe = ProductEnum.EBOOK;
		String url = "";
	}

	@Override
	public View createView(final View convertView, final ViewGroup parent, final Product product) {
		View view;
		ViewHolder vh;
		if (convertView == null) {
			view = init(parent, product);
			vh = (ViewHolder) view.getTag();
		} else {
			view = convertView;
			vh = (ViewHolder) view.getTag();
			// Re-inflate when the recycled view was built for another product type
			if (product instanceof EBook && !(vh.pe == ProductEnum.EBOOK) || product instanceof MP3 && !(vh.pe == ProductEnum.MP3)) {
				view = init(parent, product);
				vh = (ViewHolder) view.getTag();
			}
		}

		// A null product returns the cell unchanged, so a recycled cell still shows its earlier
		// product.
		if (product != null) {
			vh.text.setText(product.getName());
			if (product instanceof EBook) {
				final EBook ebook = (EBook) product;
				vh.textSmall.setText(ebook.getAuthor());
				vh.textSmall2.setText(ebook.getPages(view.getContext()));
			} else if (product instanceof MP3) {
				final MP3 mp3 = (MP3) product;
				vh.textSmall.setText(mp3.getArtist());
				vh.textSmall2.setText(mp3.getRuntime());
			}

			// The listener is replaced on every bind, so a recycled cell never opens the product
			// it showed before.
			vh.more.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ProductContextUtil.getInstance().context(v.getContext(), product, v);
				}
			});

			vh.hitView.setVal(product.getLikes());

			final String url = product.getImg(ImageQuality.getImageQuality(parent.getContext()));
			// Skips the fetch when a cell is rebound to the same image URL, such as the same
			// product redrawn. The URL is stored after the check so the next bind compares against
			// it.
			if (!url.equals(vh.url)) {
				Log.d("IMAGE", product.getName() + ": " + url + ":" + vh.image.toString());
				GratiZoneImageFetcherUtil.loadImage(url, vh.image);
			}
			vh.url = url;
		}
		return view;
	}

	private View init(final ViewGroup parent, final Product product) {
		ViewHolder vh = new ViewHolder();
		View view;
		if (product instanceof MP3) {
			view = getLayoutInflater(parent.getContext()).inflate(R.layout.mp3_grid, parent, false);
			vh.pe = ProductEnum.MP3;
		} else {
			view = getLayoutInflater(parent.getContext()).inflate(R.layout.ebook_grid, parent, false);
			vh.pe = ProductEnum.EBOOK;
		}
		vh.text = (TextView) view.findViewById(R.id.text);
		// Sets the text's selection highlight colour to the text's current colour.
		vh.text.setHighlightColor(vh.text.getCurrentTextColor());
		vh.textSmall = (TextView) view.findViewById(R.id.textSmall);

		vh.hitView = (HitView) view.findViewById(R.id.hit_view);

		vh.textSmall2 = (TextView) view.findViewById(R.id.textSmall2);
		vh.image = (RatioImageView) view.findViewById(R.id.image);
		vh.more = view.findViewById(R.id.imageMore);
		// createView reads the holder back from this tag, so every view it handles must come from
		// init.
		view.setTag(vh);
		return view;
	}
}
