package at.lorvavik.free.books;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Host part: Robolectric's widget host applies only updates by widget id; an update by provider,
 * as the real host does it, goes to each widget of that provider, one update at a time, since
 * the app sends them from background tasks.
 */
@Implements(AppWidgetManager.class)
public class ShadowWidgetManager extends ShadowAppWidgetManager {

	/**
	 * The app sends these updates from background tasks, so they are serialised here and applied
	 * one at a time.
	 */
	@Implementation
	protected synchronized void updateAppWidget(ComponentName provider, RemoteViews views) {
		// Turns the update by provider into an update of each of its widget ids, so getViewFor(id)
		// in tests sees the views.
		updateAppWidget(getAppWidgetIds(provider), views);
	}
}
