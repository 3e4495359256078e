/*
 * Shows a contact screen whose icons start other screens. A music shortcut rebuilds the extras for
 * MusicPlayerActivity from the "Prefs" store. Email opens a mail chooser, website opens
 * ValtarenOrgActivity, and phone goes through a CALL_PHONE runtime permission check. That check
 * runs setupPermissions, which either calls MakePhoneCall at once or calls makeRequest, whose
 * answer arrives in onRequestPermissionsResult keyed by CALL_REQUEST_CODE. onResume shows or hides
 * the music icon from Constants.isRunning.
 */
package com.valtaren.tv.activities

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import com.valtaren.tv.R
import com.valtaren.tv.helper.Constants
import com.valtaren.tv.helper.Utils

class ContactUsActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate before any click listener is set, so the listeners' non-null reads
     * depend on that order.
     */
    var prefs: SharedPreferences? = null

    /**
     * Matched in onRequestPermissionsResult to tell this call request apart from any other
     * permission request.
     */
    private val CALL_REQUEST_CODE = 101
    private val TAG = "PermissionDemo"

    @SuppressLint("ResourceAsColor", "ResourceType")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.contact_us_layout)
        try {
            Log.e("Lumen:ClassName::", "" + javaClass.simpleName)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val toolbar = findViewById<Toolbar>(R.id.my_toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.title = ("CONTACT US")
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)


        toolbar.setBackgroundColor(Color.parseColor("#2F88BD"))
        toolbar.setTitleTextColor(Color.WHITE)

        prefs = getSharedPreferences("Prefs", Context.MODE_PRIVATE)

        val headOfficeImageview = findViewById<ImageView>(R.id.imageViewHeadOffice)
        val phoneImageview = findViewById<ImageView>(R.id.imageViewPhone)
        val emailImageview = findViewById<ImageView>(R.id.imageViewEmail)
        val addressImageView = findViewById<ImageView>(R.id.imageViewAddress)
        val websiteImageView = findViewById<ImageView>(R.id.imageViewWebsite)
        val musicImageView = findViewById<ImageView>(R.id.musicImage)


        musicImageView.setOnClickListener {

            // The shortcut does nothing unless Constants.isRunning is true, the same flag onResume
            // uses to hide the icon.
            if (Constants.isRunning!!) {
                val intent = Intent(this, MusicPlayerActivity::class.java)
                intent.putExtra("type", "default")
                intent.putExtra("position", prefs!!.getInt("position", 0))

                // The saved "type" picks which list the saved index points into. "playlist" and
                // "list" index MusicPlayerActivity's arrays by "position", "room" indexes
                // Constants.trackNames by "index", and "downloaded" indexes Utils.downloadList by
                // "position". Any other value sends only type and position. For example, type
                // "list" with position 3 sends the song, album and album_image of arrayList[3].
                if (prefs!!.getString("type", "") == "playlist") {
                    intent.putExtra("album", MusicPlayerActivity.playListArray[prefs!!.getInt("position", 0)].album)
                    intent.putExtra("audio_name", MusicPlayerActivity.playListArray[prefs!!.getInt("position", 0)].song)
                    intent.putExtra("image", MusicPlayerActivity.playListArray[prefs!!.getInt("position", 0)].album_image)
                } else if (prefs!!.getString("type", "") == "list") {
                    intent.putExtra("audio_name", MusicPlayerActivity.arrayList[prefs!!.getInt("position", 0)].song)
                    intent.putExtra("album", MusicPlayerActivity.arrayList[prefs!!.getInt("position", 0)].album)
                    intent.putExtra("image", MusicPlayerActivity.arrayList[prefs!!.getInt("position", 0)].album_image)
                } else if (prefs!!.getString("type", "") == "room") {
                    // The room and downloaded cases pass an empty image and no album extra.
                    intent.putExtra("audio_name", Constants.trackNames[prefs!!.getInt("index", 0)])
                    intent.putExtra("image", "")
                } else if (prefs!!.getString("type", "") == "downloaded") {
                    intent.putExtra("audio_name", Utils.downloadList[prefs!!.getInt("position", 0)]["file_name"])
                    intent.putExtra("image", "")
                }

                this@ContactUsActivity.startActivity(intent)

            }
        }


        headOfficeImageview.setOnClickListener {

        }

        phoneImageview.setOnClickListener {

            setupPermissions()

        }

        emailImageview.setOnClickListener {
            // ACTION_SENDTO with a mailto URI limits the matching apps to email handlers, and
            // createChooser asks the user to pick one each time.
            val intent = Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "info@lumen.example", null))
            intent.putExtra(Intent.EXTRA_SUBJECT, "Lumen Trust")
            intent.putExtra(Intent.EXTRA_TEXT, "This is for testing")
            startActivity(Intent.createChooser(intent, "Send email..."))
        }

        addressImageView.setOnClickListener {
        }

        websiteImageView.setOnClickListener {
            val intent = Intent(this, ValtarenOrgActivity::class.java)
            intent.putExtra("type", "contact")
            startActivity(intent)
        }

    }


    override fun onResume() {
        super.onResume()

        // Checked on every resume, so coming back after Constants.isRunning turns false hides the
        // shortcut.
        if (Constants.isRunning!!) {
            findViewById<ImageView>(R.id.musicImage).visibility = (View.VISIBLE)
        } else {
            findViewById<ImageView>(R.id.musicImage).visibility = (View.GONE)
        }


    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        val id = item?.itemId

        // The up arrow enabled in onCreate closes this screen, and every item still falls through
        // to the superclass.
        if (id == android.R.id.home) {
            finish()
        }


        return super.onOptionsItemSelected(item)
    }

    private fun setupPermissions() {
        val permission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.CALL_PHONE)

        // If the permission is already granted, the call is placed straight away; otherwise the
        // system dialog is shown and the call waits for onRequestPermissionsResult.
        if (permission != PackageManager.PERMISSION_GRANTED) {
            Log.i(TAG, "Permission to record denied")
            makeRequest()
        } else
            MakePhoneCall()
    }

    private fun makeRequest() {
        ActivityCompat.requestPermissions(this,
                arrayOf(Manifest.permission.CALL_PHONE),
                CALL_REQUEST_CODE)
    }

    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            CALL_REQUEST_CODE -> {

                // An empty result array means the request was interrupted, so it is treated as a
                // denial and no call is placed.
                if (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED) {

                    Log.i(TAG, "Permission has been denied by user")

                } else {
                    MakePhoneCall()
                    Log.i(TAG, "Permission has been granted by user")
                }
            }
        }
    }

    /**
     * ACTION_CALL dials without asking the user and needs CALL_PHONE; both callers here reach it
     * only after that permission is known to be granted, which is why the lint check is
     * suppressed.
     */
    @SuppressLint("MissingPermission")
    fun MakePhoneCall() {

        val intent = Intent(Intent.ACTION_CALL)
        intent.data = Uri.parse("tel:01632960000")
        startActivity(intent)
    }
}
