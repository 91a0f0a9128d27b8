/*
 * Describes the reply to a user access check: a status, whether access is allowed, trial end, days
 * left and subscription status.
 */
package com.evlelio.aaaai.data.api

import com.google.gson.annotations.SerializedName

data class UserAccessResponse(
    val status: String,
    val allowed: Boolean? = null,
    @SerializedName("trial_ends_at") val trialEndsAt: String? = null,
    @SerializedName("days_left") val daysLeft: Int? = null,
    @SerializedName("subscription_status") val subscriptionStatus: String? = null
)
