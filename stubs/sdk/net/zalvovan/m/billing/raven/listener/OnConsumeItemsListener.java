// Stand-in for the platform's store billing SDK (Raven) listener OnConsumeItemsListener: called members only.
package net.zalvovan.m.billing.raven.listener;

import net.zalvovan.m.billing.raven.refer.IAPResult;

/**
 * Told on the main thread: the given purchases were consumed.
 */
public interface OnConsumeItemsListener {
    void onConsumeItems(IAPResult iapResult);
}
