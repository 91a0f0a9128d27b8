/*
 * Checks the offline model catalogues and the per-device filters over them. Tablets get the whole
 * LLM and VLM catalogues; phones get a subset kept in catalogue order. The recommendation checks
 * are exact, case-sensitive id lookups in separate phone, tablet, LLM and VLM sets.
 */
package com.evlelio.aaaai.data.offline

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class OfflineModelSelectionTest {

    /**
     * Alias for the object, so the assertions stay short.
     */
    private val sel = OfflineModelSelection

    @Test
    fun catalogueIdsAreUniqueAndNonEmpty() {
        listOf(sel.availableLLMs, sel.availableVLMs).forEach { catalogue ->
            assertTrue(catalogue.isNotEmpty())
            // Ids are unique only if the set of ids is as large as the list.
            assertEquals(catalogue.size, catalogue.map { it.id }.toSet().size)
        }
    }

    @Test
    fun llmsForDeviceFiltersTheCatalogueInItsOrder() {
        val phone = sel.llmsForDevice(isTablet = false)
        val tablet = sel.llmsForDevice(isTablet = true)
        // Tablets receive the full LLM catalogue.
        assertEquals(sel.availableLLMs, tablet)
        assertTrue(phone.size < tablet.size)
        // Phone entries keep catalogue order.
        val indexes = phone.map { sel.availableLLMs.indexOf(it) }
        // The phone list keeps catalogue order only if its catalogue indexes are already
        // ascending.
        assertEquals(indexes.sorted(), indexes)
        assertTrue(phone.all { sel.isLLMRecommendedForPhone(it.id) })
        // mistral7B4bit is in the catalogue but left out of the phone list.
        assertFalse(phone.any { it.id == "mistral7B4bit" })
        // An id that is only in the tablet set, not the catalogue, is not added.
        assertTrue(sel.isLLMRecommendedForTablet("gemma_2_9b_it_4bit"))
        assertFalse(tablet.any { it.id == "gemma_2_9b_it_4bit" })
    }

    @Test
    fun vlmsForDeviceLeavesOnlyTheLargeVlmToTablets() {
        val phone = sel.vlmsForDevice(isTablet = false)
        val tablet = sel.vlmsForDevice(isTablet = true)
        assertEquals(sel.availableVLMs, tablet)
        // Phones get every VLM except qwen3VL4BInstruct4Bit, in the same order.
        assertEquals(sel.availableVLMs.filterNot { it.id == "qwen3VL4BInstruct4Bit" }, phone)
    }

    @Test
    fun recommendationChecksAreExactCaseSensitiveLookups() {
        assertTrue(sel.isLLMRecommendedForPhone("llama3_2_1B_4bit"))
        // Changing the case of an id makes the lookup fail.
        assertFalse(sel.isLLMRecommendedForPhone("LLAMA3_2_1B_4BIT"))
        // qwen3_8b_4bit is recommended for tablets only.
        assertFalse(sel.isLLMRecommendedForPhone("qwen3_8b_4bit"))
        assertTrue(sel.isLLMRecommendedForTablet("qwen3_8b_4bit"))
        assertFalse(sel.isVLMRecommendedForPhone("qwen3VL4BInstruct4Bit"))
        assertTrue(sel.isVLMRecommendedForTablet("qwen3VL4BInstruct4Bit"))
        // LLM and VLM sets are separate.
        assertFalse(sel.isVLMRecommendedForTablet("llama3_2_1B_4bit"))
    }
}
