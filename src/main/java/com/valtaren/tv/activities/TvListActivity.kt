/*
 * Shows the videos of one YouTube playlist, whose id arrives in the launching intent, as a
 * scrolling list, fetched page by page from the YouTube Data API playlistItems endpoint with
 * Volley. onCreate wires the toolbar, the RecyclerView and a scroll listener, then calls
 * SendRequest once if the device is online. Each response appends one map per video to the shared
 * tvArrayList, records the next page token, re-sorts by publish time and refreshes the adapter.
 * The scroll listener calls SendRequest again at the list's end while a token remains, with
 * isLoading blocking overlapping calls. A music icon reopens MusicPlayerActivity from saved
 * preferences whenever playback is flagged as running.
 */
package com.valtaren.tv.activities

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.MenuItem
import android.view.View

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.valtaren.tv.R
import com.valtaren.tv.adapters.CategoryTvListAdapter
import com.valtaren.tv.helper.CheckInternetConnection
import com.valtaren.tv.helper.Constants
import com.valtaren.tv.helper.Utils
import com.valtaren.tv.helper.VolleyRequestHandler

import kotlinx.android.synthetic.main.valtaren_tv_layout.*

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class TvListActivity : AppCompatActivity() {


    /**
     * Read from the "id" extra in onCreate and inserted as the playlistId query parameter of every
     * request.
     */
    var playListId: String? = null
    /**
     * Empty before the first request, so that request carries an empty pageToken; set to "" when a
     * response has no nextPageToken, which the scroll listener treats as "no more pages".
     */
    var nextToken: String? = ""


    lateinit var adapter: CategoryTvListAdapter
    lateinit var linearLayoutManager: LinearLayoutManager

    var prefs: SharedPreferences? = null
    /**
     * Set to true before a scroll-triggered request and back to false only after a response has
     * been parsed, so repeated scroll events at the bottom start one request at a time.
     */
    private var isLoading: Boolean = false
    /**
     * The dialog of the last request, closed with the screen if its answer has not come yet.
     */
    private var dialog: ProgressDialog? = null

    companion object {
        /**
         * This same list object is passed to the adapter, so rows added by SendRequest are the
         * rows it displays; living in the companion, it outlives any one activity instance.
         */
        var tvArrayList = ArrayList<HashMap<String, String>>()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.valtaren_tv_layout)
        try {
            Log.e("Valtaren:ClassName::", "" + javaClass.simpleName)
        } catch (ignored: Exception) {
            ignored.printStackTrace()
        }


        playListId = intent.getStringExtra("id")

        Log.e("my id is", playListId)

        setSupportActionBar(toolbar)
        supportActionBar!!.title = "LIST"

        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)

        toolbar.setBackgroundColor(Color.parseColor("#30BF9C"))
        toolbar.setTitleTextColor(Color.WHITE)

        linearLayoutManager = LinearLayoutManager(this)
        recycler_views.setHasFixedSize(true)

        recycler_views.layoutManager = linearLayoutManager
        // Needed because the companion list keeps its rows after the activity closes; without it a
        // reopened screen would show the previous playlist's videos.
        tvArrayList.clear()
        adapter = CategoryTvListAdapter(tvArrayList, this)
        recycler_views.adapter = adapter

        prefs = getSharedPreferences("Prefs", Context.MODE_PRIVATE)

        imageMusic.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                // The extras depend on the saved "type": "playlist" and "list" index static lists
                // in MusicPlayerActivity by the saved "position", "room" uses the saved "index"
                // key instead, and "downloaded" takes the file name from Utils.downloadList.
                if (Constants.isRunning!!) {
                    val intent = Intent(this@TvListActivity, MusicPlayerActivity::class.java)
                    intent.putExtra("type", "default")
                    intent.putExtra("position", prefs!!.getInt("position", 0))
                    if (prefs!!.getString("type", "") == "playlist") {
                        intent.putExtra("album", MusicPlayerActivity.playListArray[prefs!!.getInt("position", 0)].album)
                        intent.putExtra("audio_name", MusicPlayerActivity.playListArray[prefs!!.getInt("position", 0)].song)
                        intent.putExtra("image", MusicPlayerActivity.playListArray[prefs!!.getInt("position", 0)].album_image)
                    } else if (prefs!!.getString("type", "") == "list") {
                        intent.putExtra("audio_name", MusicPlayerActivity.arrayList[prefs!!.getInt("position", 0)].song)
                        intent.putExtra("album", MusicPlayerActivity.arrayList[prefs!!.getInt("position", 0)].album)
                        intent.putExtra("image", MusicPlayerActivity.arrayList[prefs!!.getInt("position", 0)].album_image)
                    } else if (prefs!!.getString("type", "") == "room") {
                        intent.putExtra("audio_name", Constants.trackNames[prefs!!.getInt("index", 0)])
                        intent.putExtra("image", "")
                    } else if (prefs!!.getString("type", "") == "downloaded") {
                        intent.putExtra("audio_name", Utils.downloadList[prefs!!.getInt("position", 0)]["file_name"])
                        intent.putExtra("image", "")
                    }
                    startActivity(intent)
                }

            }
        })
        recycler_views.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }

            // Loads the next page once the end of the list is reached
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                var visibleItemCount = linearLayoutManager.childCount
                var totalItemCount = linearLayoutManager.itemCount
                var pastVisiblesItems = linearLayoutManager.findFirstVisibleItemPosition()
                // True once the last row is on screen; for example 5 visible rows starting at
                // position 15 in a list of 20 gives 5 + 15 >= 20.
                if (visibleItemCount + pastVisiblesItems >= totalItemCount) {
                    // An empty token (compared case-insensitively) means the last page has already
                    // arrived.
                    if (!isLoading && !nextToken.equals("", true)) {
                        isLoading = true
                        SendRequest()
                    }

                }

            }
        })

        if (CheckInternetConnection.haveNetworkConnection(this)) {
            SendRequest()
        } else {
            Utils.ShowInternetDialog(this)
        }


    }

    override fun onResume() {
        super.onResume()
        // Checked on every return to the screen so the music shortcut appears only while playback
        // is flagged as running.
        if (Constants.isRunning!!) {
            imageMusic.visibility = View.VISIBLE
        } else {
            imageMusic.visibility = View.GONE
        }
    }


    /**
     * Shows a blocking progress dialog, requests the page named by nextToken and, on success,
     * appends that page's videos to tvArrayList; the dialog is dismissed in both the success and
     * error callbacks.
     */
    fun SendRequest() {
        val progressDialog = ProgressDialog(this)
        progressDialog.setMessage("Fetching...")
        progressDialog.setCancelable(false)
        progressDialog.show()
        dialog = progressDialog
        Log.e("my token is ", nextToken)
        var url = "https://www.googleapis.com/youtube/v3/playlistItems?pageToken=" + nextToken + "&part=snippet,contentDetails%20&playlistId=" + playListId + "&key=YOUR_API_KEY"
        var stringRequest = StringRequest(Request.Method.GET, url,
                Response.Listener<String> { response ->

                    progressDialog.dismiss()
                    println("response" + response)
                    try {
                        val jsonObject = JSONObject(response)

                        // A response that has a non-empty nextPageToken advances nextToken; a
                        // response without the key clears it.
                        if (jsonObject.has("nextPageToken")) {
                            if (jsonObject.getString("nextPageToken") != "") {
                                Log.e("next page token", ">>>>>>" + jsonObject.getString("nextPageToken"))
                                nextToken = jsonObject.getString("nextPageToken")
                            }
                        } else {
                            nextToken = ""
                        }

                        // Throws JSONException if "items" is missing, which the catch below
                        // handles, leaving the list and isLoading unchanged.
                        val jsonArray = JSONArray(jsonObject.getString("items"))
                        run {
                            var i = 0
                            val size = jsonArray.length()
                            // The do-while would otherwise call getJSONObject(0) on an empty
                            // array; with size 0 the loop is skipped.
                            if (size - 1 >= 0)
                                do {
                                    // A deleted or private video comes without a thumbnail or a
                                    // publish time; it is left out and the rest of the page kept.
                                    try {
                                        val items = JSONObject(jsonArray.getJSONObject(i).toString())
                                        println("response" + items.getJSONObject("snippet").getJSONObject("thumbnails").getJSONObject("medium").getString("url"))

                                        // Each row keeps five string fields: the medium thumbnail url,
                                        // videoId, videoPublishedAt, title and description; a missing
                                        // field throws and leaves that item out.
                                        val map = HashMap<String, String>()
                                        map["url"] = "" + items.getJSONObject("snippet").getJSONObject("thumbnails").getJSONObject("medium").getString("url")
                                        map["videoId"] = "" + items.getJSONObject("contentDetails").getString("videoId")
                                        map["videoPublishedAt"] = "" + items.getJSONObject("contentDetails").getString("videoPublishedAt")
                                        map["title"] = "" + items.getJSONObject("snippet").getString("title")
                                        map["description"] = "" + items.getJSONObject("snippet").getString("description")
                                        tvArrayList.add(map)
                                    } catch (e: JSONException) {
                                        e.printStackTrace()
                                    }


                                    i++
                                } while (i != size)
                        }

                        if (tvArrayList.size > 1) {
                            // Sorts the whole list, not just the new page, so later pages
                            // interleave with earlier ones by date; the timestamps are compared as
                            // strings, newest first.
                            tvArrayList.sortByDescending { it["videoPublishedAt"] }
                        }

                        isLoading = false
                        // Passes the same shared list back to the adapter after every page.
                        adapter.refreshData(tvArrayList)
                    } catch (e1: JSONException) {
                        e1.printStackTrace()
                    }

                },
                Response.ErrorListener { error ->
                    println("error" + error.message)
                    progressDialog.dismiss()
                    // A failed page can be asked for again by the next scroll.
                    isLoading = false
                })
        val requestQueue = VolleyRequestHandler.getRequestQueue(this)
        requestQueue.add(stringRequest)
    }


    override fun onDestroy() {
        dialog?.dismiss()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            // The toolbar's up arrow, enabled in onCreate, closes this screen.
            android.R.id.home -> finish()
        }
        return super.onOptionsItemSelected(item)
    }


}
