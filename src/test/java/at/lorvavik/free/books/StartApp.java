/*
 * Starts GratiZone against the catalogue replacement through AppRule and saves the screen as PNGs.
 * It waits until the genre and language spinners have items, then switches to the search page. It
 * writes the window and each dialog ever shown as images under target/screens and prints their
 * visible texts. save lays out and draws each view at 480 pixels wide and at most 800 high, then
 * calls printTexts to walk the view tree.
 */
package at.lorvavik.free.books;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import at.lorvavik.medialib.media.SimpleSpinnerAdapter.SpinnerItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (README): starts the catalogue replacement and GratiZone, lets it settle,
 * saves the screen and each dialog it shows as PNG under target/screens and prints their texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Rule
	public AppRule app = new AppRule();

	@Test
	public void start() throws Exception {
		final GratiZone activity = Robolectric.buildActivity(GratiZone.class).setup().get();
		// The spinners fill only after background loading, so the screen is not saved until both
		// have entries.
		AppRule.await(new AppRule.Condition() {
			public boolean holds() {
				return ((Spinner) activity.findViewById(R.id.spinnerGenre)).getCount() > 0
						&& ((Spinner) activity.findViewById(R.id.spinnerLanguage)).getCount() > 0;
			}
		});
		// the search page, as the menu's search item shows it
		((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(0, false);
		File dir = new File("target/screens");
		dir.mkdirs();
		save(activity.getWindow().getDecorView(), new File(dir, "gratizone.png"), "screen");
		// Dialogs are numbered from 1 in the order they were shown, giving dialog-1.png,
		// dialog-2.png and so on.
		int n = 0;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			save(dialog.getWindow().getDecorView(), new File(dir, "dialog-" + (++n) + ".png"), "dialog " + n);
		}
	}

	private static void save(View view, File file, String what) throws Exception {
		// The width is exactly 480; the height is at most 800 and may be less.
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		// A view measured at zero height would give a zero-height bitmap, which createBitmap
		// rejects, so the height is kept at least 1.
		Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), Math.max(1, view.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("== " + what + ": " + file.getAbsolutePath());
		printTexts(view);
	}

	/**
	 * Invisible views are skipped with all their children. A spinner prints its items joined by "
	 * | " and is not descended into. A non-empty TextView prints its text. Any ViewGroup is then
	 * walked in child order.
	 */
	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof Spinner) {
			StringBuilder items = new StringBuilder();
			for (int i = 0; i < ((Spinner) view).getCount(); i++) {
				Object item = ((Spinner) view).getItemAtPosition(i);
				// SpinnerItem entries print their title; any other item prints its toString.
				items.append(i == 0 ? "" : " | ").append(item instanceof SpinnerItem ? ((SpinnerItem) item).title : item);
			}
			System.out.println("   [" + items + "]");
			return;
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("   " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
