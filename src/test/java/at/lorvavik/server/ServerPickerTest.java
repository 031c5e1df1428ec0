package at.lorvavik.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;

import at.lorvavik.free.books.AppRule;

/**
 * The server picker on loopback: every address and port it uses is set to this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerPickerTest {
	/**
	 * Fixed ports for the REST and mouse channels; the settings, the desk row and the test sockets
	 * all use them.
	 */
	private static final int TCP = 18655;
	private static final int UDP = 18755;
	private ActivityController<WRSScanner> controller;
	private WRSScanner activity;
	private SharedPreferences prefs;

	@Before
	public void loopbackSettings() {
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		prefs.edit().putString("ip", "127.0.0.1").putString("port_rest", "" + TCP).putString("port_mouse", "" + UDP)
				.putString("wol_broadcast", "127.0.0.1").putString("wol_mac", "00:11:22:33:44:55")
				.putString("user", "joe").putString("pass", "secret").commit();
		ServerDBAdapter db = new ServerDBAdapter(RuntimeEnvironment.getApplication());
		db.open();
		// Saved first, so desk is row 0 and key 1 in the tests below.
		db.createNewServer("desk", "127.0.0.1", "" + TCP, "" + UDP, "false", "00:11:22:33:44:55", "joe", "secret");
		// The phone's address holds a Bluetooth MAC and it has no wake MAC. The "true" flag is
		// what makes choosing it ask for Bluetooth.
		db.createNewServer("phone", "00:AA:BB:CC:DD:EE", "", "", "true", "", "", "");
		db.close();
	}

	private void start() {
		controller = Robolectric.buildActivity(WRSScanner.class).setup();
		activity = controller.get();
		// Runs the tasks that setup posted to the main looper, so the list is filled before any
		// assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void stop() {
		// Tests that never call start() leave controller null.
		if (controller != null) {
			controller.pause().stop().destroy();
		}
	}

	private ListView list() {
		return (ListView) activity.findViewById(R.id.list);
	}

	private View row(int pos) {
		// Builds the row straight from the adapter, without a layout pass, so its views can be
		// read.
		return list().getAdapter().getView(pos, null, list());
	}

	private String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private int count(String name) {
		int n = 0;
		for (Server s : activity.adapter.getServer()) {
			// Counts by name, so a duplicate from a repeated action shows up as 2.
			n += s.getName().equals(name) ? 1 : 0;
		}
		return n;
	}

	@Test
	public void savedServersAreListedAndTheCurrentMarked() {
		start();
		assertEquals(2, list().getAdapter().getCount());
		View desk = row(0);
		assertEquals("desk", text(desk, R.id.name));
		assertEquals("127.0.0.1", text(desk, R.id.ip));
		// The port column joins the TCP and UDP ports with a slash: 18655/18755.
		assertEquals(TCP + "/" + UDP, text(desk, R.id.port));
		int trans = activity.getResources().getColor(R.color.WHITE_TRANS);
		// Desk's address and ports equal the stored settings, so its row gets the WHITE_TRANS
		// background; the phone's row gets another colour.
		assertEquals(trans, ((ColorDrawable) desk.findViewById(R.id.background).getBackground()).getColor());
		assertTrue(((ColorDrawable) row(1).findViewById(R.id.background).getBackground()).getColor() != trans);
	}

	@Test
	public void addEditAndDeleteOnAPhone() {
		start();
		shadowOf(activity).clickMenuItem(R.id.add);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.editName)).setText("laptop");
		((EditText) dialog.findViewById(R.id.editIP)).setText("127.0.0.2");
		// On a normal screen, adding goes through a dialog. The save happens on the positive
		// button, and the list updates once the looper runs.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, count("laptop"));

		list().getOnItemLongClickListener().onItemLongClick(list(), null, 0, 0);
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		// The long-click menu has six entries: index 1 edits, 4 deletes the row and 5 removes
		// every server, as the counts below show.
		assertEquals(6, menu.getListView().getAdapter().getCount());
		shadowOf(menu).clickOnItem(1);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("desk", ((EditText) dialog.findViewById(R.id.editName)).getText().toString());
		((EditText) dialog.findViewById(R.id.editName)).setText("office");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, count("office"));
		assertEquals(0, count("desk"));
		// Editing replaces desk instead of adding a row, so three rows stay three.
		assertEquals(3, activity.adapter.getCount());

		list().getOnItemLongClickListener().onItemLongClick(list(), null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
		shadowOf(Looper.getMainLooper()).idle();
		// Three rows minus the deleted one leaves 2.
		assertEquals(2, activity.adapter.getCount());
		list().getOnItemLongClickListener().onItemLongClick(list(), null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(5);
		shadowOf(Looper.getMainLooper()).idle();
		// Index 5 empties the whole list.
		assertEquals(0, activity.adapter.getCount());
	}

	@Test
	@Config(qualifiers = "large")
	public void largeScreenEditsInline() {
		start();
		View edit = activity.findViewById(R.id.edit);
		assertEquals(View.GONE, edit.getVisibility());
		shadowOf(activity).clickMenuItem(R.id.add);
		assertEquals(View.VISIBLE, edit.getVisibility());
		// While editing inline, the current-server panel is hidden; saving closes the editor
		// again.
		assertEquals(View.GONE, activity.findViewById(R.id.current).getVisibility());
		((EditText) activity.findViewById(R.id.editName)).setText("laptop");
		activity.findViewById(R.id.saveButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, edit.getVisibility());
		assertEquals(1, count("laptop"));
	}

	@Test
	public void choosingStoresTheServerAndReturnsIt() {
		// A different stored address ensures it is the click, not the setup, that writes
		// 127.0.0.1.
		prefs.edit().putString("ip", "10.0.0.9").commit();
		start();
		list().performItemClick(row(0), 0, 0);
		assertEquals("127.0.0.1", prefs.getString("ip", ""));
		// Connection "0" marks the network choice, and "1" in the next test the Bluetooth one.
		assertEquals("0", prefs.getString("connection", ""));
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("desk", shadowOf(activity).getResultIntent().getStringExtra("server"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void choosingABluetoothServerAsksToSwitchItOn() {
		start();
		list().performItemClick(row(1), 1, 1);
		// Instead of returning a result, the Bluetooth row starts the system request to enable
		// Bluetooth and still finishes.
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(activity).getNextStartedActivity().getAction());
		assertEquals("1", prefs.getString("connection", ""));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void searchAddsAServerFromItsReplyOnce() throws Exception {
		start();
		DatagramSocket socket = new DatagramSocket();
		// The reply has three fields split by semicolons: a MAC, a port and a host name. The
		// listed name is the part before the dot.
		byte[] reply = "aa:bb:cc:dd:ee:ff;8655;studio.lan".getBytes("UTF-8");
		// one reply at a time until the listener, started in the background, has its port
		for (int tries = 0; tries < 30 && count("studio") == 0; tries++) {
			socket.send(new DatagramPacket(reply, reply.length, InetAddress.getByName("127.0.0.1"), UDP));
			// Each try waits up to 25 × 20 ms = 500 ms, so 30 tries allow about 15 seconds.
			for (int wait = 0; wait < 25 && count("studio") == 0; wait++) {
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idle();
			}
		}
		assertEquals(1, count("studio"));
		// A second identical reply must not list the server twice.
		socket.send(new DatagramPacket(reply, reply.length, InetAddress.getByName("127.0.0.1"), UDP));
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		socket.close();
		assertEquals(1, count("studio"));
		// The new server is appended last and keeps the MAC from the reply.
		assertEquals("aa:bb:cc:dd:ee:ff", activity.adapter.getServer().get(activity.adapter.getCount() - 1).getMAC());
	}

	private byte[] receiveWake(DatagramSocket wol) throws IOException {
		// 200 bytes leaves room above the 102 that a magic packet needs; copyOf trims the buffer
		// to what actually arrived.
		byte[] buf = new byte[200];
		DatagramPacket packet = new DatagramPacket(buf, buf.length);
		wol.receive(packet);
		return Arrays.copyOf(buf, packet.getLength());
	}

	@Test
	public void wakeAndWakeAllSendMagicPackets() throws Exception {
		start();
		DatagramSocket wol = new DatagramSocket(9, InetAddress.getByName("127.0.0.1"));
		wol.setSoTimeout(5000);
		try {
			activity.findViewById(R.id.button_wake).performClick();
			byte[] packet = receiveWake(wol);
			// A magic packet is 6 bytes of 0xFF followed by the MAC 16 times: 6 + 16 × 6 = 102.
			// Bytes 96 to 101 are therefore the last copy of 00:11:22:33:44:55.
			assertEquals(102, packet.length);
			assertArrayEquals(new byte[] { 0, 0x11, 0x22, 0x33, 0x44, 0x55 }, Arrays.copyOfRange(packet, 96, 102));
			activity.findViewById(R.id.button_wake_all).performClick();
			// the Bluetooth entry has no MAC, so one packet for the desk
			assertEquals(0x55, receiveWake(wol)[101]);
		} finally {
			wol.close();
		}
	}

	@Test
	public void testConnectionShowsReachableOrNot() throws Exception {
		// Listens on the REST port from the settings, so the connection test reaches it.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", TCP), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				// only the user and password of the settings get in: "joe:secret"
				boolean auth = "Basic am9lOnNlY3JldA==".equals(exchange.getRequestHeaders().getFirst("Authorization"));
				// The response has no body (-1); a wrong password gets 401.
				exchange.sendResponseHeaders(auth ? 200 : 401, -1);
				exchange.close();
			}
		});
		server.start();
		try {
			start();
			final ConnectionView view = (ConnectionView) activity.findViewById(R.id.connectionView);
			// The check finishes in the background, so the test waits for the view's state to
			// change.
			activity.findViewById(R.id.button_test_conn).performClick();
			AppRule.await(new AppRule.Condition() {
				public boolean holds() {
					return view.isConnected();
				}
			});
			// With the password changed, the header no longer matches and the view turns to not
			// connected.
			prefs.edit().putString("pass", "wrong").commit();
			activity.findViewById(R.id.button_test_conn).performClick();
			AppRule.await(new AppRule.Condition() {
				public boolean holds() {
					return !view.isConnected();
				}
			});
		} finally {
			server.stop(0);
		}
		// After the server is stopped, the view still reports not connected.
		assertFalse(((ConnectionView) activity.findViewById(R.id.connectionView)).isConnected());
	}

	/** Lookups by address and key answer null for no row and leave the caller's adapter open. */
	@Test
	public void tableLookupsKeepTheCallersAdapterOpen() {
		ServerDBAdapter db = new ServerDBAdapter(RuntimeEnvironment.getApplication());
		db.open();
		// An address with no row gives null.
		assertNull(db.fetchServer("nowhere"));
		assertEquals("desk", db.fetchServer("127.0.0.1").getName());
		assertEquals(2, db.fetchAllServer2().size());
		// The new row gets a positive key.
		assertTrue(db.createNewServer("laptop", "127.0.0.2", "1", "2", "false", "", "", "") > 0);
		assertEquals("desk", db.fetchServer(1).getName());
		assertTrue(db.deleteServer(1));
		db.close();
		// Three rows minus the deleted desk leaves 2, and the list is still read after close().
		assertEquals(2, db.fetchAllServer2().size());
	}

	@Test
	public void selectionAndAddressRules() {
		Server desk = new Server(1, "desk", "127.0.0.1", "" + TCP, "" + UDP, "00:11:22:33:44:55", false, "", "");
		assertTrue(desk.isServerSelected(RuntimeEnvironment.getApplication()));
		// A TCP port of 1 instead of the stored 18655 makes the same address not selected.
		assertFalse(new Server(1, "desk", "127.0.0.1", "1", "" + UDP, "00:11:22:33:44:55", false, "", "")
				.isServerSelected(RuntimeEnvironment.getApplication()));
		// Equality ignores key, ports, MAC and the Bluetooth flag, since this pair differs in all
		// of them and is still equal; a different address is not.
		assertEquals(desk, new Server(7, "desk", "127.0.0.1", "1", "2", "", true, "", ""));
		assertFalse(desk.equals(new Server(1, "desk", "127.0.0.2", "" + TCP, "" + UDP, "", false, "", "")));
		start();
		// The int is read lowest byte first: C0=192, A8=168, 00=0, 01=1.
		assertEquals("192.168.0.1", activity.intToIp(0x0100A8C0));
		assertTrue(activity.isServerSelected(desk));
		prefs.edit().putString("port_rest", "many").commit();
		// A port setting that is not a number falls back to the default 8655.
		assertEquals(8655, activity.getPortTCP());
		assertEquals(8655, activity.getDefaultPortTCP());
	}
}
