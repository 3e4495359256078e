/*
 * Fills a fixed set of meditation-room rows, each with a heading, a description and up to four
 * track entries whose text comes from static Constants arrays indexed by the row position. The row
 * count comes from userList, but every bound value is read from Constants, so each position below
 * that count must be a valid index into sectionHeader and sectionarray. Rows 1 to 3 show a track
 * area: tapping a track name opens MusicPlayerActivity with the row and track number, and tapping
 * a track's image shares a link from Constants.linkshare through SendIntent. Rows 0 and 4 hide the
 * track area.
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
import android.widget.RelativeLayout
import android.widget.TextView

import com.valtaren.tv.R
import com.valtaren.tv.activities.MusicPlayerActivity
import com.valtaren.tv.helper.Constants

/**
 * userList is used only for the item count and its strings are never bound; context is used both
 * to inflate rows and to start every activity launched from a row.
 */
class MeditationRoomListAdapter(val userList: ArrayList<String>, val context: Context) : RecyclerView.Adapter<MeditationRoomListAdapter.ViewHolder>() {

    //this method is returning the view for each item in the list
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MeditationRoomListAdapter.ViewHolder {
        // attachToRoot is false so RecyclerView adds the row itself; every row uses the same
        // layout, so all per-row differences are applied in onBindViewHolder by setting
        // visibility.
        val v = LayoutInflater.from(context).inflate(R.layout.meditation_room_layout, parent, false)
        return ViewHolder(v)

    }

    //this method is binding the data on the list
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindItems(Constants.sectionHeader[position])
        holder.textDescription.text = Constants.sectionarray[position]
        // Only rows 1, 2 and 3 fill in track text below, so rows 0 and 4 hide the whole track area
        // instead.
        if (position == 0 || position == 4) {
            holder.dynamicLayout.visibility = View.GONE
        } else {
            holder.dynamicLayout.visibility = View.VISIBLE
        }

        // A recycled holder may have had tracks 3 and 4 hidden by row 2, so rows 1 and 3 set them
        // visible again explicitly.
        if (position == 1) {
            holder.track1.text = Constants.processTrack[0]
            holder.track2.text = Constants.processTrack[1]
            holder.track3.text = Constants.processTrack[2]
            holder.track4.text = Constants.processTrack[3]
            holder.layoutTrack3.visibility = View.VISIBLE
            holder.layoutTrack4.visibility = View.VISIBLE

        } else if (position == 2) {
            // Row 2 has only two tracks: discourseTrack is read at indices 0 and 1 and tracks 3
            // and 4 are hidden, which is why the image 3 and 4 listeners below have no branch for
            // row 2.
            holder.track1.text = Constants.discourseTrack[0]
            holder.track2.text = Constants.discourseTrack[1]
            holder.layoutTrack3.visibility = View.GONE
            holder.layoutTrack4.visibility = View.GONE
        } else if (position == 3) {
            holder.track1.text = Constants.meditationTrack[0]
            holder.track2.text = Constants.meditationTrack[1]
            holder.track3.text = Constants.meditationTrack[2]
            holder.track4.text = Constants.meditationTrack[3]
            holder.layoutTrack3.visibility = View.VISIBLE
            holder.layoutTrack4.visibility = View.VISIBLE
        }
        // Share links sit in one flat linkshare array: row 1 uses 0 to 3, row 2 uses 4 and 5, row
        // 3 uses 6 to 9.
        holder.imageTrack1.setOnClickListener {
            // Each listener captures the position passed to this bind; when no branch matches, as
            // for row 0 or 4, the tap does nothing.
            when (position) {
                1 -> SendIntent(Constants.linkshare[0])   //1
                2 -> SendIntent(Constants.linkshare[4])   //5
                3 -> SendIntent(Constants.linkshare[6])  //7
            }
        }

        holder.imageTrack2.setOnClickListener {
            when (position) {
                1 -> SendIntent(Constants.linkshare[1])  //2
                2 -> SendIntent(Constants.linkshare[5])  //6
                3 -> SendIntent(Constants.linkshare[7])  //8
            }
        }
        holder.imageTrack3.setOnClickListener {
            when (position) {
                1 -> SendIntent(Constants.linkshare[2])   //3
                3 -> SendIntent(Constants.linkshare[8])   //9
            }
        }
        holder.imageTrack4.setOnClickListener {
            when (position) {
                1 -> SendIntent(Constants.linkshare[3])   //4
                3 -> SendIntent(Constants.linkshare[9])   //10
            }
        }
        holder.track1.setOnClickListener {
            // The extras tell the player which row and which 1-based track slot was tapped, plus
            // type "room" and the label shown; for example, tapping the second track of row 3
            // sends position 3 and trackPosition 2.
            val intent = Intent(context, MusicPlayerActivity::class.java)
            intent.putExtra("position", position)
            intent.putExtra("trackPosition", 1)
            intent.putExtra("type", "room")
            intent.putExtra("name", holder.track1.text)
            context.startActivity(intent)
            println("layout position>>>>>>>>" + position)
        }

        holder.track2.setOnClickListener {
            val intent = Intent(context, MusicPlayerActivity::class.java)
            intent.putExtra("position", position)
            intent.putExtra("trackPosition", 2)
            intent.putExtra("type", "room")
            intent.putExtra("name", holder.track2.text)
            context.startActivity(intent)
            println("layout position>>>>>>>>" + position)
        }

        holder.track3.setOnClickListener {
            val intent = Intent(context, MusicPlayerActivity::class.java)
            intent.putExtra("position", position)
            intent.putExtra("trackPosition", 3)
            intent.putExtra("type", "room")
            intent.putExtra("name", holder.track3.text)
            context.startActivity(intent)
            println("layout position>>>>>>>>" + position)
        }
        holder.track4.setOnClickListener {
            val intent = Intent(context, MusicPlayerActivity::class.java)
            intent.putExtra("position", position)
            intent.putExtra("trackPosition", 4)
            intent.putExtra("type", "room")
            intent.putExtra("name", holder.track4.text)
            context.startActivity(intent)
            println("layout position>>>>>>>>" + position)
        }
        //consume clicks on the track area
        holder.dynamicLayout.setOnClickListener {

        }
    }

    //this method is giving the size of the list
    override fun getItemCount(): Int {
        return userList.size
    }


    //the class is holding the list view
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Views are looked up once per holder here, so each bind only sets text, visibility and
         * listeners on these cached references.
         */
        val textDescription = itemView.findViewById<TextView>(R.id.textDescription)
        val dynamicLayout = itemView.findViewById<LinearLayout>(R.id.dynamicLayout)
        val layoutTrack1 = itemView.findViewById<RelativeLayout>(R.id.layoutTrack1)
        val layoutTrack2 = itemView.findViewById<RelativeLayout>(R.id.layoutTrack2)
        val layoutTrack3 = itemView.findViewById<RelativeLayout>(R.id.layoutTrack3)
        val layoutTrack4 = itemView.findViewById<RelativeLayout>(R.id.layoutTrack4)
        val imageTrack1 = itemView.findViewById<ImageView>(R.id.imageTrack1)
        val imageTrack2 = itemView.findViewById<ImageView>(R.id.imageTrack2)
        val imageTrack3 = itemView.findViewById<ImageView>(R.id.imageTrack3)
        val imageTrack4 = itemView.findViewById<ImageView>(R.id.imageTrack4)
        val track1 = itemView.findViewById<TextView>(R.id.track1)
        val track2 = itemView.findViewById<TextView>(R.id.track2)
        val track3 = itemView.findViewById<TextView>(R.id.track3)
        val track4 = itemView.findViewById<TextView>(R.id.track4)

        /**
         * textHeading is looked up on every call rather than cached, and it is made visible before
         * its text is set.
         */
        fun bindItems(user: String) {
            val textViewName = itemView.findViewById<TextView>(R.id.textHeading)
            textViewName.visibility = View.VISIBLE
            textViewName.text = user
        }
    }

    /**
     * Offers the link as plain text to any app that accepts ACTION_SEND, with a fixed subject
     * line; startActivity is called directly on the adapter's context, without a chooser.
     */
    fun SendIntent(link: String) {
        val i = Intent()
        i.action = Intent.ACTION_SEND
        i.putExtra(Intent.EXTRA_SUBJECT, "Lotus Meditation Link")
        i.putExtra(Intent.EXTRA_TEXT, link
        )
        i.type = "text/plain"
        context.startActivity(i)
    }

}
