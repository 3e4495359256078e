/*
 * Shows album cards, each with a name and a remote cover image loaded by Picasso, and opens
 * AudioListActivity for the album that is tapped. The constructor points both list and tvArrayList
 * at the same ArrayList, and binding, click handling and getItemCount all read tvArrayList. On a
 * tap, the handler builds a storage prefix from the prefix and a zero-padded folder name, adds the
 * bucket id and a local download path, and passes them as extras. getFilter creates one
 * CustomsFilter over tvArrayList and this adapter on first use and reuses it afterwards.
 */
package com.valtaren.tv.adapters

import android.content.Context
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.squareup.picasso.Picasso
import com.valtaren.tv.R
import com.valtaren.tv.activities.AudioListActivity
import com.valtaren.tv.activities.CustomsFilter
import com.valtaren.tv.models.ParticularCategoryModel

class ParticularCategoryAdapter : RecyclerView.Adapter<ParticularCategoryAdapter.ViewHolder> {
    private var filter: CustomsFilter? = null
    var list = ArrayList<ParticularCategoryModel>()
    var tvArrayList:ArrayList<ParticularCategoryModel>
    val context:Context
    /**
     * No copy is made, so changes the caller makes to the passed list show up here on the next
     * refresh.
     */
    constructor(tvArrayList: ArrayList<ParticularCategoryModel>, context: Context) : super() {
        this.tvArrayList = tvArrayList
        this.context = context
        this.list = tvArrayList
    }

    //this method is returning the view for each item in the list
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ParticularCategoryAdapter.ViewHolder {
        val v = LayoutInflater.from(context).inflate(R.layout.items, parent, false)
        return ViewHolder(v)

    }

    //this method is binding the data on the list
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindItems(tvArrayList[position].album_name)
        // The placeholder and the error image are the same drawable, so a failed load looks the
        // same as one still loading; image_url is appended to a fixed base address.
        Picasso.with(this.context).load("http://www.audio-library.example/app/web/" + tvArrayList[position].image_url).placeholder(R.drawable.index).error(R.drawable.index).into(holder.imageView)
        // This prefix uses the unpadded folder name and is only written to the log; the click
        // handler builds its own padded prefix.
        val prefix = tvArrayList[position].prefix + "/" + tvArrayList[position].folder_name + "/"
        val categoryName = tvArrayList[position].album_name
        Log.d("AAAA>>>>>", tvArrayList[position].prefix + "<____________>" + tvArrayList[position].folder_name + "<_____>" + prefix +
                "<-------->" + categoryName)

        holder.layout.setOnClickListener {
            val i = Intent(this.context, AudioListActivity::class.java)
            // FLAG_ACTIVITY_NEW_TASK lets the start succeed even when context is not an Activity.
            i.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            // Item fields are read from tvArrayList when the tap happens, using the bound
            // position, so whatever item sits at that index at that moment is the one opened.
            var folderName = tvArrayList[position].folder_name
            //pad to three digits: ""=000, N=00N, NN=0NN

            if (folderName.length == 0) {
                folderName = "000"
            } else if (folderName.length == 1) {
                folderName = "00" + folderName
            } else if (folderName.length == 2) {
                folderName = "0" + folderName
            }
            Log.d("FolderName--->", folderName)
            // For example, prefix "music" with folder_name "7" gives "music/007/"; folder names of
            // three or more characters pass through unchanged.
            val prefix = tvArrayList[position].prefix + "/" + folderName + "/"
            i.putExtra("prefix", prefix)
            i.putExtra("name", tvArrayList[position].album_name)
            i.putExtra("bucket_id", tvArrayList[position].bucketid)
            // The download path uses category_name and album_name rather than the folder name, for
            // example "Chants/Morning/".
            i.putExtra("downloading_folder", tvArrayList[position].category_name + "/" + tvArrayList[position].album_name + "/")

            i.putExtra("image", "http://www.audio-library.example/app/web/" + tvArrayList[position].image_url)
            this.context.startActivity(i)
        }
    }

    //this method is giving the size of the list
    override fun getItemCount(): Int {
        return tvArrayList.size
    }


    //the class is holding the list view
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView = itemView.findViewById<ImageView>(R.id.imageView)
        val layout= itemView.findViewById<LinearLayout>(R.id.layout)

        fun bindItems(user: String) {
            val textViewName = itemView.findViewById<TextView>(R.id.text)
            textViewName.visibility= View.VISIBLE

            textViewName.text = user
        }
    }

    /**
     * The filter is built only on the first call and the same instance is returned afterwards, so
     * it keeps the tvArrayList reference it was given at that time.
     */
    fun getFilter(): Filter {
        if (filter == null)
            filter = CustomsFilter(tvArrayList, this)
        Log.e("filter ", ">>>>>>>>>>>>$filter")
        return filter!!
    }
}
