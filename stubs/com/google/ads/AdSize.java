/*
 * Stand-in for the ad service's banner sizes: the ad service is not rebuilt here.
 */
package com.google.ads;

public class AdSize {
	/** as wide as the screen, 50 dp high */
	public static final AdSize SMART_BANNER = new AdSize(-1, 50);

	private final int width;
	private final int height;

	public AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
