/*
 * Shows the albums of one category, named by the launching intent's "id" and "name" extras, in a
 * two-column grid that can be searched. onCreate sets up the toolbar, the grid and the search box.
 * It then requests the album list with Volley if a network connection exists, and otherwise shows
 * a dialog. A successful response fills the shared companion list arrayCategoryData, which is
 * handed to a new ParticularCategoryAdapter, and search text is filtered through that adapter once
 * it exists. A music icon, visible only while Constants.isRunning is true, reopens
 * MusicPlayerActivity on the track saved in the "Prefs" preferences.
 */
package com.valtaren.tv.activities

import android.app.Activity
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
import android.support.v7.widget.SearchView
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import com.android.volley.AuthFailureError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.valtaren.tv.R
import com.valtaren.tv.adapters.ParticularCategoryAdapter
import com.valtaren.tv.helper.CheckInternetConnection
import com.valtaren.tv.helper.Constants
import com.valtaren.tv.helper.Utils
import com.valtaren.tv.helper.VolleyRequestHandler
import com.valtaren.tv.models.ParticularCategoryModel

import java.util.ArrayList
import java.util.HashMap

import org.json.JSONArray
import org.json.JSONObject

class GalleryParticularCategoryActivity : AppCompatActivity() {

    /**
     * Read from the "id" extra in onCreate and appended to the request URL by
     * GetParticularCategory, so it must be set before that call.
     */
    var category_id: String? = null
    /**
     * Assigned only after a successful response, so any reader must check isInitialized first, as
     * the search listener does.
     */
    lateinit var mAdapter: ParticularCategoryAdapter
    var activity: Activity? = null
    /**
     * Assigned in onCreate before the music click listener can run, which is why that listener can
     * use prefs!!.
     */
    var prefs: SharedPreferences? = null
    private var mSearch: SearchView? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.valtaren_tv_layout)
        try {
            Log.e("TvApp:ClassName::", "" + javaClass.simpleName)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        category_id = intent.getStringExtra("id")
        activity = this@GalleryParticularCategoryActivity
        mSearch = findViewById<SearchView>(R.id.mSearch)
        val searchLayout = findViewById<RelativeLayout>(R.id.searchLayout)
        searchLayout.visibility = View.VISIBLE


        // Expands the search field when any part of the view is tapped, not only its icon.
        mSearch!!.setOnClickListener { mSearch!!.setIconified(false) }
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar!!.title = intent.getStringExtra("name")
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        findViewById<Toolbar>(R.id.toolbar).setBackgroundColor(Color.parseColor("#EBBC69"))
        findViewById<Toolbar>(R.id.toolbar).setTitleTextColor(Color.WHITE)

        // Two columns with 10 pixel gaps, outer edges included and no header items to skip,
        // matching the span count of the layout manager below.
        findViewById<RecyclerView>(R.id.recycler_views).addItemDecoration(GridSpacingItemDecoration(2, 10, true, 0))
        findViewById<RecyclerView>(R.id.recycler_views).layoutManager = GridLayoutManager(this@GalleryParticularCategoryActivity, 2)
        findViewById<RecyclerView>(R.id.recycler_views).setHasFixedSize(true)
        // Without a connection no request is sent and no adapter is created, so the grid stays
        // empty and search text is ignored.
        if (CheckInternetConnection.haveNetworkConnection(activity)) {
            GetParticularCategory()
        } else {
            Utils.ShowInternetDialog(this@GalleryParticularCategoryActivity)
        }
        prefs = getSharedPreferences("Prefs", Context.MODE_PRIVATE)
        findViewById<ImageView>(R.id.imageMusic).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // Nothing happens on tap unless a player is marked as running, and the !! throws
                // if the flag is null.
                if (Constants.isRunning!!) {
                    val intent1 = Intent(this@GalleryParticularCategoryActivity, MusicPlayerActivity::class.java)
                    intent1.putExtra("type", "default")
                    intent1.putExtra("position", prefs!!.getInt("position", 0))
                    // The saved "type" chooses which list the track details come from. "room"
                    // reads the saved "index" instead of "position", and any other type sends only
                    // the type and position extras.
                    if (prefs!!.getString("type", "") == "playlist") {
                        intent1.putExtra("album", MusicPlayerActivity.playListArray.get(prefs!!.getInt("position", 0)).album)
                        intent1.putExtra("audio_name", MusicPlayerActivity.playListArray.get(prefs!!.getInt("position", 0)).song)
                        intent1.putExtra("image", MusicPlayerActivity.playListArray.get(prefs!!.getInt("position", 0)).album_image)
                    } else if (prefs!!.getString("type", "") == "list") {
                        intent1.putExtra("audio_name", MusicPlayerActivity.arrayList.get(prefs!!.getInt("position", 0)).song)
                        intent1.putExtra("album", MusicPlayerActivity.arrayList.get(prefs!!.getInt("position", 0)).album)
                        intent1.putExtra("image", MusicPlayerActivity.arrayList.get(prefs!!.getInt("position", 0)).album_image)
                    } else if (prefs!!.getString("type", "") == "room") {
                        intent1.putExtra("audio_name", Constants.trackNames[prefs!!.getInt("index", 0)])
                        intent1.putExtra("image", "")
                    } else if (prefs!!.getString("type", "") == "downloaded") {
                        intent1.putExtra("audio_name", Utils.downloadList.get(prefs!!.getInt("position", 0)).get("file_name"))
                        intent1.putExtra("image", "")
                    }
                    startActivity(intent1)
                }
            }
        })

        mSearch!!.setOnQueryTextListener(object : SearchView.OnQueryTextListener {

            override fun onQueryTextSubmit(query: String): Boolean {
                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {
                // The adapter only exists once the list has been loaded
                if (::mAdapter.isInitialized) {
                    mAdapter.getFilter().filter(newText)
                }
                return false
            }
        })
    }

    /**
     * Runs each time the screen returns to the foreground, so the music icon matches the current
     * playback flag.
     */
    override fun onResume() {
        super.onResume()
        if (Constants.isRunning!!) {
            findViewById<ImageView>(R.id.imageMusic).visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(R.id.imageMusic).visibility = View.GONE
        }
    }

    /**
     * Shows a spinner that cannot be cancelled, empties the shared list and queues a GET request.
     * Both callbacks dismiss the spinner, and only the success path creates the adapter.
     */
    fun GetParticularCategory() {
        var pDialog: ProgressDialog? = null
        val url = "https://www.tv-host.example/app/web/apis/get_album_by_category?id=" + category_id
        println("postParams*************$url")
        try {
            pDialog = ProgressDialog(this@GalleryParticularCategoryActivity)
            pDialog?.setMessage("Please Wait...")
            pDialog?.setCancelable(false)
            pDialog?.isIndeterminate = true
            pDialog?.setProgressStyle(ProgressDialog.STYLE_SPINNER)
            pDialog?.show()

            // The list lives in the companion object and outlives the activity, so it is cleared
            // before each load to keep old or repeated items out of the grid.
            arrayCategoryData.clear()

        } catch (e: Exception) {
            e.printStackTrace()
        }

        val stringRequest = object : StringRequest(Request.Method.GET, url, object : Response.Listener<String> {
            override fun onResponse(response: String?) {
                try {
                    pDialog?.dismiss()
                    println("response>>>>>>.particular " + response!!.toString())
                    val obj = JSONObject(response.toString())
                    // The status is compared as a string. A value other than "true" or "false"
                    // closes the spinner and shows nothing.
                    if (obj.getString("status") == "true") {
                        val jsonArray = JSONArray(obj.getString("response"))
                        // The range is empty when the array is empty, so an adapter over an empty
                        // list is still set.
                        for (i in 0..jsonArray.length() - 1) {
                            // getString throws if any key is missing. The catch below then shows
                            // the retry message, items parsed before the failure stay in the list,
                            // and no adapter is set.
                            val jsonObject = JSONObject(jsonArray.getJSONObject(i).toString())
                            val id = jsonObject.getString("id")
                            val category_id = jsonObject.getString("category_id")
                            val category_name = jsonObject.getString("category_name")
                            val album_name = jsonObject.getString("album_name")
                            val folder_name = jsonObject.getString("folder_name")
                            val description = jsonObject.getString("description")
                            val image_url = jsonObject.getString("image_url")
                            val bucketid = jsonObject.getString("bucketid")
                            val prefix = jsonObject.getString("prefix")
                            val objects = ParticularCategoryModel(id, category_id, category_name, album_name, folder_name, description, image_url, bucketid, prefix)
                            arrayCategoryData.add(objects)
                        }
                        // Builds a new adapter over the shared list on every successful load,
                        // replacing any adapter set earlier.
                        mAdapter = ParticularCategoryAdapter(arrayCategoryData, applicationContext)
                        findViewById<RecyclerView>(R.id.recycler_views).adapter = mAdapter
                    } else if (obj.getString("status") == "false") {
                        Utils.ShowDialog(this@GalleryParticularCategoryActivity, "No Record Found")
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    Utils.ShowDialog(this@GalleryParticularCategoryActivity, "Server Error.Please try again")
                }
            }
        }, object : Response.ErrorListener {
            override fun onErrorResponse(error: VolleyError?) {
                try {
                    pDialog?.dismiss()
                    // activity is set in onCreate, before any request can be sent.
                    Utils.ShowDialog(activity!!, "Server Error")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                println("volley error" + error!!.message)
            }
        }) {
            @Throws(AuthFailureError::class)
            override fun getHeaders(): Map<String, String> {
                val params = HashMap<String, String>()
                params["token"] = "YOUR_API_TOKEN"
                return params
            }
        }
        val requestQueue = VolleyRequestHandler.getRequestQueue(this@GalleryParticularCategoryActivity)
        requestQueue.add(stringRequest)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            // The toolbar's up arrow closes this screen, and the item is still passed to the
            // superclass.
            android.R.id.home -> {
                finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Sets item offsets so a grid with spanCount columns gets even gutters. The first headerNum
     * adapter items count as headers and get no spacing.
     */
    inner class GridSpacingItemDecoration(private val spanCount: Int, private val spacing: Int, private val includeEdge: Boolean, private val headerNum: Int) : RecyclerView.ItemDecoration() {

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {

            // Headers, and views with no adapter position (-1 minus headerNum), become negative
            // here and fall to the zero-offset branch.
            val adapterPosition = parent.getChildAdapterPosition(view) - headerNum
            if (adapterPosition >= 0) {
                val column = adapterPosition % spanCount

                if (includeEdge) {
                    // With spanCount 2 and spacing 10, column 0 gets left 10 and right 5, and
                    // column 1 gets left 5 and right 10. The outer edges are 10 and the middle
                    // gutter is 5 + 5 = 10.
                    outRect.left = spacing - column * spacing / spanCount
                    outRect.right = (column + 1) * spacing / spanCount

                    // Only the first row gets top spacing. Every item adds bottom spacing, so the
                    // gap between rows is spacing.
                    if (adapterPosition < spanCount) {
                        outRect.top = spacing
                    }
                    outRect.bottom = spacing
                } else {
                    // Without edges, column 0 gets left 0 and right 5, and column 1 gets left 5
                    // and right 0, for spacing 10 over 2 columns. The outer edges stay flush.
                    outRect.left = column * spacing / spanCount
                    outRect.right = spacing - (column + 1) * spacing / spanCount
                    // Rows after the first get top spacing, so the gaps fall only between rows.
                    if (adapterPosition >= spanCount) {
                        outRect.top = spacing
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

    companion object {
        /**
         * Held for the life of the process and shared by every instance. The adapter keeps this
         * same list, so clearing it also empties what the adapter holds.
         */
        val arrayCategoryData = ArrayList<ParticularCategoryModel>()
    }
}
