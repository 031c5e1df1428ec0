/*
 * Draws a horizontal bar on a black background whose length is val as a fraction of MAX. MAX is a
 * static field, so setMax changes the scale of every HitView. setVal chooses the bar colour from
 * the sign and stores only the magnitude.
 */
package at.lorvavik.gratizone.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class HitView extends View {
    protected static int MAX = 100;
    
    protected int val = 0;
    protected int color = Color.parseColor("#AA0000");
    
    public HitView(Context context) {
        super(context);
    }
    
    public HitView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HitView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        canvas.drawColor(Color.BLACK);
        
        paint.setColor(color);
        // Example: val 50 with MAX 100 gives p 0.5, so on a 200 px wide view the bar covers x 0 to
        // 100. A val above MAX gives a rectangle wider than the view.
        float p = (float)val / MAX;
        
        Rect r = new Rect(0, 0, (int)(getWidth()*p), getHeight());
        canvas.drawRect(r, paint);
        
        super.onDraw(canvas);
    }
    
    /**
     * Set the maximum value of the scale.
     */
    public static void setMax(final int max) {
        // Zero becomes 1, so the division in onDraw never divides by zero, and negatives are made
        // positive, so setMax(-40) sets 40.
        MAX = Math.abs(max == 0 ? 1 : max);
    }
    
    /**
     * Set progress; negative values are drawn in blue, others in red.
     */
    public void setVal(final int val) {
       if (val < 0)
           color = Color.parseColor("#CC0000FF");
       else
           color = Color.parseColor("#CCFF0000");
       
       this.val = Math.abs(val);
    }
}
