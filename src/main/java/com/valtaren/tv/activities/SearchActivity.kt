/*
 * Lets the user search albums by a typed description and shows the matches in a two-column grid,
 * with a shortcut back to the music player while playback is running. Tapping the search text
 * checks the input and the network, then GetParticularCategory sends a Volley GET request. Its
 * listener fills the shared static list GalleryParticularCategoryActivity.arrayCategoryData from
 * the JSON reply and binds a new ParticularCategoryAdapter to it. The player shortcut reads the
 * saved type and position from the "Prefs" preferences to pick song details from the matching
 * static list. GridSpacingItemDecoration spaces the grid cells, and onResume shows or hides the
 * shortcut.
 */
package com.valtaren.tv.activities

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.valtaren.tv.R
import com.valtaren.tv.adapters.ParticularCategoryAdapter
import com.valtaren.tv.helper.CheckInternetConnection
import com.valtaren.tv.helper.Constants
import com.valtaren.tv.helper.Utils
import com.valtaren.tv.helper.VolleyRequestHandler
import com.valtaren.tv.models.ParticularCategoryModel

import kotlinx.android.synthetic.main.search_layout.*

import org.json.JSONArray
import org.json.JSONObject

class SearchActivity  : AppCompatActivity() {

    /**
     * Set to this instance in onCreate; used wherever a plain Activity reference is passed, such
     * as the connectivity check and the error dialog.
     */
    var activity : Activity? =null

    lateinit var mAdapter: ParticularCategoryAdapter

    companion object {
        val arrayCategoryData = java.util.ArrayList<ParticularCategoryModel>()
    }
    var description : String? =null
    var prefs : SharedPreferences? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.search_layout)

        try {
            Log.e("MediaApp:ClassName::", "" + javaClass.simpleName)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        activity =this
        setSupportActionBar(toolbar)
        supportActionBar!!.title = "Search"
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)

        // toolbar color
        toolbar.setBackgroundColor(Color.parseColor("#EBBC69"))
        toolbar.setTitleTextColor(Color.WHITE)

        recycler_list.addItemDecoration(GridSpacingItemDecoration(2, 10, true,0))
        recycler_list.layoutManager= GridLayoutManager(this,2)
        recycler_list.setHasFixedSize(true)
        // Empty text shows a toast and sends nothing; otherwise a request goes out only when a
        // network connection exists, else the internet dialog is shown.
        textSearch.setOnClickListener {

            // Read at tap time because GetParticularCategory encodes this field into its query, so
            // it must be set before that call.
            description =editSearch.text.toString()

            if (description.equals("")){
                Toast.makeText(this,"Please enter value",Toast.LENGTH_SHORT).show()
            }else{

                val isConnected = CheckInternetConnection.haveNetworkConnection(activity)
                if(isConnected){
                    GetParticularCategory()
                    try {

                        // currentFocus is null when no view holds focus; the exception from the
                        // non-null assertion is caught, so the search already started still
                        // completes.
                        hideKeyboardFrom(this,currentFocus!!)
                    } catch (exception: Exception) {
                        exception.printStackTrace()
                    }

                }else{
                    Utils.ShowInternetDialog(this)
                }
            }
        }

        // Must be assigned before any tap on the player shortcut, whose listener dereferences
        // prefs with a non-null assertion.
        prefs = getSharedPreferences("Prefs", Context.MODE_PRIVATE)

        // Acts only while Constants.isRunning is true. The saved "position" indexes
        // MusicPlayerActivity.playListArray for type "playlist" or MusicPlayerActivity.arrayList
        // for type "list"; any other type sends only "type" and "position".
        musicImage.setOnClickListener {
            if (Constants.isRunning!!){
                val intent  = Intent(this,MusicPlayerActivity::class.java)
                intent.putExtra("type","default")
                intent.putExtra("position",prefs!!.getInt("position",0))

                if (prefs!!.getString("type","") == "playlist"){
                    intent.putExtra("album",MusicPlayerActivity.playListArray[prefs!!.getInt("position",0)].album)
                    intent.putExtra("audio_name",MusicPlayerActivity.playListArray[prefs!!.getInt("position",0)].song)
                    intent.putExtra("image",MusicPlayerActivity.playListArray[prefs!!.getInt("position",0)].album_image)

                }else if (prefs!!.getString("type","") == "list"){

                    intent.putExtra("audio_name",MusicPlayerActivity.arrayList[prefs!!.getInt("position",0)].song)
                    intent.putExtra("album",MusicPlayerActivity.arrayList[prefs!!.getInt("position",0)].album)
                    intent.putExtra("image",MusicPlayerActivity.arrayList[prefs!!.getInt("position",0)].album_image)
                }else if (prefs!!.getString("type","") == "room"){
                    // The "room" case reads the separate "index" key into Constants.trackNames and
                    // passes an empty image.
                    intent.putExtra("audio_name",Constants.trackNames[prefs!!.getInt("index",0)])
                    intent.putExtra("image","")

                }


                startActivity(intent)
            }
        }


    }

    /**
     * Runs every time the screen returns to the front, so the shortcut matches playback that was
     * started or stopped on another screen.
     */
    override fun onResume() {
        super.onResume()
        if (Constants.isRunning!!){
            musicImage.visibility = View.VISIBLE
        }else{
            musicImage.visibility = View.GONE
        }

    }

    @SuppressLint("ServiceCast")
    fun hideKeyboardFrom(context: Context, view: View) {
        // Hides the keyboard attached to the given view's window; flag 0 requests no extra hide
        // conditions.
        val imm = context.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    // search albums by the entered description
    fun GetParticularCategory() {
        // Kept nullable so both listeners can dismiss it even if building the dialog threw.
        var pDialog:ProgressDialog?=null
        // Uri.encode escapes spaces and symbols in the description so they cannot break the query
        // string.
        val url = "https://www.media-host.example/media/web/apis/get_album_by_category?desc=" + Uri.encode(description)

        try {
            pDialog = ProgressDialog(this)
            pDialog?.setMessage("Please Wait...")
            pDialog?.setCancelable(false)
            pDialog?.isIndeterminate = true
            pDialog?.setProgressStyle(ProgressDialog.STYLE_SPINNER)
            pDialog?.show()
            // Clearing here makes each search replace the previous results instead of appending.
            // The list is static and shared with GalleryParticularCategoryActivity; the grid that
            // shows it is told at once, so it holds no rows of the last search.
            GalleryParticularCategoryActivity.arrayCategoryData.clear()
            recycler_list.adapter?.notifyDataSetChanged()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val strReq = object : StringRequest(Request.Method.GET, url,
                Response.Listener<String> { response ->
                    try {
                        // Dismissed first so the spinner closes whatever the reply contains.
                        pDialog?.dismiss()
                        println("response>>>>>>. " + response.toString())


                        val obj = JSONObject(response.toString())
                        // Status is compared as text: "true" fills the grid, "false" shows a
                        // no-record dialog, and any other value shows nothing and leaves the list
                        // empty.
                        if (obj.getString("status") == "true") {
                            val array = JSONArray(obj.getString("response"))
                            for (i in 0..array.length() - 1) {
                                // Each getString throws if its key is missing, which stops the
                                // loop and lands in the catch below. Items added before the
                                // failure stay in the list.
                                val jsonObject = JSONObject(array.getJSONObject(i).toString())
                                val id = jsonObject.getString("id")
                                val category_id = jsonObject.getString("category_id")
                                val category_name = jsonObject.getString("category_name")
                                val album_name = jsonObject.getString("album_name")
                                val folder_name = jsonObject.getString("folder_name")
                                val des = jsonObject.getString("description")
                                val img = jsonObject.getString("image_url")
                                val bucketid = jsonObject.getString("bucketid")
                                val prefix = jsonObject.getString("prefix")

                                val model = ParticularCategoryModel(id,category_id, category_name, album_name, folder_name,
                                        des, img, bucketid, prefix)

                                GalleryParticularCategoryActivity.arrayCategoryData.add(model)

                            }
                            // A new adapter is built over the shared list on every successful
                            // search.
                            mAdapter = ParticularCategoryAdapter(GalleryParticularCategoryActivity.arrayCategoryData,
                                    applicationContext)
                            recycler_list.adapter = mAdapter
                        } else if (obj.getString("status") == "false") {
                            Utils.ShowDialog(this@SearchActivity, "No Record Found")
                        }

                    } catch (e: Exception) {
                        e.printStackTrace()
                        Utils.ShowDialog(this@SearchActivity, "Server Error.Please try again")

                    }
                },
                Response.ErrorListener { error ->
                    try {
                        pDialog?.dismiss()
                        // activity is assigned in onCreate, so the non-null assertion holds once
                        // the screen exists.
                        Utils.ShowDialog(activity!!, "Server Error")
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    println("volley error" + error.message)

                }) {

            @Throws(com.android.volley.AuthFailureError::class)
            override fun getHeaders(): Map<String, String> {
                val params = HashMap<String, String>()
                params.put("token", "YOUR_API_TOKEN")
                return params
            }

        }
        val requestQueue = VolleyRequestHandler.getRequestQueue(this)
        requestQueue.add(strReq)
    }

    // spaces grid items evenly, optionally with outer edges
    inner class GridSpacingItemDecoration(private val spanCount: Int, private val spacing: Int, private val includeEdge: Boolean, private val headerNum: Int) : RecyclerView.ItemDecoration() {

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val adapterPosition = parent.getChildAdapterPosition(view)
            // headerNum shifts positions so that leading header rows get zero offsets; with 0, as
            // passed in onCreate, every item is laid out as a grid cell.
            val position = adapterPosition - headerNum

            if (position >= 0) {
                val column = position % spanCount

                if (includeEdge) {
                    // With spanCount 2 and spacing 10, column 0 gets left 10 and right 5, and
                    // column 1 gets left 5 and right 10. Neighbouring cells therefore sum to a 10
                    // gap, the same as the outer edges.
                    outRect.left = spacing - column * spacing / spanCount
                    outRect.right = (column + 1) * spacing / spanCount

                    // Only the first row gets top spacing, while every cell gets bottom spacing,
                    // so rows stay evenly separated.
                    if (position < spanCount) {
                        outRect.top = spacing
                    }
                    outRect.bottom = spacing
                } else {
                    // Without edges, the same numbers give column 0 left 0 and right 5, and column
                    // 1 left 5 and right 0. Top spacing is added from the second row onward.
                    outRect.left = column * spacing / spanCount
                    outRect.right = spacing - (column + 1) * spacing / spanCount
                    if (position >= spanCount) {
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
    /**
     * The home item is the up arrow enabled in onCreate and closes this screen. super is still
     * called, and its result is returned.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            android.R.id.home -> finish()

        }
        return super.onOptionsItemSelected(item)
    }
}
