// Stand-in for the platform's store billing SDK (Raven) IAP: called members only. It answers every
// purchase unpaid; nothing in the app can change that, only test code (through reflection on paid).
package net.zalvovan.m.billing.raven.refer;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.listener.OnConsumeItemsListener;
import net.zalvovan.m.billing.raven.listener.OnGetRemainTransactionsListener;
import net.zalvovan.m.billing.raven.listener.OnInitializeListener;
import net.zalvovan.m.billing.raven.listener.OnPurchaseListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The store: created for one store type, initialised for an application id, then it sells
 * products, holds the paid purchases until they are consumed and reports the ones still held.
 * Every answer reaches its listener later, on the main thread.
 */
public class IAP {
    // No payment can be taken here, so every purchase is answered unpaid.
    private static boolean paid = false;

    private static StoreType storeType = null;
    private static String applicationId = null;
    private static final List<Purchase> held = new ArrayList<Purchase>();

    public static synchronized void createIAP(StoreType type, boolean debug) {
        storeType = type;
        applicationId = null;
        held.clear();
    }

    public static void initialize(Activity activity, String appId, final OnInitializeListener listener) {
        final IAPResult result;
        synchronized (IAP.class) {
            if (storeType == null) {
                result = new IAPResult(IAPResult.RESPONSE_NOT_INITIALIZED, "createIAP was not called");
            } else if (appId == null || appId.length() == 0) {
                result = new IAPResult(IAPResult.RESPONSE_BAD_REQUEST, "no application id");
            } else {
                applicationId = appId;
                result = new IAPResult(IAPResult.RESPONSE_OK, "initialized for " + appId + " on " + storeType);
            }
        }
        answer(new Runnable() {
            @Override
            public void run() {
                listener.onInitialize(result);
            }
        });
    }

    public static void getRemainTransactions(Activity activity, final OnGetRemainTransactionsListener listener) {
        final IAPResult result;
        final List<Purchase> purchases;
        synchronized (IAP.class) {
            result = ready();
            purchases = result.isSuccess() ? new ArrayList<Purchase>(held) : null;
        }
        answer(new Runnable() {
            @Override
            public void run() {
                listener.onGetRemainTransactions(result, purchases);
            }
        });
    }

    /**
     * purchaseData is a JSON object naming the productId; transactionId is the billing server's
     * id for this purchase.
     */
    public static void purchase(Activity activity, String purchaseData, long transactionId, final OnPurchaseListener listener) {
        IAPResult result;
        Purchase purchase = null;
        synchronized (IAP.class) {
            result = ready();
            if (result.isSuccess()) {
                String productId = null;
                try {
                    productId = new JSONObject(purchaseData).getString("productId");
                } catch (JSONException e) {
                    result = new IAPResult(IAPResult.RESPONSE_BAD_REQUEST, "purchase data has no productId");
                }
                if (productId != null) {
                    if (!paid) {
                        result = new IAPResult(IAPResult.RESPONSE_NOT_PAID, "Payment for " + productId + " was not made");
                    } else {
                        purchase = new Purchase(productId, transactionId, storeType.name(), System.currentTimeMillis());
                        held.add(purchase);
                        result = new IAPResult(IAPResult.RESPONSE_OK, "purchased " + productId);
                    }
                }
            }
        }
        final IAPResult answered = result;
        final Purchase bought = purchase;
        answer(new Runnable() {
            @Override
            public void run() {
                listener.onPurchase(answered, bought);
            }
        });
    }

    /**
     * Consumes the given purchases; fails, consuming none, when one of them is not held.
     */
    public static void consumeItems(Activity activity, List<Purchase> purchases, final OnConsumeItemsListener listener) {
        IAPResult result;
        synchronized (IAP.class) {
            result = ready();
            if (result.isSuccess()) {
                for (Purchase purchase : purchases) {
                    if (!held.contains(purchase)) {
                        result = new IAPResult(IAPResult.RESPONSE_BAD_REQUEST, "not held: " + purchase);
                        break;
                    }
                }
                if (result.isSuccess()) {
                    held.removeAll(purchases);
                    result = new IAPResult(IAPResult.RESPONSE_OK, "consumed " + purchases.size());
                }
            }
        }
        final IAPResult answered = result;
        answer(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeItems(answered);
            }
        });
    }

    private static IAPResult ready() {
        if (applicationId == null) {
            return new IAPResult(IAPResult.RESPONSE_NOT_INITIALIZED, "store not initialized");
        }
        return new IAPResult(IAPResult.RESPONSE_OK, "ok");
    }

    private static void answer(Runnable report) {
        new Handler(Looper.getMainLooper()).post(report);
    }
}
