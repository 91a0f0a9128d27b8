package com.evlelio.aaaai.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.evlelio.aaaai.data.api.SBPOrderMapping
import com.evlelio.aaaai.data.api.SBPOrderPayload
import com.evlelio.aaaai.data.api.SBPQuote
import com.evlelio.aaaai.data.api.SBPStatusResponse
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class AgiCardsViewModel(application: Application) : AndroidViewModel(application) {
    private val _platinumLoading = MutableStateFlow(false)
    private val _sbpError = MutableStateFlow<String?>(null)
    private val _sbpQuote = MutableStateFlow<SBPQuote?>(null)
    private val _sbpOrder = MutableStateFlow<SBPOrderPayload?>(null)
    private val _sbpMapping = MutableStateFlow<SBPOrderMapping?>(null)
    private val _sbpStatus = MutableStateFlow<SBPStatusResponse?>(null)

    // ── SBP Topup ─────────────────────────────────────────────────────────────

    fun loadSBPTopup(cardId: Int) {
        _platinumLoading.value = true
        _sbpError.value = null
        viewModelScope.launch {
            try {
                // Status is fetched first; if it throws, the pending request is skipped and the
                // earlier mapping and order stay as they were.
                val statusResp = api().service.getSBPStatus()
                _sbpStatus.value = statusResp.body()
                val pendingResp = api().service.getSBPPending(cardId.toString())
                val body = pendingResp.body()
                // A missing body clears both mapping and order.
                _sbpMapping.value = body?.pending
                _sbpOrder.value = body?.order
            } catch (e: Exception) {
                _sbpError.value = friendly(e.message)
            } finally {
                _platinumLoading.value = false
            }
        }
    }

    fun quoteSBPTopup(amount: String) {
        // Blank or non-numeric input parses to 0 and so falls below the minimum: "abc" or "4999"
        // clears the quote without a request, while "5000" fetches one.
        val rub = amount.toIntOrNull() ?: 0
        if (rub < 5000) {
            _sbpQuote.value = null
            return
        }
        viewModelScope.launch {
            // Any failure becomes a null quote, and no error message is set.
            _sbpQuote.value = runCatching {
                api().service.getSBPQuote(fiatAmount = mapOf("fiat_amount" to amount)).body()?.quote
            }.getOrNull()
        }
    }

}
