/*
 * Turns a rating and its maximum into a horizontal row of five star images in half-star steps.
 */
package at.lorvavik.medialib.media;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import at.lorvavik.medialib.R;

public class MediaUtil {
  public static View generateRatingView(float rating, float maxRating, Context context) {
    return generateRatingView(rating, maxRating, context, R.drawable.media_star, R.drawable.media_star_half,
        R.drawable.media_star_empty);
  }

  public static View generateRatingView(float rating, float maxRating, Context context, int full, int half, int empty) {
    // A maxRating of 0 gives infinity for a positive rating, which is clamped to 1; 0/0 gives NaN,
    // which fails every comparison below and yields five full stars.
    float val = rating / maxRating;
    if (val < 0) {
      val = 0;
    }
    if (val > 1.0f) {
      val = 1.0f;
    }

    // Each band of 0.1 adds half a star, and the three counts always add up to five; for example 7
    // of 10 is 0.7, below 0.75, giving 3 full stars, 1 half star and 1 empty star.
    if (val < 0.05) {
      return generateRating(0, 0, 5, context, full, half, empty);
    } else if (val < 0.15) {
      return generateRating(0, 1, 4, context, full, half, empty);
    } else if (val < 0.25) {
      return generateRating(1, 0, 4, context, full, half, empty);
    } else if (val < 0.35) {
      return generateRating(1, 1, 3, context, full, half, empty);
    } else if (val < 0.45) {
      return generateRating(2, 0, 3, context, full, half, empty);
    } else if (val < 0.55) {
      return generateRating(2, 1, 2, context, full, half, empty);
    } else if (val < 0.65) {
      return generateRating(3, 0, 2, context, full, half, empty);
    } else if (val < 0.75) {
      return generateRating(3, 1, 1, context, full, half, empty);
    } else if (val < 0.85) {
      return generateRating(4, 0, 1, context, full, half, empty);
    } else if (val < 0.95) {
      return generateRating(4, 1, 0, context, full, half, empty);
    }
    return generateRating(5, 0, 0, context, full, half, empty);
  }

  /**
   * Adds full, then half, then empty images in that order; all share one LayoutParams with weight
   * 1, so the stars split the row's width equally.
   */
  private static View generateRating(int fullCount, int halfCount, int emptyCount, Context context, int full, int half,
      int empty) {
    LinearLayout ll = new LinearLayout(context);
    ll.setOrientation(LinearLayout.HORIZONTAL);
    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
        LinearLayout.LayoutParams.WRAP_CONTENT);
    lp.weight = 1.0f;
    for (int i = 0; i < fullCount; i++) {
      ImageView iv = new ImageView(context);
      iv.setLayoutParams(lp);
      iv.setImageResource(full);
      ll.addView(iv);
    }
    for (int i = 0; i < halfCount; i++) {
      ImageView iv = new ImageView(context);
      iv.setLayoutParams(lp);
      iv.setImageResource(half);
      ll.addView(iv);
    }
    for (int i = 0; i < emptyCount; i++) {
      ImageView iv = new ImageView(context);
      iv.setLayoutParams(lp);
      iv.setImageResource(empty);
      ll.addView(iv);
    }
    return ll;
  }

}
