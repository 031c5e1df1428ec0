/*
 * Names the server SQLite table and its columns, for ServerDBAdapter's queries, updates and schema
 * upgrade. They must match the CREATE statement there.
 */
package at.lorvavik.server;

public class ServerTable {
	 public static final String TABLE_NAME = "serverWithBluetooth";
	 /**
	  * The address is stored in the column named ip.
	  */
	 public static final String ADRESS = "ip";
	 public static final String KEY = "_id";
	 public static final String NAME = "name";
	 public static final String IS_BLUETOOTH = "is_bluetooth";
	 public static final String TCP_PORT = "tcp_port";
	 public static final String UDP_PORT = "udp_port";
	 public static final String MAC = "mac";
	 public static final String USER = "user";
	 public static final String PASSWORD = "password";
}
