/*
 * Drives paging with a GestureDetector instead of the pager's own touch handling. Scroll events
 * are replayed as short fake drags. A fling starts a Scroller-driven runnable that fake-drags by
 * the scroller's per-frame change in x until the motion ends. mScrolling is static, so all
 * instances share it; here it is only ever cleared, when a fling ends.
 */
package at.lorvavik.medialib.media;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Scroller;

public class VelocityViewPager extends ViewPager implements GestureDetector.OnGestureListener {

  private static final String TAG = "GESTURE";

  private GestureDetector mGestureDetector;

  private FlingRunnable mFlingRunnable = new FlingRunnable();
  /**
   * Returned by onDown and onSingleTapUp, so it decides whether the detector reports those events
   * as handled.
   */
  public static boolean mScrolling = false;

  public VelocityViewPager(Context context) {
    super(context);
    mGestureDetector = new GestureDetector(context, this);
    setStaticTransformationsEnabled(true);
  }

  public VelocityViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
    mGestureDetector = new GestureDetector(context, this);
    setStaticTransformationsEnabled(true);
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    Log.d(TAG, "onInterceptTouchEvent");
    // Intercepts only when the detector's callback for this event returns true, so taps reach the
    // child pages unless mScrolling is set.
    return mGestureDetector.onTouchEvent(ev);
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    Log.d(TAG, "onTouch");
    mGestureDetector.onTouchEvent(ev);
    // Returning true keeps the rest of the gesture coming to this view.
    return true;
  }

  @Override
  public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
    Log.d(TAG, "onFling");
    // The velocity is truncated to int, and a value of 0 starts no fling.
    mFlingRunnable.startUsingVelocity((int) velocityX);
    return true;
  }

  @Override
  public boolean onDown(MotionEvent ev) {
    Log.d(TAG, "onDown");
    return mScrolling;
  }

  @Override
  public void onLongPress(MotionEvent ev) {
    Log.d(TAG, "onLongPress");
  }

  @Override
  public void onShowPress(MotionEvent ev) {
    Log.d(TAG, "onShowPress");
  }

  @Override
  public boolean onSingleTapUp(MotionEvent ev) {
    Log.d(TAG, "onSingleTapUp");
    return mScrolling;
  }

  private void trackMotion(float displacement) {
    Log.d(TAG, "trackMotion");
    invalidate();
    // Each step is a complete begin, drag and end cycle; exceptions thrown by the fake drag calls
    // are discarded.
    beginFakeDrag();
    try {
      fakeDragBy(displacement);
    } catch (Exception e) {
    }
    try {
      endFakeDrag();
    } catch (Exception e) {
    }
  }

  private void endFlingMotion() {
    Log.d(TAG, "endFlingMotion");
    mScrolling = false;
    try {
      endFakeDrag();
    } catch (Exception e) {
    }
  }

  @Override
  public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
    Log.d(TAG, "onScroll");
    // distanceX is the previous position minus the current one, so negating it follows the finger;
    // a 10 px move to the right gives distanceX -10 and a drag of +10.
    trackMotion(-distanceX);
    return false;
  }

  private class FlingRunnable implements Runnable {
    private Scroller mScroller;
    private int mLastFlingX;

    public FlingRunnable() {
      mScroller = new Scroller(getContext());
    }

    public void startUsingVelocity(int initialVel) {
      Log.d(TAG, "startUsingVelocity");
      if (initialVel == 0)
        return;

      // Cancels any pending frame from an earlier fling before restarting the scroller.
      removeCallbacks(this);
      // A negative velocity starts at Integer.MAX_VALUE so x can fall within the bounds
      // 0..MAX_VALUE; for example, -2000 px/s produces negative dx steps, while a positive
      // velocity starts at 0.
      int initialX = initialVel < 0 ? Integer.MAX_VALUE : 0;
      mLastFlingX = initialX;
      mScroller.fling(initialX, 0, initialVel, 0, 0, Integer.MAX_VALUE, 0, Integer.MAX_VALUE);
      post(this);
    }

    private void endFling() {
      mScroller.forceFinished(true);
      endFlingMotion();
    }

    @Override
    public void run() {
      Log.d(TAG, "run");
      final Scroller scroller = mScroller;
      // computeScrollOffset advances the scroller to the current time and returns false once the
      // fling has finished.
      boolean more = scroller.computeScrollOffset();
      final int x = scroller.getCurrX();
      // dx is the movement since the last frame, replayed as one fake drag.
      int dx = x - mLastFlingX;
      trackMotion(dx);
      // Posts the next frame while the scroller moves; at the end, endFling forces it to finish
      // and clears mScrolling.
      if (more) {
        mLastFlingX = x;
        post(this);
      } else {
        endFling();
      }
    }
  }

}
