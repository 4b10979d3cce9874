/*
 * Downloads a Dropbox file described by FileMetadata to a local path on a background thread,
 * streaming through a ProgressOutputStream whose listener writes percentage, size text and status
 * into a DowloadProcess record, stores them in FragmentSetting.dowloadHistory and notifies the
 * record's handler. On success the file goes to the media scanner and is returned. Failures are
 * kept in mException, and onPostExecute routes the error or the file to the Callback on the UI
 * thread. The companion's Gb divisor and formatter are also used by DowloadFileAgain, so changing
 * them alters both tasks' text.
 */
package com.wellanor.leo.flashvideoplayer.DropBox

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.AsyncTask
import android.util.Log

import com.dropbox.core.DbxException
import com.dropbox.core.v2.DbxClientV2
import com.dropbox.core.v2.files.FileMetadata
import com.wellanor.leo.flashvideoplayer.Fragment.FragmentSetting
import com.wellanor.leo.flashvideoplayer.Model.DowloadProcess

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.DecimalFormat
import java.text.NumberFormat

class DowloadFileProgressTask : AsyncTask<FileMetadata, Void, File?> {

    companion object {
        /**
         * 1048576 is 1024 × 1024 bytes, so the quotient is the number of megabytes shown as "Mb".
         */
        val Gb = 1048576.0
        /**
         * One decimal and at least one integer digit: 1572864 bytes becomes "1.5", and 524288
         * bytes becomes "0.5".
         */
        var formatter : NumberFormat =  DecimalFormat("#0.0")
    }
    private var mCallback : Callback? = null
    private var mException : Exception? = null
    private  var  mContext : Context
    private  var mDbxClient : DbxClientV2? = null
    private  var pathLocal : String? =  null
    private var dowload:DowloadProcess? =  null
    constructor (context : Context, dbxClient : DbxClientV2? ,path: String?,dow: DowloadProcess, callback : Callback?): super () {
        this.mDbxClient = dbxClient
        this.mContext = context
        this.mCallback = callback
        this.pathLocal = path
        this.dowload = dow
    }

    interface Callback {
        fun onDownloadComplete(result : File)
        fun onError(e: Exception)
    }

    override fun doInBackground(vararg p0: FileMetadata?): File? {
        try {
            var file = File(pathLocal)
            var outputStream : FileOutputStream? = null
            try {
                outputStream = FileOutputStream(file)

                // The first metadata argument must not be null; its path and revision select the
                // exact version to fetch.
                val downloadBuider =  mDbxClient!!.files().download(p0[0]!!.getPathLower(),p0[0]!!.getRev())
                downloadBuider.download(ProgressOutputStream(downloadBuider
                        .result.size,outputStream,object : ProgressOutputStream.Listener{
                    override fun progress(completed: Long, totalSize: Long) {
                        // 100 × completed is computed in Long before dividing, so 3 of 4 bytes
                        // gives 75, not 0.
                        dowload!!.pro = (100 * (completed)/totalSize).toInt()
                        dowload!!.analyzeDowload =  (formatter.format(completed/Gb).toString() + "Mb/" +  formatter.format(totalSize/Gb).toString() + "Mb")
                        FragmentSetting.dowloadHistory!!.updateAnalyze(dowload!!)

                        // The success state is set from within the listener once the integer
                        // percentage reaches 100.
                        if(dowload!!.pro==100){
                            dowload!!.analyzeDowload = " "
                            dowload!!.status = "success"
                            FragmentSetting.dowloadHistory!!.updateStatusSucess(dowload!!)
                        }
                        if(dowload!!.hander != null){
                            dowload!!.hander!!.sendEmptyMessage(0)
                        }
                    }

                }))


            } catch (e : Exception) {
                // A failure marks the entry "fail"; the file is neither scanned nor returned.
                mException = e
                Log.d("TEST_DOWLOAD", e.toString())
                dowload!!.status = "fail"
                FragmentSetting.dowloadHistory!!.updateStatus(dowload!!)
                return null
            } finally {
                // Runs on success and failure alike, before either return.
                outputStream?.close()
            }
            val scannerIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
            scannerIntent.data = Uri.fromFile(file)
            mContext.sendBroadcast(scannerIntent)
            return file
        } catch (e : DbxException) {
            mException = e
        }catch(e: IOException){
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
