package at.lorvavik.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView as wide as its parent gives it and as high as its picture's aspect ratio asks.
 */
public class RatioImageView extends ImageView {

	public RatioImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Drawable drawable = getDrawable();
		// A drawable without an intrinsic width would make the division below divide by zero, so
		// default measuring is used instead.
		if (drawable != null && drawable.getIntrinsicWidth() > 0) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			// For example, a 200x100 picture given 400 px of width gets 400 * 100 / 200 = 200 px
			// of height.
			int height = width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
			setMeasuredDimension(width, height);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
