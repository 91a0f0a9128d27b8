package com.evlelio.aaaai.data

object AppConfig {
    /**
     * Mutable at runtime. The const below is inlined, so its later declaration is fine here.
     */
    var baseUrl: String = DEFAULT_BASE_URL

    // Fallback backend; can be overridden at runtime.
    const val DEFAULT_BASE_URL = "https://web.backend.example"
}
