/*
 * Shows a response preview as a notification, but only while no app UI is at least started.
 * notifyIfBackground checks the preview, the process lifecycle, the runtime permission and the
 * user's notification setting, in that order. It creates the channel on demand through
 * ensureChannel and posts under the chat id.
 */
package com.evlelio.aaaai.util

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import com.evlelio.aaaai.R

object ResponseNotificationHelper {
    const val CHANNEL_ID = "llm_response"

    fun ensureChannel(context: Context) {
        val manager = context.getSystemService(NotificationManager::class.java) ?: return
        // An existing channel is left as is, so calling this before every notification costs
        // little.
        if (manager.getNotificationChannel(CHANNEL_ID) != null) return
        val channel = NotificationChannel(
            CHANNEL_ID,
            context.getString(R.string.notification_channel_llm_response),
            NotificationManager.IMPORTANCE_DEFAULT,
        ).apply {
            description = context.getString(R.string.notification_channel_llm_response_desc)
        }
        manager.createNotificationChannel(channel)
    }

    fun notifyIfBackground(context: Context, preview: String, chatId: Int) {
        val trimmed = preview.trim()
        if (trimmed.isEmpty()) return
        // STARTED or RESUMED means some app UI is visible, so no notification is posted.
        if (ProcessLifecycleOwner.get().lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) return

        // On API 33 and later, posting needs the POST_NOTIFICATIONS grant; older versions skip
        // this check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) !=
            PackageManager.PERMISSION_GRANTED
        ) return

        ensureChannel(context)
        val manager = NotificationManagerCompat.from(context)
        if (!manager.areNotificationsEnabled()) return

        // The collapsed text shows up to 200 characters and the expanded style up to 1200.
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_launcher_foreground)
            .setContentTitle(context.getString(R.string.app_name))
            .setContentText(trimmed.take(200))
            .setStyle(NotificationCompat.BigTextStyle().bigText(trimmed.take(1200)))
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setAutoCancel(true)
            .build()

        // The chat id serves as the notification id, so a newer response for the same chat
        // replaces the earlier notification.
        manager.notify(chatId, notification)
    }
}
