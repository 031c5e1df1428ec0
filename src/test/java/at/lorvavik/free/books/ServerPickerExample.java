/*
 * Runs the server picker as a calling app would and prints what happens, rather than asserting. It
 * first opens an HTTP listener and a UDP socket on loopback at the ports given to the server named
 * laptop. It adds two servers through the picker's add dialog, taps laptop, and prints the result
 * intent and the connection preferences. Then it initializes the connection layer and sends one
 * HTTP request and one UDP mouse move. The order matters, because the connection calls use
 * whatever the picker stored.
 */
package at.lorvavik.free.books;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Base64;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import at.lorvavik.connection.Connection;
import at.lorvavik.connection.IConnection;
import at.lorvavik.connection.UDPConnection;
import at.lorvavik.server.Server;
import at.lorvavik.server.WRSScanner;

/**
 * The server picker's example (README): does what a calling app does. It saves two servers on
 * 127.0.0.1 through the picker's add dialog, starts WRSScanner, taps one, prints what the picker
 * returns and stores, then sends one command over HTTP and one over UDP to the chosen server and
 * prints what a listener on 127.0.0.1 received.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerPickerExample {

	@Test
	public void pickAServerAndSendItCommands() throws Exception {
		final BlockingQueue<String> received = new LinkedBlockingQueue<String>();
		// Port 18656 is laptop's TCP port; desk's ports 18655 and 18755 have no listener.
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 18656), 0);
		http.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String auth = exchange.getRequestHeaders().getFirst("Authorization");
				// The header is "Basic " plus base64 of user:password, so skipping 6 characters
				// and decoding prints for example "ann:pw".
				String login = auth == null ? "none" : new String(Base64.getDecoder().decode(auth.substring(6)), "UTF-8");
				received.add("path " + exchange.getRequestURI().getPath() + ", login " + login);
				// A length of -1 sends a 200 with no body.
				exchange.sendResponseHeaders(200, -1);
				exchange.close();
			}
		});
		http.start();
		DatagramSocket udp = new DatagramSocket(18756, InetAddress.getByName("127.0.0.1"));
		// A five-second timeout makes receive throw instead of blocking forever if no datagram
		// arrives.
		udp.setSoTimeout(5000);

		Context context = RuntimeEnvironment.getApplication();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefs.edit().putString("ip", "127.0.0.1").putString("wol_broadcast", "127.0.0.1").commit();
		WRSScanner picker = Robolectric.buildActivity(WRSScanner.class).setup().get();
		addServer(picker, "desk", "18655", "18755", "joe", "secret");
		addServer(picker, "laptop", "18656", "18756", "ann", "pw");

		ListView list = (ListView) picker.findViewById(at.lorvavik.server.R.id.list);
		// The row is found by name, so the test makes no assumption about list order.
		for (int i = 0; i < list.getCount(); i++) {
			if (((Server) list.getAdapter().getItem(i)).getName().equals("laptop")) {
				// getView builds a row to pass as the clicked view, since no laid-out child is
				// needed for the click.
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
			}
		}
		System.out.println("== the picker returned: server=" + shadowOf(picker).getResultIntent().getStringExtra("server"));
		System.out.println("== it stored: ip=" + prefs.getString("ip", "") + " port_rest=" + prefs.getString("port_rest", "")
				+ " port_mouse=" + prefs.getString("port_mouse", "") + " user=" + prefs.getString("user", "")
				+ " pass=" + prefs.getString("pass", ""));

		IConnection.initialize(context);
		// Closed at once; only the request reaching the listener matters.
		Connection.getInputStream("status").close();
		// Waits up to five seconds and prints null if nothing arrived.
		System.out.println("== HTTP listener received: " + received.poll(5, TimeUnit.SECONDS));
		UDPConnection.moveMouse(3, -2);
		// A 64-byte buffer; a longer datagram would be cut off.
		DatagramPacket packet = new DatagramPacket(new byte[64], 64);
		udp.receive(packet);
		// Only getLength bytes are decoded, not the whole buffer.
		System.out.println("== UDP socket received: " + new String(packet.getData(), 0, packet.getLength(), "UTF-8"));
		udp.close();
		http.stop(0);
	}

	/**
	 * Opens the add dialog from the menu, fills every field, confirms, and idles the looper so the
	 * save finishes before the next server is added.
	 */
	private static void addServer(WRSScanner picker, String name, String tcp, String udp, String user, String pass) {
		shadowOf(picker).clickMenuItem(at.lorvavik.server.R.id.add);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(at.lorvavik.server.R.id.editName)).setText(name);
		((EditText) dialog.findViewById(at.lorvavik.server.R.id.editIP)).setText("127.0.0.1");
		((EditText) dialog.findViewById(at.lorvavik.server.R.id.porttcp)).setText(tcp);
		((EditText) dialog.findViewById(at.lorvavik.server.R.id.portudp)).setText(udp);
		((EditText) dialog.findViewById(at.lorvavik.server.R.id.user)).setText(user);
		((EditText) dialog.findViewById(at.lorvavik.server.R.id.password)).setText(pass);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
