package stubs;

import com.melderex.game.rank.MeldeRexSecurityUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.bouncycastle.util.encoders.Base64;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the servers that the code talks to, which are not rebuilt here: the update and
 * promotion service (api.ashx, cmd=Multi), the ranking service (ranking.ashx, cmd=Ranking) and the
 * resource download server (any other path: a file of the given folder, with Range requests). It
 * listens on 127.0.0.1; useAsProxy() points the code's fixed server names at it through the JVM's
 * http.proxyHost/http.proxyPort. It answers from the items it is given, encrypted for the device
 * that asks with the project's own MeldeRexSecurityUtil.
 */
public class StandInServer {
	private final HttpServer server;
	private final File folder;
	private final Random random = new Random();
	private final Map<String, String> sent = new HashMap<String, String>();
	private volatile String updates = "", promotions = "";
	private volatile JSONArray ranking = new JSONArray();

	public StandInServer(File folder) throws IOException {
		this.folder = folder;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void useAsProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port()));
	}

	/** Stops serving and takes back what useAsProxy() set. */
	public void stop() {
		server.stop(0);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/** The update items (a JSON array's text; empty for none). */
	public void setUpdates(String items) {
		updates = items;
	}

	/** The promotion items (a JSON array's text; empty for none). */
	public void setPromotions(String items) {
		promotions = items;
	}

	/** The ranking entries, answered as Key/Value pairs. */
	public void setRanking(Map<String, String> entries) throws Exception {
		JSONArray array = new JSONArray();
		for (Map.Entry<String, String> entry : entries.entrySet()) {
			array.put(new JSONObject().put("Key", entry.getKey()).put("Value", entry.getValue()));
		}
		ranking = array;
	}

	/** The inverse of MeldeRexSecurityUtil.encrypt(text, command). */
	public static String decrypt(String text, String command) throws Exception {
		byte[] key = MeldeRexSecurityUtil.md5("pub=Storm,cmd=" + command + ",name=Game");
		byte[] inner = MeldeRexSecurityUtil.desDecrypt(Arrays.copyOfRange(key, 8, 16), Base64.decode(text));
		return new String(MeldeRexSecurityUtil.desDecrypt(Arrays.copyOfRange(key, 0, 8), inner), "UTF-8");
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			if (path.endsWith("/api/api.ashx")) {
				String did = deviceId(exchange, "Multi");
				long key = random.nextInt(Integer.MAX_VALUE);
				JSONObject answer = new JSONObject().put("key", key)
						.put("update_config", config(did, "update", updates, key))
						.put("promotion_config", config(did, "promotion", promotions, key));
				send(exchange, 200, answer.toString().getBytes("UTF-8"));
			} else if (path.endsWith("/api/ranking.ashx")) {
				String did = deviceId(exchange, "Ranking");
				send(exchange, 200, MeldeRexSecurityUtil.encrypt(ranking.toString(), 19870626L, did).getBytes("UTF-8"));
			} else {
				sendFile(exchange, new File(folder, path));
			}
		} catch (Exception e) {
			send(exchange, 500, String.valueOf(e).getBytes("UTF-8"));
		}
	}

	/** Decrypts the request's sig and takes the device id from it. */
	private static String deviceId(HttpExchange exchange, String command) throws Exception {
		for (String param : exchange.getRequestURI().getRawQuery().split("&")) {
			if (param.startsWith("sig=")) {
				for (String field : decrypt(URLDecoder.decode(param.substring(4), "UTF-8"), command).split("\\*")) {
					if (field.startsWith("did=")) {
						return URLDecoder.decode(field.substring(4), "UTF-8");
					}
				}
			}
		}
		throw new IllegalArgumentException("no device id in the request");
	}

	/** "" for no items, "0" when the device already has these items, else the items encrypted. */
	private synchronized String config(String did, String kind, String items, long key) throws Exception {
		if (items.isEmpty()) {
			sent.remove(did + kind);
			return "";
		}
		if (items.equals(sent.put(did + kind, items))) {
			return "0";
		}
		return MeldeRexSecurityUtil.encrypt(items, key, did);
	}

	private static void sendFile(HttpExchange exchange, File file) throws IOException {
		if (!file.isFile()) {
			send(exchange, 404, new byte[0]);
			return;
		}
		long length = file.length(), from = 0, to = length - 1;
		String range = exchange.getRequestHeaders().getFirst("Range");
		if (range != null) {
			String[] bounds = range.substring("bytes=".length()).split("-", -1);
			from = Long.parseLong(bounds[0]);
			if (!bounds[1].isEmpty()) {
				to = Math.min(to, Long.parseLong(bounds[1]));
			}
			if (from > to) {
				exchange.getResponseHeaders().set("Content-Range", "bytes */" + length);
				send(exchange, 416, new byte[0]);
				return;
			}
			exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + length);
		}
		byte[] body = new byte[(int) (to - from + 1)];
		try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
			in.seek(from);
			in.readFully(body);
		}
		send(exchange, range != null ? 206 : 200, body);
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
