/*
 * Updates one download row from the shared DowloadProcess each time a message with what 0 arrives.
 * Below 100 it moves the progress bar; at 100 or more it shows the success icon. Unlike
 * DownloadProgressHandler, edit mode is applied at any progress and replaces the row with the edit
 * control.
 */
package com.wellanor.leo.flashvideoplayer.Fragment

import android.os.Handler
import android.os.Message
import android.view.View
import com.wellanor.leo.flashvideoplayer.Model.DowloadProcess

/**
 * Handler() uses the Looper of the creating thread. Build this on the main thread, because it
 * updates views.
 */
internal class DownloadProgressEditListHandler(private val adapter: FragmentProgress.DowloadAdapter, private val fileFolder: DowloadProcess,
                                          private val holder: FragmentProgress.DowloadHoder) : Handler() {
    override fun handleMessage(msg: Message) {
        if (msg != null) {
            when (msg.what) {
                0 -> {
                    // pro below 100 only moves the bar; 100 or more hides the bar and the edit
                    // control and shows the success icon.
                    if (fileFolder.pro < 100) {
                        holder.process!!.setProgress(fileFolder.pro)
                    } else {
                        holder.imgSuccess!!.visibility = View.VISIBLE
                        holder.process!!.visibility = View.GONE
                        holder.edit!!.visibility = View.GONE

                    }
                    // Edit mode is checked at any progress, after the branch above. It overrides
                    // both the progress bar and the success icon set there.
                    if (adapter.fragment.editList) {
                        // In edit mode every status view is hidden and only the edit control stays
                        // visible.
                        holder.imgFail!!.visibility = View.GONE
                        holder.process!!.visibility = View.GONE
                        holder.imgSuccess!!.visibility = View.GONE
                        holder.txtAnalyze!!.text = "Fail"
                        holder.edit!!.visibility = View.VISIBLE
                    }
                    // This is set for every 0 message, after the edit-mode block.
                    holder.txtAnalyze!!.text = fileFolder.analyzeDowload
                }
                else -> {}
            }
        }
    }
}
