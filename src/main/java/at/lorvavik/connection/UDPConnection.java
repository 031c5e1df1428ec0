/*
 * Sends remote-control commands such as mouse moves, scrolling and zoom, each on its own new
 * thread. connect sends the text through BTInterface when Bluetooth is set. Otherwise it sends the
 * text as one UDP datagram to the IP and UDP port from IConnection.
 */
package at.lorvavik.connection;

import android.util.Log;

import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class UDPConnection {
	private static InetAddress serverAddr;
	private static String address = "";

	public static void moveMouse(int dx, int dy) {
		// Commands are semicolon-separated text; moveMouse(5, -3) sends "move;5;-3".
		startThread("move;" + dx + ";" + dy);
	}
	
	public static void scroll(int lines) {
		startThread("scroll;v;" + lines);
	}
	
	public static void scrollHorizontal(int lines) {
		startThread("scroll;h;" + lines);
	}
	
	public static void zoomIn() {
		startThread("zoom;in");
	}
	
	public static void zoomOut() {
		startThread("zoom;out");
	}
	
	public static void startThread(final String s) {
		Runnable r 	= new Runnable() {	
			@Override
			public void run() {
					connect(s);
				}
			};
		Thread t = new Thread(r);
		t.start();
	}
    
    public static void connect(String command) {
    	if(IConnection.isBluetooth()) {
    		// The read flag is cleared for the Bluetooth send and set back afterwards.
    		BTInterface.read = false;
			InputStream is = BTInterface.getInputStream(command);			
			try {
				is.close();
			} catch (Exception e) {
			} //end try
			BTInterface.read = true;
    	}  else {
	    	DatagramSocket ds = null;    	
	    	int port = 8755;
	        try {       	
	        	// keep the default port if the setting is not a number
	        	try{
	        		port = Integer.parseInt(IConnection.getPortUDP());
	        	} catch (Exception e) {
	        	} //end try	        	
	            //Retrieve the ServerName
	        	if(serverAddr == null || !address.equals(IConnection.getIP())) {
	        	    address = IConnection.getIP();
	        		// The resolved address is cached and looked up again only when the configured
	        		// IP changes.
	        		serverAddr = InetAddress.getByName(address);
	        	}
	            // A new socket is opened for every command.
	            ds = new DatagramSocket();
	            byte[] buf = command.getBytes();
	            DatagramPacket dp = new DatagramPacket(buf, buf.length, serverAddr, port);
	            ds.send(dp);
	        } catch (Exception e) {
	        	Log.e("UDP", "C: Error", e);
	        } finally {
	            if (ds != null) {
	                final DatagramSocket dsCpy = ds;
	                // Closing happens on yet another thread, so connect returns without waiting
	                // for it.
	                Runnable finish = new Runnable() {
						
						@Override
						public void run() {
				    		dsCpy.close();		    		
						}
					};
					Thread t = new Thread(finish);
		        	t.start();
	            }
	        } //end try
    	} //end if
    } //end connect
}
