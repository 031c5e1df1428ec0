/*
 * Working replacement for the catalogue server that the app calls by fixed URLs (URLUtil,
 * URLWidget, Widget, AppOfDayUtil), which cannot be had here. It serves only the calls the app
 * makes, every answer computed from the request and the data file catalogue.tsv beside it:
 *   /blog/functions/get.php          the search (Book and MP3 elements holding every word of it)
 *   /blog/functions/get_genre.php    genres of a db and product (Name elements, "all" with id 0 first)
 *   /blog/functions/get_lang.php     languages, the same way
 *   /blog/functions/like.php         adds "like" to an item's likes, answers the new count
 *   /blog/functions/random.php       a random pick of three items (Book elements)
 *   /blog/functions/get_appofday.php the app of the day of a db (AppOfDay element), on https
 *   /images/ASIN-SIZE.png            a placeholder image of one solid colour per item
 * A JVM setting (jdk.net.hosts.file, stubs/hosts) points the app's host names at 127.0.0.1; the
 * https host uses the key pair that the build makes (system property stub.keystore).
 */
package catalogue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeSet;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class CatalogueServer {
	public static final String DATA = "stubs/catalogue/catalogue.tsv";
	private static final String IMAGES = "http://www.freebies.example/images/";

	/** One line of the data file. */
	static class Item {
		String kind, db, asin, title, author, genre, language, added, price, country;
		int length, likes, amount;

		String image(String size) {
			return IMAGES + asin + "-" + size + ".png";
		}
	}

	private final List<Item> items = new ArrayList<Item>();
	private final List<HttpServer> servers = new ArrayList<HttpServer>();
	private final Random random = new Random();

	public CatalogueServer(String dataFile) throws IOException {
		for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
			if (line.startsWith("#") || line.trim().isEmpty()) {
				continue;
			}
			String[] f = line.split("\t");
			Item item = new Item();
			item.kind = f[0];
			item.db = f[1];
			item.asin = f[2];
			item.title = f[3];
			item.author = f[4];
			if (item.kind.equals("app")) {
				item.price = f[5];
				item.country = f[6];
				item.amount = Integer.parseInt(f[7]);
			} else {
				item.length = Integer.parseInt(f[5]);
				item.genre = f[6];
				item.language = f[7];
				item.likes = Integer.parseInt(f[8]);
				item.added = f[9];
			}
			items.add(item);
		}
	}

	/** Starts the http host on 127.0.0.1:httpPort and the https host on 127.0.0.1:httpsPort. */
	public void start(int httpPort, int httpsPort) throws Exception {
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", httpsPort), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(sslContext(System.getProperty("stub.keystore"))));
		for (HttpServer server : new HttpServer[] { http, https }) {
			server.createContext("/", new HttpHandler() {
				@Override
				public void handle(HttpExchange exchange) throws IOException {
					serve(exchange);
				}
			});
			server.start();
			servers.add(server);
		}
	}

	public static CatalogueServer start() throws Exception {
		CatalogueServer server = new CatalogueServer(DATA);
		server.start(80, 443);
		return server;
	}

	public void stop() {
		for (HttpServer server : servers) {
			server.stop(0);
		}
		servers.clear();
	}

	private static SSLContext sslContext(String keystore) throws Exception {
		char[] password = "changeit".toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		FileInputStream in = new FileInputStream(keystore);
		ks.load(in, password);
		in.close();
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, password);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), null, null);
		return context;
	}

	private void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
		byte[] body;
		String type = "text/xml; charset=utf-8";
		int status = 200;
		if (path.endsWith("/functions/get.php")) {
			body = search(q).getBytes(StandardCharsets.UTF_8);
		} else if (path.endsWith("/functions/get_genre.php") || path.endsWith("/functions/get_lang.php")) {
			body = names(q, path.endsWith("get_genre.php")).getBytes(StandardCharsets.UTF_8);
		} else if (path.endsWith("/functions/like.php")) {
			body = like(q).getBytes(StandardCharsets.UTF_8);
			type = "text/plain; charset=utf-8";
		} else if (path.endsWith("/functions/random.php")) {
			body = randomBooks(q).getBytes(StandardCharsets.UTF_8);
		} else if (path.endsWith("/functions/get_appofday.php")) {
			body = appOfDay(q).getBytes(StandardCharsets.UTF_8);
		} else if (path.startsWith("/images/")) {
			body = image(path.substring("/images/".length()));
			type = "image/png";
		} else {
			body = "not found".getBytes(StandardCharsets.UTF_8);
			status = 404;
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	static Map<String, String> query(String raw) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		return q;
	}

	private static String get(Map<String, String> q, String key, String def) {
		String value = q.get(key);
		return value == null || value.isEmpty() ? def : value;
	}

	private List<Item> select(String db, String kind) {
		List<Item> list = new ArrayList<Item>();
		for (Item item : items) {
			if (item.db.equals(db) && item.kind.equals(kind)) {
				list.add(item);
			}
		}
		return list;
	}

	/** Genre and language ids: the position (from 1) of the name among all names of that kind. */
	private List<String> allNames(boolean genre) {
		TreeSet<String> names = new TreeSet<String>();
		for (Item item : items) {
			if (!item.kind.equals("app")) {
				names.add(genre ? item.genre : item.language);
			}
		}
		return new ArrayList<String>(names);
	}

	private String names(Map<String, String> q, boolean genre) {
		List<String> all = allNames(genre);
		TreeSet<String> used = new TreeSet<String>();
		for (Item item : select(get(q, "db", "com"), get(q, "product", "ebook"))) {
			used.add(genre ? item.genre : item.language);
		}
		StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Names>\n");
		b.append("<Name id=\"0\" selected=\"true\">all</Name>\n");
		for (String name : used) {
			b.append("<Name id=\"").append(all.indexOf(name) + 1).append("\" selected=\"false\">").append(xml(name)).append("</Name>\n");
		}
		return b.append("</Names>\n").toString();
	}

	/**
	 * type, extract and excerpt are taken and not used: the app's code does not show what the
	 * catalogue does with them.
	 */
	private String search(Map<String, String> q) {
		String kind = get(q, "product", "ebook");
		String text = get(q, "search", "").toLowerCase();
		int genre = Integer.parseInt(get(q, "genre", "0"));
		int lang = Integer.parseInt(get(q, "lang", "0"));
		int minPages = Integer.parseInt(get(q, "minpage", "0"));
		int minRun = Integer.parseInt(get(q, "minrun", "0"));
		List<String> genres = allNames(true);
		List<String> langs = allNames(false);
		List<Item> found = new ArrayList<Item>();
		for (Item item : select(get(q, "db", "com"), kind)) {
			boolean match = true;
			for (String word : text.split("\\s+")) {
				match &= item.title.toLowerCase().contains(word) || item.author.toLowerCase().contains(word);
			}
			match &= genre == 0 || genres.indexOf(item.genre) + 1 == genre;
			match &= lang == 0 || langs.indexOf(item.language) + 1 == lang;
			match &= item.length >= (kind.equals("mp3") ? minRun : minPages);
			if (match) {
				found.add(item);
			}
		}
		Collections.sort(found, comparator(get(q, "sort", "insertDate"), kind.equals("mp3")));
		StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Items>\n");
		for (Item item : found) {
			boolean mp3 = item.kind.equals("mp3");
			String tag = mp3 ? "MP3" : "Book";
			b.append('<').append(tag).append('>');
			b.append("<ASIN>").append(item.asin).append("</ASIN>");
			b.append("<Title>").append(xml(item.title)).append("</Title>");
			b.append("<Author>").append(xml(item.author)).append("</Author>");
			b.append(mp3 ? "<RunningTime>" + item.length + "</RunningTime>" : "<Pages>" + item.length + "</Pages>");
			b.append(images(item));
			b.append("<Likes>").append(item.likes).append("</Likes>");
			b.append("</").append(tag).append(">\n");
		}
		return b.append("</Items>\n").toString();
	}

	/**
	 * title and author (artist for MP3s) go up, likes, length (runtime for MP3s) and insertDate
	 * (newest first) go down; a key the product does not have sorts by insertDate.
	 */
	static Comparator<Item> comparator(final String sort, final boolean mp3) {
		return new Comparator<Item>() {
			@Override
			public int compare(Item a, Item b) {
				if (sort.equals("title")) {
					return a.title.compareToIgnoreCase(b.title);
				} else if (sort.equals(mp3 ? "artist" : "author")) {
					return a.author.compareToIgnoreCase(b.author);
				} else if (sort.equals("likes")) {
					return b.likes - a.likes;
				} else if (sort.equals(mp3 ? "runtime" : "length")) {
					return b.length - a.length;
				}
				return b.added.compareTo(a.added);
			}
		};
	}

	private String like(Map<String, String> q) {
		int like = Integer.parseInt(get(q, "like", "0"));
		for (Item item : select(get(q, "db", "com"), get(q, "product", "ebook"))) {
			if (item.asin.equals(q.get("asin"))) {
				item.likes += like;
				return String.valueOf(item.likes);
			}
		}
		return "unknown item";
	}

	private String randomBooks(Map<String, String> q) {
		List<Item> list = select(get(q, "db", "com"), get(q, "product", "ebook"));
		Collections.shuffle(list, random);
		StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Books>\n");
		for (Item item : list.subList(0, Math.min(3, list.size()))) {
			b.append("<Book><ASIN>").append(item.asin).append("</ASIN><Title>").append(xml(item.title)).append("</Title>");
			b.append(images(item)).append("</Book>\n");
		}
		return b.append("</Books>\n").toString();
	}

	/** The apps of a db take turns, one a day. */
	private String appOfDay(Map<String, String> q) {
		List<Item> apps = select(get(q, "db", "com"), "app");
		StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<AppsOfDay>\n");
		if (!apps.isEmpty()) {
			Item app = apps.get((int) (System.currentTimeMillis() / 86400000L % apps.size()));
			b.append("<AppOfDay><ASIN>").append(app.asin).append("</ASIN>");
			b.append("<Publisher>").append(xml(app.author)).append("</Publisher>");
			b.append("<Title>").append(xml(app.title)).append("</Title>");
			b.append(images(app));
			b.append("<FormattedPrice>").append(xml(app.price)).append("</FormattedPrice>");
			b.append("<Country>").append(app.country).append("</Country>");
			b.append("<Amount>").append(app.amount).append("</Amount></AppOfDay>\n");
		}
		return b.append("</AppsOfDay>\n").toString();
	}

	private static String images(Item item) {
		return "<Small>" + item.image("s") + "</Small><Medium>" + item.image("m") + "</Medium><Large>" + item.image("l") + "</Large>";
	}

	/** A cover of the item's own colour, 40x60, 80x120 or 160x240 pixels by size s, m or l. */
	private static byte[] image(String name) throws IOException {
		int dash = Math.max(0, name.lastIndexOf('-'));
		int scale = name.endsWith("-l.png") ? 4 : name.endsWith("-m.png") ? 2 : 1;
		BufferedImage img = new BufferedImage(40 * scale, 60 * scale, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((name.substring(0, dash).hashCode() & 0xff) / 255f, 0.6f, 0.8f);
		for (int y = 0; y < img.getHeight(); y++) {
			for (int x = 0; x < img.getWidth(); x++) {
				img.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	private static String xml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
