/*
 * Defines the app's Material 3 theme and a few branded controls built on it. Two monochrome colour
 * schemes, an Inter Tight type scale made through the type helper, and shapes from BrandPalette
 * are handed to MaterialTheme by AAAAITheme, which also recolours the system bars. The wordmark
 * and buttons read some colours straight from BrandPalette and others from
 * MaterialTheme.colorScheme. So only the scheme-based parts follow the darkTheme choice, and they
 * match these schemes only when composed inside AAAAITheme.
 */
package com.evlelio.aaaai.ui

import android.app.Activity
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.Text
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.view.WindowCompat
import com.evlelio.aaaai.R

// Monochrome colour schemes built from the BrandPalette tokens; the accent is
// the paper/ink pair rather than a hue.
private val DarkColorScheme = darkColorScheme(
    primary = BrandPalette.paper,
    onPrimary = BrandPalette.ink,
    primaryContainer = BrandPalette.mist,
    onPrimaryContainer = BrandPalette.paper,
    secondary = BrandPalette.paper,
    onSecondary = BrandPalette.ink,
    secondaryContainer = BrandPalette.surfaceRaised,
    onSecondaryContainer = BrandPalette.paper,
    tertiary = BrandPalette.textSecondary,
    onTertiary = BrandPalette.paper,
    tertiaryContainer = BrandPalette.mist,
    onTertiaryContainer = BrandPalette.paper,
    error = BrandPalette.danger,
    onError = Color.White,
    errorContainer = Color(0xFF3A0A08),
    onErrorContainer = Color(0xFFFFDAD6),
    background = BrandPalette.ink,
    onBackground = BrandPalette.paper,
    surface = BrandPalette.surface,
    onSurface = BrandPalette.paper,
    surfaceVariant = BrandPalette.surfaceRaised,
    onSurfaceVariant = BrandPalette.textSecondary,
    surfaceTint = Color.Transparent,
    inverseSurface = BrandPalette.paper,
    inverseOnSurface = BrandPalette.ink,
    inversePrimary = BrandPalette.ink,
    outline = BrandPalette.border,
    outlineVariant = BrandPalette.divider
)

/**
 * Light counterpart: ink becomes the primary fill and the outlines are low-alpha black, so borders
 * darken whatever surface lies beneath them. inversePrimary flips to paper to mirror the dark
 * scheme.
 */
private val LightColorScheme = lightColorScheme(
    primary = BrandPalette.ink,
    onPrimary = Color.White,
    primaryContainer = Color(0xFFE5E5EA),
    onPrimaryContainer = BrandPalette.ink,
    secondary = BrandPalette.ink,
    onSecondary = Color.White,
    secondaryContainer = Color(0xFFF2F2F7),
    onSecondaryContainer = BrandPalette.ink,
    tertiary = Color(0xFF6C6C70),
    onTertiary = Color.White,
    tertiaryContainer = Color(0xFFE5E5EA),
    onTertiaryContainer = BrandPalette.ink,
    error = Color(0xFFB3261E),
    onError = Color.White,
    errorContainer = Color(0xFFF9DEDC),
    onErrorContainer = Color(0xFF410E0B),
    background = Color(0xFFF7F7F4),
    onBackground = BrandPalette.ink,
    surface = Color.White,
    onSurface = BrandPalette.ink,
    surfaceVariant = Color(0xFFF2F2F7),
    onSurfaceVariant = Color(0xFF6C6C70),
    surfaceTint = Color.Transparent,
    inverseSurface = BrandPalette.ink,
    inverseOnSurface = Color.White,
    inversePrimary = BrandPalette.paper,
    outline = Color(0x14000000),
    outlineVariant = Color(0x12000000)
)

// ---------------------------------------------------------------------------
// Typography — Inter Tight, one font resource per weight.
// ---------------------------------------------------------------------------
private val BrandFont = FontFamily(
    Font(R.font.inter_tight_light, FontWeight.Light),
    Font(R.font.inter_tight_regular, FontWeight.Normal),
    Font(R.font.inter_tight_medium, FontWeight.Medium),
    Font(R.font.inter_tight_semibold, FontWeight.SemiBold)
)

/**
 * Each entry is type(size sp, line height sp, weight, tracking sp). The three display styles use
 * the Light weight. Body styles take the defaults of Normal weight and zero tracking, so they
 * differ only in size and line height.
 */
private val BrandTypography = Typography(
    displayLarge = type(56, 60, FontWeight.Light, -2f),
    displayMedium = type(44, 48, FontWeight.Light, -1.4f),
    displaySmall = type(36, 40, FontWeight.Light, -1f),
    headlineLarge = type(34, 40, FontWeight.Bold, -1.1f),
    headlineMedium = type(28, 34, FontWeight.SemiBold, -0.7f),
    headlineSmall = type(22, 28, FontWeight.SemiBold, -0.4f),
    titleLarge = type(22, 28, FontWeight.SemiBold, -0.3f),
    titleMedium = type(17, 24, FontWeight.SemiBold),
    titleSmall = type(15, 20, FontWeight.Medium),
    bodyLarge = type(16, 24),
    bodyMedium = type(14, 21),
    bodySmall = type(13, 18),
    labelLarge = type(15, 20, FontWeight.Medium),
    labelMedium = type(13, 18, FontWeight.Medium),
    labelSmall = type(11, 16, FontWeight.Medium, 0.2f)
)

/**
 * Every unit is sp, tracking included. For example, type(56, 60, FontWeight.Light, -2f) gives 56sp
 * Inter Tight Light text on 60sp lines, with each character pulled 2sp closer to the next.
 */
private fun type(
    size: Int,
    line: Int,
    weight: FontWeight = FontWeight.Normal,
    tracking: Float = 0f
) = TextStyle(
    fontFamily = BrandFont,
    fontWeight = weight,
    fontSize = size.sp,
    lineHeight = line.sp,
    letterSpacing = tracking.sp
)

/**
 * The wordmark "A|A|A" with light-weight bars, optionally followed by a
 * smaller "AI".
 */
@Composable
fun BrandWordmark(
    modifier: Modifier = Modifier,
    size: TextUnit = 26.sp,
    showAI: Boolean = false
) {
    // The empty clearAndSetSemantics block drops the wordmark's text from the accessibility tree,
    // so screen readers do not spell out the letters and bars.
    Row(
        modifier = modifier.clearAndSetSemantics { },
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.spacedBy(5.dp)
    ) {
        // The bars keep the onSurface colour of the surrounding text, but their span weight
        // overrides the Medium weight set on the Text below, so they draw thinner than the
        // letters.
        val mark = buildAnnotatedString {
            append("A")
            withStyle(SpanStyle(color = MaterialTheme.colorScheme.onSurface, fontWeight = FontWeight.Light)) { append("|") }
            append("A")
            withStyle(SpanStyle(color = MaterialTheme.colorScheme.onSurface, fontWeight = FontWeight.Light)) { append("|") }
            append("A")
        }
        // The -1sp letter spacing packs the letters and bars tightly into a single mark.
        Text(
            text = mark,
            fontSize = size,
            fontFamily = BrandFont,
            fontWeight = FontWeight.Medium,
            letterSpacing = (-1).sp,
            color = MaterialTheme.colorScheme.onSurface
        )
        // The "AI" suffix scales from the main size. At the default 26sp it is 26 × 0.43 =
        // 11.18sp. Top alignment in the Row lines it up with the top of the mark. It sets no
        // fontFamily, so its font comes from the surrounding text style.
        if (showAI) {
            Text(
                text = "AI",
                fontSize = (size.value * 0.43f).sp,
                fontWeight = FontWeight.Medium,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
    }
}

/** The circular icon button with token colours. */
@Composable
fun AgiCircleButton(
    icon: ImageVector,
    contentDescription: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    kind: AgiButtonKind = AgiButtonKind.Secondary,
    enabled: Boolean = true,
    size: Dp = 40.dp,
    iconSize: Dp = 19.dp
) {
    // The remembered source survives recomposition and is passed to clickable. Because indication
    // is null there, no ripple is drawn on press.
    val source = remember { MutableInteractionSource() }
    val pressed by source.collectIsPressedAsState()
    val scale by animateFloatAsState(
        targetValue = if (pressed) 0.94f else 1f,
        animationSpec = spring(dampingRatio = 0.5f, stiffness = 400f),
        label = "agi-circle-press"
    )
    // A disabled state wins over kind, so a disabled Primary or Danger button gets the same
    // surfaceRaised fill as a Secondary one. The else branch covers Secondary and any other kind.
    val container = when {
        !enabled -> BrandPalette.surfaceRaised
        kind == AgiButtonKind.Primary -> BrandPalette.paper
        kind == AgiButtonKind.Danger -> BrandPalette.danger
        else -> BrandPalette.surfaceRaised
    }
    // Tint follows the same precedence as the fill. Only the else branch reads from the colour
    // scheme, so a Secondary icon's tint changes with darkTheme while its BrandPalette fill does
    // not.
    val tint = when {
        !enabled -> BrandPalette.textTertiary
        kind == AgiButtonKind.Primary -> BrandPalette.ink
        kind == AgiButtonKind.Danger -> Color.White
        else -> MaterialTheme.colorScheme.onSurface
    }
    Box(
        modifier = modifier
            .size(size)
            .clip(CircleShape)
            .background(container)
            .clickable(
                interactionSource = source,
                indication = null,
                enabled = enabled,
                onClick = onClick
            )
            .then(
                if (kind == AgiButtonKind.Secondary) {
                    // Only Secondary buttons get the 0.5dp hairline ring. The clip before
                    // background is what makes the fill round.
                    Modifier.border(0.5.dp, BrandPalette.border, CircleShape)
                } else Modifier
            ),
        contentAlignment = Alignment.Center
    ) {
        // The icon carries the caller's contentDescription, so the button's accessible label comes
        // from the icon.
        Icon(icon, contentDescription = contentDescription, modifier = Modifier.size(iconSize), tint = tint)
    }
}

/** Ink-paper action button (paper fill, ink text). */
@Composable
fun AgiPrimaryButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    leading: (@Composable () -> Unit)? = null
) {
    // The button is full width and a fixed 52dp tall. When disabled, the fill drops to mist and
    // clickable ignores taps. Unlike AgiCircleButton, it keeps the default press indication.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(52.dp)
            .clip(BrandPalette.smallShape)
            .background(if (enabled) BrandPalette.paper else BrandPalette.mist)
            .clickable(enabled = enabled, onClick = onClick),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The spacer is added only when a leading slot exists, so text shown alone stays exactly
        // centred.
        leading?.invoke()
        if (leading != null) Spacer(Modifier.size(8.dp))
        Text(
            text,
            style = MaterialTheme.typography.titleSmall,
            color = if (enabled) BrandPalette.ink else BrandPalette.textSecondary
        )
    }
}

/** Quiet action button — surface fill with a hairline border. */
@Composable
fun AgiSecondaryButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    leading: (@Composable () -> Unit)? = null
) {
    // The fill and border stay the same when disabled. Only the text colour and clickability
    // change, which keeps the button's outline steady across states.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(52.dp)
            .clip(BrandPalette.smallShape)
            .background(BrandPalette.surfaceRaised)
            .border(0.5.dp, BrandPalette.border, BrandPalette.smallShape)
            .clickable(enabled = enabled, onClick = onClick),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        leading?.invoke()
        // The gap is 10dp here against 8dp in AgiPrimaryButton, so leading content sits slightly
        // further from the label.
        if (leading != null) Spacer(Modifier.size(10.dp))
        Text(
            text,
            style = MaterialTheme.typography.titleSmall,
            color = if (enabled) MaterialTheme.colorScheme.onSurface else BrandPalette.textTertiary
        )
    }
}

/**
 * The caller chooses darkTheme, and this function does no system-setting check of its own.
 * Wrapping content in it supplies the schemes, type scale and shapes that the controls above read
 * through MaterialTheme.
 */
@Composable
fun AAAAITheme(
    darkTheme: Boolean,
    content: @Composable () -> Unit
) {
    val colorScheme = if (darkTheme) DarkColorScheme else LightColorScheme
    val view = LocalView.current
    // The edit-mode guard skips the window work in layout previews. SideEffect runs after each
    // successful composition, so the bar colours follow darkTheme whenever it changes.
    if (!view.isInEditMode) {
        SideEffect {
            // If the view's context is not directly an Activity, the cast yields null and the
            // block returns early, leaving the system bars untouched.
            val window = (view.context as? Activity)?.window ?: return@SideEffect
            // statusBarColor and navigationBarColor are deprecated platform setters, so the
            // warning is suppressed where they are used. Both bars take the scheme's background
            // colour.
            @Suppress("DEPRECATION")
            window.statusBarColor = colorScheme.background.toArgb()
            @Suppress("DEPRECATION")
            window.navigationBarColor = colorScheme.background.toArgb()
            val controller = WindowCompat.getInsetsController(window, view)
            // A light appearance asks for dark bar icons, so the flags are the inverse of
            // darkTheme: dark icons on the light background, light icons on ink.
            controller.isAppearanceLightStatusBars = !darkTheme
            controller.isAppearanceLightNavigationBars = !darkTheme
        }
    }
    // The shapes go from smallest to largest corners. The three BrandPalette shapes fill the
    // small, medium and extra-large slots, and fixed 8dp and 20dp corners fill the rest.
    MaterialTheme(
        colorScheme = colorScheme,
        shapes = Shapes(
            extraSmall = RoundedCornerShape(8.dp),
            small = BrandPalette.smallShape,
            medium = BrandPalette.cardShape,
            large = RoundedCornerShape(20.dp),
            extraLarge = BrandPalette.largeShape
        ),
        typography = BrandTypography,
        content = content
    )
}
