/*
 * Builds a lazy-list body with one card per created expert id. Each card reads its detail from the
 * dynamicExpertsList map, so a missing entry passes null to ExpertCardContent. The editing-id and
 * delete-confirmation states are handed to each card and are not changed here.
 */
package com.evlelio.aaaai.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.evlelio.aaaai.data.api.DynamicExpertDetail

internal class ViewCreatedExpertsListContent(
    private val createdExperts: List<String>,
    private val dynamicExpertsList: State<Map<String, DynamicExpertDetail>>,
    private val editingExpertId: MutableState<String?>,
    private val uiLang: String,
    private val confirmDeleteId: MutableState<String?>
) : (LazyListScope) -> Unit {
  override fun invoke(scope: LazyListScope) {
    // One card per created expert id, showing its details if known
    scope.items(createdExperts) { id ->
      val expert: DynamicExpertDetail? = dynamicExpertsList.value[id]
      // The map is read inside each item's content, so an item recomposes when the map state
      // changes; the card background is surfaceVariant at 60% opacity.
      Surface(
          shape = BrandPalette.cardShape,
          color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.6F),
          content = { ExpertCardContent(id, expert, editingExpertId, uiLang, confirmDeleteId) })
    }
  }
}
