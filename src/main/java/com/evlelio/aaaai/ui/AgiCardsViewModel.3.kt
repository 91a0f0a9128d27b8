package com.evlelio.aaaai.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.evlelio.aaaai.data.SessionStore
import com.evlelio.aaaai.data.api.SBPStatusResponse
import com.evlelio.aaaai.data.api.WalletCardInfo
import com.evlelio.aaaai.data.api.WalletCardIssueQuote
import com.evlelio.aaaai.data.api.WalletCardOrder
import com.evlelio.aaaai.data.api.WalletCardProduct
import com.evlelio.aaaai.data.api.WalletCardTransaction
import com.evlelio.aaaai.data.api.WalletCardsResponse
import com.evlelio.aaaai.data.api.WalletKYCBalanceResponse
import com.evlelio.aaaai.data.api.WalletProgramStatus
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class AgiCardsViewModel(application: Application) : AndroidViewModel(application) {
    private val sessionStore = SessionStore(application.applicationContext)

    private val _cards = MutableStateFlow<List<WalletCardInfo>>(emptyList())
    val cards: StateFlow<List<WalletCardInfo>> = _cards
    private val _orders = MutableStateFlow<List<WalletCardOrder>>(emptyList())
    private val _product = MutableStateFlow<WalletCardProduct?>(null)
    private val _issueQuote = MutableStateFlow<WalletCardIssueQuote?>(null)
    private val _selectedCardId = MutableStateFlow<Int?>(null)

    private val _programStatus = MutableStateFlow<WalletProgramStatus?>(null)
    private val _sbpStatus = MutableStateFlow<SBPStatusResponse?>(null)

    private val _transactions = MutableStateFlow<List<WalletCardTransaction>>(emptyList())
    val transactions: StateFlow<List<WalletCardTransaction>> = _transactions

    private val _kyc = MutableStateFlow<WalletKYCBalanceResponse?>(null)
    private val _address = MutableStateFlow("")
    val address: StateFlow<String> = _address
    private val _availableUSDT = MutableStateFlow("0.00")
    private val _availableTRX = MutableStateFlow("0.000000")
    private val _availableUSDC = MutableStateFlow("0.000000")
    private val _holder = MutableStateFlow("")
    private val _email = MutableStateFlow("")
    val email: StateFlow<String> = _email
    private val _loading = MutableStateFlow(false)
    private val _error = MutableStateFlow<String?>(null)

    fun load() {
        // Ignore calls while a load is already running.
        if (_loading.value) return
        viewModelScope.launch {
            _loading.value = true
            _error.value = null
            try {
                var cardsResult: Throwable? = null
                var cardsBody: WalletCardsResponse? = null
                // Up to two attempts, waiting before the retry
                for (index in 0 until 2) {
                    try {
                        cardsBody = api().service.getWalletCards().body()
                        // Clearing the first attempt's exception here keeps a successful retry
                        // from being rethrown below.
                        cardsResult = null
                        break
                    } catch (e: Exception) {
                        cardsResult = e
                        // Only the first failure waits 1.2 s; a second failure leaves the loop at
                        // once with its exception kept.
                        if (index == 0) delay(1_200)
                    }
                }
                cardsResult?.let { throw it }
                val body = cardsBody ?: throw IllegalStateException("Cards unavailable")
                // A missing status counts as success; any other value fails the load with the
                // server's message or hint.
                if ((body.status ?: "success") != "success") throw IllegalStateException(body.message ?: body.hint ?: "Cards unavailable")
                _cards.value = body.cards ?: emptyList()
                _orders.value = body.cardOrders ?: emptyList()
                _product.value = body.product
                // Keep the current selection while that card is still listed, otherwise select the
                // first card, or null when there are none.
                if (_selectedCardId.value == null || _cards.value.none { it.id == _selectedCardId.value }) {
                    _selectedCardId.value = _cards.value.firstOrNull()?.id
                }
                _address.value = body.address ?: ""
                _availableUSDT.value = body.availableUsdt ?: "0.00"
                _availableTRX.value = body.availableTrx ?: "0.000000"
                _availableUSDC.value = body.availableUsdc ?: "0.000000"
                _email.value = body.email ?: ""
                val holder = body.holderName?.trim().orEmpty()
                _holder.value = if (
                    holder.isEmpty() ||
                    holder.lowercase() in setOf("telegram user", "telegram_user", "user", "unknown")
                ) {
                    sessionStore.loginForApi ?: ""
                } else {
                    holder
                }
                
                // Load KYC balance when cards are loaded
                _kyc.value = runCatching { api().service.getWalletKYCStatus().body() }.getOrNull()
                
                val cardId = getSelectedCard()?.id
                if (cardId == null) {
                    _transactions.value = emptyList()
                } else {
                    // A failed detail request shows an empty transaction list instead of failing
                    // the whole load.
                    val cardDetail = runCatching { api().service.getWalletCard(cardId).body() }.getOrNull()
                    _transactions.value = cardDetail?.transactions ?: emptyList()
                }

                // Load program and SBP status
                _programStatus.value = runCatching { api().service.getProgramStatus().body() }.getOrNull()
                _sbpStatus.value = runCatching { api().service.getSBPStatus().body() }.getOrNull()

                // Load quote for the opening balance if KYC verified and no quote yet
                if (isKYCVerified() && _issueQuote.value == null) {
                    val amount = getOpeningBalance()
                    // Fallback product code, used when the response has no product.
                    val codeProduct = _product.value?.code ?: "100096"
                    // Since the quote is only fetched while none is held, later loads keep the
                    // first successful quote.
                    _issueQuote.value = runCatching { api().service.getWalletCardIssueQuote(amount, codeProduct).body()?.quote }.getOrNull()
                }
            } catch (e: Exception) {
                _error.value = friendly(e.message)
            } finally {
                // Always cleared so the guard in load() does not block later calls after an error.
                _loading.value = false
            }
        }
    }
}
