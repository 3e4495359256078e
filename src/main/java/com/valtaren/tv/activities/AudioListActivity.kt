/*
 * Shows, as a scrolling list, the audio files stored in S3 under the key prefix passed in the
 * launching Intent. onCreate reads the title, prefix and image, then setupPermissions checks
 * storage access. Once access is there, either at once or through onRequestPermissionsResult,
 * initData builds the S3 client and GetFileListTask lists the keys in the background. Its
 * onPostExecute then fills the shared companion array and attaches the adapter on the UI thread. A
 * music icon reopens MusicPlayerActivity for the playing track, using the type and position saved
 * in SharedPreferences. AudioTimer measures one track's length and writes it into its list row.
 */
package com.valtaren.tv.activities

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Color
import android.media.MediaPlayer
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.SimpleAdapter

import com.amazonaws.services.s3.AmazonS3Client
import com.amazonaws.services.s3.model.ListObjectsV2Request
import com.amazonaws.services.s3.model.S3ObjectSummary
import com.valtaren.tv.R
import com.valtaren.tv.adapters.AudioListAdapter
import com.valtaren.tv.helper.CheckInternetConnection
import com.valtaren.tv.helper.Constants
import com.valtaren.tv.helper.Downloader
import com.valtaren.tv.helper.Util
import com.valtaren.tv.helper.Utils
import com.valtaren.tv.interfaces.ChangedListListener
import com.valtaren.tv.models.CategoryListData
import kotlinx.android.synthetic.main.valtaren_tv_layout.*

class AudioListActivity : AppCompatActivity() {
    // Album image taken from the "image" extra; it is handed to every list entry and to the
    // adapter with !!, so it must be set before the listing finishes.
    var image_url: String? = ""
     // S3 key prefix from the "prefix" extra; it serves both as the request prefix and as the text
     // cut off each returned key to get a file name.
     var  prefixs: String?=null
    var bucket_id: String? = null
    private var s3: AmazonS3Client? = null
    private var util: Util? = null
    // One map per listed object, holding only its "key"; created in initData and emptied at the
    // start of every listing run.
    private var transferRecordMaps: ArrayList<HashMap<String, Any>>? = null
    private var simpleAdapter: SimpleAdapter? = null
    var duration = 0
    // Written by AudioTimer; every entry built during a listing copies its current value, so
    // entries listed before any timing run get the empty string.
    var displayDuration = ""
    var test: String? = "audio/093/01 Music file"
    var prefs: SharedPreferences? = null

    lateinit var listener: ChangedListListener

    companion object {
        /**
         * Lives in the companion object, so it outlasts the activity; each listing puts a new list
         * here, so the lists that an earlier screen and the player hold stay as they were.
         * AudioTimer indexes it by row position.
         */
        var array = ArrayList<CategoryListData>()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.valtaren_tv_layout)
        util = Util()

        setSupportActionBar(findViewById(R.id.toolbar))
        // setSupportActionBar just above is what makes supportActionBar non-null for these !!
        // calls.
        supportActionBar!!.title = intent.getStringExtra("name")
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        toolbar!!.setBackgroundColor(Color.parseColor("#EBBC69"))
        toolbar!!.setTitleTextColor(Color.WHITE)
        // These preferences supply the "type", "position" and "index" keys read by the icon's
        // click handler.
        prefs = getSharedPreferences("Prefs", Context.MODE_PRIVATE)

        // reopens the player for whatever is currently playing
        imageMusic.setOnClickListener {
            // isRunning returns a nullable Boolean forced with !!; the click does nothing unless a
            // track is playing.
            if (Constants.isRunning!!) {
                val intent = Intent(this, MusicPlayerActivity::class.java)
                intent.putExtra("type", "default")
                intent.putExtra("position", prefs!!.getInt("position", 0))
                // The saved type decides which list the saved position indexes. "playlist" uses
                // playListArray, "list" uses arrayList, "room" uses trackNames, and "downloaded"
                // uses the "file_name" of a downloadList map; any other type starts the player
                // with only type and position.
                if (prefs!!.getString("type", "") == "playlist") {
                    intent.putExtra(
                        "album",
                        MusicPlayerActivity.playListArray.get(prefs!!.getInt("position", 0)).album
                    )
                    intent.putExtra(
                        "audio_name",
                        MusicPlayerActivity.playListArray.get(prefs!!.getInt("position", 0)).song
                    )
                    intent.putExtra(
                        "image",
                        MusicPlayerActivity.playListArray.get(prefs!!.getInt("position", 0)).album_image
                    )
                } else if (prefs!!.getString("type", "") == "list") {
                    intent.putExtra(
                        "audio_name",
                        MusicPlayerActivity.arrayList.get(prefs!!.getInt("position", 0)).song
                    )
                    intent.putExtra(
                        "album",
                        MusicPlayerActivity.arrayList.get(prefs!!.getInt("position", 0)).album
                    )
                    intent.putExtra(
                        "image",
                        MusicPlayerActivity.arrayList.get(prefs!!.getInt("position", 0)).album_image
                    )
                } else if (prefs!!.getString("type", "") == "room") {
                    // The room case reads the "index" key rather than "position".
                    intent.putExtra("audio_name", Constants.trackNames[prefs!!.getInt("index", 0)])
                    intent.putExtra("image", "")
                } else if (prefs!!.getString("type", "") == "downloaded") {
                    intent.putExtra(
                        "audio_name",
                        Utils.downloadList[prefs!!.getInt("position", 0)]["file_name"]
                    )
                    intent.putExtra("image", "")
                }
                startActivity(intent)
            }
        }
        // The adapter is attached later, once GetFileListTask has built the entries.
        recycler_views!!.layoutManager = LinearLayoutManager(this)
        recycler_views!!.setHasFixedSize(true)

        image_url = intent.getStringExtra("image")
        prefixs = intent.getStringExtra("prefix")
        println(">>>>>>>>>>>>>>>>>>>>>prefix>>>>>>>>>>>>>>>>>$prefixs")

        // Runs last because it may start the listing at once, and the listing needs prefixs and
        // image_url already read.
        setupPermissions()
    }


    fun DownloadSong() {
        // trim drops every character at or below a space from both ends before the URL goes to
        // Downloader.
        val url =
            "https://s3.amazonaws.com/example-website-bucket/audio/b02/04 BANA MAST FAKIRI.mp3"
                .trim { it <= ' ' }
        Downloader(this).execute(url)

    }

    override fun onResume() {
        super.onResume()
        // Checked on every resume so the icon reflects playback state after returning from the
        // player.
        if (Constants.isRunning!!) {
            imageMusic.visibility = View.VISIBLE
        } else {
            imageMusic.visibility = View.GONE
        }

    }

    private fun initData() {
        // Must run before GetFileListTask, which uses s3 and transferRecordMaps; the endpoint is
        // set on the client before any request is made.
        s3 = util!!.getS3Client(this)
        s3!!.setEndpoint("s3.ap-south-1.amazonaws.com")
        transferRecordMaps = ArrayList()
    }

    private fun setupPermissions() {
        val permission = ContextCompat.checkSelfPermission(
            this,
            android.Manifest.permission.READ_EXTERNAL_STORAGE
        )
        val permission2 = ContextCompat.checkSelfPermission(
            this,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        // The explanation dialog appears only when neither permission is granted; otherwise
        // initialisation and the listing start right away.
        if (permission != PackageManager.PERMISSION_GRANTED && permission2 != PackageManager.PERMISSION_GRANTED) {
            Log.i("", "Permission to record denied")

            // alert dialog for access permission
            val dialog = AlertDialog.Builder(this@AudioListActivity)
            dialog.setTitle("General Instruction")
            dialog.setCancelable(false)
            dialog.setMessage("Storage permission is necessary because downloading an audio requires so and helps in handling image loading and therefore faster loading of pages.")
            // Grant closes the dialog and asks the system; the answer comes back in
            // onRequestPermissionsResult. Cancel leaves the list empty.
            dialog.setPositiveButton("Grant") { dialog, which ->
                dialog.cancel()
                makeRequest()
            }

            dialog.setNegativeButton(
                "Cancel"
            ) { dialog, which -> dialog.cancel() }
            dialog.show()
        } else {
            initData()
            if (CheckInternetConnection.haveNetworkConnection(this@AudioListActivity)) {
                GetFileListTask().execute()
            } else {
                Utils.ShowInternetDialog(this)
            }
        }
    }




    private fun makeRequest() {
        // Request code 12 must match the branch in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(
            this,
            arrayOf(
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE
            ),
            12
        )
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        when (requestCode) {
            12 -> {
                // On grant this repeats the same sequence as the direct path in setupPermissions:
                // initData, then the listing or the no-network dialog.
                if (grantResults.size == 0 || (grantResults[0] != PackageManager.PERMISSION_GRANTED && grantResults[1] != PackageManager.PERMISSION_GRANTED)) {
                    Log.i("", "Permission has been denied by user")
                } else {
                    initData()
                    if (CheckInternetConnection.haveNetworkConnection(this@AudioListActivity)) {
                        GetFileListTask().execute()
                    } else {
                        Utils.ShowInternetDialog(this)
                    }
                    Log.i("", "Permission has been granted by user")
                }
            }
        }
    }



    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // The toolbar's up arrow closes the activity; the item is still passed to super.
        if (item?.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    private inner class GetFileListTask : AsyncTask<Void?, Void?, Void?>() {
        private var dialog: ProgressDialog? = null
        private var s3ObjList: List<S3ObjectSummary>? = null
        override fun onPreExecute() {
            // Runs on the UI thread and starts from empty results so that a repeated listing does
            // not duplicate rows.
            transferRecordMaps?.clear()
            array = ArrayList()
            dialog = ProgressDialog.show(
                this@AudioListActivity,
                "",
                "Please Wait..."
            )
        }

        override fun doInBackground(vararg params: Void?): Void? {
            try {
                Log.e("prefix>", ">>>>>>>>>>" + prefixs)
                val listObjectsRequest = ListObjectsV2Request()
                listObjectsRequest.bucketName = "example-audio"
                // S3 returns at most 1000 keys in a single ListObjectsV2 response, so the request
                // is sent again with the continuation token until the listing is complete.
                listObjectsRequest.setMaxKeys(1000000)
                listObjectsRequest.setPrefix(prefixs)
                Log.e(
                    "param>",
                    ">>>>>>>>>>" + listObjectsRequest.bucketName + ">>>>>>>." + listObjectsRequest.maxKeys
                )
                // If this throws, s3ObjList stays null; the !! in onPostExecute then fails and the
                // user sees the server error dialog.
                var listing = s3!!.listObjectsV2(listObjectsRequest)
                val summaries = ArrayList(listing.objectSummaries)
                while (listing.isTruncated) {
                    listObjectsRequest.continuationToken = listing.nextContinuationToken
                    listing = s3!!.listObjectsV2(listObjectsRequest)
                    summaries.addAll(listing.objectSummaries)
                }
                s3ObjList = summaries
                Log.e("s3ObjList", ">>>>>>>>>>" + s3ObjList!!.toString())
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return null
        }

        override fun onPostExecute(result: Void?) {
            dialog!!.dismiss()
            println("records >>>>>>>>" + transferRecordMaps.toString())
            try {
                // Each summary contributes only its key; size, dates and other metadata are
                // dropped.
                for (summary in s3ObjList!!) {
                    val fileMap = HashMap<String, Any>()
                    val key = summary.key
                    fileMap["key"] = key
                    transferRecordMaps!!.add(fileMap)
                }
                if (transferRecordMaps!!.size > 0) {
                    for (i in transferRecordMaps!!.indices) {
                        Log.d(
                            "AAAA>>>>>>>>>>>",
                        transferRecordMaps!![i]["key"].toString() + "<_____>" + prefixs
                        )

                        // Keys that name nothing after the prefix are skipped. For prefix
                        // "music/a/", the folder key "music/a/" is dropped, while
                        // "music/a/track.mp3" is kept with the name "track.mp3" after
                        // substringAfterLast.
                        if (transferRecordMaps!![i]["key"].toString().substringAfterLast(prefixs.toString()).isNotEmpty()) {
                            // Arguments are the prefix, the file name, the album image and the
                            // current displayDuration text.
                            array.add(CategoryListData(
                                prefixs.toString(),
                                transferRecordMaps!![i]["key"]!!.toString().substringAfterLast(prefixs.toString()),
                                image_url!!,
                                displayDuration
                            ))

                        }
                    }
                    // The adapter gets the same array instance, so the in-place updates AudioTimer
                    // makes show up once it calls notifyItemChanged. The "downloading_folder"
                    // extra is passed straight through.
                    recycler_views!!.adapter = AudioListAdapter(
                        array,
                        prefixs!!.toString(),
                        image_url!!,
                        this@AudioListActivity,
                        intent.getStringExtra("downloading_folder")
                    )
                    // Reached when objects exist but every key was the prefix itself.
                    if (array.size == 0) {
                        Utils.ShowDialog(this@AudioListActivity, "No record found")
                    }
                    println("response album tracks >>>>>>>>$array")
                } else {
                    Utils.ShowDialog(this@AudioListActivity, "No record found")
                }
            } catch (e: Exception) {
                // Catches any failure here, including a null s3ObjList after a failed request.
                Utils.ShowDialog(this@AudioListActivity, "Server error.Please try again")
            }
        }
    }


    // Takes five string parameters in this order: album, song, image, media URL and row position.
    // If parsing fails, the fields not yet read keep their defaults, so position stays 0.
    private inner class AudioTimer : AsyncTask<String, Void?, Void?>() {
        private var dialog: ProgressDialog? = null
        var album = ""
        var song = ""
        var img = ""
        var url = ""
        var position = 0
        override fun onPreExecute() {
            dialog = ProgressDialog.show(
                this@AudioListActivity,
                "",
                "Please Wait..."
            )
        }

        override fun doInBackground(vararg params: String): Void? {
            try {
                album = params.get(0)
                song = params.get(1)
                img = params.get(2)
                url = params.get(3)
                position = Integer.parseInt(params.get(4))


            } catch (e: Exception) {
                e.printStackTrace()
            }
            return null
        }

        override fun onPostExecute(result: Void?) {
            dialog!!.dismiss()

            try {

                // MediaPlayer.create prepares the source synchronously. A null result fails the
                // non-null assignment, which lands in the catch and leaves the row unchanged.
                val mp: MediaPlayer =
                    MediaPlayer.create(this@AudioListActivity, Uri.parse(url.toString()))
                duration = mp.duration
                // Milliseconds to whole seconds. For example, 185432 ms becomes 185 s, which gives
                // 3 minutes and 5 seconds and the text "03:05".
                duration /= 1000
                val minutes = duration / 60
                val seconds = duration - minutes * 60
                displayDuration = CheckValueBetweenTwoDigits(minutes)
                    .toString() + ":" + CheckValueBetweenTwoDigits(seconds)
                Log.e(
                    "time",
                    CheckValueBetweenTwoDigits(minutes).toString() + ":" + CheckValueBetweenTwoDigits(
                        seconds
                    )
                )


                // position must index the same row in both array and the adapter for the right
                // line to refresh.
                array[position].duration = displayDuration
                recycler_views.getAdapter()!!.notifyItemChanged(position);

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }


    // Pads to two digits: 5 gives "05", and 42 stays "42".
    fun CheckValueBetweenTwoDigits(value: Int): String {
        return if (value < 10) "0$value" else "" + value
    }




}
