package com.evlelio.aaaai.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import java.util.Locale

internal class IssuePhysicalSbp(
    private val viewModel: AgiCardsViewModel,
    private val platNameDelegate: MutableState<String>,
    private val platPhoneDelegate: MutableState<String>,
    private val platCountryDelegate: MutableState<String>,
    private val platCityDelegate: MutableState<String>,
    private val platPostalDelegate: MutableState<String>,
    private val platAddressDelegate: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        val platName by platNameDelegate
        val platPhone by platPhoneDelegate
        val platCountry by platCountryDelegate
        val platCity by platCityDelegate
        val platPostal by platPostalDelegate
        val platAddress by platAddressDelegate
        // Values go in as typed, without trimming or validation, so blank fields pass through.
        val kycData = mapOf(
            "full_name" to platName,
            "phone" to platPhone,
            "country" to platCountry.uppercase(Locale.ROOT),
            "city" to platCity,
            "postal_code" to platPostal,
            "address_line" to platAddress
        )
        viewModel.issuePlatinumSBP("physical", kycData)
    }
}
