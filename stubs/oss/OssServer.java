/*
 * Stand-in for the Aliyun OSS server, for the tests and the example: not the real service.
 * It keeps the objects of one bucket in memory and answers the four calls the library makes
 * (putObject, getObjectMetadata, deleteObject, listObjects), with no signature check.
 * SDK 1.2.3 given an IP endpoint such as http://127.0.0.1:8089 sends no bucket name at all
 * (the request path is /KEY, URL-encoded), so every bucket name reaches the same store.
 * Run: java stubs/oss/OssServer.java PORT (0: any free port); it prints its endpoint.
 */
package oss;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class OssServer {
	private static final DateTimeFormatter TIME = DateTimeFormatter
			.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
	private final ServerSocket socket;
	private final TreeMap<String, StoredObject> objects = new TreeMap<>();

	private record StoredObject(int size, String etag, Instant modified) {
	}

	public OssServer(int port) throws IOException {
		socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread thread = new Thread(() -> {
			while (true) {
				try (Socket s = socket.accept()) {
					handle(s);
				} catch (Exception e) {
				}
			}
		});
		thread.setDaemon(true);
		thread.start();
	}

	public int getPort() {
		return socket.getLocalPort();
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		for (int c = in.read(); c != '\n' && c != -1; c = in.read()) {
			line.write(c);
		}
		return line.toString(StandardCharsets.UTF_8).trim();
	}

	private static String decode(String s) {
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}

	/** One request per connection: PUT, HEAD and DELETE of /KEY, and GET of / for a listing. */
	private void handle(Socket s) throws Exception {
		InputStream in = s.getInputStream();
		String[] request = readLine(in).split(" ");
		int contentLength = 0;
		for (String h = readLine(in); !h.isEmpty(); h = readLine(in)) {
			if (h.toLowerCase().startsWith("content-length:")) {
				contentLength = Integer.parseInt(h.substring(15).trim());
			}
		}
		String[] target = request[1].split("\\?", 2);
		String key = decode(target[0].substring(1));
		String status = "200 OK", headers = "";
		byte[] body = new byte[0];
		synchronized (objects) {
			StoredObject o = objects.get(key);
			if (request[0].equals("PUT")) {
				byte[] data = in.readNBytes(contentLength);
				String md5 = HexFormat.of().withUpperCase().formatHex(MessageDigest.getInstance("MD5").digest(data));
				o = new StoredObject(data.length, "\"" + md5 + "\"", Instant.now());
				objects.put(key, o);
				headers = "ETag: " + o.etag() + "\r\n";
			} else if (request[0].equals("HEAD")) {
				status = o == null ? "404 Not Found" : status;
				headers = o == null ? "" : "ETag: " + o.etag() + "\r\nContent-Length: " + o.size() + "\r\n";
			} else if (request[0].equals("DELETE")) {
				objects.remove(key);
				status = "204 No Content";
			} else if (request[0].equals("GET") && key.isEmpty()) {
				body = list(target.length > 1 ? target[1] : "").getBytes(StandardCharsets.UTF_8);
				headers = "Content-Type: application/xml\r\n";
			} else {
				status = "405 Method Not Allowed";
			}
		}
		if (!headers.contains("Content-Length")) {
			headers += "Content-Length: " + body.length + "\r\n";
		}
		s.getOutputStream().write(("HTTP/1.1 " + status + "\r\n" + headers + "Connection: close\r\n\r\n")
				.getBytes(StandardCharsets.UTF_8));
		s.getOutputStream().write(body);
	}

	/** ListBucketResult of the keys under prefix; a key with the delimiter after it folds into a common prefix. */
	private String list(String query) {
		Map<String, String> params = new HashMap<>();
		for (String pair : query.split("&")) {
			String[] kv = pair.split("=", 2);
			params.put(decode(kv[0]), kv.length > 1 ? decode(kv[1]) : "");
		}
		String prefix = params.getOrDefault("prefix", "");
		String delimiter = params.getOrDefault("delimiter", "");
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ListBucketResult><Name>bucket</Name><Prefix>"
				+ escape(prefix) + "</Prefix><Marker></Marker><MaxKeys>100</MaxKeys><Delimiter>" + escape(delimiter)
				+ "</Delimiter><IsTruncated>false</IsTruncated>");
		Set<String> commonPrefixes = new LinkedHashSet<>();
		for (Map.Entry<String, StoredObject> e : objects.tailMap(prefix).entrySet()) {
			String key = e.getKey();
			if (!key.startsWith(prefix)) {
				break;
			}
			int at = delimiter.isEmpty() ? -1 : key.indexOf(delimiter, prefix.length());
			if (at >= 0) {
				commonPrefixes.add(key.substring(0, at + delimiter.length()));
				continue;
			}
			StoredObject o = e.getValue();
			xml.append("<Contents><Key>" + escape(key) + "</Key><LastModified>" + TIME.format(o.modified())
					+ "</LastModified><ETag>" + o.etag() + "</ETag><Size>" + o.size()
					+ "</Size><StorageClass>Standard</StorageClass><Owner><ID>owner</ID><DisplayName>owner</DisplayName></Owner></Contents>");
		}
		for (String p : commonPrefixes) {
			xml.append("<CommonPrefixes><Prefix>" + escape(p) + "</Prefix></CommonPrefixes>");
		}
		return xml.append("</ListBucketResult>").toString();
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	public static void main(String[] args) throws Exception {
		OssServer server = new OssServer(Integer.parseInt(args[0]));
		System.out.println("http://127.0.0.1:" + server.getPort());
		Thread.currentThread().join();
	}
}
