package at.lorvavik.server;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class holds the SQlite Database for Server table.
 *
 */
public class ServerDBAdapter {

    private final Context context;
    private ServerSQLiteHandler mDbHelper;
    private SQLiteDatabase mDb;
 
    /**
    * Helper that creates and upgrades the server table.
    */
    public class ServerSQLiteHandler extends SQLiteOpenHelper {
     
        private ServerSQLiteHandler(Context context) {
             super(context, DB_NAME, null, DB_VERSION);
        }
         
        /**
         * The table name repeats ServerTable.TABLE_NAME, so changing one means changing the other.
         */
        private static final String DB_NAME = "dbServerWithBluetooth";
        private static final int DB_VERSION = 3;
        private static final String DB_CREATE = "CREATE TABLE serverWithBluetooth (_id INTEGER PRIMARY KEY,ip TEXT,name TEXT,tcp_port TEXT,udp_port TEXT,mac TEXT,user TEXT,password TEXT,is_bluetooth TEXT);";
         
        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(DB_CREATE);
      }
     
       @Override
       public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {   
    	   // Any upgrade tries to add the user and password columns; if they already exist the
    	   // ALTER fails and the error is ignored.
    	   if (oldVersion < newVersion) {
    		   try {
		    		// fuege user und passwort spalte hinzu
		    		db.execSQL("ALTER TABLE " + ServerTable.TABLE_NAME + " ADD COLUMN " + ServerTable.USER + " TEXT");
		    		db.execSQL("ALTER TABLE " + ServerTable.TABLE_NAME + " ADD COLUMN " + ServerTable.PASSWORD + " TEXT");
    		   } catch (Exception e) {
    			   // ignore
    		   }
    	   }
       }
      }
     
    /**
     * Constructor to initialize the Server Database Class.
     * @param ctx
     */
    public ServerDBAdapter(Context ctx) {
             this.context = ctx;
    }
     
    /**
     * Function to open the Server DB
     * @return
     * @throws SQLException
     */
    public ServerDBAdapter open() throws SQLException {
            mDbHelper = new ServerSQLiteHandler(context);
            mDb = mDbHelper.getWritableDatabase();
            return this;
    }
     
    /**
     * Function to close the Server DB
     */
    public void close() {
             mDbHelper.close();
    }
    
    /** 
     * function to create a new server 
     * @param name
     * @param ip
     * @param port_tcp
     * @param port_udp
     * @param isBluetooth
     * @param mac
     * @param user
     * @param pass
     * @return
     */ 
    public long createNewServer(
    					String name,
    					String ip,
    					String port_tcp, 
    					String port_udp,
    					String isBluetooth,
    					String mac,
    					String user,
    					String pass
    					){ 
          	ContentValues initialValues = new ContentValues();
          	
          	initialValues.put("name", name);
      		initialValues.put("ip", ip);
      		initialValues.put("tcp_port", port_tcp);
      		initialValues.put("udp_port", port_udp);
      		initialValues.put("is_bluetooth", isBluetooth);
      		initialValues.put("mac", mac);
      		initialValues.put("user", user);
      		initialValues.put("password", pass);

      		return mDb.insert("serverWithBluetooth", null, initialValues);
          	
	}
     
    /**
     * function to update a existed server
     * @param s
     * @return
     */
    public boolean updateServer(Server s) {
         
       //create object with the update data
       ContentValues args = new ContentValues();
       args.put(ServerTable.NAME, s.getName());
       args.put(ServerTable.ADRESS, s.getIP());
       args.put(ServerTable.TCP_PORT, s.getPortTCP());
       args.put(ServerTable.UDP_PORT, s.getPortUDP());
       // is_bluetooth is stored as the text "true" or "false"; the readers compare against "true",
       // so createNewServer callers have to pass the same strings.
       args.put(ServerTable.IS_BLUETOOTH,String.valueOf(s.isBluetooth()));
       args.put(ServerTable.MAC, s.getMAC());
       args.put(ServerTable.USER, s.getUser());
       args.put(ServerTable.PASSWORD, s.getPassword());
       
       return mDb.update(ServerTable.TABLE_NAME, args, ServerTable.KEY + "=" + s.getKey(), null) > 0;
    }
     
    /**
     * function to delete a server, when key matched
     * @param key
     * @return
     */
    public boolean deleteServer(long key) {
         
           // The key is quoted as text, and SQLite's type affinity still matches it against the
           // integer _id.
           return mDb.delete(ServerTable.TABLE_NAME, ServerTable.KEY + "='" + key + "'", null) > 0;
    }
     
    /**
     * Function to get all servers
     * @return cursor
     */
    public Cursor fetchAllServer() {
          return mDb.query(ServerTable.TABLE_NAME, new String[] { 
        		  ServerTable.KEY,
        		  ServerTable.ADRESS,
        		  ServerTable.NAME,
        		  ServerTable.TCP_PORT,
        		  ServerTable.UDP_PORT,
        		  ServerTable.IS_BLUETOOTH,
        		  ServerTable.MAC,
        		  ServerTable.USER,
        		  ServerTable.PASSWORD}
        		  , null, null, null, null, null);
    }
    
    /**
     * Static, so every adapter instance shares it, but only the methods that open and close inside
     * it hold it. They open and close only when the caller has not opened the adapter already.
     */
    private static final Object dbLock = new Object();
    /**
     * Function to get all servers
     * @return all Servers in a list
     */
    public List<Server> fetchAllServer2() {
    	List<Server> list = new ArrayList<Server>();
        synchronized (dbLock) {
	        boolean own = mDb == null || !mDb.isOpen();
	        if (own) open();
	     
	    	Cursor c =  mDb.query(ServerTable.TABLE_NAME, new String[] { 
	    			ServerTable.KEY,
	      			ServerTable.ADRESS,
	      		  	ServerTable.NAME,
	      		  	ServerTable.TCP_PORT,
	      		  	ServerTable.UDP_PORT,
	      		  	ServerTable.IS_BLUETOOTH,
	      		  	ServerTable.MAC,
	      		  	ServerTable.USER,
	      		  	ServerTable.PASSWORD}
	      		  , null, null, null, null, null);
	    	
	    		// For an empty table moveToFirst leaves the cursor after the last row and an empty
	    		// list is returned.
	    		if (c != null ) {
	    			  c.moveToFirst();
		    		  while( !c.isAfterLast() ) {
		    			  
					    	String address = c.getString(c.getColumnIndex(ServerTable.ADRESS));
					    		String _name = c.getString(c.getColumnIndex(ServerTable.NAME));
					    			String port_tcp = c.getString(c.getColumnIndex(ServerTable.TCP_PORT));
					    			String port_udp = c.getString(c.getColumnIndex(ServerTable.UDP_PORT));
					    			String mac = c.getString(c.getColumnIndex(ServerTable.MAC));
					    		String user = c.getString(c.getColumnIndex(ServerTable.USER));
					    		String pass = c.getString(c.getColumnIndex(ServerTable.PASSWORD));
					    		int id = c.getInt(c.getColumnIndex(ServerTable.KEY));
					    	// A null is_bluetooth value throws here.
					    	boolean isBluetooth = c.getString(c.getColumnIndex(ServerTable.IS_BLUETOOTH)).equals("true");
					    	Server s = new Server(id, _name, address, port_tcp, port_udp, mac, isBluetooth, user, pass);
					    	
					    	list.add(s);
					    	c.moveToNext();
		    		  }
	    		}
	    	c.close();
	    	if (own) close();
	    	return list;
        }
    }

    /**
     * Function to get the exact matched Server
     * @return server, or null if not found
     */
    public Server fetchServer(String adress) {
          Cursor c = mDb.query(ServerTable.TABLE_NAME, 
          		new String[] { 
        		  	ServerTable.KEY,
        		  	ServerTable.ADRESS,
        		  	ServerTable.NAME,
        		  	ServerTable.TCP_PORT,
        		  	ServerTable.UDP_PORT,
        		  	ServerTable.IS_BLUETOOTH,
        		  	ServerTable.MAC,
        		  	ServerTable.USER,
        		  	ServerTable.PASSWORD}
        		  , ServerTable.ADRESS + "= ?", new String[] { adress }, null, null, null);
          
          // An address with no row gives null.
          if (!c.moveToFirst()) {
               c.close();
               return null;
          }
     
    	String ad = c.getString(c.getColumnIndex(ServerTable.ADRESS));
  		String name = c.getString(c.getColumnIndex(ServerTable.NAME));
  		String port_tcp = c.getString(c.getColumnIndex(ServerTable.TCP_PORT));
  		String port_udp = c.getString(c.getColumnIndex(ServerTable.UDP_PORT));
  		String mac = c.getString(c.getColumnIndex(ServerTable.MAC));
  		String user = c.getString(c.getColumnIndex(ServerTable.USER));
  		String pass = c.getString(c.getColumnIndex(ServerTable.PASSWORD));
  		String bluetooth = c.getString(c.getColumnIndex(ServerTable.IS_BLUETOOTH));
  		int id = c.getInt(c.getColumnIndex(ServerTable.KEY));

  		Server s = new Server(id, name, ad, port_tcp, port_udp, mac, bluetooth.equals("true"), user, pass);
  		c.close();
  		return s;
    }
    
    /**
     * Function to get the exact matched Server
     * @return server, or null if not found
     */
    public Server fetchServer(int key) {
        synchronized (dbLock) {
          boolean own = mDb == null || !mDb.isOpen();
          if (own) open();
          Cursor c = mDb.query(ServerTable.TABLE_NAME, 
          		new String[] { 
        		  	ServerTable.KEY,
        		  	ServerTable.ADRESS,
        		  	ServerTable.NAME,
        		  	ServerTable.TCP_PORT,
        		  	ServerTable.UDP_PORT,
        		  	ServerTable.IS_BLUETOOTH,
        		  	ServerTable.MAC,
        		  	ServerTable.USER,
        		  	ServerTable.PASSWORD}, 
        		  ServerTable.KEY + "= " + key , null, null, null, null);
          
    
    	// With no matching row the reads throw and null is returned; either way the cursor is
    	// closed, and the adapter too when this call opened it.
    	try { // gibt crash, wenn server nicht gefunden, dann null
    		
	          if (c != null ) {
	               c.moveToFirst();
	          }
	          
	        String ad = c.getString(c.getColumnIndex(ServerTable.ADRESS));
			String name = c.getString(c.getColumnIndex(ServerTable.NAME));
			String port_tcp = c.getString(c.getColumnIndex(ServerTable.TCP_PORT));
			String port_udp = c.getString(c.getColumnIndex(ServerTable.UDP_PORT));
			String mac = c.getString(c.getColumnIndex(ServerTable.MAC));
			String user = c.getString(c.getColumnIndex(ServerTable.USER));
			String pass = c.getString(c.getColumnIndex(ServerTable.PASSWORD));
			String bluetooth = c.getString(c.getColumnIndex(ServerTable.IS_BLUETOOTH));
			int id = c.getInt(c.getColumnIndex(ServerTable.KEY));
			return new Server(id, name, ad, port_tcp, port_udp, mac, bluetooth.equals("true"), user, pass);
    	} catch (Exception e) {
    		return null;
    	} finally {
    		c.close();
    		if (own) close();
    	}
        }
    }
}
