package at.lorvavik.connection;

import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Wake-on-LAN and the ARP table.
 */
public class WOLConnection {
	/**
	 * Port 9 is the discard port commonly used for magic packets. initHost sends there too,
	 * because only the ARP lookup matters, not delivery.
	 */
	public static final int PORT = 9;
	/** the kernel's ARP table: "IP address, HW type, Flags, HW address, Mask, Device" per line */
	protected static String arpTable = "/proc/net/arp";

	/**
	 * Sends the magic packet (six bytes 0xFF, then the MAC sixteen times) to the broadcast address.
	 */
	public static void wakeUp(String broadcastIp, String mac) {
		try {
			byte[] packet = getMagicPacket(mac);
			DatagramSocket socket = new DatagramSocket();
			// Without this flag, sending to a broadcast address fails.
			socket.setBroadcast(true);
			socket.send(new DatagramPacket(packet, packet.length, InetAddress.getByName(broadcastIp), PORT));
			socket.close();
		} catch (Exception e) {
			Log.e("WOL", "Could not send the wake-up packet", e);
		}
	}

	static byte[] getMagicPacket(String mac) {
		// Colons or dashes may separate the groups. Anything but six groups throws here, and a
		// non-hex group makes parseInt throw. wakeUp logs both cases.
		String[] hex = mac.split("[:\\-]");
		if (hex.length != 6) {
			throw new IllegalArgumentException("Invalid MAC address: " + mac);
		}
		// 6 + 16 * 6 = 102 bytes.
		byte[] packet = new byte[6 + 16 * 6];
		for (int i = 0; i < 6; i++) {
			packet[i] = (byte) 0xff;
		}
		for (int i = 6; i < packet.length; i++) {
			// (i - 6) % 6 cycles through the six MAC bytes, so bytes 6, 12, 18 and so on all get
			// hex[0].
			packet[i] = (byte) Integer.parseInt(hex[(i - 6) % 6], 16);
		}
		return packet;
	}

	/**
	 * Sends the host a datagram, so that the kernel resolves its address into the ARP table.
	 */
	public static void initHost(String ip) {
		try {
			DatagramSocket socket = new DatagramSocket();
			socket.send(new DatagramPacket(new byte[1], 1, InetAddress.getByName(ip), PORT));
			socket.close();
		} catch (Exception e) {
			Log.e("WOL", "Could not reach " + ip, e);
		}
	}

	/**
	 * @return the MAC of the ip from the ARP table, or "" when it holds none
	 */
	public static String getHardwareAddress(String ip) {
		try {
			BufferedReader reader = new BufferedReader(new FileReader(arpTable));
			try {
				for (String line = reader.readLine(); line != null; line = reader.readLine()) {
					String[] fields = line.trim().split("\\s+");
					// The header line fails the MAC pattern, and an all-zero MAC counts as no
					// entry.
					if (fields.length >= 4 && fields[0].equals(ip) && fields[3].matches("..(:..){5}")
							&& !fields[3].equals("00:00:00:00:00:00")) {
						return fields[3];
					}
				}
			} finally {
				reader.close();
			}
		} catch (Exception e) {
			Log.e("WOL", "Could not read the ARP table", e);
		}
		return "";
	}
}
