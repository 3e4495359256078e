/*
 * Lists stored playlists by loading them from DatabaseHelper on a background AsyncTask and feeding
 * the result to PlayListHeadingAdapter. The loaded list lives in the companion object, so it is
 * shared by every instance of this fragment. Loads are started from onCreateView, onResume, the
 * refresh menu item and a ChangedListListener callback with value 1. A loading dialog is shown
 * during each load.
 */
package com.valtaren.tv.playlist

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
import com.valtaren.tv.helper.DatabaseHelper
import com.valtaren.tv.interfaces.ChangedListListener

class PlayListHeadingFragment : Fragment(),ChangedListListener{


    var recycler_views: RecyclerView? = null
    lateinit var mAdapter: PlayListHeadingAdapter
    private var refresh_item: MenuItem? = null
    internal lateinit var mItemTouchHelper: ItemTouchHelper
    /**
     * Only a value of 1 triggers a reload; any other value is just printed.
     */
    override fun onChangedList(value: Int) {
        println(">>>>>>list size is >>>>>>>"+value)

        if(value == 1){
            refreshData()
        }

    }
    companion object {

        /**
         * The adapter starts out holding this same list object, so clearing it also empties the
         * adapter's data until the next notify.
         */
        var playList : ArrayList<PlaylistModel> = ArrayList()
    }

    //****for editing song*******
    var isEdit : Boolean? =  false
    var isfirstTime = true


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Passing false means onCreateOptionsMenu, and so the refresh item, is not used unless
        // this flag changes.
        setHasOptionsMenu(false)
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.category_list_items, container, false)

        try {
            Log.e("Valtaren:ClassName::", ""+this.javaClass.simpleName)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        recycler_views =  view.findViewById<RecyclerView>(R.id.recycler_view)
        recycler_views!!.setLayoutManager(LinearLayoutManager(activity))
        recycler_views!!.setHasFixedSize(true)
        mAdapter = PlayListHeadingAdapter(playList,activity!!)
        recycler_views!!.setAdapter(mAdapter)


        // onResume runs right after view creation, so a fresh view starts two loads back to back.
        refreshData()
        return view
    }



    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)


    }



    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        activity!!.menuInflater.inflate(R.menu.refresh, menu)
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


        // The list is cleared again in onPreExecute, so this clear only takes effect before the
        // task is queued.
        playList.clear()
        refreshData()

    }

    // To call data refresh
    public fun refreshData() {


       // A new task instance is needed on each call, because an AsyncTask can be executed only
       // once.
       GetPlayListData().execute()
    }






    private inner class GetPlayListData : AsyncTask<Void, Void, Void>() {

        private var dialog: ProgressDialog? = null

        override fun onPreExecute() {
            super.onPreExecute()
            // This runs on the main thread before the query. It empties the list the adapter may
            // still hold, and tells the adapter.
            playList.clear()
            mAdapter.notifyDataSetChanged()
            dialog = ProgressDialog.show(activity, "", "Please wait...")
            dialog!!.show()
        }

        override fun doInBackground(vararg params: Void): Void? {

            try {
                // The companion reference is replaced with a new list. Any exception, including
                // one from the cast, is printed, and playList stays the list cleared in
                // onPreExecute.
                playList = DatabaseHelper(activity!!).getPlayLists() as ArrayList<PlaylistModel>
            } catch (e: Exception) {
                e.printStackTrace()

            }
            return null
        }

        override fun onPostExecute(aVoid: Void?) {
            super.onPostExecute(aVoid)


            try {


                // The dialog is dismissed before the size check, so it closes even when no
                // playlists come back.
                dialog!!.dismiss()

                // With an empty result the adapter keeps the list emptied in onPreExecute.
                if(playList.size>0){
                    mAdapter.refreshData(playList)
                    isfirstTime =false



                }




            } catch (e: Exception) {
                e.printStackTrace()
            }


        }
    }








}
