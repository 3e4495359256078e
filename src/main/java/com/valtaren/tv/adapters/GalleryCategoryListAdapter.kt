/*
 * Shows gallery categories from CategoriesModel objects. Each row displays its category_name and
 * loads an image through Picasso, with the index drawable as placeholder and error image. The
 * image address is put together per row from the category's id and image_url. Tapping a row sets
 * the shared Constants.from to "category" and opens GalleryParticularCategoryActivity with that
 * category's id and name. The list is a val with no refresh method, so the adapter always shows
 * the instance it was built with.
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
import com.valtaren.tv.activities.GalleryParticularCategoryActivity
import com.valtaren.tv.helper.Constants
import com.valtaren.tv.models.CategoriesModel

class GalleryCategoryListAdapter(val tvArrayList: ArrayList<CategoriesModel>, val context: Context) : RecyclerView.Adapter<GalleryCategoryListAdapter.ViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GalleryCategoryListAdapter.ViewHolder {
        val v = LayoutInflater.from(context).inflate(R.layout.items, parent, false)
        return GalleryCategoryListAdapter.ViewHolder(v)
    }

    override fun onBindViewHolder(holder: GalleryCategoryListAdapter.ViewHolder, position: Int) {

        holder.bindItems(tvArrayList.get(position).category_name)
        // The image address is built from a fixed upload base, the category id and image_url.
        println("url >>>>>>>>http://www.media-host.example/app/web/uploads/"+tvArrayList.get(position).id+"/"+tvArrayList.get(position).image_url)
        // The string joins with "/" in a fixed order. For id 7 and image_url "a.jpg", the path
        // ends in "/7/a.jpg". An empty image_url leaves a trailing "/" and falls through to the
        // error drawable if the load fails.
        Picasso.with(context).load("http://www.media-host.example/app/web/uploads/"+tvArrayList.get(position).id+"/"+tvArrayList.get(position).image_url).placeholder(com.valtaren.tv.R.drawable.index).error(com.valtaren.tv.R.drawable.index).into(holder.imageView)

        // The click uses the position captured at bind time to choose which category's id and name
        // to send.
        holder.layout.setOnClickListener {
            Constants.from = "category"
            val mIntent = Intent(context, GalleryParticularCategoryActivity::class.java)
            // The id and name are read again at click time from the same list index, not from
            // values cached during binding.
            mIntent.putExtra("id", tvArrayList.get(position).id)
            mIntent.putExtra("name", tvArrayList.get(position).category_name)
            context.startActivity(mIntent)

        }

    }

    override fun getItemCount(): Int {
        return tvArrayList.size
    }


    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val imageView = itemView.findViewById<ImageView>(com.valtaren.tv.R.id.imageView)
        val layout = itemView.findViewById<LinearLayout>(com.valtaren.tv.R.id.layout)
        /**
         * Looks up the text view per call and makes it visible before setting the category name.
         */
        fun bindItems(user: String) {
            val textViewName = itemView.findViewById<TextView>(R.id.text)

            textViewName.visibility = View.VISIBLE


            textViewName.text = user
        }
    }

}
