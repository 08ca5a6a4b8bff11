// Stand-in for the platform's store billing SDK (Raven) listener OnPurchaseListener: called members only.
package net.zalvovan.m.billing.raven.listener;

import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.refer.IAPResult;

/**
 * Told on the main thread: the outcome of a purchase; purchase is null unless it was paid.
 */
public interface OnPurchaseListener {
    void onPurchase(IAPResult iapResult, Purchase purchase);
}
