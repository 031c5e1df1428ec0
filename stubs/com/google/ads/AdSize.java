/*
 * Stand-in for the ad service's banner sizes: the ad service is not rebuilt here.
 */
package com.google.ads;

/**
 * SMART_BANNER is a fixed 50 dp here; in the SDK its height follows the screen height.
 */
public class AdSize {
	/** as wide as the screen, 50 dp high */
	public static final AdSize SMART_BANNER = new AdSize(50);

	private final int height;

	public AdSize(int height) {
		this.height = height;
	}

	public int getHeight() {
		return height;
	}
}
