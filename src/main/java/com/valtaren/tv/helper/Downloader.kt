package com.valtaren.tv.helper

import android.content.Context
import android.os.AsyncTask
import android.widget.Toast
import java.io.File
import java.net.URL

/**
 * Saves one song under the downloads root that the library screens read. Run it with the file
 * URL, the song name and the download folder ("category/album/").
 */
class Downloader(val context: Context) : AsyncTask<String, Void, Boolean>() {

    override fun onPreExecute() {
        Util.isDownloading = true
    }

    override fun doInBackground(vararg params: String): Boolean {
        return try {
            val target = File(ROOT + params[2] + params[1])
            target.parentFile.mkdirs()
            val connection = URL(params[0].replace(" ", "%20")).openConnection()
            connection.getInputStream().use { input -> target.outputStream().use { input.copyTo(it) } }
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    override fun onPostExecute(result: Boolean) {
        Util.isDownloading = false
        Toast.makeText(context, if (result) "Download complete" else "Download failed", Toast.LENGTH_SHORT).show()
    }

    companion object {
        const val ROOT = "/storage/emulated/0/VishvasDownloadSongs/"
    }
}
