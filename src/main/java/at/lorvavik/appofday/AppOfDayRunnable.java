/*
 * Background task that fetches and shows the app of the day. doInBackground downloads only when
 * the feature is active and the last saved fetch lies in an earlier hour. It parses the XML with
 * AppOfDayHandler and keeps the first entry. onPostExecute shows that entry only if its ASIN
 * differs from the stored one, and then saves it.
 */
package at.lorvavik.appofday;

import android.content.Context;
import android.util.Xml;

import at.lorvavik.connection.WebConnection;
import at.lorvavik.dialog.util.MyAsyncTask;

import java.io.IOException;
import java.io.InputStream;

public class AppOfDayRunnable extends MyAsyncTask<Void, Void, AppOfDay> {
	//=========================================================== 
	// Fields
	//===========================================================	
	private Context context;
	/**
	 * Database name substituted into the feed URL.
	 */
	private String db		= "";
	//=========================================================== 
	// Constructors
	//===========================================================	
	public AppOfDayRunnable(Context context, String db) {
		this.db = db;
		this.context = context;
	} //end Constructor

	//=========================================================== 
	// Methods from SuperClass/Interfaces
	//===========================================================	
	@Override
	protected AppOfDay doInBackground(Void... params) {
		AppOfDay aod	= null;
		InputStream is 	= null;
		if(AppOfDayUtil.isActive(context)) {
			if(AppOfDayUtil.mustFetchAppOfDay(context)) {
				// allow execution
				AppOfDayHandler handler = new AppOfDayHandler();
				try {
					is = WebConnection.getDirectInputStream(String.format(AppOfDayUtil.URL, db));
					Xml.parse(is, Xml.Encoding.UTF_8, handler);
					if(handler.getProducts().size() > 0) {
						aod = handler.getProducts().get(0);
					} //end if
				} catch (Exception e2) {
					// Network and parse errors are only printed, so the task returns null and
					// nothing is saved; the saved time stays old and the next run fetches again.
					e2.printStackTrace();
				} finally {
					if(is != null) {
						try {
							is.close();
						} catch (IOException e) {
							// no need to handle
						} //end try
					} //end if
				} //end try
			} //end if
		} //end if
		return aod;
	} //end doInBackground

	@Override
	protected void onPostExecute(AppOfDay aod) {
		if(aod != null) {
			if(AppOfDayUtil.isNew(context, aod)) {
				AppOfDayUtil.showAppOfDay(context, aod);
			} //end if
			// Saved even when unchanged, which records the fetch time and so holds off the next
			// download until the hour turns.
			AppOfDayUtil.saveAppOfDay(context, aod);
		} //end if
	} //end onPostExecute
		
} //end Class
