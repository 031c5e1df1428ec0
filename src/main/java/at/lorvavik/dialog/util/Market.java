package at.lorvavik.dialog.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class Market {

	public static final String PLAY_STORE = "market://details?id=";
	
	public static final String PLAY_STORE_2 = "market://search?q=";
	
	public static final String PLAY_STORE_3 = "https://play.google.com/store/apps/details?id=";	
	
	public static final String SAMSUNG_APPS = "samsungapps://ProductDetail/";
	
	public static final String AMAZON_APPSTORE = "http://www.amazon.com/gp/mas/dl/android?p=";

	public static final String AMAZON_APPSTORE_2 = "http://www.amazon.com/gp/mas/dl/android?p=";
	
	public static String marketWebsite = "https://market.android.com/details?id=";
	
	/**
	 * The active store prefix used to build links; the isX checks compare against it, so it must
	 * hold one of the constants to be recognised.
	 */
	public static String market = PLAY_STORE;
	
	public static String market2 = PLAY_STORE_2;
	
	public static String market3 = PLAY_STORE_3;

	public static void startMarket(Context ctx) {
		startMarket(ctx, ctx.getPackageName());
	}
	
	public static void startMarket(Context ctx, String packageName) {
		Uri uri = Uri.parse(market + packageName);
		
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		// Falls back to market2 and then market3 when no app handles the previous link.
		try {
			ctx.startActivity(intent);
		} catch (Exception e) {
			uri = Uri.parse(market2 + packageName);
			intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			try {
				ctx.startActivity(intent);
			} catch (Exception e2) {
				uri = Uri.parse(market3 + packageName);
				intent = new Intent(Intent.ACTION_VIEW, uri);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				
				try {
					ctx.startActivity(intent);
				} catch (Exception e3) {
					e3.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Get the "More Apps" link for the current Play Store
	 * 
	 * @param ctx
	 * 
	 * @return "More Apps" link 
	 */
	public static String getMoreAppsLink(Context ctx) {
		// Samsung and Amazon get their own seller or listing links; every other prefix gets the
		// Play Store search link.
		return isSamsungApps() ? "samsungapps://SellerDetail/SELLER_ID" : isAmazonAppstore() ? AMAZON_APPSTORE + ctx.getPackageName() + "&showAll=1" : "market://search?q=pub:ExamplePublisher";
	}
	
	/**
	 * Get the Icon for the current Play Store
	 * 
	 * @return drawable resource 
	 */
	public static int getIcon() {
		return isAmazonAppstore() ? R.drawable.icon_market_amazon : isPlayStore() ? R.drawable.icon_market_play : R.drawable.ic_launcher;
	}
	
	/**
	 * Is current play store amazon app store
	 * 
	 * @return true if amazon app store
	 */
	public static boolean isAmazonAppstore() {
		// AMAZON_APPSTORE_2 has the same text, so assigning either to market counts as Amazon.
		return market.equals(AMAZON_APPSTORE);
	}
	
	/**
	 * Is current play store Play Store
	 * 
	 * @return true if Play Store
	 */
	public static boolean isPlayStore() {
		return market.equals(PLAY_STORE);
	}
	
	/**
	 * Is current play store Samsung Apps
	 * 
	 * @return true if Samsung Apps
	 */
	public static boolean isSamsungApps(){
		return market.equals(SAMSUNG_APPS);
	}
	
	public static void share(Context ctx) {
		// Every store but Play Store gets the Amazon web link, since a share link must be http for
		// other recipients.
		String url = AMAZON_APPSTORE;
		
		if(market.equals(PLAY_STORE)){
			url = PLAY_STORE_3;
		}
		
		url += ctx.getPackageName();
		
		Intent i = new Intent();
		i.setAction(Intent.ACTION_SEND);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.putExtra(Intent.EXTRA_TEXT, url);
		i.setType("text/plain");

		Intent chooser = Intent.createChooser(i, ctx.getString(R.string.share_title));
		// Set on the chooser too, because the chooser itself is what gets started from ctx.
		chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		ctx.startActivity(chooser);		
	}
	
}
