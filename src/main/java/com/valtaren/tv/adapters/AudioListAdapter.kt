/*
 * Shows the songs of one album as rows, and every row offers download, add-to-playlist and play
 * actions. Tapping download checks the network and the shared Util.isDownloading flag, then gives
 * Downloader a URL built from Constants.BASE_URL, the album and the song. Tapping the add icon
 * opens a dialog: GetPlayListData loads the saved playlists on a background thread and passes them
 * to playlistHeadingAdapter, or the user can type a new name to create a playlist holding the
 * song. Tapping the row starts MusicPlayerActivity with the song's details.
 */
package com.valtaren.tv.adapters

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.valtaren.tv.R
import com.valtaren.tv.activities.MusicPlayerActivity
import com.valtaren.tv.helper.CheckInternetConnection
import com.valtaren.tv.helper.Constants
import com.valtaren.tv.helper.DatabaseHelper
import com.valtaren.tv.helper.Downloader
import com.valtaren.tv.helper.Util
import com.valtaren.tv.helper.Utils
import com.valtaren.tv.models.CategoryListData
import com.valtaren.tv.models.PlaylistData
import com.valtaren.tv.playlist.PlayListHeadingFragment
import com.valtaren.tv.playlist.PlaylistDialogAdapter
import com.valtaren.tv.playlist.PlaylistModel

import java.util.ArrayList

class AudioListAdapter(val tvArrayList: ArrayList<CategoryListData>, val albumName: String,
                       val imageUrl: String,
                       val context: Context,
                       val downloadpath :String) : RecyclerView.Adapter<AudioListAdapter.ViewHolder>() {
    /**
     * Assigned in showDialog just after refreshData starts the task, and onPostExecute only runs
     * later on the main thread, so it is set before use when the load comes from showDialog.
     */
    lateinit var playlistHeadingAdapter: PlaylistDialogAdapter
    companion object {
        /**
         * Kept in the companion, so every adapter instance shares it, and each showDialog call
         * replaces it with a new dialog.
         */
        lateinit var playListdialog: Dialog
    }
    /**
     * Reset to an empty list by each showDialog and then replaced by the background load, so the
     * dialog adapter first gets the empty list and later receives the loaded one through
     * refreshData.
     */
    var playListArray = ArrayList<PlaylistModel>()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(context).inflate(R.layout.songs_list_items, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindItems(tvArrayList[position].song,tvArrayList[position].duration)

        holder.imageDrag.visibility=View.GONE

        holder.imageDownload.visibility=View.VISIBLE

        holder.imageDownload.setOnClickListener {
            if (CheckInternetConnection.haveNetworkConnection(context)) {
                // Only one download at a time: Util.isDownloading blocks a second start while one
                // is running.
                if (!Util.isDownloading) {

                    if (tvArrayList.size != 0) {
                        Toast.makeText(context, "Start downloading", Toast.LENGTH_SHORT).show()
                        // No separator is added, so any slash between the parts must already be in
                        // the stored values; trim only strips whitespace at the two ends.
                        var url = Constants.BASE_URL+tvArrayList[position].album+tvArrayList[position].song
                        url=url.trim()
                        System.out.println(">>>>>>>>>>>>>>>>"+url)
                        // The three task arguments are the URL, the song name and downloadpath, in
                        // that order.
                        Downloader(context).execute(url, tvArrayList[position].song, downloadpath)
                    }

                } else {
                    Toast.makeText(context, "Already downloading", Toast.LENGTH_SHORT).show()
                }
            } else {
                // Requires the context to be an Activity; any other Context fails this cast.
                Utils.ShowInternetDialog(context as Activity)

            }
        }

        holder.imageView.setOnClickListener {
            showDialog(position)
        }
        holder.layout.setOnClickListener {
            val intent = Intent(context,MusicPlayerActivity::class.java)
            intent.putExtra("audio_name", tvArrayList.get(position).song)
            intent.putExtra("album", tvArrayList.get(position).album)
            intent.putExtra("image", imageUrl)
            // The index bound into this row, so the player receives the song's position in
            // tvArrayList.
            intent.putExtra("position",position )
            intent.putExtra("type","list")
            // Needed for startActivity to work when context is not an Activity.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }
    }
    override fun getItemCount(): Int {
        return tvArrayList.size
    }
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindItems(user: String,duration : String) {
            val textViewCategory = itemView.findViewById<TextView>(R.id.textSongName)
            val textDuration = itemView.findViewById<TextView>(R.id.txtDuration)
            textViewCategory.visibility = View.VISIBLE
            textViewCategory.text = user
            textDuration.text=duration
        }
        val imageView = itemView.findViewById<ImageView>(R.id.imageAddPlaylist)
        val layout = itemView.findViewById<LinearLayout>(R.id.linearLayout)
        val imageDrag = itemView.findViewById<ImageView>(R.id.imageDrag)
        val imageDownload = itemView.findViewById<ImageView>(R.id.imageDownload)

    }

    @SuppressLint("ShowToast")
    fun showDialog(position: Int) {
        // A fresh list for each dialog, so playlists from an earlier opening are not shown again.
        playListArray = ArrayList<PlaylistModel>()
        playListdialog = Dialog(context)
        playListdialog.setContentView(R.layout.playlist_dialog)

        val playlistRecyler = playListdialog.findViewById<RecyclerView>(R.id.playlistRecyler)
        val imageAdd = playListdialog.findViewById<TextView>(R.id.txtDone)
        val edtPlaylistName = playListdialog.findViewById<EditText>(R.id.edtPlaylistName)


        playlistRecyler.setLayoutManager(LinearLayoutManager(context))
        playlistRecyler.setHasFixedSize(true)
        imageAdd.setOnClickListener {

            // Only an exactly empty name is rejected; a name made only of spaces passes.
            if (!edtPlaylistName.text.toString().equals("")) {

                val playlistModel = PlaylistModel(-1, edtPlaylistName.text.toString())

                DatabaseHelper(context).createPlaylist(playlistModel)

                // The last value ties the song record to the playlist created above by its name;
                // the fourth joins album and song with no separator, e.g. "Hits" and "a.mp3" give
                // "Hitsa.mp3".
                val userModel = PlaylistData(-1, albumName, tvArrayList[position].song,albumName+tvArrayList[position].song, imageUrl, edtPlaylistName.text.toString())
                DatabaseHelper(context).addUser(userModel)
                Toast.makeText(context, "Song added to your playlist", Toast.LENGTH_SHORT).show()
                playListdialog.cancel()
            } else {
                Toast.makeText(context, "Please Enter Name First", Toast.LENGTH_SHORT).show()
            }
        }
        // Starts the asynchronous load before the adapter below is built; the results reach that
        // adapter later through onPostExecute.
        refreshData()
        playlistHeadingAdapter = PlaylistDialogAdapter(playListArray, context, albumName, tvArrayList[position].song,
                imageUrl)
        playlistRecyler.setAdapter(playlistHeadingAdapter)
        playListdialog.show()
    }
    fun refreshData() {
        GetPlayListData().execute()

    }

    /**
     * Shows a progress dialog and clears PlayListHeadingFragment.playList, reads all playlists off
     * the main thread, then hides the dialog and hands a non-empty result to
     * playlistHeadingAdapter.
     */
    private inner class GetPlayListData internal constructor() : AsyncTask<Void, Void, Void>() {
        private var dialog: ProgressDialog? = null

        override fun onPreExecute() {
            super.onPreExecute()
            PlayListHeadingFragment.playList.clear()
            dialog = ProgressDialog.show(context, "", "Please wait...")
            dialog!!.show()
        }

        override fun doInBackground(vararg arg0: Void): Void? {
            try {

                playListArray = DatabaseHelper(context).getPlayLists() as ArrayList<PlaylistModel>
                // With no playlists, get(0) throws, and the catch absorbs it; playListArray has
                // already been assigned the empty result by then.
                Log.e("my playlist>>>>>>>",DatabaseHelper(context).getPlayLists().get(0).playlist)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return null
        }

        override fun onPostExecute(result: Void?) {
            super.onPostExecute(result)
            try {
                dialog!!.dismiss()

                // An empty result leaves the dialog adapter with the empty list it was created
                // with.
                if (playListArray.size > 0) {
                    playlistHeadingAdapter.refreshData(playListArray)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
