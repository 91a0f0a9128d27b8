/*
 * Click callback that starts downloading the held item's model through the view model by id, with
 * the second flag set to false.
 */
package com.evlelio.aaaai.ui

import com.evlelio.aaaai.data.offline.OfflineModelItem

internal class OfflineModelDownload(
  private val viewModel: MainViewModel,
  private val item: OfflineModelItem
) : () -> Unit {
  override fun invoke() = viewModel.startOfflineModelDownload(item.id, false)
}
