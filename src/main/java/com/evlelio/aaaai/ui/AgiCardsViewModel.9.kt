package com.evlelio.aaaai.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.evlelio.aaaai.data.api.SBPIssueCardRequest
import com.evlelio.aaaai.data.api.SBPStatusResponse
import com.evlelio.aaaai.data.api.SpendInsightsResponse
import com.evlelio.aaaai.data.api.WalletReportItem
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class AgiCardsViewModel(application: Application) : AndroidViewModel(application) {
    private val _reports = MutableStateFlow<List<WalletReportItem>>(emptyList())
    private val _reportsFrom = MutableStateFlow("")
    private val _reportsTo = MutableStateFlow("")
    private val _reportsNote = MutableStateFlow("")
    private val _reportsLoading = MutableStateFlow(false)

    private val _spendInsights = MutableStateFlow<SpendInsightsResponse?>(null)
    private val _analyticsLoading = MutableStateFlow(false)
    private val _sbpStatus = MutableStateFlow<SBPStatusResponse?>(null)
    private val _platinumLoading = MutableStateFlow(false)
    private val _sbpKycUrl = MutableStateFlow<String?>(null)
    private val _error = MutableStateFlow("")

    /**
     * Failure here clears the status instead of setting _error, so a failed status check shows as
     * no status rather than as an error message.
     */
    fun loadSBPStatus() {
        _platinumLoading.value = true
        viewModelScope.launch {
            try {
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
                _sbpKycUrl.value = kyc.body()?.kyc?.kycUrl
                // Status is fetched again after KYC starts so the screen reflects the new KYC
                // state; a missing body leaves _sbpKycUrl null.
                _sbpStatus.value = api().service.getSBPStatus().body()
            } catch (e: Exception) {
                _error.value = friendly(e.message)
            } finally {
                _platinumLoading.value = false
            }
        }
    }

    fun issuePlatinumSBP(kind: String, shipping: Map<String, String>? = null) {
        // Set before launch so observers see loading at once; finally clears it on both success
        // and failure.
        _platinumLoading.value = true
        viewModelScope.launch {
            try {
                // Any kind other than "physical" sends a virtual request, and a null shipping map
                // sends null names.
                val issueRequest = if (kind == "physical") {
                    SBPIssueCardRequest(
                        type = "physical",
                        firstName = shipping?.get("firstName"),
                        lastName = shipping?.get("lastName"),
                        subTitle = shipping?.get("subTitle")
                    )
                } else {
                    SBPIssueCardRequest(type = "virtual")
                }
                val response = api().service.issueSBPCard(issueRequest)
                val cards = response.body()?.cards.orEmpty()
                // An empty or missing card list keeps the current cards and selection unchanged.
                if (cards.isNotEmpty()) {
                    // This replaces the whole card list with the issued cards. The type stored is
                    // kind as passed, even when the request went out as virtual.
                    _cards.value = cards.map { c ->
                        AgiCardInfo(
                            id = c.id,
                            last4 = c.last4,
                            network = "Stablecard",
                            type = kind,
                            status = c.status,
                            currency = "USD",
                            postReady = false
                        )
                    }
                    _selectedCardId.value = cards.firstOrNull()?.id
                }
                // Status is refreshed whether or not any cards came back.
                _sbpStatus.value = api().service.getSBPStatus().body()
            } catch (e: Exception) {
                _error.value = friendly(e.message)
            } finally {
                _platinumLoading.value = false
            }
        }
    }

    fun clearSBPKycUrl() {
        _sbpKycUrl.value = null
    }

    fun loadSpendInsights(lang: String) {
        _analyticsLoading.value = true
        viewModelScope.launch {
            try {
                val response = api().service.getSpendInsights(period = "cards", lang = lang)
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
                // A missing body empties the list rather than keeping old reports.
                _reports.value = response?.reports ?: emptyList()
                // Keep the user's chosen range unless the server sends a non-blank one
                response?.from?.takeIf { it.isNotBlank() }?.let { _reportsFrom.value = it }
                response?.to?.takeIf { it.isNotBlank() }?.let { _reportsTo.value = it }
                // The note is cleared when absent, unlike from and to.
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

}
