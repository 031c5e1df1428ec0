/*
 * Sends each call to the Apache HttpClient version on devices below Honeycomb and to the
 * HttpURLConnection version otherwise, checking the SDK level on every call.
 */
package at.lorvavik.connection;

import android.os.Build;

import at.lorvavik.server.Server;

import java.io.InputStream;

public class WebFixConnection extends IConnection {
	/**
	 * Both delegates are created up front, even though only one is used on a given device.
	 */
	private final WebConnection WEB = new WebConnection();
	private final WebApacheConnection APACHE = new WebApacheConnection();
	
	// Devices below Honeycomb go through the Apache HTTP client
	private boolean isApache() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;
    }
	
	@Override
	public void execute(String... commands) {
		if (isApache()) APACHE.execute(commands);
		else WEB.execute(commands);
	}

	@Override
	public InputStream getInputStream(String... commands) {
		return isApache() ? APACHE.getInputStream(commands) : WEB.getInputStream(commands);
	}

	@Override
	public InputStream getInputStream(Server s, String[] commands) {
		return isApache() ? APACHE.getInputStream(s,commands) : WEB.getInputStream(s,commands);
	}

}
