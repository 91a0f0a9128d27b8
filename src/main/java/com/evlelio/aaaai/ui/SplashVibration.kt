/*
 * Plays a rising vibration ramp whose timings are multiplied by scale. Devices with amplitude
 * control get one waveform of climbing strength plus a final full-strength pulse. Others get six
 * default-amplitude one-shots of growing length. Every pulse is posted to the main looper with its
 * delay, and a missing vibrator or any thrown exception is ignored.
 */
package com.evlelio.aaaai.ui

import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager

object SplashVibration {
    fun ramp(context: Context, scale: Float = 1f) {
        val vibrator = vibrator(context) ?: return
        try {
            if (vibrator.hasAmplitudeControl()) {
                vibrator.vibrate(
                    VibrationEffect.createWaveform(
                        longArrayOf(480, 480, 480, 480, 470).scaled(scale),
                        intArrayOf(36, 88, 145, 205, 255),
                        -1
                    )
                )
                // At scale 1 the waveform lasts 480*4+470 = 2390 ms, so this pulse starts at 2330
                // ms, just before the waveform ends; its floor keeps it at 40 ms or more, e.g.
                // scale 0.2 gives 26, raised to 40.
                pulse(vibrator, (2330L * scale).toLong(), (130 * scale).toLong().coerceAtLeast(40L), VibrationEffect.MAX_AMPLITUDE)
            } else {
                // Without amplitude control, the ramp comes only from longer pulses at later
                // delays.
                pulse(vibrator, 0, (50 * scale).toLong().coerceAtLeast(30L), VibrationEffect.DEFAULT_AMPLITUDE)
                pulse(vibrator, (500L * scale).toLong(), (70 * scale).toLong().coerceAtLeast(35L), VibrationEffect.DEFAULT_AMPLITUDE)
                pulse(vibrator, (1050L * scale).toLong(), (95 * scale).toLong().coerceAtLeast(40L), VibrationEffect.DEFAULT_AMPLITUDE)
                pulse(vibrator, (1550L * scale).toLong(), (125 * scale).toLong().coerceAtLeast(45L), VibrationEffect.DEFAULT_AMPLITUDE)
                pulse(vibrator, (2020L * scale).toLong(), (160 * scale).toLong().coerceAtLeast(55L), VibrationEffect.DEFAULT_AMPLITUDE)
                pulse(vibrator, (2300L * scale).toLong(), (200 * scale).toLong().coerceAtLeast(60L), VibrationEffect.DEFAULT_AMPLITUDE)
            }
        } catch (_: Exception) {
        }
    }

    private fun LongArray.scaled(scale: Float): LongArray {
        // Each step stays at least 20 ms, so scale 0 still yields a waveform of 20 ms steps.
        return LongArray(size) { index -> (this[index] * scale).toLong().coerceAtLeast(20L) }
    }

    private fun pulse(vibrator: Vibrator, delayMs: Long, durationMs: Long, amplitude: Int) {
        Handler(Looper.getMainLooper()).postDelayed({
            try {
                vibrator.vibrate(if (amplitude > 0) {
                    VibrationEffect.createOneShot(durationMs, amplitude)
                } else {
                    VibrationEffect.createOneShot(durationMs, VibrationEffect.DEFAULT_AMPLITUDE)
                })
            } catch (_: Exception) {
            }
        }, delayMs)
    }

    private fun vibrator(context: Context): Vibrator? {
        // From Android 12, the vibrator comes from VibratorManager; older releases use the
        // deprecated vibrator service.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            (context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as? VibratorManager)?.defaultVibrator
        } else {
            @Suppress("DEPRECATION")
            context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
        }
    }
}
