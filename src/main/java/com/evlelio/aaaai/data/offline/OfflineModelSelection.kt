/*
 * Defines the fixed catalog of offline text models (LLMs) and image-capable models (VLMs), and
 * which of them suit phones versus tablets. Each catalog entry pairs an id with a display name,
 * while the recommendation sets hold only ids. The per-device functions pick a set by the isTablet
 * flag and filter the catalog against it. Results therefore keep catalog order and only ever
 * contain catalog entries. The first entry of each catalog is the default selection in
 * OfflineModelStore.
 */
package com.evlelio.aaaai.data.offline

object OfflineModelSelection {

    /**
     * Order here is the order llmsForDevice returns. The first entry, llama3_2_1B_4bit, is the
     * default LLM when nothing has been saved. An id must appear here for
     * OfflineModelStore.setSelectedLLM to accept it.
     */
    val availableLLMs: List<OfflineModelItem> = listOf(
        OfflineModelItem(id = "llama3_2_1B_4bit", displayName = "Llama 3.2 1B"),
        OfflineModelItem(id = "llama3_2_3B_4bit", displayName = "Llama 3.2 3B"),
        OfflineModelItem(id = "smolLM_135M_4bit", displayName = "SmolLM 135M"),
        OfflineModelItem(id = "openelm270m4bit", displayName = "OpenELM 270M"),
        OfflineModelItem(id = "phi4bit", displayName = "Phi-2"),
        OfflineModelItem(id = "phi3_5_4bit", displayName = "Phi-3.5 Mini"),
        OfflineModelItem(id = "gemma3_1B_qat_4bit", displayName = "Gemma 3 1B"),
        OfflineModelItem(id = "gemma3n_E2B_it_lm_4bit", displayName = "Gemma 3n E2B"),
        OfflineModelItem(id = "gemma3n_E4B_it_lm_4bit", displayName = "Gemma 3n E4B"),
        OfflineModelItem(id = "qwen205b4bit", displayName = "Qwen 0.5B"),
        OfflineModelItem(id = "qwen2_5_1_5b", displayName = "Qwen 2.5 1.5B"),
        OfflineModelItem(id = "qwen3_0_6b_4bit", displayName = "Qwen3 0.6B"),
        OfflineModelItem(id = "qwen3_1_7b_4bit", displayName = "Qwen3 1.7B"),
        OfflineModelItem(id = "lille_130m_bf16", displayName = "Lille 130M"),
        OfflineModelItem(id = "lfm2_1_2b_4bit", displayName = "LFM2 1.2B"),
        OfflineModelItem(id = "smollm3_3b_4bit", displayName = "SmolLM3 3B"),
        OfflineModelItem(id = "granite3_3_2b_4bit", displayName = "Granite 3.3 2B"),
        OfflineModelItem(id = "granite_4_0_h_tiny_4bit_dwq", displayName = "Granite 4.0 Tiny"),
        OfflineModelItem(id = "exaone_4_0_1_2b_4bit", displayName = "ExaOne 1.2B"),
        OfflineModelItem(id = "ernie_45_0_3BPT_bf16_ft", displayName = "ERNIE 4.5 0.3B"),
        OfflineModelItem(id = "gemma2bQuantized", displayName = "Gemma 2B"),
        OfflineModelItem(id = "gemma_2_2b_it_4bit", displayName = "Gemma 2 2B"),
        OfflineModelItem(id = "jamba_3b", displayName = "Jamba 3B"),
        OfflineModelItem(id = "mistralNeMo4bit", displayName = "Mistral Nemo"),
        OfflineModelItem(id = "mistral7B4bit", displayName = "Mistral 7B"),
        OfflineModelItem(id = "qwen2_5_7b", displayName = "Qwen 2.5 7B"),
        OfflineModelItem(id = "qwen3_4b_4bit", displayName = "Qwen3 4B"),
        OfflineModelItem(id = "qwen3_8b_4bit", displayName = "Qwen3 8B"),
        OfflineModelItem(id = "deepSeekR1_7B_4bit", displayName = "DeepSeek R1 7B"),
        OfflineModelItem(id = "deepseek_r1_4bit", displayName = "DeepSeek R1"),
        OfflineModelItem(id = "mimo_7b_sft_4bit", displayName = "MiMo 7B"),
        OfflineModelItem(id = "llama3_1_8B_4bit", displayName = "Llama 3.1 8B"),
        OfflineModelItem(id = "llama3_8B_4bit", displayName = "Llama 3 8B"),
        OfflineModelItem(id = "qwen3_5_4b_4bit", displayName = "Qwen3.5 4B ★"),
        OfflineModelItem(id = "qwen3_5_9b_4bit", displayName = "Qwen3.5 9B ★"),
    )

    /**
     * Plays the same role as availableLLMs for image-capable models: order drives listing, the
     * first entry qwen2VL2BInstruct4Bit is the default VLM, and only these ids can be selected.
     */
    val availableVLMs: List<OfflineModelItem> = listOf(
        OfflineModelItem(id = "qwen2VL2BInstruct4Bit", displayName = "Qwen2-VL 2B"),
        OfflineModelItem(id = "qwen2_5VL3BInstruct4Bit", displayName = "Qwen2.5-VL 3B"),
        OfflineModelItem(id = "smolvlminstruct4bit", displayName = "SmolVLM 4bit"),
        OfflineModelItem(id = "smolvlm", displayName = "SmolVLM2 500M"),
        OfflineModelItem(id = "paligemma3bMix448_8bit", displayName = "PaliGemma 3B"),
        OfflineModelItem(id = "fastvlm", displayName = "FastVLM 0.5B"),
        OfflineModelItem(id = "qwen3VL4BInstruct4Bit", displayName = "Qwen3-VL 4B"),
        OfflineModelItem(id = "gemma3_4B_qat_4bit", displayName = "Gemma 3 4B VLM"),
    )

    /**
     * Ids must match catalog ids exactly, case included, because membership is a plain string
     * comparison. An LLM left out here, such as mistral7B4bit, is dropped by llmsForDevice(false).
     * qwen3_5_4b_4bit is also listed in the tablet additions, and the set union keeps it once.
     */
    val phoneRecommendedLLMIds: Set<String> = setOf(
        "llama3_2_1B_4bit", "llama3_2_3B_4bit", "smolLM_135M_4bit", "openelm270m4bit", "phi4bit", "phi3_5_4bit",
        "gemma3_1B_qat_4bit", "gemma3n_E2B_it_lm_4bit", "gemma3n_E4B_it_lm_4bit", "qwen205b4bit",
        "qwen2_5_1_5b", "qwen3_0_6b_4bit", "qwen3_1_7b_4bit",
        "lille_130m_bf16", "lfm2_1_2b_4bit", "smollm3_3b_4bit", "granite3_3_2b_4bit",
        "granite_4_0_h_tiny_4bit_dwq", "exaone_4_0_1_2b_4bit", "ernie_45_0_3BPT_bf16_ft",
        "gemma2bQuantized", "gemma_2_2b_it_4bit", "jamba_3b",
        "qwen3_5_4b_4bit",
    )

    // Tablets get everything recommended for phones plus larger LLMs
    val tabletRecommendedLLMIds: Set<String> = phoneRecommendedLLMIds + setOf(
        "gemma_2_9b_it_4bit", "mistralNeMo4bit", "mistral7B4bit", "qwen2_5_7b",
        "qwen3_4b_4bit", "qwen3_8b_4bit", "deepSeekR1_7B_4bit", "deepseek_r1_4bit", "mimo_7b_sft_4bit",
        "llama3_1_8B_4bit", "llama3_8B_4bit", "qwen3_5_4b_4bit", "qwen3_5_9b_4bit",
    )

    /**
     * Holds every catalog VLM except qwen3VL4BInstruct4Bit, which only the tablet set adds.
     */
    val phoneRecommendedVLMIds: Set<String> = setOf(
        "qwen2VL2BInstruct4Bit", "qwen2_5VL3BInstruct4Bit", "smolvlminstruct4bit", "smolvlm",
        "paligemma3bMix448_8bit", "fastvlm",
        "gemma3_4B_qat_4bit",
    )

    // Tablets get everything recommended for phones plus a larger VLM
    val tabletRecommendedVLMIds: Set<String> = phoneRecommendedVLMIds + setOf(
        "qwen3VL4BInstruct4Bit",
    )

    /** Returns the LLMs recommended for this kind of device. */
    fun llmsForDevice(isTablet: Boolean): List<OfflineModelItem> {
        // The tablet set is a superset of the phone set, so switching isTablet from false to true
        // can only add entries.
        val allowed = if (isTablet) tabletRecommendedLLMIds else phoneRecommendedLLMIds
        // filter walks the catalog, not the set, so the result follows catalog order and an id in
        // the set but not in the catalog contributes nothing. For example, isTablet=false keeps
        // llama3_2_1B_4bit and drops mistral7B4bit.
        return availableLLMs.filter { it.id in allowed }
    }

    /** Returns the VLMs recommended for this kind of device. */
    fun vlmsForDevice(isTablet: Boolean): List<OfflineModelItem> {
        // With isTablet=true every catalog VLM passes; with false only qwen3VL4BInstruct4Bit is
        // dropped.
        val allowed = if (isTablet) tabletRecommendedVLMIds else phoneRecommendedVLMIds
        return availableVLMs.filter { it.id in allowed }
    }

    /**
     * These checks test set membership only and never consult the catalog, so they answer for any
     * string.
     */
    fun isLLMRecommendedForPhone(id: String): Boolean = id in phoneRecommendedLLMIds
    fun isVLMRecommendedForPhone(id: String): Boolean = id in phoneRecommendedVLMIds
    fun isLLMRecommendedForTablet(id: String): Boolean = id in tabletRecommendedLLMIds
    fun isVLMRecommendedForTablet(id: String): Boolean = id in tabletRecommendedVLMIds
}
