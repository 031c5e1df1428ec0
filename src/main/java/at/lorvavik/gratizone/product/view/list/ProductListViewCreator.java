/*
 * Builds and recycles list rows for products, inflating the MP3 layout for MP3 items and the
 * e-book layout for anything else. Each row's child views are cached in a ViewHolder stored as the
 * view's tag. createView reuses a recycled row only when its holder's product kind matches the
 * item. It then fills the name, two detail lines, the like count and the image, and wires the more
 * button to the product's context action.
 */
package at.lorvavik.gratizone.product.view.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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

public class ProductListViewCreator extends AbstractMediaViewCreator<Product>{

	public class ViewHolder{
		TextView text;
		TextView textSmall;
		TextView textSmall2;
	
		HitView hitView;
		ImageView image;
		
		View more;
		
		/**
		 * Records which layout the row was inflated from; init sets it so createView can tell
		 * whether a recycled row fits the product.
		 */
		ProductEnum pe = ProductEnum.EBOOK;
	}

	@Override
	public View createView(View v, final ViewGroup vg, final Product product) {
		ViewHolder vh = null;
		if(v==null){
			v = init(vg, product);
			vh = (ViewHolder) v.getTag();
		}else{
			vh = (ViewHolder) v.getTag();
			// A recycled row of the other kind has a different layout, so a fresh one is inflated;
			// a product that is neither EBook nor MP3 keeps whatever row was recycled.
			if(product instanceof EBook && vh.pe != ProductEnum.EBOOK){
				v = init(vg, product);
				vh = (ViewHolder) v.getTag();
			}else if(product instanceof MP3 && vh.pe != ProductEnum.MP3){
				v = init(vg, product);
				vh = (ViewHolder) v.getTag();
			}
		}
		
		// A null product returns the row untouched, so a recycled row keeps its old text, image
		// and click listener.
		if(product!=null){
			vh.text.setText(product.getName());
			if(product instanceof EBook){
				EBook eb = (EBook) product;
					vh.textSmall.setText(eb.getAuthor());
					vh.textSmall2.setText(eb.getPages(v.getContext()));
			}else if(product instanceof MP3){
				MP3 mp3 = (MP3) product;
					vh.textSmall.setText(mp3.getArtist());
					vh.textSmall2.setText(mp3.getRuntime());
			}
			
			// The listener is replaced on every bind so a recycled row's button acts on the
			// product now shown, not the one shown before.
			vh.more.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ProductContextUtil.getInstance().context(v.getContext(), product, v);
				}
			});
			
			vh.hitView.setVal(product.getLikes());
		
			
			GratiZoneImageFetcherUtil.loadImage(product.getImg(ImageQuality.getImageQuality(vg.getContext(), -1)), vh.image);
		
		}
		
		return v;
	}

	public ProductListViewCreator(){
		super();
	}
	
	private View init(final ViewGroup vg, Product product) {
		Context context = vg.getContext();
		
		ViewHolder vh = new ViewHolder();
		View v = null;
		if(product instanceof MP3){
			v = getLayoutInflater(context).inflate(R.layout.mp3_list, vg, false);
			vh.pe = ProductEnum.MP3;
		}else{
			v = getLayoutInflater(context).inflate(R.layout.ebook_list, vg, false);
			vh.pe = ProductEnum.EBOOK;
		}
		vh.text = (TextView) v.findViewById(R.id.text);
		// Setting the highlight colour to the text colour means selected text shows no distinct
		// highlight.
		vh.text.setHighlightColor(vh.text.getCurrentTextColor());
		vh.textSmall = (TextView) v.findViewById(R.id.textSmall);

		vh.hitView = (HitView) v.findViewById(R.id.hit_view);
		vh.textSmall2 = (TextView) v.findViewById(R.id.textSmall2);
		
		vh.image = (ImageView) v.findViewById(R.id.image);
		vh.more = v.findViewById(R.id.imageMore);
		
		v.setTag(vh);
		return v;
	}

}
