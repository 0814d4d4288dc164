// Stand-in for Google Play Billing, which the game brings: no store is reached and nothing is ever paid.
// newBuilder() returns the params themselves.
package com.android.billingclient.api;

public class ConsumeParams {

    String purchaseToken;

    public static ConsumeParams newBuilder() {
        return new ConsumeParams();
    }

    public ConsumeParams setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
        return this;
    }

    public ConsumeParams build() {
        return this;
    }
}
