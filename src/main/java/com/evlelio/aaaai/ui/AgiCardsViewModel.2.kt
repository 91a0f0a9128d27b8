package com.evlelio.aaaai.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.evlelio.aaaai.data.api.WalletCardIssueQuote
import com.evlelio.aaaai.data.api.WalletCardOrder
import com.evlelio.aaaai.data.api.WalletCardProduct
import com.evlelio.aaaai.data.api.WalletKYCBalanceResponse
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Each getter reads the flows' current values on every access, so results are never cached.
 */
class AgiCardsViewModel(app: Application) : AndroidViewModel(app) {
    private val _product = MutableStateFlow<WalletCardProduct?>(null)
    private val _issueQuote = MutableStateFlow<WalletCardIssueQuote?>(null)
    private val _orders = MutableStateFlow<List<WalletCardOrder>>(emptyList())
    /**
     * While null, isKYCVerified is false.
     */
    private val _kyc = MutableStateFlow<WalletKYCBalanceResponse?>(null)

    // Falls back from the quote to the product, then to a default fee.
    val issueTotal: String
        get() = _issueQuote.value?.issueTotal
            ?: _issueQuote.value?.total
            ?: _product.value?.issueTotal
            ?: "9.36"

    /**
     * Uses the quote's minimum before the product's, and falls back to "5" when neither has one.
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
            // A null status counts as unfinished, and status matching ignores case while the kind
            // match is exact.
            it.kind == "issue_fee" && (it.status ?: "").lowercase() !in setOf("failed", "confirmed", "paid")
        }
}
