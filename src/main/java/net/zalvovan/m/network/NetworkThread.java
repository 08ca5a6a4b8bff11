/*
 * Sends one HTTP request on a caller's thread pool and hands the outcome to a NetworkCallback.
 * start queues exchange on the pool. exchange opens a connection to the environment's URL with its
 * method and writes the content as a UTF-8 JSON body, unless the method is GET or the content is
 * null. It then reads the status and the reply text through readAll, and calls the callback after
 * the connection is closed. A refused queueing is the one case where the callback runs on the
 * caller's thread instead of a pool thread.
 */
package net.zalvovan.m.network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Runs one request on the given pool: sends the content as the body to the environment's URL,
 * reads the reply and hands both the status and the reply text to the callback.
 */
public class NetworkThread {
    /**
     * The connect wait is 10 s. The 30 s read timeout bounds each blocking read, not the whole
     * reply.
     */
    private static final int CONNECT_TIMEOUT_MS = 10000;
    private static final int READ_TIMEOUT_MS = 30000;

    private final NetworkEnvironment environment;
    // Kept for the request; the content is sent as given, no cipher is applied here.
    private final String strEncryptionKey;
    private final ThreadPoolExecutor threadPool;
    private final NetworkCallback callback;

    public NetworkThread(NetworkEnvironment environment, String strEncryptionKey, ThreadPoolExecutor threadPool, NetworkCallback callback) {
        this.environment = environment;
        this.strEncryptionKey = strEncryptionKey;
        this.threadPool = threadPool;
        this.callback = callback;
    }

    /**
     * Returns at once. When the pool refuses the work, the callback gets -1 and null right away.
     */
    public void start(final String content) {
        try {
            threadPool.execute(new Runnable() {
                @Override
                public void run() {
                    exchange(content);
                }
            });
        } catch (RejectedExecutionException e) {
            e.printStackTrace();
            // Called on the caller's thread, since no pool thread will run this request.
            callback.onReceive(-1, null);
        }
    }

    private void exchange(String content) {
        // Starts as "no answer", so an IOException anywhere, a timeout included, leaves -1 and
        // null for the callback.
        int errorCode = -1;
        String reply = null;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(environment.getUrl()).openConnection();
            connection.setRequestMethod(environment.getMethod());
            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            connection.setReadTimeout(READ_TIMEOUT_MS);
            connection.setUseCaches(false);
            if (content != null && !"GET".equals(environment.getMethod())) {
                byte[] body = content.getBytes(StandardCharsets.UTF_8);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                // The length is counted in UTF-8 bytes, not characters: "é" is one char but two
                // bytes, so body.length is the size the fixed-length stream must receive.
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
            }

            int status = connection.getResponseCode();
            // Statuses of 400 and above carry their text on the error stream. getErrorStream can
            // return null, which leaves reply null while the status is kept.
            InputStream in = (status < 400) ? connection.getInputStream() : connection.getErrorStream();
            reply = (in == null) ? null : readAll(in);
            // Only 200 maps to 0; a 201 or 404, for example, reaches the callback as 201 or 404
            // together with its reply text.
            errorCode = (status == HttpURLConnection.HTTP_OK) ? 0 : status;
        } catch (IOException e) {
            e.printStackTrace();
            errorCode = -1;
            reply = null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        // Runs after the finally block has disconnected, so the callback never sees the connection
        // still open.
        callback.onReceive(errorCode, reply);
    }

    private static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int length;
            while ((length = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, length);
            }
            // Bytes are gathered first and decoded once, so a multi-byte UTF-8 character split
            // across two 4096-byte chunks still decodes correctly.
            return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            // Closed even when a read fails; that IOException then reaches exchange, which reports
            // -1.
            in.close();
        }
    }
}
