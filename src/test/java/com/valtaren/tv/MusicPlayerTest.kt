/*
 * Robolectric tests drive the song player the way a user does. setUp fills the static
 * AudioListActivity.array with a two-song album and makes both stream paths playable, and tapSong
 * opens MusicPlayerActivity from a bound list row. Each test then acts on buttons, the seek bar,
 * completion callbacks, notification actions or phone-state broadcasts. Results are read from the
 * static MusicPlayerActivity.mediaPlayer, its shadow's data source, button icons, the "Prefs"
 * preferences and toasts. Playback starts asynchronously, so checks after a start go through
 * waitUntil with a condition.
 */
package com.valtaren.tv

import android.app.Notification
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.telephony.TelephonyManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import com.valtaren.tv.TestSupport.app
import com.valtaren.tv.TestSupport.dataSource
import com.valtaren.tv.TestSupport.deliverServiceIntents
import com.valtaren.tv.TestSupport.playable
import com.valtaren.tv.TestSupport.waitUntil
import com.valtaren.tv.activities.AudioListActivity
import com.valtaren.tv.activities.MusicPlayerActivity
import com.valtaren.tv.activities.MusicPlayerActivityNew
import com.valtaren.tv.adapters.AudioListAdapter
import com.valtaren.tv.helper.Constants
import com.valtaren.tv.helper.ForegroundService
import com.valtaren.tv.helper.PhoneStateReceiver
import com.valtaren.tv.models.CategoryListData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.io.IOException
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MusicPlayerTest {

    /**
     * Stream paths are built from Constants.BASE_URL, the album folder and the file name, so they
     * can be compared directly with the data sources the player sets.
     */
    private val album = "audio/001/"
    private val one = Constants.BASE_URL + album + "one.wav"
    private val two = Constants.BASE_URL + album + "two.wav"

    @Before
    fun setUp() {
        TestSupport.resetApp()
        // The array is static and outlives each test, so it is cleared before the two rows are
        // added; their order gives positions 0 and 1.
        AudioListActivity.array.clear()
        AudioListActivity.array.add(CategoryListData(album, "one.wav", "", ""))
        AudioListActivity.array.add(CategoryListData(album, "two.wav", "", ""))
        // Only these two paths are made playable here; a test that needs a failing source, like
        // lost.wav, sets it up itself.
        playable(one, two)
    }

    /** Taps a song row of the album list, as the user does, and opens the player it asks for. */
    private fun tapSong(position: Int): MusicPlayerActivity {
        // The adapter gets the same static array the player reads, so the tapped position indexes
        // into that list.
        val adapter = AudioListAdapter(AudioListActivity.array, album, "", app, "Cat/Album/")
        // A throwaway FrameLayout serves as the parent, so a row can be inflated and bound without
        // a RecyclerView.
        val holder = adapter.onCreateViewHolder(FrameLayout(app), 0)
        adapter.onBindViewHolder(holder, position)
        holder.layout.performClick()
        // The row starts the player through the application context, so the intent is read from
        // the application's shadow and not from an activity.
        val intent = shadowOf(app as android.app.Application).nextStartedActivity
        val player = Robolectric.buildActivity(MusicPlayerActivity::class.java, intent).setup().get()
        // The helper returns only once the static player reports playing, so callers can assert on
        // a started track.
        waitUntil("playback") { MusicPlayerActivity.mediaPlayer!!.isPlaying }
        return player
    }

    /**
     * Icons are compared by the resource id the drawable was created from, which the Robolectric
     * shadow records.
     */
    private fun icon(view: ImageView) = shadowOf(view.drawable).createdFromResId

    @Test
    fun streamsTheTappedSongWithItsControls() {
        val player = tapSong(0)
        assertEquals(DataSource.toDataSource(one), dataSource())
        assertEquals("one.wav", player.findViewById<TextView>(R.id.text).text.toString())
        // 03:05 is the track length of 185 seconds, shown as minutes and seconds.
        assertEquals("03:05", player.findViewById<TextView>(R.id.textFullDuration).text.toString())
        // Starting playback also starts the foreground service with STARTFOREGROUND_ACTION and
        // sets the shared Constants.isRunning flag, which must not be null.
        assertEquals(Constants.ACTION.STARTFOREGROUND_ACTION, shadowOf(player).nextStartedService.action)
        assertTrue(Constants.isRunning!!)

        val play = player.findViewById<ImageView>(R.id.btnPlay)
        // The play button toggles: the first click pauses and shows the play icon, the second
        // resumes and shows pause.
        play.performClick()
        assertFalse(MusicPlayerActivity.mediaPlayer!!.isPlaying)
        assertEquals(R.drawable.play, icon(play))
        play.performClick()
        assertTrue(MusicPlayerActivity.mediaPlayer!!.isPlaying)
        assertEquals(R.drawable.pause, icon(play))

        player.findViewById<ImageView>(R.id.btnNext).performClick()
        // The wait needs both the new source and the playing state, since a source can be set
        // before it plays.
        waitUntil("next song") { dataSource() == DataSource.toDataSource(two) && MusicPlayerActivity.mediaPlayer!!.isPlaying }
        assertEquals("two.wav", player.findViewById<TextView>(R.id.text).text.toString())
        player.findViewById<ImageView>(R.id.btnPrevious).performClick()
        waitUntil("previous song") { dataSource() == DataSource.toDataSource(one) && MusicPlayerActivity.mediaPlayer!!.isPlaying }

        val seekBar = player.findViewById<SeekBar>(R.id.seekBar)
        // 65000 ms is 65 s, which the elapsed label shows as 01:05; the seek is taken from the
        // bar's progress when the drag ends.
        seekBar.progress = 65000
        player.onStopTrackingTouch(seekBar)
        TestSupport.idle()
        assertEquals(65000, MusicPlayerActivity.mediaPlayer!!.currentPosition)
        assertEquals("01:05", player.findViewById<TextView>(R.id.textDuration).text.toString())

        // Repeat and shuffle are stored in the app's "Prefs" preferences under flagRepeat and
        // flagShuffle.
        val prefs = app.getSharedPreferences("Prefs", Context.MODE_PRIVATE)
        val repeat = player.findViewById<ImageView>(R.id.btnRepeat)
        val shuffle = player.findViewById<ImageView>(R.id.btnShuffle)
        repeat.performClick()
        assertTrue(prefs.getBoolean("flagRepeat", false))
        assertEquals(R.drawable.repeat_active, icon(repeat))
        // Turning shuffle on clears repeat, so both the repeat flag and the repeat icon go back to
        // off.
        shuffle.performClick()
        assertTrue(prefs.getBoolean("flagShuffle", false))
        assertFalse(prefs.getBoolean("flagRepeat", false))
        assertEquals(R.drawable.shuffle_active, icon(shuffle))
        assertEquals(R.drawable.repeat, icon(repeat))
        // Both modes are kept for the next player screen.
        val next = Robolectric.buildActivity(MusicPlayerActivity::class.java,
                Intent(app, MusicPlayerActivity::class.java).putExtra("type", "default")).setup().get()
        assertEquals(R.drawable.shuffle_active, icon(next.findViewById(R.id.btnShuffle)))
    }

    @Test
    fun nextAndPreviousStopAtTheEndsOfTheList() {
        // Position 1 is the last of the two rows, so next keeps two.wav and the saved position
        // stays 1; the -1 default makes a missing value fail.
        val player = tapSong(1)
        player.findViewById<ImageView>(R.id.btnNext).performClick()
        TestSupport.idle()
        assertEquals(DataSource.toDataSource(two), dataSource())
        assertEquals(1, app.getSharedPreferences("Prefs", Context.MODE_PRIVATE).getInt("position", -1))
    }

    @Test
    fun aFinishedSongRepeatsInRepeatModeElseTheNextOnePlays() {
        val player = tapSong(0)
        player.findViewById<ImageView>(R.id.btnRepeat).performClick()
        // With repeat on, completion restarts the same track at once, so no wait is needed and the
        // source is still one.wav.
        player.onCompletion(MusicPlayerActivity.mediaPlayer)
        assertTrue(MusicPlayerActivity.mediaPlayer!!.isPlaying)
        assertEquals(DataSource.toDataSource(one), dataSource())

        // A second click turns repeat off, so the next completion moves on to two.wav.
        player.findViewById<ImageView>(R.id.btnRepeat).performClick()
        player.onCompletion(MusicPlayerActivity.mediaPlayer)
        waitUntil("next song") { dataSource() == DataSource.toDataSource(two) && MusicPlayerActivity.mediaPlayer!!.isPlaying }
    }

    @Test
    fun aFinishedLastSongAndASeekDragStayPausedOnBothPlayerScreens() {
        val player = tapSong(1)
        // Idling 190 s of main-looper time runs past the 185-second track, so the last song
        // finishes; with no next row it stays paused and shows the play icon.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(190))
        assertFalse(MusicPlayerActivity.mediaPlayer!!.isPlaying)
        assertEquals(R.drawable.play, icon(player.findViewById(R.id.btnPlay)))

        player.findViewById<ImageView>(R.id.btnPlay).performClick()
        assertTrue(MusicPlayerActivity.mediaPlayer!!.isPlaying)
        // A seek drag started while playing, followed by 3 s of idling, leaves the player paused,
        // so playback stops for the drag.
        player.onStartTrackingTouch(player.findViewById(R.id.seekBar))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertFalse(MusicPlayerActivity.mediaPlayer!!.isPlaying)

        // The second screen is started with the extras a list row sends: name, album, position 0
        // and type list.
        val second = Robolectric.buildActivity(MusicPlayerActivityNew::class.java, Intent(app, MusicPlayerActivityNew::class.java)
                .putExtra("audio_name", "one.wav").putExtra("album", album).putExtra("position", 0).putExtra("type", "list")).setup().get()
        val media = MusicPlayerActivityNew.mediaPlayer!!
        waitUntil("playback") { media.isPlaying }
        second.onStartTrackingTouch(second.findViewById(R.id.seekBar))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertFalse(media.isPlaying)
        // Resets the second screen's static player so it does not keep playing into later tests.
        media.reset()
    }

    @Test
    fun aSongThatFailsToLoadSaysSoOnBothPlayerScreens() {
        // Setting lost.wav as a source throws IOException in the shadow player, so loading that
        // song fails.
        ShadowMediaPlayer.addException(DataSource.toDataSource(Constants.BASE_URL + album + "lost.wav"), IOException("no answer"))
        // lost.wav becomes position 2, right after the two rows from setUp.
        AudioListActivity.array.add(CategoryListData(album, "lost.wav", "", ""))
        val player = tapSong(1)
        // Next from position 1 reaches lost.wav; the player must show the message and stay paused
        // with the play icon.
        player.findViewById<ImageView>(R.id.btnNext).performClick()
        waitUntil("message") { ShadowToast.getTextOfLatestToast() == "Unable to play this song" }
        assertFalse(MusicPlayerActivity.mediaPlayer!!.isPlaying)
        assertEquals(R.drawable.play, icon(player.findViewById(R.id.btnPlay)))

        // The first toast is cleared so the wait below can only match a toast from the second
        // screen.
        ShadowToast.reset()
        val second = Robolectric.buildActivity(MusicPlayerActivityNew::class.java, Intent(app, MusicPlayerActivityNew::class.java)
                .putExtra("audio_name", "lost.wav").putExtra("album", album).putExtra("position", 2).putExtra("type", "list")).setup().get()
        waitUntil("message") { ShadowToast.getTextOfLatestToast() == "Unable to play this song" }
        // The second screen keeps its own static isPlaying flag, which is checked here.
        assertFalse(MusicPlayerActivityNew.isPlaying)
        assertEquals(R.drawable.play, icon(second.findViewById(R.id.btnPlay)))
        MusicPlayerActivityNew.mediaPlayer!!.reset()
    }

    @Test
    fun notificationControlsActOnThePlayingTrack() {
        val player = tapSong(0)
        val service = TestSupport.service(ForegroundService::class.java)
        // Once the queued intents reach the service, it posts a foreground notification titled
        // with the playing track and sets fromplayer to yes.
        deliverServiceIntents(service)
        val notification = shadowOf(service).lastForegroundNotification!!
        assertEquals("one.wav", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("yes", app.getSharedPreferences("Prefs", Context.MODE_PRIVATE).getString("fromplayer", ""))
        val actions = notification.actions.associateBy { it.title.toString() }
        // The actions must come in this order, with Pause second while a track is playing.
        assertEquals(listOf("Previous", "Pause", "Next", "Close"), notification.actions.map { it.title.toString() })

        // A press sends the intent saved in the action's PendingIntent straight to onStartCommand,
        // as a tap on the notification would.
        fun press(title: String) = service.onStartCommand(shadowOf(actions.getValue(title).actionIntent).savedIntent, 0, 1)
        press("Pause")
        assertFalse(MusicPlayerActivity.mediaPlayer!!.isPlaying)
        assertEquals(R.drawable.play, icon(player.findViewById(R.id.btnPlay)))
        // Pause toggles, so pressing it again resumes playback.
        press("Pause")
        assertTrue(MusicPlayerActivity.mediaPlayer!!.isPlaying)
        press("Next")
        waitUntil("next song") { dataSource() == DataSource.toDataSource(two) && MusicPlayerActivity.mediaPlayer!!.isPlaying }
        press("Previous")
        waitUntil("previous song") { dataSource() == DataSource.toDataSource(one) && MusicPlayerActivity.mediaPlayer!!.isPlaying }
        deliverServiceIntents(service)

        // Close stops playback, clears isRunning and stops the service, both as a foreground
        // service and by itself.
        press("Close")
        assertFalse(MusicPlayerActivity.mediaPlayer!!.isPlaying)
        assertFalse(Constants.isRunning!!)
        assertTrue(shadowOf(service).isForegroundStopped)
        assertTrue(shadowOf(service).isStoppedBySelf)
    }

    @Test
    fun callsPauseThePlayerAndIdleResumesIt() {
        val player = tapSong(0)
        val service = TestSupport.service(ForegroundService::class.java)
        deliverServiceIntents(service)
        // Builds the phone-state broadcast with the given state and hands it to a new receiver
        // directly.
        fun call(state: String) = PhoneStateReceiver().onReceive(app,
                Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state))

        // Ringing pauses and shows "ringing"; offhook keeps the player paused; idle resumes it and
        // restores the pause icon.
        call(TelephonyManager.EXTRA_STATE_RINGING)
        assertFalse(MusicPlayerActivity.mediaPlayer!!.isPlaying)
        assertEquals("ringing", ShadowToast.getTextOfLatestToast())
        call(TelephonyManager.EXTRA_STATE_OFFHOOK)
        assertFalse(MusicPlayerActivity.mediaPlayer!!.isPlaying)
        call(TelephonyManager.EXTRA_STATE_IDLE)
        assertTrue(MusicPlayerActivity.mediaPlayer!!.isPlaying)
        assertEquals(R.drawable.pause, icon(player.findViewById(R.id.btnPlay)))

        // A call does not resume what the user paused.
        player.findViewById<ImageView>(R.id.btnPlay).performClick()
        call(TelephonyManager.EXTRA_STATE_RINGING)
        call(TelephonyManager.EXTRA_STATE_IDLE)
        assertFalse(MusicPlayerActivity.mediaPlayer!!.isPlaying)
        service.onDestroy()
    }

    @Test
    fun secondPlayerScreenPlaysListRoomAndPlaylistTracks() {
        // Type list starts one.wav from the album at position 0, like a row tap on the first
        // screen.
        val intent = Intent(app, MusicPlayerActivityNew::class.java).putExtra("audio_name", "one.wav")
                .putExtra("album", album).putExtra("image", "").putExtra("position", 0).putExtra("type", "list")
        val player = Robolectric.buildActivity(MusicPlayerActivityNew::class.java, intent).setup().get()
        val media = MusicPlayerActivityNew.mediaPlayer!!
        waitUntil("playback") { media.isPlaying }
        assertEquals(DataSource.toDataSource(one), shadowOf(media).dataSource)
        player.findViewById<ImageView>(R.id.btnNext).performClick()
        waitUntil("next song") { shadowOf(media).dataSource == DataSource.toDataSource(two) && media.isPlaying }
        // Pauses two.wav before the room and playlist starts below.
        player.findViewById<ImageView>(R.id.btnPlay).performClick()

        // Room and playlist tracks, started with the extras their screens send.
        playable(Constants.linkshare[4], Constants.BASE_URL + "audio/002/p.wav")
        // A room start carries position and trackPosition instead of a name; position 2 with track
        // 1 must stream Constants.linkshare[4].
        val room = Intent(app, MusicPlayerActivityNew::class.java).putExtra("type", "room").putExtra("position", 2).putExtra("trackPosition", 1)
        val playlist = Intent(app, MusicPlayerActivityNew::class.java).putExtra("type", "playlist")
                .putExtra("album", "audio/002/").putExtra("audio_name", "p.wav").putExtra("position", 0)
        // Each start builds a new screen, but the wait reads the media captured earlier, so every
        // screen must use the same static player.
        for ((start, path) in listOf(room to Constants.linkshare[4], playlist to Constants.BASE_URL + "audio/002/p.wav")) {
            Robolectric.buildActivity(MusicPlayerActivityNew::class.java, start).setup()
            waitUntil("playback of $path") { shadowOf(media).dataSource == DataSource.toDataSource(path) && media.isPlaying }
        }
        media.reset()
    }
}
