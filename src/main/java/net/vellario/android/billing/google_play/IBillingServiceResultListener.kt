/*
 * Callbacks through which a billing service reports each operation's outcome, with the success
 * flag first.
 */
package net.vellario.android.billing.google_play

interface IBillingServiceResultListener {
    fun initResult(success: Boolean)
    fun onQueryProductDetails(success: Boolean)
    fun onBuyProduct(success: Boolean, message: String)
    fun onConsumeProduct(success: Boolean, transactionId: String)
}
