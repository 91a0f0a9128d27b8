/*
 * Holds optional platform-wide settings that Gson maps from snake_case JSON keys onto camelCase
 * Kotlin properties through the @SerializedName annotations.
 */
package com.evlelio.aaaai.data.api

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable and defaults to null, so a key missing from the JSON stays null
 * instead of becoming false or zero, and readers must treat null as unset rather than as disabled.
 * Because every constructor parameter has a default, Kotlin also emits a no-argument constructor
 * that Gson can use. With Gson's default settings, null properties are left out when an instance
 * is serialized.
 */
data class PlatformSettings(
    @SerializedName("enabled_experts") val enabledExperts: String? = null,
    @SerializedName("expert_scale_threshold") val expertScaleThreshold: Int? = null,
    @SerializedName("auto_scale_experts") val autoScaleExperts: Boolean? = null,
    @SerializedName("cognitive_scaling") val cognitiveScaling: Boolean? = null,
    @SerializedName("dynamic_experts") val dynamicExperts: Boolean? = null,
    @SerializedName("experts_enabled") val expertsEnabled: Boolean? = null,
    @SerializedName("expert_question_scaling") val expertQuestionScaling: Boolean? = null,
    @SerializedName("dynamic_expert_provider") val dynamicExpertProvider: String? = null,
    @SerializedName("dynamic_expert_model") val dynamicExpertModel: String? = null,
    @SerializedName("chat_web_search_enabled") val chatWebSearchEnabled: Boolean? = null,
    @SerializedName("planner_provider") val plannerProvider: String? = null,
    @SerializedName("planner_model") val plannerModel: String? = null,
    @SerializedName("answer_verifier_enabled") val answerVerifierEnabled: Boolean? = null,
    @SerializedName("answer_verifier_provider") val answerVerifierProvider: String? = null,
    @SerializedName("answer_verifier_model") val answerVerifierModel: String? = null,
    @SerializedName("unify_experts_enabled") val unifyExpertsEnabled: Boolean? = null,
    @SerializedName("unify_provider") val unifyProvider: String? = null,
    @SerializedName("unify_model") val unifyModel: String? = null,
    @SerializedName("debate_critique_enabled") val debateCritiqueEnabled: Boolean? = null,
    @SerializedName("debate_critique_provider") val debateCritiqueProvider: String? = null,
    @SerializedName("debate_critique_model") val debateCritiqueModel: String? = null,
    @SerializedName("expert_strict_schema_enabled") val expertStrictSchemaEnabled: Boolean? = null,
)
