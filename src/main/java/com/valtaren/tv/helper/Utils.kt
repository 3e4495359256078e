/*
 * Keeps app-wide mutable state in a companion object, a download list of string maps and a pause
 * flag, plus two alert dialogs that close the calling activity.
 */
package com.valtaren.tv.helper

import android.app.Activity
import android.support.v7.app.AlertDialog

class Utils {

    companion object {
        var downloadList = ArrayList<HashMap<String, String>>()
        var isPause = false

        fun ShowDialog(context: Activity, message: String) {
            val builder = AlertDialog.Builder(context)
            builder.setTitle("")
            builder.setMessage(message)
            // Pressing OK finishes the activity that showed the dialog.
            builder.setPositiveButton("OK") { _, _ -> context.finish() }
            val dialog = builder.create()
            dialog.show()
        }

        /**
         * The dialog cannot be dismissed with back or an outside tap, so OK, which finishes the
         * activity, is the only way out.
         */
        fun ShowInternetDialog(context: Activity) {
            android.app.AlertDialog.Builder(context)
                    .setTitle("No internet connection!!")
                    .setMessage("You need a working internet connection for this operation.")
                    .setNeutralButton(android.R.string.ok) { _, _ ->
                        context.finish()
                    }
                    .setCancelable(false)
                    .show()
        }

    }

}
