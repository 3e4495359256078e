/*
 * Robolectric tests check the secondary screens. They cover the meditation room's sections, share
 * actions and track playback, and the web pages of the org site and radio screens with their
 * toolbar colors. They also check that no dialog stays open after overlapping page loads, the
 * contact screen's call, mail and website actions under the call permission, and the about page's
 * HTML. Each test builds its activity directly and reads results from Robolectric shadows of the
 * activity, WebView and dialogs; where a tap opens another screen, the test takes it with follow.
 */
package com.valtaren.tv

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.valtaren.tv.TestSupport.app
import com.valtaren.tv.TestSupport.follow
import com.valtaren.tv.TestSupport.row
import com.valtaren.tv.TestSupport.waitUntil
import com.valtaren.tv.activities.AboutUsActivity
import com.valtaren.tv.activities.ContactUsActivity
import com.valtaren.tv.activities.MeditationRoomActivity
import com.valtaren.tv.activities.MusicPlayerActivity
import com.valtaren.tv.activities.RadioActivity
import com.valtaren.tv.activities.ValtarenOrgActivity
import com.valtaren.tv.helper.Constants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class ScreensTest {

    @Before
    fun setUp() {
        TestSupport.resetApp()
    }

    /**
     * The toolbar background must be a ColorDrawable; any other drawable fails the cast.
     */
    private fun toolbarColor(toolbar: Toolbar) = (toolbar.background as ColorDrawable).color

    @Test
    fun meditationRoomPlaysAndSharesItsTracks() {
        // Every shared link is made playable, since the room's tracks stream from them.
        TestSupport.playable(*Constants.linkshare)
        val room = Robolectric.buildActivity(MeditationRoomActivity::class.java).setup().get()
        val list = room.findViewById<RecyclerView>(R.id.recycler_views)
        // Rows are laid out before row() reads them.
        TestSupport.layOut(list)
        // Five sections, each headed by the matching entry of Constants.sectionHeader.
        assertEquals(5, list.adapter!!.itemCount)
        for (i in 0 until 5) {
            assertEquals(Constants.sectionHeader[i], row(list, i).findViewById<TextView>(R.id.textHeading).text.toString())
        }
        // Section 2 has no third track, so its third track layout is gone.
        assertEquals(View.GONE, row(list, 2).findViewById<View>(R.id.layoutTrack3).visibility)

        // The share icon of section 2's second track sends Constants.linkshare[5] as text; the
        // toolbar menu also starts a share.
        row(list, 2).findViewById<View>(R.id.imageTrack2).performClick()
        val share = shadowOf(room).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals(Constants.linkshare[5], share.getStringExtra(Intent.EXTRA_TEXT))
        shadowOf(room).clickMenuItem(R.id.action_share)
        assertEquals(Intent.ACTION_SEND, shadowOf(room).nextStartedActivity.action)

        // Section 3's second track plays Constants.linkshare[7] under the name
        // Constants.meditationTrack[1]; next moves on to linkshare[8], named by trackNames[8].
        row(list, 3).findViewById<View>(R.id.track2).performClick()
        val player = follow(room, MusicPlayerActivity::class.java)
        fun source() = shadowOf(MusicPlayerActivity.mediaPlayer!!).dataSource
        waitUntil("room track") { MusicPlayerActivity.mediaPlayer!!.isPlaying }
        assertEquals(DataSource.toDataSource(Constants.linkshare[7]), source())
        assertEquals(Constants.meditationTrack[1], player.findViewById<TextView>(R.id.text).text.toString())
        player.findViewById<View>(R.id.btnNext).performClick()
        waitUntil("next room track") { source() == DataSource.toDataSource(Constants.linkshare[8]) && MusicPlayerActivity.mediaPlayer!!.isPlaying }
        assertEquals(Constants.trackNames[8], player.findViewById<TextView>(R.id.text).text.toString())
    }

    @Test
    fun orgSiteAndRadioLoadTheirPagesUnderThemedToolbars() {
        val org = Robolectric.buildActivity(ValtarenOrgActivity::class.java,
                Intent(app, ValtarenOrgActivity::class.java).putExtra("type", "org")).setup().get()
        // Both pages, started with their type extras, must show the same toolbar color.
        assertEquals(Color.parseColor("#85B858"), toolbarColor(org.findViewById(R.id.toolbar)))
        assertEquals("http://www.sunrise-org.example", shadowOf(org.findViewById<WebView>(R.id.webView)).lastLoadedUrl)

        val radio = Robolectric.buildActivity(RadioActivity::class.java,
                Intent(app, RadioActivity::class.java).putExtra("type", "radio")).setup().get()
        assertEquals(Color.parseColor("#85B858"), toolbarColor(radio.findViewById(R.id.toolbar)))
        assertEquals("https://lumen.example/", shadowOf(radio.findViewById<WebView>(R.id.webView1)).lastLoadedUrl)
    }

    @Test
    fun aPageStartedTwiceLeavesNoDialogOnceLoaded() {
        val org = Robolectric.buildActivity(ValtarenOrgActivity::class.java,
                Intent(app, ValtarenOrgActivity::class.java).putExtra("type", "org")).setup().get()
        val radio = Robolectric.buildActivity(RadioActivity::class.java,
                Intent(app, RadioActivity::class.java).putExtra("type", "radio")).setup().get()
        for (web in listOf(org.findViewById<WebView>(R.id.webView), radio.findViewById<WebView>(R.id.webView1))) {
            // A redirect starts the next page before the first has finished.
            val client = shadowOf(web).webViewClient
            client.onPageStarted(web, "http://start.example", null)
            client.onPageStarted(web, "http://moved.example", null)
            // Two starts are followed by only one finish, so any dialog shown on a start must be
            // gone after that single finish.
            client.onPageFinished(web, "http://moved.example")
        }
        // Checks every dialog shown during the test, across both screens.
        assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing })
    }

    @Test
    fun contactUsCallsMailsAndOpensTheWebsite() {
        val contact = Robolectric.buildActivity(ContactUsActivity::class.java).setup().get()
        contact.findViewById<View>(R.id.imageViewPhone).performClick()
        // Tapping the phone icon first asks for CALL_PHONE.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(contact).lastRequestedPermission.requestedPermissions[0])
        shadowOf(contact).nextStartedActivity // the system's permission prompt
        // The result is delivered with request code 101; after a denial no activity starts.
        contact.onRequestPermissionsResult(101, arrayOf(Manifest.permission.CALL_PHONE), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals(null, shadowOf(contact).nextStartedActivity)
        // The grant is set in the shadow application before the granted result arrives, so the
        // app's permission state agrees with it; the call then uses a tel URI.
        shadowOf(app as android.app.Application).grantPermissions(Manifest.permission.CALL_PHONE)
        contact.onRequestPermissionsResult(101, arrayOf(Manifest.permission.CALL_PHONE), intArrayOf(PackageManager.PERMISSION_GRANTED))
        val call = shadowOf(contact).nextStartedActivity
        assertEquals(Intent.ACTION_CALL, call.action)
        assertEquals("tel", call.data!!.scheme)

        contact.findViewById<View>(R.id.imageViewEmail).performClick()
        // Email goes through a chooser that wraps a SENDTO intent with a mailto URI.
        val chooser = shadowOf(contact).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val mail = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto", mail.data!!.scheme)

        contact.findViewById<View>(R.id.imageViewWebsite).performClick()
        // Opened from the contact screen, the org screen loads the same page as with type org but
        // under a different toolbar color.
        val site = follow(contact, ValtarenOrgActivity::class.java)
        assertEquals(Color.parseColor("#2F88BD"), toolbarColor(site.findViewById(R.id.toolbar)))
        assertEquals("http://www.sunrise-org.example", shadowOf(site.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
    }

    @Test
    fun aboutUsShowsTheHtmlText() {
        val about = Robolectric.buildActivity(AboutUsActivity::class.java).setup().get()
        // lastLoadData holds what was passed to loadData; it must contain the html string resource
        // and use the text/html type.
        val data = shadowOf(about.findViewById<WebView>(R.id.webView)).lastLoadData
        assertTrue(data.data.contains(about.getString(R.string.html)))
        assertEquals("text/html", data.mimeType)
    }
}
