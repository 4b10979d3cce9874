/*
 * Stores videos in a SQLite database named video_manager, one row per VideoPlayer with an id, an
 * id_playlist number and a path. Membership in a playlist is only that number.
 * getAllVideoByIDPlayList returns the rows that carry it, and deleteVideoByIDPlayList removes
 * them. The remaining methods insert, read, rewrite or delete videos by their own id, which is
 * caller-supplied and not a key.
 */
package com.wellanor.leo.flashvideoplayer.SQLiteDataBase

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log

import com.wellanor.leo.flashvideoplayer.Model.VideoPlayer

import java.util.ArrayList

class DataVideo(context: Context) : SQLiteOpenHelper(context, Companion.DATABASE_NAME, null, Companion.VERSION) {
    private val ID: String = "id"
    private val IDPLAYLIST : String ="id_playlist"
    private val PATH: String = "path"
    private val TABLE_NAME = "video"
    private val TAG = "DBManager"
    /**
     * The cursor indexes below depend on this order: id 0, id_playlist 1, path 2.
     */
    private val SQLQuery = "CREATE TABLE $TABLE_NAME ($ID INTEGER, $IDPLAYLIST INTEGER, $PATH TEXT)"
    var contextData: Context? = null
    private lateinit var context: Context


    init {
        this.context = context
        this.contextData = context

        Log.d(TAG, "DBManager: ")
    }

    companion object {
        private val VERSION = 1
        private val DATABASE_NAME = "video_manager"
    }

    override fun onCreate(db: SQLiteDatabase?) {
        if (db != null) {
            db.execSQL(SQLQuery)
        }
    }
    //////////////////////////////////////////////////////////////*Add*//////////////////////////////////

    fun addVideo(video: VideoPlayer) {
        val db: SQLiteDatabase = writableDatabase
        val value: ContentValues = ContentValues()
        value.put(ID, video.ID)
        // The playlist number is stored as given. No check is made that a playlist with that id
        // exists.
        value.put(IDPLAYLIST, video.ID_PLAY_LIST)
        value.put(PATH, video.path)
        db.insert(TABLE_NAME, null, value)
        db.close()

    }

    ///////////////////////////////////////////////////////////////////*get all*////////////////////////////////////////////////////
    val allVideo: ArrayList<VideoPlayer> get() {

        var ListVideo: ArrayList<VideoPlayer> = ArrayList<VideoPlayer>()
        var QUyery = "SELECT * FROM $TABLE_NAME"
        var db: SQLiteDatabase = writableDatabase
        val cursor: Cursor = db.rawQuery(QUyery, null)
        // On an empty table the loop is skipped and an empty list is returned.
        if (cursor.moveToFirst()) {
            do {
                var video: VideoPlayer = VideoPlayer()
                video.ID = cursor.getInt(0)
                video.ID_PLAY_LIST = cursor.getInt(1)
                video.path = cursor.getString(2)
                ListVideo.add(video)
            } while (cursor.moveToNext())
        }
        cursor.close()
        db.close()
        return ListVideo
    }
    /**
     * The parameter ID shadows the private column-name field ID, so inside this method ID is the
     * playlist number being matched, not the string "id". The method reads every row and keeps the
     * matches. Example: rows with id_playlist 2, 5, 2 and ID = 2 give the first and third rows.
     */
    fun getAllVideoByIDPlayList(ID: Int): ArrayList<VideoPlayer> {
        var list: ArrayList<VideoPlayer> = ArrayList<VideoPlayer>()
        var QUyery = "SELECT * FROM $TABLE_NAME"
        var db: SQLiteDatabase = writableDatabase
        val cursor: Cursor = db.rawQuery(QUyery, null)
        if (cursor.moveToFirst()) {
            do {
                var video: VideoPlayer = VideoPlayer()
                video.ID = cursor.getInt(0)
                video.ID_PLAY_LIST = cursor.getInt(1)
                video.path = cursor.getString(2)
                // Rows with any other playlist number are dropped. If nothing matches, an empty
                // list is returned.
                if (video.ID_PLAY_LIST==ID){
                    list.add(video)
                }

            } while (cursor.moveToNext())
        }
        cursor.close()
        db.close()
        return list
    }



    ////////////////////////////////////////////////////////update///////////////////////////////////////////////////

    fun updatevideo(video: VideoPlayer): Int {
        var db = writableDatabase
        var values = ContentValues()
        // The id is written back with the same value used in the where clause, so the row keeps
        // its id. Only id_playlist and path can actually change.
        values.put(ID, video.ID)
        values.put(IDPLAYLIST, video.ID_PLAY_LIST)
        values.put(PATH, video.path)
        return db.update(TABLE_NAME, values, "$ID=?", arrayOf(video.ID.toString()))
    }

    ///////////////////////////////////////////delete////////////////
    fun deleteVideo(id: Int): Int {
        var db = writableDatabase
        // Deletes by the video's own id and returns the count removed.
        return db.delete(TABLE_NAME, ID + " =?", arrayOf(id.toString()))
    }
    fun deleteVideoByIDPlayList(id: Int): Int {
        var db = writableDatabase
        // Matches on id_playlist, so every video of that playlist is removed in one call. The
        // result is the number of rows deleted.
        return db.delete(TABLE_NAME, IDPLAYLIST + " =?", arrayOf(id.toString()))
    }

    /**
     * Empty, since VERSION is still 1.
     */
    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {

    }
}
