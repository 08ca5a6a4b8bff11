// Stand-in for the platform's store billing SDK (Raven) listener OnGetRemainTransactionsListener: called members only.
package net.zalvovan.m.billing.raven.listener;

import java.util.List;

import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.refer.IAPResult;

/**
 * Told on the main thread: the paid and unconsumed purchases the store holds.
 */
public interface OnGetRemainTransactionsListener {
    void onGetRemainTransactions(IAPResult iapResult, List<Purchase> purchases);
}
