/*
 * Runs the connection code against peers in the same process. The peers are an HTTP server on
 * loopback, a datagram socket, a temporary ARP file and Robolectric's shadow Bluetooth socket.
 * Each request the server receives is logged as one line of method, URI, Content-Type,
 * Authorization and body into a queue the tests poll. Preferences are written before
 * IConnection.initialize, so the connection classes pick up the loopback address, ports and login.
 * The Bluetooth test switches connection to 1 and back to 0, reinitializing each time.
 */
package at.lorvavik.connection;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.preference.PreferenceManager;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import at.lorvavik.server.Server;

/**
 * The connection library against its own other ends on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {
	/**
	 * Fixed ports; the tests need them free on loopback.
	 */
	private static final int TCP = 18655;
	private static final int UDP = 18755;
	private HttpServer server;
	/**
	 * Passes lines from the server's thread to the test thread.
	 */
	private final BlockingQueue<String> requests = new LinkedBlockingQueue<String>();

	@Before
	public void loopbackServer() throws IOException {
		Context context = RuntimeEnvironment.getApplication();
		// Ports are stored as strings, like the other values.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("ip", "127.0.0.1")
				.putString("port_rest", "" + TCP).putString("port_mouse", "" + UDP)
				.putString("user", "joe").putString("pass", "secret").commit();
		// initialize runs after the preferences are written, so it reads these values.
		IConnection.initialize(context);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", TCP), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				// The delimiter \A makes the whole body one token. An empty body has no token and
				// gives "".
				Scanner scanner = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
				String body = scanner.hasNext() ? scanner.next() : "";
				// A missing header joins in as the text null.
				requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
						+ exchange.getRequestHeaders().getFirst("Content-Type") + " "
						+ exchange.getRequestHeaders().getFirst("Authorization") + " " + body);
				// The reply names the path, so a test can see which command was answered.
				byte[] answer = ("answer to " + exchange.getRequestURI().getPath()).getBytes("UTF-8");
				exchange.sendResponseHeaders(200, answer.length);
				exchange.getResponseBody().write(answer);
				exchange.close();
			}
		});
		server.start();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private String next() throws InterruptedException {
		// Returns null after five seconds without a request, so assertions fail instead of
		// hanging.
		return requests.poll(5, TimeUnit.SECONDS);
	}

	private static String read(InputStream in) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		// Only the first line is read; these replies are one line.
		String line = reader.readLine();
		reader.close();
		return line;
	}

	@Test
	public void commandsGoToTheCurrentServerWithItsLogin() throws Exception {
		assertEquals("answer to /status", read(Connection.getInputStream("status")));
		// A plain command is a GET with no Content-Type and a Basic header from the stored user
		// and pass. The empty body leaves a trailing space.
		assertEquals("GET /status null Basic am9lOnNlY3JldA== ", next());
		Connection.execute("play");
		assertTrue(next().startsWith("GET /play "));
		// This server carries its own login, so only the prefix is checked. The request still
		// reaches the loopback server.
		Server other = new Server(1, "other", "127.0.0.1", "" + TCP, "" + UDP, "", false, "ann", "pw");
		assertEquals("answer to /volume", read(Connection.getInputStream(other, "volume")));
		assertTrue(next().startsWith("GET /volume null Basic "));
	}

	@Test
	public void postCommandSendsItsBodyAndContentType() throws Exception {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("title", "Dracula");
		params.put("page", "2");
		// The instance initializer sets the CONTENT_TYPE field that the anonymous subclass
		// inherits from PostCommand.
		PostCommand post = new PostCommand("open", params) {
			{
				CONTENT_TYPE = "application/x-www-form-urlencoded";
			}
		};
		// LinkedHashMap keeps the insertion order, so the parameters join as title, then page.
		assertEquals("title=Dracula&page=2", post.getPostParams());
		WebConnection.execute(post);
		assertEquals("POST /open application/x-www-form-urlencoded Basic am9lOnNlY3JldA== title=Dracula&page=2", next());
	}

	@Test
	public void testConnectionOnlyForReachableNetworkServers() {
		// An open port gives true and port 1 gives false. With the boolean argument true, the
		// result is false even though the port answers.
		assertTrue(IConnection.testConnection(new Server(1, "desk", "127.0.0.1", "" + TCP, "", "", false, "", "")));
		assertFalse(IConnection.testConnection(new Server(1, "desk", "127.0.0.1", "1", "", "", false, "", "")));
		assertFalse(IConnection.testConnection(new Server(1, "phone", "127.0.0.1", "" + TCP, "", "", true, "", "")));
	}

	@Test
	public void udpCommandsAsDatagrams() throws Exception {
		// The socket is bound before sending, so the datagrams have a receiver. The timeout makes
		// receive throw after five seconds instead of blocking.
		DatagramSocket socket = new DatagramSocket(UDP, InetAddress.getByName("127.0.0.1"));
		socket.setSoTimeout(5000);
		try {
			UDPConnection.moveMouse(3, -2);
			// Each command is a semicolon-separated verb and its values.
			assertEquals("move;3;-2", receive(socket));
			UDPConnection.scroll(4);
			assertEquals("scroll;v;4", receive(socket));
			UDPConnection.scrollHorizontal(-1);
			assertEquals("scroll;h;-1", receive(socket));
			UDPConnection.zoomIn();
			assertEquals("zoom;in", receive(socket));
			UDPConnection.zoomOut();
			assertEquals("zoom;out", receive(socket));
		} finally {
			socket.close();
		}
	}

	private static String receive(DatagramSocket socket) throws IOException {
		// 64 bytes cover these messages; a longer datagram would be cut off.
		DatagramPacket packet = new DatagramPacket(new byte[64], 64);
		socket.receive(packet);
		return new String(packet.getData(), 0, packet.getLength(), "UTF-8");
	}

	@Test
	public void magicPacketAndArpLookup() throws Exception {
		// Dashes work as separators too. 6 + 16 × 6 = 102 bytes; index 5 is the last 0xFF, and
		// bytes 6 to 11 are the first copy of the MAC.
		byte[] packet = WOLConnection.getMagicPacket("00-11-22-33-44-AA");
		assertEquals(102, packet.length);
		assertEquals((byte) 0xff, packet[5]);
		assertArrayEquals(new byte[] { 0, 0x11, 0x22, 0x33, 0x44, (byte) 0xaa }, java.util.Arrays.copyOfRange(packet, 6, 12));
		try {
			// "" splits into one part, not six, so an IllegalArgumentException is expected.
			WOLConnection.getMagicPacket("");
			// Reached only when no exception is thrown.
			assertTrue("a MAC without six parts is refused", false);
		} catch (IllegalArgumentException expected) {
		}

		File arp = File.createTempFile("arp", ".txt");
		FileWriter out = new FileWriter(arp);
		out.write("IP address       HW type     Flags       HW address            Mask     Device\n"
				+ "10.0.0.2         0x1         0x2         00:11:22:33:44:55     *        eth0\n"
				+ "10.0.0.3         0x1         0x0         00:00:00:00:00:00     *        eth0\n");
		out.close();
		// arpTable is reachable from the same package. The finally block restores it and deletes
		// the file.
		String table = WOLConnection.arpTable;
		WOLConnection.arpTable = arp.getPath();
		try {
			assertEquals("00:11:22:33:44:55", WOLConnection.getHardwareAddress("10.0.0.2"));
			assertEquals("", WOLConnection.getHardwareAddress("10.0.0.3"));
			assertEquals("", WOLConnection.getHardwareAddress("10.0.0.4"));
		} finally {
			WOLConnection.arpTable = table;
			arp.delete();
		}
	}

	@Test
	public void bluetoothPathWritesTheCommandAndReadsTheReply() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// connection 1 selects the Bluetooth path, and ip holds the device address.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("connection", "1")
				.putString("ip", "00:11:22:33:44:55").commit();
		// The shadow adapter is enabled before initialize.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		IConnection.initialize(context);
		// Reflection reads BTInterface's private static socket; because the field is static, get
		// takes null.
		final Field socketField = BTInterface.class.getDeclaredField("socket");
		socketField.setAccessible(true);
		Thread peer = new Thread() {
			public void run() {
				try {
					// The peer polls every 10 ms until the app has opened its socket.
					while (socketField.get(null) == null) {
						Thread.sleep(10);
					}
					BluetoothSocket socket = (BluetoothSocket) socketField.get(null);
					// These bytes become the reply the app reads.
					shadowOf(socket).getInputStreamFeeder().write("playing".getBytes("UTF-8"));
					// a pipe's reader looks for data only once a second unless woken
					InputStream in = socket.getInputStream();
					synchronized (in) {
						in.notifyAll();
					}
					// the other end stays up while the app reads
					Thread.sleep(10000);
				} catch (InterruptedException e) {
					// the test has its reply
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		};
		peer.start();
		try {
			// The command goes through WebConnection, which takes the Bluetooth path here.
			assertEquals("playing", read(new WebConnection().getInputStream("status")));
			// Exactly six bytes, the length of "status".
			byte[] sent = new byte[6];
			shadowOf((BluetoothSocket) socketField.get(null)).getOutputStreamSink().read(sent);
			assertEquals("status", new String(sent, "UTF-8"));
			// once the other end hangs up, the next command ends with an empty reply
			shadowOf((BluetoothSocket) socketField.get(null)).getInputStreamFeeder().close();
			// Run on another thread with a 10 s bound, so a hang fails the test instead of
			// blocking it. read gives -1 for the empty reply.
			FutureTask<InputStream> next = new FutureTask<InputStream>(new Callable<InputStream>() {
				public InputStream call() {
					return new WebConnection().getInputStream("status");
				}
			});
			new Thread(next).start();
			assertEquals(-1, next.get(10, TimeUnit.SECONDS).read());
		} finally {
			// The interrupt ends the peer's ten-second sleep, and its catch treats that as normal.
			peer.interrupt();
			BTInterface.close();
			PreferenceManager.getDefaultSharedPreferences(context).edit().putString("connection", "0").commit();
			// Reinitializing with connection 0 returns later tests to the network path.
			IConnection.initialize(context);
		}
	}
}
