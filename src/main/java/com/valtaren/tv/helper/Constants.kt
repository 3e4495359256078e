package com.valtaren.tv.helper

import com.valtaren.tv.R

/**
 * App-wide values: the audio bucket, the service actions, the playback flag and the fixed data of
 * the home grid and the meditation room.
 */
class Constants {

    object ACTION {
        const val MAIN_ACTION = "com.valtaren.tv.action.main"
        const val PREV_ACTION = "com.valtaren.tv.action.prev"
        const val PAUSE_ACTION = "com.valtaren.tv.action.pause"
        const val NEXT_ACTION = "com.valtaren.tv.action.next"
        const val TRACK_ACTION = "com.valtaren.tv.action.track"
        const val STARTFOREGROUND_ACTION = "com.valtaren.tv.action.startforeground"
        const val DELETE_ACTION = "com.valtaren.tv.action.delete"
    }

    companion object {
        /**
         * Songs stream from BASE_URL + album prefix + file name.
         */
        const val BASE_URL = "https://example-audio.s3.ap-south-1.amazonaws.com/"
        const val YOUTUBE_API_KEY = "YOUR_API_KEY"

        /**
         * True while the shared player holds a track; every now-playing shortcut follows it.
         */
        var isRunning: Boolean? = false
        var from: String = ""

        // Home grid, in the order of ListAdapter's click targets.
        val titleArray = arrayOf("VALTAREN TV", "AUDIO GALLERY", "MEDITATION ROOM", "SUNRISE ORG", "LUMEN RADIO", "CONTACT US")
        val imageArray = intArrayOf(R.drawable.home_tv, R.drawable.home_audio, R.drawable.home_meditation,
                R.drawable.home_org, R.drawable.home_radio, R.drawable.home_contact)

        // Meditation room: rows 1 to 3 hold the process, discourse and meditation tracks.
        val sectionHeader = arrayOf("Welcome", "Process", "Discourse", "Meditation", "Silence")
        val sectionarray = arrayOf(
                "A quiet place to begin.",
                "Guided steps to settle body and breath.",
                "Talks to listen to before sitting.",
                "Guided meditations of different lengths.",
                "Close your eyes and rest in silence.")
        val processTrack = arrayOf("Process One", "Process Two", "Process Three", "Process Four")
        val discourseTrack = arrayOf("Discourse One", "Discourse Two")
        val meditationTrack = arrayOf("Meditation One", "Meditation Two", "Meditation Three", "Meditation Four")

        /**
         * One URL per room track: slots 0-3 process, 4-5 discourse, 6-9 meditation.
         */
        val linkshare = arrayOf(
                BASE_URL + "room/process1.wav", BASE_URL + "room/process2.wav",
                BASE_URL + "room/process3.wav", BASE_URL + "room/process4.wav",
                BASE_URL + "room/discourse1.wav", BASE_URL + "room/discourse2.wav",
                BASE_URL + "room/meditation1.wav", BASE_URL + "room/meditation2.wav",
                BASE_URL + "room/meditation3.wav", BASE_URL + "room/meditation4.wav")
        val trackNames = processTrack + discourseTrack + meditationTrack

        var testArray = ArrayList<String>()
    }
}
