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
	private final AdSize adSize;
	private final String adUnitId;
	private AdRequest request;

	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
		this.adSize = adSize;
		this.adUnitId = adUnitId;
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.rgb(127, 140, 141));
		setTextColor(Color.WHITE);
		setText("Ad");
		setMinHeight(Math.round(adSize.getHeight() * activity.getResources().getDisplayMetrics().density));
	}

	/** Takes the request; the stand-in has no server to send it to. */
	public void loadAd(AdRequest request) {
		this.request = request;
	}

	public AdRequest getRequest() {
		return request;
	}

	public String getAdUnitId() {
		return adUnitId;
	}
}
