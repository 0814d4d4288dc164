// Stand-in for Google Play Billing, which the game brings: no store is reached and nothing is ever paid.
// It calls its listeners at once, on the caller's thread. newBuilder() returns the client itself.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BillingClient {

    public @interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int DEVELOPER_ERROR = 5;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface ProductType {
        String INAPP = "inapp";
    }

    private PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean ready;

    private BillingClient() {
    }

    public static BillingClient newBuilder(Context context) {
        return new BillingClient();
    }

    public BillingClient setListener(PurchasesUpdatedListener listener) {
        purchasesUpdatedListener = listener;
        return this;
    }

    public BillingClient enablePendingPurchases() {
        return this;
    }

    public BillingClient build() {
        return this;
    }

    public void startConnection(BillingClientStateListener listener) {
        ready = true;
        listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            // Any non-blank id counts as found, with no price or other store data, while the real
            // client asks Google Play which products exist.
            if (!product.productId.isBlank()) {
                found.add(new ProductDetails(product.productId, product.productType));
            }
        }
        listener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), found);
    }

    /** Takes no payment: the purchase it reports stays pending. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String productId = params.productDetailsParamsList.get(0).productDetails.getProductId();
        Purchase purchase;
        try {
            purchase = new Purchase(new JSONObject()
                    .put("productId", productId)
                    .put("purchaseState", Purchase.PurchaseState.PENDING)
                    .put("purchaseToken", UUID.randomUUID().toString())
                    .toString(), "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        List<Purchase> purchases = new ArrayList<>();
        purchases.add(purchase);
        BillingResult result = new BillingResult(BillingResponseCode.OK, "");
        purchasesUpdatedListener.onPurchasesUpdated(result, purchases);
        return result;
    }

    /**
     * Every token gets ITEM_NOT_OWNED, while the real client consumes a purchase that is owned.
     */
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        listener.onConsumeResponse(
                new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Nothing was paid, so nothing is owned."),
                params.purchaseToken);
    }
}
