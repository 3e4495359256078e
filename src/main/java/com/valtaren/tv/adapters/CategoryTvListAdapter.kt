/*
 * Shows a list of videos in which each row comes from a map with the keys "title", "description",
 * "url" and "videoId". Each row gets its title and description text and an image loaded by
 * Picasso, with a placeholder shown while loading and on error. Tapping a row opens
 * VideoPlayerActivity with that row's videoId, and refreshData swaps the whole backing list and
 * redraws it.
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

import java.util.ArrayList
import java.util.HashMap

class CategoryTvListAdapter(var tvArrayList: ArrayList<HashMap<String, String>>, val context: Context) : RecyclerView.Adapter<CategoryTvListAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(context).inflate(R.layout.particular_category_items, parent, false)
        return ViewHolder(v)
    }
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The "title" and "url" keys must be present, because the !! checks throw on a missing
        // value; a missing "description" only sets null text.
        holder.bindItems(tvArrayList.get(position).get("title")!!)
        holder.textDetail.text=tvArrayList[position].get("description")
        Picasso.with(context).load(tvArrayList.get(position).get("url")!!)
                .placeholder(R.drawable.placeholder_img).error(R.drawable.placeholder_img).into(holder.imageView)
        holder.layout.setOnClickListener {
            val intent = Intent(context, VideoPlayerActivity::class.java)
            // A row without "videoId" passes a null extra.
            intent.putExtra("videoId",tvArrayList[position].get("videoId"))
            context.startActivity(intent)
        }
    }

    /**
     * Keeps the given list itself, not a copy, and notifyDataSetChanged rebinds every visible row.
     */
    fun refreshData(list: ArrayList<HashMap<String, String>>) {
        tvArrayList = list
        notifyDataSetChanged()
    }
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindItems(user: String){
            val textViewCategory = itemView.findViewById<TextView>(R.id.textCategory)
            textViewCategory.visibility = View.VISIBLE
            textViewCategory.text = user

        }
        val imageView=itemView.findViewById<ImageView>(R.id.imageSmall)
        val layout=itemView.findViewById<LinearLayout>(R.id.linearLayout)
        val textDetail=itemView.findViewById<TextView>(R.id.textDetail)
    }
    override fun getItemCount(): Int {
        return tvArrayList.size
    }
}
