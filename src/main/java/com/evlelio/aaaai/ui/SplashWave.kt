/*
 * Draws animated chrome-like wave strands on a Compose Canvas, used both as a steady backdrop and
 * as a timed splash overlay with a fading wordmark. Both composables turn frame callbacks into
 * elapsed seconds `t` and pass it, with an intensity envelope, to `drawChromeWaves`, which paints
 * a radial glow and 26 stroked sine paths. The splash also calls `SplashVibration.ramp`, ramps the
 * envelope in and then lets it tail off, and calls `onFinished` after a fixed delay. When the
 * system animator duration scale is zero, the amplitude is held low and the splash ends sooner.
 */
package com.evlelio.aaaai.ui

import android.content.Context
import android.provider.Settings
import androidx.compose.animation.core.withInfiniteAnimationFrameNanos
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.evlelio.aaaai.R
import kotlinx.coroutines.delay
import kotlin.math.PI
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sin

@Composable
fun ChromeWaveBackdrop(modifier: Modifier = Modifier, dim: Float = 0.8f) {
    val context = LocalContext.current
    // Read once and kept by `remember`, so a settings change while this is on screen is not picked
    // up.
    val reduced = remember { animationsDisabled(context) }
    var t by remember { mutableFloatStateOf(0f) }
    LaunchedEffect(Unit) {
        val start = System.nanoTime()
        while (true) {
            // `t` is seconds since the effect started. The loop ends only when the effect leaves
            // composition, so the waves keep moving even when `reduced` is true.
            withInfiniteAnimationFrameNanos { now -> t = (now - start) / 1_000_000_000f }
        }
    }
    // The envelope here is a constant, 0.3 or 0.62, so the backdrop never ramps up the way the
    // splash does.
    Canvas(modifier.fillMaxSize()) { drawChromeWaves(t, if (reduced) 0.3f else 0.62f, dim) }
}

@Composable
fun SplashWaveOverlay(onFinished: () -> Unit) {
    val context = LocalContext.current
    val reduced = remember { animationsDisabled(context) }
    var t by remember { mutableFloatStateOf(0f) }

    LaunchedEffect(Unit) {
        // The vibration runs only when animations are on, and it starts before the time origin is
        // taken.
        if (!reduced) SplashVibration.ramp(context)
        val start = System.nanoTime()
        while (true) {
            withFrameNanos { now -> t = (now - start) / 1_000_000_000f }
        }
    }
    LaunchedEffect(Unit) {
        // The key is `Unit`, so `onFinished` is called at most once per composition: after 850 ms
        // when reduced, otherwise after 2450 ms.
        delay(if (reduced) 850 else SPLASH_DURATION_MS)
        onFinished()
    }

    // Fade-in begins at t=0.65 s and completes at t=1.5 s. For example, t=1.075 gives x=0.5, which
    // `smoothstep` maps to alpha 0.5.
    val wordmarkAlpha = if (reduced) 1f else smoothstep(
        (min(1f, max(0f, (t - 0.65f) / 0.85f))),
    )

    Box(
        Modifier
            .fillMaxSize()
            .background(Color.Black)
            .clearAndSetSemantics { },
    ) {
        Canvas(Modifier.fillMaxSize()) {
            drawChromeWaves(t, envelope(t, reduced), 1f)
        }
        SplashWordmark(wordmarkAlpha, Modifier.align(Alignment.Center))
    }
}

@Composable
private fun SplashWordmark(alpha: Float, modifier: Modifier = Modifier) {
    // Grows from 92% to full size as alpha goes from 0 to 1, so the wordmark settles in while it
    // fades.
    val scale = 0.92f + alpha * 0.08f
    Row(
        modifier = modifier
            .graphicsLayer {
                this.alpha = alpha
                scaleX = scale
                scaleY = scale
            }
            .clearAndSetSemantics { },
        horizontalArrangement = Arrangement.spacedBy(5.dp),
        verticalAlignment = Alignment.Top,
    ) {
        Text(
            text = buildAnnotatedString {
                append("A")
                // The two separators use the lighter silver at light weight, setting them apart
                // from the three letters.
                withStyle(SpanStyle(color = SplashSilver, fontWeight = FontWeight.Light)) { append("|") }
                append("A")
                withStyle(SpanStyle(color = SplashSilver, fontWeight = FontWeight.Light)) { append("|") }
                append("A")
            },
            color = Color(0xFFF7F7F4),
            fontSize = 30.sp,
            fontWeight = FontWeight.Medium,
            fontFamily = SplashFont,
            letterSpacing = (-1).sp,
        )
        Text(
            "AI",
            color = SplashSilver,
            fontSize = 11.5.sp,
            fontWeight = FontWeight.SemiBold,
            fontFamily = SplashFont,
        )
    }
}

private const val SPLASH_DURATION_MS = 2450L
private const val RAMP_MS = 1900f
private val SplashSilver = Color(0xFFD9D9D9)
private val GlowSilver = Color(0xFFE6E6E6)
private val SplashFont = FontFamily(
    Font(R.font.inter_tight_medium, FontWeight.Medium),
    Font(R.font.inter_tight_semibold, FontWeight.SemiBold),
)

/**
 * Rises through `smoothstep` over the first 1.9 s. After 2.1 s it falls by 0.55 per second, down
 * to a floor of 0.72 reached at about t=2.61. For example, t=2.45 gives 1 − 0.35 × 0.55 ≈ 0.81.
 */
private fun envelope(t: Float, reduced: Boolean): Float =
    if (reduced) 0.32f
    else smoothstep(min(1f, max(0f, t / (RAMP_MS / 1000f)))) *
        max(0.72f, if (t > 2.1f) 1f - (t - 2.1f) * 0.55f else 1f)

/**
 * Maps 0→0, 0.5→0.5 and 1→1 with zero slope at both ends. Callers clamp x into [0,1] before
 * calling.
 */
private fun smoothstep(x: Float): Float = x * x * (3f - 2f * x)

private fun animationsDisabled(context: Context): Boolean =
    try {
        // A missing setting falls back to 1f, meaning animations are on. Only an exact 0 counts as
        // disabled.
        Settings.Global.getFloat(
            context.contentResolver,
            Settings.Global.ANIMATOR_DURATION_SCALE,
            1f,
        ) == 0f
    } catch (_: Exception) {
        // Any failure to read the setting is treated as animations enabled.
        false
    }

private fun DrawScope.drawChromeWaves(t: Float, envelope: Float, dim: Float) {
    val cx = size.width / 2f
    // The strands fan out from a node at 34% of the height. The peak wave amplitude is 7.5% of the
    // height, scaled by the envelope.
    val nodeY = size.height * 0.34f
    val maxA = size.height * 0.075f

    if (envelope > 0.01f) {
        val hotCenter = Offset(cx, nodeY)
        // The glow radius grows from 24% of the width at envelope 0 to 54% at envelope 1. Its
        // alpha also scales with envelope and dim.
        val radius = size.width * (0.24f + envelope * 0.30f)
        drawCircle(
            brush = Brush.radialGradient(
                0f to GlowSilver.copy(alpha = 0.26f * envelope * dim),
                0.45f to Color(0xFFADADAD).copy(alpha = 0.09f * envelope * dim),
                1f to Color.Transparent,
                center = hotCenter,
                radius = radius,
            ),
            radius = radius,
            center = hotCenter,
        )
    }

    // Strands fan out below the node, growing wider, taller and brighter towards the bottom.
    val strands = 26
    val steps = 72
    for (i in 0 until strands) {
        // The exponent 1.5 packs the top strands closer together. For example, i=12 gives p≈0.33,
        // while i=25 gives p=1.
        val p = (i.toFloat() / (strands - 1)).pow(1.5f)
        // The last strand sits at nodeY + 0.66 × height, which is the bottom edge.
        val y0 = nodeY + p * (size.height * 0.66f)
        val hw = size.width * (0.06f + p * 0.85f)
        val amp = maxA * envelope * (0.22f + p * 0.78f)
        val a = dim * (0.04f + p * 0.50f)
        val path = Path()
        var minY = Float.MAX_VALUE
        var maxY = -Float.MAX_VALUE
        for (s in 0..steps) {
            // `u` runs from −1 to 1 over 73 points, so every strand is centred on `cx` with
            // half-width `hw`.
            val u = -1f + (s.toFloat() / steps) * 2f
            val x = cx + u * hw
            // Across the strand the crest completes two periods and the ripple 4.6, with the
            // ripple at 40% weight. Offsets per strand and per time make neighbouring strands
            // drift out of phase.
            val crest =
                sin(
                    u * PI.toFloat() * 2f +
                        i * 0.5f -
                        t * 1.9f,
                )
            val ripple =
                sin(
                    u * PI.toFloat() * 4.6f +
                        i * 0.85f -
                        t * 2.9f,
                ) * 0.4f
            // Positive sine values raise the point. `minY` and `maxY` track the path's vertical
            // extent in pixels.
            val y = y0 - (crest + ripple) * amp
            minY = min(minY, y)
            maxY = max(maxY, y)
            if (s == 0) path.moveTo(x, y) else path.lineTo(x, y)
        }
        val top = minY - 2f
        // The gradient starts 2 px above the highest point. It ends `amp` × 0.9 + 6 px below the
        // lowest point, and never less than 8 px below `top`, so even a flat strand gets a usable
        // gradient.
        val bottom = max(maxY + amp * 0.9f + 6f, top + 8f)
        val brush = Brush.verticalGradient(
            0f to Color(0xFFFAFAFA).copy(alpha = a),
            0.28f to Color(0xFF9E9E9E).copy(alpha = a * 0.95f),
            0.62f to Color(0xFF424242).copy(alpha = a * 0.85f),
            1f to Color(0xFF0F0F0F).copy(alpha = a * 0.7f),
            startY = top,
            endY = bottom,
        )
        // The stroke width grows with p², from 1 dp on the top strand to 5.6 dp on the bottom one.
        val sw = (1f + p * p * 4.6f).dp.toPx()
        drawPath(
            path,
            brush,
            style = Stroke(sw, cap = StrokeCap.Round, join = StrokeJoin.Round),
        )
        // Only the lower strands get a thin highlight copy. It is shifted up by 0.55 of the stroke
        // width and drawn with Screen blending, which brightens what lies under it.
        if (p > 0.42f) {
            val lift = Path().apply {
                addPath(path)
                translate(Offset(0f, -sw * 0.55f))
            }
            drawPath(
                lift,
                color = Color(0xFFFCFCFC).copy(alpha = a * 0.85f * p),
                style = Stroke(
                    (0.7f + p * 0.9f).dp.toPx(),
                    cap = StrokeCap.Round,
                    join = StrokeJoin.Round,
                ),
                blendMode = BlendMode.Screen,
            )
        }
    }
}
