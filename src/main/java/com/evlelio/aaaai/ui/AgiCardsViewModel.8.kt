package com.evlelio.aaaai.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.evlelio.aaaai.data.api.SBPOrderMapping
import com.evlelio.aaaai.data.api.SBPOrderPayload
import com.evlelio.aaaai.data.api.SBPQuote
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class AgiCardsViewModel(application: Application) : AndroidViewModel(application) {

    // ── SBP top-up ──────────────────────────────────────────────────────────
    private val _platinumLoading = MutableStateFlow(false)
    private val _sbpQuote = MutableStateFlow<SBPQuote?>(null)
    private val _sbpOrder = MutableStateFlow<SBPOrderPayload?>(null)
    private val _sbpMapping = MutableStateFlow<SBPOrderMapping?>(null)
    private val _sbpError = MutableStateFlow<String?>(null)
    private val _notice = MutableStateFlow<String?>(null)

    fun createSBPTopup(cardId: Int, amount: String) {
        _platinumLoading.value = true
        _sbpError.value = null
        viewModelScope.launch {
            try {
                val quoteResp = api().service.getSBPQuote(
                    body = mapOf("fiat_amount" to amount),
                ).body()
                _sbpQuote.value = quoteResp?.quote
                val quoteToken = quoteResp?.quote?.quoteToken
                    ?: throw IllegalStateException("SBP quote token is missing")
                val orderResp = api().service.createSBPOrder(
                    body = mapOf(
                        "quote_token" to quoteToken,
                        "card_id" to cardId.toString(),
                        "card_program" to "false",
                    ),
                )
                val order = orderResp.body()
                // A failed call or a non-success status fails here, and the server's message
                // becomes the shown error.
                if (!orderResp.isSuccessful || order?.status != "success") {
                    throw IllegalStateException(order?.message ?: "Could not create SBP order")
                }
                _sbpOrder.value = order?.order
                _sbpMapping.value = order?.mapping
                // Without a mapping order id there is nothing to poll, so the coroutine ends here;
                // the finally block still clears the loading flag.
                val orderId = order?.mapping?.orderId ?: return@launch
                // Poll the order status every 5 seconds, at most 24 times.
                repeat(24) {
                    delay(5_000)
                    val statusResp = api().service.getSBPOrderStatus(orderId)
                    // A poll with no body or no mapping is skipped without counting as a failure.
                    statusResp.body()?.mapping?.let {
                        _sbpMapping.value = it
                        // A missing status becomes an empty string, which matches no end state, so
                        // polling continues.
                        val status = it.status?.lowercase() ?: ""
                        if (status == "completed") {
                            _notice.value = "SBP payment completed. Card topped up."
                            load()
                            return@launch
                        }
                        // These end states stop polling without setting an error. If 24 polls pass
                        // with no end state, polling also stops silently, after about 120 seconds.
                        if (status in setOf("failed", "expired", "cancelled")) return@launch
                    }
                }
            } catch (e: Exception) {
                _sbpError.value = friendly(e.message)
            } finally {
                _platinumLoading.value = false
            }
        }
    }

    fun cancelSBPTopup(orderId: String) {
        viewModelScope.launch {
            try {
                api().service.cancelSBPOrder(orderId = orderId)
                // Order state is cleared once the call returns, whatever its response; only a
                // thrown exception keeps it.
                _sbpOrder.value = null
                _sbpMapping.value = null
            } catch (e: Exception) {
                _sbpError.value = friendly(e.message)
            }
        }
    }

}
