/*
 * Stand-in for the install-report server api.adtracker.example (an ad service): HTTP on loopback
 * port 80 (tests resolve the name to 127.0.0.1 through -Djdk.net.hosts.file). It takes the record GET
 * (/record.php), keeps its query, and answers a UTF-8 BOM then "OK" when the record carries adid,
 * deviceid, time, actiontype and mac, else status 400 with "missing <field>". reply() sets the body
 * for the next answers instead.
 */
package com.velbetix.action;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class ReportServer {
	public static final String BOM = "\uFEFF";
	private static final String[] FIELDS = { "adid", "deviceid", "time", "actiontype", "mac" };

	private final HttpServer server;
	private final LinkedBlockingQueue<String> queries = new LinkedBlockingQueue<String>();
	private volatile String body;

	private ReportServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
		server.createContext("/record.php", this::record);
		server.start();
	}

	public static ReportServer start() throws IOException {
		return new ReportServer();
	}

	private void record(HttpExchange ex) throws IOException {
		String query = ex.getRequestURI().getRawQuery();
		queries.add(query == null ? "" : query);
		int status = 200;
		String answer = body;
		if (answer == null) {
			answer = BOM + "OK";
			for (String f : FIELDS) {
				if (!("&" + query).matches(".*&" + f + "=[^&]+.*")) {
					status = 400;
					answer = BOM + "missing " + f;
					break;
				}
			}
		}
		byte[] out = answer.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/plain");
		ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	/** Sets the body of every later answer (status 200). */
	public void reply(String body) {
		this.body = body;
	}

	/** The raw query of the next record GET received, or null after timeoutMs. */
	public String await(long timeoutMs) throws InterruptedException {
		return queries.poll(timeoutMs, TimeUnit.MILLISECONDS);
	}

	public void stop() {
		server.stop(0);
	}
}
