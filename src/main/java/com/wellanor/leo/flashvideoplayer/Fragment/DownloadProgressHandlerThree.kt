package com.wellanor.leo.flashvideoplayer.Fragment

import android.os.Handler
import android.os.Message
import android.view.View
import com.wellanor.leo.flashvideoplayer.Model.DowloadProcess
import kotlin.jvm.internal.Ref

/**
 * Handler() runs handleMessage on the Looper of the creating thread. Create this on the main
 * thread, because it touches views.
 */
internal class DownloadProgressHandlerThree(private val adapter: FragmentProgress.DowloadAdapter, private val fileFolder: Ref.ObjectRef<DowloadProcess>,
                                            private val holder: FragmentProgress.DowloadHoder) : Handler() {
    override fun handleMessage(msg: Message) {
        if (msg != null) {
            when (msg.what) {
                0 -> {
                    if (fileFolder.element.pro < 100) {
                        holder.process!!.setProgress(fileFolder.element.pro)
                    } else {
                        holder.imgSuccess!!.visibility = View.VISIBLE
                        holder.process!!.visibility = View.GONE
                        holder.edit!!.visibility = View.GONE
                    }
                    // Edit mode applies at any progress level and overrides whatever the branch
                    // above just showed.
                    if (adapter.fragment.editList) {
                        holder.imgFail!!.visibility = View.GONE
                        holder.process!!.visibility = View.GONE
                        holder.imgSuccess!!.visibility = View.GONE
                        holder.txtAnalyze!!.text = "Fail"
                        holder.edit!!.visibility = View.VISIBLE
                    }
                    // This is applied to every 0 message, last.
                    holder.txtAnalyze!!.text = fileFolder.element.analyzeDowload
                }
                else -> {}
            }
        }
    }
}
