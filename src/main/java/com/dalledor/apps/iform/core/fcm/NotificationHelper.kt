/*
 * Reports whether notifications on the "assigned_record_notification_channel" channel can be
 * shown. It combines that channel's importance with the app-wide notification switch from
 * NotificationManagerCompat.
 */
package com.dalledor.apps.iform.core.fcm

import android.app.NotificationManager
import android.content.Context
import android.os.Build

import androidx.core.app.NotificationManagerCompat

import com.dalledor.apps.iform.core.repositories.SharedPreferenceRepository.SharedPreferenceRepository

class NotificationHelper(private val sharedPreferenceRepository: SharedPreferenceRepository, private val context: Context) {

    private fun enabledGlobally(): Boolean {
        val manager = NotificationManagerCompat.from(context)
        var channel = manager.getNotificationChannel(
            "assigned_record_notification_channel"
        )

        // Below API 26, or when the channel does not exist, importance falls back to
        // IMPORTANCE_MIN. That value is above IMPORTANCE_NONE, so only areNotificationsEnabled
        // decides the result.
        val importance = if (Build.VERSION.SDK_INT >= 26 && channel != null) {
            channel.importance
        } else NotificationManager.IMPORTANCE_MIN

        return importance > NotificationManager.IMPORTANCE_NONE && manager.areNotificationsEnabled()
    }

    fun areEnabled(): Boolean {
        return enabledGlobally()
    }
}
