/*
 * Shows one playlist's songs as RecyclerView rows with a delete icon, a tap that opens the player,
 * and drag and swipe handled through the recyclerviewhelper RVHAdapter callbacks. tvArrayList is
 * the state every path shares: binding reads it, delete and swipe remove from it, and a drag swaps
 * two entries, writes both rows through DatabaseHelper and reloads the rows whose folderName
 * matches frag.foldername. A confirmed delete also removes the row from the database and hands the
 * list to MusicPlayerActivity.playListArray. isEdit arrives through onChangedList, which rebinds
 * every row.
 */
package com.valtaren.tv.adapters

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.valtaren.tv.R
import com.valtaren.tv.activities.MusicPlayerActivity
import com.valtaren.tv.helper.Constants
import com.valtaren.tv.helper.DatabaseHelper
import com.valtaren.tv.interfaces.ChangedListListener
import com.valtaren.tv.models.PlaylistData
import com.valtaren.tv.playlist.PlaylistFragment
import github.nisrulz.recyclerviewhelper.RVHAdapter
import github.nisrulz.recyclerviewhelper.RVHViewHolder
import java.util.Collections

class PlaylistAdapter(var tvArrayList: ArrayList<PlaylistData>, val context: Context, val frag: PlaylistFragment, val listener: ChangedListListener) : RecyclerView.Adapter<PlaylistAdapter.ViewHolder>(), RVHAdapter, ChangedListListener {
    /**
     * Edit flag set by onChangedList or setEdit and read back through isEdit().
     */
    private var isEdit: Int = 0


    /**
     * Stores the value, then calls notifyDataSetChanged so that every visible row is bound again.
     */
    override fun onChangedList(value: Int) {
        isEdit = value
        Log.e("isEdit Value",">>>>>>>>>>>"+isEdit + " : " + value)
        notifyDataSetChanged()
    }

    fun isEdit(): Int {
        return isEdit
    }

    fun setEdit(isEdit: Int) {
        this.isEdit = isEdit
    }

    /**
     * Swipe removal goes through remove(), which takes the row out of tvArrayList.
     */
    override fun onItemDismiss(position: Int, direction: Int) {
        remove(position)
    }

    /**
     * Returns true after each swap, so the helper treats every move as done.
     */
    override fun onItemMove(fromPosition: Int, toPosition: Int): Boolean {
        swap(fromPosition, toPosition)
        return true
    }

    var array: java.util.ArrayList<PlaylistData> = ArrayList()

    /**
     * Keeps the caller's list object rather than a copy, so later removals and swaps here also
     * change the caller's list.
     */
    fun refreshData(tvArrayList: ArrayList<PlaylistData>) {
        this.tvArrayList = tvArrayList
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlaylistAdapter.ViewHolder {
        val v = LayoutInflater.from(context).inflate(R.layout.songs_list_items, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Rows are recycled, so the click listeners below are set again on each bind for the
        // current position.
        holder.bindItems(tvArrayList.get(position).song)
        System.out.println(">>>>>>>????????>>>>>>>" + tvArrayList.size)

        holder.imageDrag.setOnClickListener { view: View? ->
        }
        // The delete icon is shown in the view whose id is imageAddPlaylist.
        holder.imageView.setImageResource(R.drawable.ic_delete_black_24dp)
        holder.imageView.setOnClickListener { view: View? ->
            val builder = AlertDialog.Builder(context)
            builder.setTitle("")
            builder.setMessage("Are you sure you want to delete?")

            builder.setPositiveButton(
                "OK"
            ) { dialog, which ->
                try {
                    // The database row is deleted first, while tvArrayList.get(position) still
                    // refers to the row being deleted.
                    val db = DatabaseHelper(context)
                    db.deleteUser(tvArrayList.get(position))



                    // After the removal, notifyItemRangeChanged rebinds the rows from position to
                    // the end so that their listeners pick up their new positions.
                    tvArrayList.removeAt(position)
                    notifyItemRemoved(position)
                    notifyItemRangeChanged(position,tvArrayList.size)
                    // The player gets the same list object, not a copy.
                    MusicPlayerActivity.playListArray = tvArrayList

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            builder.setNegativeButton(
                "Cancel"
            ) { dialog, which ->
                // no- action
            }

            val alert = builder.create()
            alert.show()
        }

        holder.layout.setOnClickListener {
            System.out.println(">>>>>>>>>>>>onClick list>>>>>>>>>>>" + tvArrayList.toString())
            // Constants.from is set to "playlist" before the player starts.
            Constants.from = "playlist"
            val intent = Intent(context, MusicPlayerActivity::class.java)
            intent.putExtra("audio_name", tvArrayList[position].song)
            intent.putExtra("album", tvArrayList[position].album)
            intent.putExtra("image", tvArrayList[position].album_image)
            intent.putExtra("type", "playlist")
            // The player keeps this playlist's rows only, in the order tvArrayList shows them, so
            // the adapter position is its track index.
            intent.putExtra("playlist_name", tvArrayList[position].folderName)
            intent.putExtra("position", position)
            context.startActivity(intent)
        }
    }

    override fun getItemCount(): Int {
        return tvArrayList.size
    }

    private inner class GetPlayList() : AsyncTask<Void?, Void?, Void?>() {
        private var dialog: ProgressDialog? = null
        override fun onPreExecute() {
            super.onPreExecute()
        }

        override fun onPostExecute(result: Void?) {
            super.onPostExecute(result)
        }

        override fun doInBackground(vararg p0: Void?): Void? {
            return null
        }


    }


    /**
     * The three views are looked up once in init, but bindItems looks up the text view on every
     * bind; both helper callbacks only print.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), RVHViewHolder {
        val imageView: ImageView

        val layout: LinearLayout
        val imageDrag: ImageView

        fun bindItems(user: String) {
            val userText = itemView.findViewById<TextView>(R.id.textSongName)
            userText.visibility = View.VISIBLE
            userText.text = user

        }

        init {
            imageView = itemView.findViewById(R.id.imageAddPlaylist)
            layout = itemView.findViewById(R.id.linearLayout)
            imageDrag = itemView.findViewById(R.id.imageDrag)

        }

        override fun onItemSelected(actionstate: Int) {
            System.out.println("Item is selected")
        }

        override fun onItemClear() {
            System.out.println("Item is unselected")
        }
    }

    /**
     * Only the in-memory list and the view change here; nothing is written to DatabaseHelper.
     */
    private fun remove(position: Int) {
        tvArrayList.removeAt(position)
        notifyItemRemoved(position)
    }

    // Swaps two rows, stores the new order in the database and reloads the list from it
    private fun swap(firstPosition: Int, secondPosition: Int) {

            System.out.println("array>>>>>>>" + tvArrayList.size)
            if (tvArrayList.size != 0) {
                // Example: with A at index 0 and B at index 1, swapping 0 and 1 leaves B at 0 and
                // A at 1; notifyItemMoved animates the move and the two notifyItemChanged calls
                // rebind both rows.
                Collections.swap(tvArrayList, firstPosition, secondPosition)
                notifyItemMoved(firstPosition, secondPosition)
                notifyItemChanged(firstPosition)
                notifyItemChanged(secondPosition)

                // After the swap, the first call passes B's id together with A, and the second
                // passes A's id together with B.
                val db = DatabaseHelper(context)
                db.updateUserData(tvArrayList[firstPosition].id.toString(), tvArrayList[secondPosition])
                val db1 = DatabaseHelper(context)
                db1.updateUserData(tvArrayList[secondPosition].id.toString(), tvArrayList[firstPosition])
                val db2 = DatabaseHelper(context)
                // This playlist's rows are reloaded so that the ids match the stored rows again, but
                // no notify follows, so the views stay as they are until the next bind.
                tvArrayList = ArrayList(db2.getAllUser().filter { it.folderName == frag.foldername })
            Log.e("arraylist",">>>>>>>>>>"+tvArrayList.toString())

            } else {
                // An empty list is replaced with every row from getAllUser, with no folder filter,
                // cast to ArrayList.
                System.out.println("array else>>>>>>>" + tvArrayList.size)
                val db = DatabaseHelper(context)
                tvArrayList = db.getAllUser() as java.util.ArrayList<PlaylistData>
            }

        }

}
