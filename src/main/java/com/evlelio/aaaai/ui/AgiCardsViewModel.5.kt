package com.evlelio.aaaai.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.evlelio.aaaai.data.api.WalletCardCloseQuote
import com.evlelio.aaaai.data.api.WalletCardInfo
import com.evlelio.aaaai.data.api.WalletCardTopupQuote
import com.evlelio.aaaai.data.api.WalletCardTransaction
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class AgiCardsViewModel(application: Application) : AndroidViewModel(application) {
    private val _topupQuote = MutableStateFlow<WalletCardTopupQuote?>(null)
    private val _closeQuote = MutableStateFlow<WalletCardCloseQuote?>(null)
    private val _selectedCardId = MutableStateFlow<Int?>(null)
    private val _transactions = MutableStateFlow<List<WalletCardTransaction>>(emptyList())
    val transactions: StateFlow<List<WalletCardTransaction>> = _transactions.asStateFlow()
    private val _email = MutableStateFlow("")
    private val _busy = MutableStateFlow(false)
    private val _error = MutableStateFlow<String?>(null)
    private val _notice = MutableStateFlow<String?>(null)

    fun selectCard(card: WalletCardInfo) {
        _selectedCardId.value = card.id
        _topupQuote.value = null
        _closeQuote.value = null
        // The quotes are cleared before this early return, so a card without an id shows no stale
        // quote.
        val id = card.id ?: return
        viewModelScope.launch {
            // Any request failure or missing body becomes an empty list, never an error.
            val txs = runCatching { api().service.getWalletCard(id).body()?.transactions }
                .getOrNull()
                .orEmpty()
            _transactions.value = txs
        }
    }

    fun fetchTopupQuote(amount: String) {
        val id = selectedCard?.id ?: return
        viewModelScope.launch {
            val quote = runCatching {
                api().service.getWalletCardTopupQuote(id, amount).body()?.quote
            }.getOrNull()
            // A failed request also writes null, which replaces any earlier quote.
            _topupQuote.value = quote
        }
    }

    fun topup(amount: String, onDone: (Boolean) -> Unit = {}) {
        val id = selectedCard?.id ?: return
        // Set before launching, so the flag is up as soon as the call returns.
        _busy.value = true
        viewModelScope.launch {
            try {
                val response = api().service.topupWalletCard(id, body = mapOf("amount" to amount))
                // Both a non-2xx response and a 2xx body whose status is not "success" count as
                // failure.
                if (response.isSuccessful && response.body()?.status == "success") {
                    _notice.value = "Card load requested. Funding can take a few minutes."
                    load()
                    onDone(true)
                } else {
                    val status = response.body()?.status ?: "Card load failed"
                    // Thrown so that failures share the catch path: one error message,
                    // onDone(false) and the busy reset.
                    throw IllegalStateException(status)
                }
            } catch (e: Exception) {
                _error.value = friendly(e.message)
                onDone(false)
            } finally {
                // Runs on success, failure and thrown errors alike, so busy always ends false.
                _busy.value = false
            }
        }
    }

    fun saveCardEmail(email: String, onDone: (Boolean) -> Unit = {}) {
        viewModelScope.launch {
            try {
                requireSuccess(
                    api().service.setCardProfileEmail(
                        body = mapOf("email" to email.trim())
                    ),
                    "Could not save the card email"
                )
                // Stores the same trimmed value that was sent, and only after the server accepted
                // it.
                _email.value = email.trim()
                _notice.value = "Card email saved."
                onDone(true)
            } catch (e: Exception) {
                _error.value = friendly(e.message)
                onDone(false)
            }
        }
    }

    fun ensureCardAccount() {
        viewModelScope.launch {
            try {
                val response = api().service.ensureCardAccount()
                if (response.isSuccessful && response.body()?.status == "success") {
                    _notice.value = "Card account is ready."
                    load()
                } else {
                    throw IllegalStateException(response.body()?.message ?: "Could not create the card account")
                }
            } catch (e: Exception) {
                _error.value = friendly(e.message)
            }
        }
    }
}
