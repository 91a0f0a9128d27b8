/*
 * Holds all of the wallet cards screen's state as read-only StateFlows, each backed by a
 * MutableStateFlow that is private or visible within the module. Each action launches a coroutine
 * in viewModelScope, builds a fresh ApiClient through api(), calls its service, and writes either
 * the result or a friendly() error text into the flows. load() is the central refresh. It runs at
 * construction and again after issue, freeze, top-up, withdrawal, swap, close and other successful
 * changes, so lists, balances and the selection follow the server. Per-card actions act on
 * selectedCard, which load() and selectCard() keep pointing at a listed card or at the first one.
 * User actions route exceptions to _error, while quotes and secondary lookups swallow failures and
 * store null.
 */
package com.evlelio.aaaai.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.evlelio.aaaai.AAAAIApplication
import com.evlelio.aaaai.data.AppConfig
import com.evlelio.aaaai.data.SessionStore
import com.evlelio.aaaai.data.api.ApiClient
import com.evlelio.aaaai.data.api.BasicStatusResponse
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
import com.evlelio.aaaai.data.api.WalletCardsResponse
import com.evlelio.aaaai.data.api.WalletCardWithdrawQuote
import com.evlelio.aaaai.data.api.WalletKYCStatusResponse
import com.evlelio.aaaai.data.api.WalletProgramIntent
import com.evlelio.aaaai.data.api.WalletProgramStatus
import com.evlelio.aaaai.data.api.WalletReportItem
import com.evlelio.aaaai.data.api.WalletSwapOrder
import com.evlelio.aaaai.data.api.WalletSwapQuote
import java.io.File
import java.util.Locale
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import retrofit2.Response

// Keeps the state of the wallet cards screen: card lists, quotes, reports,
// platinum and SBP flows, balances and messages.
class AgiCardsViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * The cast requires the running Application to be AAAAIApplication; any other Application
     * class makes construction throw ClassCastException.
     */
    private val sessionStore = (application as AAAAIApplication).sessionStore

    /**
     * Card list from the last successful load(); selectedCard, balance, pending and every per-card
     * action read it.
     */
    private val _cards = MutableStateFlow<List<WalletCardInfo>>(emptyList())
    val cards: StateFlow<List<WalletCardInfo>> = _cards.asStateFlow()
    /**
     * Orders from load(); issuingOrder scans these for an unfinished issue_fee order.
     */
    private val _orders = MutableStateFlow<List<WalletCardOrder>>(emptyList())
    val orders: StateFlow<List<WalletCardOrder>> = _orders.asStateFlow()
    /**
     * Product from load(); supplies the product code, and the fallback issue fee and opening
     * balance while no issue quote exists.
     */
    private val _product = MutableStateFlow<WalletCardProduct?>(null)
    val product: StateFlow<WalletCardProduct?> = _product.asStateFlow()
    /**
     * load() fetches a quote only while this is null, and issue() clears it after success, so each
     * issue gets a fresh quote on the next refresh.
     */
    private val _issueQuote = MutableStateFlow<WalletCardIssueQuote?>(null)
    val issueQuote: StateFlow<WalletCardIssueQuote?> = _issueQuote.asStateFlow()
    private val _topupQuote = MutableStateFlow<WalletCardTopupQuote?>(null)
    val topupQuote: StateFlow<WalletCardTopupQuote?> = _topupQuote.asStateFlow()
    private val _closeQuote = MutableStateFlow<WalletCardCloseQuote?>(null)
    val closeQuote: StateFlow<WalletCardCloseQuote?> = _closeQuote.asStateFlow()
    /**
     * Only the id is kept, so after load() replaces _cards the selection resolves against fresh
     * data; load() resets it to the first card when the id no longer exists.
     */
    private val _selectedCardId = MutableStateFlow<Int?>(null)
    val selectedCardId: StateFlow<Int?> = _selectedCardId.asStateFlow()
    private val _withdrawQuote = MutableStateFlow<WalletCardWithdrawQuote?>(null)
    val withdrawQuote: StateFlow<WalletCardWithdrawQuote?> = _withdrawQuote.asStateFlow()
    private val _reports = MutableStateFlow<List<WalletReportItem>>(emptyList())
    val reports: StateFlow<List<WalletReportItem>> = _reports.asStateFlow()
    /**
     * The range bounds are internal, so other code in the module can write them directly besides
     * setReportsFrom, setReportsTo and loadReports.
     */
    internal val _reportsFrom = MutableStateFlow("")
    val reportsFrom: StateFlow<String> = _reportsFrom.asStateFlow()
    internal val _reportsTo = MutableStateFlow("")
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
    internal val _platinumOrder = MutableStateFlow<SBPOrderPayload?>(null)
    val platinumOrder: StateFlow<SBPOrderPayload?> = _platinumOrder.asStateFlow()
    internal val _platinumIntent = MutableStateFlow<WalletProgramIntent?>(null)
    val platinumIntent: StateFlow<WalletProgramIntent?> = _platinumIntent.asStateFlow()
    internal val _platinumStatus = MutableStateFlow("")
    val platinumStatus: StateFlow<String> = _platinumStatus.asStateFlow()
    /**
     * Set by loadSBPTopup, createSBPTopup, loadSBPStatus, startSBPKYC and issuePlatinumSbp; only
     * the first four clear it in their own finally blocks.
     */
    internal val _platinumLoading = MutableStateFlow(false)
    val platinumLoading: StateFlow<Boolean> = _platinumLoading.asStateFlow()
    private val _sbpKycUrl = MutableStateFlow<String?>(null)
    val sbpKycUrl: StateFlow<String?> = _sbpKycUrl.asStateFlow()
    private val _sbpQuote = MutableStateFlow<SBPQuote?>(null)
    val sbpQuote: StateFlow<SBPQuote?> = _sbpQuote.asStateFlow()
    private val _sbpOrder = MutableStateFlow<SBPOrderPayload?>(null)
    val sbpOrder: StateFlow<SBPOrderPayload?> = _sbpOrder.asStateFlow()
    private val _sbpMapping = MutableStateFlow<SBPOrderMapping?>(null)
    val sbpMapping: StateFlow<SBPOrderMapping?> = _sbpMapping.asStateFlow()
    /**
     * SBP calls report failures here rather than in _error, except startSBPKYC, which writes
     * _error.
     */
    private val _sbpError = MutableStateFlow<String?>(null)
    val sbpError: StateFlow<String?> = _sbpError.asStateFlow()
    private val _transactions = MutableStateFlow<List<WalletCardTransaction>>(emptyList())
    val transactions: StateFlow<List<WalletCardTransaction>> = _transactions.asStateFlow()
    private val _kyc = MutableStateFlow<WalletKYCStatusResponse?>(null)
    val kyc: StateFlow<WalletKYCStatusResponse?> = _kyc.asStateFlow()
    private val _address = MutableStateFlow("")
    val address: StateFlow<String> = _address.asStateFlow()
    /**
     * Balances start as zero text with fixed precision, and load() writes the same text back
     * whenever the server omits a value.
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
    /**
     * loading is set only by load() and busy only by user actions; because load() launches its own
     * coroutine, an action's busy flag clears in its finally while the refresh it started may
     * still be loading.
     */
    private val _loading = MutableStateFlow(false)
    val loading: StateFlow<Boolean> = _loading.asStateFlow()
    private val _busy = MutableStateFlow(false)
    val busy: StateFlow<Boolean> = _busy.asStateFlow()
    /**
     * The error and notice flows are internal; the helpers that receive this view model are in the
     * same module, and clearError and clearNotice reset them for the UI.
     */
    internal val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error.asStateFlow()
    internal val _notice = MutableStateFlow<String?>(null)
    val notice: StateFlow<String?> = _notice.asStateFlow()
    private val _kycUrl = MutableStateFlow<String?>(null)
    val kycUrl: StateFlow<String?> = _kycUrl.asStateFlow()
    /**
     * Revealed card details; selectCard, closeCard and clearReveal each reset them to null.
     */
    private val _reveal = MutableStateFlow<WalletCardReveal?>(null)
    val reveal: StateFlow<WalletCardReveal?> = _reveal.asStateFlow()
    private val _otp = MutableStateFlow<WalletCardOTP?>(null)
    val otp: StateFlow<WalletCardOTP?> = _otp.asStateFlow()

    /**
     * Starts the first refresh at construction; load() only launches a coroutine, so init returns
     * at once.
     */
    init {
        load()
    }

    /**
     * A new ApiClient is built on every call, and the login is passed as a lambda rather than a
     * value, so the client gets whatever login the session store holds when it invokes it.
     */
    internal fun api(): ApiClient = ApiClient(AppConfig.baseUrl, { sessionStore.loginForApi })

    /**
     * Empty text when no login is stored.
     */
    val accountLogin: String get() = sessionStore.loginForApi.orEmpty()

    // The card with the selected id, falling back to the first card.
    val selectedCard: WalletCardInfo? get() {
        val selectedId = _selectedCardId.value
        // Example: with a selected id of 7 that is not in the list, or with no selection, the
        // first card is returned; an empty list returns null.
        return _cards.value.firstOrNull { selectedId != null && it.id == selectedId } ?: _cards.value.firstOrNull()
    }

    /**
     * Example: a card with statusNormalized null and status "frozen" gives "Frozen"; a card with
     * neither gives "Active"; no card but an unfinished issue order gives "Issuing".
     */
    val cardStatus: String get() {
        val card = selectedCard
        if (card != null) {
            val status = card.statusNormalized ?: card.status ?: "active"
            return status.replaceFirstChar { it.uppercase(Locale.ROOT) }
        }
        return if (issuingOrder != null) "Issuing" else "No card"
    }
    /**
     * Prefers the selected card's last4 and falls back to the unfinished issue order's cardLast4,
     * or null when neither exists.
     */
    val last4: String? get() = selectedCard?.last4 ?: issuingOrder?.cardLast4
    /**
     * The nested balance.available wins over the flat available field; "0.00" when both are
     * missing or there is no card.
     */
    val balance: String get() = selectedCard?.balance?.available ?: selectedCard?.available ?: "0.00"
    /**
     * Pending falls back to processing, so a card that only reports processing funds still shows
     * them here.
     */
    val pending: String get() = selectedCard?.balance?.pending ?: selectedCard?.balance?.processing ?: "0.00"

    /**
     * Each getter reads the flows' current values on every access, so results are never cached.
     * While _kyc is null, isKYCVerified is false.
     */
    // Falls back from the quote to the product, then to a default fee.
    val issueTotal: String
        get() = _issueQuote.value?.issueTotal
            ?: _issueQuote.value?.total
            ?: _product.value?.issueTotal
            ?: "9.36"

    /**
     * Same fallback order as issueTotal: quote, then product, then a fixed "5"; load() sends this
     * value to the issue quote and issue() sends it as initial_amount.
     */
    val openingBalance: String
        get() = _issueQuote.value?.minOpeningBalance
            ?: _product.value?.minOpeningBalance
            ?: "5"

    // Verified either by the explicit flag or by an approved/verified status text.
    val isKYCVerified: Boolean
        get() = _kyc.value?.verified == true ||
            _kyc.value?.status.orEmpty().lowercase().run { contains("approved") || contains("verified") }

    // First issue-fee order that has not yet reached a final state.
    val issuingOrder: WalletCardOrder?
        get() = _orders.value.firstOrNull {
            // The kind must equal "issue_fee" exactly; the status is lowercased and checked
            // against the three final states, and a null status counts as unfinished.
            it.kind == "issue_fee" && (it.status ?: "").lowercase() !in setOf("failed", "confirmed", "paid")
        }

    /**
     * A call made while a refresh is running returns at once instead of starting a second request.
     */
    fun load() {
        if (_loading.value) return
        viewModelScope.launch {
            _loading.value = true
            // Clears the previous error so a successful refresh leaves no old message behind.
            _error.value = null
            try {
                var cardsError: Throwable? = null
                var cardsBody: WalletCardsResponse? = null
                // Up to two attempts, waiting before the retry
                for (index in 0 until 2) {
                    try {
                        cardsBody = api().service.getWalletCards().body()
                        // Resets the error left by a failed first attempt; without it, a
                        // successful retry would still rethrow that first exception below.
                        cardsError = null
                        break
                    } catch (e: Exception) {
                        cardsError = e
                        // Only the first failure waits 1.2 s; if the second attempt also fails,
                        // the loop ends and keeps the second exception.
                        if (index == 0) delay(1_200)
                    }
                }
                // Example: attempt one times out and attempt two returns a body, so cardsError is
                // null and loading continues; if both fail, the second exception reaches the outer
                // catch.
                cardsError?.let { throw it }
                // body() is null for a non-2xx response, which surfaces here as "Cards
                // unavailable".
                val body = cardsBody ?: throw IllegalStateException("Cards unavailable")
                // A missing status counts as success; any other status aborts with the server's
                // message, then its hint, then the fixed text.
                if ((body.status ?: "success") != "success") throw IllegalStateException(body.message ?: body.hint ?: "Cards unavailable")
                _cards.value = body.cards ?: emptyList()
                _orders.value = body.cardOrders ?: emptyList()
                _product.value = body.product
                // Keeps the user's selection across refreshes while that card still exists;
                // otherwise it selects the first card, or null when the list is empty.
                if (_selectedCardId.value == null || _cards.value.none { it.id == _selectedCardId.value }) {
                    _selectedCardId.value = _cards.value.firstOrNull()?.id
                }
                _address.value = body.address ?: ""
                _availableUSDT.value = body.availableUsdt ?: "0.00"
                _availableTRX.value = body.availableTrx ?: "0.000000"
                _availableUSDC.value = body.availableUsdc ?: "0.000000"
                _email.value = body.email ?: ""
                // Example: a holder name of "  User " trims to "User" and lowercases to a listed
                // placeholder, so the login is shown instead; an empty name does the same.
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
                
                // selectedCard already reflects the selection fixed above, so the transactions
                // come from the card the UI shows; with no card the list is cleared.
                val cardId = selectedCard?.id
                if (cardId == null) {
                    _transactions.value = emptyList()
                } else {
                    val cardDetail = runCatching { api().service.getWalletCard(cardId).body() }.getOrNull()
                    _transactions.value = cardDetail?.transactions ?: emptyList()
                }

                // Load program and SBP status
                _programStatus.value = runCatching { api().service.getProgramStatus().body() }.getOrNull()
                _sbpStatus.value = runCatching { api().service.getSBPStatus().body() }.getOrNull()

                // Load quote for the opening balance if KYC verified and no quote yet
                if (isKYCVerified && _issueQuote.value == null) {
                    // Falls back to a fixed product code when no product came back, the same
                    // fallback issue() uses.
                    val productCode = _product.value?.code ?: "100096"
                    // openingBalance is read after _product was refreshed, so the quote amount
                    // matches the current product.
                    _issueQuote.value = runCatching { api().service.getWalletCardIssueQuote(openingBalance, productCode).body()?.quote }.getOrNull()
                }
            } catch (e: Exception) {
                _error.value = friendly(e.message)
            } finally {
                // Cleared in finally so a thrown error never leaves the guard at the top of load()
                // stuck at true.
                _loading.value = false
            }
        }
    }

    fun issue() {
        // busy is set before launch so the UI sees it at once; it clears in finally even when
        // requireSuccess throws.
        _busy.value = true
        viewModelScope.launch {
            try {
                // requireSuccess throws on a non-2xx status or a non-success body status, so the
                // notice and the refresh run only after the server accepted the issue.
                requireSuccess(
                    api().service.issueWalletCard(
                        body = mapOf("initial_amount" to openingBalance, "product_code" to (_product.value?.code ?: "100096"))
                    ),
                    "Could not issue card",
                )
                _notice.value = "Card is being issued."
                _issueQuote.value = null
                load()
            } catch (t: Exception) {
                _error.value = friendly(t.message)
            } finally {
                _busy.value = false
            }
        }
    }

    fun startKYC() {
        _busy.value = true
        viewModelScope.launch {
            try {
                // A null body stores a null URL without an error; clearKycUrl resets the URL after
                // the UI has used it.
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
                // Unlike startKYC, a thrown failure here keeps the previous _kyc value and reports
                // the error, but a null body replaces it with null.
                _kyc.value = api().service.refreshWalletKYC().body()
            } catch (t: Exception) {
                _error.value = friendly(t.message)
            } finally {
                _busy.value = false
            }
        }
    }

    fun toggleFreeze() {
        // Does nothing when there is no selected card or it has no id.
        val cardId = selectedCard?.id ?: return
        _busy.value = true
        viewModelScope.launch {
            try {
                val status = selectedCard?.statusNormalized ?: selectedCard?.status.orEmpty()
                // Any status that contains "frozen", in any case, unfreezes; every other status,
                // including empty, freezes. Example: "Frozen" gives unfreeze, "active" gives
                // freeze.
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

    fun selectCard(card: WalletCardInfo) {
        // Resets every per-card result so quotes, revealed details and codes from the previous
        // card are not shown for the new one.
        _selectedCardId.value = card.id
        _topupQuote.value = null
        _closeQuote.value = null
        _reveal.value = null
        _otp.value = null
        // A card without an id is still stored as a null selection, which makes selectedCard fall
        // back to the first card, but no transactions are fetched.
        val id = card.id ?: return
        viewModelScope.launch {
            // A failed or empty detail call leaves an empty list rather than the previous card's
            // transactions.
            _transactions.value = runCatching { api().service.getWalletCard(id).body()?.transactions }
                .getOrNull()
                .orEmpty()
        }
    }

    fun fetchTopupQuote(amount: String) {
        val id = selectedCard?.id ?: return
        viewModelScope.launch {
            // Any failure stores null, so the UI shows no quote instead of an error; the amount is
            // sent as typed.
            _topupQuote.value = runCatching {
                api().service.getWalletCardTopupQuote(id, amount).body()?.quote
            }.getOrNull()
        }
    }

    /**
     * onDone runs on both outcomes: with true after the notice and refresh start, or with false
     * after the error is set.
     */
    fun topup(amount: String, onDone: (Boolean) -> Unit = TopupNoOp) {
        val id = selectedCard?.id ?: return
        _busy.value = true
        viewModelScope.launch {
            try {
                val response = api().service.topupWalletCard(id, body = mapOf("amount" to amount))
                // Needs both a 2xx status and a body status of exactly "success".
                if (response.isSuccessful && response.body()?.status == "success") {
                    _notice.value = "Card load requested. Funding can take a few minutes."
                    load()
                    onDone(true)
                } else {
                    // The thrown message is the body's own status text, or the fixed text when
                    // there is no body; friendly() then passes it to _error.
                    val status = response.body()?.status ?: "Card load failed"
                    throw IllegalStateException(status)
                }
            } catch (e: Exception) {
                _error.value = friendly(e.message)
                onDone(false)
            } finally {
                _busy.value = false
            }
        }
    }

    /**
     * No busy flag is used; the email flow changes only after the server accepts the update, and
     * it gets the same trimmed value that was sent.
     */
    fun saveCardEmail(email: String, onDone: (Boolean) -> Unit = SaveCardEmailNoOp) {
        viewModelScope.launch {
            try {
                requireSuccess(
                    api().service.setCardProfileEmail(
                        body = mapOf("email" to email.trim())
                    ),
                    "Could not save the card email"
                )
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
                // The body's message is used on failure; for a non-2xx response body() is null, so
                // the fixed text is shown instead.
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

    fun fetchSwapQuote(amount: String) {
        // Example: "abc" parses to 0.0 and clears the quote without a request; "12.5" requests a
        // quote with the original text "12.5".
        val value = amount.toDoubleOrNull() ?: 0.0
        if (value <= 0) { _swapQuote.value = null; return }
        viewModelScope.launch {
            // Catches Throwable, so any failure, including an unreadable body, yields a null
            // quote.
            _swapQuote.value = try {
                // The pair is fixed in both swap methods: TRX is sold for the TRC20 USDT asset.
                api().service.getCardSwapQuote(
                    body = mapOf(
                        "sell_asset_id" to "trx",
                        "buy_asset_id" to "usdt_trc20",
                        "amount" to amount,
                    ),
                ).body()?.quote
            } catch (_: Throwable) { null }
        }
    }

    fun swapTRX(amount: String, onDone: (Boolean) -> Unit = SwapTrxNoOp) {
        // Runs without the busy flag; on success it stores the returned swap order, shows a notice
        // and refreshes balances.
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
                // error() throws IllegalStateException, which the catch below handles; once past
                // this check body is known non-null, so body.swap needs no safe call.
                if (!response.isSuccessful || body?.status != "success") {
                    error("Could not submit the swap")
                }
                _swapStatus.value = body.swap
                _notice.value = "TRX swap submitted."
                load()
                onDone(true)
            } catch (e: Exception) {
                _error.value = friendly(e.message)
                onDone(false)
            }
        }
    }

    fun fetchWithdrawQuote(amount: String, address: String) {
        // A TRON address is at least 30 characters long and starts with "T".
        if (amount.isBlank() || address.length < 30 || !address.uppercase().startsWith("T")) {
            // Invalid input clears any earlier quote. Example: a 34-character address starting
            // with "t" passes because the check uppercases it; a 25-character address, or a blank
            // amount, clears the quote without a request.
            _withdrawQuote.value = null
            return
        }
        viewModelScope.launch {
            _withdrawQuote.value = try {
                // Failures yield null, as with the other quote fetches.
                api().service.getCardAccountWithdrawQuote(amount, address).body()?.quote
            } catch (_: Throwable) { null }
        }
    }

    fun withdrawCardAccount(amount: String, address: String, onDone: (Boolean) -> Unit = WithdrawCardAccountNoOp) {
        // Same address rule as fetchWithdrawQuote, checked before busy is set, so a rejected
        // address leaves busy untouched and onDone(false) runs before the method returns.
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
                // The quote no longer applies once the withdrawal is submitted.
                _withdrawQuote.value = null
                load()
                onDone(true)
            } catch (e: Exception) {
                _error.value = friendly(e.message)
                onDone(false)
            } finally {
                _busy.value = false
            }
        }
    }

    // ── SBP Topup ─────────────────────────────────────────────────────────────

    fun loadSBPTopup(cardId: Int) {
        // Both flags change before the coroutine starts; failures from either request go to
        // _sbpError, not _error.
        _platinumLoading.value = true
        _sbpError.value = null
        viewModelScope.launch {
            try {
                val statusResp = api().service.getSBPStatus()
                // The status is written before the pending lookup, so it survives when the second
                // call fails.
                _sbpStatus.value = statusResp.body()
                val pendingResp = api().service.getSBPPending(cardId.toString())
                val body = pendingResp.body()
                // A response with no pending order clears any mapping and order shown earlier.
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
        val rub = amount.toIntOrNull() ?: 0
        // Example: "4999" clears the quote, "5000.50" fails toIntOrNull, becomes 0 and clears it
        // too, and "5000" requests a quote.
        if (rub < 5000) {
            _sbpQuote.value = null
            return
        }
        viewModelScope.launch {
            _sbpQuote.value = runCatching {
                // The original text is sent, not the parsed number.
                api().service.getSBPQuote(body = mapOf("fiat_amount" to amount)).body()?.quote
            }.getOrNull()
        }
    }

    fun createSBPTopup(cardId: Int, amount: String) {
        // Runs the whole top-up: a fresh quote, an order created with its token, then status
        // polling; the loading flag stays true until polling ends.
        _platinumLoading.value = true
        _sbpError.value = null
        viewModelScope.launch {
            try {
                val quoteResp = api().service.getSBPQuote(
                    body = mapOf("fiat_amount" to amount),
                ).body()
                _sbpQuote.value = quoteResp?.quote
                // Without a token no order can be created, so a missing quote or token stops here
                // and sets _sbpError.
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
                // Needs a 2xx status and a body status of "success"; otherwise the server's
                // message or the fixed text goes to _sbpError.
                if (!orderResp.isSuccessful || order?.status != "success") {
                    throw IllegalStateException(order?.message ?: "Could not create SBP order")
                }
                // The order and mapping are shown before polling starts.
                _sbpOrder.value = order.order
                _sbpMapping.value = order.mapping
                // An order without a mapping id ends here with no polling; return@launch still
                // runs the finally block, so the loading flag clears.
                val orderId = order.mapping?.orderId ?: return@launch
                // Poll the order status every 5 seconds, at most 24 times.
                repeat(24) {
                    // The delay comes first, so the first check is 5 s after creation; 24 rounds
                    // cover about 2 minutes, after which polling stops with the last mapping still
                    // shown and no error.
                    delay(5_000)
                    val statusResp = api().service.getSBPOrderStatus(orderId)
                    // A cancelled or replaced order is no longer the shown one: the poll ends unwritten.
                    if (_sbpMapping.value?.orderId != orderId) return@launch
                    // A response without a mapping skips that round, and the loop continues.
                    statusResp.body()?.mapping?.let {
                        _sbpMapping.value = it
                        val status = it.status?.lowercase() ?: ""
                        // Completed refreshes the cards; failed, expired and cancelled stop
                        // polling without setting an error; any other status keeps polling.
                        if (status == "completed") {
                            _notice.value = "SBP payment completed. Card topped up."
                            load()
                            return@launch
                        }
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
                // The order and mapping are cleared whenever the call returns without throwing,
                // whatever its HTTP status; clearing the mapping also makes a running
                // createSBPTopup poll stop at its next round.
                api().service.cancelSBPOrder(orderId = orderId)
                _sbpOrder.value = null
                _sbpMapping.value = null
            } catch (e: Exception) {
                _sbpError.value = friendly(e.message)
            }
        }
    }

    fun loadSBPStatus() {
        _platinumLoading.value = true
        viewModelScope.launch {
            try {
                // Any failure clears the status instead of reporting an error.
                _sbpStatus.value = api().service.getSBPStatus().body()
            } catch (_: Exception) {
                _sbpStatus.value = null
            } finally {
                _platinumLoading.value = false
            }
        }
    }

    fun startSBPKYC() {
        _platinumLoading.value = true
        viewModelScope.launch {
            try {
                val kyc = api().service.startSBPKYC()
                // The URL comes from a nested kyc object; the status is read again after the start
                // call, and failures go to _error rather than _sbpError.
                _sbpKycUrl.value = kyc.body()?.kyc?.kycUrl
                _sbpStatus.value = api().service.getSBPStatus().body()
            } catch (e: Exception) {
                _error.value = friendly(e.message)
            } finally {
                _platinumLoading.value = false
            }
        }
    }

    fun issuePlatinumSBP(kind: String, shipping: Map<String, String>? = null) {
        // This method sets the loading flag but never clears it itself.
        _platinumLoading.value = true
        // The issue is paid through an SBP order and polled (IssuePlatinumSbp.kt), with the shipping keys
        // IssuePhysicalSbp sends.
        viewModelScope.launch { suspendIssuePlatinumSbp(this@AgiCardsViewModel, kind, shipping) }
    }

    fun clearSBPKycUrl() {
        _sbpKycUrl.value = null
    }

    fun loadSpendInsights(lang: String) {
        _analyticsLoading.value = true
        viewModelScope.launch {
            try {
                // The scope is fixed to "cards"; lang passes through unchanged.
                val response = api().service.getSpendInsights(scope = "cards", lang = lang)
                // A null body stores null insights without an error.
                _spendInsights.value = response.body()
            } catch (e: Exception) {
                _error.value = friendly(e.message)
            } finally {
                _analyticsLoading.value = false
            }
        }
    }

    fun loadReports() {
        _reportsLoading.value = true
        viewModelScope.launch {
            try {
                val response = api().service.getWalletReportsSummary().body()
                // Missing reports become an empty list.
                _reports.value = response?.reports ?: emptyList()
                // Keep the user's chosen range unless the server sends a non-blank one
                response?.from?.takeIf { it.isNotBlank() }?.let { _reportsFrom.value = it }
                response?.to?.takeIf { it.isNotBlank() }?.let { _reportsTo.value = it }
                // The note resets to empty when absent, so an old note never outlives a refresh.
                _reportsNote.value = response?.note ?: ""
            } catch (e: Exception) {
                _error.value = friendly(e.message)
            } finally {
                _reportsLoading.value = false
            }
        }
    }

    fun setReportsFrom(value: String) {
        _reportsFrom.value = value
    }

    fun setReportsTo(value: String) {
        _reportsTo.value = value
    }

    /** Loads the fee quote for closing the selected card; any failure leaves no quote. */
    fun fetchCloseQuote() {
        // Does nothing without a selected card; selectCard clears the quote when the selection
        // changes.
        val id = selectedCard?.id ?: return
        viewModelScope.launch {
            try {
                val resp = api().service.getWalletCardCloseQuote(id)
                _closeQuote.value = resp.body()?.quote
            } catch (e: Throwable) {
                _closeQuote.value = null
            }
        }
    }

    /** Fetch the one-time code of the given kind for the selected card. */
    fun fetchOTP(kind: String = "wallet_provisioning") {
        val id = selectedCard?.id ?: return
        // busy is set for the request and cleared in finally.
        _busy.value = true
        viewModelScope.launch {
            try {
                val resp = api().service.getWalletCardOTP(id, kind)
                val body = resp.body()
                _otp.value = body?.otp
                // A 2xx response without an otp also counts as failure; the message prefers the
                // body's hint, then its message, then the fixed text.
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
                // Unlike fetchOTP, a failure here always shows the fixed message and ignores any
                // hint or message in the body.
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
                // Closing uses the same walletCardAction call as toggleFreeze, with the action
                // "close".
                val resp = api().service.walletCardAction(id, "close")
                requireSuccess(resp, "Could not close the card")
                // Clears the closed card's revealed details before the refresh replaces the list.
                _reveal.value = null
                load()
            } catch (e: Exception) { _error.value = friendly(e.message) } finally { _busy.value = false }
        }
    }

    fun downloadReport(format: String, docId: String?, onDone: (File?) -> Unit = DownloadReportDoneNoOp) {
        viewModelScope.launch {
            // Here busy is set inside the coroutine, and the old error and notice are cleared
            // before the download starts.
            _busy.value = true
            _error.value = null
            _notice.value = null
            try {
                // The statement, CSV, letter or one document goes to the cache's reports folder
                // (DownloadReportTask.kt); a failure sets the error and hands back null.
                downloadReportTask(docId, this@AgiCardsViewModel, format, onDone)
            } finally {
                // finally clears busy however downloadReportTask ends.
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
        // The body counts only when it is a BasicStatusResponse; for any other body type
        // bodyStatus is null and only the HTTP code decides.
        val bodyStatus = (response.body() as? BasicStatusResponse)?.status
        // Example: HTTP 200 with status "error" fails, HTTP 200 with no status passes, and HTTP
        // 500 fails whatever the body holds.
        if (response.isSuccessful && (bodyStatus == null || bodyStatus == "success")) return
        // For a 2xx response errorBody() is null, so a failed body status falls through to the
        // fallback text.
        val err = runCatching { response.errorBody()?.string() }.getOrNull().orEmpty()
        // Takes the first "message" string from the raw error text with a regex instead of parsing
        // JSON. Example: {"message":"Limit reached"} throws "Limit reached"; an escaped quote cuts
        // the text at that point; no match throws the fallback.
        val msg = Regex("\"message\"\\s*:\\s*\"([^\"]+)\"").find(err)?.groupValues?.getOrNull(1)
        throw IllegalStateException(msg ?: fallback)
    }

    internal fun friendly(message: String?): String {
        val text = message ?: "Cards are unavailable"
        // Example: "HTTP 502 Bad Gateway" or any text containing "<html" in any case becomes the
        // fixed service text; null becomes "Cards are unavailable"; "Limit reached" passes through
        // unchanged.
        return if (text.contains("<html", ignoreCase = true) || text.contains("502")) {
            "The card service is temporarily unavailable. Refresh in a moment."
        } else {
            text
        }
    }
}
