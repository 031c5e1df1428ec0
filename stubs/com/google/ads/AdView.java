/*
 * Stand-in for the ad service's banner view: the ad service is not rebuilt here. It shows a plain
 * placeholder box where the banner would be and fetches nothing.
 */
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
	/**
	 * adUnitId is ignored here; the SDK loads ads for that unit.
	 */
	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.rgb(127, 140, 141));
		setTextColor(Color.WHITE);
		setText("Ad");
		setMinHeight(Math.round(adSize.getHeight() * activity.getResources().getDisplayMetrics().density));
	}

	/** Takes the request; the stand-in has no server to send it to. */
	public void loadAd(AdRequest request) {
	}
}
