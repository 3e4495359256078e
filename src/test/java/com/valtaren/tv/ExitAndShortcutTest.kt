/*
 * Robolectric tests for stopping playback and for the now-playing shortcut. playing() sets up a
 * playing track and a foreground ForegroundService by hand. The stop tests then check that
 * confirming exit, or removing the task from recents, delivers DELETE_ACTION to that service, and
 * assertStopped checks every effect of that action. The shortcut test puts data for each saved
 * "type" into MusicPlayerActivity's static lists and checks which track the player is asked to
 * open.
 */
package com.valtaren.tv

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.support.v7.app.AlertDialog
import android.view.View
import com.valtaren.tv.TestSupport.app
import com.valtaren.tv.TestSupport.idle
import com.valtaren.tv.activities.AboutUsActivity
import com.valtaren.tv.activities.ContactUsActivity
import com.valtaren.tv.activities.MeditationRoomActivity
import com.valtaren.tv.activities.MusicPlayerActivity
import com.valtaren.tv.helper.CheckAppRunning
import com.valtaren.tv.helper.Constants
import com.valtaren.tv.helper.ForegroundService
import com.valtaren.tv.helper.Utils
import com.valtaren.tv.models.CategoryListData
import com.valtaren.tv.models.PlaylistData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ExitAndShortcutTest {

    /**
     * A getter, so each use reads the same "Prefs" file the app and ForegroundService use.
     */
    private val prefs get() = app.getSharedPreferences("Prefs", Context.MODE_PRIVATE)

    @Before
    fun setUp() {
        TestSupport.resetApp()
    }

    /** A track plays: the service runs with its notification. */
    private fun playing(): ForegroundService {
        // The stub serves this URL, so the shadow player can prepare and start it synchronously.
        val song = Constants.BASE_URL + "audio/001/one.wav"
        TestSupport.playable(song)
        MusicPlayerActivity.mediaPlayer!!.setDataSource(song)
        MusicPlayerActivity.mediaPlayer!!.prepare()
        MusicPlayerActivity.mediaPlayer!!.start()
        // Sets the flags that the playing flow would set, so that refresh posts and the shortcuts
        // show.
        Constants.isRunning = true
        ForegroundService.IS_SERVICE_RUNNING = true
        val service = TestSupport.service(ForegroundService::class.java)
        // Starts foreground, so assertStopped can later see that stopForeground ran.
        service.onStartCommand(Intent(Constants.ACTION.STARTFOREGROUND_ACTION), 0, 1)
        return service
    }

    /**
     * Checks each effect of DELETE_ACTION: the player is reset, both running flags are false, and
     * the foreground is stopped.
     */
    private fun assertStopped(service: ForegroundService) {
        assertFalse(MusicPlayerActivity.mediaPlayer!!.isPlaying)
        assertFalse(Constants.isRunning!!)
        assertFalse(ForegroundService.IS_SERVICE_RUNNING)
        assertTrue(shadowOf(service).isForegroundStopped)
    }

    private fun exitDialog(home: Activity): AlertDialog {
        home.onBackPressed()
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    @Test
    fun exitClearsPrefsAndStopsPlaybackAndCancelStays() {
        // Cancel must leave the screen and prefs untouched. Confirm must finish, remove the saved
        // "type" and stop playback through the service.
        val service = playing()
        prefs.edit().putString("type", "list").putInt("position", 1).commit()
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        var dialog = exitDialog(home)
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        assertFalse(home.isFinishing)
        assertEquals("list", prefs.getString("type", ""))

        dialog = exitDialog(home)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(home.isFinishing)
        assertFalse(prefs.contains("type"))
        // Hands the intents sent to ForegroundService during exit to this service instance, which
        // then runs DELETE_ACTION.
        TestSupport.deliverServiceIntents(service)
        assertStopped(service)
    }

    @Test
    fun appRemovedFromRecentsStopsPlayback() {
        // CheckAppRunning sends DELETE_ACTION to ForegroundService, so recents removal ends in the
        // same state as exit.
        val service = playing()
        val watcher = Robolectric.buildService(CheckAppRunning::class.java).create().get()
        watcher.onTaskRemoved(Intent())
        TestSupport.deliverServiceIntents(service)
        assertStopped(service)
    }

    private fun shortcut(screen: Activity): View {
        // Each screen names its music icon differently, so the first of these ids found on the
        // screen is used.
        val id = listOf(R.id.imageViewMusic, R.id.imageMusic, R.id.musicImage).first { screen.findViewById<View>(it) != null }
        return screen.findViewById(id)
    }

    /** Taps the music icon on the screen and returns what it asks the player for. */
    private fun reopen(screen: Class<out Activity>): Intent {
        // Every call builds a new screen, which reads Constants.isRunning and the saved prefs when
        // it is created.
        val activity = Robolectric.buildActivity(screen).setup().get()
        val icon = shortcut(activity)
        assertEquals(View.VISIBLE, icon.visibility)
        icon.performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(MusicPlayerActivity::class.java.name, intent.component!!.className)
        assertEquals("default", intent.getStringExtra("type"))
        return intent
    }

    /**
     * Each saved "type" finds its track in a different place: playlist and list by "position",
     * room by "index" into Constants.trackNames, and downloaded by position in Utils.downloadList.
     */
    @Test
    fun nowPlayingShortcutShowsOnlyWhilePlayingAndReopensTheSavedTrack() {
        val hidden = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Constants.isRunning is false after resetApp, so the icon is GONE.
        assertEquals(View.GONE, shortcut(hidden).visibility)

        Constants.isRunning = true
        MusicPlayerActivity.playListArray = arrayListOf(PlaylistData(1, "audio/002/", "p.wav", "audio/002/p.wav", "pic", "Mine"))
        MusicPlayerActivity.arrayList = arrayListOf(CategoryListData("audio/001/", "a.wav", "", ""), CategoryListData("audio/001/", "b.wav", "img", ""))
        Utils.downloadList = arrayListOf(hashMapOf("file_name" to "d.wav", "file_path" to "/x/d.wav"))

        prefs.edit().putString("type", "playlist").putInt("position", 0).commit()
        var intent = reopen(MainActivity::class.java)
        assertEquals("p.wav", intent.getStringExtra("audio_name"))
        // The playlist entry's album prefix, "audio/002/", is passed along with its song name.
        assertEquals("audio/002/", intent.getStringExtra("album"))

        prefs.edit().putString("type", "list").putInt("position", 1).commit()
        intent = reopen(MeditationRoomActivity::class.java)
        assertEquals("b.wav", intent.getStringExtra("audio_name"))
        assertEquals(1, intent.getIntExtra("position", -1))
        assertEquals("img", intent.getStringExtra("image"))

        // Index 5 is past the 4 process tracks in trackNames, so it is "Discourse Two", the second
        // discourse track.
        prefs.edit().putString("type", "room").putInt("index", 5).commit()
        intent = reopen(ContactUsActivity::class.java)
        assertEquals(Constants.trackNames[5], intent.getStringExtra("audio_name"))

        prefs.edit().putString("type", "downloaded").putInt("position", 0).commit()
        for (screen in listOf(MainActivity::class.java, AboutUsActivity::class.java)) {
            assertEquals("d.wav", reopen(screen).getStringExtra("audio_name"))
        }
        // Each tap's activity was read from its own screen, so an empty queue here shows that no
        // tap started a second activity.
        assertNull(shadowOf(app as android.app.Application).nextStartedActivity)
    }
}
