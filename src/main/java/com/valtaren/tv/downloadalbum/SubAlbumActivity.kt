/*
 * Lists the sub-folders of one album folder, whose name arrives in the "main_album_name" intent
 * extra. onCreate sets up the toolbar with that name as its title and an Up button. It then builds
 * the RecyclerView with a MainAlbumAdapter over the shared albumList, passing "from_sub", and
 * starts GetPlayListData. That task clears the list on the UI thread, collects folder names on a
 * background thread, and passes the list to the adapter after dismissing its progress dialog.
 */
package com.valtaren.tv.downloadalbum

import android.app.ProgressDialog
import android.graphics.Color
import android.os.AsyncTask
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.MenuItem
import com.valtaren.tv.R
import java.io.File

class SubAlbumActivity : AppCompatActivity() {

    var recycler_views: RecyclerView? = null
    lateinit var mAdapter: MainAlbumAdapter
    companion object{
        /**
         * One list is shared by every SubAlbumActivity; it is a separate object from the list in
         * MainAudioAlbum's companion.
         */
        var albumList:ArrayList<String> = ArrayList()

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sub_album)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        // Show the Up button in the action bar.
        supportActionBar!!.setTitle(intent.getStringExtra("main_album_name"))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        findViewById<Toolbar>(R.id.toolbar).setBackgroundColor(Color.parseColor("#EBBC69"))
        findViewById<Toolbar>(R.id.toolbar).setTitleTextColor(Color.WHITE)

        recycler_views = findViewById<RecyclerView>(R.id.recycler_view)
        recycler_views!!.setLayoutManager(LinearLayoutManager(this))
        recycler_views!!.setHasFixedSize(true)
        mAdapter = MainAlbumAdapter(albumList,this,"from_sub")
        recycler_views!!.setAdapter(mAdapter)

        refreshData()

    }

    fun refreshData() {
        GetPlayListData().execute()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        val id = item?.itemId
        // The Up arrow finishes this activity, returning to whatever started it, and the call
        // still falls through to the superclass.
        if (id == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }
    private inner class GetPlayListData : AsyncTask<Void, Void, Void>() {
        private var dialog: ProgressDialog? = null
        // Filled off the main thread, then handed to the adapter in onPostExecute.
        private val found = ArrayList<String>()

        override fun onPreExecute() {
            super.onPreExecute()
            // Cleared before the scan so that refreshing does not stack old names on top of new
            // ones.
            albumList.clear()
            mAdapter.notifyDataSetChanged()
            dialog = ProgressDialog.show(this@SubAlbumActivity, "", "Please wait...")
            dialog!!.show()

        }

        override fun doInBackground(vararg p0: Void): Void? {
            // Collects the names of the sub-album folders inside the selected album
            try {
                // The path is the download root plus the album name; for example, album "X" gives
                // "/storage/emulated/0/VishvasDownloadSongs/X", and a missing extra becomes the
                // segment "null".
                val SDCardRoot = "/storage/emulated/0/VishvasDownloadSongs"+"/"+intent.getStringExtra("main_album_name")
                val f = File(SDCardRoot)
                // A path that is not a readable directory makes listFiles return null, so the loop
                // throws and the catch leaves the list empty.
                for (file in f.listFiles()) {
                    if (file.isDirectory) {
                        Log.e("my folder isss", file.name)
                        found.add(file.name)


                    }
                }

            }catch (e:Exception){
                e.printStackTrace()
            }

            return null
        }

        override fun onPostExecute(result: Void?) {
            super.onPostExecute(result)
            try {
                // The dialog is dismissed first, whether or not any folders were found; if there
                // are none, the adapter keeps the list emptied in onPreExecute.
                dialog!!.dismiss()
                albumList = found
                if (albumList.size > 0) {
                    mAdapter.refreshData(albumList)
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }
}
