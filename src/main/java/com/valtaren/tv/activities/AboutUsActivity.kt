/*
 * Shows an About screen with a toolbar that has an up arrow, a WebView filled from an HTML string
 * resource, and a music icon that appears only while playback is running. Tapping the icon
 * rebuilds the current track's extras from the "Prefs" shared preferences and shared lists, then
 * opens MusicPlayerActivity.
 */
package com.valtaren.tv.activities

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem
import android.view.View
import com.valtaren.tv.R
import com.valtaren.tv.helper.Constants
import com.valtaren.tv.helper.Utils
import kotlinx.android.synthetic.main.about_us_layout.*

class AboutUsActivity : AppCompatActivity() {
    // Assigned in onCreate before the click listener is set, so the listener's !! reads always
    // find it set.
    var prefs: SharedPreferences? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.about_us_layout)
        setSupportActionBar(toolbar)
        supportActionBar!!.title = "ABOUT US"
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        toolbar.setBackgroundColor(Color.parseColor("#906D9A"))
        toolbar.setTitleTextColor(Color.WHITE)
        prefs = getSharedPreferences("Prefs", Context.MODE_PRIVATE)
        // Reopens the player with the track that is currently playing
        imageMusic.setOnClickListener {
            if (Constants.isRunning!!) {
                val intent = Intent(this@AboutUsActivity, MusicPlayerActivity::class.java)
                // "type" is fixed to "default" for the player, while the saved preference "type"
                // below decides which list supplies the track details.
                intent.putExtra("type", "default")
                intent.putExtra("position", prefs!!.getInt("position", 0))
                // "playlist" and "list" index MusicPlayerActivity lists by "position"; "room"
                // indexes Constants.trackNames by "index"; "downloaded" reads "file_name" from
                // Utils.downloadList. Any other saved type sends only type and position.
                if (prefs!!.getString("type", "") == "playlist") {
                    intent.putExtra("album", MusicPlayerActivity.playListArray[prefs!!.getInt("position", 0)].album)
                    intent.putExtra("audio_name", MusicPlayerActivity.playListArray[prefs!!.getInt("position", 0)].song)
                    intent.putExtra("image", MusicPlayerActivity.playListArray[prefs!!.getInt("position", 0)].album_image)
                } else if (prefs!!.getString("type", "") == "list") {
                    intent.putExtra("audio_name", MusicPlayerActivity.arrayList[prefs!!.getInt("position", 0)].song)
                    intent.putExtra("album", MusicPlayerActivity.arrayList[prefs!!.getInt("position", 0)].album)
                    intent.putExtra("image", MusicPlayerActivity.arrayList[prefs!!.getInt("position", 0)].album_image)
                } else if (prefs!!.getString("type", "") == "room") {
                    // Room and downloaded tracks get an empty image and no album extra.
                    intent.putExtra("audio_name", Constants.trackNames[prefs!!.getInt("index", 0)])
                    intent.putExtra("image", "")
                } else if (prefs!!.getString("type", "") == "downloaded") {
                    intent.putExtra("audio_name", Utils.downloadList[prefs!!.getInt("position", 0)]["file_name"])
                    intent.putExtra("image", "")
                }
                startActivity(intent)
            }
        }
        // Pads the resource with one space on each side before loading it as text/html.
        val description = String.format(" %s ", getString(R.string.html))
        webView.loadData(description, "text/html", "utf-8")
    }

    override fun onResume() {
        super.onResume()
        // Checked on every resume, so the icon hides once playback has stopped while another
        // screen was shown.
        if (Constants.isRunning!!) {
            imageMusic.visibility = View.VISIBLE
        } else {
            imageMusic.visibility = View.GONE
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        val id = item?.itemId
        // The up arrow closes this screen; every item still goes to the default handler
        // afterwards.
        if (id == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }
}
