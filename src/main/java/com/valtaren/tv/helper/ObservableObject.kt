package com.valtaren.tv.helper

import java.util.Observable

/**
 * One Observable for the whole app: the phone-state receiver and the video player publish call
 * states here ("ringing", "received", "idle") and the audio player side listens.
 */
class ObservableObject private constructor() : Observable() {

    fun updateValue(value: Any) {
        setChanged()
        notifyObservers(value)
    }

    companion object {
        private val instance = ObservableObject()

        @JvmStatic
        fun getInstance(): ObservableObject = instance
    }
}
