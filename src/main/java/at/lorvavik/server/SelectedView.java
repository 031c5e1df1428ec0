/*
 * Fills a triangle in the current color across the view: two corners on the right edge, top and
 * bottom, and the tip at the middle of the left edge, so it points left. setColor replaces the
 * color used by later draws.
 */
package at.lorvavik.server;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class SelectedView extends View {
	private int color = Color.WHITE;
	
	public SelectedView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
	}

	public SelectedView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}

	public SelectedView(Context context) {
		super(context);
		
	}
	
	@Override
    protected void onDraw(Canvas canvas) {
		
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		
		paint.setColor(this.color);
		paint.setAntiAlias(true);

		int y = this.getHeight();
		int x2 = this.getWidth();
		
        Path path = new Path();
        path.moveTo(x2, 0);
        path.lineTo(x2, y);
        // For example, a 40x20 view gives the corners (40,0), (40,20) and (0,10).
        path.lineTo(0, y/2);
        canvas.drawPath(path, paint);
        super.onDraw(canvas);
    }
	
	/**
	 * Does not invalidate the view, so the new color shows at the next redraw.
	 */
	public void setColor(int color2) {
		this.color = color2;
		
	}

}
