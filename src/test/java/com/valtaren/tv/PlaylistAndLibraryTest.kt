/*
 * Robolectric tests cover saved playlists and the downloaded-song library. Playlists and their
 * songs are written through DatabaseHelper and then opened from AudioGalleryActivity's playlist
 * tab, whose heading and song rows are found by adapter class and tapped. The next screen is taken
 * with follow. The songs helper reads the stored order back, so drags and deletes are checked
 * against the database and not only the rows. The library test writes files into an album folder
 * on external storage, walks the category, album and song screens, and plays the files in
 * MusicPlayerActivity with and without a network.
 */
package com.valtaren.tv

import android.app.Notification
import android.app.NotificationManager
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.support.v4.view.ViewPager
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import android.widget.TextView
import com.valtaren.tv.TestSupport.app
import com.valtaren.tv.TestSupport.follow
import com.valtaren.tv.TestSupport.recyclerWith
import com.valtaren.tv.TestSupport.row
import com.valtaren.tv.TestSupport.waitUntil
import com.valtaren.tv.activities.AudioGalleryActivity
import com.valtaren.tv.activities.MusicPlayerActivity
import com.valtaren.tv.adapters.DownloadedPlaylistAdapter
import com.valtaren.tv.adapters.PlaylistAdapter
import com.valtaren.tv.downloadalbum.DownloadedActivity
import com.valtaren.tv.downloadalbum.MainAlbumAdapter
import com.valtaren.tv.downloadalbum.SubAlbumActivity
import com.valtaren.tv.helper.Constants
import com.valtaren.tv.helper.DatabaseHelper
import com.valtaren.tv.helper.ForegroundService
import com.valtaren.tv.models.PlaylistData
import com.valtaren.tv.playlist.PlayListHeadingAdapter
import com.valtaren.tv.playlist.PlayListSongsActivity
import com.valtaren.tv.playlist.PlaylistFragment
import com.valtaren.tv.playlist.PlaylistModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.util.DataSource
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PlaylistAndLibraryTest {

    /**
     * The album folder sits inside its category folder; the library lists categories first, then
     * albums, then files.
     */
    private val album = File("/storage/emulated/0/VishvasDownloadSongs/TestCategory/TestAlbum")

    @Before
    fun setUp() {
        TestSupport.resetApp()
    }

    @After
    fun removeFiles() {
        // Deleting the category folder also removes the album and its files, so no library content
        // outlives a test.
        album.parentFile.deleteRecursively()
    }

    private fun text(view: android.view.View, id: Int) = view.findViewById<TextView>(id).text.toString()

    /**
     * Rows come in the order getAllUser returns them, which the tests treat as the saved playlist
     * order.
     */
    private fun songs(playlist: String) =
            DatabaseHelper(app).getAllUser().filter { it.folderName == playlist }.map { it.song }

    /** Taps the playlist heading at the given row of the Playlist tab and waits for its songs. */
    private fun openPlaylist(index: Int, name: String, songs: Int): Pair<PlayListSongsActivity, RecyclerView> {
        val gallery = Robolectric.buildActivity(AudioGalleryActivity::class.java).setup().get()
        lateinit var heads: RecyclerView
        // The wait ends once a recycler with a PlayListHeadingAdapter has two rows; every caller
        // creates exactly two playlists, so another count would not match.
        waitUntil("playlists") {
            heads = recyclerWith(gallery.window.decorView, PlayListHeadingAdapter::class.java) ?: return@waitUntil false
            heads.adapter!!.itemCount == 2
        }
        // The name is checked before clicking, so a wrong row index fails here rather than in the
        // song list.
        assertEquals(name, text(row(heads, index), R.id.textFoldderName))
        row(heads, index).performClick()

        val songsScreen = follow(gallery, PlayListSongsActivity::class.java)
        lateinit var list: RecyclerView
        waitUntil("songs") {
            list = recyclerWith(songsScreen.window.decorView, PlaylistAdapter::class.java) ?: return@waitUntil false
            // The wait needs the exact song count of that playlist, so rows from another playlist
            // would not match.
            list.adapter!!.itemCount == songs
        }
        return songsScreen to list
    }

    /** Drags the first song below the second, as the list's touch helper does. */
    private fun dragFirstBelowSecond(list: RecyclerView) {
        // ItemTouchHelper attaches to the RecyclerView as an item decoration, so it is found among
        // them; first throws if the list has none.
        val touchHelper = (0 until list.itemDecorationCount).map { list.getItemDecorationAt(it) }.first { it is ItemTouchHelper }
        // The callback is a private field read by reflection; if no field is named mCallback, this
        // throws.
        val callback = ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }.get(touchHelper) as ItemTouchHelper.Callback
        // onMove is called directly with the holders at positions 0 and 1, skipping touch events;
        // both rows must be bound or the !! throws.
        callback.onMove(list, list.findViewHolderForAdapterPosition(0)!!, list.findViewHolderForAdapterPosition(1)!!)
    }

    @Test
    fun playlistsListSongsThatPlayReorderAndDelete() {
        val db = DatabaseHelper(app)
        // Two playlists exist so the checks on Other can show that edits to Mine stay inside Mine.
        for (name in listOf("Mine", "Other")) db.createPlaylist(PlaylistModel(-1, name))
        for (song in listOf("one.wav", "two.wav", "three.wav")) {
            // The last argument is the playlist name, which songs matches through folderName.
            DatabaseHelper(app).addUser(PlaylistData(-1, "audio/001/", song, "audio/001/$song", "pic", "Mine"))
        }
        DatabaseHelper(app).addUser(PlaylistData(-1, "audio/009/", "x.wav", "audio/009/x.wav", "pic", "Other"))

        val (songsScreen, list) = openPlaylist(0, "Mine", 3)
        assertEquals("two.wav", text(row(list, 1), R.id.textSongName))

        // Tapping the row's linearLayout starts the player with type playlist, the song, its album
        // and its row position 1.
        row(list, 1).findViewById<android.view.View>(R.id.linearLayout).performClick()
        val play = shadowOf(songsScreen).nextStartedActivity
        assertEquals(MusicPlayerActivity::class.java.name, play.component!!.className)
        assertEquals("playlist", play.getStringExtra("type"))
        assertEquals("two.wav", play.getStringExtra("audio_name"))
        assertEquals("audio/001/", play.getStringExtra("album"))
        assertEquals(1, play.getIntExtra("position", -1))

        // Dragging the first song below the second saves the new order.
        dragFirstBelowSecond(list)
        // The drag is saved at once without idling: one, two, three becomes two, one, three.
        assertEquals(listOf("two.wav", "one.wav", "three.wav"), songs("Mine"))

        // After the move the rows are laid out again, so row 2 is bound to three.wav.
        TestSupport.layOut(list)
        row(list, 2).findViewById<android.view.View>(R.id.imageAddPlaylist).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestSupport.idle()
        assertEquals(listOf("two.wav", "one.wav"), songs("Mine"))
        // Other still holds x.wav, so the delete touched only the open playlist.
        assertEquals(listOf("x.wav"), songs("Other"))
    }

    @Test
    fun aSecondPlaylistPlaysAndReordersOnlyItsOwnSongs() {
        // Jazz is created first and Folk second, so Folk is heading row 1.
        for ((playlist, songs) in listOf("Jazz" to listOf("j1.wav", "j2.wav"), "Folk" to listOf("f1.wav", "f2.wav"))) {
            DatabaseHelper(app).createPlaylist(PlaylistModel(-1, playlist))
            for (song in songs) DatabaseHelper(app).addUser(PlaylistData(-1, "audio/001/", song, "audio/001/$song", "", playlist))
        }
        // Only Folk's songs are made playable, since only they are started.
        TestSupport.playable(*listOf("f1.wav", "f2.wav").map { Constants.BASE_URL + "audio/001/" + it }.toTypedArray())
        val (songsScreen, list) = openPlaylist(1, "Folk", 2)
        row(list, 0).findViewById<android.view.View>(R.id.linearLayout).performClick()

        val player = follow(songsScreen, MusicPlayerActivity::class.java)
        val service = TestSupport.service(ForegroundService::class.java)
        // Reads the title of the newest notification posted, which should name the playing track.
        fun title() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.last()
                .extras.getString(Notification.EXTRA_TITLE)
        // The wait is on the data source; after that, the service gets its queued intents and
        // updates the notification.
        waitUntil("f1.wav") { TestSupport.dataSource() == DataSource.toDataSource(Constants.BASE_URL + "audio/001/f1.wav") }
        TestSupport.deliverServiceIntents(service)
        assertEquals("f1.wav", title())
        player.findViewById<android.view.View>(R.id.btnNext).performClick()
        waitUntil("f2.wav") { TestSupport.dataSource() == DataSource.toDataSource(Constants.BASE_URL + "audio/001/f2.wav") }
        TestSupport.deliverServiceIntents(service)
        assertEquals("f2.wav", title())
        // The home screen's music shortcut starts the player with the last played track, f2.wav,
        // in audio_name.
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        home.findViewById<android.view.View>(R.id.imageViewMusic).performClick()
        assertEquals("f2.wav", shadowOf(home).nextStartedActivity.getStringExtra("audio_name"))

        // After a drag the rows still hold this playlist's songs only.
        dragFirstBelowSecond(list)
        // Only Folk's two songs are reordered; Jazz rows never enter this list.
        assertEquals(listOf("f2.wav", "f1.wav"), songs("Folk"))
        TestSupport.idle()
        TestSupport.layOut(list)
        // After idling and a fresh layout, row 0 is the moved f2.wav, and tapping it starts that
        // song.
        row(list, 0).findViewById<android.view.View>(R.id.linearLayout).performClick()
        assertEquals("f2.wav", shadowOf(songsScreen).nextStartedActivity.getStringExtra("audio_name"))
        // Resets the static player so playback does not reach later tests.
        MusicPlayerActivity.mediaPlayer!!.reset()
    }

    @Test
    fun downloadedLibraryWalksFoldersAndPlaysLocalFiles() {
        album.mkdirs()
        // The files only need to exist; they become playable through TestSupport.playable below.
        val files = listOf("a.wav", "b.wav").map { File(album, it).apply { writeText("RIFF") } }
        // A .txt file in the album must not be listed, so the song count below is 2, not 3.
        File(album, "notes.txt").writeText("not a song")
        TestSupport.playable(*files.map { it.path }.toTypedArray())

        val gallery = Robolectric.buildActivity(AudioGalleryActivity::class.java).setup().get()
        // Page 2 of the gallery pager holds the downloaded library.
        gallery.findViewById<ViewPager>(R.id.viewPager).currentItem = 2
        lateinit var folders: RecyclerView
        waitUntil("album folders") {
            folders = recyclerWith(gallery.window.decorView, MainAlbumAdapter::class.java) ?: return@waitUntil false
            (0 until folders.adapter!!.itemCount).any { text(row(folders, it), R.id.textFoldderName) == "TestCategory" }
        }
        (0 until folders.adapter!!.itemCount).map { row(folders, it) }
                .first { text(it, R.id.textFoldderName) == "TestCategory" }.performClick()

        val sub = follow(gallery, SubAlbumActivity::class.java)
        lateinit var subFolders: RecyclerView
        waitUntil("sub folders") {
            subFolders = recyclerWith(sub.window.decorView, MainAlbumAdapter::class.java)!!
            // The category holds one album folder.
            subFolders.adapter!!.itemCount == 1
        }
        row(subFolders, 0).performClick()

        val songsScreen = follow(sub, DownloadedActivity::class.java)
        lateinit var songs: RecyclerView
        waitUntil("songs") {
            songs = recyclerWith(songsScreen.window.decorView, DownloadedPlaylistAdapter::class.java)!!
            songs.adapter!!.itemCount == 2
        }
        assertEquals("a.wav", text(row(songs, 0), R.id.textSongName))
        row(songs, 0).findViewById<android.view.View>(R.id.linearLayout).performClick()

        val player = follow(songsScreen, MusicPlayerActivity::class.java)
        fun source() = shadowOf(MusicPlayerActivity.mediaPlayer!!).dataSource
        waitUntil("local playback") { MusicPlayerActivity.mediaPlayer!!.isPlaying }
        // A local track plays from its file path.
        assertEquals(DataSource.toDataSource(files[0].path), source())
        player.findViewById<android.view.View>(R.id.btnNext).performClick()
        waitUntil("next file") { source() == DataSource.toDataSource(files[1].path) && MusicPlayerActivity.mediaPlayer!!.isPlaying }
        assertEquals("b.wav", text(player.window.decorView, R.id.text))
        player.findViewById<android.view.View>(R.id.btnPrevious).performClick()
        waitUntil("previous file") { source() == DataSource.toDataSource(files[0].path) && MusicPlayerActivity.mediaPlayer!!.isPlaying }

        // Local files go on playing without a network connection.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        // Without a network, completion still moves on to b.wav and previous still returns to
        // a.wav.
        player.onCompletion(MusicPlayerActivity.mediaPlayer)
        waitUntil("next file offline") { source() == DataSource.toDataSource(files[1].path) && MusicPlayerActivity.mediaPlayer!!.isPlaying }
        player.findViewById<android.view.View>(R.id.btnPrevious).performClick()
        waitUntil("previous file offline") { source() == DataSource.toDataSource(files[0].path) && MusicPlayerActivity.mediaPlayer!!.isPlaying }
    }

    @Test
    fun aRecreatedPlaylistScreenShowsItsSongsOnce() {
        DatabaseHelper(app).createPlaylist(PlaylistModel(-1, "Mine"))
        DatabaseHelper(app).addUser(PlaylistData(-1, "audio/001/", "one.wav", "audio/001/one.wav", "", "Mine"))
        val screen = Robolectric.buildActivity(PlayListSongsActivity::class.java,
                Intent(app, PlayListSongsActivity::class.java).putExtra("playlist_name", "Mine")).setup().recreate().get()
        // After recreate there must be exactly one PlaylistFragment, so restoring the screen does
        // not add a second one.
        assertEquals(1, screen.supportFragmentManager.fragments.count { it is PlaylistFragment })
        lateinit var list: RecyclerView
        waitUntil("songs") {
            list = recyclerWith(screen.window.decorView, PlaylistAdapter::class.java) ?: return@waitUntil false
            list.adapter!!.itemCount == 1
        }
        // The single song appears once even after the recreate.
        assertEquals("one.wav", text(row(list, 0), R.id.textSongName))
    }
}
