/*
 * Shows content categories in a two-column grid and opens search from the options menu. When the
 * view is created, initViews checks connectivity and fetches the categories through
 * VolleyRequestHandler. The reply must be a JSON object whose "status" is the string "true" and
 * whose "response" is an array of objects with id, category_name and image_url. Each object
 * becomes a CategoriesModel in arrayCategoryData, which is handed to GalleryCategoryListAdapter.
 * GetCategories builds the same list with its own StringRequest, adding a token header and a
 * progress spinner, and GridSpacingItemDecoration computes the gaps around each cell.
 */
package com.valtaren.tv.fragments

import android.app.ProgressDialog
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.valtaren.tv.R
import com.valtaren.tv.activities.AudioGalleryActivity
import com.valtaren.tv.activities.SearchActivity
import com.valtaren.tv.adapters.GalleryCategoryListAdapter
import com.valtaren.tv.helper.CheckInternetConnection
import com.valtaren.tv.helper.Utils
import com.valtaren.tv.helper.VolleyRequestHandler
import com.valtaren.tv.interfaces.VolleyCallBack
import com.valtaren.tv.models.CategoriesModel
import org.json.JSONArray
import org.json.JSONObject

class CategoryFragment : Fragment() {

    /**
     * AddValues is the only code here that writes to this list.
     */
    val arrayList = ArrayList<String>()
    private var search_item: MenuItem? = null
    /**
     * Both load paths add to this list and pass it to the adapter. initViews clears it first, but
     * GetCategories adds to whatever is already there.
     */
    val arrayCategoryData = ArrayList<CategoriesModel>()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val rootView = inflater.inflate(R.layout.category_list_items, container, false)

        // The request starts from here, so a new fetch runs every time the fragment's view is
        // created.
        initViews(rootView)

        return rootView
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this flag, onCreateOptionsMenu and onOptionsItemSelected would not be called for
        // this fragment.
        setHasOptionsMenu(true)
    }
    fun initViews(rootView:View)
    {
        val recyclerView: RecyclerView = rootView.findViewById<RecyclerView>(R.id.recycler_view1)

        // The span count of 2 must match the GridLayoutManager below, or the column math in the
        // decoration goes wrong. The spacing is 10 pixels, edges are padded, and there are no
        // header rows.
        recyclerView.addItemDecoration(GridSpacingItemDecoration(2, 10, true, 0))
        recyclerView.layoutManager = GridLayoutManager(activity!!, 2)
        recyclerView.setHasFixedSize(true)

        // With no connection, no request is sent and only the internet dialog is shown.
        if (CheckInternetConnection.haveNetworkConnection(activity!!)) {

            VolleyRequestHandler.SendVolleyRequestGetWithHeaders(activity!!,"https://www.tvportal.example/app/web/apis/get_categories",object:
                VolleyCallBack {
                override fun onSuccess(result: String) {
                    println("volley response12" + result)
                    try {
                        // Clearing first means a repeated success replaces the list instead of
                        // stacking on it.
                        arrayCategoryData.clear()
                        val jsonObject = JSONObject(result)
                        // Any status other than the exact string "true" leads to the "No record
                        // found" dialog.
                        if (jsonObject.getString("status").equals("true")) {
                            val arrayResponse = jsonObject.getString("response")
                            val jsonResponseArray = JSONArray(arrayResponse)
                            // For an empty array this gives the range 0..-1, which runs zero
                            // times, so the adapter is set with an empty list.
                            val responseArrayLength = jsonResponseArray.length() - 1
                            for (i in 0..responseArrayLength) {
                                val innerObjectJson =
                                    JSONObject(jsonResponseArray.getJSONObject(i).toString())
                                // getString throws if a key is missing. The catch below then skips
                                // setting the adapter, but the items already added stay in the
                                // list.
                                val category_id = innerObjectJson.getString("id")
                                val category_name = innerObjectJson.getString("category_name")
                                val category_image = innerObjectJson.getString("image_url")
                                arrayCategoryData.add(
                                    CategoriesModel(
                                        category_id,
                                        category_name,
                                        category_image
                                    )
                                )
                            }
                            // The adapter is attached only after every element has parsed.
                            recyclerView.adapter =
                                GalleryCategoryListAdapter(arrayCategoryData, activity!!)
                        } else {
                            // The dialog is shown on AudioGalleryActivity.act, not on this
                            // fragment's activity. If act is null, the !! throws and the catch
                            // below handles it.
                            Utils.ShowDialog(AudioGalleryActivity.act!!, "No record found")
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                override fun onError(error: String) {
                    println("volley response" + error)

                    try {
                        Utils.ShowDialog(AudioGalleryActivity.act!!, "Server Error.Please try again")
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            })
        } else {
            Utils.ShowInternetDialog(AudioGalleryActivity.act!!)
        }

    }


    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        // The menu is inflated with the activity's inflater rather than the one passed in.
        val activityInflater: MenuInflater = activity!!.getMenuInflater()
        activityInflater.inflate(R.menu.search_menu, menu)
        search_item = menu!!.findItem(R.id.action_search)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item!!.getItemId() == R.id.action_search) {
            OpenSearchActivity()
        }
        // After opening search, this still returns the superclass result, which for Fragment is
        // false by default.
        return super.onOptionsItemSelected(item);
    }

    fun OpenSearchActivity() {
        var intent = Intent(activity, SearchActivity::class.java)
        startActivity(intent)
    }

    fun AddValues()
    {
        arrayList.add("A")
        arrayList.add("B")
        arrayList.add("C")
        arrayList.add("D")
        arrayList.add("E")
        arrayList.add("F")
    }

    /**
     * Splits the spacing so every column gets the same width. With includeEdge, spacing 10 and 2
     * columns, column 0 gets left 10 and right 5, and column 1 gets left 5 and right 10. That
     * leaves 10 at each outer edge and 5+5 between the columns.
     */
    inner class GridSpacingItemDecoration(
        private val spanCount: Int,
        private val spacing: Int,
        private val includeEdge: Boolean,
        private val headerNum: Int
    ) : RecyclerView.ItemDecoration() {

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            // Header rows, and views with no adapter position (-1), fall below zero and get no
            // offset.
            val adapterPosition = parent.getChildAdapterPosition(view) - headerNum
            if (adapterPosition >= 0) {
                val column = adapterPosition % spanCount
                if (includeEdge) {
                    outRect.left = spacing - column * spacing / spanCount
                    outRect.right = (column + 1) * spacing / spanCount
                    // Only the first row gets top spacing. Every row gets bottom spacing, so each
                    // gap between rows is one spacing.
                    if (adapterPosition < spanCount) {
                        outRect.top = spacing
                    }
                    outRect.bottom = spacing
                } else {
                    // Without edges, column 0 gets left 0 and right 5, and column 1 gets left 5
                    // and right 0. Vertical gaps come only from the top spacing of the second and
                    // later rows.
                    outRect.left = column * spacing / spanCount
                    outRect.right = spacing - (column + 1) * spacing / spanCount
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

    fun GetCategories() {
        var dialog: ProgressDialog? = null
        try {
            dialog = ProgressDialog(context)
            dialog?.setMessage("Please Wait...")
            dialog?.isIndeterminate = true
            dialog?.setCancelable(false)
            dialog?.setProgressStyle(ProgressDialog.STYLE_SPINNER)
            // If the dialog fails, dialog stays null and the ?. calls skip it, so the request is
            // still sent.
            dialog?.show()
        }
        catch (e: Exception) {
            e.printStackTrace()
        }
        val jsonObjReq = object : StringRequest(
            Request.Method.GET, "https://www.tvportal.example/app/web/apis/get_categories",
            Response.Listener<String> { response ->
                try {
                    // Dismissing first removes the spinner even if parsing then throws.
                    dialog?.dismiss()
                    println("response>>>>>>. " + response.toString())
                    val jObj = JSONObject(response.toString())

                    // With a status other than "true" the list is left as is, but the adapter
                    // below is still set.
                    if (jObj.getString("status").equals("true")) {
                        val array_response = jObj.getString("response")
                        val jsonArrayData = JSONArray(array_response)
                        val jsonArrayLength = jsonArrayData.length() - 1
                        for (i in 0..jsonArrayLength) {
                            var innerObjectJson = JSONObject(jsonArrayData.getJSONObject(i).toString())
                            var category_id = innerObjectJson.getString("id")
                            var category_name = innerObjectJson.getString("category_name")
                            var category_image = innerObjectJson.getString("image_url")
                            arrayCategoryData.add(
                                CategoriesModel(
                                    category_id,
                                    category_name,
                                    category_image
                                )
                            )

                        }
                    }

                    // This path keeps no RecyclerView reference, so it looks it up again. If the
                    // view is gone, view!! throws, and the catch handles it.
                    val recyclerView: RecyclerView = view!!.findViewById<RecyclerView>(R.id.recycler_view1)
                    recyclerView.adapter =GalleryCategoryListAdapter(arrayCategoryData,activity!!)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }, Response.ErrorListener { volleyError ->
                try {
                    // A failed request only removes the spinner. No message is shown.
                    dialog?.dismiss()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            })
        {
            //This is for Headers
            override fun getHeaders(): Map<String, String>? {
                val params = HashMap<String, String>()
                params["token"] = "YOUR_API_TOKEN"
                return params
            }
        }
        // The request runs asynchronously. Volley calls both listeners on the main thread.
        val requestQueue = VolleyRequestHandler.getRequestQueue(activity!!)
        requestQueue.add(jsonObjReq)

    }


}
