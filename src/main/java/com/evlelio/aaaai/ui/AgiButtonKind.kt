/*
 * Declares an enum with exactly three constants naming button kinds.
 */
package com.evlelio.aaaai.ui

enum class AgiButtonKind { Secondary, Primary, Danger }
