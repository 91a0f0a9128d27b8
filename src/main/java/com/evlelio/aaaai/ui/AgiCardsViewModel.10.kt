package com.evlelio.aaaai.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.evlelio.aaaai.data.api.WalletCardCloseQuote
import com.evlelio.aaaai.data.api.WalletCardOTP
import com.evlelio.aaaai.data.api.WalletCardReveal
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import retrofit2.Response
import java.io.File

class AgiCardsViewModel(application: Application) : AndroidViewModel(application) {
    private val _busy = MutableStateFlow(false)
    private val _error = MutableStateFlow<String?>(null)
    private val _notice = MutableStateFlow<String?>(null)
    private val _kycUrl = MutableStateFlow<String?>(null)
    private val _reveal = MutableStateFlow<WalletCardReveal?>(null)
    private val _otp = MutableStateFlow<WalletCardOTP?>(null)
    private val _closeQuote = MutableStateFlow<WalletCardCloseQuote?>(null)

    /** Loads the fee quote for closing the selected card; any failure leaves no quote. */
    fun fetchCloseQuote() {
        val id = selectedCard?.id ?: return
        viewModelScope.launch {
            try {
                val resp = api().service.getWalletCardCloseQuote(id)
                // A failed reply has no body, so the quote becomes null.
                _closeQuote.value = resp.body()?.quote
            } catch (e: Throwable) {
                _closeQuote.value = null
            }
        }
    }

    /** Fetch the one-time code of the given kind for the selected card. */
    fun fetchOTP(kind: String = "wallet_provisioning") {
        val id = selectedCard?.id ?: return
        _busy.value = true
        viewModelScope.launch {
            try {
                val resp = api().service.getWalletCardOTP(id, kind)
                val body = resp.body()
                _otp.value = body?.otp
                // A 2xx reply with no code is still an error. The hint comes first, then the
                // message, then the fixed text.
                if (!resp.isSuccessful || _otp.value == null) {
                    _error.value = body?.hint ?: body?.message ?: "No verification code is waiting"
                }
            } catch (e: Exception) {
                _error.value = friendly(e.message)
            } finally {
                _busy.value = false
            }
        }
    }

    fun clearOTP() { _otp.value = null }

    /** Reveals the selected card's details. */
    fun revealCard() {
        val id = selectedCard?.id ?: return
        _busy.value = true
        viewModelScope.launch {
            try {
                val resp = api().service.revealWalletCard(id)
                val body = resp.body()
                _reveal.value = body?.reveal
                if (!resp.isSuccessful || _reveal.value == null) {
                    _error.value = "Card details are not available yet."
                }
            } catch (e: Exception) {
                _error.value = friendly(e.message)
            } finally {
                _busy.value = false
            }
        }
    }

    fun closeCard() {
        val id = selectedCard?.id ?: return
        _busy.value = true
        viewModelScope.launch {
            try {
                val resp = api().service.walletCardAction(id, "close")
                requireSuccess(resp, "Could not close the card")
                // The card details are dropped only after the close succeeds. load() then
                // refreshes the list.
                _reveal.value = null
                load()
            } catch (e: Exception) { _error.value = friendly(e.message) } finally { _busy.value = false }
        }
    }

    fun downloadReport(format: String, docId: String?, onDone: (File) -> Unit) {
        viewModelScope.launch {
            // Slashes become dashes so the id stays a single file name, e.g. "a/b" with "pdf"
            // gives "a-b.pdf". A null id gives ".pdf".
            val file = File(getApplication<Application>().cacheDir, "${docId.orEmpty().replace("/", "-")}.$format")
            _busy.value = true
            // Clears the last error and notice so they do not show over this attempt.
            _error.value = null
            _notice.value = null
            try {
                val resp = api().service.downloadTaxReport(format, docId)
                if (!resp.isSuccessful) {
                    _error.value = "Statement is not ready for $docId"
                } else {
                    val body = resp.body()
                    if (body == null) {
                        _error.value = "The statement is empty"
                    } else {
                        file.parentFile?.mkdirs()
                        body.byteStream().use { input ->
                            file.outputStream().use { output -> input.copyTo(output) }
                        }
                        // Runs only after the whole body is written and both streams are closed.
                        onDone(file)
                    }
                }
            } catch (e: Exception) {
                _error.value = friendly(e.message)
            } finally {
                _busy.value = false
            }
        }
    }

    fun clearReveal() {
        _reveal.value = null
    }

    fun clearNotice() {
        _notice.value = null
    }

    fun clearError() { _error.value = null }
    fun clearKycUrl() { _kycUrl.value = null }

    /** A 2xx HTTP status can still carry an error body, so inspect the
     *  body's status too rather than trusting the transport code. */
    private fun <T> requireSuccess(response: Response<T>, fallback: String) {
        // Bodies that are not a BasicStatusResponse, or that have no status, count as success when
        // the HTTP code is 2xx.
        val bodyStatus = (response.body() as? com.evlelio.aaaai.data.api.BasicStatusResponse)?.status
        if (response.isSuccessful && (bodyStatus == null || bodyStatus == "success")) return
        // Reading the error body can throw, so a failed read is treated as empty and the fallback
        // message is used. A 2xx reply whose status is not "success" has no error body, so it also
        // gets the fallback.
        val err = runCatching { response.errorBody()?.string() }.getOrNull().orEmpty()
        // Takes the first quoted "message" value from the error JSON, e.g. {"message":"Card
        // frozen"} gives "Card frozen".
        val msg = Regex("\"message\"\\s*:\\s*\"([^\"]+)\"").find(err)?.groupValues?.getOrNull(1)
        throw IllegalStateException(msg ?: fallback)
    }

    private fun friendly(message: String?): String {
        val text = message ?: "Cards are unavailable"
        // Any message that contains HTML or the text "502" is replaced with the generic outage
        // notice.
        return if (text.contains("<html", ignoreCase = true) || text.contains("502")) {
            "The card service is temporarily unavailable. Refresh in a moment."
        } else {
            text
        }
    }
}
