/*
 * Restarts a download when a row's retry control is clicked. It resets the shared DowloadProcess
 * and saves that reset through dowloadHistory, shows the progress bar, then installs a new Handler
 * on fileFolder.hander that moves this holder's views on each what 0 message. Last, it starts the
 * transfer and thumbnail load from Dropbox or Firebase, depending on isDropBox. The handler must
 * be in place before the download begins, since the download posts progress through it.
 */
package com.wellanor.leo.flashvideoplayer.Fragment

import android.os.AsyncTask
import android.os.Build
import android.os.Handler
import android.os.Message
import android.view.View

import com.wellanor.leo.flashvideoplayer.DropBox.FileThumbnailRequestHandlerDowloadAgain
import com.wellanor.leo.flashvideoplayer.DropBox.PicassoClient
import com.wellanor.leo.flashvideoplayer.Firebase.getthumnail
import com.wellanor.leo.flashvideoplayer.Model.DowloadProcess
import com.wellanor.leo.flashvideoplayer.R

/**
 * Restarts the download for one row. The listener and the handler closures all read the same
 * DowloadProcess.
 */
class DownloadRetryClickListener(private val adapter: FragmentProgress.DowloadAdapter, private val fileFolder: DowloadProcess, private val holder: FragmentProgress.DowloadHoder) : View.OnClickListener {


    override fun onClick(v: View?) {

        // Progress, status and analysis text are reset and saved before the handler is installed
        // and the download starts, so the row restarts from 0.
        fileFolder.pro = 0
        // The "dowloadAgain" status is written to the history store just below, together with the
        // cleared analysis text.
        fileFolder.status="dowloadAgain"

        fileFolder.analyzeDowload = ""

        // updateStatus and updateAnalyze write the reset values so the stored record matches the
        // row.
        adapter.fragment.dowloadHistory!!.updateStatus(fileFolder)

        adapter.fragment.dowloadHistory!!.updateAnalyze(fileFolder)

        // The row shows the progress bar only, as at the start of a fresh download.
        holder.imgFail!!.visibility = View.GONE
        holder.process!!.visibility = View.VISIBLE
        holder.imgSuccess!!.visibility = View.GONE


        // new Handler
        if (fileFolder.hander == null) {
            // Handler() with no looper binds to the thread running onClick, so handleMessage
            // updates the views on that thread. Only what == 0 is acted on. A pro of 100 or more
            // counts as finished.
            fileFolder.hander = object : Handler() {
                // Reads pro from fileFolder rather than from the message, so each message shows
                // the latest value.
                override fun handleMessage(msg: Message) {

                    if (msg != null) {
                        if (msg.what == 0) {
                            if (fileFolder.pro < 100) {
                                holder.process!!.progress = fileFolder.pro

                            } else {
                                // Unlike the replacement handler below, this one also hides the
                                // fail icon when finished.
                                holder.imgSuccess!!.visibility = View.VISIBLE
                                holder.process!!.visibility = View.GONE
                                holder.imgFail!!.visibility = View.GONE
                                holder.edit!!.visibility = View.GONE
                                // Edit mode, checked only once finished, hides every status view
                                // and shows the edit control.
                                if (adapter.fragment.editList) {
                                    holder.imgFail!!.visibility = View.GONE
                                    holder.process!!.visibility = View.GONE
                                    holder.imgSuccess!!.visibility = View.GONE
                                    holder.txtAnalyze!!.text="Fail"
                                    holder.edit!!.visibility = View.VISIBLE
                                }

                            }
                            // Refreshed on every what 0 message, after the progress branch.
                            holder.txtAnalyze!!.text = fileFolder.analyzeDowload


                        }
                    }
                }
            }
        } else {
            // The existing handler is replaced, not reused, so later progress messages reach this
            // holder's views.
            fileFolder.hander = object : Handler() {
                // Same handling as above, except the fail icon is not touched when the download
                // finishes.
                override fun handleMessage(msg: Message) {

                    if (msg != null) {
                        if (msg.what == 0) {
                            if (fileFolder.pro < 100) {
                                holder.process!!.progress = fileFolder.pro

                            } else {
                                holder.imgSuccess!!.visibility = View.VISIBLE
                                holder.process!!.visibility = View.GONE
                                holder.edit!!.visibility = View.GONE
                                if (adapter.fragment.editList) {
                                    holder.imgFail!!.visibility = View.GONE
                                    holder.process!!.visibility = View.GONE
                                    holder.imgSuccess!!.visibility = View.GONE
                                    holder.txtAnalyze!!.text="Fail"
                                    holder.edit!!.visibility = View.VISIBLE
                                }

                            }

                            // Refreshed on every what 0 message.
                            holder.txtAnalyze!!.text = fileFolder.analyzeDowload

                        }
                    }

                }
            }
        }


        // isDropBox is a string flag. Only the exact value "true" takes the Dropbox path, and
        // anything else, including null, goes to Firebase.
        if (fileFolder.isDropBox == "true") {
            //dowload dropbox

            // start progress
            adapter.fragment.DowloadAgain(fileFolder)

            // The Picasso built for this client is stored in the shared FragmentProgress.mPicasso,
            // replacing any earlier instance.
            PicassoClient.createPicasso(adapter.fragment.activity!!, fileFolder.dbxClientV2!!)

            // The new instance is kept in FragmentProgress.mPicasso for later loads.
            FragmentProgress.mPicasso = PicassoClient.picasso
            // The thumbnail URI uses the stored lower-case path; folder_ic serves as both
            // placeholder and error image.
            FragmentProgress.mPicasso!!.load(FileThumbnailRequestHandlerDowloadAgain.buildPicassoUri(fileFolder.pathLower.toString()))
                    .placeholder(R.drawable.folder_ic).error(R.drawable.folder_ic)
                    .into(holder.thumnail)

        } else {
            //  dowload firebase

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // From Honeycomb on, execute() runs AsyncTasks one at a time. The thread pool lets
                // this thumbnail load run alongside other tasks.
                getthumnail(holder.thumnail!!).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, fileFolder.linkDowload!!)
            } else {
                // The download link is the only argument; the task loads the thumbnail into
                // holder.thumnail.
                getthumnail(holder.thumnail!!).execute(fileFolder.linkDowload!!)
            }

            // start progress
            adapter.fragment.dowloadFileInFirebase(fileFolder, holder.thumnail!!)

        }
    }
}
