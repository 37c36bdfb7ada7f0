/*
 * A started foreground service whose only work is to show a low-importance notification while it
 * lives. It is driven through start and stop; binding is refused, since onBind returns null.
 */
package com.prirebex.auto.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import com.prirebex.auto.R

/** Keeps the app running in the foreground while scripts run. */
class ForegroundService : Service() {
    override fun onBind(intent: Intent?) = null

    override fun onCreate() {
        super.onCreate()
        val name = getString(R.string.app_name)
        getSystemService(NotificationManager::class.java)
            .createNotificationChannel(NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_LOW))
        // A service started with startForegroundService must call startForeground soon after it
        // starts, so the call happens in onCreate; the notification ID must not be 0.
        startForeground(1, Notification.Builder(this, CHANNEL_ID).setContentTitle(name)
            .setSmallIcon(R.drawable.ic_menu).build())
    }

    companion object {
        private const val CHANNEL_ID = "foreground"

        fun start(ctx: Context) {
            ctx.startForegroundService(Intent(ctx, ForegroundService::class.java))
        }

        fun stop(ctx: Context) {
            ctx.stopService(Intent(ctx, ForegroundService::class.java))
        }
    }
}
