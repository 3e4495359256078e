/*
 * Shows an audio gallery as three swipeable tabs (Category, Playlist, Library) under a toolbar,
 * plus a shortcut back into the music player while playback is running. onCreate asks for storage
 * access, attaches a fresh SampleFragmentPagerAdapter to the pager and tab strip, and registers
 * the activity as the page listener, so each page selection refreshes the adapter. onResume shows
 * or hides the shortcut icon based on Constants.isRunning. Clicking it rebuilds the player's
 * extras from values saved in the "Prefs" preferences.
 */
package com.valtaren.tv.activities

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.content.ContextCompat
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.ImageView

import com.astuetz.PagerSlidingTabStrip
import com.valtaren.tv.R
import com.valtaren.tv.downloadalbum.MainAudioAlbum
import com.valtaren.tv.fragments.CategoryFragment
import com.valtaren.tv.helper.CheckInternetConnection
import com.valtaren.tv.helper.Constants
import com.valtaren.tv.helper.Util
import com.valtaren.tv.helper.Utils
import com.valtaren.tv.playlist.PlayListHeadingFragment

class AudioGalleryActivity : AppCompatActivity(), ViewPager.OnPageChangeListener {

  private lateinit var tabLayout: TabLayout
  var viewPager: ViewPager? = null
  var adapterPager: SampleFragmentPagerAdapter? = null
  var prefs: SharedPreferences? = null

  /**
   * Companion fields let the activity and its pager be reached without an instance; onCreate
   * overwrites them, and nothing here clears them, so they point at the most recently created
   * activity.
   */
  companion object {
    var act: Activity? = null
    var pager: ViewPager? = null
  }

  override fun onPageSelected(position: Int) {
    Log.e("onPageSelected",">>>>>>>>>>>>>>>")
    // This goes through the companion pager, so it relies on onCreate having set that field before
    // any page change fires.
    pager!!.adapter!!.notifyDataSetChanged()
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.view_pager_layout)
    setupPermissions()
    setSupportActionBar(findViewById(R.id.toolbar))
    supportActionBar!!.title = "AUDIO GALLERY"
    supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    supportActionBar!!.setDisplayShowHomeEnabled(true)
    findViewById<Toolbar>(R.id.toolbar).setBackgroundColor(Color.parseColor("#EBBC69"))
    findViewById<Toolbar>(R.id.toolbar).setTitleTextColor(Color.WHITE)
    act = this
    // The returned list is only printed, not kept.
    val songs = Util.getPlayList("/storage/emulated/0/VishvasDownloadSongs")
    println("songs>>>>>>>> " + songs)
    pager = findViewById<ViewPager>(R.id.viewPager)
    adapterPager = SampleFragmentPagerAdapter(supportFragmentManager)
    pager!!.adapter = adapterPager
    findViewById<PagerSlidingTabStrip>(R.id.tabs).setViewPager(pager)
    pager!!.addOnPageChangeListener(this)
    // The click handler below reads this at click time, so it must be assigned before the first
    // click.
    prefs = getSharedPreferences("Prefs", Context.MODE_PRIVATE)


    findViewById<ImageView>(R.id.musicImage).setOnClickListener(object : View.OnClickListener{
      override fun onClick(v: View?) {
        // When nothing is playing, the click does nothing.
        if (Constants.isRunning!!){
          val intent = Intent(this@AudioGalleryActivity, MusicPlayerActivity::class.java)
          intent.putExtra("type", "default")
          intent.putExtra("position", prefs!!.getInt("position", 0))
          // The saved "type" decides which in-memory list supplies the extras; for example, type
          // "playlist" with position 2 reads album, song and image from playListArray[2]. An
          // unrecognised type sends only "type" and "position".
          if (prefs!!.getString("type", "") == "playlist") {
            val playListArray = MusicPlayerActivity.playListArray
            intent.putExtra("album", playListArray[prefs!!.getInt("position", 0)].album)
            intent.putExtra("audio_name", playListArray[prefs!!.getInt("position", 0)].song)
            intent.putExtra("image", playListArray[prefs!!.getInt("position", 0)].album_image)
          } else if (prefs!!.getString("type", "") == "list") {
            val arrayList = MusicPlayerActivity.arrayList
            intent.putExtra("audio_name", arrayList[prefs!!.getInt("position", 0)].song)
            intent.putExtra("album", arrayList[prefs!!.getInt("position", 0)].album)
            intent.putExtra("image",arrayList[prefs!!.getInt("position", 0)].album_image)
          } else if (prefs!!.getString("type", "") == "room") {
            val trackNames = Constants.trackNames
            // The "room" case indexes by the separate "index" preference, not "position".
            intent.putExtra("audio_name", trackNames[prefs!!.getInt("index", 0)])
            intent.putExtra("image", "")
          } else if (prefs!!.getString("type", "") == "downloaded") {
            val downloadList = Utils.downloadList
            intent.putExtra("audio_name",downloadList[prefs!!.getInt("position", 0)]["file_name"]
            )
            intent.putExtra("image", "")
          }
          startActivity(intent)
        }
      }
    })
    if (!CheckInternetConnection.haveNetworkConnection(this)) {
      // With three pages, ViewPager clamps an index past the end to the last page, so offline
      // users land on Library.
      pager!!.currentItem = 3
    }
  }

  override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

  }

  override fun onPageScrollStateChanged(state: Int) {

  }

  /**
   * Keeps fragments and titles in two parallel lists; addFragment appends to both together, so a
   * title always sits at the same index as its page.
   */
  inner class ViewPagerAdapter(manager: FragmentManager) : FragmentStatePagerAdapter(manager) {
    private val mFragmentList = ArrayList<Fragment>()
    private val mFragmentTitleList = ArrayList<String>()


    override fun getItem(position: Int): Fragment {
      return mFragmentList[position]
    }

    override fun getCount(): Int {
      return mFragmentList.size
    }

    fun addFragment(fragment: Fragment, title: String) {
      mFragmentList.add(fragment)
      mFragmentTitleList.add(title)

    }

    override fun getPageTitle(position: Int): CharSequence {
      return mFragmentTitleList[position]
    }

    /**
     * Returning POSITION_NONE makes every notifyDataSetChanged drop and rebuild all pages from
     * getItem.
     */
    override fun getItemPosition(`object`: Any): Int {
      return PagerAdapter.POSITION_NONE
    }


  }

  /**
   * Rechecked on every resume, so the shortcut tracks playback that started or stopped in another
   * screen.
   */
  override fun onResume() {
    super.onResume()
    if (Constants.isRunning!!) {
      findViewById<ImageView>(R.id.musicImage).visibility = View.VISIBLE

    }
    else {
      findViewById<ImageView>(R.id.musicImage).visibility = View.GONE

    }
  }

  override fun onDestroy() {
    super.onDestroy()
    Constants.from = ""
  }

  override fun onOptionsItemSelected(item: MenuItem?): Boolean {
    // Both branches still fall through to the superclass result.
    when (item?.itemId) {
      android.R.id.home -> {
        onBackPressed()
      }

      R.id.action_search -> {
        OpenSearchActivity()
      }
    }
    return super.onOptionsItemSelected(item)

  }

  fun OpenSearchActivity() {
    val intent = Intent(this, SearchActivity::class.java)
    startActivity(intent)
  }

  /**
   * The explanation dialog appears only when read and write storage are both denied. It cannot be
   * dismissed by tapping outside, and Cancel just closes it without requesting anything.
   */
  private fun setupPermissions() {
    val permission = ContextCompat.checkSelfPermission(this,
            Manifest.permission.READ_EXTERNAL_STORAGE)
    val permission2 = ContextCompat.checkSelfPermission(this,
            Manifest.permission.WRITE_EXTERNAL_STORAGE)

    if ((permission == PackageManager.PERMISSION_DENIED)&&
            (permission2 == PackageManager.PERMISSION_DENIED)) {

      Log.i("", "Permission to record denied")
      val builder = AlertDialog.Builder(this)
      builder.setTitle("General Instruction")
      builder.setCancelable(false)
      builder.setMessage("Storage permission is necessary because downloading an audio requires so and helps in handling image loading and therefore faster loading of pages.")
      builder.setPositiveButton("Grant", { dialog, which ->
        dialog.cancel()
        makeRequest()
      })
      builder.setNegativeButton("Cancel", { dialog, which ->
        dialog.cancel()
      })
      builder.show()
    }
  }

  private fun makeRequest() {
    // Request code 12 is matched in onRequestPermissionsResult below.
    ActivityCompat.requestPermissions(this,
            arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE),
            12)
  }

  override fun onRequestPermissionsResult(requestCode: Int,
                                          permissions: Array<String>, grantResults: IntArray) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    when (requestCode) {
      12 -> {

        // A grant of either permission counts as granted; both outcomes are only logged, and
        // nothing else in the activity changes.
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED||
                (grantResults.isNotEmpty() && grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
          Log.i("", "Permission has been granted by user")


        } else {
          Log.i("", "Permission has been denied by user")
        }

        return
      }
    }
  }

  /**
   * Fixed three-tab adapter. FragmentStatePagerAdapter calls getItem only when it has no fragment
   * held or restored for a position, so each tab's fragment is created fresh at that point.
   */
  inner class SampleFragmentPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
    internal val PAGE_COUNT = 3
    private val tabTitles = arrayOf("Category", "Playlist", "Library")

    override fun getCount(): Int {
      return PAGE_COUNT
    }

    /**
     * Any position outside 0 to 2 returns null.
     */
    override fun getItem(position: Int): Fragment? {
      var mFragment: Fragment? = null
      when (position) {
        0 -> mFragment = CategoryFragment()
        1 -> mFragment = PlayListHeadingFragment()

        2 -> mFragment = MainAudioAlbum()

      }
      return mFragment
    }

    /**
     * Returning POSITION_NONE makes the notifyDataSetChanged in onPageSelected drop and rebuild
     * every page from getItem, so each tab shows fresh data.
     */
    override fun getItemPosition(`object`: Any): Int {
      return PagerAdapter.POSITION_NONE
    }

    /**
     * These titles become the labels drawn by the PagerSlidingTabStrip attached in onCreate.
     */
    override fun getPageTitle(position: Int): CharSequence {
      // Generate title based on item position
      return tabTitles[position]
    }

  }



}
