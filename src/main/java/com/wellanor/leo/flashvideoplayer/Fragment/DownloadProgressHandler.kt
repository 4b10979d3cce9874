/*
 * Updates one download row from the shared DowloadProcess for each message with what 0. Progress
 * below 100 moves the bar, and 100 or more shows the success icon or, in edit mode, the edit
 * control.
 */
package com.wellanor.leo.flashvideoplayer.Fragment

import android.os.Handler
import android.os.Message
import android.view.View
import com.wellanor.leo.flashvideoplayer.Model.DowloadProcess

/**
 * Handler() uses the Looper of the thread that creates it. Create this on the main thread, because
 * it changes views.
 */
internal class DownloadProgressHandler(private val adapter: FragmentProgress.DowloadAdapter, private val fileFolder: DowloadProcess,
                                          private val holder: FragmentProgress.DowloadHoder) : Handler() {
    /**
     * Only what == 0 is handled. Progress is read from the shared DowloadProcess, not from the message,
     * so each message shows the latest value.
     */
    override fun handleMessage(msg: Message) {
        if (msg != null) {
            when (msg.what) {
                0 -> {
                    // For example, pro 42 sets the bar to 42, while pro 100 switches the row to
                    // its finished state.
                    if (fileFolder.pro < 100) {
                        holder.process!!.setProgress(fileFolder.pro)
                    } else {
                        // A finished row hides the bar and the edit control before edit mode is
                        // checked.
                        holder.imgSuccess!!.visibility = View.VISIBLE
                        holder.process!!.visibility = View.GONE
                        holder.edit!!.visibility = View.GONE
                        // Edit mode is checked only after progress reaches 100.
                        if (adapter.fragment.editList) {
                            holder.imgFail!!.visibility = View.GONE
                            holder.process!!.visibility = View.GONE
                            holder.imgSuccess!!.visibility = View.GONE
                            holder.txtAnalyze!!.text = "Fail"
                            holder.edit!!.visibility = View.VISIBLE
                        }
                    }
                    // The analysis text is refreshed on every message, whatever the progress.
                    holder.txtAnalyze!!.text = fileFolder.analyzeDowload
                }
                else -> {}
            }
        }
    }
}
