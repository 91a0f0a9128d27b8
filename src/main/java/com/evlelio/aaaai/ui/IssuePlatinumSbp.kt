/*
 * Creates a Visa Platinum issue intent, with shipping only when given, and publishes the order,
 * intent and status to the model. It then polls that intent until it is issued, cancelled, expired
 * or failed, or until 24 polls pass; the loading flag is cleared on every exit.
 */
package com.evlelio.aaaai.ui

import kotlinx.coroutines.delay

/**
 * Starts the SBP payment for a Visa Platinum card issue, then polls the issue
 * intent every 5 s (at most 24 times) until it is issued or ends.
 */
internal suspend fun suspendIssuePlatinumSbp(model: AgiCardsViewModel, kind: String, shipping: Map<String, String>?) {
    val body = mutableMapOf<String, Any?>("kind" to kind)
    if (shipping != null) body["shipping_address"] = shipping
    try {
        val r = model.api().service.createPlatinumIssueIntent(body = body)
        val resp = r.body()
        if (!r.isSuccessful || resp?.status != "success") {
            throw IllegalStateException(resp?.message ?: "Could not start the SBP issue payment")
        }
        model._platinumOrder.value = resp.order
        model._platinumIntent.value = resp.intent
        model._platinumStatus.value = resp.intent?.status ?: "awaiting_payment"
        // Without an order id there is nothing to poll, so it returns, and finally still clears
        // loading.
        val orderId = resp.intent?.orderId ?: return
        // 24 polls 5 s apart cap polling at about two minutes.
        repeat(24) {
            delay(5000)
            val sr = model.api().service.getPlatinumIssueIntent(orderId)
            sr.body()?.intent?.let { nxt ->
                model._platinumIntent.value = nxt
                model._platinumStatus.value = nxt.status ?: ""
                // A missing status becomes empty, so polling continues.
                val st = (nxt.status ?: "").lowercase()
                if (st == "issued") {
                    model._notice.value = "Visa Platinum card issued."
                    model.load()
                    return
                }
                if (st in setOf("cancelled", "expired", "failed")) return
            }
        }
    } catch (e: Exception) {
        model._error.value = model.friendly(e.message)
    } finally {
        model._platinumLoading.value = false
    }
}
