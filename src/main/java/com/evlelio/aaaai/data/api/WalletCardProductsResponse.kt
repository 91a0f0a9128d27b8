/*
 * Gson envelope: a status string plus a nullable list of card products.
 */
package com.evlelio.aaaai.data.api

data class WalletCardProductsResponse(
    val status: String? = null,
    val products: List<WalletCardProduct>? = null,
)
