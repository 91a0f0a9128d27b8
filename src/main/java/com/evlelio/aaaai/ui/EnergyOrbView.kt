/*
 * Draws an animated, grey-toned Earth-like orb on a Compose Canvas. One infinite transition
 * produces a time value `t`, and every moving part of the drawing is a sine or cosine of it.
 * `drawEarth` takes the centre, radius, speed and glow from the canvas size and the `isActive`
 * flag. It then paints five layers back to front, passing those values explicitly. No state is
 * kept between frames apart from `t`.
 */
package com.evlelio.aaaai.ui

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.clipPath
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

// ── Earth Orb ────────────────────────────────────────────────────────

@Composable
fun EnergyOrbView(
    isActive: Boolean = false,
    size: Dp = 200.dp,
    modifier: Modifier = Modifier,
) {
    val infiniteTransition = rememberInfiniteTransition(label = "orb")
    // `t` runs linearly from 0 to 1000 over 1,000,000 ms, so it grows by one unit per second and
    // restarts at 0 after 1000 seconds. Each layer scales it by its own factor.
    val t by infiniteTransition.animateFloat(
        initialValue = 0f, targetValue = 1000f,
        animationSpec = infiniteRepeatable(tween(1_000_000, easing = LinearEasing), RepeatMode.Restart),
        label = "time",
    )

    Box(modifier = modifier.size(size)) {
        // The Canvas gets the same size as the Box, so the `DrawScope` `size` read by `drawEarth`
        // matches the box.
        Canvas(modifier = Modifier.size(size)) { drawEarth(t, isActive) }
    }
}

// ── Earth Drawing ────────────────────────────────────────────────────

private fun DrawScope.drawEarth(t: Float, isActive: Boolean) {
    val cx = size.width / 2f
    val cy = size.height / 2f
    // The body uses 0.65 of half the shorter side, which leaves room for the rings. For example, a
    // 200dp square gives a 65dp radius, and the outer ring reaches 1.35 × 65 ≈ 88dp, inside the
    // 100dp half-width.
    val radius = min(size.width, size.height) / 2f * 0.65f
    // `speed` multiplies `t` in the motion terms, so an active orb moves about three times faster.
    // `glow` scales most alphas, so the inactive orb is roughly half as bright.
    val speed = if (isActive) 2.5f else 0.8f
    val glow = if (isActive) 1f else 0.5f

    // Order matters because each call paints over the earlier ones. The body, drawn third, hides
    // the atmosphere's centre and the parts of the rings that cross the disc.
    drawAtmosphereGlow(cx, cy, radius, t, speed, glow)
    drawOrbitalRings(cx, cy, radius, t, speed, glow)
    drawEarthBody(cx, cy, radius)
    drawContinentPattern(cx, cy, radius, t, speed, glow)
    drawRimGlow(cx, cy, radius, glow)
}

// Layer 1: Atmosphere ────────────────────────────────────────────────

private fun DrawScope.drawAtmosphereGlow(
    cx: Float, cy: Float, radius: Float,
    t: Float, speed: Float, glow: Float,
) {
    // The atmosphere radius breathes between 1.6 and 1.8 times the body radius. When active, the
    // angle advances 2.5 × 0.6 = 1.5 rad/s, giving a period of about 4.2 s.
    val atmoR = radius * (1.7f + sin(t * speed * 0.6f) * 0.1f)
    drawCircle(
        brush = Brush.radialGradient(
            colorStops = arrayOf(
                0.0f to Color(0.85f, 0.85f, 0.85f, 0.35f * glow),
                0.5f to Color(0.75f, 0.75f, 0.75f, 0.1f * glow),
                1.0f to Color(0f, 0f, 0f, 0f),
            ),
            center = Offset(cx, cy),
            radius = atmoR,
        ),
        radius = atmoR, center = Offset(cx, cy),
    )
}

// Layer 2: Orbital rings ─────────────────────────────────────────────
// Each ring is a tilted ellipse, rotated slowly around the center and
// drawn as two strokes whose alpha pulses with a sine wave.

private fun DrawScope.drawOrbitalRings(
    cx: Float, cy: Float, radius: Float,
    t: Float, speed: Float, glow: Float,
) {
    // This per-ring configuration is local to this function. `tiltY` squashes the circle into an
    // ellipse, and the sign of `rotSpeed` sets the spin direction.
    data class RingCfg(
        val radiusMult: Float,
        val tiltY: Float,
        val rotSpeed: Float,
        val color: Color,
    )

    val rings = listOf(
        RingCfg(1.22f, 0.32f, 0.3f, Color(0.80f, 0.80f, 0.80f)),
        RingCfg(1.35f, 0.38f, -0.2f, Color(0.90f, 0.90f, 0.90f)),
    )

    rings.forEachIndexed { ri, cfg ->
        val r = radius * cfg.radiusMult
        /**
         * The term `ri` × π/3 starts the second ring 60° ahead of the first. For example, the
         * active first ring turns at 2.5 × 0.1 × 0.3 = 0.075 rad/s, about one revolution every 84
         * s.
         */
        val rotation = t * speed * 0.1f * cfg.rotSpeed + ri * PI.toFloat() / 3f

        val cosRot = cos(rotation)
        val sinRot = sin(rotation)

        // Draw the ring as a smooth stroke path (not dots)
        val path = Path().apply {
            // The range 0..120 is inclusive, giving 121 points. The last point lands on the first,
            // so the outline meets itself before `close()`.
            for (i in 0..120) {
                val angle = (i.toFloat() / 120f) * 2f * PI.toFloat()
                val bx = cos(angle) * r
                val by = sin(angle) * r * cfg.tiltY

                // This is a standard 2D rotation of the tilted ellipse point by `rotation`,
                // applied before translating to the centre.
                val rx = bx * cosRot - by * sinRot
                val ry = bx * sinRot + by * cosRot

                val px = cx + rx
                val py = cy + ry

                if (i == 0) moveTo(px, py) else lineTo(px, py)
            }
            close()
        }

        /**
         * Ring alpha stays between 0.1 and 0.3 times `glow`. It uses `t` without `speed`, so the
         * pulse rate is the same whether the orb is active or not. The `ri` × 2 term keeps the two
         * rings out of step.
         */
        val ringAlpha = (0.2f + sin(t * 1.2f + ri * 2f) * 0.1f) * glow

        // Glow: wide, faint stroke
        drawPath(
            path, cfg.color.copy(alpha = ringAlpha * 0.4f),
            style = Stroke(width = 2.5f + glow, cap = StrokeCap.Round),
        )
        /**
         * A thin, full-alpha core stroke is drawn on top of the wide, faint one.
         */
        drawPath(
            path, cfg.color.copy(alpha = ringAlpha),
            style = Stroke(width = 1.0f + glow * 0.3f, cap = StrokeCap.Round),
        )
    }
}

// Layer 3: Earth body ────────────────────────────────────────────────

private fun DrawScope.drawEarthBody(cx: Float, cy: Float, radius: Float) {
    // The gradient centre sits up and to the left, so the disc looks lit from that side. Its far
    // edge is about 1.32 radius from that centre, past the 1.2 radius gradient end, so it takes
    // the last stop's colour.
    val highlightX = cx - radius * 0.2f
    val highlightY = cy - radius * 0.25f

    drawCircle(
        brush = Brush.radialGradient(
            colorStops = arrayOf(
                0.0f to Color(0.08f, 0.08f, 0.08f, 0.95f),
                0.7f to Color(0.04f, 0.04f, 0.04f, 0.98f),
                1.0f to Color(0.02f, 0.02f, 0.02f, 0.9f),
            ),
            center = Offset(highlightX, highlightY),
            radius = radius * 1.2f,
        ),
        radius = radius, center = Offset(cx, cy),
    )
}

// Layer 4: Continent pattern ─────────────────────────────────────────

private fun DrawScope.drawContinentPattern(
    cx: Float, cy: Float, radius: Float,
    t: Float, speed: Float, glow: Float,
) {
    // Clip context for all continent drawing
    val earthClip = Path().apply {
        // This oval has exactly the body's bounds. Clipping to it keeps later shapes on the disc.
        addOval(Rect(cx - radius, cy - radius, cx + radius, cy + radius))
    }

    // Landmasses
    val numLand = 6
    for (i in 0 until numLand) {
        // The six landmasses start 60° apart. They all drift by the same `lonOffset`, so they move
        // as one pattern.
        val baseAngle = (i.toFloat() / numLand) * PI.toFloat() * 2f
        val lonOffset = t * speed * 0.08f
        val dLon = baseAngle + lonOffset
        val landLon = cx + cos(dLon) * radius * 0.4f
        // The 0.7 and 0.5 factors make the vertical motion differ from the horizontal one, so the
        // blobs wander rather than circle.
        val landLat = cy + sin(baseAngle * 0.7f + lonOffset * 0.5f) * radius * 0.35f
        // Blob radius is fixed per index and ranges from 0.15 to 0.35 of the body radius.
        val landR = radius * (0.25f + sin(baseAngle * 2.3f) * 0.1f)

        clipPath(earthClip) {
            drawCircle(
                brush = Brush.radialGradient(
                    colors = listOf(
                        Color(0.14f, 0.14f, 0.14f, 0.8f * glow),
                        Color(0.10f, 0.10f, 0.10f, 0.3f * glow),
                        Color.Transparent,
                    ),
                    center = Offset(landLon, landLat),
                    radius = landR,
                ),
                radius = landR,
                center = Offset(landLon, landLat),
            )
        }
    }

    // City lights
    val numCities = 8
    for (i in 0 until numCities) {
        // The drift factor 0.08 matches `lonOffset`, so the city lights travel with the
        // landmasses.
        val a = (i.toFloat() / numCities) * PI.toFloat() * 2f + 0.5f + t * speed * 0.08f
        val phase = i * 1.7f + 0.3f
        // The per-city `phase` sets a fixed horizontal reach between 0.05 and 0.55 of the radius.
        val lx = cx + cos(a) * radius * (0.3f + sin(phase) * 0.25f)
        val ly = cy + sin(a * 0.6f + phase) * radius * 0.3f

        val distCenter = Offset(lx - cx, ly - cy).getDistance()
        if (distCenter < radius * 0.85f) {
            // `cityPulse` ranges from 0 to 1, which makes the glow radius range from 0.12 to 0.18
            // of the body radius. For example, on a 65dp body that is about 7.8 to 11.7dp.
            val cityPulse = 0.5f + sin(t * 1.5f + i * 3f) * 0.5f
            clipPath(earthClip) {
                drawCircle(
                    brush = Brush.radialGradient(
                        colors = listOf(
                            Color(1.0f, 1.0f, 1.0f, (0.8f * glow * cityPulse)),
                            Color(0.9f, 0.9f, 0.9f, (0.2f * glow)),
                            Color.Transparent,
                        ),
                        center = Offset(lx, ly),
                        radius = radius * 0.04f * (1f + cityPulse * 0.5f) * 3f,
                    ),
                    radius = radius * 0.04f * (1f + cityPulse * 0.5f) * 3f,
                    center = Offset(lx, ly),
                )
            }
        }
    }

    // Day/night terminator
    val dayLon = t * speed
    // The light band's centre sways up to 0.15 radius horizontally and 0.1 radius vertically. Its
    // brightest stop, at 0.33 of 0.9 radius, forms a faint ring about 0.3 radius from that centre.
    val terminatorBias = cos(dayLon * 0.06f) * radius * 0.15f
    clipPath(earthClip) {
        drawCircle(
            brush = Brush.radialGradient(
                colorStops = arrayOf(
                    0.0f to Color(0f, 0f, 0f, 0f),
                    0.33f to Color(0.85f, 0.85f, 0.85f, 0.15f * glow),
                    1.0f to Color(0f, 0f, 0f, 0f),
                ),
                center = Offset(cx + terminatorBias, cy + sin(dayLon * 0.08f) * radius * 0.1f),
                radius = radius * 0.9f,
            ),
            radius = radius, center = Offset(cx, cy),
        )
    }
}

// Layer 5: Rim glow ──────────────────────────────────────────────────

private fun DrawScope.drawRimGlow(cx: Float, cy: Float, radius: Float, glow: Float) {
    // Stops below 0.55 are transparent, so only an outer band shows. That band peaks at 0.93
    // radius and gives the disc a lit edge.
    drawCircle(
        brush = Brush.radialGradient(
            colorStops = arrayOf(
                0.55f to Color(0f, 0f, 0f, 0f),
                0.82f to Color(0.85f, 0.85f, 0.85f, 0.35f * glow),
                0.93f to Color(0.95f, 0.95f, 0.95f, 0.5f * glow),
                1.0f to Color(0.90f, 0.90f, 0.90f, 0.15f * glow),
            ),
            center = Offset(cx, cy),
            radius = radius,
        ),
        radius = radius, center = Offset(cx, cy),
    )

    // Specular highlight
    drawCircle(
        brush = Brush.radialGradient(
            colors = listOf(
                Color(1.0f, 1.0f, 1.0f, (0.15f * glow)),
                Color(0f, 0f, 0f, 0f),
            ),
            center = Offset(cx - radius * 0.22f, cy - radius * 0.28f),
            radius = radius * 0.28f,
        ),
        radius = radius * 0.28f,
        center = Offset(cx - radius * 0.22f, cy - radius * 0.28f),
    )
}
