/* Stand-in for the CEX server (the server the cars' boxes report to, not part of this module):
 * JDK only. Run: java stubs/server/cexserver/CexServer.java PORT DATA_DIR
 * Tests start it in-process with start(port, dataDir). Its data files, read on every request:
 *   DATA_DIR/accounts.csv  cex,passwordMd5
 *   DATA_DIR/reports.csv   cex,time(yyMMddHHmmss UTC),latitude,longitude,altitude,speed,gpsSpeed,
 *                          direction,precision,dboFlag,mileage,fuel
 * GET /changePassword?cex=&old=&new=  -> true when old is the car's password MD5 (new is stored), else false
 * GET /coordinate?cex=                -> the car's newest report line, or nothing
 * GET /records?cex=&start=&end=       -> the car's report lines from start to end, in time order */
package cexserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CexServer {

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]), Paths.get(args[1]));
		System.out.println("CEX server stand-in on port " + server.getAddress().getPort());
	}

	/** Starts on 127.0.0.1 at port (0: any free port); getAddress().getPort() tells which. */
	public static HttpServer start(int port, final Path dataDir) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> answer(exchange, dataDir));
		server.start();
		return server;
	}

	private static synchronized void answer(HttpExchange exchange, Path dataDir) throws IOException {
		Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
		String cex = q.getOrDefault("cex", "");
		StringBuilder body = new StringBuilder();
		int status = 200;
		switch (exchange.getRequestURI().getPath()) {
		case "/changePassword":
			body.append(changePassword(dataDir.resolve("accounts.csv"), cex, q.get("old"), q.get("new")));
			break;
		case "/coordinate":
			List<String[]> reports = reports(dataDir, cex);
			if (!reports.isEmpty()) {
				body.append(String.join(",", reports.get(reports.size() - 1)));
			}
			break;
		case "/records":
			String start = q.getOrDefault("start", ""), end = q.getOrDefault("end", "");
			for (String[] r : reports(dataDir, cex)) {
				if (r[1].compareTo(start) >= 0 && r[1].compareTo(end) <= 0) {
					body.append(String.join(",", r)).append('\n');
				}
			}
			break;
		default:
			status = 404;
		}
		byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static boolean changePassword(Path accounts, String cex, String oldMd5, String newMd5)
			throws IOException {
		List<String> lines = Files.exists(accounts) ? Files.readAllLines(accounts) : new ArrayList<>();
		for (int i = 0; i < lines.size(); i++) {
			String[] account = lines.get(i).split(",");
			if (account.length == 2 && account[0].trim().equals(cex)) {
				if (!account[1].trim().equals(oldMd5) || newMd5 == null || newMd5.isEmpty()) {
					return false;
				}
				lines.set(i, cex + "," + newMd5);
				Files.write(accounts, lines);
				return true;
			}
		}
		return false;
	}

	/** The car's reports, oldest first. */
	private static List<String[]> reports(Path dataDir, String cex) throws IOException {
		Path file = dataDir.resolve("reports.csv");
		List<String[]> reports = new ArrayList<>();
		if (Files.exists(file)) {
			for (String line : Files.readAllLines(file)) {
				String[] r = line.trim().split("\\s*,\\s*");
				if (r.length == 12 && r[0].equals(cex)) {
					reports.add(r);
				}
			}
		}
		reports.sort(Comparator.comparing(r -> r[1]));
		return reports;
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return q;
	}
}
