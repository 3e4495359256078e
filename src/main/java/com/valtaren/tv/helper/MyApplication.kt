/*
 * Application subclass that adds nothing beyond the base onCreate.
 */
package com.valtaren.tv.helper

import android.app.Application

class MyApplication: Application() {
    override fun onCreate() {
        super.onCreate()
    }
}
