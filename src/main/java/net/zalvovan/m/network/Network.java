/*
 * Starts billing requests (register, verify, consume and multi-confirm) on behalf of the game.
 * Each send method builds a request object for the given URL and callback, fills in its
 * parameters, and sends it with the shared encryption key and thread pool. Every call returns at
 * once; the server's answer reaches the caller only through the callback. A false return means
 * only that the callback was null, and then nothing is sent.
 */
package net.zalvovan.m.network;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.zalvovan.m.network.callback.OnConfirmCallback;
import net.zalvovan.m.network.callback.OnConsumeCallback;
import net.zalvovan.m.network.callback.OnMultiConfirmCallback;
import net.zalvovan.m.network.callback.OnRegistCallback;
import net.zalvovan.m.network.request.ConfirmRequest;
import net.zalvovan.m.network.request.ConsumeRequest;
import net.zalvovan.m.network.request.MultiConfirmRequest;
import net.zalvovan.m.network.request.RegistRequest;

public class Network {
    private ArrayBlockingQueue<Runnable> queue = null;
    private ThreadPoolExecutor threadPool = null;
    private String m_strEncryptionKey = null;

    public Network(String strEncryptionKey) {
        m_strEncryptionKey = strEncryptionKey;
        // The queue holds up to 16 waiting tasks.
        queue = new ArrayBlockingQueue<>(16);
        // Per ThreadPoolExecutor rules, threads beyond the 2 core ones start only once the queue
        // of 16 is full. With 8 threads busy and 16 tasks queued, a further task is rejected by
        // the default handler. Extra threads idle for 10 seconds are stopped.
        threadPool = new ThreadPoolExecutor(2, 8, 10, TimeUnit.SECONDS, queue);
    }

    public boolean sendRegist(String url, String Content, String ItemId, OnRegistCallback callback) {
        boolean success = true;
        if (callback == null) {
            success = false;
        } else {
            RegistRequest request = new RegistRequest(url, callback);
            request.setParameters(Content, ItemId);
            request.send(m_strEncryptionKey, threadPool);
        }

        return success;
    }

    /**
     * This returns true even if the request later fails; the failure arrives as code -999 in
     * onConfirm.
     */
    public boolean sendVerify(String url, long transactionId, String content, OnConfirmCallback callback) {
        boolean success = true;

        if (callback == null) {
            return false;
        }

        ConfirmRequest request = new ConfirmRequest(url, callback);
        request.setParameters(content, transactionId);
        request.send(m_strEncryptionKey, threadPool);

        return success;
    }

    public boolean sendConsume(String url, String content, OnConsumeCallback callback) {
        boolean success = true;
        if (callback == null) {
            success = false;
        } else {
            ConsumeRequest request = new ConsumeRequest(url, callback);
            request.setParameters(content);
            request.send(m_strEncryptionKey, threadPool);
        }

        return success;
    }

    public boolean sendMultiConfirm(String url, String content, OnMultiConfirmCallback callback) {
        boolean success = true;
        if (callback == null) {
            success = false;
        } else {
            MultiConfirmRequest request = new MultiConfirmRequest(url, callback);
            request.setParameters(content);
            request.send(m_strEncryptionKey, threadPool);
        }

        return success;
    }
}
