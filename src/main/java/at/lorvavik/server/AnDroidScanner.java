/*
 * Shows a list of remote servers and lets the user pick, add, edit, delete and wake them. The list
 * combines rows from a ServerDBAdapter database, paired Bluetooth devices and servers found on the
 * local network by a UDP broadcast probe. Subclasses supply the default ports, whether UDP is used
 * and what selecting a row does. onCreate must run first because it sets the static settings and
 * the device address that most other methods read. Each onResume reloads the list, restarts
 * discovery and runs a background connection test. Shared static state (settings, pdba,
 * isSearching, sst) links the activity, its long-click menu and the background tasks.
 */
package at.lorvavik.server;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import at.lorvavik.connection.Connection;
import at.lorvavik.connection.IConnection;
import at.lorvavik.connection.WOLConnection;
import at.lorvavik.dialog.context.IconMenuAdapter;
import at.lorvavik.dialog.util.DialogUtil;
import at.lorvavik.dialog.util.MyAsyncTask;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Subclasses must implement hasUDP, getDefaultPortTCP, getDefaultPortUDP and selectServer;
 * hasAuthentication can be overridden to hide the user and password fields.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public abstract class AnDroidScanner extends SherlockActivity {

	/**
	 * Replaced with a new adapter on every loadServer call; each caller opens it, does one step
	 * and closes it again.
	 */
	protected static ServerDBAdapter pdba;
	/**
	 * Assigned in onCreate; getIPAddress, the port getters and getCurrentConnection all read it,
	 * so none of them may run before onCreate.
	 */
	protected static SharedPreferences settings;
	/**
	 * These constants are also the position indexes of the connection spinner, and their string
	 * forms ("0", "1") are the values compared against the "connection" preference.
	 */
	protected static final int WIFI = 0;
	protected static final int BLUETOOTH = 1;
	protected ServerListAdapter adapter;
	private ListView listView;
	/**
	 * Static flag shared by the UI thread and the listener thread: doInBackground sets it and
	 * loops while it stays true, and onCancelled, an exception or onPostExecute clear it.
	 */
	protected static boolean isSearching = false;
	/**
	 * The device's Wi-Fi address in dotted form; replies from this address are ignored, and its
	 * prefix pre-fills the IP of a newly added server.
	 */
	private static String myIPAddress = "";
	private BluetoothAdapter mBluetoothAdapter;
	private static final String BLUETOOTH_PERMISSION = "android.permission.BLUETOOTH";
	/**
	 * Static so the running listener can be stopped from searchPort or onPause even after the
	 * activity instance changes.
	 */
	private static SearchServerTask sst;
	/**
	 * The edit panel exists only in some layouts; when it is present, editServer edits inline
	 * instead of opening a dialog.
	 */
	private View edit;
	private View current;
	private TextView mobile;
	private TextView pc;
	/**
	 * Shows the result of ConnectionTester; it may be null on layouts without the view.
	 */
	private ConnectionView cv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The result is ignored here; the check runs again wherever the connection chooser is
		// shown.
		hasBluetooth();
		setContentView(R.layout.server);
		getSupportActionBar().setIcon(R.drawable.ic_menu_pc);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// Must be assigned before getIPAddress and the port getters are used further down in this
		// method.
		settings = PreferenceManager.getDefaultSharedPreferences(this);
		WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		// WifiInfo packs the IPv4 address with its first octet in the lowest byte, which is the
		// order intToIp expects.
		int ipAddress = wifiInfo.getIpAddress();

		myIPAddress = intToIp(ipAddress);
		getSupportActionBar().setTitle(
				String.format(getString(R.string.srvr_your), myIPAddress));

		listView = (ListView) findViewById(R.id.list);

		adapter = new ServerListAdapter(this);
		listView.setAdapter(adapter);

		// Long-clicking a row opens the action menu; a plain click goes straight to the subclass's
		// selectServer.
		listView.setOnItemLongClickListener(getOnItemLongClickListener());

		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				selectServer(pos);
			}
		});

		getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);

		// Layouts without these views make the first cast return null and throw, so the remaining
		// fields are skipped instead of crashing onCreate.
		try {
			((TextView) findViewById(R.id.current_ip)).setText(getIPAddress());
			((TextView) findViewById(R.id.current_tcpPort)).setText(String
					.valueOf(getPortTCP()));
			((TextView) findViewById(R.id.current_udp)).setText(String
					.valueOf(getPortUDP()));
			((TextView) findViewById(R.id.current_macAddress))
					.setText(getMacAddress());
		} catch (Exception e1) {
		}
		// Both panels may be null; setEdit and editServer check for that.
		edit = findViewById(R.id.edit);
		current = findViewById(R.id.current);

		// On Wi-Fi this shows the device's IP; onResume replaces it with the Bluetooth address in
		// Bluetooth mode.
		mobile = (TextView) findViewById(R.id.ipMobile);
		if (mobile != null) {
			mobile.setText(myIPAddress);
		}

		pc = (TextView) findViewById(R.id.ipPC);

		cv = (ConnectionView) findViewById(R.id.connectionView);
	}

	@Override
	public void onResume() {
		super.onResume();
		// searchPort calls loadServer again, so the list is rebuilt twice on each resume.
		loadServer();
		searchPort();
		if(pc != null) {
			pc.setText(getIPAddress());
		}
		ImageView currentIcon = (ImageView)findViewById(R.id.current_icon);
		TableRow t2 = (TableRow)findViewById(R.id.tableRow2);
		TableRow t3 = (TableRow)findViewById(R.id.tableRow3);
		TableRow t4 = (TableRow)findViewById(R.id.tableRow4);
		View wake = findViewById(R.id.button_wake);
		View wakeall = findViewById(R.id.button_wake_all);
		// Bluetooth mode shows the local adapter address and hides the rows t2 to t4 and both wake
		// buttons, since Wake-on-LAN needs a network address and a MAC.
		if(getCurrentConnection() == BLUETOOTH) {
			if(currentIcon!= null) {
				currentIcon.setImageResource(R.drawable.icon_server_bluetooth);
			}
			if(mobile != null) {
				mobile.setText("");
				BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
				if(mBluetoothAdapter != null) {
					try {
						// Any exception while reading the adapter address leaves the field empty
						// instead of ending onResume.
						mobile.setText(mBluetoothAdapter.getAddress());
					}catch(Exception e) {
						mobile.setText("");
					}
				} else {
					mobile.setText("");
				}

			}
			if(t2 != null) {
				t2.setVisibility(View.GONE);
			}
			if(t3 != null) {
				t3.setVisibility(View.GONE);
			}
			if(t4 != null) {
				t4.setVisibility(View.GONE);
			}
			if(wake != null) {
				wake.setVisibility(View.INVISIBLE);
			}
			if(wakeall != null) {
				wakeall.setVisibility(View.GONE);
			}
		} else {
			if(currentIcon!= null) {
				currentIcon.setImageResource(R.drawable.icon_server_wifi);
			}
			if(t2 != null) {
				t2.setVisibility(View.VISIBLE);
			}
			// The row is first made visible and then hidden again when the subclass reports no UDP
			// port, so the final state depends on hasUDP alone.
			if(t3 != null) {
				t3.setVisibility(View.VISIBLE);
			}
			if(t3 != null && !hasUDP()) {
				t3.setVisibility(View.GONE);
			}
			if(t4 != null) {
				t4.setVisibility(View.VISIBLE);
			}
			if(wake != null) {
				wake.setVisibility(View.VISIBLE);
			}
			if(wakeall != null) {
				wakeall.setVisibility(View.VISIBLE);
			}
		}

		// Runs on every resume so the connection indicator reflects the settings the user may have
		// changed elsewhere.
		testConnection();
	}

	/**
	 * The preference is stored as a string: "1" gives BLUETOOTH, and anything else, including a
	 * missing value (default "0") or text like "x", gives WIFI.
	 */
	protected int getCurrentConnection() {
		return settings.getString("connection", Integer.toString(WIFI)).equals(Integer.toString(BLUETOOTH))?
				BLUETOOTH
				: WIFI;
	}

	/**
	 * The layout decides the editor: a tablet-style layout with the inline edit panel edits in
	 * place, any other layout uses a dialog.
	 */
	protected void editServer(Server server) {
		if(edit != null) {
			editServerTablet(server);
		} else {
			editServerPhone(server);
		}
	}

	/**
	 * Fills a dialog with the server's fields; OK inserts a new row when the key is -1 and
	 * otherwise updates the row with that key, and then reloads and rescans.
	 */
	private void editServerPhone(Server server) {
		final Server svr = server;

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Clears any row highlight, because the dialog covers the list instead of pointing
				// at one row.
				adapter.setSelected(-1);
			}
		});

        AlertDialog.Builder saveDialog = new AlertDialog.Builder(this);
		// A negative id gets the add title and icon; any other id gets the edit title.
		if(server.getId() < 0) {
            saveDialog.setTitle(getString(R.string.menu_add_server));
            saveDialog.setIcon(R.drawable.ic_menu_add);
		} else {
			saveDialog.setTitle(getString(R.string.srvr_dialog_edit));
            saveDialog.setIcon(R.drawable.ic_menu_settings);
		}
        LayoutInflater inflater = getLayoutInflater();

		final View dialog = inflater.inflate(R.layout.server_dialog,null);
		saveDialog.setView(dialog);
		saveDialog.setNegativeButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

		((EditText)dialog.findViewById(R.id.editName)).setText(server.getName());
		((EditText)dialog.findViewById(R.id.editIP)).setText(server.getIP());
		((EditText)dialog.findViewById(R.id.porttcp)).setText(server.getPortTCP());
		((EditText)dialog.findViewById(R.id.portudp)).setText(server.getPortUDP());
		((EditText)dialog.findViewById(R.id.mac)).setText(server.getMAC());
		((EditText)dialog.findViewById(R.id.user)).setText(server.getUser());
		((EditText)dialog.findViewById(R.id.password)).setText(server.getPassword());

		((Spinner)dialog.findViewById(R.id.connection)).setSelection(server.isBluetooth()?BLUETOOTH:WIFI);
		// The same fields are looked up again into final locals so the listeners and the OK
		// handler below can read them.
		final EditText dialog_name = (EditText)dialog.findViewById(R.id.editName);
		final EditText dialog_ip = (EditText)dialog.findViewById(R.id.editIP);
		final EditText dialog_portcp = (EditText)dialog.findViewById(R.id.porttcp);
		final EditText dialog_portudp = (EditText)dialog.findViewById(R.id.portudp);
		final EditText dialog_mac = (EditText)dialog.findViewById(R.id.mac);
		final Spinner connection = (Spinner)dialog.findViewById(R.id.connection);
		final CheckBox dialog_advanced = (CheckBox)dialog.findViewById(R.id.advanced);
		final EditText dialog_user = (EditText)dialog.findViewById(R.id.user);
		final EditText dialog_pass = (EditText)dialog.findViewById(R.id.password);

		// When the IP field loses focus, the MAC is looked up in the background and written into
		// the MAC field, overwriting what was typed.
		dialog_ip.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus) {
					new HardwarAddressTask(dialog_mac).execute(dialog_ip.getText().toString());
				}
			}
		});
		// Below Honeycomb the label and checkbox text colours are forced to white.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			((TextView) dialog.findViewById(R.id.textView1)).setTextColor(Color.WHITE);
			((TextView) dialog.findViewById(R.id.textView2)).setTextColor(Color.WHITE);
			((TextView) dialog.findViewById(R.id.textView3)).setTextColor(Color.WHITE);
			((TextView) dialog.findViewById(R.id.textView4)).setTextColor(Color.WHITE);
			((TextView) dialog.findViewById(R.id.textView5)).setTextColor(Color.WHITE);
			((TextView) dialog.findViewById(R.id.textView6)).setTextColor(Color.WHITE);
			dialog_advanced.setTextColor(Color.WHITE);
		}

		// The Wi-Fi/Bluetooth chooser appears only if the app manifest requests the Bluetooth
		// permission.
		dialog.findViewById(R.id.linearLayoutConnection).setVisibility(hasBluetooth() ? View.VISIBLE : View.GONE);
		// The checkbox only affects the layout in Wi-Fi mode; the UDP row also needs hasUDP, and
		// the login rows also need hasAuthentication.
		dialog_advanced.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (connection.getSelectedItemPosition() == WIFI) {
					dialog.findViewById(R.id.linearLayout5).setVisibility(!isChecked ? View.GONE : View.VISIBLE);
					dialog.findViewById(R.id.linearLayout3).setVisibility(!isChecked? View.GONE : View.VISIBLE);
					dialog.findViewById(R.id.auth_pass).setVisibility(
							hasAuthentication() && dialog_advanced.isChecked() ? View.VISIBLE : View.GONE);
					dialog.findViewById(R.id.auth_user).setVisibility(
							hasAuthentication() && dialog_advanced.isChecked() ? View.VISIBLE : View.GONE);
					dialog.findViewById(R.id.linearLayout4)
							.setVisibility(hasUDP() && dialog_advanced.isChecked() ? View.VISIBLE : View.GONE);
				}
			}
		});

		 // Switching to Bluetooth hides and unchecks the advanced box; switching back to Wi-Fi
		 // shows the box again with the rows matching its state.
		 connection.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				// Bluetooth uses no ports, MAC or login. Unchecking
				// advanced keeps those fields hidden until Wi-Fi is chosen again.
				if(pos == BLUETOOTH) {
					dialog.findViewById(R.id.linearLayout5).setVisibility(View.GONE);
					dialog.findViewById(R.id.linearLayout4).setVisibility(View.GONE);
					dialog.findViewById(R.id.linearLayout3).setVisibility(View.GONE);
					dialog.findViewById(R.id.auth_pass).setVisibility(View.GONE);
					dialog.findViewById(R.id.auth_user).setVisibility(View.GONE);
					dialog_advanced.setVisibility(View.GONE);
					dialog_advanced.setChecked(false);
				} else if(pos == WIFI) {
					dialog.findViewById(R.id.linearLayout5).setVisibility(dialog_advanced.isChecked() ? View.VISIBLE : View.GONE);
					dialog.findViewById(R.id.linearLayout3).setVisibility(dialog_advanced.isChecked() ? View.VISIBLE : View.GONE);
					dialog.findViewById(R.id.auth_pass).setVisibility(
							hasAuthentication() && dialog_advanced.isChecked() ? View.VISIBLE : View.GONE);
					dialog.findViewById(R.id.auth_user).setVisibility(
							hasAuthentication() && dialog_advanced.isChecked() ? View.VISIBLE : View.GONE);
					dialog.findViewById(R.id.linearLayout4)
							.setVisibility(hasUDP() && dialog_advanced.isChecked() ? View.VISIBLE : View.GONE);

					dialog_advanced.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				//nop = don't change anything
			}
		});
		// CompoundButton notifies its listener only on a real change, so unchecking an already
		// unchecked box fires nothing; the block below therefore sets the starting visibility
		// itself.
		dialog_advanced.setChecked(false);
		if(connection.getSelectedItemPosition() == WIFI) {
			dialog.findViewById(R.id.linearLayout5)
					.setVisibility(!dialog_advanced.isChecked() ? View.GONE : View.VISIBLE);
			dialog.findViewById(R.id.linearLayout3)
					.setVisibility(!dialog_advanced.isChecked() ? View.GONE : View.VISIBLE);
			dialog.findViewById(R.id.linearLayout4)
					.setVisibility(!hasUDP() ? View.GONE : dialog_advanced.isChecked()
							? View.VISIBLE : View.GONE);
			dialog.findViewById(R.id.auth_pass).setVisibility(
					hasAuthentication() && dialog_advanced.isChecked() ? View.VISIBLE : View.GONE);
			dialog.findViewById(R.id.auth_user).setVisibility(
					hasAuthentication() && dialog_advanced.isChecked() ? View.VISIBLE : View.GONE);
		}

		// The Bluetooth flag is saved as the text "true" or "false", which is the form loadServer
		// compares against when reading rows back.
		saveDialog.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The adapter is opened only for this one write and closed before the list
						// is reloaded.
						pdba.open();
						if(svr.getKey() == -1) {
							pdba.createNewServer(dialog_name.getText().toString(),
									dialog_ip.getText().toString(),
									dialog_portcp.getText().toString(),
									dialog_portudp.getText().toString(),
									String.valueOf(connection.getSelectedItemPosition() == BLUETOOTH),
									dialog_mac.getText().toString(),
									dialog_user.getText().toString(),
									dialog_pass.getText().toString());
						}else {

							Server s = new Server(svr.getKey(), dialog_name.getText().toString(),
									dialog_ip.getText().toString(),
									dialog_portcp.getText().toString(),
									dialog_portudp.getText().toString(), dialog_mac.getText().toString(),
									connection.getSelectedItemPosition() == BLUETOOTH,
									dialog_user.getText().toString(),
									dialog_pass.getText().toString()
							);
							pdba.updateServer(s);
						}
						pdba.close();
						loadServer();
						searchPort();
						dialog.cancel();
					}
				});

		saveDialog.show();
		// Posted so the scroll happens after the shown dialog has been laid out, leaving the form
		// at its top field.
		final ScrollView scroller = (ScrollView)dialog.findViewById(R.id.scrollView1);
		scroller.post(new Runnable(){
			@Override
			public void run() {
				scroller.fullScroll(View.FOCUS_UP);
			}
		});
	}

	/**
	 * Edits in the on-screen panel; the panel views are reused, so every call replaces the
	 * listeners left by the previous server.
	 */
	private void editServerTablet(Server server) {
		setEdit(true);

		Button cancelButton = (Button)findViewById(R.id.cancelButton);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setEdit(false);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						adapter.setSelected(-1);
					}
				});
			}
		});

		final Button saveButton = (Button)findViewById(R.id.saveButton);

		((EditText)findViewById(R.id.editName)).setText(server.getName());
		((EditText)findViewById(R.id.editIP)).setText(server.getIP());
		((EditText)findViewById(R.id.porttcp)).setText(server.getPortTCP());
		((EditText)findViewById(R.id.portudp)).setText(server.getPortUDP());
		((EditText)findViewById(R.id.mac)).setText(server.getMAC());
		((EditText)findViewById(R.id.user)).setText(server.getUser());
		((EditText)findViewById(R.id.password)).setText(server.getPassword());

		((Spinner)findViewById(R.id.connection)).setSelection(server.isBluetooth()?BLUETOOTH:WIFI);
		final EditText dialog_name = (EditText)findViewById(R.id.editName);
		final EditText dialog_ip = (EditText)findViewById(R.id.editIP);
		final EditText dialog_portcp = (EditText)findViewById(R.id.porttcp);
		final EditText dialog_portudp = (EditText)findViewById(R.id.portudp);
		final EditText dialog_mac = (EditText)findViewById(R.id.mac);
		final Spinner connection = (Spinner)findViewById(R.id.connection);
		final CheckBox dialog_advanced = (CheckBox)findViewById(R.id.advanced);

		dialog_ip.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus) {
					new HardwarAddressTask(dialog_mac).execute(dialog_ip.getText().toString());
				}
			}
		});

		final EditText dialog_user = (EditText)findViewById(R.id.user);
		final EditText dialog_pass = (EditText)findViewById(R.id.password);

		// The connection chooser row appears only when the manifest requests Bluetooth.
		findViewById(R.id.tableRowConnection).setVisibility(hasBluetooth() ? View.VISIBLE : View.GONE);

		// Rows 5 to 9 are the advanced fields: row 6 also needs hasUDP, and rows 8 and 9 also need
		// hasAuthentication; in Bluetooth mode the checkbox changes nothing.
		dialog_advanced.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				if(connection.getSelectedItemPosition() == WIFI) {
					findViewById(R.id.tableRow5)
							.setVisibility(!isChecked ? View.GONE : View.VISIBLE);
					findViewById(R.id.tableRow6)
							.setVisibility(!hasUDP() ? View.GONE : !isChecked ? View.GONE : View.VISIBLE);
					findViewById(R.id.tableRow7)
							.setVisibility(!isChecked ? View.GONE : View.VISIBLE);
					findViewById(R.id.tableRow8).setVisibility(
							isChecked && hasAuthentication() ? View.VISIBLE : View.GONE);
					findViewById(R.id.tableRow9).setVisibility(
							!isChecked || !hasAuthentication() ? View.GONE : View.VISIBLE);
				}
			}

		});

		// Same rules as the phone dialog: Bluetooth hides every advanced row and unchecks the box,
		// and Wi-Fi restores the rows according to the checkbox.
		connection.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				if(pos == BLUETOOTH) {
					findViewById(R.id.tableRow5).setVisibility(View.GONE);
					findViewById(R.id.tableRow6).setVisibility(View.GONE);
					findViewById(R.id.tableRow7).setVisibility(View.GONE);
					findViewById(R.id.tableRow8).setVisibility(View.GONE);
					findViewById(R.id.tableRow9).setVisibility(View.GONE);
					dialog_advanced.setVisibility(View.GONE);
					dialog_advanced.setChecked(false);
				} else if(pos == WIFI) {
					findViewById(R.id.tableRow5).setVisibility(
							dialog_advanced.isChecked() ? View.VISIBLE : View.GONE);
					findViewById(R.id.tableRow6).setVisibility(
							hasUDP() && dialog_advanced.isChecked() ? View.VISIBLE : View.GONE);
					findViewById(R.id.tableRow7).setVisibility(
							dialog_advanced.isChecked() ? View.VISIBLE : View.GONE);
					dialog_advanced.setVisibility(View.VISIBLE);

					findViewById(R.id.tableRow8).setVisibility(
							dialog_advanced.isChecked() && hasAuthentication() ? View.VISIBLE : View.GONE);
					findViewById(R.id.tableRow9).setVisibility(
							!dialog_advanced.isChecked() || !hasAuthentication() ? View.GONE : View.VISIBLE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				//nop = don't change anything
			}
		});
		dialog_advanced.setChecked(false);

		final Server svr = server;
		
		// Saves the same way as the phone dialog, then closes the panel and clears the highlighted
		// row.
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pdba.open();
				if(svr.getKey() == -1) {
					pdba.createNewServer(dialog_name.getText().toString(),
							dialog_ip.getText().toString(),
							dialog_portcp.getText().toString(),
							dialog_portudp.getText().toString(),
							String.valueOf(connection.getSelectedItemPosition() == BLUETOOTH),
							dialog_mac.getText().toString(),
							dialog_user.getText().toString(),
							dialog_pass.getText().toString());
				}else {

					Server s = new Server(svr.getKey(), dialog_name.getText().toString(),
							dialog_ip.getText().toString(),
							dialog_portcp.getText().toString(),
							dialog_portudp.getText().toString(), dialog_mac.getText().toString(),
							connection.getSelectedItemPosition() == BLUETOOTH,
							dialog_user.getText().toString(),
							dialog_pass.getText().toString()
					);
					pdba.updateServer(s);
				}
				pdba.close();
				loadServer();
				searchPort();
				setEdit(false);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						adapter.setSelected(-1);
					}
				});
			}
		});

	}

	/**
	 * Shows the edit panel or the current-server panel, never both; either may be absent from the
	 * layout.
	 */
	protected void setEdit(boolean b) {
		if(edit != null) {
			edit.setVisibility(b? View.VISIBLE:View.GONE);
		}
		if(current != null) {
			current.setVisibility(b? View.GONE:View.VISIBLE);
		}
		
	}

	protected void showToast(String string) {
		Toast.makeText(getApplicationContext(), string, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Rebuilds the list from database rows, then appends paired Bluetooth devices that are not
	 * already stored as Bluetooth servers.
	 */
	@SuppressWarnings("deprecation")
	protected void loadServer() {
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// Starts empty so the loops below work when there is no Bluetooth adapter or reading
		// bonded devices fails.
		Set<BluetoothDevice> pairedDevices = new HashSet<BluetoothDevice>();
		if(mBluetoothAdapter != null) {
			try {
				pairedDevices = mBluetoothAdapter.getBondedDevices();
			} catch (Exception e) {
			}
		}

		// A copy of the paired devices; entries are removed as stored servers match them, and what
		// remains is appended at the end.
		ArrayList<BluetoothDevice> paired = new ArrayList<BluetoothDevice>();
		if (pairedDevices.size() > 0)
			for (BluetoothDevice device : pairedDevices) {
				paired.add(device);
			}
		adapter.clear();
		// A new database adapter is created on each load and kept in the static field for the save
		// and delete handlers.
		pdba = new ServerDBAdapter(getApplicationContext());
		pdba.open();
		Cursor c = pdba.fetchAllServer();
		if (c != null) {
			c.moveToFirst();
			while (!c.isAfterLast()) {
				// Columns are looked up by name, so the order of columns in the database does not
				// matter.
				String address = c.getString(c.getColumnIndex("ip"));
				String name = c.getString(c.getColumnIndex("name"));
				String port_tcp = c.getString(c.getColumnIndex("tcp_port"));
				String port_udp = c.getString(c.getColumnIndex("udp_port"));
				String mac = c.getString(c.getColumnIndex("mac"));
				String user = c.getString(c.getColumnIndex("user"));
				String pass = c.getString(c.getColumnIndex("password"));

				final int id = c.getInt(c.getColumnIndex("_id"));
				String bluetooth = c.getString(c.getColumnIndex("is_bluetooth"));
				final boolean blue;
				// Only the exact text "true" marks a Bluetooth server; any other stored value
				// counts as Wi-Fi.
				if(bluetooth.equals("true")) {
					blue = true;
				}else {
					blue = false;
				}
				// paired devices already stored as bluetooth servers are not listed twice
				for (BluetoothDevice bd : pairedDevices) {
					// Matching needs both the same address and a stored Bluetooth flag; a Wi-Fi
					// row with that address does not hide the device.
					if(bd.getAddress().equals(address) && blue) {
						paired .remove(bd);
					}
				}
				final Server s = new Server(id, name, address, port_tcp, port_udp, mac, blue, user, pass);
				// runOnUiThread runs at once when already on the UI thread and is queued
				// otherwise, so the call works from either thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						adapter.add(s);
					}});
				c.moveToNext();
			}
		}
		c.close();
		pdba.close();
		// Leftover paired devices get key -1 and empty ports and MAC, so saving one of them from
		// the editor inserts a new row.
		for (final BluetoothDevice bd : paired) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					adapter.add(new Server(-1, bd.getName(),bd.getAddress() , "", "", "", true,"", ""));
				}});
		}
	}

	protected abstract boolean hasUDP();
	public abstract int getDefaultPortTCP();
	public abstract int getDefaultPortUDP();

	/**
	 * Reads the "port_rest" preference as text; "9000" gives 9000, while a missing value or one
	 * that cannot be parsed, like "abc", gives the subclass default.
	 */
	public int getPortTCP() {
		String port = settings.getString("port_rest", String
				.valueOf(getDefaultPortTCP()));
		int portInt;
		try {
			portInt = Integer.parseInt(port);
		} catch (Exception e) {
			portInt = getDefaultPortTCP();
		}
		return portInt;
	}

	/**
	 * Same as getPortTCP but for the "port_mouse" preference and the UDP default.
	 */
	public int getPortUDP() {
		String port = settings.getString("port_mouse", String
				.valueOf(getDefaultPortUDP()));
		int portInt;
		try {
			portInt = Integer.parseInt(port);
		} catch (Exception e) {
			portInt = getDefaultPortUDP();
		}
		return portInt;
	}

	/**
	 * Announces the scan, reloads the list, starts a new listener only if none is running, and
	 * always sends one broadcast probe.
	 */
	public void searchPort() {
		Toast.makeText(
				getApplicationContext(),
				String.format(getString(R.string.srvr_search),
						getDefaultPortUDP()), Toast.LENGTH_SHORT).show();
		loadServer();
		if (!isSearching) {
			if (sst != null) {
				// Calling onCancelled directly clears isSearching and closes the socket, which
				// stops the old loop.
				sst.onCancelled();
			}
			sst = new SearchServerTask();
			// From Honeycomb on, execute() runs tasks one at a time; the listening loop would
			// block later execute() calls, such as the MAC lookup, so it goes to the thread pool.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				sst.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
			} else {
				sst.execute("");
			}
		}
		new SearchPortTask().executeSafe();
	}

	/**
	 * Sends one UDP datagram with the text "broadcast;;true" to the default UDP port on the
	 * limited broadcast address; errors are only logged.
	 */
	public class SearchPortTask extends MyAsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// The all-ones address reaches every host on the local subnet without knowing the
				// netmask.
				String ip = "255.255.255.255";
				int port = getDefaultPortUDP();
				InetAddress serverAddr = InetAddress.getByName(ip);
				DatagramSocket socket = new DatagramSocket();

				byte[] buf = ("broadcast" + ";;" + true).getBytes();
				DatagramPacket packet = new DatagramPacket(buf, buf.length,
						serverAddr, port);
				socket.send(packet);
				socket.close();

			} catch (Exception e) {
				Log.e("UDP", "C: Error", e);
			}
			return null;
		}

	}

	/**
	 * Listens on the default UDP port for replies to the probe and publishes each newly found
	 * server to the list until the flag is cleared or the socket is closed.
	 */
	private class SearchServerTask extends AsyncTask<String, Server, String> {

		private DatagramSocket serverSocket = null;
		/**
		 * Stays true unless another search was already running at start, so this task's
		 * onPostExecute does not clear a flag that the running search still owns.
		 */
		private boolean cancelSearch = true;

		@Override
		protected void onCancelled() {
			// Closing the socket makes a blocked receive throw, which ends the loop in
			// doInBackground.
			isSearching = false;
			if (serverSocket != null) {
				serverSocket.close();
			}
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			if (isSearching) {
				cancelSearch = false;
				Toast.makeText(getApplicationContext(), "Search in progress",
						Toast.LENGTH_SHORT).show();
			} else {
				loadServer();
			}

		}

		@Override
		protected void onPostExecute(String result) {
			if (cancelSearch) {
				isSearching = false;
			}
		}

		@Override
		protected String doInBackground(String... params) {
			byte[] receiveData;
			isSearching = true;
			try {
				// Binds the fixed default port; if it is already bound, the exception clears
				// isSearching and the task ends.
				serverSocket = new DatagramSocket(getDefaultPortUDP());
				while (isSearching) {
					// A new 64-byte buffer for each packet; longer replies are cut off, and trim
					// removes the zero bytes left over after shorter ones.
					receiveData = new byte[64];
					DatagramPacket receivePacket = new DatagramPacket(
							receiveData, receiveData.length);
					serverSocket.receive(receivePacket);
					String sentence = new String(receivePacket.getData())
							.trim();
					InetAddress IPAddress = receivePacket.getAddress();
					String ip = IPAddress.getHostAddress();
					// Skips packets from this device and probes, whose text starts with
					// "broadcast", so only real replies become entries.
					if (ip.equals(myIPAddress)
							|| sentence.startsWith("broadcast")) {
						continue;
					}

					// reply: mac;tcpPort;hostName
					String[] split = sentence.split(";");
					String mac = "";
					if (split.length >= 1) {
						mac = split[0];
					}
					String tcpPort = "";
					if (split.length >= 2) {
						tcpPort = split[1];
					}

					// Without a third field the name comes from the sender's host name, which may
					// require a reverse DNS lookup.
					String name = IPAddress.getHostName();
					if (split.length >= 3) {
						name = split[2];
					}

					// Drops only the part after the last dot: "office.local" becomes "office" and
					// "a.b.c" becomes "a.b".
					if (name.contains(".")) {
						name = name.substring(0, name.lastIndexOf("."));
					}
					// Discovered servers have key -1 and are marked connected; saving one from the
					// editor inserts it into the database.
					Server server = new Server(-1, name, ip, tcpPort, String
							.valueOf(getDefaultPortUDP()), mac, false, "", "");
					server.setIsConnected(true);
					// Only servers that the adapter does not report as already contained are
					// published, so repeated replies add no duplicates.
					if (!adapter.contains(server)) {
						publishProgress(server);
					}
				}
			} catch (Exception e) {
				isSearching = false;
				e.printStackTrace();
			} finally {
				try {
					serverSocket.close();
				} catch (Exception e) {
				}
			}
			return "";
		}

		@Override
		protected void onProgressUpdate(final Server... server) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					adapter.add(server[0]);
				}

			});
		}
	}

	/**
	 * Takes the lowest byte as the first octet: 0x0100A8C0 gives 192.168.0.1. Because >> binds
	 * tighter than &, each term shifts first and then masks, and the mask also drops sign bits
	 * from the shift.
	 */
	public String intToIp(int paramInt) {
		return new StringBuilder().append(paramInt & 0xFF).append(".")
				.append(paramInt >> 8 & 0xFF).append(".")
				.append(paramInt >> 16 & 0xFF).append(".")
				.append(paramInt >> 24 & 0xFF).toString();
	}

	/**
	 * A Bluetooth server matches when Bluetooth mode is set and its address equals the "ip"
	 * preference; a Wi-Fi server must match the IP, both ports and the MAC. The literal defaults
	 * are used when a preference is missing.
	 */
	protected boolean isServerSelected(Server server) {
		boolean selected = false;
			if (server != null) {
				if (server.isBluetooth()
						&& settings.getString("connection",
								Integer.toString(WIFI)).equals(
								Integer.toString(BLUETOOTH))
						&& settings.getString("ip", "192.168.0.1").equals(
								server.getIP())) {
					selected = true;
				} else if (!server.isBluetooth()
						&& settings.getString("connection",
								Integer.toString(WIFI)).equals(
								Integer.toString(WIFI))
						&& settings.getString("ip", "192.168.0.1").equals(
								server.getIP())
						&& settings.getString("port_rest", "8655").equals(
								server.getPortTCP())
						&& settings.getString("port_mouse", "8755").equals(
								server.getPortUDP())
						&& settings.getString("wol_mac", "00:00:00:00:00:00")
								.equals(server.getMAC())) {
					selected = true;
				}
			}
		return selected;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getSupportMenuInflater().inflate(R.menu.menu, menu);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.add) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					adapter.setSelected(-1);
				}
			});
			editServer(new Server(-1, "Server",
					myIPAddress.substring(0, myIPAddress.lastIndexOf('.') + 1),
					String.valueOf(getDefaultPortTCP()), String
							.valueOf(getDefaultPortUDP()), "", false, "", ""));
		} else if (item.getItemId() == R.id.refresh) {
			searchPort();
		} else if(item.getItemId() == R.id.menu_legal_notice) {
			DialogUtil.showLegalNotice(this);
		} else {
			Intent intent = getIntent();
			setResult(Activity.RESULT_CANCELED, intent);
			finish();
		}
		return false;
	}

	/**
	 * Stops the listener when leaving the screen so the UDP port is released.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (sst != null)
			sst.onCancelled();
	}

	/**
	 * Dispatches by view id; both wake actions send to the "wol_broadcast" preference, which
	 * defaults to the all-ones address.
	 */
	public void onClick(View v) {
		String broadCastIP = settings.getString("wol_broadcast",
				"255.255.255.255");
			if (v.getId() == R.id.button_wake) {
				Toast.makeText(this, this.getText(R.string.wake_up),
						Toast.LENGTH_SHORT).show();
				WOLConnection.wakeUp(broadCastIP, getMacAddress());
			} else if (v.getId() == R.id.button_wake_all) {
				wakeAll();
			} else if (v.getId() == R.id.button_test_conn) {
				testConnection();
			} else if(v.getId() == R.id.button_help) {
				String url = this.getText(R.string.srvr_help_wiki).toString();
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
                startActivity(i);
			}
	}

	/**
	 * Uses the thread pool from Honeycomb on so the test is not queued behind the endless
	 * discovery loop.
	 */
	private void testConnection() {
		ConnectionTester connTest = new ConnectionTester();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			connTest.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			connTest.execute();
		}
	}

	/**
	 * Runs the connection check off the UI thread and passes the result to the connection view, if
	 * the layout has one.
	 */
	public class ConnectionTester extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPostExecute(Boolean result) {

			if(cv != null) {
				cv.setConnection(result);
			}
			super.onPostExecute(result);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			return isConnectionAvailable();
		}
	}

	/**
	 * Sets up and authenticates the connection, then opens and closes a stream for an empty path;
	 * any exception counts as unreachable. Runs on a background thread through ConnectionTester.
	 */
	protected boolean isConnectionAvailable() {
		boolean available = true;
		IConnection.initialize(this);
		IConnection.authenticate(this);
		try {
			InputStream is = Connection.getInputStream("");
			is.close();

		} catch (Exception e) {
			available = false;
		}
		return available;
	}
	
	/**
	 * Default that keeps the user and password fields available; subclasses can return false to
	 * hide them.
	 */
	protected boolean hasAuthentication() {
		return true;
	}

	/**
	 * Sends a wake packet for each server currently in the list, including entries whose MAC is
	 * empty.
	 */
	protected void wakeAll() {
		Toast.makeText(this, this.getText(R.string.wake_all), Toast.LENGTH_SHORT)
				.show();
		String broadCastIP = settings.getString("wol_broadcast",
				"255.255.255.255");
		for (Server ser : adapter.getServer()) {
			WOLConnection.wakeUp(broadCastIP, ser.getMAC());
		}
	}

	/**
	 * The same "ip" preference and default that isServerSelected compares against.
	 */
	public String getIPAddress() {
		return settings.getString("ip", "192.168.0.1");
	}

	protected String getMacAddress() {
		return settings.getString("wol_mac", "00:00:00:00:00:00");
	}
	
	protected abstract void selectServer(int position);

	/**
	 * The items array is used only for the fallback toast; the menu rows and icons come from the
	 * resource arrays. The broadcast address is read once here, when the listener is built in
	 * onCreate.
	 */
	protected OnItemLongClickListener getOnItemLongClickListener() {
		final CharSequence[] items = {
				getString(R.string.srvr_choose),
				getString(R.string.srvr_edit),
				getString(R.string.wake_up), getString(R.string.wake_all),
				getString(R.string.srvr_delete),
				getString(R.string.srvr_delete_all) };
		final String broadCastIP = settings.getString("wol_broadcast", "255.255.255.255");
		OnItemLongClickListener onItemLongClick = new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// May be null for an invalid position; the title then falls back to empty text.
				final Server s = adapter.getItem(position);
			    AlertDialog.Builder builder = new AlertDialog.Builder(AnDroidScanner.this);
			    builder.setIcon(R.drawable.ic_menu_pc);
			    builder.setTitle(s == null ? "": s.getName());
				Resources res = getResources();
				String[] texts = res.getStringArray(R.array.srvr_select_list);
				TypedArray ta = res.obtainTypedArray(R.array.srvr_select_list_icon);
				int[] icons = new int[ta.length()];
				for(int i = 0; i < ta.length(); i++) {
					icons[i] = ta.getResourceId(i, 0);
				}
				IconMenuAdapter iconAdapter = new IconMenuAdapter(AnDroidScanner.this, texts, icons);
			    builder.setAdapter(iconAdapter,  new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int item) {
			        	// Item indexes follow the order of the resource array: 0 selects, 1 edits,
			        	// 2 wakes this server, 3 wakes all, 4 deletes this row and 5 deletes every
			        	// listed row.
			        	if(adapter.getCount() > 0) {
				        	switch (item) {
				        	case 0:
								selectServer(position);
				        		break;
							case 1:
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										adapter.setSelected(position);
									}
								});
								editServer(s);
								break;
				        	case 2:
				        		  Toast.makeText(AnDroidScanner.this, getText(R.string.wake_up), Toast.LENGTH_SHORT).show();
								WOLConnection.wakeUp(broadCastIP, s.getMAC());
								break;
				        	case 3:
				        		wakeAll();
				        		break;
				        	case 4:
								// This handler already runs on the UI thread, so the delete and
								// rescan run at once, before refresh.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										pdba.open();
										pdba.deleteServer(s.getKey());
										pdba.close();
										searchPort();
									}
								});
								refresh();
				        		break;
				        	case 5:
								runOnUiThread(new Runnable() {
									@Override
									public void run() {

										pdba.open();
										// Deletes by the key of each listed entry, then reloads so
										// the list matches the database.
										for (Server ser : adapter.getServer()) {
											pdba.deleteServer(ser.getKey());
										}
										pdba.close();
										loadServer();
									}
								});
				        		refresh();
				        		break;
							default:
								Toast.makeText(getApplicationContext(), items[item],
										Toast.LENGTH_SHORT).show();
								break;
				            }
			        	}
			        	}

			        // Closes the inline editor and clears the highlight so the panel no longer
			        // shows a deleted server.
			        private void refresh() {
						setEdit(false);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								adapter.setSelected(-1);
							}
						});
					}
			    });
			    AlertDialog alert = builder.create();
			   alert.show();
				// Returning false leaves the long click unconsumed, so the list may also treat it
				// as an ordinary click.
				return false;
			}
		};
		return onItemLongClick;
	}


	/**
	 * True only if the manifest requests android.permission.BLUETOOTH; a missing package info
	 * gives false.
	 */
	private boolean hasBluetooth() {
		try {
			PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS);
			if (pi.requestedPermissions != null) {
				for (String s : pi.requestedPermissions) {
					if (s.equals(BLUETOOTH_PERMISSION)) {
						return true;
					}
				}
			}
		} catch (NameNotFoundException e) {
		}
		return false;
	}

	/**
	 * Looks up the MAC for an IP in the background and writes it into the given field on the UI
	 * thread.
	 */
	public class HardwarAddressTask extends AsyncTask<String, Void, String> {

		private EditText et;

		@Override
		protected void onPostExecute(String result) {
			et.setText(result);
			super.onPostExecute(result);
		}


		public HardwarAddressTask(EditText et) {
			this.et = et;
		}

		@Override
		protected String doInBackground(String... params) {
			// Contacts the host first and waits 200 ms before asking WOLConnection for its
			// hardware address; an interrupted sleep just continues.
			WOLConnection.initHost(params[0]);
			try {
				Thread.sleep(200);
			} catch (Exception e) {
				//nop
			}
			return WOLConnection.getHardwareAddress(params[0]);
		}

	}
}
