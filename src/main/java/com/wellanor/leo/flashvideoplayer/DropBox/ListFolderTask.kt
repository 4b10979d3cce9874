/*
 * Runs a Dropbox folder listing on a background thread and reports to a callback on the main
 * thread. doInBackground stores a DbxException instead of throwing it, and onPostExecute reports
 * either that error or the result.
 */
package com.wellanor.leo.flashvideoplayer.DropBox

import android.os.AsyncTask

import com.dropbox.core.DbxException
import com.dropbox.core.v2.DbxClientV2
import com.dropbox.core.v2.files.ListFolderResult

/**
 * Lists one Dropbox folder off the main thread; the result or the failure reaches mCallback on
 * the main thread. An empty path lists the root.
 */
class ListFolderTask(private val mDbxClient: DbxClientV2?, private val mCallback: Callback) : AsyncTask<String, Void, ListFolderResult?>() {

    /**
     * Written on the background thread and read in onPostExecute, which AsyncTask runs after
     * doInBackground returns.
     */
    private var mException: Exception? = null

    interface Callback {
        fun onDataLoaded(result: ListFolderResult)
        fun onError(e: Exception)
    }

    override fun onPostExecute(result: ListFolderResult?) {
        super.onPostExecute(result)
        if (mException != null) {
            mCallback.onError(mException!!)
        } else {
            // Result is non-null here because only a caught DbxException leaves it null, and that
            // case goes to onError.
            mCallback.onDataLoaded(result!!)
        }
    }

    override fun doInBackground(vararg params: String?): ListFolderResult? {
        try {
            // Only the first argument is used as the folder path.
            return mDbxClient!!.files().listFolder(params[0])
        } catch (e: DbxException) {
            mException = e
        }
        return null
    }
}
