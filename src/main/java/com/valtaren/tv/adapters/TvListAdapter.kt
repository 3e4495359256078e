/*
 * Shows a grid or list of titled thumbnails, where each row is a map read by the keys "title",
 * "url" and "id". Picasso loads each image from its url, and tapping a row starts TvListActivity
 * with that row's id.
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
import com.valtaren.tv.activities.TvListActivity

class TvListAdapter(val userList: ArrayList<String>, val tvArrayList: ArrayList<HashMap<String, String>>, val context: Context) : RecyclerView.Adapter<TvListAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(context).inflate(R.layout.tv_list_items, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The !! throws NullPointerException during binding if a row's map has no "title".
        holder.bindItems(tvArrayList.get(position).get("title")!!)
        val picasso = Picasso.with(context)
        // "url" is also forced non-null; the same placeholder drawable is shown while the image
        // loads and if the load fails.
        picasso.load(tvArrayList.get(position)["url"]!!)
                .placeholder(R.drawable.placeholder_img)
                .error(R.drawable.placeholder_img)
                .into(holder.imageView)
        holder.layout.setOnClickListener {
            val intent = Intent(context, TvListActivity::class.java)
            // The id is read when the row is tapped, using the position captured at bind time.
            intent.putExtra("id", tvArrayList[position]["id"])
            context.startActivity(intent)
        }

    }


    override fun getItemCount(): Int {
        return tvArrayList.size
    }


    /**
     * Both views are looked up once in init; bindItems looks up the text view on each call and
     * makes it visible.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView: ImageView
        val layout: LinearLayout

        fun bindItems(user: String) {
            val userText = itemView.findViewById<TextView>(R.id.text)
            userText.visibility = View.VISIBLE
            userText.text = user

        }
        init {
            imageView = itemView.findViewById(R.id.imageView)
             layout = itemView.findViewById(R.id.layout)

        }
    }

}
