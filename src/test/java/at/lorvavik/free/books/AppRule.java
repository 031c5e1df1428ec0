package at.lorvavik.free.books;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;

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
		server = CatalogueServer.start();
		ProductData.getInstance().clear();
	}

	@Override
	protected void after() {
		server.stop();
	}

	/** A cover of the catalogue replacement: a bitmap taller than wide, unlike every placeholder. */
	public static boolean isCover(Drawable drawable) {
		return drawable instanceof BitmapDrawable && drawable.getIntrinsicHeight() > drawable.getIntrinsicWidth();
	}

	/** Lets the main looper run the results of background work until the condition holds. */
	public static void await(Condition condition) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.holds()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("condition did not hold in time");
	}
}
