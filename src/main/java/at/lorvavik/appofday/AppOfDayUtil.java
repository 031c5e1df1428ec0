/*
 * Keeps the app-of-day state in the default SharedPreferences and shows the offer dialog. Through
 * isNew and mustFetchAppOfDay, the stored ASIN and fetch time decide whether to show and whether
 * to fetch. The active flag, read by isActive and cleared from the dialog, switches the feature
 * off. URL and REDIRECT are format strings filled by String.format.
 */
package at.lorvavik.appofday;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import at.lorvavik.free.books.R;
import at.lorvavik.gratizone.data.Product;
import at.lorvavik.medialib.ImageFetcherUtil;

public class AppOfDayUtil {
	//=========================================================== 
	// Constants
	//===========================================================	
	protected final static String URL 		= "https://www.freeapps.example/blog/functions/get_appofday.php?db=%s";
	protected final static String REDIRECT 	= "https://www.freeapps.example/blog/functions/redirect.php?os=android&db=%s&product=&asin=%s";
	/**
	 * One hour in milliseconds, 3,600,000.
	 */
	private final static long HOUR			= 1000 * 60 * 60;
	
	public final static String APP_OF_DAY_TIME		= "app_of_day_time";
	public final static String APP_OF_DAY_ASIN		= "app_of_day_asin";
	public final static String APP_OF_DAY_ACTIVE	= "app_of_day_active";

	//=========================================================== 
	// Methods
	//===========================================================	
	public static void saveAppOfDay(Context context, AppOfDay aod) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Two separate commits, so the ASIN and the time are written one after the other rather
		// than as one edit.
		prefs.edit().putString(APP_OF_DAY_ASIN, aod.getASIN()).commit();
		prefs.edit().putLong(APP_OF_DAY_TIME, System.currentTimeMillis()).commit();	
	} //end saveAppOfDay
	
	/**
	 * Compares whole hours since the epoch, not elapsed time: a fetch saved at 5 h 59 min and a
	 * check at 6 h 01 min give buckets 5 and 6, so it returns true after two minutes, while a
	 * check at 5 h 01 min after a save at 5 h 00 min returns false.
	 */
	public static boolean mustFetchAppOfDay(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		long now = System.currentTimeMillis();
		long then = prefs.getLong(APP_OF_DAY_TIME, 0L);
		// Nothing saved yet reads back as 0, which forces the first fetch.
		if(then == 0) {
			// more of a non-init problem
			return true;
		} //end if
		now = (now / HOUR);
		then = (then / HOUR);
		return now > then;
	} //end mustFetchAppOfDay
	
	public static boolean isNew(Context context, AppOfDay aod) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// With nothing stored the old ASIN is the empty string, so any non-empty ASIN counts as
		// new.
		String oldAsin = prefs.getString(APP_OF_DAY_ASIN, "");
		return !aod.getASIN().equals(oldAsin);
	} //end isNew
	
	public static void turn(final Context context, boolean active) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefs.edit().putBoolean(APP_OF_DAY_ACTIVE, active).commit();
	} //end turn
	
	public static boolean isActive(final Context context) {
		return isActive(context, true);
	} //end isActive	
	
	/**
	 * defVal is returned when the flag was never stored; the one-argument form treats the feature
	 * as on by default.
	 */
	public static boolean isActive(final Context context , boolean defVal) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getBoolean(APP_OF_DAY_ACTIVE, defVal);
	} //end isActive	
	
	public static void showAppOfDay(final Context context, final AppOfDay aod) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// context must be an Activity, or this cast fails.
		View view 	= ((Activity)context).getLayoutInflater().inflate(R.layout.app_of_day, null);
		ImageView imageView 	= (ImageView)view.findViewById(R.id.imageView);
		TextView title 			= (TextView)view.findViewById(R.id.title);
		final CheckBox noMoreBox= (CheckBox)view.findViewById(R.id.noMore);
		// An amount of zero or less hides the price row; otherwise the formatted price is shown
		// struck through.
		if(aod.getAmount() <= 0) {
			view.findViewById(R.id.priceBox).setVisibility(View.GONE);
		} else {
			TextView price			= (TextView)view.findViewById(R.id.price);
			price.setText(aod.getFormattedPrice());
			price.setPaintFlags(price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		} //end if
		ImageFetcherUtil.loadImage(aod.getImg(Product.HIGH), imageView);
		title.setText(aod.getName());
		
		builder.setTitle(context.getString(R.string.free_app_of_day));
		builder.setView(view);
		builder.setPositiveButton(R.string.get_it_now,
				new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
							final int id) {
							if(noMoreBox.isChecked()) {
								// Ticking the box turns the feature off, whichever button is
								// pressed.
								turn(context, false);
							} //end if
							// call market
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri
									.parse(String.format(REDIRECT, aod.getCountry(), aod.getASIN())));
							context.startActivity(intent);
							dialog.cancel();
				}
		});
		
		builder.setNegativeButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							final int id) {
						if(noMoreBox.isChecked()) {
							turn(context, false);
						} //end if
						dialog.cancel();
					}
		});
		builder.create().show();
	} //end showAppOfDay
	
} //end Class
