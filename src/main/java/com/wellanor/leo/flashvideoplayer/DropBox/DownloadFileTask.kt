/*
 * Downloads one Dropbox file to a local path on a background thread and reports the outcome
 * through Callback. doInBackground streams the revision named by the first FileMetadata into a
 * FileOutputStream at pathLocal, asks the media scanner to index it, and returns the File; a
 * failure is parked in mException instead. onPostExecute then reads that field on the UI thread to
 * choose between onError and onDownloadComplete.
 */
package com.wellanor.leo.flashvideoplayer.DropBox

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.AsyncTask

import com.dropbox.core.DbxException
import com.dropbox.core.v2.DbxClientV2
import com.dropbox.core.v2.files.FileMetadata

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class DownloadFileTask(context: Context, private val mDbxClient: DbxClientV2?, private val pathLocal: String?, private val mCallback: Callback?) : AsyncTask<FileMetadata, Void, File?>() {

    private var mException: Exception? = null
    private val mContext: Context? = context

    interface Callback {
        fun onDownloadComplete(result: File)
        fun onError(e: Exception)
    }

    override fun doInBackground(vararg params: FileMetadata?): File? {
        // Only the first metadata argument is used, so execute must be given at least one, and a
        // null entry fails here.
        val metadata = params[0]!!
        try {
            val path = File(pathLocal)
            var outputStream: FileOutputStream? = null
            try {
                outputStream = FileOutputStream(path)
                mDbxClient!!.files().download(metadata.pathLower, metadata.rev)
                        .download(outputStream)
            } catch (e: Exception) {
                // A download failure is recorded here; the file is neither scanned nor returned.
                mException = e
                return null
            } finally {
                outputStream?.close()
            }
            // Let the media scanner index the downloaded file
            val intent = Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
            intent.data = Uri.fromFile(path)
            mContext!!.sendBroadcast(intent)
            return path
        } catch (e: DbxException) {
            mException = e
        } catch (e: IOException) {
            mException = e
        }
        return null
    }

    override fun onPostExecute(result: File?) {
        super.onPostExecute(result)
        // Runs on the UI thread: a stored failure goes to onError, otherwise the file to onDownloadComplete.
        if (mException != null) {
            mCallback?.onError(mException!!)
        } else if (result != null) {
            mCallback?.onDownloadComplete(result)
        }
    }
}
