/*
 * Holds one catalog entry: an id, a display title and a route.
 */
package com.evlelio.aaaai.data.mcp

data class ProductSurfaceItem(val id: String, val title: String, val route: String)
