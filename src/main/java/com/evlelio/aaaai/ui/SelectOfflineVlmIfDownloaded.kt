/*
 * Click callback that makes the held item the selected vision model in the store, but only after
 * the store reports it as downloaded.
 */
package com.evlelio.aaaai.ui

import com.evlelio.aaaai.data.offline.OfflineModelItem
import com.evlelio.aaaai.data.offline.OfflineModelStore

internal class SelectOfflineVlmIfDownloaded(
  private val store: OfflineModelStore,
  private val item: OfflineModelItem
) : () -> Unit {
  override fun invoke() {
    // When the item is not downloaded, nothing happens, so the current selection stays as it was.
    if (store.isVLMDownloaded(item.id)) {
      store.setSelectedVLM(item.id)
    }
  }
}
