/*
 * Operations a billing backend offers: init comes first, and results arrive through
 * IBillingServiceResultListener.
 */
package net.vellario.android.billing.google_play

interface IBillingService {
    fun init(billingServiceResultListener: IBillingServiceResultListener)
    fun queryProductDetails(productId: String)
    fun buyProduct(productId: String)
    fun consumeProduct(transactionId: String, purchaseToken: String)
    fun close()
}
