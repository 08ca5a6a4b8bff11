// Stand-in for the platform's store billing SDK (Raven) IAPResult: called members only.
package net.zalvovan.m.billing.raven.refer;

/**
 * The store's answer to one call: a response code (0 is success) and a message.
 */
public class IAPResult {
    public static final int RESPONSE_OK = 0;
    public static final int RESPONSE_NOT_PAID = 1;
    public static final int RESPONSE_NOT_INITIALIZED = 2;
    public static final int RESPONSE_BAD_REQUEST = 3;

    private final int response;
    private final String message;

    IAPResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return response == RESPONSE_OK;
    }
}
