package net.zalvovan.m.network.request;

import java.util.concurrent.ThreadPoolExecutor;

import net.zalvovan.m.network.data.Result;

/**
 * One request to the game's billing server: the URL, the content sent as the body, and the parsed
 * resCode and Result of the answer.
 */
public abstract class GameServerRequest {
    protected String url;
    protected String content;
    protected int resCode;
    protected Result result;

    /**
     * Starts the request on the pool and returns at once; false when there is no callback.
     */
    public abstract boolean send(String strEncryptionKey, ThreadPoolExecutor threadPool);

    /**
     * Reports a parsed answer to the request's callback.
     */
    protected abstract void requestFinished();
}
