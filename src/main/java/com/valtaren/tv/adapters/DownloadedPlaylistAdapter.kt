/*
 * Lists downloaded audio files, each row a string map whose "file_name" is shown as the row text.
 * The row layout also carries a drag handle and an add/delete icon, and both are hidden on each
 * bind, so a row can only be tapped to play. A tap sets the shared Constants.from to "download",
 * then starts MusicPlayerActivity with the type "downloaded", the file path, the file name and the
 * row index. refreshData swaps in a new list and rebinds all rows. The ViewHolder takes
 * RVHViewHolder selection callbacks, which only print a message.
 */
package com.valtaren.tv.adapters

import android.content.Context
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.valtaren.tv.R
import com.valtaren.tv.activities.MusicPlayerActivity
import com.valtaren.tv.helper.Constants
import com.valtaren.tv.models.PlaylistData

import github.nisrulz.recyclerviewhelper.RVHViewHolder

class DownloadedPlaylistAdapter(var tvArrayList: ArrayList<HashMap<String, String>>, val context: Context):
        RecyclerView.Adapter<DownloadedPlaylistAdapter.ViewHolder>() {


    /**
     * Assigns the caller's list itself, so later in-place edits to it appear at the next bind;
     * notifyDataSetChanged then rebinds every row.
     */
    fun refreshData(tvArrayList: ArrayList<HashMap<String, String>>) {
        this.tvArrayList = tvArrayList
        notifyDataSetChanged()
    }

    var isEdit=0
    var array = ArrayList<PlaylistData>()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(context).inflate(R.layout.songs_list_items, parent, false)
        return ViewHolder(v)
    }


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // "file_name" is read with !!, so a map without it throws NullPointerException on bind.
        holder.bindItems(tvArrayList.get(position).get("file_name")!!)
        println(">>>>>>>????????>>>>>>>" + tvArrayList.size)
        // Recycled views keep earlier state, so both icons are hidden again on every bind. The
        // empty listener replaces any click handler left on the drag handle.
        holder.imageDrag.visibility=View.GONE
        holder.imageDrag.setOnClickListener { }
        holder.imageView.setImageResource(R.drawable.ic_delete_black_24dp)
        holder.imageView.visibility=View.GONE



        holder.layout.setOnClickListener {

            // Constants.from is shared static state. A later click in GalleryCategoryListAdapter
            // overwrites it with "category", so its value reflects whichever adapter was clicked
            // last.
            Constants.from = "download"
            val mIntent = Intent(context, MusicPlayerActivity::class.java)
            mIntent.putExtra("type","downloaded")
            mIntent.putExtra("path", tvArrayList.get(position).get("file_path"))
            mIntent.putExtra("audio_name", tvArrayList.get(position).get("file_name"))
            // Passes the bind-time index, so the receiver gets this row's position in the list as
            // it stood when bound.
            mIntent.putExtra("position", position)
            context.startActivity(mIntent)
        }
    }



    override fun getItemCount(): Int {

        return tvArrayList.size
    }
    private fun remove(position: Int) {

    }


    private fun swap(firstPosition: Int, secondPosition: Int) {
    }



    /**
     * The RVHViewHolder callbacks fire on drag/swipe selection changes and only log here.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), RVHViewHolder {

        val imageView = itemView.findViewById<ImageView>(R.id.imageAddPlaylist)
        val layout = itemView.findViewById<LinearLayout>(R.id.linearLayout)
        val imageDrag = itemView.findViewById<ImageView>(R.id.imageDrag)
        override fun onItemSelected(actionstate: Int) {
            println("Item is selected")
        }

        override fun onItemClear() {
            println("Item is unselected")
        }

        /**
         * Finds the name view on each call and forces it visible before setting the text.
         */
        fun bindItems(user: String) {
            val textViewName = itemView.findViewById<TextView>(R.id.textSongName)
            textViewName.visibility = View.VISIBLE
            textViewName.text = user
        }

    }
}
