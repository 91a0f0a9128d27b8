package com.evlelio.aaaai.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.evlelio.aaaai.AAAAIApplication
import com.evlelio.aaaai.data.AppConfig
import com.evlelio.aaaai.data.SessionStore
import com.evlelio.aaaai.data.api.ApiClient
import com.evlelio.aaaai.data.api.SBPOrderMapping
import com.evlelio.aaaai.data.api.SBPOrderPayload
import com.evlelio.aaaai.data.api.SBPQuote
import com.evlelio.aaaai.data.api.SBPStatusResponse
import com.evlelio.aaaai.data.api.SpendInsightsResponse
import com.evlelio.aaaai.data.api.WalletCardCloseQuote
import com.evlelio.aaaai.data.api.WalletCardInfo
import com.evlelio.aaaai.data.api.WalletCardIssueQuote
import com.evlelio.aaaai.data.api.WalletCardOTP
import com.evlelio.aaaai.data.api.WalletCardOrder
import com.evlelio.aaaai.data.api.WalletCardProduct
import com.evlelio.aaaai.data.api.WalletCardReveal
import com.evlelio.aaaai.data.api.WalletCardTopupQuote
import com.evlelio.aaaai.data.api.WalletCardTransaction
import com.evlelio.aaaai.data.api.WalletCardWithdrawQuote
import com.evlelio.aaaai.data.api.WalletKYCBalanceResponse
import com.evlelio.aaaai.data.api.WalletProgramIntent
import com.evlelio.aaaai.data.api.WalletProgramStatus
import com.evlelio.aaaai.data.api.WalletReportItem
import com.evlelio.aaaai.data.api.WalletSwapOrder
import com.evlelio.aaaai.data.api.WalletSwapQuote
import java.util.Locale
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

// Keeps the state of the wallet cards screen: card lists, quotes, reports,
// platinum and SBP flows, balances and messages.
class AgiCardsViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * The cast throws ClassCastException unless the app's Application class is AAAAIApplication,
     * so the view model cannot run under any other Application.
     */
    private val sessionStore = (application as AAAAIApplication).sessionStore

    /**
     * Each state has a private mutable flow and a read-only public view, so only this class can
     * change it.
     */
    private val _cards = MutableStateFlow<List<WalletCardInfo>>(emptyList())
    val cards: StateFlow<List<WalletCardInfo>> = _cards.asStateFlow()
    private val _orders = MutableStateFlow<List<WalletCardOrder>>(emptyList())
    val orders: StateFlow<List<WalletCardOrder>> = _orders.asStateFlow()
    private val _product = MutableStateFlow<WalletCardProduct?>(null)
    val product: StateFlow<WalletCardProduct?> = _product.asStateFlow()
    private val _issueQuote = MutableStateFlow<WalletCardIssueQuote?>(null)
    val issueQuote: StateFlow<WalletCardIssueQuote?> = _issueQuote.asStateFlow()
    private val _topupQuote = MutableStateFlow<WalletCardTopupQuote?>(null)
    val topupQuote: StateFlow<WalletCardTopupQuote?> = _topupQuote.asStateFlow()
    private val _closeQuote = MutableStateFlow<WalletCardCloseQuote?>(null)
    val closeQuote: StateFlow<WalletCardCloseQuote?> = _closeQuote.asStateFlow()
    /**
     * Null means no explicit choice, so selectedCard shows the first card.
     */
    private val _selectedCardId = MutableStateFlow<Int?>(null)
    val selectedCardId: StateFlow<Int?> = _selectedCardId.asStateFlow()
    private val _withdrawQuote = MutableStateFlow<WalletCardWithdrawQuote?>(null)
    val withdrawQuote: StateFlow<WalletCardWithdrawQuote?> = _withdrawQuote.asStateFlow()
    private val _reports = MutableStateFlow<List<WalletReportItem>>(emptyList())
    val reports: StateFlow<List<WalletReportItem>> = _reports.asStateFlow()
    private val _reportsFrom = MutableStateFlow("")
    val reportsFrom: StateFlow<String> = _reportsFrom.asStateFlow()
    private val _reportsTo = MutableStateFlow("")
    val reportsTo: StateFlow<String> = _reportsTo.asStateFlow()
    private val _reportsNote = MutableStateFlow("")
    val reportsNote: StateFlow<String> = _reportsNote.asStateFlow()
    private val _reportsLoading = MutableStateFlow(false)
    val reportsLoading: StateFlow<Boolean> = _reportsLoading.asStateFlow()
    private val _spendInsights = MutableStateFlow<SpendInsightsResponse?>(null)
    val spendInsights: StateFlow<SpendInsightsResponse?> = _spendInsights.asStateFlow()
    private val _analyticsLoading = MutableStateFlow(false)
    val analyticsLoading: StateFlow<Boolean> = _analyticsLoading.asStateFlow()
    private val _programStatus = MutableStateFlow<WalletProgramStatus?>(null)
    val programStatus: StateFlow<WalletProgramStatus?> = _programStatus.asStateFlow()
    private val _sbpStatus = MutableStateFlow<SBPStatusResponse?>(null)
    val sbpStatus: StateFlow<SBPStatusResponse?> = _sbpStatus.asStateFlow()
    private val _platinumOrder = MutableStateFlow<SBPOrderPayload?>(null)
    val platinumOrder: StateFlow<SBPOrderPayload?> = _platinumOrder.asStateFlow()
    private val _platinumIntent = MutableStateFlow<WalletProgramIntent?>(null)
    val platinumIntent: StateFlow<WalletProgramIntent?> = _platinumIntent.asStateFlow()
    private val _platinumStatus = MutableStateFlow("")
    val platinumStatus: StateFlow<String> = _platinumStatus.asStateFlow()
    private val _platinumLoading = MutableStateFlow(false)
    val platinumLoading: StateFlow<Boolean> = _platinumLoading.asStateFlow()
    private val _sbpKycUrl = MutableStateFlow<String?>(null)
    val sbpKycUrl: StateFlow<String?> = _sbpKycUrl.asStateFlow()
    private val _sbpQuote = MutableStateFlow<SBPQuote?>(null)
    val sbpQuote: StateFlow<SBPQuote?> = _sbpQuote.asStateFlow()
    private val _sbpOrder = MutableStateFlow<SBPOrderPayload?>(null)
    val sbpOrder: StateFlow<SBPOrderPayload?> = _sbpOrder.asStateFlow()
    private val _sbpMapping = MutableStateFlow<SBPOrderMapping?>(null)
    val sbpMapping: StateFlow<SBPOrderMapping?> = _sbpMapping.asStateFlow()
    private val _sbpError = MutableStateFlow<String?>(null)
    val sbpError: StateFlow<String?> = _sbpError.asStateFlow()
    private val _transactions = MutableStateFlow<List<WalletCardTransaction>>(emptyList())
    val transactions: StateFlow<List<WalletCardTransaction>> = _transactions.asStateFlow()
    private val _kyc = MutableStateFlow<WalletKYCBalanceResponse?>(null)
    val kyc: StateFlow<WalletKYCBalanceResponse?> = _kyc.asStateFlow()
    private val _address = MutableStateFlow("")
    val address: StateFlow<String> = _address.asStateFlow()
    /**
     * These placeholder strings are shown until balances arrive. USDT uses two decimals, TRX and
     * USDC six.
     */
    private val _availableUSDT = MutableStateFlow("0.00")
    val availableUSDT: StateFlow<String> = _availableUSDT.asStateFlow()
    private val _availableTRX = MutableStateFlow("0.000000")
    val availableTRX: StateFlow<String> = _availableTRX.asStateFlow()
    private val _availableUSDC = MutableStateFlow("0.000000")
    val availableUSDC: StateFlow<String> = _availableUSDC.asStateFlow()
    private val _swapQuote = MutableStateFlow<WalletSwapQuote?>(null)
    val swapQuote: StateFlow<WalletSwapQuote?> = _swapQuote.asStateFlow()
    private val _swapStatus = MutableStateFlow<WalletSwapOrder?>(null)
    val swapStatus: StateFlow<WalletSwapOrder?> = _swapStatus.asStateFlow()
    private val _holder = MutableStateFlow("")
    val holder: StateFlow<String> = _holder.asStateFlow()
    private val _email = MutableStateFlow("")
    val email: StateFlow<String> = _email.asStateFlow()
    private val _loading = MutableStateFlow(false)
    val loading: StateFlow<Boolean> = _loading.asStateFlow()
    private val _busy = MutableStateFlow(false)
    val busy: StateFlow<Boolean> = _busy.asStateFlow()
    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error.asStateFlow()
    private val _notice = MutableStateFlow<String?>(null)
    val notice: StateFlow<String?> = _notice.asStateFlow()
    private val _kycUrl = MutableStateFlow<String?>(null)
    val kycUrl: StateFlow<String?> = _kycUrl.asStateFlow()
    private val _reveal = MutableStateFlow<WalletCardReveal?>(null)
    val reveal: StateFlow<WalletCardReveal?> = _reveal.asStateFlow()
    private val _otp = MutableStateFlow<WalletCardOTP?>(null)
    val otp: StateFlow<WalletCardOTP?> = _otp.asStateFlow()

    /**
     * Loading starts as soon as the model is created, so the screen does not trigger the first
     * fetch.
     */
    init {
        load()
    }

    /**
     * Each call builds a new ApiClient. The login is passed as a lambda, so the client reads the
     * session's current login when it needs it, not a copy taken at construction.
     */
    private fun api(): ApiClient = ApiClient(AppConfig.baseUrl, { sessionStore.loginForApi })

    /**
     * Gives an empty string, never null, when no login is stored.
     */
    val accountLogin: String get() = sessionStore.loginForApi.orEmpty()

    // The card with the selected id, falling back to the first card.
    val selectedCard: WalletCardInfo? get() {
        val selectedId = _selectedCardId.value
        // A selected id that matches no card falls back to the first card instead of giving null.
        // Only an empty card list yields null.
        return _cards.value.firstOrNull { selectedId != null && it.id == selectedId } ?: _cards.value.firstOrNull()
    }

    val cardStatus: String get() {
        val card = selectedCard
        if (card != null) {
            // Prefers the normalized status, then the raw one, and defaults to "active" when both
            // are null. Root locale keeps capitalisation independent of device language, e.g.
            // "pending" becomes "Pending".
            val status = card.statusNormalized ?: card.status ?: "active"
            return status.replaceFirstChar { it.uppercase(Locale.ROOT) }
        }
        // With no card, a pending issuing order shows "Issuing". Without one the status is "No
        // card".
        return if (issuingOrder != null) "Issuing" else "No card"
    }
    /**
     * An issued card's digits win over the order's. The result is null when neither has them, so
     * callers must handle a missing value.
     */
    val last4: String? get() = selectedCard?.last4 ?: issuingOrder?.cardLast4
    /**
     * Prefers the nested balance, then the card's top-level available, and shows "0.00" when there
     * is no card or neither value is present.
     */
    val balance: String get() = selectedCard?.balance?.available ?: selectedCard?.available ?: "0.00"
    /**
     * Falls back to the processing amount when pending is null, and to "0.00" after that.
     */
    val pending: String get() = selectedCard?.balance?.pending ?: selectedCard?.balance?.processing ?: "0.00"

}
