package com.valtaren.tv.playlist

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.os.AsyncTask
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import com.valtaren.tv.R
import com.valtaren.tv.adapters.PlaylistAdapter
import com.valtaren.tv.helper.DatabaseHelper
import com.valtaren.tv.interfaces.ChangedListListener
import com.valtaren.tv.models.PlaylistData

import github.nisrulz.recyclerviewhelper.RVHItemTouchHelperCallback

/**
 * The lint check is suppressed because the fragment takes constructor arguments. Their defaults
 * give the system the constructor without arguments that it restores a fragment with;
 * PlayListSongsActivity then puts a fragment for its playlist in place of the restored one.
 */
@SuppressLint("ValidFragment")
class PlaylistFragment(var foldername: String = "",var position: Int = 0) : Fragment(),ChangedListListener {

    lateinit var mAdapter : PlaylistAdapter
    internal lateinit var mItemTouchHelper: ItemTouchHelper
    var recycler_views: RecyclerView? = null
    private var refresh_item: MenuItem? = null
    var isEdit: Boolean?=false
  var isfirstTime = true
    override fun onChangedList(value: Int) {

        System.out.println(">>>>>>list size is >>>>>>>" + value)
        // Only the value 1 triggers a reload. Any other value is just logged.
        if(value==1){
            refreshData()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setHasOptionsMenu(false)
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.category_list_items, container, false)

        Log.e("my posssss", position.toString())
        try {
            Log.e("Valtaren:ClassName::", "" + this@PlaylistFragment.javaClass.simpleName)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        recycler_views = view.findViewById<RecyclerView>(R.id.recycler_view)
        recycler_views!!.layoutManager = LinearLayoutManager(getActivity())
        recycler_views!!.setHasFixedSize(true)
        // The adapter starts with the companion's shared uniqueList, which the load tasks clear
        // and refill.
        mAdapter = PlaylistAdapter(uniqueList,getActivity()!!,this,this@PlaylistFragment)
        recycler_views!!.adapter = mAdapter

        refreshData()

        return view
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        getActivity()!!.menuInflater.inflate(R.menu.refresh, menu)
        refresh_item = menu!!.findItem(R.id.action_refresh)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item!!.itemId == R.id.action_refresh) {
             refreshData()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        // Reload when returning to an already populated fragment
        if(!isfirstTime){
            // Swapping in a new list detaches uniqueList from the list the adapter was built with.
            // The adapter only sees the new list again through refreshData in onPostExecute.
            uniqueList = ArrayList()
            uniqueList.clear()
            GetPlayList().execute()
        }

    }
    fun refreshData() {
        GetPlayListData().execute()
    }

    private inner class GetPlayListData : AsyncTask<Void, Void, Void?>() {
        private var dialog: ProgressDialog? = null
        // Filled off the main thread, then handed to the adapter in onPostExecute.
        private val found = ArrayList<PlaylistData>()
        override fun onPreExecute() {
            super.onPreExecute()
            // The list is cleared on the main thread before loading, and the adapter told.
            // Without this, entries from an earlier load would be duplicated.
            uniqueList.clear()
            mAdapter.notifyDataSetChanged()
            dialog = ProgressDialog.show(getActivity(), "", "Please wait...")
            dialog!!.show()
        }
        override fun doInBackground(vararg params: Void): Void? {
            try {
                 playListData = DatabaseHelper(getActivity()!!).getAllUser() as ArrayList<PlaylistData>
                for (i in 0 until playListData.size) {
                    // Folder names must match exactly here, as in the dialog adapter.
                    if (foldername.equals(playListData.get(i).folderName)) {
                        val data = playListData.get(i)
                        found.add(data)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return null
        }
        override fun onPostExecute(aVoid: Void?) {
            super.onPostExecute(aVoid)
            try {
                dialog!!.dismiss()
                uniqueList = found
                // With no matching entries, the adapter keeps the list emptied in onPreExecute, and
                // no touch helper is attached. isfirstTime also stays true, so onResume will not reload.
                if (uniqueList.size>0) {
                    mAdapter.refreshData(uniqueList)
                    System.out.println(">>>>>>>>onPost>>>>>>>> "+uniqueList.size)
                    // A new ItemTouchHelper is attached on every load that finds entries, in place
                    // of the one an earlier load attached, so each drag is handled once.
                    val callback = RVHItemTouchHelperCallback(mAdapter, true, false, false)
                    val touchHelper = ItemTouchHelper(callback)
                    if (::mItemTouchHelper.isInitialized) mItemTouchHelper.attachToRecyclerView(null)
                    mItemTouchHelper = touchHelper
                    touchHelper.attachToRecyclerView(recycler_views)

                    isfirstTime = false
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    companion object {
        /**
         * These lists live in the companion, so every PlaylistFragment instance and both tasks
         * share them. Each load replaces or clears them for all instances.
         */
        var playListData = ArrayList<PlaylistData>()
        var uniqueList = ArrayList<PlaylistData>()
    }
    private inner class GetPlayList : AsyncTask<Void, Void, Void?>() {
        private var dialog: ProgressDialog? = null
        override fun onPreExecute() {
            super.onPreExecute()
            uniqueList.clear()
            dialog = ProgressDialog.show(getActivity(), "", "Please wait...")
            dialog!!.show()
        }
        override fun doInBackground(vararg params: Void): Void? {
            try {
               playListData = DatabaseHelper(getActivity()!!).getAllUser() as ArrayList<PlaylistData>
                for (i in 0 until playListData.size) {
                    if (foldername.equals(playListData.get(i).folderName)) {
                        val data = playListData.get(i)
                        uniqueList.add(data)
                    }

                }
                System.out.println("playlist size>>>>>>>" + uniqueList.size)

                if (uniqueList.size > 0) {

                    // If uniqueList is not empty, the table held at least one row when it was
                    // read. Because of that, index 0 exists unless the table changed in between.
                    System.out.println("album>>>>>>>>>>" + DatabaseHelper(getActivity()!!).getAllUser().get(0).album + ":" + DatabaseHelper(getActivity()!!).getAllUser().get(0).song)
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }
            return null
        }
        override fun onPostExecute(aVoid: Void?) {
            super.onPostExecute(aVoid)
            try {
                dialog!!.dismiss()
                if (uniqueList.size>0) {
                mAdapter.refreshData(uniqueList)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }


    }
}
