/*
 * Streams one audio track through a single MediaPlayer kept in the companion object, so the same
 * player stays in use across instances of this screen. onCreate takes one of three paths from the
 * launching Intent. An Intent with an action only logs. Type "default" reattaches the views to
 * whatever the shared player already holds. Any other type stops and resets the player, builds a
 * source path from the extras and runs LoadData to prepare it off the main thread. The shared flag
 * records whether the UI is in its playing state; the play button, seek bar callbacks and
 * completion callback all change it, and PlaySong's repeating refresh stops once it is false.
 * Play, next and previous also save position and type to the "Prefs" preferences and send matching
 * actions to ForegroundService.
 */
package com.valtaren.tv.activities

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.PorterDuff
import android.media.AudioManager
import android.media.MediaMetadataRetriever
import android.media.MediaPlayer
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.Toast

import com.valtaren.tv.R
import com.valtaren.tv.helper.Constants
import com.valtaren.tv.helper.DatabaseHelper
import com.valtaren.tv.helper.ForegroundService
import com.valtaren.tv.models.CategoryListData
import com.valtaren.tv.models.PlaylistData
import com.valtaren.tv.playlist.PlaylistFragment
import kotlinx.android.synthetic.main.music_player_layout.*

class MusicPlayerActivityNew : AppCompatActivity(),  View.OnClickListener, SeekBar.OnSeekBarChangeListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnPreparedListener {
    // Only logs, because every caller prepares the player with the blocking prepare() and reads
    // the duration right after it returns.
    override fun onPrepared(p0: MediaPlayer?) {
        println("onPrepared >>>>>>>")
    }

    // For types "playlist" and "list" this is an index into playListArray or arrayList; for "room"
    // it is a category number from 1 to 3 that is matched together with trackposition.
    var position: Int = 0
    var path: String? = null
    var metaRetriver: MediaMetadataRetriever? = null
    var art: ByteArray? = null
    var dialog: ProgressDialog? = null
    var media: MediaMetadataRetriever? = null
    var type: String? = null
    // Shared by all instances, so a later launch with type "default" can read the duration,
    // position and playing state left by an earlier one.
    companion object {
        var playBtn: ImageView? = null
        var previousBtn: ImageView? = null
        var nextBtn: ImageView? = null
        /**
         * Created once and never replaced, so each new source needs stop() and reset() first;
         * MediaPlayer accepts setDataSource only in its idle state.
         */
        val mediaPlayer: MediaPlayer? = MediaPlayer()
        var playListArray : ArrayList<PlaylistData> = ArrayList()
        var arrayList: ArrayList<CategoryListData> = ArrayList()
        /**
         * True while the UI shows the pause icon; PlaySong's runnable keeps reposting itself only
         * while this holds.
         */
        var isPlaying: Boolean = false

    }

    var prefs: SharedPreferences? = null
     // True after a fresh load or a completed track, false after the user pauses; onClick uses it
     // for "list" to choose between starting the service and sending PAUSE_ACTION.
     var firstTimePlay:Boolean? = true
    var time: Int = 0
    // Read only for type "room".
    var trackposition:Int? = 0
    // Runs this screen's one-second seek-bar refresh; cleared before each new refresh and when the
    // screen is destroyed.
    private val mHandler = Handler()

    // Set by onNewIntent to "yes" or "no".
    var notificationValue:String? = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.music_player_layout)


        try {
            Log.e("Valtaren:ClassName::", "" + javaClass.simpleName)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        Constants.isRunning = true

        // An Intent with an action never reaches initViews, so neither the toolbar nor prefs is
        // set up on this path.
        if (intent.action != null) {
            if (intent.action == Constants.ACTION.MAIN_ACTION) {
                println("main action" + intent.action)
            }
        } else if (intent.getStringExtra("type") == "default") {

            // initViews must run first because it assigns prefs, which the next lines read; type
            // comes back from the value saved by onClick, PlayNextSong or PlayPreviousSong.
            initViews()

            text!!.text = getIntent().getStringExtra("audio_name")
            type = prefs!!.getString("type", "")

            position = getIntent().getIntExtra("position", 0)




            initListeners()
            seekBar.setOnSeekBarChangeListener(this)
            seekBar.progressDrawable.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN)

            // The duration is in milliseconds. For example, 185000 gives 185 s; minutes then holds
            // 3 and the rest is 5 seconds, shown as "03:05".
            seekBar.max = mediaPlayer!!.duration

            val duration = mediaPlayer!!.duration / 1000
            val minutes = duration / 60
            println("flag post>>>>>>$isPlaying")
            textFullDuration.text = CheckValueBetweenTwoDigits(minutes) + ":" + CheckValueBetweenTwoDigits(duration - minutes * 60)

            // isPlaying is not set here; it keeps the value left by the earlier instance, and
            // PlaySong refreshes only if that value is true.
            if (mediaPlayer!!.isPlaying == true) {
                btnPlay.setImageResource(R.drawable.pause)
                PlaySong()
            }
            else{
                btnPlay.setImageResource(R.drawable.play)
                seekBar.progress = mediaPlayer!!.currentPosition
            }
        } else {
            // Stopping and resetting the shared player lets LoadData call setDataSource on it.
            // Clearing isPlaying makes LoadData's callOnClick on the play button take the start
            // branch.
            println("else main action >>>>>>>>> ")
            initViews()
            mediaPlayer!!.stop()
            mediaPlayer!!.reset()
            isPlaying = false
            firstTimePlay = true
            text!!.text = getIntent().getStringExtra("audio_name")
            type = getIntent().getStringExtra("type")

            position = getIntent().getIntExtra("position", 0)



            initListeners()



            // Loads the tapped playlist's rows from DatabaseHelper into the shared playListArray so
            // that next and previous can step through it.
            if (type == "playlist") {
                val databaseHelper = DatabaseHelper(this@MusicPlayerActivityNew)
                playListArray = ArrayList(databaseHelper.getAllUser().filter { it.folderName == intent.getStringExtra("playlist_name") })

                path = Constants.BASE_URL + intent.getStringExtra("album") + intent.getStringExtra("audio_name")

            } else if (type == "list") {
                // Reuses the list held by AudioListActivity; PlayNextSong bounds position by its
                // size.
                arrayList = AudioListActivity.array
                path = Constants.BASE_URL + intent.getStringExtra("album") + intent.getStringExtra("audio_name")


            }
            else if (type == "room"){
                // The category (position) and track number select the shared link and its title
                trackposition = getIntent().getIntExtra("trackPosition",0)
                // For example, position 3 with trackposition 2 selects linkshare[7] and
                // meditationTrack[1]; any pair not listed here leaves path unchanged.
                if (position == 1 && trackposition == 1){
                    path = Constants.linkshare[0]
                    text.text = Constants.processTrack[0]
                }
                else if (position == 1 && trackposition == 2){
                    path = Constants.linkshare[1]
                    text.text = Constants.processTrack[1]
                }
                else if (position == 1 && trackposition == 3){
                    path = Constants.linkshare[2]
                    text.text = Constants.processTrack[2]
                }
                else if (position == 1 && trackposition == 4){
                    path = Constants.linkshare[3]
                    text.text = Constants.processTrack[3]
                }
                else if (position == 2 && trackposition == 1){
                    path = Constants.linkshare[4]
                    text.text = Constants.discourseTrack[0]
                }
                else if (position == 2 && trackposition == 2){
                    path = Constants.linkshare[5]
                    text.text = Constants.discourseTrack[1]
                }
                else if (position == 3 && trackposition == 1){
                    path = Constants.linkshare[6]
                    text.text = Constants.meditationTrack[0]
                }
                else if (position == 3 && trackposition == 2){
                    path = Constants.linkshare[7]
                    text.text = Constants.meditationTrack[1]
                }
                else if (position == 3 && trackposition == 3){
                    path = Constants.linkshare[8]
                    text.text = Constants.meditationTrack[2]
                }
                else if (position == 3 && trackposition == 4){
                    path = Constants.linkshare[9]
                    text.text = Constants.meditationTrack[3]
                }
            }
            seekBar.setOnSeekBarChangeListener(this)
            seekBar.progressDrawable.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN)

            // LoadData prepares on a worker thread and then presses play, so playback starts with
            // no user action.
            LoadData().execute()
        }

    }

    // onNewIntent does not replace getIntent(), so later reads of "album" still use the extras
    // from the original launch.
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        if (intent!!.getStringExtra("isNotification") =="yes"){
            notificationValue = "yes"
        }
        else{
            notificationValue = "no"
        }
    }

    // Stores the buttons in companion fields and creates prefs; initListeners and every prefs
    // access depend on this having run.
    private fun initViews() {
        setSupportActionBar(toolbar)
        supportActionBar!!.title = "MUSIC PLAYER"

        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        toolbar.setBackgroundColor(Color.parseColor("#EBBC69"))

        playBtn = findViewById(R.id.btnPlay)
        nextBtn = findViewById(R.id.btnNext)
        previousBtn = findViewById(R.id.btnPrevious)
        prefs = getSharedPreferences("Prefs", Context.MODE_PRIVATE)
        toolbar.setTitleTextColor(Color.WHITE)

    }

    // Registers this instance on the shared player, replacing the listeners of any earlier
    // instance.
    private fun initListeners() {
        playBtn!!.setOnClickListener(this)
        previousBtn!!.setOnClickListener(this)
        nextBtn!!.setOnClickListener(this)
        mediaPlayer!!.setOnCompletionListener(this)
        mediaPlayer!!.setOnBufferingUpdateListener(this)
        mediaPlayer!!.setOnPreparedListener(this)
    }

    // Resets the UI to its start state. Setting firstTimePlay to true makes the next play press on
    // a "list" track go through StartbackgroundMediaPlayer again.
    override fun onCompletion(p0: MediaPlayer?) {
        btnPlay.setImageResource(R.drawable.play)
        isPlaying = false
        firstTimePlay = true

        textDuration.text = "00:00"
        seekBar.progress = 0
    }

    override fun onClick(view: View?) {
        when (view!!.id) {

            // isPlaying is set to true before PlaySong because its runnable checks isPlaying and
            // would otherwise exit without starting playback.
            R.id.btnPlay -> {
                if (isPlaying == false) {
                    btnPlay.setImageResource(R.drawable.pause)
                    isPlaying = true
                    try {
                        PlaySong()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                } else {
                    btnPlay.setImageResource(R.drawable.play)
                    isPlaying = false
                    firstTimePlay = false
                    try {
                        mediaPlayer!!.pause()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }



                // apply() queues the write in the background and commit() writes it synchronously,
                // so the values are on disk when this returns.
                val editor = prefs!!.edit()
                editor.putInt("position", position)
                editor.putString("type", type)
                editor.apply()
                editor.commit()

                // "playlist" always goes through StartbackgroundMediaPlayer. For example, a "list"
                // track the user paused has firstTimePlay false, so the next press sends
                // PAUSE_ACTION; all other types send PAUSE_ACTION as well.
                if (type == "playlist"){
                    // StartbackgroundMediaPlayer forwards only the name and the current position;
                    // the duration argument is not sent to the service.
                    StartbackgroundMediaPlayer("test","12:00")
                }
                else if (type == "list" && firstTimePlay!!){
                    StartbackgroundMediaPlayer("test","12:00")
                }
                else{
                    val bgService = Intent(this@MusicPlayerActivityNew, ForegroundService::class.java)
                    bgService.action = Constants.ACTION.PAUSE_ACTION
                    bgService.putExtra("position", position)
                    startService(bgService)
                }


            }

            R.id.btnNext -> PlayNextSong()

            R.id.btnPrevious -> PlayPreviousSong()
        }
    }

    // Does nothing at the last index; with 5 items and position 4 the check 4 < 4 fails. The path
    // joins the launch Intent's "album" with the next song name. The service is told through
    // NEXT_ACTION with "fromPlayer" set to "yes", and ResetPlayer then stops the old source and
    // prepares the new one on a worker thread.
    fun PlayNextSong() {
        if (type == "playlist") {
            if (position < playListArray.size - 1) {
                position++
                path = Constants.BASE_URL + intent.getStringExtra("album") + playListArray[position].song
                text.text = playListArray[position].song

                val bgService = Intent(this@MusicPlayerActivityNew, ForegroundService::class.java)
                bgService.action = Constants.ACTION.NEXT_ACTION
                bgService.putExtra("position", position)
                bgService.putExtra("fromPlayer", "yes")
                startService(bgService)

                val editor = prefs!!.edit()
                editor.putInt("position", position)
                editor.putString("type", type)
                editor.apply()
                editor.commit()

                ResetPlayer().execute(path!!)
            }
        } else if (type == "list") {
            if (position < arrayList.size - 1) {
                position++
                path = Constants.BASE_URL + intent.getStringExtra("album") + arrayList[position].song
                text.text = arrayList[position].song

                val bgService = Intent(this@MusicPlayerActivityNew, ForegroundService::class.java)
                bgService.action = Constants.ACTION.NEXT_ACTION
                bgService.putExtra("position", position)
                bgService.putExtra("fromPlayer", "yes")
                startService(bgService)

                val editor = prefs!!.edit()
                editor.putInt("position", position)
                editor.putString("type", type)
                editor.apply()
                editor.commit()

                ResetPlayer().execute(path!!)
            }
        }
    }

    // position is decremented before the type check, so for types other than "playlist" and "list"
    // only the index changes; at 0 nothing happens.
    fun PlayPreviousSong() {
        if (position > 0) {
            position--
            if (type == "playlist") {
                println("posi>>>>>...." + playListArray[position].song)
                path = Constants.BASE_URL + intent.getStringExtra("album") + playListArray[position].song
                text.text = playListArray[position].song

                val editor = prefs!!.edit()
                editor.putInt("position", position)
                editor.putString("type", type)
                editor.apply()
                editor.commit()

                val bgService = Intent(this@MusicPlayerActivityNew, ForegroundService::class.java)
                bgService.action = Constants.ACTION.PREV_ACTION
                bgService.putExtra("position", position)
                bgService.putExtra("fromPlayer", "yes")
                startService(bgService)

                ResetPlayer().execute(path!!)
            } else if (type == "list") {
                path = Constants.BASE_URL + intent.getStringExtra("album") + arrayList[position].song
                text.text = arrayList[position].song

                val editor = prefs!!.edit()
                editor.putInt("position", position)
                editor.putString("type", type)
                editor.apply()
                editor.commit()

                val bgService = Intent(this@MusicPlayerActivityNew, ForegroundService::class.java)
                bgService.action = Constants.ACTION.PREV_ACTION
                bgService.putExtra("position", position)
                bgService.putExtra("fromPlayer", "yes")
                startService(bgService)

                ResetPlayer().execute(path!!)
            }
        }
    }

    // prepare() blocks until the source is ready. ResetPlayer calls it from a worker thread for
    // next and previous.
    fun ResetMediaPlayer(path: String) {
        mediaPlayer!!.setAudioStreamType(AudioManager.STREAM_MUSIC)
        mediaPlayer!!.setDataSource(path)
        mediaPlayer!!.prepare()
        seekBar.progress = 0

    }

    // Starts the player once. runOnUiThread runs the runnable at once when already on the UI
    // thread. The runnable then reposts itself through mHandler every 1000 ms, copying
    // currentPosition into the seek bar until isPlaying turns false.
    fun PlaySong() {
        mHandler.removeCallbacksAndMessages(null)
        if (firstTimePlay!!) {
            mediaPlayer!!.start()
        } else {
            mediaPlayer!!.start()
        }

        // Refreshes the seek bar every second while playing
        this@MusicPlayerActivityNew.runOnUiThread(object : Runnable {
            override fun run() {
                if (isPlaying == true) {
                    seekBar.progress = mediaPlayer!!.currentPosition

                    println("secondary progress  " + mediaPlayer!!.currentPosition / 1000)
                    mHandler.postDelayed(this, 1000)
                }


            }
        })

    }

    // progress is in milliseconds. For example, 75000 gives 75 s, 1 minute and 15 seconds, shown
    // as "01:15"; below 59 s the minutes are fixed at "00".
    override fun onProgressChanged(p0: SeekBar?, progress: Int, fromUser: Boolean) {
        val duration = progress / 1000
        println("onProgressChanged >>>>>>$progress" + CheckValueBetweenTwoDigits(duration))
        if (duration < 59) {
            textDuration.text = "00:" + CheckValueBetweenTwoDigits(duration)
        } else {
            val minutes = duration / 60
            textDuration.text = CheckValueBetweenTwoDigits(minutes) + ":" + CheckValueBetweenTwoDigits(duration - minutes * 60)
        }
    }

    // Pausing during a drag keeps the track from moving under the user's thumb.
    override fun onStartTrackingTouch(p0: SeekBar?) {
        println("onStartTrackingTouch >>>>>>")
        if (mediaPlayer!!.isPlaying == true) {
            mediaPlayer!!.pause()
        }
    }

    // Always seeks to the released position and resumes. The icon and isPlaying are then synced: if
    // isPlaying was false, releasing the thumb starts playback, so isPlaying becomes true.
    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        println("onStopTrackingTouch >>>>>>")

        println("flag>>>>>.$isPlaying")

        mediaPlayer?.let{
            it.seekTo(seekBar!!.progress)
            it.start()
        }



        if (isPlaying == true) {
            if (mediaPlayer!!.isPlaying == false) {
                btnPlay.setImageResource(R.drawable.play)
                isPlaying = false
            } else {
                btnPlay.setImageResource(R.drawable.pause)
                isPlaying = true
            }
        } else {
            btnPlay.setImageResource(R.drawable.pause)
            isPlaying = true
        }
    }

    // Only finishes the screen; the companion's player is not touched here.
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        val id = item?.itemId
        if (id == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }


    // Pads to two digits, so 7 gives "07" and 12 stays "12".
    fun CheckValueBetweenTwoDigits(value: Int): String {
        return if (value < 10) "0$value" else "" + value
    }

    // The shared player is neither stopped nor released here, so audio can continue after the
    // screen closes.
    override fun onDestroy() {
        super.onDestroy()
        mHandler.removeCallbacksAndMessages(null)
        if (mediaPlayer!!.isPlaying == true) {

            if (type == "list") {

            }
        }

    }



    // The first call sets IS_SERVICE_RUNNING itself and starts the service with
    // STARTFOREGROUND_ACTION, the name and the position. Every later call sends PAUSE_ACTION only.
    fun StartbackgroundMediaPlayer(songName: String, songDuration: String) {

        val bgService = Intent(this@MusicPlayerActivityNew, ForegroundService::class.java)
        if (!ForegroundService.IS_SERVICE_RUNNING) {

            bgService.action = Constants.ACTION.STARTFOREGROUND_ACTION
            ForegroundService.IS_SERVICE_RUNNING = true
            bgService.putExtra("name", songName)
            bgService.putExtra("position", position)

            startService(bgService)

        } else if (ForegroundService.IS_SERVICE_RUNNING) {
            bgService.action = Constants.ACTION.PAUSE_ACTION
            startService(bgService)

        }
    }

    // percent is the buffered percentage reported by MediaPlayer; it is only logged.
    override fun onBufferingUpdate(mp: MediaPlayer?, percent: Int) {

        println("buffering>>>>>>>>>>$percent")
    }

    // onPreExecute runs on the UI thread and shows a blocking "Buffering..." dialog.
    // doInBackground prepares the player and records a failure in failed. onPostExecute then tells
    // the user, or reads the duration and calls callOnClick on the play button, which starts
    // playback through onClick.
    private inner class LoadData : AsyncTask<Void, Void, Void>() {

        private var dialog: ProgressDialog? = null
        private var failed = false

        override fun onPreExecute() {
            super.onPreExecute()
            // Clears PlaylistFragment's shared list before each load.
            PlaylistFragment.playListData.clear()
            dialog = ProgressDialog.show(this@MusicPlayerActivityNew, "", "Buffering...")
        }

        override fun doInBackground(vararg p0: Void?): Void? {

            try {
                mediaPlayer!!.setAudioStreamType(AudioManager.STREAM_MUSIC)
                mediaPlayer!!.setDataSource(path)
                mediaPlayer!!.prepare()
                println("path >>>>>>>>$path")
            } catch (e: Exception) {
                e.printStackTrace()
                failed = true
            }

            return null
        }

        override fun onPostExecute(result: Void?) {
            super.onPostExecute(result)
            try {
                dialog!!.dismiss()
                if (failed) {
                    btnPlay.setImageResource(R.drawable.play)
                    isPlaying = false
                    Toast.makeText(this@MusicPlayerActivityNew, "Unable to play this song", Toast.LENGTH_SHORT).show()
                    return
                }

                seekBar.max = mediaPlayer!!.duration

                val duration = mediaPlayer!!.duration / 1000
                val minutes = duration / 60
                textFullDuration.text = CheckValueBetweenTwoDigits(minutes) + ":" + CheckValueBetweenTwoDigits(duration - minutes * 60)

                btnPlay.callOnClick()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    // Stops and resets the shared player on the UI thread, prepares the path given as the first
    // argument on a worker thread through ResetMediaPlayer, then starts playback.
    private inner class ResetPlayer : AsyncTask<String, Void, Void>() {

        private var dialog: ProgressDialog? = null
        private var failed = false

        override fun onPreExecute() {
            super.onPreExecute()
            mediaPlayer!!.stop()
            mediaPlayer!!.reset()
            dialog = ProgressDialog.show(this@MusicPlayerActivityNew, "", "Buffering...")
            dialog!!.show()
        }

        override fun doInBackground(vararg strings: String?): Void? {



            try {
                println("path >>>>>>>>" + strings[0])
                ResetMediaPlayer(strings[0].toString())
            } catch (e: Exception) {
                e.printStackTrace()
                failed = true
            }

            return null
        }

        override fun onPostExecute(result: Void?) {
            super.onPostExecute(result)
            try {
                dialog!!.dismiss()
                if (failed) {
                    btnPlay.setImageResource(R.drawable.play)
                    isPlaying = false
                    Toast.makeText(this@MusicPlayerActivityNew, "Unable to play this song", Toast.LENGTH_SHORT).show()
                    return
                }

                seekBar.max = mediaPlayer!!.duration
                val duration = mediaPlayer!!.duration / 1000
                val minutes = duration / 60
                textFullDuration.text = CheckValueBetweenTwoDigits(minutes) + ":" + CheckValueBetweenTwoDigits(duration - minutes * 60)
                mediaPlayer!!.start()


                // start() has already run, so isPlaying keeps its value and only the icon follows
                // it: with isPlaying false, the play icon shows while the track plays.
                if (isPlaying == false) {
                    btnPlay.setImageResource(R.drawable.play)
                    isPlaying = false
                } else {
                    btnPlay.setImageResource(R.drawable.pause)
                    isPlaying = true
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }
}
