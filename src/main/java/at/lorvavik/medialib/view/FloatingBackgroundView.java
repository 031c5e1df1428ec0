/*
 * Draws an image that drifts sideways by setting its right padding to -X before each draw. A
 * background task steps X up and down between 0 and 100 and requests a redraw at each step. Only
 * the attribute-set constructor starts the task, so a view built with just a Context stays still.
 */
package at.lorvavik.medialib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import at.lorvavik.dialog.util.MyAsyncTask;

public class FloatingBackgroundView extends ImageView {
	private Drawable background; 
	private float X = 0;
	private int scroll;
	
	public FloatingBackgroundView(Context context) {
		super(context);
		
	}

	public FloatingBackgroundView(Context context, AttributeSet attributes) {
       super(context, attributes);
       new Task().executeSafe();
       
       
	}
	
	@Override
	 public void onDraw(Canvas canvas) {
		// For example, X = 40 gives a right padding of -40, so the image gets 40 pixels more room
		// on the right.
		this.setPadding(getPaddingLeft(), getPaddingTop(), (int)-X, getPaddingBottom());
	    super.onDraw(canvas);
	 }
	
	
	public class Task extends MyAsyncTask<Void, Void, Void> {
		boolean negative = false;
		@Override
		protected void onProgressUpdate(Void... values) {
			if (negative) {
				X--;
			} else {
				X++;
			}
			// The direction flips once X leaves 0..100. X reaches 101, flips, then counts down to
			// -1 and flips again, so it swings back and forth.
			if ((X < 0) ||(X > 100)) {
				negative = !negative;
			}
			postInvalidate();
			super.onProgressUpdate(values);
		}
		@Override
		protected Void doInBackground(Void... params) {
			// 1000 steps of 80 ms each, about 80 seconds of motion, and then the task ends.
			for (int i=0; i<1000; i++) {
				try {
					Thread.sleep(80);
				} catch(Exception e) {}
				publishProgress();
			}
			return null;
		}
		
	}

}
