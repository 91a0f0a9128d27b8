package com.evlelio.aaaai.data.billing

import android.app.Activity
import android.content.Context
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.evlelio.aaaai.data.AppConfig
import com.evlelio.aaaai.data.SessionStore
import com.evlelio.aaaai.data.api.ApiClient
import com.evlelio.aaaai.data.api.UserAccessResponse
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Access to the app. The backend decides it (api/user/access: trial or subscription); Google Play
 * Billing carries a purchase, which is reported to api/billing/purchase-events before access is
 * asked again. Until the backend allows access, the app is blocked.
 */
class SubscriptionStore(context: Context, private val sessionStore: SessionStore) : PurchasesUpdatedListener {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val billing = BillingClient.newBuilder(context.applicationContext)
        .setListener(this)
        .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
        .build()

    private val refreshes = AtomicInteger()
    private val _subscribed = MutableStateFlow(false)
    private val _access = MutableStateFlow<UserAccessResponse?>(null)
    /** The last answer of api/user/access (days left of a trial), null until one arrives. */
    val access: StateFlow<UserAccessResponse?> = _access.asStateFlow()
    private val _billingReady = MutableStateFlow(false)
    /** False while Google Play Billing is not connected: subscribing is unavailable then. */
    val billingReady: StateFlow<Boolean> = _billingReady.asStateFlow()

    fun connect() {
        refresh()
        billing.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(result: BillingResult) {
                _billingReady.value = result.responseCode == BillingClient.BillingResponseCode.OK
            }

            override fun onBillingServiceDisconnected() {
                _billingReady.value = false
            }
        })
    }

    /** Whether the signed-in user may use the app; it changes whenever access is answered. */
    fun isSubscribed(): StateFlow<Boolean> = _subscribed.asStateFlow()

    fun isAccessBlocked(): Boolean = !_subscribed.value

    /**
     * Asks the backend again; with no login or no answer, access stays blocked. Only the answer to
     * the latest call counts, so an older answer never overwrites a newer one.
     */
    fun refresh() {
        val call = refreshes.incrementAndGet()
        scope.launch {
            val body = runCatching {
                api().service.getUserAccess().let { if (it.isSuccessful) it.body() else null }
            }.getOrNull()
            println("DBG access call=$call of ${refreshes.get()} login=${sessionStore.loginForApi} body=$body")
            if (call != refreshes.get()) return@launch
            _access.value = body
            _subscribed.value = sessionStore.loginForApi != null && body?.allowed == true
        }
    }

    /** Starts Play's purchase flow; onUnavailable runs when billing or the product is missing. */
    fun subscribe(activity: Activity, onUnavailable: () -> Unit) {
        if (!_billingReady.value) return onUnavailable()
        val product = QueryProductDetailsParams.Product.newBuilder()
            .setProductId(PRODUCT_ID)
            .setProductType(BillingClient.ProductType.SUBS)
            .build()
        val params = QueryProductDetailsParams.newBuilder().setProductList(listOf(product)).build()
        billing.queryProductDetailsAsync(params) { _, details ->
            val item = details.firstOrNull()
            val offer = item?.subscriptionOfferDetails?.firstOrNull()?.offerToken
            if (item == null || offer == null) {
                activity.runOnUiThread(onUnavailable)
                return@queryProductDetailsAsync
            }
            val flow = BillingFlowParams.newBuilder().setProductDetailsParamsList(
                listOf(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(item).setOfferToken(offer).build()),
            ).build()
            activity.runOnUiThread { billing.launchBillingFlow(activity, flow) }
        }
    }

    override fun onPurchasesUpdated(result: BillingResult, purchases: MutableList<Purchase>?) {
        if (result.responseCode != BillingClient.BillingResponseCode.OK || purchases == null) return
        scope.launch {
            purchases.forEach { purchase ->
                runCatching {
                    api().service.recordPurchaseEvent(
                        mapOf(
                            "product_id" to purchase.products.joinToString(","),
                            "purchase_token" to purchase.purchaseToken,
                            "order_id" to purchase.orderId.orEmpty(),
                            "state" to purchase.purchaseState.toString(),
                        ),
                    )
                }
            }
            refresh()
        }
    }

    private fun api() = ApiClient(AppConfig.baseUrl) { sessionStore.loginForApi }

    private companion object {
        const val PRODUCT_ID = "aaaai_subscription"
    }
}
