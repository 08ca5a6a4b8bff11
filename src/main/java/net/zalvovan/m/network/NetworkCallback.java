package net.zalvovan.m.network;

/**
 * Receives the outcome of one NetworkThread request, on the pool thread that ran it.
 */
public interface NetworkCallback {
    /**
     * errorCode is 0 when the server answered HTTP 200, the HTTP status when it answered
     * otherwise, and -1 when no answer arrived (jsonData is null then).
     */
    void onReceive(int errorCode, String jsonData);
}
