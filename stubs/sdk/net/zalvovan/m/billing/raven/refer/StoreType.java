// Stand-in for the platform's store billing SDK (Raven) StoreType: called members only.
package net.zalvovan.m.billing.raven.refer;

/**
 * The store a purchase goes through.
 */
public enum StoreType {
    GooglePlay,
    Cayenne,
    FET
}
