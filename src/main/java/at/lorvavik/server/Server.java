/*
 * Holds one network or Bluetooth server, with its address, ports, MAC, credentials and a connected
 * flag. set stores this server as the current connection in the default shared preferences, and
 * isServerSelected compares it against those same keys. equals only looks at name and IP, while
 * compareTo checks every connection field.
 */
package at.lorvavik.server;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * holds servers information of network and bluetooth
 *
 */
public class Server implements Comparable<Server> {

	/**
	 * These defaults only last until the constructor, which assigns every field from its
	 * arguments, nulls included.
	 */
	private int id = 0;
	private String name = "", ip = "";
	private boolean isBluetooth = false;
	private String port_tcp = "", port_udp = "";
	private String mac = "";
	private boolean isConnected = false;
	
	private String user = "";
	private String password = "";
	
	/**
	 * constructor for network and bluetooth server
	 * 
	 * @param _id
	 * @param name
	 * @param adress
	 * @param port_tcp
	 * @param port_udp
	 * @param mac
	 * @param isBluetooth
	 * @param username
	 * @param pass
	 */
	public Server(int _id, String name, String adress, String port_tcp, String port_udp, String mac, boolean isBluetooth, String username, String pass) {
		this.id = _id;
		this.name = name;
		this.ip = adress;
		this.isBluetooth = isBluetooth;
		this.mac = mac;
		this.port_tcp = port_tcp;
		this.port_udp = port_udp;
		this.user = username;
		this.password = pass;
	}
	
	
	public int getId() {
		return id;
	}
	
	public boolean isBluetooth() {
		return isBluetooth;
	}
	/**
	 * Same value as getId. ServerDBAdapter.updateServer uses it as the row key.
	 */
	public int getKey() {
		return this.id;
	}
	public String getName() {
		return name;
	}
	public String getMAC() {
		return this.mac;
	}
	
	public String getIP() {
		return this.ip;
	}
	
	public String getPortTCP() {
		return this.port_tcp;
	}
	
	public String getPortUDP() {
		return this.port_udp;
	}
	
	/**
	 * For a network server, TCP and UDP joined with a slash, for example "8655/8755". Bluetooth
	 * gives "".
	 */
	public String getPorts() {
		if (isBluetooth) {
			return "";
		}
		return this.port_tcp + "/" + this.port_udp;
	}
	
	/**
	 * Two servers with the same name and IP are equal even when their ports or MAC differ.
	 * ServerListAdapter.contains relies on this.
	 */
	@Override
	public boolean equals(Object another) {
		if (another instanceof Server) {
			Server s = (Server) another;
			if (name.equals(s.getName()) 
					&& ip.equals(s.getIP())) {
				return true;
			}
		}
		return false;
	}


	/**
	 * Gives 0 only when the Bluetooth flag, name, IP, MAC and both ports all match. Otherwise it
	 * gives -1 whichever server comes first.
	 */
	@Override
	public int compareTo(Server another) {
		if (this.isBluetooth == another.isBluetooth) {
			if (this.getName().equals(another.getName())) {
				if (this.getIP().equals(another.getIP())) {
					if (this.getMAC().equals(another.getMAC())) {
						if (this.getPortTCP().equals(another.getPortTCP())) {
							if (this.getPortUDP().equals(another.getPortUDP())) {
								return 0;
							}
						}
					}
				}
			}
		}
		return -1;
	}
	
	public void setIsConnected(boolean b) {
		this.isConnected = b;
	}
	public boolean isConnected() {
		return this.isConnected;
	}


	public String getPassword() {
		return this.password;
	}
	
	public String getUser() {
		return this.user;
	}
	
	/**
	 * sets infos of Server as the current server in preferences
	 * @param context
	 */
	public void set(Context context) {
		// Port keys are written only for network servers, so saving a Bluetooth server leaves the
		// earlier port values. The connection type is stored as the string form of an
		// AnDroidScanner constant, and commit writes synchronously.
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();

        editor.putString("ip",getIP());
        editor.putString("user",getUser());
        editor.putString("pass",getPassword());
        if (!this.isBluetooth()) {
	        editor.putString("port_rest",getPortTCP());
	        editor.putString("port_mouse",getPortUDP());
        }
        editor.putString("connection", this.isBluetooth() ? Integer.toString(AnDroidScanner.BLUETOOTH): Integer.toString(AnDroidScanner.WIFI));
        editor.putString("wol_mac",getMAC());
        
        editor.commit();
        
	}
	
	/**
	 * checks if Server is the current server set in preferences
	 * @param context
	 * @return
	 */
	public boolean isServerSelected(Context context) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		
		// && binds tighter than ||, so there are two alternatives. A Bluetooth server needs a
		// matching connection type and IP. A network server also needs both ports and the MAC to
		// match. A missing connection key counts as WiFi.
		return  this.isBluetooth()
					&& settings.getString("connection", Integer.toString(AnDroidScanner.WIFI)).equals(Integer.toString(AnDroidScanner.BLUETOOTH))
					&& settings.getString("ip","192.168.0.1").equals(this.getIP())
				|| (!this.isBluetooth())
					&& settings.getString("connection", Integer.toString(AnDroidScanner.WIFI)).equals(Integer.toString(AnDroidScanner.WIFI))
					&& settings.getString("ip","192.168.0.1").equals(this.getIP())
	            	&& settings.getString("port_rest","8655").equals(this.getPortTCP())
	            	&& settings.getString("port_mouse","8755").equals(this.getPortUDP())
	            	&& settings.getString("wol_mac","00:00:00:00:00:00").equals(this.getMAC());
		
	}
}
