/*
 * Shows a single web page inside a WebView, styled by the "type" extra passed in the launching
 * Intent. While music is playing elsewhere in the app, a floating button reopens
 * MusicPlayerActivity for the current track. It rebuilds that track from the saved "type",
 * "position" and "index" values in the "Prefs" SharedPreferences file together with the shared
 * static lists. A progress dialog covers each page load, and the page loads only when a network
 * connection is present.
 */
package com.valtaren.tv.activities

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.webkit.WebView
import android.webkit.WebViewClient
import com.valtaren.tv.R
import com.valtaren.tv.helper.CheckInternetConnection
import com.valtaren.tv.helper.Constants
import com.valtaren.tv.helper.Utils
import kotlinx.android.synthetic.main.valtaren_org_layout.*

class ValtarenOrgActivity : AppCompatActivity() {
    // Opened in onCreate before any listener is set, so the music button's click handler can read
    // the player's saved state through it.
    var prefs: SharedPreferences? = null
    private var dialog: ProgressDialog? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The theme must be set before the views are inflated to take effect on them.
        if (intent.getStringExtra("type") == "org") {
            setTheme(R.style.AppThemeOrg)
        } else if (intent.getStringExtra("type") == "contact") {
            setTheme(R.style.AppThemeContactUs)
        }
        setContentView(R.layout.valtaren_org_layout)
        try {
            Log.e("Sunrise:ClassName::", "" + javaClass.simpleName)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        setSupportActionBar(toolbar)
        supportActionBar!!.title = "SUNRISE ORG"
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        prefs = getSharedPreferences("Prefs", Context.MODE_PRIVATE)
        // "org" and "contact" each set their own toolbar colour (and above, theme), and any other or
        // missing value keeps the layout's default look. On API 21 and above, "contact" also
        // colours the status bar, which only works after FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is
        // added.
        if (intent.getStringExtra("type") == "org") {
            toolbar.setBackgroundColor(Color.parseColor("#85B858"))
        } else if (intent.getStringExtra("type") == "contact") {
            toolbar.setBackgroundColor(Color.parseColor("#2F88BD"))
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                window.statusBarColor = Color.parseColor("#2F88BD")
            }

        }
        toolbar.setTitleTextColor(Color.WHITE)
        // JavaScript and DOM storage are switched on so that pages using scripts or localStorage
        // can run in the WebView.
        val webSettings = webView.settings
        webSettings.domStorageEnabled = true
        webSettings.javaScriptEnabled = true


        // Reopens the player for whatever is currently playing
        imageMusic.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The saved "type" decides which source the saved index reads from. For example,
                // "list" with position 3 reads title, album and image from arrayList[3]. "room"
                // reads Constants.trackNames at the separate "index" key and sends an empty image.
                // An unknown type sends only "type" and "position".
                if (Constants.isRunning!!) {
                    val intent1  = Intent(this@ValtarenOrgActivity, com.valtaren.tv.activities.MusicPlayerActivity::class.java)
                    intent1.putExtra("type", "default")
                    intent1.putExtra("position", prefs!!.getInt("position", 0))
                    if (prefs!!.getString("type", "") == "playlist") {
                        intent1.putExtra("album", MusicPlayerActivity.playListArray[prefs!!.getInt("position", 0)].album)
                        intent1.putExtra("audio_name", MusicPlayerActivity.playListArray[prefs!!.getInt("position", 0)].song)
                        intent1.putExtra("image", MusicPlayerActivity.playListArray[prefs!!.getInt("position", 0)].album_image)
                    } else if (prefs!!.getString("type", "") == "list") {
                        intent1.putExtra("audio_name", MusicPlayerActivity.arrayList[prefs!!.getInt("position", 0)].song)
                        intent1.putExtra("album", MusicPlayerActivity.arrayList[prefs!!.getInt("position", 0)].album)
                        intent1.putExtra("image", MusicPlayerActivity.arrayList[prefs!!.getInt("position", 0)].album_image)
                    } else if (prefs!!.getString("type", "") == "room") {
                        intent1.putExtra("audio_name", Constants.trackNames[prefs!!.getInt("index", 0)])
                        intent1.putExtra("image", "")
                    } else if (prefs!!.getString("type", "") == "downloaded") {
                        intent1.putExtra("audio_name", Utils.downloadList[prefs!!.getInt("position", 0)]["file_name"])
                        intent1.putExtra("image", "")
                    }
                    startActivity(intent1)
                }
            }
        })

        webView.webViewClient = object : WebViewClient() {
            // A dialog opens when each page starts loading and is dismissed when it finishes. Both
            // steps are skipped once the activity is finishing, so no window is shown on or
            // dismissed from a closing activity. A redirect or link starts a page before the last
            // one finished, so that page's dialog is closed first.
            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                if (!this@ValtarenOrgActivity.isFinishing) {
                    dialog?.dismiss()
                    dialog = ProgressDialog.show(this@ValtarenOrgActivity, "", "Please Wait...")
                }

            }

            override fun onPageFinished(view: WebView, url: String) {
                if (!this@ValtarenOrgActivity.isFinishing) {
                    dialog!!.dismiss()
                }
            }
        }
        // Without a connection, nothing is loaded and only the no-internet dialog appears, leaving
        // the WebView blank.
        if (CheckInternetConnection.haveNetworkConnection(this)) {
            webView.loadUrl("http://www.sunrise-org.example")
        } else
            Utils.ShowInternetDialog(this)


    }

    // A page still loading when the screen closes gets no onPageFinished here, so its dialog is
    // closed with the screen.
    override fun onDestroy() {
        dialog?.dismiss()
        super.onDestroy()
    }

    // Visibility is rechecked on every resume, because playback may have started or stopped while
    // another screen was in front.
    override fun onResume() {
        super.onResume()
        if (Constants.isRunning!!) {
            imageMusic.visibility = View.VISIBLE
        } else
            imageMusic.visibility = View.GONE
    }

    // The toolbar's home arrow closes this screen. The call then still falls through to the
    // superclass, whose result is returned for every item.
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            android.R.id.home -> finish()
        }
        return super.onOptionsItemSelected(item)
    }
}
