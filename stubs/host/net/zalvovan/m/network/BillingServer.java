package net.zalvovan.m.network;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the game's billing server (the register, verify and consume URLs given to
 * BpZalvovanS_Billing.SetInfo): HTTP on a free loopback port, answering from what it is sent.
 * POST /regist {UserSeq, ItemId, ...} gives a new transaction id: {"resCode":0,"transactionId":n}.
 * POST /verify {UserSeq, Purchases:[{productId, transactionId}]} answers
 * {"RavenBillingData":{"resCode":0,"results":[{"result":r,"transactionId":n}]},"GameData":{...}}
 * with r = 0 for a transaction registered for that user and product (2 once it is consumed, 1 when
 * unknown); GameData names the user, receiver and granted items. POST /consume
 * {transactionIds:[{"transactionId":"n"}]} answers {"resCode":0,"results":[...]} with r = 0 for a
 * verified transaction, which is then consumed, else 1. A body that is not such JSON gets 400 and
 * plain text; any other path 404 and plain text.
 */
public class BillingServer
{
	private final HttpServer server;
	private final List<String> received = new ArrayList<String>();
	private final Map<Long, JSONObject> registered = new HashMap<Long, JSONObject>();
	private final Set<Long> verified = new HashSet<Long>();
	private final Set<Long> consumed = new HashSet<Long>();
	private long nextTransactionId = 1000;

	private BillingServer() throws IOException
	{
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static BillingServer start() throws IOException
	{
		return new BillingServer();
	}

	/** The loopback URL of a path on this server. */
	public String url(String path)
	{
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	/** The paths of the requests received so far, in order. */
	public synchronized List<String> received()
	{
		return new ArrayList<String>(received);
	}

	public void stop()
	{
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException
	{
		String path = ex.getRequestURI().getPath();
		String body = read(ex.getRequestBody());
		int status = 200;
		String answer;
		synchronized (this)
		{
			received.add(path);
			try
			{
				JSONObject request = new JSONObject(body);
				if ("/regist".equals(path)) answer = regist(request);
				else if ("/verify".equals(path)) answer = verify(request);
				else if ("/consume".equals(path)) answer = consume(request);
				else
				{
					status = 404;
					answer = "no such path: " + path;
				}
			}
			catch (JSONException | NumberFormatException e)
			{
				status = 400;
				answer = "bad request: " + e.getMessage();
			}
		}
		byte[] out = answer.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", status == 200 ? "application/json" : "text/plain");
		ex.sendResponseHeaders(status, out.length);
		try (OutputStream os = ex.getResponseBody())
		{
			os.write(out);
		}
	}

	private String regist(JSONObject request) throws JSONException
	{
		JSONObject purchase = new JSONObject();
		purchase.put("UserSeq", request.getInt("UserSeq"));
		purchase.put("ItemId", request.getString("ItemId"));
		long transactionId = nextTransactionId++;
		registered.put(transactionId, purchase);
		return new JSONObject().put("resCode", 0).put("transactionId", transactionId).toString();
	}

	private String verify(JSONObject request) throws JSONException
	{
		int userSeq = request.getInt("UserSeq");
		JSONArray purchases = request.getJSONArray("Purchases");
		JSONArray results = new JSONArray();
		JSONArray items = new JSONArray();
		for (int i = 0; i < purchases.length(); i++)
		{
			JSONObject purchase = purchases.getJSONObject(i);
			long transactionId = purchase.getLong("transactionId");
			JSONObject known = registered.get(transactionId);
			int result = 1;
			if (known != null && known.getInt("UserSeq") == userSeq && known.getString("ItemId").equals(purchase.getString("productId")))
			{
				result = consumed.contains(transactionId) ? 2 : 0;
				if (result == 0)
				{
					verified.add(transactionId);
					items.put(new JSONObject().put("ItemId", known.getString("ItemId")).put("transactionId", transactionId));
				}
			}
			results.put(new JSONObject().put("result", result).put("transactionId", transactionId));
		}
		JSONObject gameData = new JSONObject().put("UserSeq", userSeq).put("KakaoID", request.optString("KakaoID"))
				.put("FrndKakaoID", request.optString("FrndKakaoID")).put("Items", items);
		JSONObject billing = new JSONObject().put("resCode", 0).put("results", results);
		return new JSONObject().put("RavenBillingData", billing).put("GameData", gameData).toString();
	}

	private String consume(JSONObject request) throws JSONException
	{
		JSONArray ids = request.getJSONArray("transactionIds");
		JSONArray results = new JSONArray();
		for (int i = 0; i < ids.length(); i++)
		{
			long transactionId = Long.parseLong(ids.getJSONObject(i).getString("transactionId"));
			int result = 1;
			if (verified.remove(transactionId))
			{
				consumed.add(transactionId);
				result = 0;
			}
			results.put(new JSONObject().put("result", result).put("transactionId", transactionId));
		}
		return new JSONObject().put("resCode", 0).put("results", results).toString();
	}

	private static String read(InputStream in) throws IOException
	{
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] chunk = new byte[4096];
		int length;
		while ((length = in.read(chunk)) != -1) buffer.write(chunk, 0, length);
		return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
	}
}
