package at.lorvavik.connection;

import at.lorvavik.dialog.util.MyAsyncTask;
import at.lorvavik.server.Server;

import java.io.InputStream;

public class Connection {
	/**
	 * Transport used by all static helpers; it can be swapped by assigning another IConnection.
	 */
	public static IConnection con = new WebFixConnection();
	private static Runnable r;

	/**
	 * Commands are sent one after another on a new thread, and their responses are only closed,
	 * never read.
	 */
	public static void execute(String... cmds) {	
		r  = new Runnable() {
			@Override
			public void run() {
				for(String cmd : cmds) {
					InputStream is = null;
					try {
						is = con.getInputStream(cmd);
					} catch (Exception e) {
						// no need to handle
					} finally {
						try {
							// Closing a null stream after a failure throws a NullPointerException
							// that the empty catch swallows.
							is.close();
						} catch (Exception e) {
						} //end try
					} //end try
				} //end for		
			} //end run
		};
		Thread t = new Thread(r);
		// User Action = max priority
		t.setPriority(Thread.MAX_PRIORITY);
		t.start();
	} //end execute

	public static InputStream getInputStream(String... cmd) {
		return con.getInputStream(cmd);
	}

	public static InputStream getInputStream(Server s, String... cmd) {
		return con.getInputStream(s, cmd);
	}
	
	/**
	 * Task for executing a simple command
	 */
	public static class MyCommandTask extends MyAsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... cmds) {
			for(String cmd : cmds) {
				InputStream is = null;
				try {
					is = Connection.con.getInputStream(cmd);	
					is.close();
				} catch (Exception e) {
					// no need to handle
				} finally {
					try {
						is.close();
					} catch (Exception e) {
					} //end try
				} //end try
			} //end for		
			return null;
		} //end doInBackground
		
	} //end class
}
