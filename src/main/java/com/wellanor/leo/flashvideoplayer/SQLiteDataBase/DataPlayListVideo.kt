/*
 * Stores playlists in their own SQLite database, playlist_manager, with one row per PlayListVideo
 * holding an id, a video count, a title and a list_file text. onCreate builds the table on first
 * open, addPlayList inserts rows, and allPlayList reads them all back. updatePlayList and
 * deletePlayList act on every row whose id matches, since the caller supplies the id and it is not
 * a key.
 */
package com.wellanor.leo.flashvideoplayer.SQLiteDataBase

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log

import com.wellanor.leo.flashvideoplayer.Model.PlayListVideo

import java.util.ArrayList

class DataPlayListVideo(context: Context) : SQLiteOpenHelper(context, Companion.DATABASE_NAME, null, Companion.VERSION) {
    private val ID: String = "id"
    private val SUM_VIDEO: String = "sum_video"
    private val LIST_FILE: String = "list_file"
    private val TITLE_LIST: String = "title_list"
    private val TABLE_NAME = "playlist_video"
    private val TAG = "DBManager"
    /**
     * allPlayList depends on this column order: id 0, sum_video 1, title_list 2, list_file 3.
     */
    private val SQLQuery = "CREATE TABLE $TABLE_NAME ($ID INTEGER, $SUM_VIDEO INTEGER, $TITLE_LIST TEXT, $LIST_FILE TEXT)"
    var contextData: Context? = null
    private lateinit var context: Context


    init {
        this.context = context
        this.contextData = context

        Log.d(TAG, "DBManager: ")
    }

    companion object {
        private val VERSION = 1
        private val DATABASE_NAME = "playlist_manager"
    }

    /**
     * Runs only when the database is first created.
     */
    override fun onCreate(db: SQLiteDatabase?) {
        if (db != null) {
            db.execSQL(SQLQuery)
        }
    }
    //////////////////////////////////////////////////////////////*Add*//////////////////////////////////

    fun addPlayList(playlist: PlayListVideo) {
        val db: SQLiteDatabase = writableDatabase
        val value: ContentValues = ContentValues()
        value.put(ID, playlist.ID)
        // sumVideo is stored as given. Nothing here checks it against the stored videos.
        value.put(SUM_VIDEO, playlist.sumVideo)
        value.put(TITLE_LIST, playlist.title)
        value.put(LIST_FILE, playlist.List_File)
        db.insert(TABLE_NAME, null, value)
        db.close()

    }

    ///////////////////////////////////////////////////////////////////*get all*////////////////////////////////////////////////////
    val allPlayList: ArrayList<PlayListVideo> get() {

        var ListPlayList: ArrayList<PlayListVideo> = ArrayList<PlayListVideo>()
        var QUyery = "SELECT * FROM $TABLE_NAME"
        var db: SQLiteDatabase = writableDatabase
        val cursor: Cursor = db.rawQuery(QUyery, null)
        // On an empty table the loop is skipped and an empty list is returned.
        if (cursor.moveToFirst()) {
            do {
                var playList: PlayListVideo = PlayListVideo()
                playList.ID = cursor.getInt(0)
                playList.sumVideo = cursor.getInt(1)
                playList.title = cursor.getString(2)
                playList.List_File = cursor.getString(3)
                ListPlayList.add(playList)
            } while (cursor.moveToNext())
        }
        cursor.close()
        db.close()
        return ListPlayList
    }

    ////////////////////////////////////////////////////////update///////////////////////////////////////////////////

    fun updatePlayList(playlist: PlayListVideo): Int {
        var db = writableDatabase
        var values = ContentValues()
        // Overwrites the title, count and list_file together. The id is used only in the where
        // clause, so this method cannot change a row's id. The result is the number of rows
        // changed.
        values.put(TITLE_LIST, playlist.title)
        values.put(SUM_VIDEO, playlist.sumVideo)
        values.put(LIST_FILE, playlist.List_File)
        return db.update(TABLE_NAME, values, "$ID=?", arrayOf(playlist.ID.toString()))
    }

    ///////////////////////////////////////////delete////////////////
    fun deletePlayList(id: Int): Int {
        var db = writableDatabase
        // Returns how many rows with this id were removed, and 0 if none matched.
        return db.delete(TABLE_NAME, ID + " =?", arrayOf(id.toString()))
    }

    /**
     * Empty, since VERSION is still 1.
     */
    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {

    }
}
