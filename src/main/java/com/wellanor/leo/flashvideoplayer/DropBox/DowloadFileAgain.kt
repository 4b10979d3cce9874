/*
 * Downloads one stored revision of a Dropbox file, described by a DowloadDropBoxAgain, to a local
 * path on a background thread and reports its progress into a shared DowloadProcess record. The
 * constructor takes the client, the destination path, the record and a callback. doInBackground
 * streams the download through a ProgressOutputStream, whose listener updates the percentage, the
 * size text and the status, saves them through FragmentSetting.dowloadHistory and pings the
 * record's handler. A finished file is announced to the media scanner and returned. onPostExecute
 * then passes either the stored exception or the file to the Callback. The size text uses the
 * formatter and Gb divisor of DowloadFileProgressTask.
 */
package com.wellanor.leo.flashvideoplayer.DropBox

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.AsyncTask
import android.util.Log

import com.dropbox.core.DbxException
import com.dropbox.core.v2.DbxClientV2
import com.wellanor.leo.flashvideoplayer.Fragment.FragmentSetting
import com.wellanor.leo.flashvideoplayer.Model.DowloadDropBoxAgain
import com.wellanor.leo.flashvideoplayer.Model.DowloadProcess

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.DecimalFormat
import java.text.NumberFormat

class DowloadFileAgain : AsyncTask<DowloadDropBoxAgain, Void, File?> {
    companion object {
     var formatter : NumberFormat =  DecimalFormat("#0.00")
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

    /**
     * Only the first argument is read, and it must not be null; the Dropbox client must also be
     * non-null.
     */
    override fun doInBackground(vararg p0: DowloadDropBoxAgain?): File? {
        try {
            var file = File(pathLocal)
            var outputStream : FileOutputStream? = null
            try {
                outputStream = FileOutputStream(file)
                // The download is requested by lower-case path and revision, and the size in the
                // result metadata becomes the total for progress.
                val downloadBuider =  mDbxClient!!.files().download(p0[0]!!.pathLower,p0[0]!!.rev)
                downloadBuider.download(ProgressOutputStream(downloadBuider
                        .result.size,outputStream,object : ProgressOutputStream.Listener{
                    override fun progress(completed: Long, totalSize: Long) {
                        // Long division truncates, so 52428800 of 104857600 bytes gives 50; pro
                        // reaches 100 only when completed equals totalSize.
                        dowload!!.pro = (100 * (completed)/totalSize).toInt()
                        // Dividing by the 1048576.0 divisor gives doubles, so 52428800 of
                        // 104857600 bytes reads "50.0Mb/100.0Mb".
                        dowload!!.analyzeDowload =  (DowloadFileProgressTask.formatter.format(completed/ DowloadFileProgressTask.Gb).toString() + "Mb/" +  DowloadFileProgressTask.formatter.format(totalSize/DowloadFileProgressTask.Gb).toString() + "Mb")
                        FragmentSetting.dowloadHistory!!.updateAnalyze(dowload!!)
                        // Success is recorded inside the progress listener as soon as the count
                        // hits 100, not after download returns.
                        if(dowload!!.pro == 100){
                            dowload!!.status = "success"
                            dowload!!.analyzeDowload = " "
                            FragmentSetting.dowloadHistory!!.updateStatusSucess(dowload!!)
                        }
                        // A record with no handler is still updated; nobody is notified.
                        if(dowload!!.hander != null){
                            dowload!!.hander!!.sendEmptyMessage(0)
                        }
                    }

                }))

            } catch (e : Exception) {
                // Every download failure is stored and logged but not rethrown. It marks the entry
                // "fail", and the file is neither scanned nor returned.
                mException = e
                Log.d("TEST_DOWLOAD", e.toString())
                dowload!!.status = "fail"
                FragmentSetting.dowloadHistory!!.updateStatus(dowload!!)
                return null
            } finally {
                // The stream is closed on both paths, before the early return null takes effect.
                outputStream?.close()
            }
            // Asks the media scanner to index the downloaded file.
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
