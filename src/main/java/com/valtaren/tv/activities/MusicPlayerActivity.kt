/*
 * A full-screen audio player screen that plays four kinds of source: a database-backed playlist,
 * an album track list, downloaded files, and a fixed set of "room" tracks held in Constants.
 * onCreate picks the source from the "type" extra, builds a path, and starts LoadData, which
 * prepares the shared MediaPlayer off the UI thread and then clicks Play. Next, previous and
 * completion events rebuild the path and run ResetPlayer the same way. The player, the play flag,
 * the buttons and the lists live in the companion object, so they outlive this activity and a
 * later instance reuses them. Position, type, track index and the repeat and shuffle modes are
 * stored in the "Prefs" SharedPreferences, and ForegroundService is told of each change through
 * startService actions.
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
import android.widget.TextView
import android.widget.Toast

import com.squareup.picasso.Picasso
import com.valtaren.tv.R
import com.valtaren.tv.helper.CheckInternetConnection
import com.valtaren.tv.helper.Constants
import com.valtaren.tv.helper.DatabaseHelper
import com.valtaren.tv.helper.ForegroundService
import com.valtaren.tv.helper.ObservableObject
import com.valtaren.tv.helper.PicassoCircleTransformation
import com.valtaren.tv.helper.Utils
import com.valtaren.tv.models.CategoryListData
import com.valtaren.tv.models.PlaylistData
import com.valtaren.tv.playlist.PlaylistFragment
import kotlinx.android.synthetic.main.music_player_layout.*

import java.io.IOException
import java.util.Observable
import java.util.Observer
import java.util.Random

/**
 * The activity is its own click, seek-bar, completion, buffering, prepared and Observer listener,
 * so every player event comes back into the methods below.
 */
class MusicPlayerActivity : AppCompatActivity(), View.OnClickListener,SeekBar.OnSeekBarChangeListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnPreparedListener, Observer {
    var metaRetriver: MediaMetadataRetriever? = null
    var art: ByteArray? = null
    var type: String? = null
    /**
     * Index into playListArray, arrayList or downloadedList, depending on type; also the category
     * number (1 to 3) in room mode, where the track slot is kept in index instead.
     */
    var position: Int = 0
    var image_url:String?=null
    var selectedNumber=0
    var dialog:ProgressDialog?=null
    /**
     * Slot in Constants.linkshare and Constants.trackNames for room mode; Next and Previous move
     * it, and it is stored under "index" in prefs.
     */
    var index=0
    var path: String? = null
    var time = 0
    var media: MediaMetadataRetriever? = null
    var iconImage: ImageView? = null
    /**
     * True until the user pauses; a downloaded track only starts the foreground service through
     * StartbackgroundMediaPlayer while this is still true.
     */
    var firstTimePlay:Boolean?=true
    /**
     * Track number within a room category (1 to 4), taken from the "trackPosition" extra.
     */
    var trackposition:Int?=0
    var notificationValue: String? = ""
    /**
     * The "Prefs" store, set in initViews; it must be called before any prefs!! access or that
     * access throws.
     */
    var prefs:SharedPreferences?=null
    /**
     * Runs this screen's one-second seek-bar refresh; PlaySong clears it before starting the
     * refresh again, so only one refresh runs at a time.
     */
    private val handler = Handler()
    /**
     * Observer callback: shows whatever argument the observable passes as a short toast.
     */
    override fun update(o: Observable?, arg: Any?) {
        Toast.makeText(this@MusicPlayerActivity,""+arg,Toast.LENGTH_SHORT).show()
    }

    override fun onPrepared(mp: MediaPlayer?) {
        System.out.println(">>>>>>>>>>onPrepared called >>>>>>>")
    }

    /**
     * Branches on the "type" extra: "default" reattaches to the player that is already prepared,
     * "downloaded" plays a local file, and anything else loads a playlist, list or room track over
     * the network. All three call initViews before initListeners, because initListeners
     * dereferences the buttons that initViews finds.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.music_player_layout)
        Constants.isRunning = true
        ObservableObject.getInstance().addObserver(this)
        // "default" does not reload anything: it reads duration and position straight from the
        // shared mediaPlayer, so that player must already hold a prepared source from an earlier
        // visit.
        if (intent.getStringExtra("type")=="default"){
            initViews()
            val textView=findViewById<TextView>(R.id.text)
            textView.text=intent.getStringExtra("audio_name")

            // In this branch the type comes from the last value saved in prefs, not from the
            // intent, so Next and Previous keep working on the list that was playing before.
            type=prefs!!.getString("type","")
            position=intent.getIntExtra("position",0)
            image_url=intent.getStringExtra("image")
            System.out.println(">>>>>>>>>>>>default>>>>>>>>>>>>"+image_url);
            initListeners()
            findViewById<SeekBar>(R.id.seekBar).setOnSeekBarChangeListener(this)
            findViewById<SeekBar>(R.id.seekBar).progressDrawable.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN)
            // The seek bar works in milliseconds: its max is the track duration and its progress
            // is mediaPlayer.currentPosition.
            findViewById<SeekBar>(R.id.seekBar).max = mediaPlayer!!.duration
            val mediaFileLengthInSeconds = mediaPlayer!!.duration / 1000
            val mins1 = mediaFileLengthInSeconds / 60
            System.out.println("flag post>>>>>>"+isPlaying)
            // Duration as mm:ss; e.g. 185000 ms gives 185 s, mins1 = 3, remainder 185 - 180 = 5,
            // shown as "03:05".
            textFullDuration.text=CheckValueBetweenTwoDigits(mins1)+":"+CheckValueBetweenTwoDigits(mediaFileLengthInSeconds-(mins1*60))
            if (image_url!="" && image_url!=null) {
                val transformation=PicassoCircleTransformation()
                Picasso.with(this@MusicPlayerActivity).load(image_url).placeholder(R.drawable.circle)
                        .error(R.drawable.circle).transform(transformation).into(iconImage);
            }else{
                iconImage!!.setImageResource(R.drawable.colored)
            }


                // If audio is still playing, the pause icon is shown and PlaySong restarts the
                // one-second seek-bar loop; otherwise the bar is only set once to the paused
                // position.
                if (mediaPlayer!!.isPlaying){
                    btnPlay.setImageResource(R.drawable.pause)
                    PlaySong()
                }else{
                    btnPlay.setImageResource(R.drawable.play)
                    findViewById<SeekBar>(R.id.seekBar).progress=mediaPlayer!!.currentPosition
                }

        }else if (intent.getStringExtra("type")=="downloaded"){

            initViews()
            type=intent.getStringExtra("type")
            val textView=findViewById<TextView>(R.id.text)
            textView.text=intent.getStringExtra("audio_name")
            position=intent.getIntExtra("position",0)
            path=intent.getStringExtra("path")
            // Any track still playing from another source is stopped and the player reset, and
            // isPlaying is cleared so the Play click that LoadData makes later goes to the start
            // branch.
            if (mediaPlayer!!.isPlaying) {
                println("stop called >>>>>>>>> ")
                mediaPlayer!!.stop()
                mediaPlayer!!.reset()

                isPlaying = false
                firstTimePlay = true
            }

            initListeners()
            // Takes its list from Utils.downloadList; entries are maps read by the
            // "file_path" and "file_name" keys in PlayNextSong and PlayPreviousSong.
            downloadedList=Utils.downloadList
            if (image_url!="" && image_url!=null) {
                val transformation=PicassoCircleTransformation()
                Picasso.with(this@MusicPlayerActivity).load(image_url).placeholder(R.drawable.circle)
                        .error(R.drawable.circle).transform(transformation).into(iconImage);
            }else{
                iconImage!!.setImageResource(R.drawable.colored)
            }
            findViewById<SeekBar>(R.id.seekBar).setOnSeekBarChangeListener(this)
            findViewById<SeekBar>(R.id.seekBar).progressDrawable.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN)
            // Unlike the network branch, a downloaded file is loaded with no connectivity check.
            LoadData().execute()

        }else{
            println("else main action >>>>>>>>> ")
            initViews()
            // Same stop-and-reset as the downloaded branch, done before the path for the new
            // source is built.
            if (mediaPlayer!!.isPlaying) {
                println("stop called >>>>>>>>> ")
                mediaPlayer!!.stop()
                mediaPlayer!!.reset()
                isPlaying = false
                firstTimePlay = true
            }
            val textView=findViewById<TextView>(R.id.text)
            textView.text=intent.getStringExtra("audio_name")
            type=intent.getStringExtra("type")
            position=intent.getIntExtra("position",0)
            initListeners()

            // For playlist and list the stream URL is Constants.BASE_URL, then the "album" extra,
            // then the "audio_name" extra, joined with no separator.
            if (type=="playlist") {
                playListArray=ArrayList(DatabaseHelper(this@MusicPlayerActivity).getAllUser().filter { it.folderName == intent.getStringExtra("playlist_name") })
                image_url=intent.getStringExtra("image")
                path=Constants.BASE_URL + intent.getStringExtra("album") +intent.getStringExtra("audio_name")
            }else if (type=="list") {
                image_url=intent.getStringExtra("image")
                arrayList=AudioListActivity.array
                path=Constants.BASE_URL + intent.getStringExtra("album") +intent.getStringExtra("audio_name")
            }else if (type=="room"){
                image_url=""
                // Room mode takes no artwork; image_url is blanked so the default "colored"
                // drawable is shown.
                trackposition=intent.getIntExtra("trackPosition",0)
                System.out.println("trackName>>>>>>>>>>>"+intent.getStringExtra("name"))
                // Finds the slot whose entry in Constants.trackNames equals the "name" extra,
                // keeps it in index and in prefs, and stops at the first match; with no match
                // index keeps its earlier value.
                for (x in 0 until Constants.linkshare.size){
                    if (intent.getStringExtra("name") == Constants.trackNames[x]) {
                        index = x
                        println("loop index >>>>>> " + index)

                        val editor =prefs!!.edit()
                        editor.putInt("index",index)
                        editor.apply()
                        editor.commit()
                        break
                    }
                }
                // The chosen track name is saved under "trackName" whether or not the search above
                // found a match.
                val editor =prefs!!.edit()
                editor.putString("trackName",intent.getStringExtra("name"))
                editor.apply()
                editor.commit()
                // Maps category and track number to a fixed slot in Constants.linkshare: category
                // 1 covers slots 0 to 3, category 2 slots 4 and 5, category 3 slots 6 to 9. For
                // example position 2 with trackposition 1 plays linkshare[4] and shows
                // discourseTrack[0]. Other pairs leave path unchanged.
                if (position == 1 && trackposition == 1) {
                    path = Constants.linkshare[0]
                    text.setText(Constants.processTrack[0])
                } else if (position == 1 && trackposition == 2) {
                    path = Constants.linkshare[1]
                    text.setText(Constants.processTrack[1])
                } else if (position == 1 && trackposition == 3) {
                    path = Constants.linkshare[2]
                    text.setText(Constants.processTrack[2])
                } else if (position == 1 && trackposition == 4) {
                    path = Constants.linkshare[3]
                    text.setText(Constants.processTrack[3])
                } else if (position == 2 && trackposition == 1) {
                    path = Constants.linkshare[4]
                    text.setText(Constants.discourseTrack[0])
                } else if (position == 2 && trackposition == 2) {
                    path = Constants.linkshare[5]
                    text.setText(Constants.discourseTrack[1])
                } else if (position == 3 && trackposition == 1) {
                    path = Constants.linkshare[6]
                    text.setText(Constants.meditationTrack[0])
                } else if (position == 3 && trackposition == 2) {
                    path = Constants.linkshare[7]
                    text.setText(Constants.meditationTrack[1])
                } else if (position == 3 && trackposition == 3) {
                    path = Constants.linkshare[8]
                    text.setText(Constants.meditationTrack[2])
                } else if (position == 3 && trackposition == 4) {
                    path = Constants.linkshare[9]
                    text.setText(Constants.meditationTrack[3])
                }

            }
            System.out.println("??????????image_url????????? "+image_url)
            if (image_url!="" && image_url!=null) {
                val transformation=PicassoCircleTransformation()
                Picasso.with(this@MusicPlayerActivity).load(image_url).placeholder(R.drawable.circle)
                        .error(R.drawable.circle).transform(transformation).into(iconImage);
            }else{
                iconImage!!.setImageResource(R.drawable.colored)
            }
            findViewById<SeekBar>(R.id.seekBar).setOnSeekBarChangeListener(this)
            findViewById<SeekBar>(R.id.seekBar).progressDrawable.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN)
            // Loading starts only with a network connection; otherwise the internet dialog is
            // shown and nothing is prepared.
            if (CheckInternetConnection.haveNetworkConnection(this@MusicPlayerActivity)) {
                LoadData().execute()
            }else {
                Utils.ShowInternetDialog(this@MusicPlayerActivity)
            }
        }

        // Repeat and shuffle icons come from the saved prefs, so they match the mode chosen in an
        // earlier session.
        if (prefs!!.getBoolean("flagRepeat",false)){
            RepeatBtn!!.setImageResource(R.drawable.repeat_active)
        }
        else
        {
            RepeatBtn!!.setImageResource(R.drawable.repeat)
        }


        if (prefs!!.getBoolean("flagShuffle",false)){
            ShuffleBtn!!.setImageResource(R.drawable.shuffle_active)
        }
        else
        {
            ShuffleBtn!!.setImageResource(R.drawable.shuffle)
        }
    }


    /**
     * Records whether the activity was reopened with "isNotification" set to "yes"; intent is
     * dereferenced with !!, so a null one throws.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent!!.getStringExtra("isNotification")=="yes"){
            notificationValue="yes"
        }else{
            notificationValue="no"
        }
    }
    /**
     * Binds the toolbar and the control views and opens the "Prefs" store; the buttons are kept in
     * companion fields.
     */
    private fun initViews() {
        setSupportActionBar(toolbar)
        supportActionBar!!.title = "MUSIC PLAYER"
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        toolbar.setBackgroundColor(Color.parseColor("#EBBC69"))
        PlayBtn = findViewById(R.id.btnPlay)
        NextBtn = findViewById(R.id.btnNext)
        PreviousBtn = findViewById(R.id.btnPrevious)
        iconImage = findViewById(R.id.iconImage)
        RepeatBtn = findViewById(R.id.btnRepeat)
        ShuffleBtn = findViewById(R.id.btnShuffle)
        // "Prefs" in MODE_PRIVATE is the same store that holds position, type, index, trackName,
        // fromplayer and both mode flags.
        prefs= getSharedPreferences("Prefs", Context.MODE_PRIVATE)
        toolbar.setTitleTextColor(Color.WHITE)
    }

    /**
     * The same MediaPlayer object is kept across activity instances, so these calls point its
     * callbacks at the newest activity.
     */
    private fun initListeners() {
        PlayBtn!!.setOnClickListener(this)
        PreviousBtn!!.setOnClickListener(this)
        NextBtn!!.setOnClickListener(this)
        RepeatBtn!!.setOnClickListener(this)
        ShuffleBtn!!.setOnClickListener(this)
        mediaPlayer!!.setOnCompletionListener(this)
        mediaPlayer!!.setOnBufferingUpdateListener(this)
        mediaPlayer!!.setOnPreparedListener(this)
    }

    /**
     * The finished track leaves the player stopped, so isPlaying is cleared and the play icon
     * shown. A streamed track goes on only with a network connection, a downloaded one always.
     * Repeat replays the current track; in every other case Next is clicked, and shuffle is
     * applied inside PlayNextSong.
     */
    override fun onCompletion(mp: MediaPlayer?) {
        btnPlay.setImageResource(R.drawable.play)
        isPlaying = false
            if (type=="downloaded" || CheckInternetConnection.haveNetworkConnection(this)) {
                println(">>>>>>>>>>>>onCompletion>>>>>>>>>>>>>>$")
                Log.e("prefs repeat",">>>>>>>>>>>>>"+prefs!!.getBoolean("flagRepeat",false))
                Log.e("prefs shuffle",">>>>>>>>>>>>>"+prefs!!.getBoolean("flagShuffle",false))
                // Repeat path: clears isPlaying and the seek bar, sends PAUSE_ACTION to the
                // service, then clicks Play; because isPlaying is now false, the click goes to the
                // start branch and starts the completed player again.
                if (prefs!!.getBoolean("flagRepeat", false)) {
                    btnPlay.setImageResource(R.drawable.play)
                    isPlaying = false
                    firstTimePlay = true
                    textDuration.text = "00:00"
                    findViewById<SeekBar>(R.id.seekBar).progress = 0
                    val intent = Intent(this, ForegroundService::class.java)
                    intent.action = Constants.ACTION.PAUSE_ACTION
                    startService(intent)
                    // callOnClick goes through onClick, so the prefs write and the service message
                    // there also happen here.
                    PlayBtn!!.callOnClick()
                } else if (prefs!!.getBoolean("flagShuffle", false)) {
                    NextBtn!!.callOnClick()
                }else{
                    NextBtn!!.callOnClick()
                }

            }

    }

    /**
     * Dispatches on the clicked view id. Play toggles between start and pause, Next and Previous
     * move through the active list, and Repeat and Shuffle switch modes.
     */
    override fun onClick(view: View?) {
        when (view!!.id) {
            R.id.btnPlay -> {
                try {
                    // isPlaying is shared by every instance: false means this click starts
                    // playback, true means it pauses. ResetPlayer clears it first, so its own Play
                    // click always starts.
                    if (!isPlaying) {
                        btnPlay.setImageResource(R.drawable.pause)
                        isPlaying = true
                        try {
                            PlaySong()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }else {
                        // Pausing also clears firstTimePlay, so a later Play on a downloaded track
                        // sends PAUSE_ACTION directly instead of calling
                        // StartbackgroundMediaPlayer.
                        btnPlay.setImageResource(R.drawable.play)
                        isPlaying = false
                        firstTimePlay = false
                        try {
                            mediaPlayer!!.pause()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }



                    // Saves position and type after every toggle, which lets the "default" branch
                    // of onCreate resume the same list later.
                    val editor=prefs!!.edit()
                    editor.putInt("position",position)
                    editor.putString("type",type)
                    editor.apply()
                    editor.commit()
                    // Streamed sources always go through StartbackgroundMediaPlayer, which starts
                    // the service the first time and sends PAUSE_ACTION after that. A downloaded
                    // track does so only before its first pause; after that it sends PAUSE_ACTION
                    // with the position.
                    if (type=="playlist" || type=="list" || type=="room" || (type=="downloaded" && firstTimePlay!!)){
                        StartbackgroundMediaPlayer("test","12:00");
                    }else{
                        val intent= Intent(this,ForegroundService::class.java)
                        intent.action=Constants.ACTION.PAUSE_ACTION
                        intent.putExtra("position",position)
                        startService(intent)
                    }


                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            R.id.btnNext->{
                try {
                    PlayNextSong()
                }catch (e:Exception){
                    e.printStackTrace()
                }
            }
            R.id.btnPrevious->{
                try {
                    PlayPreviousSong()
                }catch (e:Exception){
                    e.printStackTrace()
                }
            }

            // Repeat and shuffle exclude each other: turning repeat on writes flagShuffle false
            // and resets the shuffle icon; turning it off clears both. The companion flags are
            // updated too, but onCompletion and the Next and Previous logic read the prefs values.
            R.id.btnRepeat->{
                if (!prefs!!.getBoolean("flagRepeat",false)){
                    RepeatBtn!!.setImageResource(R.drawable.repeat_active)
                    ShuffleBtn!!.setImageResource(R.drawable.shuffle)
                    flagRepeat=true
                    val editor =prefs!!.edit()
                    editor.putBoolean("flagRepeat",true)
                    editor.putBoolean("flagShuffle",false)
                    editor.apply()
                    editor.commit()
                }
                else
                {
                    RepeatBtn!!.setImageResource(R.drawable.repeat)
                    ShuffleBtn!!.setImageResource(R.drawable.shuffle)
                    flagRepeat=false
                    val editor =prefs!!.edit()
                    editor.putBoolean("flagRepeat",false)
                    editor.putBoolean("flagShuffle",false)
                    editor.apply()
                    editor.commit()
                }
            }
            // Mirror of the repeat toggle: turning shuffle on clears repeat, and turning it off
            // clears both.
            R.id.btnShuffle->{
                if (!prefs!!.getBoolean("flagShuffle",false)){
                    ShuffleBtn!!.setImageResource(R.drawable.shuffle_active)
                    RepeatBtn!!.setImageResource(R.drawable.repeat)
                    flagShuffle=true
                    val editor =prefs!!.edit()
                    editor.putBoolean("flagShuffle",true)
                    editor.putBoolean("flagRepeat",false)
                    editor.apply()
                    editor.commit()
                }
                else
                {
                    ShuffleBtn!!.setImageResource(R.drawable.shuffle)
                    RepeatBtn!!.setImageResource(R.drawable.repeat)
                    flagShuffle=false
                    val editor =prefs!!.edit()
                    editor.putBoolean("flagShuffle",false)
                    editor.putBoolean("flagRepeat",false)
                    editor.apply()
                    editor.commit()
                }


            }
        }
    }
    /**
     * Advances within the list picked by type, updates the title, saves position or index to
     * prefs, tells the service when "fromplayer" is "yes", and reloads through ResetPlayer when
     * online. The artwork refresh at the end runs even when no move happened.
     */
    fun PlayNextSong(){
        System.out.println(">>>>>>>>>>next type>>>>>>>>>>"+type)
        if (type=="playlist") {
            System.out.println(">>>>>>>>>>playlist>>>>>>>>>")
            // Moves only while not on the last item; at the end of the list Next does nothing,
            // even with shuffle on.
            if (position < (playListArray.size - 1)) {
                // Shuffle picks any index from 0 to size - 1, so it may land behind the current
                // one; e.g. size 5 gives 0 to 4.
                if (prefs!!.getBoolean("flagShuffle",false)){
                    position=GenerateRandomNumber(playListArray.size-1)
                }
                else{
                    position++
                }
                image_url = playListArray[position].album_image
                path = Constants.BASE_URL + playListArray[position].album + playListArray[position].song
                text.setText(playListArray[position].song)
                System.out.println("prefs from player "+prefs+"!!.getString(\"fromplayer\",\"\") ")
                // Only when prefs "fromplayer" is "yes" is the service given NEXT_ACTION with the
                // new position and "fromPlayer" set to "yes".
                if (prefs!!.getString("fromplayer","").equals("yes")) {
                    val intent = Intent(this, ForegroundService::class.java)
                    intent.action = Constants.ACTION.NEXT_ACTION
                    intent.putExtra("position", position)
                    intent.putExtra("fromPlayer", "yes")
                    startService(intent)
                }
                val editor=prefs!!.edit()
                editor.putInt("position",position)
                editor.putString("type",type)
                editor.apply()
                editor.commit()
                // With no connection, position and title are already updated but the player keeps
                // its old source.
                if (CheckInternetConnection.haveNetworkConnection(this@MusicPlayerActivity)) {
                    ResetPlayer().execute(path!!)
                }
            }
        }else if (type=="list"){
            // List tracks share the album and artwork from the launching intent; only the song
            // name changes per item.
            if (position < (arrayList.size - 1)) {
                if (prefs!!.getBoolean("flagShuffle",false)){
                    position=GenerateRandomNumber(arrayList.size-1)
                }
                else{
                    position++
                }
                image_url = intent.getStringExtra("image")
                path = Constants.BASE_URL + intent.getStringExtra("album") +arrayList[position].song
                text.setText(arrayList[position].song)
                if (prefs!!.getString("fromplayer","").equals("yes")) {
                    val intent = Intent(this, ForegroundService::class.java)
                    intent.action = Constants.ACTION.NEXT_ACTION
                    intent.putExtra("position", position)
                    intent.putExtra("fromPlayer", "yes")
                    startService(intent)
                }
                val editor=prefs!!.edit()
                editor.putInt("position",position)
                editor.putString("type",type)
                editor.apply()
                editor.commit()
                if (CheckInternetConnection.haveNetworkConnection(this@MusicPlayerActivity)) {
                    ResetPlayer().execute(path!!)
                }
            }
        }else if (type=="room"){
            // Room mode moves index over Constants.linkshare and sends the service NEXT_ACTION
            // with no position extra, since the slot is saved in prefs under "index".
            if (index < (Constants.linkshare.size - 1)) {
                image_url = ""
                if (prefs!!.getBoolean("flagShuffle",false)){
                    index=GenerateRandomNumber(Constants.linkshare.size-1)
                }
                else{
                    index++
                }
                path = Constants.linkshare[index]
                text.setText(Constants.trackNames[index])
                val editor =prefs!!.edit()
                editor.putString("trackName",Constants.trackNames[index])
                editor.putInt("index",index)
                editor.apply()
                editor.commit()
                if (prefs!!.getString("fromplayer","").equals("yes")) {
                    val intent = Intent(this, ForegroundService::class.java)
                    intent.action = Constants.ACTION.NEXT_ACTION
                    intent.putExtra("fromPlayer", "yes")
                    startService(intent)
                }
                if (CheckInternetConnection.haveNetworkConnection(this@MusicPlayerActivity)) {
                    ResetPlayer().execute(path!!)
                }
            }
        }else if (type=="downloaded"){
            // Downloaded items take path and title from the "file_path" and "file_name" map keys;
            // the local file is loaded with or without a network connection.
            if (position < (downloadedList.size - 1)) {
                if (prefs!!.getBoolean("flagShuffle",false)){
                    position=GenerateRandomNumber(downloadedList.size-1)
                }
                else{
                    position++
                }
                image_url = intent.getStringExtra("image")
                path = downloadedList[position]["file_path"]
                text.setText(downloadedList[position]["file_name"])
                if (prefs!!.getString("fromplayer","").equals("yes")) {
                    val intent = Intent(this, ForegroundService::class.java)
                    intent.action = Constants.ACTION.NEXT_ACTION
                    intent.putExtra("position", position)
                    intent.putExtra("fromPlayer", "yes")
                    startService(intent)
                }
                val editor=prefs!!.edit()
                editor.putInt("position",position)
                editor.putString("type",type)
                editor.apply()
                editor.commit()
                ResetPlayer().execute(path!!)
            }
        }
        // Artwork falls back to the "colored" drawable when image_url is null or empty, which is
        // always the case for room tracks.
        if (image_url!="" && image_url!=null) {
            val transformation=PicassoCircleTransformation()
            Picasso.with(this@MusicPlayerActivity).load(image_url).placeholder(R.drawable.circle)
                    .error(R.drawable.circle).transform(transformation).into(iconImage);
        }else{
            iconImage!!.setImageResource(R.drawable.colored)
        }

    }

    /**
     * Mirror of PlayNextSong for the previous track, with PREV_ACTION sent to the service. Room
     * mode uses index; every other type uses position.
     */
    fun PlayPreviousSong(){
        System.out.println(">>>>>>>>>>previous type>>>>>>>>>>"+type)
        if (type=="room"){
            // Moves back only while above the first slot; at slot 0, Previous does nothing even
            // with shuffle on.
            if (index > 0) {
                image_url = ""
                if (prefs!!.getBoolean("flagShuffle",false)){
                    index=GenerateRandomNumber(Constants.linkshare.size-1)
                }
                else{
                    index--
                }
                path = Constants.linkshare[index]
                text.setText(Constants.trackNames[index])
                val editor =prefs!!.edit()
                editor.putString("trackName",Constants.trackNames[index])
                editor.putInt("index",index)
                editor.apply()
                editor.commit()
                if (prefs!!.getString("fromplayer","").equals("yes")) {
                    val intent = Intent(this, ForegroundService::class.java)
                    intent.action = Constants.ACTION.PREV_ACTION
                    intent.putExtra("fromPlayer", "yes")
                    startService(intent)
                }
                if (CheckInternetConnection.haveNetworkConnection(this@MusicPlayerActivity)) {
                    ResetPlayer().execute(path!!)
                }
            }
        }
       else {
            // The guard is position > 0 for every list type, so shuffle can move backwards only
            // from a non-first item.
            if (position > 0) {
                // The shuffle range follows the active list's size: playlist, downloaded, or
                // arrayList for anything else.
                if (prefs!!.getBoolean("flagShuffle",false)){
                    if (type=="playlist") {
                        position = GenerateRandomNumber(playListArray.size - 1)
                    }
                    else if (type=="downloaded") {
                        position = GenerateRandomNumber(downloadedList.size - 1)
                    }
                    else{
                        position=GenerateRandomNumber(arrayList.size-1)
                    }

                }
                else{
                    position--
                }
                if (type == "playlist") {
                    image_url = playListArray[position].album_image
                    path = Constants.BASE_URL + playListArray[position].album + playListArray[position].song
                    text.setText(playListArray[position].song)
                    val editor=prefs!!.edit()
                    editor.putInt("position",position)
                    editor.putString("type",type)
                    editor.apply()
                    editor.commit()
                    if (prefs!!.getString("fromplayer","").equals("yes")) {
                        val intent = Intent(this, ForegroundService::class.java)
                        intent.action = Constants.ACTION.PREV_ACTION
                        intent.putExtra("position", position)
                        intent.putExtra("fromPlayer", "yes")
                        startService(intent)
                    }
                    if (CheckInternetConnection.haveNetworkConnection(this@MusicPlayerActivity)) {
                        ResetPlayer().execute(path!!)
                    }
                }else if (type=="list"){
                    image_url = intent.getStringExtra("image")
                    path = Constants.BASE_URL + intent.getStringExtra("album") +arrayList[position].song
                    text.setText(arrayList[position].song)
                    val editor=prefs!!.edit()
                    editor.putInt("position",position)
                    editor.putString("type",type)
                    editor.apply()
                    editor.commit()
                    if (prefs!!.getString("fromplayer","").equals("yes")) {
                        val intent = Intent(this, ForegroundService::class.java)
                        intent.action = Constants.ACTION.PREV_ACTION
                        intent.putExtra("position", position)
                        intent.putExtra("fromPlayer", "yes")
                        startService(intent)
                    }
                    if (CheckInternetConnection.haveNetworkConnection(this@MusicPlayerActivity)) {
                        ResetPlayer().execute(path!!)
                    }
                }
                else if (type=="downloaded") {
                    image_url = intent.getStringExtra("image")
                    path = downloadedList[position]["file_path"]
                    text.setText(downloadedList[position]["file_name"])
                    val editor=prefs!!.edit()
                    editor.putInt("position",position)
                    editor.putString("type",type)
                    editor.apply()
                    editor.commit()
                    if (prefs!!.getString("fromplayer","").equals("yes")) {
                        val intent = Intent(this, ForegroundService::class.java)
                        intent.action = Constants.ACTION.PREV_ACTION
                        intent.putExtra("position", position)
                        intent.putExtra("fromPlayer", "yes")
                        startService(intent)
                    }
                    ResetPlayer().execute(path!!)

                }


            }

        }
        if (image_url!="" && image_url!=null) {
            val transformation=PicassoCircleTransformation()
            Picasso.with(this@MusicPlayerActivity).load(image_url).placeholder(R.drawable.circle)
                    .error(R.drawable.circle).transform(transformation).into(iconImage);
        }else{
            iconImage!!.setImageResource(R.drawable.colored)
        }

    }

    /**
     * Sets the stream type, source and a synchronous prepare on the shared player; the player must
     * already be reset, and ResetPlayer.onPreExecute does this before the call.
     */
    @Throws(IOException::class)
    fun ResetMediaPlayer(path: String) {
            mediaPlayer!!.setAudioStreamType(AudioManager.STREAM_MUSIC)
            mediaPlayer!!.setDataSource(path)
            mediaPlayer!!.prepare()
        }



    /**
     * Starts the player once and, while isPlaying stays true, re-posts the same Runnable every
     * 1000 ms to copy the player's position onto the seek bar. Once isPlaying is false the loop
     * stops rescheduling itself.
     */
    fun PlaySong() {
        handler.removeCallbacksAndMessages(null)
        if (firstTimePlay!!) {
            mediaPlayer!!.start()
        } else {
            mediaPlayer!!.start()
        }
        this@MusicPlayerActivity.runOnUiThread(object : Runnable {
            override fun run() {
                if (isPlaying == true) {
                    findViewById<SeekBar>(R.id.seekBar).progress = mediaPlayer!!.currentPosition
                    Log.e("handler", ">>>>>>>>>running>>>>>>>>>")
                    handler.postDelayed(this, 1000)
                }
            }
        })
    }

    /**
     * Shows the elapsed time for a seek-bar value in milliseconds; e.g. 125000 gives 125 s, 2
     * minutes and 5 seconds, shown as "02:05".
     */
    override fun onProgressChanged(p0: SeekBar?, progress: Int, p2: Boolean) {
        val mediaFileLengthInSeconds = progress / 1000
        System.out.println("onProgressChanged >>>>>>"+progress+CheckValueBetweenTwoDigits(mediaFileLengthInSeconds))
        // Below 59 seconds the minutes are fixed at "00"; at 59 the other branch gives the same
        // "00:59".
        if (mediaFileLengthInSeconds < 59) {
            textDuration.text = "00:"+CheckValueBetweenTwoDigits(mediaFileLengthInSeconds)
        } else {
            val mins = mediaFileLengthInSeconds / 60
            textDuration.text = CheckValueBetweenTwoDigits(mins)+
                    ":"+CheckValueBetweenTwoDigits(mediaFileLengthInSeconds - (mins * 60))
        }
    }

    /**
     * Pausing while the thumb is dragged keeps the audio from moving against the user's drag.
     */
    override fun onStartTrackingTouch(p0: SeekBar?) {
        System.out.println("onStartTrackingTouch >>>>>>")
        if (mediaPlayer!!.isPlaying) {
            mediaPlayer!!.pause()
        }
    }

    /**
     * Seeks to the released thumb position, resumes playback, sends TRACK_ACTION to the service,
     * and sets isPlaying so the next Play click pauses.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        System.out.println("onStopTrackingTouch >>>>>>")
        System.out.println("flag>>>>>."+isPlaying)
        if (mediaPlayer !=null) {
            // The seek bar's progress is in milliseconds, which is the unit seekTo takes.
            mediaPlayer!!.seekTo(seekBar!!.progress)
            mediaPlayer!!.start();
            val intent = Intent(this, ForegroundService::class.java)
            intent.action = Constants.ACTION.TRACK_ACTION
            startService(intent)
        }
        btnPlay.setImageResource(R.drawable.pause)
        isPlaying = true
    }

    /**
     * The toolbar up arrow finishes only this activity; the shared player is left as it is.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId==android.R.id.home){
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Pads a number to two digits for the mm:ss labels; e.g. 7 gives "07" and 12 gives "12".
     */
    fun CheckValueBetweenTwoDigits(value: Int) :String{
        return if (value<10){
            "0"+value
        }else
        {
            ""+value
        }
    }
    /**
     * Process-wide state: every instance of this activity, and the inner tasks, share one
     * MediaPlayer, one play flag and one copy of each list, so a new instance resumes or replaces
     * what an earlier one left.
     */
    companion object {
        var PlayBtn: ImageView? = null
        var NextBtn: ImageView? = null
        var PreviousBtn: ImageView? = null
        /**
         * Created once when the class is first used and never replaced; it is reset and
         * re-prepared for each track.
         */
        var mediaPlayer: MediaPlayer? = MediaPlayer()
        /**
         * True while this screen treats audio as playing; it drives the Play toggle and the
         * PlaySong refresh loop.
         */
        var isPlaying: Boolean = false
        var RepeatBtn: ImageView? = null
        var ShuffleBtn: ImageView? = null
        var flagRepeat: Boolean= false
        var flagShuffle:Boolean=false
        /**
         * Filled from DatabaseHelper in playlist mode, from AudioListActivity.array in list mode,
         * and from Utils.downloadList in downloaded mode.
         */
        var playListArray=ArrayList<PlaylistData>()
        var arrayList=ArrayList<CategoryListData>()
        var downloadedList=ArrayList<HashMap<String,String>>();
    }

    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacksAndMessages(null)
        ObservableObject.getInstance().deleteObserver(this)
        if (mediaPlayer!!.isPlaying) {
            if (type=="list") {

            }
        }
    }
    /**
     * Returns a random index from 0 to maxsize inclusive. If it equals the previous pick in
     * selectedNumber it draws once more and keeps that second draw even if it repeats; e.g.
     * maxsize 4 with last pick 2 and a first draw of 2 redraws once from 0 to 4.
     */
    fun GenerateRandomNumber(maxsize:Int):Int{
        val rand = Random()
        var randomNum: Int = rand.nextInt((maxsize - 0) + 1) + 0
        // selectedNumber holds the last pick and starts at 0, so a first draw of 0 is also redrawn
        // once.
        if (selectedNumber == randomNum) {
            randomNum= rand.nextInt((maxsize - 0) + 1) + 0
            selectedNumber = randomNum
        }
        else
        {
            selectedNumber = randomNum
        }
        println("random number >>>>>>>>>>>>> "+selectedNumber)
        return selectedNumber
    }
   /**
    * Scales Math.random() by max and truncates, giving 0 until max; e.g. max 5 gives 0 to 4.
    */
   fun RandomNumber(max: Int): Int {
        return (Math.random() * max).toInt()
    }


    /**
     * Utils.isPause is false while this screen is visible, so ResetPlayer shows and dismisses its
     * buffering dialog only then.
     */
    override fun onResume() {
        super.onResume()
        Utils.isPause=false
        System.out.println(">>>>>>>onPause>>>>>>>>")

    }

    override fun onPause() {
        super.onPause()
        System.out.println(">>>>>>>onPause>>>>>>>>")

    }

    /**
     * Once stopped, Utils.isPause is true and track changes, for example from onCompletion, load
     * with no dialog.
     */
    override fun onStop() {
        super.onStop()
        Utils.isPause=true
        System.out.println(">>>>>>>>>OnStop>>>>>>>>>>")

    }

    /**
     * Only songName and position go into the intent; songDuration is not forwarded.
     */
    fun StartbackgroundMediaPlayer(songName:String,songDuration:String){
        val intent= Intent(this,ForegroundService::class.java)
        // IS_SERVICE_RUNNING is set here before startService, so the first call sends
        // STARTFOREGROUND_ACTION and every later call sends PAUSE_ACTION.
        if (!ForegroundService.IS_SERVICE_RUNNING) {
            intent.action = Constants.ACTION.STARTFOREGROUND_ACTION
            ForegroundService.IS_SERVICE_RUNNING=true
            intent.putExtra("name", songName)
            intent.putExtra("position",position)
            startService(intent)
        }else if (ForegroundService.IS_SERVICE_RUNNING) {
            intent.action = Constants.ACTION.PAUSE_ACTION
            startService(intent)
        }
    }

    override fun onBufferingUpdate(mp: MediaPlayer?, percent: Int) {
        println("buffering>>>>>>>>>>"+percent)
    }

    /**
     * Loads the first track: onPreExecute clears PlaylistFragment.playListData, shows the dialog
     * and resets the player; doInBackground prepares path synchronously; onPostExecute sets the
     * duration and clicks Play.
     */
    private inner class LoadData : AsyncTask<Void, Void, Void>() {
        private var dialog: ProgressDialog? = null
        private var failed = false

        override fun onPreExecute() {
            super.onPreExecute()
            PlaylistFragment.playListData.clear()
            dialog = ProgressDialog.show(this@MusicPlayerActivity, "", "Buffering...")
            mediaPlayer!!.reset()
        }
        /**
         * A failure to set the source or prepare is recorded in failed, and onPostExecute then
         * tells the user instead of starting the player.
         */
        override fun doInBackground(vararg strings: Void): Void? {
            try {
                println("first time path >>>>>>>>$path")
                mediaPlayer!!.setAudioStreamType(AudioManager.STREAM_MUSIC)
                mediaPlayer!!.setDataSource(path)
                mediaPlayer!!.prepare()

            } catch (e: Exception) {
                e.printStackTrace()
                failed = true
            }
            return null
        }

        /**
         * Clicking Play after prepare runs onClick's start branch, which relies on isPlaying being
         * false, as the stop-and-reset in onCreate arranged.
         */
        override fun onPostExecute(result: Void?) {
            super.onPostExecute(result)
            try {
                    dialog!!.dismiss()
                    if (failed) {
                        Toast.makeText(this@MusicPlayerActivity, "Unable to play this song", Toast.LENGTH_SHORT).show()
                        return
                    }
                    // The seek-bar max is reset to the new duration, in milliseconds, before
                    // playback starts.
                    findViewById<SeekBar>(R.id.seekBar).max = mediaPlayer!!.duration
                val mediaFileLengthInSeconds = mediaPlayer!!.duration / 1000
                val mins1 = mediaFileLengthInSeconds / 60
                textFullDuration.text= CheckValueBetweenTwoDigits(mins1)+":"+CheckValueBetweenTwoDigits(mediaFileLengthInSeconds-(mins1*60))
                btnPlay.callOnClick()

            }catch (e:Exception){
                e.printStackTrace()
            }
        }

    }

    /**
     * Swaps the shared player to the path given as the first argument, then starts playback
     * through a Play click; PlayNextSong, PlayPreviousSong and the shuffle paths all use it.
     */
    private inner class ResetPlayer : AsyncTask<String, Void, Void>() {
        private var dialog: ProgressDialog? = null
        private var failed = false

        /**
         * The dialog is created only while the activity is visible, which is why onPostExecute
         * dismisses it under the same Utils.isPause check.
         */
        override fun onPreExecute() {
            super.onPreExecute()
            if (!Utils.isPause) {
                dialog = ProgressDialog.show(this@MusicPlayerActivity, "", "Buffering...")
            }
                mediaPlayer!!.reset()
                findViewById<SeekBar>(R.id.seekBar).progress=0
                // Clearing isPlaying stops the PlaySong refresh loop and makes the later Play click
                // start playback instead of pausing.
                isPlaying=false
        }
        /**
         * Reset happens on the UI thread before this runs, so ResetMediaPlayer always sees an idle
         * player.
         */
        override fun doInBackground(vararg strings: String): Void? {
            try {
                    println("path >>>>>>>>${strings[0]}")
                    ResetMediaPlayer(strings[0])
            } catch (e: Exception) {
                e.printStackTrace()
                failed = true
            }
            return null
        }

        override fun onPostExecute(result: Void?) {
            super.onPostExecute(result)
            try {
                // If Utils.isPause changed between onPreExecute and here, dialog and visibility
                // can disagree; the try block catches a null dialog.
                if (!Utils.isPause) {
                    dialog!!.dismiss()
                }
                if (failed) {
                    btnPlay.setImageResource(R.drawable.play)
                    Toast.makeText(this@MusicPlayerActivity, "Unable to play this song", Toast.LENGTH_SHORT).show()
                    return
                }

                findViewById<SeekBar>(R.id.seekBar).max = mediaPlayer!!.duration
                val mediaFileLengthInSeconds = mediaPlayer!!.duration / 1000
                val mins1 = mediaFileLengthInSeconds / 60
                textFullDuration.text= CheckValueBetweenTwoDigits(mins1)+":"+CheckValueBetweenTwoDigits(mediaFileLengthInSeconds-(mins1*60))
                btnPlay.callOnClick()

            }catch (e:Exception){
                e.printStackTrace()
            }
        }

    }

}
