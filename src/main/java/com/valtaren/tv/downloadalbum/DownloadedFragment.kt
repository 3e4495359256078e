/*
 * Lists every downloaded song under the downloads root in a fragment, loading it the same way as
 * the sub-album screen. onCreateView builds the RecyclerView around the companion playListData and
 * starts GetPlayListData. That task clears the list, shows a progress dialog, reads the playlist
 * on a background thread and passes the result to the adapter on the main thread. The read also
 * fills Utils.downloadList with a second copy. PlaySongFromPath plays one file directly through a
 * new MediaPlayer.
 */
package com.valtaren.tv.downloadalbum

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.media.MediaPlayer
import android.os.AsyncTask
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.valtaren.tv.R
import com.valtaren.tv.adapters.DownloadedPlaylistAdapter
import com.valtaren.tv.helper.Util
import com.valtaren.tv.helper.Utils
import java.util.ArrayList
import java.util.HashMap

class DownloadedFragment : Fragment() {

    companion object {
         var playListData = ArrayList<HashMap<String, String>>()
    }

    lateinit var mAdapter: DownloadedPlaylistAdapter
    var recycler_views: RecyclerView? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.category_list_items, container, false)
        recycler_views = view.findViewById<RecyclerView>(R.id.recycler_views)
        recycler_views!!.layoutManager = LinearLayoutManager(activity)
        recycler_views!!.setHasFixedSize(true)
        // The adapter gets the host activity as its context, and activity!! throws if the fragment
        // has no host.
        mAdapter = DownloadedPlaylistAdapter(playListData, activity!!)
        recycler_views!!.adapter = mAdapter
        refreshData()

        return view
    }

    // The player of the last PlaySongFromPath call, released when the next call makes its own.
    private var songPlayer: MediaPlayer? = null

    fun PlaySongFromPath(path: String) {
        // Each call creates its own player in place of the last one.
        songPlayer?.release()
        val mediaPlayer = MediaPlayer()
        songPlayer = mediaPlayer
        try {
            // provide your MP3 path
            mediaPlayer.setDataSource(path)
            // prepare is synchronous and blocks the calling thread until the file is ready or
            // fails; only a prepared player is started.
            mediaPlayer.prepare() // you must call this
            mediaPlayer.start()
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        } catch (e: Exception) {
            System.out.println("Exception of type : $e")
            e.printStackTrace()
        }

    }


    fun refreshData() {
        // Loads on every call, with a new task each time, because an AsyncTask runs only once.
        GetPlayListData().execute()
    }
    @SuppressLint("StaticFieldLeak")
    private inner class GetPlayListData : AsyncTask<Void, Void, Void>() {

        private var dialog: ProgressDialog? = null
        override fun onPreExecute() {
            super.onPreExecute()
            playListData.clear()
            // The host activity is the dialog's context, so the fragment must be attached when the
            // task starts.
            dialog = ProgressDialog.show(activity, "", "Please wait...")
            dialog!!.show()
        }

        override fun doInBackground(vararg params: Void?): Void? {
            try {
                // Reads the downloads root itself rather than one sub-album folder, and the result
                // replaces the companion list reference.
                playListData = Util.getPlayList("/storage/emulated/0/VishvasDownloadSongs")
                Utils.downloadList = Util.getPlayList("/storage/emulated/0/VishvasDownloadSongs")
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return null
        }

        override fun onPostExecute(result: Void?) {
            super.onPostExecute(result)
            try {
                dialog!!.dismiss()
                // Empty results, including those left by an exception in doInBackground, leave the
                // adapter untouched.
                if (playListData.size > 0) {
                    mAdapter.refreshData(playListData)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

}
