// Stand-in for the platform's store billing SDK (Raven) listener OnInitializeListener: called members only.
package net.zalvovan.m.billing.raven.listener;

import net.zalvovan.m.billing.raven.refer.IAPResult;

/**
 * Told on the main thread: the store has initialised (or failed to).
 */
public interface OnInitializeListener {
    void onInitialize(IAPResult iapResult);
}
