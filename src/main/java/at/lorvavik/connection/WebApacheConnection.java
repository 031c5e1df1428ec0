/*
 * Fetches command results over HTTP GET with the Apache HttpClient, adding a Basic Authorization
 * header built from getUser() and getPass(). The command strings are joined in order into one
 * path. getStream and getInputStream(String...) append that path to the host and port from getIP()
 * and getPort(). getInputStream(Server, ...) uses that server's IP and TCP port instead, and
 * getDirectStream treats the joined text as the whole URL. Only getStream hands off to BTInterface
 * when isBluetooth() is true. Each call builds a new client, and any exception is printed and
 * gives null.
 */
package at.lorvavik.connection;

import android.util.Log;

import at.lorvavik.server.Server;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class WebApacheConnection extends IConnection {
	
	
	/**
	 * Sends the command in a background thread and discards the response.
	 */
	@Override
	public void execute(final String ... commands) {
		// The commands are joined and sent on the new thread, so the caller never blocks. The
		// stream is opened only to make the request and is closed without being read.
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
		// Each call gets a fresh thread that is never joined, so the caller learns nothing of
		// success or failure and calls may overlap.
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
    				// This sets a JVM-wide system property, so it affects every later HTTP
    				// connection in the process, not just this one.
    				System.setProperty("http.keepAlive", "false"); 

		    		String url = "http://" + getIP() + ":" + getPort() + "/" + c;
	    			// Logs under WebConnection's class name, so both connection classes share one
	    			// tag.
	    			Log.i(WebConnection.class.getName(), url + " | getSTream(String ... cmd)");

	    			HttpParams httpParameters = new BasicHttpParams();
	    			// Only the connect timeout is set here; unlike the other two request methods,
	    			// no socket read timeout is set.
	    			int timeoutConnection = 1000;
	    			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
	    			HttpClient httpclient = new DefaultHttpClient(httpParameters);
	    			HttpGet request = new HttpGet(url);
	    			UsernamePasswordCredentials credentials 
	    	         = new UsernamePasswordCredentials(getUser(), getPass());
	    			BasicScheme scheme = new BasicScheme();
	    			// The Basic header is built up front and sent with the first request, so no
	    			// 401 challenge round trip is needed.
	    			Header authorizationHeader = scheme.authenticate(credentials, request);
	    			request.addHeader(authorizationHeader);
	    			// The status code is not checked, so an error response's body is returned like
	    			// a success. The caller owns the returned stream and must close it.
	    			HttpResponse response = httpclient.execute(request);

	    			HttpEntity entity = response.getEntity();
		        	is = entity.getContent();
    			} else {
    				is = BTInterface.getInputStream(c);
    			}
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
    		// When isBluetooth() is true, this method sends nothing and returns null.
    		if (!c.equals(null)) if (!isBluetooth()) {
    			System.setProperty("http.keepAlive", "false"); 

		    		// Host and port come from the given server, but the credentials below still
		    		// come from getUser() and getPass(), not from the server.
		    		String url = "http://" + s.getIP() + ":" + s.getPortTCP() + "/" + c;
	    			Log.i(WebConnection.class.getName(), url + " | getSTream(String ... cmd)");

	    			HttpParams httpParameters = new BasicHttpParams();
	    			int timeoutConnection = 1000;
	    			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
	    			 // Set the default socket timeout (SO_TIMEOUT) 
	    			 // in milliseconds which is the timeout for waiting for data.
	    			HttpConnectionParams.setSoTimeout(httpParameters, timeoutConnection);
	    			HttpClient httpclient = new DefaultHttpClient(httpParameters);
	    			HttpGet request = new HttpGet(url);
	    			UsernamePasswordCredentials credentials 
	    	         = new UsernamePasswordCredentials(getUser(), getPass());
	    			BasicScheme scheme = new BasicScheme();
	    			Header authorizationHeader = scheme.authenticate(credentials, request);
	    			request.addHeader(authorizationHeader);
	    			HttpResponse response = httpclient.execute(request);

	    			HttpEntity entity = response.getEntity();
		        	is = entity.getContent();
	    	}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	return is;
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
    			// The joined commands must form a complete URL including the scheme, because
    			// nothing is prefixed.
    			String url = c;
    			Log.i(WebConnection.class.getName(), url + " | getSTream(String ... cmd)");

    			HttpParams httpParameters = new BasicHttpParams();
    			int timeoutConnection = 1000;
    			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
    			 // Set the default socket timeout (SO_TIMEOUT) 
    			 // in milliseconds which is the timeout for waiting for data.
    			HttpConnectionParams.setSoTimeout(httpParameters, timeoutConnection);
    			HttpClient httpclient = new DefaultHttpClient(httpParameters);
    			HttpGet request = new HttpGet(url);
    			UsernamePasswordCredentials credentials 
    			    = new UsernamePasswordCredentials(getUser(), getPass());
    			BasicScheme scheme = new BasicScheme();
    			Header authorizationHeader = scheme.authenticate(credentials, request);
    			request.addHeader(authorizationHeader);
    			HttpResponse response = httpclient.execute(request);

    			HttpEntity entity = response.getEntity();
	        	is = entity.getContent();
	    	}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	return is;
	}

}
