/*
 * Persists the chosen offline LLM and VLM and the ids of downloaded models in a private
 * SharedPreferences file, and exposes the selections as StateFlows. Each selection starts from the
 * saved value, or from the first catalog entry in OfflineModelSelection if none is saved. The
 * setters accept only catalog ids and update the flow before writing. Downloaded-state changes
 * rewrite a whole string set and bump downloadStateVersion, so observers can re-query
 * isLLMDownloaded or isVLMDownloaded.
 */
package com.evlelio.aaaai.data.offline

import android.content.Context
import android.content.SharedPreferences
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Stores selected LLM/VLM ids and which models are downloaded.
 */
class OfflineModelStore(context: Context) {
    private val prefs: SharedPreferences = context.applicationContext.getSharedPreferences("offline_models", Context.MODE_PRIVATE)
    private val keySelectedLLM = "offline_selected_llm_id"
    private val keySelectedVLM = "offline_selected_vlm_id"
    private val keyDownloadedLLMs = "offline_downloaded_llms"
    private val keyDownloadedVLMs = "offline_downloaded_vlms"

    /**
     * A saved id is used as-is. The catalog's first LLM becomes the initial value only when the
     * key is absent.
     */
    private val _selectedLLMId = MutableStateFlow(
        prefs.getString(keySelectedLLM, null) ?: OfflineModelSelection.availableLLMs.first().id
    )
    val selectedLLMId: StateFlow<String> = _selectedLLMId.asStateFlow()

    private val _selectedVLMId = MutableStateFlow(
        prefs.getString(keySelectedVLM, null) ?: OfflineModelSelection.availableVLMs.first().id
    )
    val selectedVLMId: StateFlow<String> = _selectedVLMId.asStateFlow()

    /**
     * toSet copies the result, so edits never touch the set SharedPreferences returned, which must
     * not be modified. A missing key gives an empty set.
     */
    private fun downloadedSet(key: String): Set<String> = prefs.getStringSet(key, null)?.toSet() ?: emptySet()

    private fun saveDownloadedSet(key: String, set: Set<String>) {
        prefs.edit().putStringSet(key, set).apply()
    }

    // Incremented on every change to the downloaded sets so observers can refresh
    private val _downloadStateVersion = MutableStateFlow(0)
    /**
     * Starts at 0 for each store instance and is not persisted.
     */
    val downloadStateVersion: StateFlow<Int> = _downloadStateVersion.asStateFlow()

    fun isLLMDownloaded(modelId: String): Boolean = downloadedSet(keyDownloadedLLMs).contains(modelId)

    fun isVLMDownloaded(modelId: String): Boolean = downloadedSet(keyDownloadedVLMs).contains(modelId)

    fun setLLMDownloaded(modelId: String, downloaded: Boolean) {
        // This is a read-modify-write on a fresh copy. The counter below increases even when
        // nothing changed; for example, removing an id that is not present still moves the version
        // from 3 to 4.
        val set = downloadedSet(keyDownloadedLLMs).toMutableSet()
        if (downloaded) set.add(modelId) else set.remove(modelId)
        saveDownloadedSet(keyDownloadedLLMs, set)
        _downloadStateVersion.value += 1
    }

    fun setVLMDownloaded(modelId: String, downloaded: Boolean) {
        val set = downloadedSet(keyDownloadedVLMs).toMutableSet()
        if (downloaded) set.add(modelId) else set.remove(modelId)
        saveDownloadedSet(keyDownloadedVLMs, set)
        _downloadStateVersion.value += 1
    }

    fun setSelectedLLM(id: String) {
        // Unknown ids are ignored silently, leaving both the flow and the saved value unchanged.
        if (OfflineModelSelection.availableLLMs.any { it.id == id }) {
            _selectedLLMId.value = id
            // apply writes to disk asynchronously, but the flow already holds the new id.
            prefs.edit().putString(keySelectedLLM, id).apply()
        }
    }

    fun setSelectedVLM(id: String) {
        if (OfflineModelSelection.availableVLMs.any { it.id == id }) {
            _selectedVLMId.value = id
            prefs.edit().putString(keySelectedVLM, id).apply()
        }
    }

    /**
     * Compares against the in-memory selection, which reflects a setter call immediately.
     */
    fun isLLMInUse(id: String): Boolean = _selectedLLMId.value == id
    fun isVLMInUse(id: String): Boolean = _selectedVLMId.value == id
}
