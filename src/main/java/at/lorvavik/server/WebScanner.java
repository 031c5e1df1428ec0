/*
 * Base for scanners that look for HTTP servers on the local Wi-Fi subnet and let the user pick
 * one. searchPort starts one SearchServerTask on a background thread. The task sends a
 * short-timeout GET to hosts .1 to .254 on getPortTCP() with path getPost(). Each 200 reply is
 * passed to the UI thread, saved through pdba, and the list is reloaded. The isSearching flag,
 * shared with the activity, blocks a second search, and onPause stops the running one.
 * selectServer copies the chosen server into the default shared preferences, returns its name and
 * initializes the connection.
 */
package at.lorvavik.server;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Toast;

import at.lorvavik.connection.IConnection;
import at.lorvavik.connection.WOLConnection;

import com.actionbarsherlock.view.Window;

import java.net.InetAddress;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * This is the base class for all scanner for the HTTP-REST API
 * it has implementation and tools for scanning the network for a server
 */
public abstract class WebScanner extends AnDroidScanner{
	/**
	 * Static, so a task started by one instance can still be stopped by a later instance's onPause
	 * or searchPort.
	 */
	private static SearchServerTask searchTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// request the progress bar feature before calling super
		requestWindowFeature(Window.FEATURE_PROGRESS);

		super.onCreate(savedInstanceState);
	}

	@Override
	public void onPause() {
		super.onPause();

		// onCancelled is called directly rather than AsyncTask.cancel. It resets isSearching,
		// fills the progress bar and sets isCanceled, which makes doInBackground return at its
		// next check.
		if(searchTask != null)
			searchTask.onCancelled();
	}

	@Override
	public void searchPort() {
		if(!isSearching) {
			if(searchTask != null)
				searchTask.onCancelled();

			searchTask = new SearchServerTask();

			// From Honeycomb on, execute() runs AsyncTasks one after another on a single thread,
			// so the thread pool lets this scan run without waiting for other tasks.
			// doInBackground never reads the "1" argument.
			if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "1");
			else 
				searchTask.execute("1");
		}else
			Toast.makeText(this, getText(R.string.srvr_search_in_progress), Toast.LENGTH_LONG).show();
	}

	@Override
	protected void selectServer(int pos) {
		Server s = adapter.getItem(pos);

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = settings.edit();

		editor.putString("ip", s.getIP());
		editor.putString("user", s.getUser());
		editor.putString("pass", s.getPassword());

		// Bluetooth servers leave the stored port preferences unchanged.
		if(!s.isBluetooth()) {
			editor.putString("port_rest", s.getPortTCP());
			editor.putString("port_mouse", s.getPortUDP());
		}

		editor.putString("connection", s.isBluetooth() ? Integer.toString(BLUETOOTH) : Integer.toString(WIFI));
		editor.putString("wol_mac", s.getMAC());
		// commit writes synchronously, so the preferences are saved before finish closes the
		// activity.
		editor.commit();

		Intent i = getIntent();
		i.putExtra("server", s.getName());
		setResult(RESULT_OK, i);
		//Initialize the connection to the selected server
        IConnection.initialize(s.getIP(),s.getPortTCP(),null);
		finish();
	}

	@Override
	public int getDefaultPortUDP() {
		return 8755;
	}

	@Override
	protected boolean hasUDP() {
		return false;
	}

	/**
	 * Path appended to every probe URL. Empty here, so probes hit the server root; subclasses may
	 * override it.
	 */
	protected String getPost(){
		return "";
	}

	/**
	 * AsyncTask to scan the network for a server 
	 */
	private class SearchServerTask extends AsyncTask<String, String, String> {
		/**
		 * isCanceled belongs to this task only. overallProgress counts the addresses probed so
		 * far.
		 */
		private boolean isCanceled = false;
		private int overallProgress = 0;

		@Override
		protected void onCancelled() {
			isSearching = false;
			isCanceled = true;

			setProgress(100);
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			// If a search is already flagged, this task cancels itself: isCanceled then makes the
			// loop return at its first address.
			if(isSearching) {
				Toast.makeText(getApplicationContext(), "Search in progress", Toast.LENGTH_SHORT).show();
				onCancelled();
			}else {
				loadServer();
				setProgress(overallProgress);
			}
		}

		@Override
		protected void onPostExecute(String result){
			isSearching = false;

			setProgress(100);
		}

		@Override
		protected String doInBackground(String... addr) {
			if(!isSearching) {
				isSearching = true;

				try	{
					//get local IP and get prefix
					InetAddress localhost = InetAddress.getLocalHost();
					byte[] ip = localhost.getAddress();

					WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
					WifiInfo wifiInfo = wifiManager.getConnectionInfo();
					int ipAddress = wifiInfo.getIpAddress();

					ip[0] = (byte)(ipAddress & 0xFF);
					ip[1] = (byte)(ipAddress >> 8 & 0xFF);
					ip[2] = (byte)(ipAddress >> 16 & 0xFF);
					ip[3] = (byte)(ipAddress >> 24 & 0xFF);

					//try every IP
					for(int i=1;i<255;i++) {
						ip[3] = (byte)i;
						InetAddress address = InetAddress.getByAddress(ip);
						String u = "http:/" + address + ":" + getPortTCP() + "/" + getPost();

						try	{
							if(isCanceled) return "";
							// A single value means "one address probed" and advances the progress
							// bar.
							publishProgress(address.getHostAddress());

							HttpGet httpGet = new HttpGet(u);
							// Create HTTP Client
							HttpParams httpParameters = new BasicHttpParams();
							// Set the timeout in milliseconds until a connection is established.
							// The default value is zero, that means the timeout is not used. 
							int timeoutConnection = 25;
							// The 25 ms connect and 35 ms read timeouts keep 254 probes short.
							// Hosts that don't answer throw, and the empty catch skips them.
							HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
							// Set the socket timeout in milliseconds.
							int timeoutSocket = 35;
							HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

							DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
							HttpResponse response = httpClient.execute(httpGet);

							// Only status 200 counts as a server. A hit publishes two values: the
							// address and the host name.
							if (response.getStatusLine().getStatusCode() == 200) {
								if(isCanceled) return "";
								publishProgress(address.getHostAddress(), address.getHostName());
							}
							httpClient.getConnectionManager().shutdown();
						}catch(Exception e) {}
					}
				}catch(Exception ex) {}
			}
			return "";
		}

		@Override
		protected void onProgressUpdate(String... values) {
			//one step per address; a hit publishes its address a second time
			if(values.length == 1)
				setProgress((int)(++overallProgress/255f*100));

			if(values.length > 1) {
				String ipAddress = values[0];
				String hostname = values[1];

				String port_tcp = String.valueOf(getPortTCP());
				String port_udp = String.valueOf(getPortUDP());

				String mac = WOLConnection.getHardwareAddress(ipAddress);
				// Any name containing a dot, such as the numeric address getHostName returns when
				// no name resolves, is replaced by the IP.
				if(values[1].contains(".")) hostname = ipAddress;

				// A database row is created only when the adapter doesn't already list an equal
				// server, so repeat scans add no duplicates.
				if(!adapter.contains(new Server(-1, hostname, ipAddress,
						String.valueOf(getPortTCP()), String.valueOf(getPortUDP()), mac, false, "", ""))) {

					pdba.open();
					pdba.createNewServer(hostname, ipAddress, port_tcp, port_udp, "false", mac, "", "");
					pdba.close();

					loadServer();
				}
			}
		}

		/**
		 * Set the Progressbar to a new value
		 * @param progress
		 */
		private void setProgress(int progress) {
			// The support progress bar runs from 0 to 10000, so percent is scaled by 100: 20
			// becomes 2000.
			progress *= 100;
			setSupportProgress(progress);
		}
	}
}
