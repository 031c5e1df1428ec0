package at.lorvavik.free.books;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;

import org.junit.rules.ExternalResource;

import at.lorvavik.gratizone.data.ProductData;
import catalogue.CatalogueServer;

/**
 * Runs the catalogue replacement on loopback for one test and empties the shared result list.
 */
public class AppRule extends ExternalResource {
	public CatalogueServer server;

	public interface Condition {
		boolean holds();
	}

	@Override
	protected void before() throws Throwable {
		// A new server for each test, so no state carries over from the last one.
		server = CatalogueServer.start();
		// ProductData is a process-wide singleton; without clearing, earlier results would satisfy
		// the next search's wait.
		ProductData.getInstance().clear();
	}

	@Override
	protected void after() {
		server.stop();
	}

	/** Searches from the form and waits until the result page lists what the search found. */
	public static void search(final GratiZone activity, String text) {
		((EditText) activity.findViewById(R.id.editText)).setText(text);
		activity.findViewById(R.id.search).performClick();
		await(new Condition() {
			public boolean holds() {
				View grid = activity.findViewById(R.id.gridView);
				// The result page uses either a grid or a list depending on layout, so either id
				// is accepted.
				AbsListView results = (AbsListView) (grid != null ? grid : activity.findViewById(R.id.list));
				// Both are needed: data in the model and rows actually laid out.
				return ProductData.getInstance().getCount() > 0 && results != null && results.getChildCount() > 0;
			}
		});
	}

	/** A cover of the catalogue replacement: a bitmap taller than wide, unlike every placeholder. */
	public static boolean isCover(Drawable drawable) {
		// Covers are taller than wide, e.g. 200 × 300, and no placeholder is.
		return drawable instanceof BitmapDrawable && drawable.getIntrinsicHeight() > drawable.getIntrinsicWidth();
	}

	/** Lets the main looper run the results of background work until the condition holds. */
	public static void await(Condition condition) {
		// The wait is capped at 15 s, then the test fails.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			// Background results reach the UI through posts to the main looper, which only run
			// when it is idled here.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.holds()) {
				return;
			}
			try {
				// The pause gives background threads time to finish between checks.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("condition did not hold in time");
	}
}
