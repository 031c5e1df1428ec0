/*
 * Drives the home-screen widget under a shadow widget manager. Updates schedule a single refresh
 * alarm, the refresh fills the covers and registers a redirect link for each of three e-books, and
 * disabling cancels the alarm. A second test feeds a small XML answer straight into the URL
 * widget's SAX handler to check how books are collected.
 */
package at.lorvavik.gratizone.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;

import at.lorvavik.free.books.AppRule;
import at.lorvavik.free.books.R;
import at.lorvavik.free.books.ShadowWidgetManager;

/**
 * The home-screen widget against the catalogue replacement.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWidgetManager.class)
public class WidgetTest {
	@Rule
	public AppRule app = new AppRule();

	@Test
	public void alarmRefreshesThreeBooksEachWithItsLink() {
		Context context = RuntimeEnvironment.getApplication();
		// The "de" database decides which e-books appear and which db parameter ends up in the
		// links checked below.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("db", "de").commit();
		final AppWidgetManager manager = AppWidgetManager.getInstance(context);
		final int id = shadowOf(manager).createWidget(Widget.class, R.layout.widget);
		AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		Widget widget = new Widget();
		widget.onUpdate(context, manager, new int[] { id });
		// A second update must not add a second alarm.
		widget.onUpdate(context, manager, new int[] { id });
		assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());

		// the alarm's first broadcast, due at once, refreshes the widget
		AppRule.await(new AppRule.Condition() {
			public boolean holds() {
				return AppRule.isCover(((ImageView) shadowOf(manager).getViewFor(id).findViewById(R.id.book2)).getDrawable());
			}
		});
		// the three e-books of that database, each with its own redirect link
		int links = 0;
		// FLAG_NO_CREATE returns null unless an equal pending intent already exists. The loop
		// therefore counts the links the widget registered, one per ASIN ending in 1 to 3.
		for (int i = 1; i <= 3; i++) {
			Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse(
					"http://www.freebies.example/blog/functions/redirect.php?os=android&db=de&product=ebook&asin=B0D000000" + i));
			if (PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_NO_CREATE) != null) {
				links++;
			}
		}
		assertEquals(3, links);

		widget.onDisabled(context);
		// Disabling removes the alarm, and a later update schedules it again.
		assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
		// a widget added again schedules the alarm again
		widget.onUpdate(context, manager, new int[] { id });
		assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
		// Leaves no alarm scheduled once the test ends.
		widget.onDisabled(context);
	}

	@Test
	public void urlWidgetReadsSeveralBooks() throws Exception {
		URLWidget uw = new URLWidget(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()));
		// BookHandler is an inner class, so it is made from the URLWidget instance whose list it
		// fills.
		URLWidget.BookHandler handler = uw.new BookHandler();
		String xml = "<Books><Book><ASIN>B1</ASIN><Small>s1</Small><Medium>m1?a=1&amp;b=2</Medium><Large>l1</Large></Book>"
				+ "<Book><ASIN>B2</ASIN><Medium>m2</Medium></Book></Books>";
		android.util.Xml.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")), android.util.Xml.Encoding.UTF_8, handler);
		// Two Book elements give two entries, in document order.
		assertEquals(2, uw.list.size());
		// text that comes in pieces (around "&amp;") is kept whole
		assertEquals("m1?a=1&b=2", uw.list.get(0).getImg(1));
		assertEquals("B2", uw.list.get(1).getASIN());
		// The second book has no Small element, so its first image is an empty string rather than
		// null.
		assertEquals("", uw.list.get(1).getImg(0));
	}
}
