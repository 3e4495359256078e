package com.valtaren.tv

import android.app.Activity
import android.app.Service
import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.os.Looper
import android.view.View
import com.valtaren.tv.activities.MusicPlayerActivity
import com.valtaren.tv.helper.Constants
import com.valtaren.tv.helper.ForegroundService
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/**
 * Helpers shared by the job tests: the app keeps its player and lists in static fields, which
 * outlive one test, and its loaders run on AsyncTask threads.
 */
object TestSupport {

    val app: Context get() = RuntimeEnvironment.getApplication()

    fun resetApp() {
        MusicPlayerActivity.mediaPlayer = MediaPlayer()
        MusicPlayerActivity.isPlaying = false
        MusicPlayerActivity.PlayBtn = null
        MusicPlayerActivity.NextBtn = null
        MusicPlayerActivity.PreviousBtn = null
        Constants.isRunning = false
        ForegroundService.IS_SERVICE_RUNNING = false
        app.getSharedPreferences("Prefs", Context.MODE_PRIVATE).edit().clear().commit()
    }

    /** Lets the stand-in MediaPlayer open a source: 3 minutes 5 seconds of audio. */
    fun playable(vararg paths: String) {
        for (path in paths) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), ShadowMediaPlayer.MediaInfo(185000, 0))
        }
    }

    fun dataSource(): DataSource = shadowOf(MusicPlayerActivity.mediaPlayer!!).dataSource

    /** Runs the main looper until the condition holds, while background tasks finish. */
    fun waitUntil(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(10)
        }
        fail("timed out waiting for $what")
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun layOut(view: View) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 1080, 4000)
    }

    /** Starts the activity that the given one asked for, as the system would. */
    fun <T : Activity> follow(from: Activity, type: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** Hands every intent the app sent with startService to one running ForegroundService. */
    fun deliverServiceIntents(service: ForegroundService) {
        while (true) {
            val intent: Intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService ?: return
            if (intent.component?.className == ForegroundService::class.java.name) {
                service.onStartCommand(intent, 0, 1)
            }
        }
    }

    /** The list on screen whose adapter is of the given type, laid out so its rows exist. */
    fun recyclerWith(root: View, adapter: Class<*>): android.support.v7.widget.RecyclerView? {
        if (root is android.support.v7.widget.RecyclerView && adapter.isInstance(root.adapter)) {
            layOut(root)
            return root
        }
        if (root is android.view.ViewGroup) {
            for (i in 0 until root.childCount) {
                recyclerWith(root.getChildAt(i), adapter)?.let { return it }
            }
        }
        return null
    }

    fun row(list: android.support.v7.widget.RecyclerView, position: Int): View =
            list.findViewHolderForAdapterPosition(position)!!.itemView

    fun <T : Service> service(type: Class<T>): T = Robolectric.buildService(type).create().get()
}
