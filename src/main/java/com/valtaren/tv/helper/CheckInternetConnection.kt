package com.valtaren.tv.helper

import android.content.Context
import android.net.ConnectivityManager

class CheckInternetConnection {

    companion object {
        /**
         * True when the device reports a connected network of any kind.
         */
        fun haveNetworkConnection(context: Context?): Boolean {
            val manager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
            return manager?.activeNetworkInfo?.isConnected == true
        }
    }
}
