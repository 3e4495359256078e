/*
 * Shows folder names and opens the next screen on tap, with the from argument choosing the branch.
 * When from is "from_main", a tap stores the name in the shared fullpath and opens
 * SubAlbumActivity. Otherwise a tap opens DownloadedActivity with fullpath joined to the tapped
 * name. A main-album tap must therefore come before any sub-album tap, or the path begins from the
 * empty default.
 */
package com.valtaren.tv.downloadalbum

import android.content.Context
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.valtaren.tv.R
import java.util.ArrayList

class MainAlbumAdapter(
    var tvArrayList: ArrayList<String>, val context: Context,
    val from: String
) : RecyclerView.Adapter<MainAlbumAdapter.ViewHolder>() {

    companion object {
         /**
          * Shared by all adapter instances; only main-album taps set it, and sub-album taps read
          * it.
          */
         var fullpath: String = ""
    }
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textDetail: TextView = itemView.findViewById<TextView>(R.id.textFoldderName)


    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.main_album_adapter, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        holder.textDetail.text = tvArrayList[position]

        holder.itemView.setOnClickListener {
            if (from == "from_main") {
                // The name comes from the bound TextView, so it matches the row as it is shown at
                // the time of the tap.
                fullpath =  holder.textDetail.text.toString();
                val intent = Intent(context, SubAlbumActivity::class.java)
                intent.putExtra("main_album_name", holder.textDetail.text.toString())
                context.startActivity(intent)
            } else {

                val intent = Intent(context, DownloadedActivity::class.java)
                // For example, fullpath "Bhajans" and the tapped name "Vol1" give "Bhajans/Vol1",
                // which DownloadedActivity then appends to its downloads root.
                intent.putExtra(
                    "sub_album_name",
                    fullpath+"/"+holder.textDetail.text.toString()
                )
                intent.putExtra(
                    "sub_name",
                    holder.textDetail.text.toString()
                )
                context.startActivity(intent)
            }

        }

    }

    fun refreshData(list: ArrayList<String>) {
        // Replaces the list reference instead of copying it, then redraws every row.
        tvArrayList = list;
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return tvArrayList.size
    }

}
