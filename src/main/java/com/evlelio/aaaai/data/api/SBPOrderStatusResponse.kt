/*
 * Status reply reusing the mapping type of order creation.
 */
package com.evlelio.aaaai.data.api

data class SBPOrderStatusResponse(
    val status: String? = null,
    val mapping: SBPOrderMapping? = null
)
