/*
 * Lists playlist folder names and, when a row is tapped, saves one song into that folder unless an
 * entry with the same key and folder already exists. The constructor fixes the album, song and
 * image used by every tap. Each click reads all stored entries through DatabaseHelper, adds a
 * PlaylistData when none matches, shows a toast either way and then dismisses
 * AudioListAdapter.playListdialog. refreshData swaps the folder list and redraws all rows.
 */
package com.valtaren.tv.playlist

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import com.valtaren.tv.R
import com.valtaren.tv.adapters.AudioListAdapter
import com.valtaren.tv.helper.DatabaseHelper
import com.valtaren.tv.models.PlaylistData

class PlaylistDialogAdapter : RecyclerView.Adapter<PlaylistDialogAdapter.ViewHolder> {

    var tvArrayList:  ArrayList<PlaylistModel>
    val context: Context
    /**
     * albumName, song and imageUrl describe the one song that every tap adds; the constructor sets
     * them once and each click reads them.
     */
    var albumName:String=""
    var song:String=""
    var imageUrl:String=""

    constructor(tvArrayList: ArrayList<PlaylistModel>, context: Context,albumName:String,song:String,imageUrl:String) {
        this.tvArrayList = tvArrayList
        this.context = context
        this.albumName=albumName
        this.song=song
        this.imageUrl=imageUrl
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlaylistDialogAdapter.ViewHolder {
        val v = LayoutInflater.from(context).inflate(R.layout.playlist_head_adapter,parent,false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: PlaylistDialogAdapter.ViewHolder, position: Int) {
        holder.textDetail.text=tvArrayList.get(position).playlist


        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                System.out.println(">>>>>>>click prefix>>>>>>>>>>" + albumName)
                var isAdd = false
                // The whole table is read again on every tap, inside the click on the main thread,
                // so an entry added by one tap is seen by the next.
                val playListData = DatabaseHelper(context).getAllUser() as ArrayList<PlaylistData>
                // The song counts as present if any saved entry matches it in this folder
                for (i in playListData.indices) {
                    // The key is albumName followed by song. Both this key and the folder name
                    // must be equal, so a stored value that only includes them does not match.
                    if (playListData.get(i).album_song == albumName + song && playListData.get(i).folderName == holder.textDetail.text.toString()) {
                        isAdd = true
                    }
                }
                if (!isAdd) {
                    // The folder saved is the tapped row's displayed text, the same value the
                    // duplicate check compared against.
                    DatabaseHelper(context).addUser(PlaylistData(-1,albumName, song, albumName + song, imageUrl,holder.textDetail.text.toString()))

                    Toast.makeText(context, "Song added to your playlist", Toast.LENGTH_SHORT).show()

                } else {
                    Toast.makeText(context, "Song already exists in playlist", Toast.LENGTH_SHORT).show()
                }
                // The dialog closes whether or not the song was added.
                AudioListAdapter.playListdialog.dismiss()

            }
        })
    }

    companion object {
    }
    fun refreshData(list: ArrayList<PlaylistModel>) {
        // The given list becomes the adapter's own reference, and every row is rebound.
        this.tvArrayList = list
        notifyDataSetChanged()
    }
    override fun getItemCount(): Int {
        return tvArrayList.size
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val textDetail: TextView

        init {

            textDetail=itemView.findViewById(R.id.textFoldderName)

        }
    }
}
