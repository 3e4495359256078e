/*
 * Shows a YouTube player above a scrolling list of the shared TV entries and plays the video whose
 * ID came in the launching intent. onCreate builds the list from TvListActivity.tvArrayList and
 * wires item clicks through addOnItemClickListener. It initializes the player only when a network
 * connection is present. The player field holds the current YouTubePlayer, so a list click can
 * release it and initialize again with the clicked entry's "videoId". ObservableObject is sent
 * "ringing" once the first player is ready and "idle" on back press.
 */
package com.valtaren.tv.activities

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.MenuItem
import android.view.View
import com.google.android.youtube.player.YouTubeBaseActivity
import com.google.android.youtube.player.YouTubeInitializationResult
import com.google.android.youtube.player.YouTubePlayer
import com.google.android.youtube.player.YouTubePlayerView
import com.valtaren.tv.R
import com.valtaren.tv.adapters.CategoryTvListAdapterNew
import com.valtaren.tv.helper.CheckInternetConnection
import com.valtaren.tv.helper.Constants
import com.valtaren.tv.helper.ObservableObject
import com.valtaren.tv.helper.Utils

class VideoPlayerActivity : YouTubeBaseActivity() {


    /**
     * Filled from the "videoId" intent extra in onCreate, and is null when that extra is absent.
     */
    var videoId: String ?= null
    /**
     * Set by each successful initialization so that the next list click can release it before the
     * view is initialized again.
     */
    var player: YouTubePlayer? = null
    lateinit var youTubePlayerView: YouTubePlayerView
    lateinit var linearLayoutManager:LinearLayoutManager
    lateinit var adapter: CategoryTvListAdapterNew

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.video_player_layout)
        try {
            Log.e("Valtaren:ClassName::", "" + this.javaClass.simpleName)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        videoId=intent.getStringExtra("videoId")
        // Reads index 0 of the shared list, so tvArrayList must hold at least one entry when this
        // activity starts.
        println("videoId>>>>>>>>"+videoId+ TvListActivity.tvArrayList.get(0)["description"])

        linearLayoutManager = LinearLayoutManager(this)

        findViewById<RecyclerView>(R.id.recycler).setHasFixedSize(true);
        findViewById<RecyclerView>(R.id.recycler).setLayoutManager(linearLayoutManager);
        adapter = CategoryTvListAdapterNew(TvListActivity.tvArrayList, this)

        findViewById<RecyclerView>(R.id.recycler).setAdapter(adapter);

        youTubePlayerView = findViewById<YouTubePlayerView>(R.id.player)

        // The clicked position indexes tvArrayList directly, which lines up because the adapter
        // was built from that same list.
        addOnItemClickListener(findViewById(R.id.recycler), object : OnItemClickListener {
            override fun onItemClicked(position: Int, view: View) {
                println(">>>>>>>>>>>clicked>>>>>>>>>>>")


                // Releasing the previous player first frees it before the view is initialized
                // again with a new listener.
                player?.release()
                youTubePlayerView.initialize(Constants.YOUTUBE_API_KEY,
                    object : YouTubePlayer.OnInitializedListener {
                        override fun onInitializationSuccess(provider: YouTubePlayer.Provider, youTubePlayer: YouTubePlayer, wasRestored: Boolean) {
                            player = youTubePlayer
                            // The flag is true when the player was restored from saved state, in
                            // which case no new video is loaded.
                            if (!wasRestored) {
                                youTubePlayer.loadVideo(TvListActivity.tvArrayList.get(position).get("videoId"))
                            }
                        }

                        override fun onInitializationFailure(provider: YouTubePlayer.Provider, youTubeInitializationResult: YouTubeInitializationResult) {

                        }
                    })
            }

        })
        // Without a connection the player is not initialized here and a dialog is shown instead,
        // though list clicks still try to initialize it.
        if (CheckInternetConnection.haveNetworkConnection(this)) {

            youTubePlayerView.initialize(Constants.YOUTUBE_API_KEY,
                    object : YouTubePlayer.OnInitializedListener {
                        override fun onInitializationSuccess(provider: YouTubePlayer.Provider, youTubePlayer: YouTubePlayer, wasRestored: Boolean) {
                            ObservableObject.getInstance().updateValue("ringing");
                            player=youTubePlayer
                            // Loading happens only on a fresh player, so a restored player keeps
                            // playing what it already had.
                            if (!wasRestored) {
                                youTubePlayer.loadVideo(videoId)
                                youTubePlayer.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);
                            }
                        }

                        override fun onInitializationFailure(provider: YouTubePlayer.Provider, youTubeInitializationResult: YouTubeInitializationResult) {}
                    })
        } else {
            Utils.ShowInternetDialog(this)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            android.R.id.home -> {

                finish()
            }
        }
        // Home calls finish() and then still falls through to the superclass handler, whose result
        // is returned.
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Pairs with the "ringing" value sent when the first player initializes.
        ObservableObject.getInstance().updateValue("idle");

    }

    interface OnItemClickListener {
        fun onItemClicked(position: Int, view: View)
    }
    override fun onDestroy() {
        super.onDestroy()

    }

    /**
     * Adds on item click listener
     *
     * @param recyclerView  RecyclerView
     * @param onClickListener OnItemClickListener
     */
    fun addOnItemClickListener(recyclerView: RecyclerView, onClickListener: OnItemClickListener) {
        // Listeners are attached as rows enter the window and removed as they leave, so recycled
        // row views do not keep an old listener.
        recyclerView.addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewDetachedFromWindow(view: View) {
                view.setOnClickListener(null)
            }

            override fun onChildViewAttachedToWindow(view: View) {

                view.setOnClickListener(View.OnClickListener {
                    val holder = recyclerView.getChildViewHolder(view)
                    // The position is read from the view holder at click time rather than captured
                    // when the row was attached, so it follows later adapter changes.
                    onClickListener.onItemClicked(holder.adapterPosition, view)
                })
            }
        })
    }
}
