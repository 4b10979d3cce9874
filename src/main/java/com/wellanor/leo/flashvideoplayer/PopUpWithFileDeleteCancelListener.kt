/*
 * Leaves the file as it is and finishes the popup when Cancel is chosen.
 */
package com.wellanor.leo.flashvideoplayer

import android.content.DialogInterface

/**
 * Cancel choice that closes the popup without touching the file.
 */
class PopUpWithFileDeleteCancelListener(private val owner: PopUpWithFileDeleteListener) : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface?, i: Int) {
        owner.popUp.finish()
    }
}
