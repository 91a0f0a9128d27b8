/*
 * Gathers the six platinum form fields, held in shared Compose state, into a KYC map and asks the
 * view model to issue a "physical" platinum SBP item with it.
 */
package com.evlelio.aaaai.ui

import androidx.compose.runtime.MutableState
import java.util.Locale

internal class IssuePhysicalSbp(
    private val viewModel: AgiCardsViewModel,
    private val platName: MutableState<String>,
    private val platPhone: MutableState<String>,
    private val platCountry: MutableState<String>,
    private val platCity: MutableState<String>,
    private val platPostal: MutableState<String>,
    private val platAddress: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        // Values are read at call time, so the latest typed text is sent. Only the country is
        // changed: it is upper-cased with Locale.ROOT, so "ru" becomes "RU" whatever the device
        // locale is.
        val kycData = mapOf(
            "full_name" to platName.value,
            "phone" to platPhone.value,
            "country" to platCountry.value.uppercase(Locale.ROOT),
            "city" to platCity.value,
            "postal_code" to platPostal.value,
            "address_line" to platAddress.value
        )
        viewModel.issuePlatinumSBP("physical", kycData)
    }
}
