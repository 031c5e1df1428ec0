/*
 * Holds connection settings as static state shared by every connection: host, ports, Bluetooth
 * device and login. initialize(Context) loads them from the default SharedPreferences and then
 * either resolves a Bluetooth device or reads the login. Subclasses implement the abstract command
 * methods that return a response stream.
 */
package at.lorvavik.connection;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import at.lorvavik.server.Server;

import java.io.InputStream;

public abstract class IConnection {

	private static String user 	= "";
	private static String pass 	= "";
	private static String ip;
	private static String port;
	private static String port_udp;
	private static BluetoothDevice bd;
	public static BluetoothDevice device;
	private static boolean isBluetooth = false;
	
	
	public static void initialize(Context context) {
		SharedPreferences prefs 	=  PreferenceManager.getDefaultSharedPreferences(context);
		ip 			= prefs.getString("ip", "192.168.0.1");
		port 		= prefs.getString("port_rest", "8655");
		port_udp	= prefs.getString("port_mouse", "8755");
	
		// A connection setting of "1" selects Bluetooth; any other value, or none, keeps the
		// network path.
		isBluetooth	= prefs.getString("connection", "0").equals("1");
		if(isBluetooth) {
			device 			= null;
			BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			try {
				// In Bluetooth mode the ip setting holds the device address; an address the
				// adapter rejects leaves device null.
				device = mBluetoothAdapter.getRemoteDevice(prefs.getString("ip", "xxx"));
			} catch (Exception e) {
			}
		} else {
			authenticate(context);
		} //end if
	} //end initialize	
	
	/**
	 * Sets only ip, port and bd; device, port_udp and the Bluetooth flag keep their earlier
	 * values.
	 */
	public static void initialize(String ip, String port, BluetoothDevice bd) {
		IConnection.ip = ip;
		IConnection.port = port;
		IConnection.bd = bd;
	}
	
	public static String getIP() {
		return ip;
	}
	
	public static String getPort() {
		return port;
	}
	
	public static String getPortUDP() {
		return port_udp;
	}
	
	protected static boolean isBluetooth() {
		return isBluetooth;
	}
	
	protected static BluetoothDevice getBTDevice() {
		return bd;
	}
	
	public abstract InputStream getInputStream(String... cmd);
	public abstract InputStream getInputStream(Server s, String...cmd);
	public abstract void execute(String...cmd);	

	/**
	 * Bluetooth servers always give false; otherwise success means that sending an empty command
	 * to the server opened a stream that closed without an exception.
	 */
	public static boolean testConnection(Server s) {
		boolean result = false;
		if(!s.isBluetooth()) {
			try {
				authenticate(s.getUser(), s.getPassword());
				InputStream is = Connection.getInputStream(s , "");
				is.close();
				result = true;
			} catch(Exception e) {
				e.printStackTrace();
			}
		} //end if
		return result;
	} //end testConnection
	
	public static void authenticate(Context ctx) {
		SharedPreferences prefs 	=  PreferenceManager.getDefaultSharedPreferences(ctx);
		user = prefs.getString("user", "");
		pass = prefs.getString("pass", "");
	} //end authenticate
	
	/**
	 * Has an empty body, so the user and pass fields keep their values.
	 */
	public static void authenticate(String user, String pass) {}
	
	public static String getUser() {
		return user;
	} //end getUser
	
	public static String getPass() {
		return pass;
	} //end getPass
}
