package com.valtaren.tv.helper

import android.content.Context
import com.amazonaws.auth.AnonymousAWSCredentials
import com.amazonaws.services.s3.AmazonS3Client
import java.io.File

class Util {

    /**
     * The audio bucket is public, so the client signs nothing.
     */
    fun getS3Client(context: Context): AmazonS3Client {
        return AmazonS3Client(AnonymousAWSCredentials())
    }

    companion object {
        private val AUDIO_TYPES = listOf("mp3", "wav", "m4a", "aac", "ogg")

        /**
         * True while a Downloader runs; one download at a time.
         */
        var isDownloading = false

        /**
         * The audio files in the folder and its sub-folders, each as "file_name" and "file_path".
         */
        fun getPlayList(path: String): ArrayList<HashMap<String, String>> {
            val songs = ArrayList<HashMap<String, String>>()
            File(path).walkTopDown().filter { it.isFile && it.extension.toLowerCase() in AUDIO_TYPES }
                    .sortedBy { it.path }.forEach {
                        songs.add(hashMapOf("file_name" to it.name, "file_path" to it.path))
                    }
            return songs
        }
    }
}
