/*
 * Lets the user pick a server from the list and returns its name to the calling activity. For a
 * Bluetooth server it first closes any open Bluetooth connection and asks the system to turn
 * Bluetooth on. Default ports come from the shared settings, falling back to 8655 for TCP and 8755
 * for UDP.
 */
package at.lorvavik.server;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import at.lorvavik.connection.BTInterface;

/**
 * Scanner to pick a server; enables Bluetooth if the chosen server uses it
 */
public class WRSScanner extends AnDroidScanner{
    /**
     * request code for Bluetooth activation
     */
    private final int REQUEST_ENABLE_BT = 3;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void selectServer(int pos) {
		Server s = adapter.getItem(pos);

		s.set(this);

		//enable Bluetooth
		if(s.isBluetooth()){
			//disconnect from other server
            BTInterface.close();

            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (mBluetoothAdapter == null) {
                // Device does not support Bluetooth
                Log.d("BT", "Bluetooth is not supported!");
            }else if (!mBluetoothAdapter.isEnabled()) {
                Log.d("BT", "Bluetooth enabling...");
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            }else{
                Log.d("BT", "Bluetooth already enabled!");
            }
		}

		// The launching intent is reused as the result, so any extras it already carries go back
		// along with "server".
		Intent i = getIntent();
		i.putExtra("server", s.getName());
		setResult(RESULT_OK, i);
		// finish runs right after the enable prompt is started, without waiting for the prompt's
		// answer.
		finish();
	}

	@Override
	protected boolean hasUDP() {
		return true;
	}

	@Override
	public int getDefaultPortTCP() {
		int port = 8655;
		// A stored value that is not a number makes Integer.valueOf throw, and the default stays:
		// "abc" gives 8655, while "9000" gives 9000.
		try	{
			String s = settings.getString("port_rest", "8655");
			port = Integer.valueOf(s);
		}catch(Exception e) {}
		return port;
	}

	@Override
	public int getDefaultPortUDP() {
		// Same fallback rule as the TCP port, read from the "port_mouse" setting.
		int port = 8755;
		try	{
			String s = settings.getString("port_mouse", "8755");
			port = Integer.valueOf(s);
		}catch(Exception e) {}
		return port;
	}
}
