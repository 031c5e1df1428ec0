/*
 * Puts a banner ad into an activity's adContainer layout unless ads are switched off or the
 * running package is in a fixed list of package names. adAdvertisment checks all three conditions
 * before building the view. isPro is the list lookup, and DialogUtil also uses it to choose a
 * donate link over a store page.
 */
package at.lorvavik.dialog.util;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.ArrayList;
import java.util.List;

public class ADder {

	/**
	 * Global switch read by adAdvertisment; false suppresses the ad for every package.
	 */
	public static boolean IS_ACTIVE = true;

	public static boolean IS_PRO = true;

	/**
	 * Filled by an instance initializer in an anonymous subclass, which is why it declares a
	 * serialVersionUID.
	 */
	public static final List<String> proList = new ArrayList<String>() {
		private static final long serialVersionUID = 1L;

		{
			add("lorvavik.foobar.pro.mote");
			add("lorvavik.remote.winput.pro");
			add("aberl.media.mote");
			add("lorvavik.remote.aimp.pro");
			add("aberl.vlc.pro.mote");
			add("at.lorvavik.remote.xbmc.pro");
			add("lorvavik.remote.win.pro");
			add("at.lorvavik.win.remote");
			add("lorvavik.remote.wmp.pro");
			add("at.lorvavik.homemedia");
			add("com.lorvavik.piranha.deals");
			add("com.lorvavik.adventskalender");
			add("lorvavik.homemedia.pro");
			add("at.lorvavik.homescreen.util");
		}
	};

	/**
	 * Adds an Ad to your activities (be sure, the layout of your activity
	 * includes a Layout-Element with the ID "adContainer" )
	 * 
	 * @param activity
	 *            the activity with the "adContainer"
	 */
	public static void adAdvertisment(Activity activity) {
		LinearLayout layout = (LinearLayout) activity.findViewById(R.id.adContainer);

		// A layout without adContainer yields null and no ad. The ad is requested only after the
		// view is attached.
		if (layout != null && IS_ACTIVE && !isPro(activity)) {
			AdView adView = new AdView(activity, AdSize.SMART_BANNER, activity.getString(R.string.adId));
			layout.addView(adView);
			adView.loadAd(new AdRequest());
		}
	}

	public static boolean isPro(Context ctx) {
		String pn = ctx.getPackageName();

		boolean isPro = false;
		for (String pro : proList) {
			// The comparison ignores letter case, so a package name that differs only in case
			// still counts as pro.
			if (pn.equalsIgnoreCase(pro)) {
				isPro = true;
				break;
			}
		}

		return isPro;
	}

}
