/*
 * Firebase calls onNewToken and onMessageReceived. The token path stores the token under fcm_token
 * in the aaaai_push preferences and then passes the current API login to PushTokenRegistrar. The
 * message path takes the route, title and body from the notification payload or the data map, with
 * defaults. It posts a notification whose tap intent carries the route as the push_route extra.
 */
package com.evlelio.aaaai

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import androidx.core.app.NotificationCompat
import com.evlelio.aaaai.util.PushTokenRegistrar
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

/** Shows FCM messages as notifications that open [MainActivity], and stores and syncs the FCM token. */
class PushMessagingService : FirebaseMessagingService() {

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        getSharedPreferences("aaaai_push", MODE_PRIVATE)
            .edit()
            .putString("fcm_token", token)
            .apply()
        // The cast requires the process's Application to be AAAAIApplication, otherwise it throws
        // ClassCastException.
        val app = application as AAAAIApplication
        PushTokenRegistrar.sync(this, app.sessionStore.loginForApi)
    }

    override fun onMessageReceived(message: RemoteMessage) {
        val data = message.data
        // A missing or blank route falls back to cards, so a route of " " gives cards.
        val route = data["route"]?.takeIf { it.isNotBlank() } ?: "cards"
        val title = message.notification?.title
            ?: data["title"]
            ?: "AAA AI"
        val body = message.notification?.body
            ?: data["body"]
            ?: "You have a new account update."

        val mgr = getSystemService(NotificationManager::class.java) ?: return
        val channelId = "aaaai_events"
        // Calling this on every message leaves one channel, because an existing id is reused
        // rather than duplicated.
        val channel = NotificationChannel(channelId, "AAA AI events", NotificationManager.IMPORTANCE_DEFAULT)
        channel.description = "Card, KYC and purchase updates"
        mgr.createNotificationChannel(channel)

        val intent = Intent(this, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            putExtra("push_route", route)
        }
        // The request code is the route's hash, so messages with the same route share one
        // PendingIntent, and FLAG_UPDATE_CURRENT overwrites its extras with the newest.
        val pending = PendingIntent.getActivity(
            this,
            route.hashCode(),
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val notification = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.drawable.ic_launcher_foreground)
            .setContentTitle(title)
            .setContentText(body)
            .setStyle(NotificationCompat.BigTextStyle().bigText(body))
            .setAutoCancel(true)
            .setContentIntent(pending)
            .build()
        // Masking to 31 bits keeps the id non-negative, and a time-based id usually makes each
        // message a new notification rather than replacing the last one.
        mgr.notify((System.currentTimeMillis() and 0x7FFFFFFFL).toInt(), notification)
    }
}
