/*
 * Shows, as a list, the album folders found in a fixed download directory. onCreateView builds the
 * RecyclerView with a MainAlbumAdapter over the shared albumList and then starts GetPlayListData.
 * That task clears the list on the UI thread, fills it with folder names on a background thread,
 * and hands it to the adapter once it is done.
 */
package com.valtaren.tv.downloadalbum

import android.app.ProgressDialog
import android.os.AsyncTask
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.valtaren.tv.R
import java.io.File

class MainAudioAlbum :Fragment(){

    var recycler_views: RecyclerView? = null
    


    lateinit var mAdapter: MainAlbumAdapter
    companion object{
        /**
         * Lives in the companion object, so every instance of this fragment shares one list; each
         * refresh clears it and then puts the newly read list in its place.
         */
        var albumList:ArrayList<String> = ArrayList()

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View ? {

        val rootView = inflater.inflate(R.layout.category_list_items, container, false)

        recycler_views = rootView.findViewById<RecyclerView>(R.id.recycler_view)
        recycler_views!!.setLayoutManager(LinearLayoutManager(activity))
        recycler_views!!.setHasFixedSize(true)

        // The adapter gets the same list object that the background task later fills; activity!!
        // throws if the fragment is not attached.
        mAdapter = MainAlbumAdapter(albumList,activity!!,"from_main")
        recycler_views!!.setAdapter(mAdapter)

        refreshData()

        return rootView

    }

    fun refreshData() {
        GetPlayListData().execute()
    }
    private inner class GetPlayListData : AsyncTask<Void, Void, Void>() {
        private var dialog: ProgressDialog? = null
        // Filled off the main thread, then handed to the adapter in onPostExecute.
        private val found = ArrayList<String>()

        override fun onPreExecute() {
            super.onPreExecute()
            // Clearing here, before the background step runs, keeps a second refresh from
            // appending duplicate names.
            albumList.clear()
            mAdapter.notifyDataSetChanged()
            dialog = ProgressDialog.show(activity, "", "Please wait...")
            dialog!!.show()

        }

        override fun doInBackground(vararg p0: Void): Void? {
            // Collects the names of the album folders in the download directory
            try {
                val SDCardRoot = "/storage/emulated/0/VishvasDownloadSongs"

                val f = File(SDCardRoot)
                // If the folder is missing or unreadable, listFiles returns null, so iterating it
                // throws and the catch leaves the list empty.
                for (file in f.listFiles()) {
                    // Only directories count; plain files at the top level are skipped.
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
                dialog!!.dismiss()
                albumList = found
                // An empty result leaves the adapter with the list emptied in onPreExecute.
                if (albumList.size > 0) {
                    mAdapter.refreshData(albumList)
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }


}
