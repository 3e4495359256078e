package com.valtaren.tv

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.google.android.youtube.player.YouTubePlayerView
import com.valtaren.tv.TestSupport.app
import com.valtaren.tv.TestSupport.follow
import com.valtaren.tv.TestSupport.layOut
import com.valtaren.tv.TestSupport.row
import com.valtaren.tv.TestSupport.waitUntil
import com.valtaren.tv.activities.TvListActivity
import com.valtaren.tv.activities.ValtarenTvActivity
import com.valtaren.tv.activities.VideoPlayerActivity
import com.valtaren.tv.helper.ObservableObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import java.util.Observer

@RunWith(RobolectricTestRunner::class)
class VideoJobsTest {

    private val published = ArrayList<Any?>()
    private val observer = Observer { _, value -> published.add(value) }

    @Before
    fun setUp() {
        stubserver.StubServer.ensureStarted()
        TestSupport.resetApp()
        ObservableObject.getInstance().addObserver(observer)
    }

    @After
    fun tearDown() {
        ObservableObject.getInstance().deleteObserver(observer)
    }

    private fun title(row: View, id: Int) = row.findViewById<TextView>(id).text.toString()

    @Test
    fun channelPlaylistsThenPagedVideosNewestFirstThenThePlayer() {
        val channel = Robolectric.buildActivity(ValtarenTvActivity::class.java).setup().get()
        val grid = channel.findViewById<RecyclerView>(R.id.recycler_views)
        waitUntil("playlists") { grid.adapter?.itemCount == 2 }
        layOut(grid)
        assertEquals(listOf("Evening Talks", "Guided Sittings"), (0..1).map { title(row(grid, it), R.id.text) })
        row(grid, 0).findViewById<View>(R.id.layout).performClick()

        val playlist = follow(channel, TvListActivity::class.java)
        val list = playlist.findViewById<RecyclerView>(R.id.recycler_views)
        // The first page (5 videos, one of them private and left out) ends on screen, which asks
        // for the second with its token.
        waitUntil("both pages") { layOut(list); list.adapter!!.itemCount == 7 }
        val dates = TvListActivity.tvArrayList.map { it["videoPublishedAt"]!! }
        assertEquals(dates.sortedDescending(), dates)
        layOut(list)
        assertEquals("On Patience", title(row(list, 0), R.id.textCategory))
        assertEquals("A talk on patience", title(row(list, 0), R.id.textDetail))
        row(list, 0).findViewById<View>(R.id.linearLayout).performClick()

        val player = follow(playlist, VideoPlayerActivity::class.java)
        val view = player.findViewById<YouTubePlayerView>(R.id.player)
        assertEquals("vid-t6", view.videoId)
        assertEquals(listOf<Any?>("ringing"), published)
        val others = player.findViewById<RecyclerView>(R.id.recycler)
        layOut(others)
        row(others, 2).performClick()
        assertEquals(TvListActivity.tvArrayList[2]["videoId"], view.videoId)
        player.onBackPressed()
        assertEquals(listOf<Any?>("ringing", "idle"), published)
    }

    @Test
    fun aFailedPageIsAskedForAgainOnTheNextScroll() {
        val playlist = Robolectric.buildActivity(TvListActivity::class.java,
                Intent(app, TvListActivity::class.java).putExtra("id", "PL-talks")).setup().get()
        val list = playlist.findViewById<RecyclerView>(R.id.recycler_views)
        waitUntil("both pages") { layOut(list); list.adapter!!.itemCount == 7 && playlist.nextToken == "" }
        // A token that the server can't answer stands for a page request lost on the way; the
        // next scroll asks again, here for the page after the last, which comes back empty.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 300)
        playlist.nextToken = "Tlost"
        list.scrollBy(0, 100000)
        waitUntil("failed page") { !ShadowDialog.getLatestDialog().isShowing }
        assertEquals("Tlost", playlist.nextToken)
        playlist.nextToken = "T8"
        list.scrollBy(0, -100000)
        list.scrollBy(0, 100000)
        waitUntil("page asked for again") { playlist.nextToken == "" }
        assertEquals(7, list.adapter!!.itemCount)
    }
}
