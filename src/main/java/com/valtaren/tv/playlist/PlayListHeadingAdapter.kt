/*
 * Shows playlist names in a RecyclerView list, one inflated row per PlaylistModel. Tapping a row
 * opens PlayListSongsActivity with that row's name and position as extras. The backing list is
 * swapped out through refreshData. The owning fragment calls it after loading playlists from the
 * database.
 */
package com.valtaren.tv.playlist

import android.content.Context
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.valtaren.tv.R

class PlayListHeadingAdapter(var tvArrayList: ArrayList<PlaylistModel>, val context: Context) :
    RecyclerView.Adapter<PlayListHeadingAdapter.ViewHolder>() {

    companion object {}

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        var view = LayoutInflater.from(context).inflate(R.layout.playlist_head_adapter, parent, false)
        return ViewHolder(view)
    }

    /** Binds each item in the ArrayList to a view*/
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.textDetail.setText(tvArrayList[position].playlist)

        holder.itemView.setOnClickListener {

           // Context may not be an Activity, since the adapter is given whatever context the
           // caller supplies.
           var intent = Intent(context, PlayListSongsActivity::class.java)
            // The name is read back from the bound TextView, so it matches what the user sees on
            // that row.
            intent.putExtra("playlist_name",holder.textDetail.text.toString())
            // This is the position captured at bind time. The activity reads it under the same
            // key, with 0 as its default.
            intent.putExtra("folder_position",position)
            context.startActivity(intent)
        }
    }

    /**
     * The list reference is replaced rather than copied. Later changes to the passed list show up
     * here after the next notify.
     */
    fun refreshData(list: ArrayList<PlaylistModel>) {
        this.tvArrayList = list
        notifyDataSetChanged()
    }

    /** Gets the number of playlists in the list*/
    override fun getItemCount(): Int {
        return tvArrayList.size
    }

    /** Holds the text view for the playlist name*/
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Only the name view is cached; the click listener is attached to the whole itemView in
         * onBindViewHolder.
         */
        val textDetail: TextView = itemView.findViewById<TextView>(R.id.textFoldderName)


    }
}
