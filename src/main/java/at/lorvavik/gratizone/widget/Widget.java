/*
 * Home-screen widget provider that shows up to three products fetched by URLWidget and opens each
 * product's redirect page when tapped. The first onUpdate in a process schedules a broadcast with
 * action SECONDS_UPDATE that repeats every five minutes. onReceive answers any broadcast by
 * starting a RefreshTask. The task parses the feed on a worker thread, loads the medium images,
 * and pushes one RemoteViews to every instance of the widget. onDisabled cancels the repeating
 * broadcast.
 */
package at.lorvavik.gratizone.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import at.lorvavik.dialog.util.MyAsyncTask;
import at.lorvavik.free.books.R;
import at.lorvavik.gratizone.data.MP3;
import at.lorvavik.gratizone.data.Product;
import at.lorvavik.gratizone.data.ProductEnum;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

public class Widget extends AppWidgetProvider {
    private Intent mIntent;
    private PendingIntent mPendingIntent;

    /**
     * Static, so the alarm is scheduled once per process until onDisabled cancels it. The intent
     * fields are instance fields and are set only on the instance that creates the alarm.
     */
    private static AlarmManager mAlarmManager;

    private URLWidget uw;

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        if (mAlarmManager == null) {
            mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            mIntent = new Intent();
            mIntent.setAction("at.lorvavik.free.books.SECONDS_UPDATE");
            mPendingIntent = PendingIntent.getBroadcast(context, 0, mIntent, 0);

            // The trigger time 0 lies in the past, so the first broadcast fires at once. The
            // interval is 5*60*1000 = 300000 ms. RTC alarms do not wake a sleeping device.
            mAlarmManager.setRepeating(AlarmManager.RTC, 0, 5 * 60 * 1000, mPendingIntent);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        // The URLWidget is created on the first broadcast and reused by this provider instance
        // after that.
        if (uw == null)
            uw = new URLWidget(PreferenceManager.getDefaultSharedPreferences(context));

        // This runs for every broadcast the provider receives, whatever its action, after
        // super.onReceive has dispatched the standard widget callbacks.
        new RefreshTask(context).executeSafe();
    }

    public class RefreshTask extends MyAsyncTask<Void, Void, List<Product>> {
        private Context context;

        public RefreshTask(Context ctx) {
            context = ctx;
        }

        @Override
        protected List<Product> doInBackground(Void... values) {
            // The network parse and the image downloads both run here on the worker thread.
            // Afterwards uw.list holds the result, which can be empty or old if parsing failed.
            uw.parse();

            RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget);

            // Slots are filled in order. With fewer than three products, the remaining slots get
            // no image or click intent in this RemoteViews.
            if (uw.list.size() > 0)
                setBookImage(context, rv, R.id.book0, uw.list.get(0));
            if (uw.list.size() > 1)
                setBookImage(context, rv, R.id.book1, uw.list.get(1));
            if (uw.list.size() > 2)
                setBookImage(context, rv, R.id.book2, uw.list.get(2));

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            ComponentName thisWidget = new ComponentName(context, Widget.class);

            // Updating by ComponentName applies the same views to every placed instance of this
            // widget.
            appWidgetManager.updateAppWidget(thisWidget, rv);
            
            return uw.list;
        }

        @Override
        protected void onPostExecute(List<Product> item) {
        }

    }

    public void setBookImage(Context ctx, RemoteViews rv, int image, Product p) {
        // Uses the medium image URL. If loading fails, the image is left unchanged but the click
        // intent is still set.
        Bitmap bmp = loadBitmap(p.getImg(Product.MEDIUM));
        if (bmp != null)
            rv.setImageViewBitmap(image, bmp);

        // Intent
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        ProductEnum pe = ProductEnum.EBOOK;
        if (p instanceof MP3) {
            pe = ProductEnum.MP3;
        }
        
        Intent i = new Intent(Intent.ACTION_VIEW);
        // This URL has the same shape as URLUtil.getLink, but db comes from the preference
        // (default "com") and the parameters are in a different order.
        i.setData(Uri.parse("http://www.freebies.example/blog/functions/redirect.php?os=android&db=" + prefs.getString("db", "com") + "&product=" + pe + "&asin=" + p.getASIN()));

        // All three slots use request code 0, but their intents have different data URIs, so each
        // slot gets its own PendingIntent instead of sharing one.
        PendingIntent pendingIntent = PendingIntent.getActivity(ctx, 0, i, 0);
        rv.setOnClickPendingIntent(image, pendingIntent);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // An intent with the same action and request code 0 matches the one scheduled in onUpdate.
        // getBroadcast therefore returns an equal PendingIntent, which cancel can remove.
        mIntent = new Intent();
        mIntent.setAction("at.lorvavik.free.books.SECONDS_UPDATE");
        mPendingIntent = PendingIntent.getBroadcast(context, 0, mIntent, 0);

        alarmManager.cancel(mPendingIntent);
        // The next onUpdate, when a widget is added again, schedules the alarm anew.
        mAlarmManager = null;
    }

    public static Bitmap loadBitmap(String url) {
        Bitmap bitmap = null;

        try {
            URL newurl = new URL(url);
            // Returns null on any error, including a bad or empty URL.
            InputStream in = newurl.openConnection().getInputStream();
            try {
                // The finally block closes the stream even if decoding throws. decodeStream
                // returns null for data it cannot decode, and setBookImage treats null as no
                // image.
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }

}
