/*
 * Builds one page view for a product in the cover pager. The layout depends on the type: MP3
 * products use the MP3 layout and every other product uses the e-book layout. The view is filled
 * with the cover image, name, two detail lines and a likes count, and gets its tap, long-press and
 * "more" handlers. convertView is not reused, so each call inflates a fresh layout. Every handler
 * goes through the ProductContextUtil singleton.
 */
package at.lorvavik.gratizone.product.view.cover;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import at.lorvavik.free.books.GratiZoneImageFetcherUtil;
import at.lorvavik.free.books.R;
import at.lorvavik.gratizone.data.EBook;
import at.lorvavik.gratizone.data.MP3;
import at.lorvavik.gratizone.data.Product;
import at.lorvavik.gratizone.data.ProductContextUtil;
import at.lorvavik.gratizone.util.ImageQuality;
import at.lorvavik.gratizone.view.HitView;
import at.lorvavik.medialib.media.AbstractMediaViewCreator;
import at.lorvavik.medialib.media.VelocityViewPager;
import at.lorvavik.view.RatioImageView;

public class ProductCoverViewCreator extends AbstractMediaViewCreator<Product> {

	@Override
	public View createView(View convertView, ViewGroup parent, final Product product) {
		View view;
		if (product instanceof MP3) {
			view = getLayoutInflater(parent.getContext()).inflate(R.layout.mp3_grid, parent, false);
		} else {
			view = getLayoutInflater(parent.getContext()).inflate(R.layout.ebook_grid, parent, false);
		}

		TextView text = (TextView) view.findViewById(R.id.text);
		TextView text2 = (TextView) view.findViewById(R.id.textSmall);
		TextView text3 = (TextView) view.findViewById(R.id.textSmall2);
		RatioImageView imageView = (RatioImageView) view.findViewById(R.id.image);
		HitView hitView = (HitView) view.findViewById(R.id.hit_view);
		final View more = view.findViewById(R.id.imageMore);
		final View mainView = view.findViewById(R.id.mainView);

		// For a null product the inflated layout is returned empty, with no text, image or
		// listeners.
		if (product != null) {
			// Image quality is read from the parent's context on each bind, so the URL requested
			// can change with that setting.
			GratiZoneImageFetcherUtil.loadImage(product.getImg(ImageQuality.getImageQuality(parent.getContext())), imageView);
			text.setText(product.getName());
			if (product instanceof EBook) {
				final EBook ebook = (EBook) product;
				text2.setText(ebook.getAuthor());
				// e-books show author and page count, MP3s show artist and runtime; other Product
				// types leave both small text views as inflated.
				text3.setText(ebook.getPages(view.getContext()));
			} else if (product instanceof MP3) {
				final MP3 mp3 = (MP3) product;
				text2.setText(mp3.getArtist());
				text3.setText(mp3.getRuntime());
			}

			more.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The "more" button passes itself as the anchor view, unlike the long press
					// below, which passes null.
					ProductContextUtil.getInstance().context(v.getContext(), product, v);
				}
			});

			hitView.setVal(product.getLikes());
			// Highlight the item while it is pressed
			mainView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Any movement counts as ending the press, so a drag clears the highlight as
					// soon as the finger moves.
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						v.setBackgroundColor(v.getContext().getResources().getColor(at.lorvavik.medialib.R.color.highlight));
						break;
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_MOVE:
						v.setBackgroundColor(Color.TRANSPARENT);
						break;
					default:
						break;
					}
					// Returning false leaves the event unconsumed, so the view's own handling
					// still runs and the click and long-click listeners below still fire.
					return false;
				}
			});

			mainView.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					// Ignore long presses while the pager is scrolling
					if (!VelocityViewPager.mScrolling) {
						ProductContextUtil.getInstance().context(v.getContext(), product, null);
						// Consuming the long press stops Android from also delivering a click when
						// the finger lifts.
						return true;
					}
					return false;
				}
			});
			mainView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Passes -1 where the grid fragment passes the item's list position.
					ProductContextUtil.getInstance().open(v.getContext(), product, -1);
				}
			});
		}
		return view;
	}
}
