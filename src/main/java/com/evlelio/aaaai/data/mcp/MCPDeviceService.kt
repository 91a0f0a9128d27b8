package com.evlelio.aaaai.data.mcp

import android.content.Context
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * The device's tool host ("MCP device"): while the app is in the foreground it offers
 * ProductSurfaceCatalog's surfaces as device tools and runs a call through
 * ProductSurfaceChatBridge. In the background it offers none.
 */
class MCPDeviceService(@Suppress("UNUSED_PARAMETER") context: Context) {
    private val _tools = MutableStateFlow<List<ProductSurfaceItem>>(emptyList())
    val tools: StateFlow<List<ProductSurfaceItem>> = _tools.asStateFlow()

    fun resume() {
        _tools.value = ProductSurfaceCatalog.all
    }

    fun stop() {
        _tools.value = emptyList()
    }

    /** Runs the tool with this id; a stopped host or an unknown id runs nothing and gives null. */
    suspend fun call(id: String, action: String? = null, jsonBody: String? = null): String? {
        val item = _tools.value.firstOrNull { it.id == id } ?: return null
        return ProductSurfaceChatBridge.invoke(item.route, action, jsonBody)
    }
}
