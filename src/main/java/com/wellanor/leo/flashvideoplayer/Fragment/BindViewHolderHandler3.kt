package com.wellanor.leo.flashvideoplayer.Fragment

import android.os.Handler
import android.os.Message
import android.view.View
import com.wellanor.leo.flashvideoplayer.Model.DowloadProcess
import kotlin.jvm.internal.Ref

/**
 * Progress handler bound to one row's views. Only what == 0 is handled.
 */
class BindViewHolderHandler3(private val adapter:FragmentProgress.DowloadAdapter,private val fileFolder: Ref.ObjectRef<DowloadProcess>,private val holder: FragmentProgress.DowloadHoder):Handler() {

    override fun handleMessage(msg: Message) {

        if(msg!=null){
            if (msg.what == 0) {
                // A pro below 100 moves the bar. At 100 or more the bar and edit control hide and
                // success shows. imgFail is changed only when editList is set.
                if (fileFolder.element.pro < 100) {
                    holder.process!!.progress = fileFolder.element.pro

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

                holder.txtAnalyze!!.text = fileFolder.element.analyzeDowload

            }
        }

    }
}
