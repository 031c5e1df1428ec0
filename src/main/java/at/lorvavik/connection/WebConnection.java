/*
 * Sends commands to the server over HttpURLConnection with a Basic Authorization header and
 * returns the response body stream. GET requests join the command strings into a path on the
 * configured or given host and port, or use them as the whole URL in getDirectStream. Only
 * getStream switches to BTInterface in Bluetooth mode. POST requests take their command path, body
 * and content type from a PostCommand. authenticate keeps the last credentials and their Base64
 * form in static fields shared by every instance and thread; failures are printed and give null.
 */
package at.lorvavik.connection;

import android.util.Log;

import at.lorvavik.server.Server;
import at.lorvavik.util.base64.Base64;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class WebConnection extends IConnection {
	
	/**
	 * Holds only the most recent POST task; each static execute call replaces it.
	 */
	private static Runnable postRunnable;
	
	/**
	 * Sends the command in a background thread and discards the response.
	 */
	@Override
	public void execute(final String ... commands) {
		Runnable r = new Runnable() {
			public void run() {
	        	InputStream is = null;
	        	try {
	        		String cmd = "";
	        		for (String c : commands) {
	        			cmd += c;
	        		}
	        		is = getStream(cmd);
	        		if (is == null) return;
	        	} catch (Exception e) {
	        	} finally{
	        		if (is != null) {
	        			try {
							is.close();
						} catch (IOException e) {}
	        		}
	        	}		
			}
		};
		Thread t = new Thread(r);
		t.start();
	}
	
	@Override
	public InputStream getInputStream(String ... commands) {
		return getStream(commands);
	}
	
	private static InputStream getStream(String  ... commands) {
		String c = "";
		for (String cmd : commands) {
			c += cmd;
		}
		InputStream is = null;
    	try {
    		if (!c.equals(null)) {
    			if (!isBluetooth()) {
    				System.setProperty("http.keepAlive", "false"); 
				URL url = new URL("http://" + getIP() + ":" + getPort() + "/" + c);
	    			Log.i(WebConnection.class.getName(), "http://" + getIP() + ":" + getPort() + "/" + c + " | getSTream(String ... cmd)");
		        	URLConnection conn = url.openConnection();
		        	// Allows 1000 ms to connect, with no read timeout, while the direct and
		        	// per-server variants use 500 ms.
		        	conn.setConnectTimeout(1000);
		        	is = authenticate(conn, getUser(), getPass()).getInputStream();
    			} else {
    				is = BTInterface.getInputStream(c);
    			}
	    	}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	return is;
	}
	
	/**
	 * Cache for authenticate: base64encoded is recomputed only when the user or password differs
	 * from the last pair seen.
	 */
	private static String user = "", pass = "", base64encoded = "";
	
	public static URLConnection authenticate(URLConnection c, String user, String pass) {
		if (!WebConnection.user.equals(user) || !WebConnection.pass.equals(pass)) {
			WebConnection.user = user;
			WebConnection.pass = pass;
			try {
				// Example: user "u" and pass "p" give "u:p", whose UTF-8 bytes are Base64-encoded.
				// If encoding throws, the previous encoded value stays, while user and pass are
				// already updated.
				base64encoded = Base64.encodeBytes(String.format("%s:%s", WebConnection.user, WebConnection.pass).getBytes("UTF-8"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// This must run before the connection connects. It returns the same connection so callers
		// can chain getInputStream().
		c.setRequestProperty("Authorization", "Basic " + base64encoded);
		return c;
	}
	
	
	
	public static InputStream getDirectInputStream(String ... commands) {
		return getDirectStream(commands);
	}
	
	private static InputStream getDirectStream(String  ... commands) {
		String c = "";
		for (String cmd : commands) {
			c += cmd;
		}
		InputStream is = null;
    	try {
    		if (!c.equals(null)) if (!isBluetooth()) {
    			System.setProperty("http.keepAlive", "false"); 
	    		URL url = new URL(c);
	        	URLConnection conn = url.openConnection();
	        	conn.setConnectTimeout(500);
	        	is = authenticate(conn, getUser(), getPass()).getInputStream();
	    	}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	return is;
	}
	
	@Override
	public InputStream getInputStream(Server s, String[] commands) {
		String c = "";
		for (String cmd : commands) {
			c += cmd;
		}
		InputStream is = null;
    	try {
    		if (!c.equals(null)) if (!isBluetooth()) {
    			System.setProperty("http.keepAlive", "false"); 
	    		URL url = new URL("http://" + s.getIP() + ":" + s.getPortTCP() + "/" + c);
	        	URLConnection conn = url.openConnection();
	        	conn.setConnectTimeout(500);
	        	is = authenticate(conn, s.getUser(), s.getPassword()).getInputStream();
	    	}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	return is;
	}
	
	public static void execute(final PostCommand postCmd) {
		postRunnable = new Runnable() {
			public void run() {
				// If the request failed, is is null and close() throws; the catch ignores it.
				InputStream is = getInputStream(postCmd);
	        	try {
					is.close();
				} catch (Exception e) {}
			}
		};
		Thread t = new Thread(postRunnable);
		t.start();
	}
	
	public static InputStream getInputStream(PostCommand postCmd) {		
		InputStream is = null;
		try {
			String urlParameters = postCmd.getPostParams();
			String request = "http://" + getIP() + ":" + getPort() + "/" + postCmd.getCommand();
			URL url = new URL(request);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();           
			connection.setDoOutput(true);
			connection.setDoInput(true);
			// Redirect responses are returned as they are, not followed.
			connection.setInstanceFollowRedirects(false); 
			connection.setRequestMethod("POST"); 
			connection.setRequestProperty("Content-Type", postCmd.getContentType());			 
			// The length is the byte count of the parameters in the platform's default charset.
			connection.setRequestProperty("Content-Length", "" + Integer.toString(urlParameters.getBytes().length));
			connection.setUseCaches(false);
			// The login header has to be set before the body is written, which connects.
			authenticate(connection, getUser(), getPass());
	
			//Send request
			DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
			// Writing the body is what connects and sends the request. The response stream is only
			// requested after the output is closed.
			wr.writeBytes(urlParameters);
			wr.flush();
			wr.close();		
	
			//Get Response	
			is = connection.getInputStream();
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return is;
	}
}
