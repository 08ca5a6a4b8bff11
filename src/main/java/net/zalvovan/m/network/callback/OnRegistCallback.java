/*
 * Receives the register outcome; resCode is -999 when the response failed to parse.
 */
package net.zalvovan.m.network.callback;

public interface OnRegistCallback {
    void onRegist(int resCode, long transactionId, String itemId, String responseData);
}
