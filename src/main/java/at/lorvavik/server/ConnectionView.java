/*
 * Draws a filled circle centred in the view, sized to the shorter side, in a colour that follows
 * the flag set through setConnection.
 */
package at.lorvavik.server;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A dot that shows whether the current server answers: green when it does, red when not.
 */
public class ConnectionView extends View {
	private boolean connected = false;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ConnectionView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setConnection(boolean connected) {
		this.connected = connected;
		// invalidate schedules onDraw, so the new colour appears. It must be called on the UI
		// thread.
		invalidate();
	}

	public boolean isConnected() {
		return connected;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		paint.setColor(connected ? Color.rgb(39, 174, 96) : Color.rgb(192, 57, 43));
		// The radius is half the shorter side: a 40 by 30 view gets radius 15.
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, paint);
	}
}
