/*
 * Turns phone call state broadcasts into one of three strings, ringing, received or idle, passes
 * it to ObservableObject.getInstance().updateValue, and logs each one at error level.
 */
package com.valtaren.tv.helper

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.telephony.TelephonyManager
import android.util.Log

class PhoneStateReceiver : BroadcastReceiver() {
    private var isActive: Boolean? = false

    override fun onReceive(context: Context?, intent: Intent?) {
        // A null intent throws here, and a state that matches none of the three constants is
        // ignored.
        val state = intent!!.getStringExtra(TelephonyManager.EXTRA_STATE)
        if (state == TelephonyManager.EXTRA_STATE_RINGING) {
            ObservableObject.getInstance().updateValue("ringing")
            Log.e("ringing", ">>>>>>ringing>>>>>>>")
        }
        if (state == TelephonyManager.EXTRA_STATE_OFFHOOK) {
            ObservableObject.getInstance().updateValue("received")
            Log.e("received", ">>>>>>received>>>>>>>")
        }
        if (state == TelephonyManager.EXTRA_STATE_IDLE) {
            ObservableObject.getInstance().updateValue("idle")
            Log.e("idle", ">>>>>>idle>>>>>>>")
        }
    }
}
