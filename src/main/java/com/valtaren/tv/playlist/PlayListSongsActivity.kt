/*
 * Hosts the songs of one playlist under a toolbar titled with the "playlist_name" extra. The name
 * and "folder_position" extras set by PlayListHeadingAdapter are passed into a PlaylistFragment,
 * which is added to the frame container. The home arrow closes the activity.
 */
package com.valtaren.tv.playlist

import android.graphics.Color
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.MenuItem

import com.valtaren.tv.R

class PlayListSongsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_play_list_songs)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        // The title is null if the launching intent has no "playlist_name" extra.
        supportActionBar!!.title = intent.getStringExtra("playlist_name")
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        findViewById<Toolbar>(R.id.toolbar).setBackgroundColor(Color.parseColor("#EBBC69"))
        findViewById<Toolbar>(R.id.toolbar).setTitleTextColor(Color.WHITE)


       call()
    }

    fun call(){
        // Called from every onCreate; replace puts this playlist's fragment in place of one that the
        // fragment manager restored for a recreated activity.
        supportFragmentManager.beginTransaction().replace(R.id.frame,PlaylistFragment(intent.getStringExtra("playlist_name"),intent.getIntExtra("folder_position",0))).commit()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // The toolbar's up arrow arrives with this id because home-as-up is enabled in onCreate.
        if (item?.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }
}
