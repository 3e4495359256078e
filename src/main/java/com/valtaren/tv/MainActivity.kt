/*
 * Serves as the launcher screen: it shows a two-column grid of six fixed labels, asks for the
 * phone-state permission behind an explanatory dialog, starts CheckAppRunning, and offers a
 * shortcut back into MusicPlayerActivity. The shortcut reads "type" and "position" or "index" from
 * the "Prefs" shared preferences. It then takes the track name, album and image from static lists
 * held by MusicPlayerActivity, Utils or Constants, so those lists must still hold an
 * entry at the saved position. onResume shows or hides the shortcut from Constants.isRunning.
 * Pressing back opens an exit dialog that clears the preferences and sends a delete action to
 * ForegroundService.
 */
package com.valtaren.tv

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.GridLayoutManager
import android.util.Log
import android.view.View
import android.view.WindowManager
import com.valtaren.tv.activities.MusicPlayerActivity
import com.valtaren.tv.adapters.ListAdapter
import com.valtaren.tv.helper.CheckAppRunning
import com.valtaren.tv.helper.Constants
import com.valtaren.tv.helper.ForegroundService
import com.valtaren.tv.helper.Utils
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : AppCompatActivity() {

    // Assigned in onCreate before the click listener is set, and every later use dereferences it
    // with !!.
    var prefs: SharedPreferences? = null
    // Holds the grid labels filled by AddValues; the adapter receives this same list, so its order
    // is the grid order.
    val arrayList = ArrayList<String>()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // With two columns, the six labels form three rows.
        recycler_view.layoutManager = GridLayoutManager(this, 2)
        recycler_view.setHasFixedSize(true)


        setupPermissions()

        prefs = getSharedPreferences(
            "Prefs",
            Context.MODE_PRIVATE
        )

        // Fills arrayList before it is handed to the adapter below.
        AddValues()

        recycler_view.adapter = ListAdapter(arrayList, this)

        println("color >>>>>${Constants.titleArray[2]}")

        try {
            // Status bar colouring needs API 21 or later; older devices keep their default bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                // The colour is ARGB with alpha 0x10 (16 of 255) over white, so the bar is almost
                // transparent; the light status bar flag below asks for dark icons on it.
                window.setStatusBarColor(Color.parseColor("#10FFFFFF"))
                window.decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Runs on every onCreate, so recreating the activity starts the service again.
        startService(Intent(this, CheckAppRunning::class.java))

        // Reopens the player for whatever was last playing
        imageViewMusic.setOnClickListener {
            // Does nothing when playback is not running, and onResume hides the icon in that case
            // anyway.
            if (Constants.isRunning!!) {
                val intent = Intent(this, MusicPlayerActivity::class.java)
                intent.putExtra("type", "default")
                // The position defaults to 0 when nothing has been saved.
                intent.putExtra("position", prefs!!.getInt("position", 0))

                // The saved type chooses the source list; for example, type "list" with position 3
                // reads MusicPlayerActivity.arrayList[3]. Any other type sends only the type and
                // position extras.
                if (prefs!!.getString("type", "") == "playlist") {
                    intent.putExtra(
                        "album",
                        MusicPlayerActivity.playListArray.get(prefs!!.getInt("position", 0)).album
                    )
                    intent.putExtra("audio_name", MusicPlayerActivity.playListArray.get(prefs!!.getInt("position", 0)).song)
                    intent.putExtra("image", MusicPlayerActivity.playListArray.get(prefs!!.getInt("position", 0)).album_image)
                } else if (prefs!!.getString("type", "") == "list") {
                    intent.putExtra("audio_name", MusicPlayerActivity.arrayList.get(prefs!!.getInt("position", 0)).song)
                    intent.putExtra("album", MusicPlayerActivity.arrayList.get(prefs!!.getInt("position", 0)).album)
                    intent.putExtra("image", MusicPlayerActivity.arrayList.get(prefs!!.getInt("position", 0)).album_image)
                } else if (prefs!!.getString("type", "") == "room") {
                    // Room tracks use the "index" key, not "position", as their index into
                    // Constants.trackNames.
                    intent.putExtra("audio_name",  Constants.trackNames[prefs!!.getInt("index", 0)])
                    intent.putExtra("image", "")
                } else if (prefs!!.getString("type", "") == "downloaded") {
                    // Downloaded entries are maps, and the name comes from their "file_name" key.
                    intent.putExtra("audio_name", Utils.downloadList.get(prefs!!.getInt("position", 0)).get("file_name"))
                    intent.putExtra("image", "")
                }

                startActivity(intent)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Checked again on every resume, so the shortcut follows playback that was started or
        // stopped on another screen.
        if (Constants.isRunning!!) {
            imageViewMusic.visibility = View.VISIBLE
        } else {
            imageViewMusic.visibility = View.GONE
        }
    }

    private fun setupPermissions() {
        val permission = ContextCompat.checkSelfPermission(this,
            android.Manifest.permission.READ_PHONE_STATE)

        // The explanation dialog appears only while the permission is missing, and being
        // non-cancelable means it must be answered with a button.
        if (permission != PackageManager.PERMISSION_GRANTED) {
            Log.i("", "Permission to record denied")

            val builder = AlertDialog.Builder(this)
            builder.setTitle("General Instruction")
            builder.setCancelable(false)
            builder.setMessage(
                "Manage phone call " +
                        "permission is necessary because it handles our player whenever a call is active, " +
                        "else the payer keeps on playing even when you are on a call!"
            )
            builder.setPositiveButton("Grant") { dialog, which ->

                dialog.cancel()
                // Grant closes the dialog and then opens the system permission prompt, while
                // Cancel only closes it and leaves the permission ungranted.
                makeRequest()
            }

            builder.setNegativeButton("Cancel") { dialog, which ->

                dialog.cancel()
            }

            builder.show()
        }
    }

    private fun makeRequest() {
        // Request code 12 must match the branch in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(
            this,
            arrayOf(android.Manifest.permission.READ_PHONE_STATE),
            12
        )
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            12 -> {

                // An empty grantResults array, which is what an interrupted request returns,
                // counts as denied.
                if (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Log.i("", "Permission has been denied by user")
                } else {
                    Log.i("", "Permission has been granted by user")
                }
            }
        }
    }

    fun AddValues() {
        arrayList.add("A")
        arrayList.add("B")
        arrayList.add("C")
        arrayList.add("D")
        arrayList.add("E")
        arrayList.add("F")
    }

    fun ShowDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Valtaren Meditation")
        builder.setMessage("Do you want to exit this app?")
        // Clearing the preferences removes the saved type and position that the player shortcut
        // reads on a later launch.
        builder.setPositiveButton("OK", DialogInterface.OnClickListener { dialog, which ->

            try {
                finish()

                val sharedPreferences = getSharedPreferences("Prefs", Context.MODE_PRIVATE)
                sharedPreferences.edit().clear().commit()

                val intent = Intent(this, ForegroundService::class.java)
                // Delivers DELETE_ACTION to ForegroundService through startService.
                intent.action = Constants.ACTION.DELETE_ACTION
                startService(intent)
            } catch (e: Exception) {

                e.printStackTrace()

            }


        })

        // The empty listener still gives a button; AlertDialog dismisses itself when it is
        // pressed, so the app stays open.
        builder.setNegativeButton("CANCEL", DialogInterface.OnClickListener { dialog, which ->

        })

        val dialog = builder.create()
        dialog.show()
    }

    override fun onBackPressed() {
        // Back never closes the activity directly, because finish is called only from the dialog's
        // OK button.
        ShowDialog()
    }

    override fun onDestroy() {
        super.onDestroy()
        System.out.println(">>>>>>>>>>onDestroy>>>>>>>>>")
    }
}
