/*
 * Feeds a RecyclerView from a list of string maps, one map per video row. Each map's "title" and
 * "description" fill the text views, and its "url" is loaded into the thumbnail by Picasso, which
 * shows the placeholder image while loading and on failure. Tapping a row opens
 * VideoPlayerActivity with that row's "videoId". refreshData swaps in a new list, and getItemCount
 * and onBindViewHolder then read that list.
 */
package com.valtaren.tv.adapters

import android.content.Context
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.squareup.picasso.Picasso
import com.valtaren.tv.R
import com.valtaren.tv.activities.VideoPlayerActivity

class CategoryTvListAdapterNew(var tvArrayList: ArrayList<HashMap<String, String>>, val context: Context) : RecyclerView.Adapter<CategoryTvListAdapterNew.ViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(context).inflate(R.layout.particular_category_items, parent, false)
        return ViewHolder(v)
    }


    /**
     * Replaces the list reference instead of copying entries into it. notifyDataSetChanged rebinds
     * every visible row, because no per-item difference is worked out.
     */
    fun refreshData(list: ArrayList<HashMap<String, String>>) {

        tvArrayList = list
        notifyDataSetChanged()
    }


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // "title" and "url" are read with !!, so a map missing either key throws
        // NullPointerException when its row binds. A missing "description" or "videoId" is passed
        // on as null.
        holder.bindItems(tvArrayList.get(position).get("title")!!)

        holder.textDetail.setText(tvArrayList.get(position).get("description"))


        val picassoImageLoader = Picasso.with(context)
        picassoImageLoader.load(tvArrayList.get(position).get("url")!!)
                .placeholder(R.drawable.placeholder_img)
                .error(R.drawable.placeholder_img)

                .into(holder.imageView)





        // The listener captures the position given to this bind, so a click reads whichever map
        // sits at that index when the click happens.
        holder.layout.setOnClickListener {
            val intent = Intent(context, VideoPlayerActivity::class.java)
            intent.putExtra("videoId", tvArrayList.get(position).get("videoId"))
            context.startActivity(intent)
        }


    }

    override fun getItemCount(): Int {
        return tvArrayList.size
    }


    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val imageView = itemView.findViewById<ImageView>(R.id.imageSmall)
        val layout = itemView.findViewById<LinearLayout>(R.id.linearLayout)
        val textDetail: TextView = itemView.findViewById<TextView>(R.id.textDetail)

        /**
         * Looks the title view up on every call instead of holding it as a field like the others,
         * and sets it VISIBLE whatever the layout's starting state is.
         */
        fun bindItems(user: String) {
            val textViewName = itemView.findViewById<TextView>(R.id.textCategory)
            textViewName.visibility = View.VISIBLE
            textViewName.text = user
        }
    }

}
