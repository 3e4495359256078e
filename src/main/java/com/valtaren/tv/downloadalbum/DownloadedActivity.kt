/*
 * Shows the songs of one downloaded sub-album as a list, with the toolbar title taken from the
 * "sub_name" extra. onCreate builds the RecyclerView around the shared companion playListData and
 * then starts GetPlayListData. That task clears the list and shows a progress dialog on the main
 * thread. It then reads the playlist from the sub-album folder on a background thread and gives
 * the result to the adapter back on the main thread. The folder is the fixed downloads root plus
 * the "sub_album_name" extra, so the launching intent must carry both extras.
 */
package com.valtaren.tv.downloadalbum

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.graphics.Color
import android.os.AsyncTask
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.view.View
import com.valtaren.tv.R
import com.valtaren.tv.adapters.DownloadedPlaylistAdapter
import com.valtaren.tv.helper.Util
import com.valtaren.tv.helper.Utils
import java.util.ArrayList
import java.util.HashMap

class DownloadedActivity : AppCompatActivity() {
    lateinit var mAdapter: DownloadedPlaylistAdapter
    var recycler_views: RecyclerView? = null

    companion object {
         /**
          * Kept in the companion so it outlives any one instance; the background read replaces the
          * whole reference rather than filling the existing list.
          */
         var playListData = ArrayList<HashMap<String,String>>()
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_downloaded)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        // The title is null when the extra is missing.
        supportActionBar!!.title = intent.getStringExtra("sub_name")
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)

        findViewById<Toolbar>(R.id.toolbar).setBackgroundColor(android.graphics.Color.parseColor("#EBBC69"))
        findViewById<Toolbar>(R.id.toolbar).setTitleTextColor(Color.WHITE);
        recycler_views = findViewById<RecyclerView>(R.id.recycler_views)
        recycler_views!!.layoutManager = LinearLayoutManager(this)
        recycler_views!!.setHasFixedSize(true)
        // The adapter starts with whatever playListData holds at this moment, until refreshData
        // delivers the newly read list.
        mAdapter = DownloadedPlaylistAdapter(playListData, this)
        recycler_views!!.adapter = mAdapter
        refreshData()

    }

    fun refreshData() {
        // A new task is created on every call because an AsyncTask instance can run only once.
        GetPlayListData().execute()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        val id = item?.itemId
        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // Up closes this screen rather than navigating to a parent, and super still runs
            // afterwards.
            finish()

        }
        return super.onOptionsItemSelected(item)
    }
    @SuppressLint("StaticFieldLeak")
    private inner class GetPlayListData : AsyncTask<Void, Void, Void>() {
         private var dialog: ProgressDialog? = null
        override fun onPreExecute() {
            super.onPreExecute()
            playListData.clear()
            dialog = ProgressDialog.show(this@DownloadedActivity, "", "Please wait...")
            dialog!!.show()
        }

        override fun doInBackground(vararg params: Void?): Void? {
            try {
                // For example, sub_album_name "Bhajans/Vol1" is read from "Bhajans/Vol1" under the
                // downloads root. The same folder is read a second time for Utils.downloadList, so
                // the two lists are separate results.
                playListData =
                    Util.getPlayList("/storage/emulated/0/VishvasDownloadSongs/" + intent.getStringExtra("sub_album_name"))
                Utils.downloadList =
                    Util.getPlayList("/storage/emulated/0/VishvasDownloadSongs/" + intent.getStringExtra("sub_album_name"))
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return null
        }

        override fun onPostExecute(result: Void?) {
            super.onPostExecute(result)
            try {
                dialog!!.dismiss()
                // With an empty result the adapter is not asked to refresh.
                if (playListData.size > 0) {
                    mAdapter.refreshData(playListData)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }
}
