/*
 * Shows a two-column grid of YouTube playlists for one channel and offers a shortcut back to the
 * music player while it runs. onCreate sets up the toolbar and grid and fills a fixed list of
 * letters. It then fetches playlists over Volley, but only when a network connection exists;
 * otherwise it shows a dialog. The response becomes maps of url, title and id in tvArrayList, and
 * both lists go to TvListAdapter once parsing finishes. The music shortcut rebuilds an intent for
 * MusicPlayerActivity from the last playback source saved in the "Prefs" SharedPreferences.
 */
package com.valtaren.tv.activities

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.MenuItem
import android.view.View

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.valtaren.tv.R
import com.valtaren.tv.adapters.TvListAdapter
import com.valtaren.tv.helper.CheckInternetConnection
import com.valtaren.tv.helper.Constants
import com.valtaren.tv.helper.Utils
import com.valtaren.tv.helper.VolleyRequestHandler

import kotlinx.android.synthetic.main.valtaren_tv_layout.*

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class ValtarenTvActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate before the click listener can fire, and the listener reads the saved
     * playback type and position from it.
     */
    var prefs: SharedPreferences? = null

    val arrayList = ArrayList<String>()
    /**
     * Holds one map per playlist with keys url, title and id, and is cleared at the start of each
     * SendRequest so that repeated calls do not duplicate entries.
     */
    val tvArrayList = ArrayList<HashMap<String, String>>()
    // The dialog of the request in flight, closed with the screen.
    private var dialog: ProgressDialog? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.valtaren_tv_layout)
        try {
            Log.e("Valtaren:ClassName::", "" + javaClass.simpleName)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        setSupportActionBar(toolbar)
        supportActionBar!!.title = "VALTAREN TV"
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        toolbar.setBackgroundColor(Color.parseColor("#30BF9C"))
        toolbar.setTitleTextColor(Color.WHITE)

        println("?????????isPause>>>>>>>" + Utils.isPause)

        this.resources.getDimensionPixelSize(R.dimen.text_5)
        // Sets two columns with 10px spacing, outer edges included and no header rows, and must
        // match the GridLayoutManager span of 2 below.
        recycler_views.addItemDecoration(GridSpacingItemDecoration(2, 10, true, 0))
        recycler_views.layoutManager = GridLayoutManager(this@ValtarenTvActivity, 2)
        recycler_views.setHasFixedSize(true)

        // The letters are filled before the request so that they are ready when the response
        // handler builds the adapter.
        AddValues()
        if (CheckInternetConnection.haveNetworkConnection(this@ValtarenTvActivity))
            SendRequest()
        else
            Utils.ShowInternetDialog(this)

        prefs = getSharedPreferences("Prefs", Context.MODE_PRIVATE)


        imageMusic.setOnClickListener {
            // Acts only while playback is running, which matches the visibility that onResume
            // sets.
            if (Constants.isRunning!!) {
                val intent = Intent(this@ValtarenTvActivity, MusicPlayerActivity::class.java)
                intent.putExtra("type", "default")
                intent.putExtra("position", prefs!!.getInt("position", 0))
                // Each saved type selects a different source list, and "room" reads the track name
                // by the "index" key rather than "position". Any other type sends only type and
                // position.
                if (prefs!!.getString("type", "") == "playlist") {
                    intent.putExtra("album", MusicPlayerActivity.playListArray[prefs!!.getInt("position", 0)].album)
                    intent.putExtra("audio_name", MusicPlayerActivity.playListArray[prefs!!.getInt("position", 0)].song)
                    intent.putExtra("image", MusicPlayerActivity.playListArray[prefs!!.getInt("position", 0)].album_image)

                } else if (prefs!!.getString("type", "") == "list") {
                    intent.putExtra("audio_name", MusicPlayerActivity.arrayList[prefs!!.getInt("position", 0)].song)
                    intent.putExtra("album", MusicPlayerActivity.arrayList[prefs!!.getInt("position", 0)].album)
                    intent.putExtra("image", MusicPlayerActivity.arrayList[prefs!!.getInt("position", 0)].album_image)

                } else if (prefs!!.getString("type", "") == "room") {
                    intent.putExtra("audio_name", Constants.trackNames[(prefs!!.getInt("index", 0))])
                    intent.putExtra("image", "")

                } else if (prefs!!.getString("type", "") == "downloaded") {
                    intent.putExtra("audio_name", Utils.downloadList[prefs!!.getInt("position", 0)]["file_name"])
                    intent.putExtra("image", "")
                }

                startActivity(intent)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        if (Constants.isRunning!!)
            imageMusic.visibility = View.VISIBLE
        else
            imageMusic.visibility = View.GONE
    }

    fun AddValues() {


        arrayList.add("A")
        arrayList.add("B")
        arrayList.add("C")
        arrayList.add("D")
        arrayList.add("E")
        arrayList.add("F")
    }

    inner class GridSpacingItemDecoration(private val spanCount: Int, private val spacing: Int, private val includeEdge: Boolean, private val headerNum: Int) : RecyclerView.ItemDecoration() {

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            // Subtracting headerNum makes the first real item position 0, so header rows and
            // NO_POSITION come out negative and get zero offsets below.
            val adapterPosition = parent.getChildAdapterPosition(view) - headerNum //item position

            if (adapterPosition >= 0) {
                val column = adapterPosition % spanCount // item column

                // With edges, for spanCount 2 and spacing 10, column 0 gets left 10 and right 5,
                // and column 1 gets left 5 and right 10, so each gap and both outer edges are 10
                // wide.
                if (includeEdge) {
                    outRect.left = spacing - column * spacing / spanCount
                    outRect.right = (column + 1) * spacing / spanCount

                    // Only the first row gets a top offset while every row gets a bottom one, so
                    // rows are separated once.
                    if (adapterPosition < spanCount) {
                        outRect.top = spacing
                    }
                    outRect.bottom = spacing // item bottom
                } else {
                    // Without edges, column 0 gets left 0 and right 5, and column 1 gets left 5
                    // and right 0, which leaves 10 between the columns and none at the sides.
                    outRect.left = column * spacing / spanCount
                    outRect.right = spacing - (column + 1) * spacing / spanCount
                    if (adapterPosition >= spanCount) {
                        outRect.top = spacing // item top
                    }
                }
            } else {
                outRect.left = 0
                outRect.right = 0
                outRect.top = 0
                outRect.bottom = 0
            }
        }
    }

    // An answer that comes after the screen closed finds its dialog already dismissed here.
    override fun onDestroy() {
        dialog?.dismiss()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            // Closes the screen when the toolbar up arrow is pressed.
            android.R.id.home -> finish()
        }
        return super.onOptionsItemSelected(item)
    }


    fun SendRequest() {
        // The dialog is not cancellable, so the user waits until either listener dismisses it.
        val pd = ProgressDialog(this@ValtarenTvActivity)
        pd.setMessage("Fetching...")
        pd.setCancelable(false)
        pd.show()
        dialog = pd
        tvArrayList.clear()
        val request = StringRequest(Request.Method.GET, "https://www.googleapis.com/youtube/v3/playlists?part=snippet,contentDetails&maxResults=50&channelId=YOUR_CHANNEL_ID&key=YOUR_API_KEY&resultsPerPage=10", Response.Listener<String> { response ->
            pd.dismiss()
            println("response" + response)
            try {
                val jsonObject = JSONObject(response)
                val jsonArray = JSONArray(jsonObject.getString("items"))

                for (i in 0..jsonArray.length() - 1) {
                    val item = JSONObject(jsonArray.getJSONObject(i).toString())
                    println("response" + item.getJSONObject("snippet").getJSONObject("thumbnails").getJSONObject("high").getString("url"))
                    val map = HashMap<String, String>()
                    // The medium thumbnail is stored for the grid, while the high one is only
                    // printed.
                    map["url"] = item.getJSONObject("snippet").getJSONObject("thumbnails").getJSONObject("medium").getString("url")
                    map["title"] = item.getJSONObject("snippet").getString("title")
                    map["id"] = item.getString("id")
                    tvArrayList.add(map)
                }

                // The adapter is built only after the whole array parses, so a JSONException skips
                // this and leaves the grid without an adapter.
                recycler_views.adapter = TvListAdapter(arrayList, tvArrayList,this@ValtarenTvActivity)

            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }, Response.ErrorListener {
            error ->
            println("error" + error.message)
            pd.dismiss()
        })

        val requestQueue = VolleyRequestHandler.getRequestQueue(this@ValtarenTvActivity)
        requestQueue.add(request)
    }
}
