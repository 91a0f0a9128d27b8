/*
 * Describes one provider by id and name; its availability may be absent.
 */
package com.evlelio.aaaai.data.api

data class ProviderItem(
    val id: String,
    val name: String,
    val available: Boolean? = null
)
