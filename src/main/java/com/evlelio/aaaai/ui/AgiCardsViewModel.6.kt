package com.evlelio.aaaai.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.evlelio.aaaai.data.api.WalletCardWithdrawQuote
import com.evlelio.aaaai.data.api.WalletSwapOrder
import com.evlelio.aaaai.data.api.WalletSwapQuote
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class AgiCardsViewModel(app: Application) : AndroidViewModel(app) {
    private val _swapQuote = MutableStateFlow<WalletSwapQuote?>(null)
    private val _swapStatus = MutableStateFlow<WalletSwapOrder?>(null)
    private val _withdrawQuote = MutableStateFlow<WalletCardWithdrawQuote?>(null)

    private val _busy = MutableStateFlow(false)
    private val _error = MutableStateFlow<String?>(null)
    private val _notice = MutableStateFlow<String?>(null)

    fun fetchSwapQuote(amount: String) {
        // Non-numeric, zero and negative input clear the quote without a request; the raw string,
        // not the parsed value, is what gets sent.
        val value = amount.toDoubleOrNull() ?: 0.0
        if (value <= 0) { _swapQuote.value = null; return }
        viewModelScope.launch {
            // Any failure leaves the quote null and sets no error, so a failed fetch looks like
            // "no quote".
            _swapQuote.value = try {
                api().service.getCardSwapQuote(
                    params = mapOf(
                        "sell_asset_id" to "trx",
                        "buy_asset_id" to "usdt_trc20",
                        "amount" to amount,
                    ),
                ).body()?.quote
            } catch (_: Throwable) { null }
        }
    }

    fun swapTRX(amount: String, onDone: (Boolean) -> Unit = {}) {
        viewModelScope.launch {
            try {
                val response = api().service.swapCardAccount(
                    body = mapOf(
                        "sell_asset_id" to "trx",
                        "buy_asset_id" to "usdt_trc20",
                        "amount" to amount,
                    ),
                )
                val body = response.body()
                // error() throws IllegalStateException, which the catch below turns into a user
                // message, so an HTTP failure and a non-"success" body end the same way.
                if (!response.isSuccessful || body?.status != "success") {
                    error("Could not submit the swap")
                }
                _swapStatus.value = body?.swap
                _notice.value = "TRX swap submitted."
                load()
                onDone(true)
            } catch (error: Exception) {
                _error.value = friendly(error.message)
                onDone(false)
            }
        }
    }

    fun fetchWithdrawQuote(amount: String, address: String) {
        // A TRON address is at least 30 characters long and starts with "T".
        if (amount.isBlank() || address.length < 30 || !address.uppercase().startsWith("T")) {
            _withdrawQuote.value = null
            return
        }
        viewModelScope.launch {
            _withdrawQuote.value = try {
                api().service.getCardAccountWithdrawQuote(amount, address).body()?.quote
            } catch (_: Throwable) { null }
        }
    }

    fun withdrawCardAccount(amount: String, address: String, onDone: (Boolean) -> Unit = {}) {
        // This check runs before busy is set, so onDone(false) fires at once and busy stays false.
        if (address.length < 30 || !address.uppercase().startsWith("T")) {
            _error.value = "Enter a valid TRON destination address"
            onDone(false)
            return
        }
        _busy.value = true
        viewModelScope.launch {
            try {
                val response = api().service.withdrawCardAccount(
                    body = mapOf(
                        "amount" to amount,
                        "to_address" to address,
                    ),
                )
                requireSuccess(response, "Card-account withdrawal failed")
                _notice.value = "Withdrawal submitted. It arrives after TRON confirmation."
                // A submitted withdrawal discards its quote so it is not shown again.
                _withdrawQuote.value = null
                load()
                onDone(true)
            } catch (error: Exception) {
                _error.value = friendly(error.message)
                onDone(false)
            } finally {
                // Resetting here covers both outcomes; swapTRX never touches busy.
                _busy.value = false
            }
        }
    }
}
