// Stand-in for the platform's store billing SDK (Raven) Purchase: called members only.
package net.zalvovan.m.billing.raven;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One paid purchase held by the store: the product, the billing server's transaction id it was
 * bought under, the store and the time of purchase.
 */
public class Purchase {
    private final String productId;
    private final long transactionId;
    private final String storeType;
    private final long purchaseTime;

    public Purchase(String productId, long transactionId, String storeType, long purchaseTime) {
        this.productId = productId;
        this.transactionId = transactionId;
        this.storeType = storeType;
        this.purchaseTime = purchaseTime;
    }

    public String getProductId() {
        return productId;
    }

    public long getTransactionId() {
        return transactionId;
    }

    public String toJSONString() {
        try {
            JSONObject json = new JSONObject();
            json.put("productId", productId);
            json.put("transactionId", transactionId);
            json.put("storeType", storeType);
            json.put("purchaseTime", purchaseTime);
            return json.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        return "Purchase" + toJSONString();
    }
}
