package com.evlelio.aaaai.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.evlelio.aaaai.data.api.WalletCardIssueQuote
import com.evlelio.aaaai.data.api.WalletCardProduct
import com.evlelio.aaaai.data.api.WalletKYCBalanceResponse
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class AgiCardsViewModel(application: Application) : AndroidViewModel(application) {
    private val _product = MutableStateFlow<WalletCardProduct?>(null)
    private val _issueQuote = MutableStateFlow<WalletCardIssueQuote?>(null)
    private val _kyc = MutableStateFlow<WalletKYCBalanceResponse?>(null)
    private val _busy = MutableStateFlow(false)
    private val _error = MutableStateFlow<String?>(null)
    private val _notice = MutableStateFlow<String?>(null)
    private val _kycUrl = MutableStateFlow<String?>(null)

    fun issue() {
        _busy.value = true
        viewModelScope.launch {
            try {
                // With no product loaded, the card is issued under a fixed fallback product code.
                requireSuccess(
                    api().service.issueWalletCard(
                        body = mapOf("initial_amount" to openingBalance, "product_code" to (_product.value?.code ?: "100096"))
                    ),
                    "Could not issue card",
                )
                _notice.value = "Card is being issued."
                // The quote is cleared only after a successful issue, so a failed request keeps it
                // for a retry.
                _issueQuote.value = null
                load()
            } catch (t: Exception) {
                _error.value = friendly(t.message)
            } finally {
                // Busy is reset on success or failure, including when load() throws.
                _busy.value = false
            }
        }
    }

    fun startKYC() {
        _busy.value = true
        viewModelScope.launch {
            try {
                // A missing response body leaves the URL null without raising an error.
                _kycUrl.value = api().service.createWalletKYCSession().body()?.url
                // A failed status lookup clears the KYC state instead of failing the whole action.
                _kyc.value = runCatching { api().service.getWalletKYCStatus().body() }.getOrNull()
            } catch (t: Exception) {
                _error.value = friendly(t.message)
            } finally {
                _busy.value = false
            }
        }
    }

    fun refreshKYC() {
        _busy.value = true
        viewModelScope.launch {
            try {
                // A missing body clears the KYC state rather than keeping the previous one.
                _kyc.value = api().service.refreshWalletKYC().body()
            } catch (t: Exception) {
                _error.value = friendly(t.message)
            } finally {
                _busy.value = false
            }
        }
    }

    fun toggleFreeze() {
        // With no selected card, nothing runs and busy stays unchanged.
        val cardId = selectedCard?.id ?: return
        _busy.value = true
        viewModelScope.launch {
            try {
                val status = selectedCard?.statusNormalized ?: selectedCard?.status.orEmpty()
                // Any status containing "frozen", in any case, unfreezes. Any other status
                // freezes, including an empty one.
                val action = if (status.lowercase().contains("frozen")) "unfreeze" else "freeze"
                requireSuccess(api().service.walletCardAction(cardId, action), "Card action failed")
                load()
            } catch (t: Exception) {
                _error.value = friendly(t.message)
            } finally {
                _busy.value = false
            }
        }
    }
}
