/*
 * Robolectric tests that drive the audio screens against a local stub server. openAlbum walks from
 * the category grid to a category's albums to an album's song list, and most tests start from it.
 * The tests cover album search, empty listings, a download written under external storage, adding
 * songs to SQLite playlists, the player keeping its album, and text search. Screens load over the
 * network, so each step polls with waitUntil before reading views. The first follow call takes the
 * next started activity from the screen that launched it.
 */
package com.valtaren.tv

import android.Manifest
import android.app.Activity
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.android.volley.NetworkDispatcher
import com.valtaren.tv.TestSupport.app
import com.valtaren.tv.TestSupport.follow
import com.valtaren.tv.TestSupport.layOut
import com.valtaren.tv.TestSupport.recyclerWith
import com.valtaren.tv.TestSupport.row
import com.valtaren.tv.TestSupport.waitUntil
import com.valtaren.tv.activities.AudioGalleryActivity
import com.valtaren.tv.activities.AudioListActivity
import com.valtaren.tv.activities.GalleryParticularCategoryActivity
import com.valtaren.tv.activities.MusicPlayerActivity
import com.valtaren.tv.activities.SearchActivity
import com.valtaren.tv.adapters.AudioListAdapter
import com.valtaren.tv.adapters.GalleryCategoryListAdapter
import com.valtaren.tv.helper.Constants
import com.valtaren.tv.helper.DatabaseHelper
import com.valtaren.tv.helper.Util
import com.valtaren.tv.playlist.PlaylistModel
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AudioJobsTest {

    /**
     * Same folder as Downloader.ROOT plus the "Chants" category, so removeDownloads deletes
     * exactly what the download test writes.
     */
    private val downloads = File("/storage/emulated/0/VishvasDownloadSongs/Chants")

    @Before
    fun setUp() {
        // The server must be up before any screen is built, because the screens request data as
        // soon as they are created.
        stubserver.StubServer.ensureStarted()
        TestSupport.resetApp()
        // Downloader writes to external storage, so both storage permissions are granted before
        // each test.
        shadowOf(app as android.app.Application).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    @After
    fun removeDownloads() {
        downloads.deleteRecursively()
    }

    /**
     * Lays the list out first, since rows exist only after layout, then reads the given TextView
     * from every adapter position in order.
     */
    private fun texts(list: RecyclerView, id: Int): List<String> {
        layOut(list)
        return (0 until list.adapter!!.itemCount).map { row(list, it).findViewById<TextView>(id).text.toString() }
    }

    /**
     * Finds a row by its visible text rather than by position, so the tests do not depend on the
     * order the server returns.
     */
    private fun rowWith(list: RecyclerView, id: Int, text: String) = row(list, texts(list, id).indexOf(text))

    /**
     * Reads the built-in message view of the most recent dialog, where "No record found" answers
     * appear.
     */
    private fun dialogMessage() = ShadowDialog.getLatestDialog()!!.findViewById<TextView>(android.R.id.message).text.toString()

    /** Category grid, a category's albums, then an album's song list. */
    private fun openAlbum(album: String): AudioListActivity {
        // recyclerWith returns null until the category list is attached, and returning false keeps
        // waitUntil polling.
        val gallery = Robolectric.buildActivity(AudioGalleryActivity::class.java).setup().get()
        lateinit var categories: RecyclerView
        waitUntil("categories") {
            categories = recyclerWith(gallery.window.decorView, GalleryCategoryListAdapter::class.java) ?: return@waitUntil false
            true
        }
        rowWith(categories, R.id.text, "Chants").findViewById<View>(R.id.layout).performClick()
        val albums = follow(gallery, GalleryParticularCategoryActivity::class.java)
        val grid = albums.findViewById<RecyclerView>(R.id.recycler_views)
        waitUntil("albums") { grid.adapter != null }
        rowWith(grid, R.id.text, album).findViewById<View>(R.id.layout).performClick()
        return follow(albums, AudioListActivity::class.java)
    }

    private fun songs(screen: Activity): RecyclerView {
        val list = screen.findViewById<RecyclerView>(R.id.recycler_views)
        waitUntil("songs") { list.adapter != null }
        return list
    }

    /**
     * Walks the whole path. Search is expected to ignore case ("PEACE" matches "Peace Songs"), and
     * clearing the query brings back both albums.
     */
    @Test
    fun categoriesThenAlbumsFilteredBySearchThenSongsFromTheBucket() {
        val gallery = Robolectric.buildActivity(AudioGalleryActivity::class.java).setup().get()
        lateinit var categories: RecyclerView
        waitUntil("categories") {
            categories = recyclerWith(gallery.window.decorView, GalleryCategoryListAdapter::class.java) ?: return@waitUntil false
            true
        }
        // This order is what the stub server serves for the categories.
        assertEquals(listOf("Chants", "Breathing", "Silence"), texts(categories, R.id.text))
        rowWith(categories, R.id.text, "Chants").findViewById<View>(R.id.layout).performClick()

        val albums = follow(gallery, GalleryParticularCategoryActivity::class.java)
        val grid = albums.findViewById<RecyclerView>(R.id.recycler_views)
        waitUntil("albums") { grid.adapter != null }
        assertEquals(listOf("Daily Chants", "Peace Songs"), texts(grid, R.id.text))
        val search = albums.findViewById<SearchView>(R.id.mSearch)
        assertEquals(View.VISIBLE, albums.findViewById<View>(R.id.searchLayout).visibility)
        search.setQuery("PEACE", false)
        // The filter may apply after setQuery returns, so the test waits for the count instead of
        // reading at once.
        waitUntil("filtered albums") { grid.adapter!!.itemCount == 1 }
        assertEquals(listOf("Peace Songs"), texts(grid, R.id.text))
        search.setQuery("", false)
        waitUntil("all albums") { grid.adapter!!.itemCount == 2 }
        rowWith(grid, R.id.text, "Daily Chants").findViewById<View>(R.id.layout).performClick()

        val songs = songs(follow(albums, AudioListActivity::class.java))
        // The song names keep their file extension and are expected in alphabetical order.
        assertEquals(listOf("Evening Chant.wav", "Morning Chant.wav", "Night Chant.wav"), texts(songs, R.id.textSongName))
    }

    /**
     * Two different empty cases, each checked by its exact dialog text, whose capitalisation
     * differs between them.
     */
    @Test
    fun categoryWithoutAlbumsAndAlbumWithoutSongsSayNoRecord() {
        // Opens the album screen directly with category id "3", a category for which the stub
        // returns no albums.
        val albums = Robolectric.buildActivity(GalleryParticularCategoryActivity::class.java,
                android.content.Intent(app, GalleryParticularCategoryActivity::class.java).putExtra("id", "3")).setup().get()
        waitUntil("answer") { ShadowDialog.getLatestDialog() is AlertDialog }
        assertEquals("No Record Found", dialogMessage())

        // "Peace Songs" has an album entry but no songs, so the song list screen shows the second
        // message.
        openAlbum("Peace Songs")
        waitUntil("empty listing") { ShadowDialog.getLatestDialog() is AlertDialog }
        assertEquals("No record found", dialogMessage())
        albums.finish()
    }

    /**
     * Checks the one-at-a-time rule: a second tap while Util.isDownloading is true only toasts.
     */
    @Test
    fun downloadSavesTheSongUnderCategoryAndAlbumOneAtATime() {
        val list = songs(openAlbum("Daily Chants"))
        val download = rowWith(list, R.id.textSongName, "Morning Chant.wav").findViewById<View>(R.id.imageDownload)
        download.performClick()
        assertEquals("Start downloading", ShadowToast.getTextOfLatestToast())
        download.performClick()
        assertEquals("Already downloading", ShadowToast.getTextOfLatestToast())
        // onPostExecute clears Util.isDownloading, so once it is false the final toast has been
        // shown.
        waitUntil("download") { !Util.isDownloading }
        assertEquals("Download complete", ShadowToast.getTextOfLatestToast())
        // The song is saved under category then album, so the folder passed to Downloader was
        // "Chants/Daily Chants/".
        val saved = File(downloads, "Daily Chants/Morning Chant.wav")
        // Byte-for-byte comparison with the file the stub bucket serves for the album's
        // "audio/001/" prefix.
        assertArrayEquals(File("stubs/server/data/bucket/audio/001/Morning Chant.wav").readBytes(), saved.readBytes())
    }

    /**
     * Covers the playlist dialog: a new name is required, a new name creates the playlist, tapping
     * an existing playlist adds the song, and a song is added to the same playlist only once.
     */
    @Test
    fun addToPlaylistByNewNameOrExistingPlaylistOnce() {
        val list = songs(openAlbum("Daily Chants"))
        fun openDialog(song: String) {
            rowWith(list, R.id.textSongName, song).findViewById<View>(R.id.imageAddPlaylist).performClick()
            // Lets the dialog and its playlist query finish before it is used.
            TestSupport.idle()
        }
        fun done() = AudioListAdapter.playListdialog.findViewById<View>(R.id.txtDone).performClick()
        fun tapPlaylist(index: Int, count: Int) {
            val playlists = AudioListAdapter.playListdialog.findViewById<RecyclerView>(R.id.playlistRecyler)
            // Waits for the dialog's playlist list to hold the expected number of playlists, so
            // the tapped row exists.
            waitUntil("playlists in the dialog") { playlists.adapter!!.itemCount == count }
            layOut(playlists)
            row(playlists, index).performClick()
        }

        openDialog("Evening Chant.wav")
        done()
        // Done with an empty name field adds nothing and only asks for a name.
        assertEquals("Please Enter Name First", ShadowToast.getTextOfLatestToast())
        AudioListAdapter.playListdialog.findViewById<EditText>(R.id.edtPlaylistName).setText("Calm")
        done()
        assertEquals("Song added to your playlist", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("Calm"), DatabaseHelper(app).getPlayLists().map(PlaylistModel::playlist))

        openDialog("Night Chant.wav")
        tapPlaylist(0, 1)
        assertEquals("Song added to your playlist", ShadowToast.getTextOfLatestToast())

        openDialog("Night Chant.wav")
        tapPlaylist(0, 1)
        // The second add of the same song to "Calm" is refused, so the table still holds one row
        // per song.
        assertEquals("Song already exists in playlist", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("Evening Chant.wav", "Night Chant.wav"), DatabaseHelper(app).getAllUser().map { it.song })
        assertEquals(setOf("Calm"), DatabaseHelper(app).getAllUser().map { it.folderName }.toSet())

        // A song kept in "Calm Evening" is not yet in "Calm".
        openDialog("Morning Chant.wav")
        AudioListAdapter.playListdialog.findViewById<EditText>(R.id.edtPlaylistName).setText("Calm Evening")
        done()
        openDialog("Morning Chant.wav")
        // Two playlists now exist, and row 0 is "Calm", as the folder names asserted below show.
        tapPlaylist(0, 2)
        assertEquals("Song added to your playlist", ShadowToast.getTextOfLatestToast())
        // Rows come back in insertion order: first the copy in "Calm Evening", then the one in
        // "Calm".
        assertEquals(listOf("Calm Evening", "Calm"), DatabaseHelper(app).getAllUser().filter { it.song == "Morning Chant.wav" }.map { it.folderName })
    }

    /**
     * The player's next button must move through the album that is playing, even after a different
     * album's listing was opened.
     */
    @Test
    fun openingAnotherAlbumKeepsThePlayingAlbumsSongs() {
        val morning = Constants.BASE_URL + "audio/001/Morning Chant.wav"
        // Registers both songs with the stub so the shadow player can prepare and play them.
        TestSupport.playable(Constants.BASE_URL + "audio/001/Evening Chant.wav", morning)
        val screen = openAlbum("Daily Chants")
        rowWith(songs(screen), R.id.textSongName, "Evening Chant.wav").findViewById<View>(R.id.linearLayout).performClick()
        val player = follow(screen, MusicPlayerActivity::class.java)
        waitUntil("playback") { MusicPlayerActivity.mediaPlayer!!.isPlaying }

        // The second album is empty, so if opening it replaced the player's song list, there would
        // be no next song to play.
        openAlbum("Peace Songs")
        waitUntil("empty listing") { ShadowDialog.getLatestDialog() is AlertDialog }
        player.findViewById<View>(R.id.btnNext).performClick()
        // Passes only when the player's data source is the Daily Chants song after "Evening
        // Chant.wav" and it is playing.
        waitUntil("the album's next song") { TestSupport.dataSource() == DataSource.toDataSource(morning) && MusicPlayerActivity.mediaPlayer!!.isPlaying }
        // The player is static and shared, so it is reset to leave no playback for later tests.
        MusicPlayerActivity.mediaPlayer!!.reset()
    }

    /**
     * Search matches an album by its description: "ocean" finds "Ocean Breath", and "thunder"
     * finds nothing.
     */
    @Test
    fun searchFindsAlbumsByDescriptionAndAsksForText() {
        val search = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        search.findViewById<View>(R.id.textSearch).performClick()
        // An empty field sends no request and only toasts.
        assertEquals("Please enter value", ShadowToast.getTextOfLatestToast())

        search.findViewById<EditText>(R.id.editSearch).setText("ocean")
        search.findViewById<View>(R.id.textSearch).performClick()
        val grid = search.findViewById<RecyclerView>(R.id.recycler_list)
        waitUntil("results") { grid.adapter != null }
        assertEquals(listOf("Ocean Breath"), texts(grid, R.id.text))

        search.findViewById<EditText>(R.id.editSearch).setText("thunder")
        search.findViewById<View>(R.id.textSearch).performClick()
        layOut(grid)
        // The earlier result is removed from the grid before the "No Record Found" dialog appears.
        assertEquals(0, grid.childCount)
        waitUntil("answer") { ShadowDialog.getLatestDialog() is AlertDialog }
        assertEquals("No Record Found", dialogMessage())
        // Every request goes through the app's one queue and its four network threads.
        assertEquals(4, Thread.getAllStackTraces().keys.count { it is NetworkDispatcher && it.isAlive })
    }
}
