/*
 * Displays a remote page in a WebView under a themed toolbar, with the same now-playing shortcut
 * used on other screens. onCreate styles the toolbar, optionally recolouring it when the launching
 * intent carries type "radio", and enables JavaScript and DOM storage. A WebViewClient shows a
 * progress dialog while a page loads, and the first load happens only if a network connection is
 * present; otherwise an internet dialog is shown. The shortcut rebuilds a MusicPlayerActivity
 * intent from the saved playback state, and onResume keeps its visibility in step with
 * Constants.isRunning.
 */
package com.valtaren.tv.activities

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient

import com.valtaren.tv.R
import com.valtaren.tv.helper.CheckInternetConnection
import com.valtaren.tv.helper.Constants
import com.valtaren.tv.helper.Utils

import kotlinx.android.synthetic.main.activity_radio.*

class RadioActivity : AppCompatActivity() {
    // Replaced with a new dialog each time a page starts loading and dismissed when that page
    // finishes.
    private var dialog: ProgressDialog? = null
    var prefs: SharedPreferences? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The theme must be set before the views are inflated to take effect on them.
        if (intent.getStringExtra("type").equals("radio")) {
            this@RadioActivity.setTheme(R.style.AppThemeOrg)
        }
        setContentView(R.layout.activity_radio)
        try {
            Log.e("Lumen:ClassName::", "" + this::class.java.simpleName)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        setSupportActionBar(toolbar)
        supportActionBar!!.title = "LUMEN RADIO"
        this@RadioActivity.supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        this@RadioActivity.supportActionBar!!.setDisplayShowHomeEnabled(true)
        this@RadioActivity.toolbar.setBackgroundColor(Color.parseColor("#906D9A"))
        this@RadioActivity.toolbar.setTitleTextColor(Color.WHITE)
        // This is the same "Prefs" file that the meditation screen reads for playback state.
        prefs = getSharedPreferences("Prefs", Context.MODE_PRIVATE)

        // Overrides the default toolbar colour set just above when the caller passes type "radio".
        if (intent.getStringExtra("type").equals("radio")) {
            this@RadioActivity.toolbar.setBackgroundColor(Color.parseColor("#85B858"))
        }
        this@RadioActivity.toolbar.setTitleTextColor(Color.WHITE)
        // Enabled before any load so the page's scripts and local storage work from the first
        // request.
        webView1.settings.domStorageEnabled = true
        webView1.settings.javaScriptEnabled = true

        // Reopen the player for the track that is currently playing
        imageMusic.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // Same reconstruction as the meditation screen: the saved "type" picks the source
                // list, and the saved "position" (or "index" for "room") picks the entry.
                if (Constants.isRunning!!) {
                    val intent =
                        Intent(this@RadioActivity, MusicPlayerActivity::class.java)
                    intent.putExtra("type", "default")
                    intent.putExtra("position", prefs!!.getInt("position", 0))
                    if (prefs!!.getString("type", "") == "playlist") {
                        intent.putExtra(
                            "album",
                            MusicPlayerActivity.playListArray.get(prefs!!.getInt("position", 0))
                                .album
                        )
                        intent.putExtra(
                            "audio_name",
                            MusicPlayerActivity.playListArray.get(prefs!!.getInt("position", 0))
                                .song
                        )
                        intent.putExtra(
                            "image",
                            MusicPlayerActivity.playListArray.get(prefs!!.getInt("position", 0))
                                .album_image
                        )
                    } else if (prefs!!.getString("type", "") == "list") {
                        intent.putExtra(
                            "audio_name",
                            MusicPlayerActivity.arrayList.get(prefs!!.getInt("position", 0))
                                .song
                        )
                        intent.putExtra(
                            "album",
                            MusicPlayerActivity.arrayList.get(prefs!!.getInt("position", 0))
                                .album
                        )
                        intent.putExtra(
                            "image",
                            MusicPlayerActivity.arrayList.get(prefs!!.getInt("position", 0))
                                .album_image
                        )
                    } else if (prefs!!.getString("type", "") == "room") {
                        // The "room" type reads the "index" key rather than "position", so index 1
                        // yields Constants.trackNames[1] with a blank image.
                        intent.putExtra(
                            "audio_name",
                            Constants.trackNames[prefs!!.getInt("index", 0)]
                        )
                        intent.putExtra("image", "")
                    } else if (prefs!!.getString("type", "") == "downloaded") {
                        intent.putExtra(
                            "audio_name",
                            Utils.downloadList[prefs!!.getInt("position", 0)]["file_name"]
                        )
                        intent.putExtra("image", "")
                    }
                    // Any saved type outside the four above still opens the player, with only the
                    // "type" and "position" extras.
                    startActivity(intent)
                }
            }
        })

        try {
            // The client is installed before loadUrl, so the initial load also gets the progress
            // dialog.
            webView1.webViewClient = object : WebViewClient() {

                override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                    // Skipped while the activity is finishing, so no dialog is opened on a closing
                    // window. A redirect or link starts a page before the last one finished, so
                    // that page's dialog is closed first.
                    if (!this@RadioActivity.isFinishing) {
                        dialog?.dismiss()
                        dialog = ProgressDialog.show(this@RadioActivity, "", "Please Wait...");
                    }
                }

                override fun onPageFinished(view: WebView, url: String) {
                    if (!this@RadioActivity.isFinishing) {
                        dialog!!.dismiss();
                    }
                }

            }

            // Loads only when a connection is reported; otherwise the page stays empty and the
            // user sees the internet dialog.
            if (CheckInternetConnection.haveNetworkConnection(this)) {
                webView1.loadUrl("https://lumen.example/")
            } else {
                Utils.ShowInternetDialog(this@RadioActivity)
            }

        } catch (e: Exception) {
            // Any exception during WebView setup or loading is only logged, and the screen remains
            // open.
            e.printStackTrace()
        }

    }

    // A page still loading when the screen closes gets no onPageFinished here, so its dialog is
    // closed with the screen.
    override fun onDestroy() {
        dialog?.dismiss()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Updated on each resume so the shortcut appears only while playback is flagged as
        // running.
        if (Constants.isRunning!!) {
            imageMusic.visibility = View.VISIBLE
        } else {
            imageMusic.visibility = View.GONE
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        val id = item?.itemId
        // Only the toolbar's home button is handled here, by closing the screen, and every item
        // still reaches super.
        if (id != null && id == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }
}
