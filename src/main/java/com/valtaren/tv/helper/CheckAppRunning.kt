package com.valtaren.tv.helper

import android.app.Service
import android.content.Intent
import android.os.IBinder

/**
 * Watches the app's task: when the user removes it from the recent apps, playback and its
 * notification stop as they do on exit.
 */
class CheckAppRunning : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)
        val intent = Intent(this, ForegroundService::class.java)
        intent.action = Constants.ACTION.DELETE_ACTION
        startService(intent)
        stopSelf()
    }
}
