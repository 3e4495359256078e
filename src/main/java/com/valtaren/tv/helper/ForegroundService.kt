/*
 * Shows MusicPlayerActivity's static mediaPlayer in a foreground notification and sends the
 * notification's buttons back to the player. onStartCommand acts on the intent action.
 * STARTFOREGROUND_ACTION posts the notification. The play-pause, next and previous actions may
 * click the player's own buttons, then redraw the notification. DELETE_ACTION resets the player,
 * clears the running flags and stops the service. Each time the notification is built, its title
 * comes from the "Prefs" shared preferences and its state from the player's isPlaying at that
 * moment. While the service exists, it also observes ObservableObject to pause and resume around
 * phone calls.
 */
package com.valtaren.tv.helper

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import android.support.v4.app.NotificationCompat
import com.valtaren.tv.R
import com.valtaren.tv.activities.MusicPlayerActivity
import java.util.Observable
import java.util.Observer

/**
 * Keeps playback of MusicPlayerActivity's shared player in a foreground notification with
 * previous, play-pause, next and close, and pauses it during phone calls.
 */
class ForegroundService : Service(), Observer {

    /**
     * Set when a call paused the player, so that "idle" resumes only what the call paused.
     */
    private var pausedByCall = false

    /**
     * Registering here and unregistering in onDestroy limit call handling to the service's
     * lifetime, because ObservableObject is one shared instance.
     */
    override fun onCreate() {
        super.onCreate()
        ObservableObject.getInstance().addObserver(this)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Presses from the notification act through the player's own buttons; the same actions
        // sent by the player, which has already acted, only refresh the notification.
        val fromNotification = intent?.getBooleanExtra(FROM_NOTIFICATION, false) == true
        when (intent?.action) {
            Constants.ACTION.STARTFOREGROUND_ACTION -> {
                // Records "yes" under "fromplayer" in "Prefs" each time the foreground
                // notification is started.
                getSharedPreferences("Prefs", Context.MODE_PRIVATE).edit().putString("fromplayer", "yes").apply()
                // refresh posts with the same NOTIFICATION_ID, so each later notify replaces this
                // notification in place instead of adding a second one.
                startForeground(NOTIFICATION_ID, buildNotification())
            }
            // Play-pause is one toggle, so a press from the notification clicks it whether the
            // player is playing or paused; the redrawn notification then reads the new isPlaying.
            Constants.ACTION.PAUSE_ACTION -> press(fromNotification, MusicPlayerActivity.PlayBtn)
            Constants.ACTION.NEXT_ACTION -> press(fromNotification, MusicPlayerActivity.NextBtn)
            Constants.ACTION.PREV_ACTION -> press(fromNotification, MusicPlayerActivity.PreviousBtn)
            // TRACK_ACTION changes no playback; it only redraws, so a new saved "position" shows
            // its song name.
            Constants.ACTION.TRACK_ACTION -> refresh()
            Constants.ACTION.DELETE_ACTION -> {
                // reset() stops whatever plays and is valid in every player state.
                MusicPlayerActivity.mediaPlayer!!.reset()
                // Clearing these flags makes later refresh calls post nothing and turns off the
                // now-playing shortcuts that follow Constants.isRunning.
                MusicPlayerActivity.isPlaying = false
                Constants.isRunning = false
                IS_SERVICE_RUNNING = false
                // Passing true also removes the notification.
                stopForeground(true)
                stopSelf()
            }
        }
        // If the system kills the service, it is not recreated until another intent starts it.
        return START_NOT_STICKY
    }

    /**
     * A null button skips the click, but the notification is still redrawn.
     */
    private fun press(fromNotification: Boolean, button: android.view.View?) {
        if (fromNotification) {
            button?.callOnClick()
        }
        refresh()
    }

    private fun refresh() {
        // Before IS_SERVICE_RUNNING is set true, and after DELETE_ACTION clears it, no
        // notification is posted.
        if (IS_SERVICE_RUNNING) {
            (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).notify(NOTIFICATION_ID, buildNotification())
        }
    }

    /**
     * Example: a call rings while a track plays, so pausedByCall becomes true and playback pauses.
     * "received" then finds the player not playing and does nothing. "idle" at hang-up resumes
     * playback and clears the flag. If the track was already paused when the call came, "idle"
     * leaves it paused.
     */
    override fun update(o: Observable?, arg: Any?) {
        val player = MusicPlayerActivity.mediaPlayer!!
        if ((arg == "ringing" || arg == "received") && player.isPlaying) {
            pausedByCall = true
            // Uses the same toggle a press on the player screen would use; without that button the
            // player is paused directly.
            MusicPlayerActivity.PlayBtn?.callOnClick() ?: player.pause()
        } else if (arg == "idle" && pausedByCall) {
            pausedByCall = false
            MusicPlayerActivity.PlayBtn?.callOnClick() ?: player.start()
        }
    }

    /**
     * The name of the saved track, found the way the now-playing shortcuts find it.
     */
    private fun trackName(): String? {
        val prefs = getSharedPreferences("Prefs", Context.MODE_PRIVATE)
        // Position defaults to 0, and getOrNull gives null past the end of a list. An empty list,
        // an out-of-range index, or a missing or unknown "type" therefore yields a null title, not
        // an exception.
        val position = prefs.getInt("position", 0)
        return when (prefs.getString("type", "")) {
            "playlist" -> MusicPlayerActivity.playListArray.getOrNull(position)?.song
            "list" -> MusicPlayerActivity.arrayList.getOrNull(position)?.song
            "room" -> prefs.getString("trackName", "")
            "downloaded" -> MusicPlayerActivity.downloadedList.getOrNull(position)?.get("file_name")
            else -> null
        }
    }

    private fun buildNotification(): android.app.Notification {
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Channels exist only from Android O on; creating the same channel again with its original
        // values has no effect, so this is repeated on every build.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(NotificationChannel(CHANNEL_ID, "Player", NotificationManager.IMPORTANCE_LOW))
        }
        val name = trackName()
        // Tapping the notification opens the player with type "default", the track name and the
        // saved position. NEW_TASK is needed to start an activity from a service, and CLEAR_TOP
        // removes activities above an existing player in its task.
        val open = Intent(this, MusicPlayerActivity::class.java)
        open.putExtra("type", "default")
        open.putExtra("isNotification", "yes")
        open.putExtra("audio_name", name)
        open.putExtra("position", getSharedPreferences("Prefs", Context.MODE_PRIVATE).getInt("position", 0))
        open.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        // Read once, so the text, the middle icon and its label all describe the same state.
        val playing = MusicPlayerActivity.mediaPlayer!!.isPlaying
        return NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(name)
                .setContentText(if (playing) "Playing" else "Paused")
                .setSmallIcon(R.drawable.play)
                .setOngoing(true)
                .setContentIntent(PendingIntent.getActivity(this, 0, open, PENDING_FLAGS))
                .addAction(R.drawable.previous, "Previous", action(Constants.ACTION.PREV_ACTION, 1))
                .addAction(if (playing) R.drawable.pause else R.drawable.play, if (playing) "Pause" else "Play", action(Constants.ACTION.PAUSE_ACTION, 2))
                .addAction(R.drawable.next, "Next", action(Constants.ACTION.NEXT_ACTION, 3))
                .addAction(R.drawable.ic_delete_black_24dp, "Close", action(Constants.ACTION.DELETE_ACTION, 4))
                .build()
    }

    /**
     * Each button has its own action and request code, 1 to 4. FLAG_UPDATE_CURRENT rewrites the
     * extras of a matching existing PendingIntent, and FLAG_IMMUTABLE keeps the sender from
     * changing it.
     */
    private fun action(name: String, requestCode: Int): PendingIntent {
        val intent = Intent(this, ForegroundService::class.java)
        intent.action = name
        // This extra marks the intent as a notification press; it is what makes press click the
        // player's button.
        intent.putExtra(FROM_NOTIFICATION, true)
        return PendingIntent.getService(this, requestCode, intent, PENDING_FLAGS)
    }

    override fun onDestroy() {
        ObservableObject.getInstance().deleteObserver(this)
        super.onDestroy()
    }

    /**
     * Used only as a started service; binding returns null.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    companion object {
        /**
         * Nothing in this class sets IS_SERVICE_RUNNING true; DELETE_ACTION clears it, and refresh
         * reads it.
         */
        var IS_SERVICE_RUNNING = false
        const val NOTIFICATION_ID = 101
        private const val CHANNEL_ID = "player"
        private const val FROM_NOTIFICATION = "fromNotification"
        private const val PENDING_FLAGS = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    }
}
