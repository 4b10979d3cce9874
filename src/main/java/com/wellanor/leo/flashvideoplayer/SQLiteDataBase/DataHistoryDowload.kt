/*
 * Keeps a history of downloads in a one-table SQLite database named history_manager, turning each
 * DowloadProcess into one row and back. SQLiteOpenHelper runs onCreate to build the table when the
 * database is first opened. addHisstory inserts a row, and allHistoryDowload reads every row back.
 * The update methods rewrite chosen columns of the rows whose id matches the download's ID, and
 * getProcessHistory and deleteHistory find or remove rows by that same id.
 */
package com.wellanor.leo.flashvideoplayer.SQLiteDataBase

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log

import com.wellanor.leo.flashvideoplayer.Model.DowloadProcess

import java.util.ArrayList

/**
 * VERSION stays at 1, so the empty onUpgrade has no older schema to convert for databases this
 * helper created.
 */
class DataHistoryDowload(context: Context) : SQLiteOpenHelper(context, Companion.DATABASE_NAME, null, Companion.VERSION) {
    private val ID: String = "id"
    private val NAME_FILE: String = "name_file"
    private val LINKDOWLOAD: String = "link_dowload"
    private val LINKLOCAL: String = "link_local"
    private val SIZE: String = "size"
    private val PROCESS: String = "process"
    private val STATUS: String = "status"
    private val ANALYZE: String = "analyze"
    private val ISDROPBOX: String = "isdropbox"
    private val TABLE_NAME = "history_dowload"
    private val TAG = "DBManager"
    /**
     * This column order fixes the cursor indexes read below: id 0, name_file 1, link_dowload 2,
     * link_local 3, process 4, size 5, status 6, isdropbox 7, analyze 8. No column is a key, so
     * several rows may share an id.
     */
    private val SQLQuery = "CREATE TABLE $TABLE_NAME ($ID INTEGER, $NAME_FILE TEXT, $LINKDOWLOAD TEXT, $LINKLOCAL TEXT, $PROCESS INTEGER, $SIZE INTEGER, $STATUS TEXT, $ISDROPBOX TEXT, $ANALYZE TEXT)"
    var contextData: Context? = null
    private lateinit var context: Context

    /**
     * Left empty because the version has never moved past 1.
     */
    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {

    }

    init {
        this.context = context
        this.contextData = context

        Log.d(TAG, "DBManager: ")
    }

    companion object {
        private val VERSION = 1
        private val DATABASE_NAME = "history_manager"


    }

    /**
     * Called only when the database file does not exist yet. The null check is there because the
     * parameter is declared nullable.
     */
    override fun onCreate(db: SQLiteDatabase?) {
        if (db != null) {
            db.execSQL(SQLQuery)
        }
    }

    //////////////////////////////////////////////////////////////*Add*//////////////////////////////////
    fun addHisstory(dowload: DowloadProcess) {
        val db: SQLiteDatabase = writableDatabase
        val value: ContentValues = ContentValues()
        // The id comes from the caller and is not checked, so a second call with the same ID adds
        // a second row instead of replacing the first.
        value.put(ID, dowload.ID)
        value.put(NAME_FILE, dowload.nameFile)
        value.put(LINKDOWLOAD, dowload.linkDowload)
        value.put(LINKLOCAL, dowload.linkLocal)
        value.put(PROCESS, dowload.pro)
        value.put(SIZE, dowload.size)
        value.put(STATUS, dowload.status)
        value.put(ISDROPBOX, dowload.isDropBox)
        value.put(ANALYZE, dowload.analyzeDowload)
        // The row id returned by insert is not used, and the database is closed right after the
        // write.
        db.insert(TABLE_NAME, null, value)
        db.close()

    }

    ///////////////////////////////////////////////////////////////////*get all*////////////////////////////////////////////////////
    val allHistoryDowload: ArrayList<DowloadProcess> get() {

        var ListHistory: ArrayList<DowloadProcess> = ArrayList<DowloadProcess>()
        var QUyery = "SELECT * FROM $TABLE_NAME"
        var db: SQLiteDatabase = writableDatabase
        val cursor: Cursor = db.rawQuery(QUyery, null)
        // moveToFirst returns false on an empty table, so the loop is skipped and an empty list
        // comes back.
        if (cursor.moveToFirst()) {
            do {
                var history: DowloadProcess = DowloadProcess()
                // Indexes follow the CREATE TABLE order, not the put order in addHisstory. Process
                // is read at 4 and size at 5.
                history.ID = cursor.getInt(0)
                history.nameFile = cursor.getString(1)
                history.linkDowload = cursor.getString(2)
                history.linkLocal = cursor.getString(3)
                history.pro = cursor.getInt(4)
                history.size = cursor.getInt(5)
                history.status = cursor.getString(6)
                history.isDropBox = cursor.getString(7)
                history.analyzeDowload = cursor.getString(8)
                ListHistory.add(history)
            } while (cursor.moveToNext())

        }
        cursor.close()
        db.close()
        return ListHistory
    }

    ////////////////////////////////////////////////////////update///////////////////////////////////////////////////
    fun updateHistory(dowload: DowloadProcess): Int {
        var db = writableDatabase
        var values = ContentValues()
        values.put(PROCESS, dowload.pro)
        // Changes only the process column. The result is the number of rows with a matching id,
        // and 0 if none match.
        return db.update(TABLE_NAME, values, "$ID=?", arrayOf(dowload.ID.toString()))
    }

    fun updateStatus(dowload: DowloadProcess): Int {
        var db = writableDatabase
        var values = ContentValues()
        // Resets progress to 0 together with the new status text.
        values.put(PROCESS, 0)
        values.put(STATUS, dowload.status)

        return db.update(TABLE_NAME, values, "$ID=?", arrayOf(dowload.ID.toString()))

    }

    fun updateStatusSucess(dowload: DowloadProcess): Int {
        var db = writableDatabase
        var values = ContentValues()
        // Sets progress to 100 together with the status text.
        values.put(PROCESS, 100)
        values.put(STATUS, dowload.status)

        return db.update(TABLE_NAME, values, "$ID=?", arrayOf(dowload.ID.toString()))

    }

    fun updateAnalyze(dowload: DowloadProcess): Int {
        var db = writableDatabase
        var values = ContentValues()
        values.put(ANALYZE, dowload.analyzeDowload)

        return db.update(TABLE_NAME, values, "$ID=?", arrayOf(dowload.ID.toString()))

    }

    /**
     * Reads the whole table and compares ids in Kotlin, returning the process of the first
     * matching row in cursor order, or null if none matches. Example: with rows (id 3, process 40)
     * and (id 7, process 90), his.ID = 7 returns 90.
     */
    fun getProcessHistory(his: DowloadProcess): Int? {
        var QUyery = "SELECT * FROM $TABLE_NAME"
        var db: SQLiteDatabase = writableDatabase
        val cursor: Cursor = db.rawQuery(QUyery, null)
        if (cursor.moveToFirst()) {
            do {
                var history: DowloadProcess = DowloadProcess()
                history.ID = cursor.getInt(0)

                history.pro = cursor.getInt(4)
                if (history.ID == his.ID) {
                    // Closes the cursor and the database before the early return, because the
                    // close calls after the loop are skipped on this path.
                    cursor.close()
                    db.close()
                    return history.pro
                }


            } while (cursor.moveToNext())

        }
        cursor.close()
        db.close()
        return null
    }

    ///////////////////////////////////////////delete////////////////
    fun deleteHistory(id: Int): Int {
        var db = writableDatabase
        // Removes every row with this id and returns how many were removed.
        return db.delete(TABLE_NAME, ID + " =?", arrayOf(id.toString()))
    }


}
