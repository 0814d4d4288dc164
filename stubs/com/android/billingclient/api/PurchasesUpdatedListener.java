// Stand-in for Google Play Billing, which the game brings: no store is reached and nothing is ever paid.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
