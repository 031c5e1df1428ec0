package at.lorvavik.connection;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Build;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.UUID;

/**
 * Static single Bluetooth RFCOMM link shared by the whole app; one reader thread gathers the
 * replies.
 */
public class BTInterface {

	private static final boolean debug		= true;

	private final static UUID MY_UUID = UUID.fromString("4ac89ddc-aa4e-4554-85e7-42218559db8e");
	
	private static BluetoothDevice device 	= null;
	private static BluetoothSocket socket 	= null;
	
	private static Thread myThread	= null;
	private static MyRunnable runny	= null;
	
	public static boolean read		= true;
	
	public static void setBTDevice(BluetoothDevice device) {
		BTInterface.device = device;
		// Connects at once; a failed connect leaves socket null and is retried on the next
		// getInputStream.
		getSocket();
	}

	public static void reset() {
		device = null;
	}

	public static boolean getSocket() {
		try {
			if (socket == null) {
				// Connect the device through the socket. This will block
				// until it succeeds or throws an exception

				Log.i(BTInterface.class.getName(), MY_UUID
						+ " | getSocket().");

				socket = createSocket();
				try {
					socket.connect();
					Log.i(BTInterface.class.getName(),
							"Socket connected! | getSocket().");
				} catch (IOException connectException) {
					// Unable to connect; close the socket and get out
					Log.i(BTInterface.class.getName(),
							"Can not connect to BT Device | getSocket()");
					connectException.printStackTrace();
					socket.close();
					socket = null;
					return false;
				}
			
			}
			return true;
		} catch (Exception e) {
			Log.e(BTInterface.class.getName(),
					"IOException  Socket set back to null.");
			socket = null;
			return false;
		}

	}

	private static BluetoothSocket createSocket() throws IOException {
		BluetoothSocket tmp = null;
		try {
			// The hidden createRfcommSocket(int) method is tried first with channel 1, reached by
			// reflection.
			Method m = device.getClass().getMethod("createRfcommSocket",
					new Class[] { int.class });
			tmp = (BluetoothSocket) m.invoke(device, 1);
		} catch (Exception e) {			
				// Insecure sockets are used above API level 11, otherwise the secured call is
				// used.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB ){
					tmp = device.createInsecureRfcommSocketToServiceRecord(MY_UUID);
				} else {
					tmp = device.createRfcommSocketToServiceRecord(MY_UUID);
				} //end if
		}

		return tmp;
	}

	public static InputStream getInputStream(String... cmd) {
		String command = "";
		for(String s : cmd) {
			command += s;
		} //end for
		try {
			if(device == null) {
				// IConnection.device is filled by IConnection.initialize when Bluetooth mode is
				// selected.
				setBTDevice(IConnection.device);
			}
			if (BTInterface.socket == null) {
				socket = createSocket();
				try {
					// Connect the device through the socket. This will block
					// until it succeeds or throws an exception
					socket.connect();				
				} catch (IOException connectException) {
					if (debug)
						System.out.println("BLUETOOTH won't connect :( "
								+ connectException.getMessage());
					connectException.printStackTrace();
					// nothing is written to an unconnected socket: the catch below returns null
					socket.close();
					throw connectException;
				}
			}		
		
			// Starts a single reader thread, which lives until close().
			if(myThread == null) {
				runny	= new MyRunnable();
				myThread= new Thread(runny);	
				myThread.start();
				if (debug)
					System.out.println("BLUETOOTH: Runny started");
			} //end if
			
			// The first pause gives the reader time to start; the second lets the reply begin
			// before isWriting is polled.
			Thread.sleep(125);
			
			OutputStream os 	= socket.getOutputStream(); 
			os.write(command.getBytes());
			os.flush();
			
			Thread.sleep(125);
			
			if (debug)
				System.out.println("BLUETOOTH: Wait while reading");
			// The reply counts as complete once no bytes have arrived for 1000 ms; see isWriting.
			while(runny.isWriting()) {
				Thread.sleep(100);
			} //end while
			
			 if (debug)
				 System.out.println("BLUETOOTH: reading finished");
			
			// toString empties the reader buffer, so each call returns only what came in since the
			// last command.
			return new ByteArrayInputStream(runny.toString().getBytes());
		} catch (Exception e) {
			if (debug)
				System.out.println("BLUETOOTH :( " + e.getMessage());
			e.printStackTrace();										
			socket = null;
		}
		// Returns null on failure, so callers must handle a null stream.
		return null;
	}

	public static boolean close() {
		boolean result = false;
		if(runny != null) {
			runny.close();
		} //end if
		myThread= null;
		runny = null;
		socket	= null;
		device 	= null;
		return result;
	}
	
	static class MyRunnable implements Runnable {
		private StringBuffer input = new StringBuffer();
		private long lastWrite = -1;
		/**
		 * Static counter that lets only the first started reader run; close() sets it back to 0.
		 */
		private static int runningProcesses = 0;
		
		private boolean running = true;

		public void run() {
			InputStream is	= null;
			int bytesRead 	= 0;
			
			if(runningProcesses++ > 0) {
				// only one active writeTo at a time
				return;
			} else {
				while (running) {
					try {
						if (BTInterface.socket == null) {
							BTInterface.close();
						}
						is = BTInterface.socket.getInputStream();

						// read the first message
						if (debug)
							System.out.println("BLUETOOTH: starting read loop");
						int bufferSize = 1024;
						byte[] buffer = new byte[bufferSize];
						input =  new StringBuffer();
						while (running) {
							bytesRead = is.read(buffer);
							// End of stream marks no activity, so the caller's isWriting wait ends;
							// the reader looks again a second later.
							if (bytesRead == -1) {
								Thread.sleep(1000);
								continue;
							}
							// Every read marks activity time, which keeps the caller waiting in
							// isWriting.
							lastWrite = System.currentTimeMillis();
							if (bytesRead != -1) {
								// read loop while there is data to read
								while (bytesRead == bufferSize
										&& buffer[bufferSize - 1] != 0) {
									String msg = new String(buffer, 0,
											bytesRead);
									input.append(msg);
									if (debug)
										System.out
												.println("BLUETOOTH: read1 "
														+ msg);
									bytesRead = is.read(buffer);
									lastWrite = System.currentTimeMillis();
								}
								// check for the last chars
								String msg = new String(buffer, 0, bytesRead);
								if (debug)
									System.out.println("BLUETOOTH: read2 "
											+ msg);
								input.append(msg);
								lastWrite = System.currentTimeMillis();
							} // end if

							BTInterface.socket.getInputStream();
							if (debug)
								System.out.println("BLUETOOTH: read loop done: "
										+ input.length() + " "
										+ input.toString());
						} // end while
					} catch (Exception e) {					
						System.out.println("Read exeption: " + e.getMessage());
						e.printStackTrace();
					}
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
					}
				}
				try {
					is.close();
				} catch (Exception e) {
					// no need to handle
				}
			} //end if
		}
		
		public void close() {
			running = false;
			runningProcesses = 0;
			try {
				BTInterface.socket.close();
			} catch (Exception e) {
				// no need to handle
			}
		}

		public boolean isWriting() {
			// Counts as still receiving while the last read was less than 1000 ms ago; with
			// lastWrite still -1 this is false.
			return (System.currentTimeMillis() - lastWrite) < 1000;
		}
		
		/**
		 * Has a side effect: it returns the buffered input and then removes it from the buffer;
		 * what the reader appends meanwhile stays for the next call.
		 */
		public String toString() {
			String result = input.toString();
			input.delete(0, result.length());
			System.out.println("BLUETOOTH: " + result);
			return result;
		}
	}
}
