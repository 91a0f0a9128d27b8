/*
 * Checks L10n.t: a key gives English text unless the language lowercases to exactly "ru", an
 * unknown key comes back as given, and the text keeps its placeholders for String.format.
 */
package com.evlelio.aaaai.ui

import org.junit.Assert.assertEquals
import org.junit.Test

class L10nTest {

    @Test
    fun languageIsRussianOnlyWhenItLowercasesToRu() {
        assertEquals("Save", L10n.t("save"))
        assertEquals("Save", L10n.t("save", "en"))
        assertEquals("Сохранить", L10n.t("save", "ru"))
        assertEquals("Сохранить", L10n.t("save", "RU"))
        // Region tags, padding, three-letter codes, empty and other languages give English, so the
        // language is neither trimmed nor prefix-matched.
        listOf("ru-RU", "ru_RU", " ru", "rus", "", "de").forEach {
            assertEquals(it, "Save", L10n.t("save", it))
        }
    }

    @Test
    fun unknownKeysComeBackUnchangedAndMatchingIsExact() {
        assertEquals("no_such_key", L10n.t("no_such_key", "ru"))
        // Keys are case-sensitive and untrimmed, so "Edit" and "edit " miss and come back
        // unchanged.
        assertEquals("Edit", L10n.t("Edit", "ru"))
        assertEquals("edit ", L10n.t("edit ", "ru"))
        assertEquals("", L10n.t("", "en"))
    }

    @Test
    fun languageNeutralEntriesAndFormatPlaceholdersSurviveInBothLanguages() {
        listOf("en", "ru").forEach { lang ->
            assertEquals("OK", L10n.t("ok", lang))
            assertEquals("English", L10n.t("english", lang))
        }
        assertEquals("Current: openai / gpt", L10n.t("current_provider_model").format("openai", "gpt"))
        assertEquals("Текущее: openai / gpt", L10n.t("current_provider_model", "ru").format("openai", "gpt"))
        assertEquals("Trial ends in 3 days. Subscribe to keep access.", L10n.t("subscription_reminder_banner").format(3))
    }
}
