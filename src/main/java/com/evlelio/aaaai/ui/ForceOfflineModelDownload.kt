/*
 * Click callback that asks the view model to start downloading the held item's model by its id,
 * passing true as the second flag.
 */
package com.evlelio.aaaai.ui

import com.evlelio.aaaai.data.offline.OfflineModelItem

internal class ForceOfflineModelDownload(
  private val viewModel: MainViewModel,
  private val item: OfflineModelItem
) : () -> Unit {
  override fun invoke() = viewModel.startOfflineModelDownload(item.id, true)
}
