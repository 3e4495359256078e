/*
 * Shows a list screen with a themed toolbar, a share action and a shortcut back into the music
 * player. onCreate styles the toolbar, opens the shared preferences, binds five fixed entries to
 * MeditationRoomListAdapter and wires the music shortcut. When tapped, the shortcut reads the
 * saved playback type and position from preferences and copies that track's details into an intent
 * for MusicPlayerActivity. onResume shows or hides the shortcut from Constants.isRunning, and the
 * menu handlers either close the screen or send a share intent.
 */
package com.valtaren.tv.activities

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View

import com.valtaren.tv.R
import com.valtaren.tv.adapters.MeditationRoomListAdapter
import com.valtaren.tv.helper.Constants
import com.valtaren.tv.helper.Utils

import java.util.ArrayList

import kotlinx.android.synthetic.main.valtaren_tv_layout.*

class MeditationRoomActivity : AppCompatActivity() {
    // Stays null until onCreate assigns it, and the music click listener dereferences it with !!,
    // so the listener relies on onCreate having run first.
    var prefs: SharedPreferences? = null
    // These five entries are the only data handed to MeditationRoomListAdapter.
    var arrayList: ArrayList<String> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The synthetic view fields used below (toolbar, recycler_views, imageMusic) resolve
        // against this layout, so it must be set before any of them is touched.
        setContentView(R.layout.valtaren_tv_layout)
        try {
            Log.e("Lumen:ClassName::", "" + this::class.java.simpleName)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        setSupportActionBar(toolbar)
        supportActionBar!!.title = "MEDITATION ROOM"
        this@MeditationRoomActivity.supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        this@MeditationRoomActivity.supportActionBar!!.setDisplayShowHomeEnabled(true)
        this@MeditationRoomActivity.toolbar.setBackgroundColor(Color.parseColor("#D46D5C"))
        this@MeditationRoomActivity.toolbar.setTitleTextColor(Color.WHITE)
        // RadioActivity opens the same "Prefs" file, so both screens read the same saved playback
        // state.
        prefs = getSharedPreferences("Prefs", Context.MODE_PRIVATE)

        recycler_views.setLayoutManager(LinearLayoutManager(this@MeditationRoomActivity))
        recycler_views.setHasFixedSize(true)

        arrayList.add("A")
        arrayList.add("B")
        arrayList.add("C")
        arrayList.add("D")
        arrayList.add("E")

        recycler_views.adapter = MeditationRoomListAdapter(arrayList, this@MeditationRoomActivity)

        // Reopen the player for the track that is currently playing
        imageMusic.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // Nothing happens unless playback is flagged as running, and the !! throws if the
                // flag is still null.
                if (Constants.isRunning!!) {
                    val intent =
                        Intent(this@MeditationRoomActivity, MusicPlayerActivity::class.java)
                    // These two extras are always sent, and an unrecognised saved type adds
                    // nothing more.
                    intent.putExtra("type", "default")
                    intent.putExtra("position", prefs!!.getInt("position", 0))
                    // The saved "type" picks which list supplies the details; for example, type
                    // "list" with position 3 reads song, album and album_image from
                    // MusicPlayerActivity.arrayList[3].
                    if (prefs!!.getString("type", "") == "playlist") {
                        intent.putExtra(
                            "album",
                            MusicPlayerActivity.playListArray.get(prefs!!.getInt("position", 0))
                                .album
                        )
                        intent.putExtra(
                            "audio_name",
                            MusicPlayerActivity.playListArray.get(prefs!!.getInt("position", 0))
                                .song
                        )
                        intent.putExtra(
                            "image",
                            MusicPlayerActivity.playListArray.get(prefs!!.getInt("position", 0))
                                .album_image
                        )
                    } else if (prefs!!.getString("type", "") == "list") {
                        intent.putExtra(
                            "audio_name",
                            MusicPlayerActivity.arrayList.get(prefs!!.getInt("position", 0))
                                .song
                        )
                        intent.putExtra(
                            "album",
                            MusicPlayerActivity.arrayList.get(prefs!!.getInt("position", 0))
                                .album
                        )
                        intent.putExtra(
                            "image",
                            MusicPlayerActivity.arrayList.get(prefs!!.getInt("position", 0))
                                .album_image
                        )
                    } else if (prefs!!.getString("type", "") == "room") {
                        // Unlike the other branches, "room" indexes Constants.trackNames by the
                        // "index" key, so with index 2 the audio_name is trackNames[2] and the
                        // image is blank.
                        intent.putExtra(
                            "audio_name",
                            Constants.trackNames[prefs!!.getInt("index", 0)]
                        )
                        intent.putExtra("image", "")
                    } else if (prefs!!.getString("type", "") == "downloaded") {
                        // Downloaded tracks are map entries, so the name comes from the
                        // "file_name" key of the entry at the saved position.
                        intent.putExtra(
                            "audio_name",
                            Utils.downloadList[prefs!!.getInt("position", 0)]["file_name"]
                        )
                        intent.putExtra("image", "")
                    }

                    startActivity(intent)
                }
            }
        })
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        val id = item?.itemId
        // Any id other than home, including a null item, falls through to the share check; only
        // home finishes the activity.
        if (id == null || id != android.R.id.home) {
            if (id != null && id == R.id.action_share) {
                SendIntent("https://play.google.com/store/apps/details?id=com.valtaren.tv")
            }
        } else {
            finish()
        }
        // Super is called and its result returned for every item, including the ones handled
        // above.
        return super.onOptionsItemSelected(item)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.main, menu)
        return true
    }

    // Sends the given link as plain text with a fixed subject through ACTION_SEND, started
    // directly without a chooser.
    fun SendIntent(link: String) {
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        intent.putExtra(Intent.EXTRA_SUBJECT, "Lumen Meditation App Link")
        intent.putExtra(Intent.EXTRA_TEXT, link)
        intent.type = "text/plain"
        startActivity(intent)
    }

    // Re-checked on every return to the foreground, so the shortcut tracks whether playback
    // started or stopped while this screen was hidden.
    override fun onResume() {
        super.onResume()
        if (Constants.isRunning!!) {
            imageMusic.setVisibility(View.VISIBLE)
        } else {
            imageMusic.setVisibility(View.GONE)
        }
    }
}
