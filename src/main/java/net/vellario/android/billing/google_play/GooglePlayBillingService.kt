/*
 * Wraps the Play Billing client so that one in-app product at a time can be queried, bought and
 * consumed, with results reported through an IBillingServiceResultListener. init must run first:
 * it stores the listener, builds the client with this object as its purchase listener, and starts
 * the connection, which reports readiness through initResult. queryProductDetails then caches the
 * matching details in mProductDetails, and buyProduct needs that cache before it launches the
 * purchase flow. Purchase results arrive in onPurchasesUpdated, which checks them against the
 * cached product and reports through onBuyProduct. consumeProduct later consumes a purchase token
 * and reports through onConsumeProduct.
 */
package net.vellario.android.billing.google_play

import android.content.Context
import android.util.Log

import androidx.annotation.RequiresApi

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams

import kotlinx.coroutines.DelicateCoroutinesApi

import net.vellario.android.MainActivity

@DelicateCoroutinesApi
class GooglePlayBillingService(private val context: Context) : IBillingService,
    PurchasesUpdatedListener {

    companion object {
        const val TAG = "GoogleBillingService"
    }

    /**
     * Set in init and read by every callback, so any call that reaches it before init fails with
     * an uninitialized-property error.
     */
    private lateinit var mBillingServiceResultListener: IBillingServiceResultListener

    private lateinit var mBillingClient: BillingClient
    /**
     * Holds only the last product whose query returned the requested id, and a later match
     * replaces it. buyProduct and processPurchases read it, so both throw if no query has
     * succeeded yet.
     */
    private lateinit var mProductDetails: ProductDetails

    /**
     * Gates log() only; the DEVELOPER_ERROR message goes through Log.e directly and is written
     * regardless.
     */
    private var mEnableDebug: Boolean = true

    override fun init(billingServiceResultListener: IBillingServiceResultListener) {
        mBillingServiceResultListener = billingServiceResultListener

        // Registering this object as the listener routes the outcome of launchBillingFlow into
        // onPurchasesUpdated. Pending purchases are enabled, and processPurchases reports them as
        // PURCHASE_PENDING.
        mBillingClient =
            BillingClient.newBuilder(context).setListener(this).enablePendingPurchases().build()

        // The connection is asynchronous: initResult arrives later from this callback, so queries
        // should wait for initResult(true).
        mBillingClient.startConnection(object : BillingClientStateListener {
            @RequiresApi(24)
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                log("onBillingSetupFinished: billingResult: $billingResult")
                if (isOk(billingResult)) {
                    log("Result Okay & ProductDetails")
                    mBillingServiceResultListener.initResult(true)
                } else {
                    log("BillingClient ConnectionFail")
                    mBillingServiceResultListener.initResult(false)
                }

            }

            // A disconnect is only logged: nothing reconnects and the listener is not told, so
            // queryProductDetails just logs while the client is not ready.
            override fun onBillingServiceDisconnected() {
                log("onBillingServiceDisconnected")
            }
        })

    }

    override fun queryProductDetails(productId: String) {

        // Covers both a missing init and a connection that is not ready. In that case the listener
        // gets no onQueryProductDetails call at all.
        if (::mBillingClient.isInitialized && mBillingClient.isReady) {

            // Asks for a single product of type INAPP.
            val queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder().setProductList(
                    listOf(
                        QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(productId)
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build()
                    )
                ).build()

            mBillingClient.queryProductDetailsAsync(queryProductDetailsParams) { billingResult, productDetailsList ->
                // check billingResult
                // process returned productDetailsList
                log("queryProductDetailsAsync responseCode:" + billingResult.responseCode)
                // Stays false unless the first returned entry carries the requested id, so an OK
                // result with an empty list still reports failure.
                var isSkuReady = false
                if (isOk(billingResult)) {
                    productDetailsList.forEach { product ->
                        log("product $product ")
                    }
                    // Only the first entry is checked. For example, a query for "gems_100" that
                    // returns a list starting with "gems_100" caches that entry, while a mismatch
                    // leaves any earlier cache untouched.
                    if (productDetailsList.isNotEmpty() && productDetailsList[0].productId == productId) {
                        mProductDetails = productDetailsList[0]
                        isSkuReady = true
                        log("queryProductDetailsAsync-mProductDetails:" + mProductDetails)
                    }


                }

                mBillingServiceResultListener.onQueryProductDetails(isSkuReady)

            }
        } else {
            log("queryProductDetails. Google billing service is not ready yet.")
        }


    }

    override fun buyProduct(productId: String) {

        // Attempting to buy an unprepared item
        if (mProductDetails.productId != productId) {
            return
        }

        val productDetailsParamsList =
            listOf(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                    // retrieve a value for "productDetails" by calling queryProductDetailsAsync()
                    .setProductDetails(mProductDetails)
                    .build()
            )

        // The flow is launched against MainActivity.stMainActivity, not against context. Its
        // outcome comes back later in onPurchasesUpdated.
        val billingFlowParams =
            BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build()

        // Launch the billing flow
        mBillingClient.launchBillingFlow(MainActivity.stMainActivity, billingFlowParams)

    }

    /**
     * Only purchaseToken identifies the purchase to Play. transactionId is just echoed back in
     * onConsumeProduct so the caller can match the result.
     */
    override fun consumeProduct(transactionId: String, purchaseToken: String) {

        val consumeParams =
            ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build()

        mBillingClient.consumeAsync(consumeParams) { billingResult, _ ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                mBillingServiceResultListener.onConsumeProduct(true, transactionId)
            } else {
                // Handle error response codes.
                log("Handling consumables : Error during consumption attempt -> " + billingResult.debugMessage)
                mBillingServiceResultListener.onConsumeProduct(false, transactionId)
            }
        }


    }

    override fun close() {
        // Throws if init never ran. After this, the client must be rebuilt by calling init again.
        mBillingClient.endConnection()
    }

    /**
     * Each handled code maps to onBuyProduct(false, name of the code). Any code not listed falls
     * to the empty else and produces no callback.
     */
    override fun onPurchasesUpdated(
        billingResult: BillingResult,
        purchaseList: MutableList<Purchase>?
    ) {

        val responseCode = billingResult.responseCode
        val debugMessage = billingResult.debugMessage
        log("onPurchasesUpdated: responseCode:$responseCode debugMessage: $debugMessage")
        when (responseCode) {

            BillingClient.BillingResponseCode.OK -> {
                log("onPurchasesUpdated. purchaseList: $purchaseList")

                // Even an OK result counts as a failure when the list is null or empty.
                if (purchaseList.isNullOrEmpty()) {
                    mBillingServiceResultListener.onBuyProduct(false, "EMPTY_PURCHASE_LIST")
                } else {
                    processPurchases(purchaseList)
                }

            }

            BillingClient.BillingResponseCode.USER_CANCELED -> {
                // Handle an error caused by a user cancelling the purchase flow.
                log("onPurchasesUpdated: User canceled the purchase")
                mBillingServiceResultListener.onBuyProduct(false, "USER_CANCELED")
            }
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                log("onPurchasesUpdated: The user already owns this item")
                mBillingServiceResultListener.onBuyProduct(false, "ITEM_ALREADY_OWNED")
            }
            BillingClient.BillingResponseCode.DEVELOPER_ERROR -> {
                Log.e(
                    TAG,
                    "onPurchasesUpdated: Developer error means that Google Play does not recognize the configuration. If you are just getting started, make sure you have configured the application correctly in the Google Play Console. The SKU product ID must match and the APK you are using must be signed with release keys."
                )
                mBillingServiceResultListener.onBuyProduct(false, "DEVELOPER_ERROR")
            }
            else -> {}


        }

    }

    /**
     * Only the first purchase is examined. It must include the cached product id, or the result is
     * NOT_FOUND_PRODUCTS. Its state must then be PURCHASED, or the result is PURCHASE_PENDING for
     * any other state. On success the message carries the purchase's raw JSON instead of an error
     * name.
     */
    private fun processPurchases(purchaseList: List<Purchase>) {
        val purchase = purchaseList[0]

        if (!purchase.products.contains(mProductDetails.productId)) {
            log(
                "processPurchases failed. purchase: " + purchase + " purchaseState: " + purchase.purchaseState
                        + " isSkuReady: " + purchase.products[0]
            )
            mBillingServiceResultListener.onBuyProduct(false, "NOT_FOUND_PRODUCTS")
        } else if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) {
            log("processPurchases: purchase not completed. purchaseState: " + purchase.purchaseState)
            mBillingServiceResultListener.onBuyProduct(false, "PURCHASE_PENDING")
        } else {
            mBillingServiceResultListener.onBuyProduct(true, purchase.originalJson)
        }
    }

    private fun isOk(billingResult: BillingResult): Boolean {
        return billingResult.responseCode == BillingClient.BillingResponseCode.OK
    }

    private fun log(message: String) {
        if (mEnableDebug) {
            Log.d(TAG, message)
        }
    }

}
