/*
 * Builds a menu list whose row count comes from userList.size, while each row's title and icon
 * come from Constants.titleArray and Constants.imageArray at the same index. Both arrays must
 * therefore hold at least as many entries as userList. A tap maps the row index to an activity
 * through a fixed when: 0 TV, 1 audio gallery, 2 meditation room, 3 org, 4 radio, 5 contact us.
 * Each Send*Intent helper starts one activity from the adapter's context, and only the radio and
 * org helpers add a "type" extra.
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

import com.valtaren.tv.R
import com.valtaren.tv.activities.AboutUsActivity
import com.valtaren.tv.activities.AudioGalleryActivity
import com.valtaren.tv.activities.ContactUsActivity
import com.valtaren.tv.activities.MeditationRoomActivity
import com.valtaren.tv.activities.RadioActivity
import com.valtaren.tv.activities.ValtarenOrgActivity
import com.valtaren.tv.activities.ValtarenTvActivity
import com.valtaren.tv.helper.Constants

class ListAdapter(val userList: ArrayList<String>, val context: Context) : RecyclerView.Adapter<ListAdapter.ViewHolder>() {


    /**
     * Every row inflates the same list_items layout, because no view types are defined.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(context).inflate(R.layout.list_items, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // userList supplies only the count, never the text. For example, a userList of 6 strings
        // needs both arrays to have at least 6 entries, or binding index 5 throws.
        holder.bindItems(Constants.titleArray[position])
        holder.imageView.setImageResource(Constants.imageArray[position])
        holder.layout.setOnClickListener {
            // There is no else branch, so a row at index 6 or above binds normally but does
            // nothing when tapped. Reordering the constant arrays changes the labels but not these
            // destinations.
            when (position) {
                0 -> {
                    SendValtarenTvIntent()

                }
                1 -> {
                    SendAudioGalleryIntent()
                }
                2 -> {
                    SendMeditationRoomIntent()
                }
                3 -> {
                    SendValtarenOrgIntent()
                }
                4 -> {
                    SendRadioIntent()
                }
                5 -> {
                    SendContactUsIntent()
                }
            }

        }

    }

    override fun getItemCount(): Int {
        return userList.size
    }

    /**
     * Every helper calls context.startActivity without FLAG_ACTIVITY_NEW_TASK. Android requires
     * that flag when the context is not an Activity, so the adapter should be given an Activity
     * context.
     */
    fun SendAboutUsIntent() {
        val mIntent = Intent(context, AboutUsActivity::class.java)
        context.startActivity(mIntent)

    }

    /**
     * The extra "type" = "radio" is passed so the receiving activity gets the mode from this menu
     * entry.
     */
    fun SendRadioIntent() {
        val mIntent = Intent(context, RadioActivity::class.java)
        mIntent.putExtra("type", "radio")
        context.startActivity(mIntent)

    }

    fun SendContactUsIntent() {
        val mIntent = Intent(context, ContactUsActivity::class.java)
        context.startActivity(mIntent)

    }

    /**
     * The same "type" key as the radio helper is used here, with the value "org".
     */
    fun SendValtarenOrgIntent() {
        val mIntent = Intent(context, ValtarenOrgActivity::class.java)
        mIntent.putExtra("type", "org")
        context.startActivity(mIntent)

    }

    fun SendValtarenTvIntent() {
        val mIntent = Intent(context, ValtarenTvActivity::class.java)
        context.startActivity(mIntent)

    }

    fun SendAudioGalleryIntent() {
        val mIntent = Intent(context, AudioGalleryActivity::class.java)
        context.startActivity(mIntent)

    }

    fun SendMeditationRoomIntent() {
        val mIntent = Intent(context, MeditationRoomActivity::class.java)
        context.startActivity(mIntent)

    }


    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val imageView = itemView.findViewById<ImageView>(R.id.imageView1)
        val layout = itemView.findViewById<LinearLayout>(R.id.layout)
        /**
         * Finds the title view on each call and forces it visible before setting the row's title.
         */
        fun bindItems(user: String) {
            val textViewName = itemView.findViewById<TextView>(R.id.text1)

            textViewName.visibility = View.VISIBLE


            textViewName.text = user
        }
    }

}
