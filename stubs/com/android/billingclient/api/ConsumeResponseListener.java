// Stand-in for Google Play Billing, which the game brings: no store is reached and nothing is ever paid.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
