/*
 * Stores song entries and playlist names in a local SQLite database with two tables: user, where
 * each row holds album, song, album-song key, image and the folder name that ties it to a
 * playlist, and playlist_table, which holds only names. Each public method opens the database,
 * does one insert, update, delete or query, and closes it before returning, so no connection is
 * held between calls. checkUser matches a playlist name against the folder name stored on song
 * rows.
 */
package com.valtaren.tv.helper

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import com.valtaren.tv.models.PlaylistData
import com.valtaren.tv.playlist.PlaylistModel

/**
 * Passes DATABASE_VERSION to SQLiteOpenHelper, so raising that number makes onUpgrade run on the
 * next open, and onUpgrade wipes both tables.
 */
class DatabaseHelper(context: Context) : SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {


    companion object {
        private var DATABASE_VERSION = 4
        private var DATABASE_NAME = "Playlist.db"
        private var TABLE_PLAYLIST = "playlist_table"
        private var COLUMN_PLAYLIST = "playlist_name"
        /**
         * The playlist table's key column reuses the name user_id, and getPlayLists reads it as
         * the playlist id.
         */
        private var COLUMN_PLAYLIST_ID = "user_id"
        private var TABLE_USER = "user"
        private var COLUMN_USER_ID = "user_id"
        private var COLUMN_USER_ALBUM = "user_album"
        private var COLUMN_USER_ALBUM_SONG = "user_album_song"
        private var COLUMN_USER_ALBUM_IMAGE = "user_album_image"
        private var COLUMN_USER_FOLDER_NAME = "user_folder_name"
        private var COLUMN_USER_SONG = "user_song"
    }

    /**
     * user_id is AUTOINCREMENT, so SQLite assigns it on insert and callers pass that id back to
     * deleteUser and updateUserData.
     */
    private val CREATE_USER_TABLE = "CREATE TABLE " + TABLE_USER + "(" +
            COLUMN_USER_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + COLUMN_USER_ALBUM+ " TEXT," +
            COLUMN_USER_ALBUM_SONG + " TEXT"+","+ COLUMN_USER_ALBUM_IMAGE + " TEXT"+"," +
            COLUMN_USER_FOLDER_NAME + " TEXT"+","+ COLUMN_USER_SONG + " TEXT )"
    private val DROP_USER_TABLE = "DROP TABLE IF EXISTS $TABLE_USER"

    private var CREATE_PLAYLIST_TABLE = "CREATE TABLE " + TABLE_PLAYLIST + " (" + COLUMN_PLAYLIST_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + COLUMN_PLAYLIST + " TEXT )"
    private val DROP_PLAYLIST_TABLE = "DROP TABLE IF EXISTS $TABLE_PLAYLIST"

    /**
     * Runs only when the database file does not exist yet, and creates both tables in one pass.
     */
    override fun onCreate(db: SQLiteDatabase?) {
        db?.execSQL(CREATE_USER_TABLE)
        db?.execSQL(CREATE_PLAYLIST_TABLE)
    }

    /**
     * Any version change drops both tables and recreates them empty, so all stored songs and
     * playlists are lost rather than migrated.
     */
    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        db?.execSQL(DROP_USER_TABLE)
        db?.execSQL(DROP_PLAYLIST_TABLE)
        onCreate(db)
    }

    /**
     * No id is set, so SQLite assigns the next user_id, and the schema has no unique rule, so a
     * repeated album-song and folder pair is inserted again unless the caller first checks
     * checkUser.
     */
    fun addUser(data: PlaylistData) {
        val db = this.writableDatabase
        val values = ContentValues()
        values.put(COLUMN_USER_ALBUM, data.album)
        values.put(COLUMN_USER_SONG, data.song)
        values.put(COLUMN_USER_ALBUM_SONG, data.album_song)
        values.put(COLUMN_USER_ALBUM_IMAGE, data.album_image)
        values.put(COLUMN_USER_FOLDER_NAME, data.folderName)
        db.insert(TABLE_USER, null, values)
        db.close()
    }

    /**
     * Only the name is written, and playlist_table has no uniqueness rule, so the same name can be
     * stored twice.
     */
    fun createPlaylist(data: PlaylistModel){
        val db = writableDatabase
        val values = ContentValues()
        values.put(COLUMN_PLAYLIST,data.playlist)
        db.insert(TABLE_PLAYLIST,null,values)
        close()
    }

    /**
     * Matches on user.id only, so if no row has that id nothing is deleted and no error is raised.
     */
    fun deleteUser(user: PlaylistData) {
        val db = this.writableDatabase
        db.delete(TABLE_USER, COLUMN_USER_ID + " = ?", arrayOf(user.id.toString()))
        db.close()
    }

    /**
     * Overwrites all five text columns of the row whose user_id equals id, which is bound as a
     * selection argument; the id field of userData is not used.
     */
    fun updateUserData(id: String, userData: PlaylistData) {
        val db = this.writableDatabase
        val values = ContentValues()
        values.put(COLUMN_USER_ALBUM, userData.album)
        values.put(COLUMN_USER_SONG, userData.song)
        values.put(COLUMN_USER_ALBUM_SONG, userData.album_song)
        values.put(COLUMN_USER_ALBUM_IMAGE, userData.album_image)
        values.put(COLUMN_USER_FOLDER_NAME, userData.folderName)
        db.update(TABLE_USER, values, COLUMN_USER_ID + " = ?", arrayOf(id))
        db.close()
    }

    /**
     * Empties the user table but leaves playlist_table untouched.
     */
    fun deleteData() {
        val db = this.writableDatabase
        db.delete(TABLE_USER, null, null)
        db.close()
    }

    /**
     * Returns an empty list when the table has no rows, because moveToFirst is then false and the
     * loop body never runs.
     */
    fun getAllUser(): List<PlaylistData> {
        val users = listOf(COLUMN_USER_ID, COLUMN_USER_ALBUM, COLUMN_USER_SONG, COLUMN_USER_ALBUM_SONG, COLUMN_USER_ALBUM_IMAGE, COLUMN_USER_FOLDER_NAME)
        val userList = ArrayList<PlaylistData>()
        val db = this.readableDatabase
        val cursor = db.query(TABLE_USER, users.toTypedArray(), null, null, null, null, null)

        if (cursor.moveToFirst()) {
            do {
                // The PlaylistData arguments are positional (id, album, song, album-song, image,
                // folder name), so reordering them swaps fields; the id is read as text and parsed
                // back to Int.
                val user = PlaylistData(Integer.parseInt(cursor.getString(cursor.getColumnIndex(COLUMN_USER_ID))),
                        cursor.getString(cursor.getColumnIndex(COLUMN_USER_ALBUM)),
                        cursor.getString(cursor.getColumnIndex(COLUMN_USER_SONG)),
                        cursor.getString(cursor.getColumnIndex(COLUMN_USER_ALBUM_SONG)),
                        cursor.getString(cursor.getColumnIndex(COLUMN_USER_ALBUM_IMAGE)),
                        cursor.getString(cursor.getColumnIndex(COLUMN_USER_FOLDER_NAME)))
                userList.add(user)
            } while (cursor.moveToNext())
        }

        cursor.close()
        db.close()
        return userList
    }

    /**
     * No ORDER BY is given, so rows come back in whatever order SQLite returns them.
     */
    fun getPlayLists(): List<PlaylistModel> {
        val playlist = listOf(COLUMN_PLAYLIST_ID, COLUMN_PLAYLIST)
        val pList = ArrayList<PlaylistModel>()
        val db = readableDatabase
        val cursor = db.query(TABLE_PLAYLIST, playlist.toTypedArray(), null, null, null, null, null)
        if (cursor.moveToFirst()) {
            do {
                val p = PlaylistModel(cursor.getInt(cursor.getColumnIndex(COLUMN_PLAYLIST_ID)),
                        cursor.getString(cursor.getColumnIndex(COLUMN_PLAYLIST)))
                pList.add(p)
            } while (cursor.moveToNext())
        }
        cursor.close()
        db.close()
        return pList
    }

    /**
     * Whether the album-song key is stored in the named playlist.
     */
    fun checkUser(song: String,playlistName: String): Boolean {
        val columns = listOf(COLUMN_USER_ID)
        val db = this.readableDatabase
        // Both values must match on the same row, so a song stored under another folder name gives
        // false.
        val selection = COLUMN_USER_ALBUM_SONG + " = ? AND " + COLUMN_USER_FOLDER_NAME + " = ?"
        val selectionArgs = arrayOf(song, playlistName)
        val cursor = db.query(TABLE_USER, columns.toTypedArray(), selection, selectionArgs, null, null, null)
        val cursorCount = cursor.count
        cursor.close()
        db.close()
        // Only the row count matters; the user_id values in the cursor are never read.
        return cursorCount > 0
    }
}
