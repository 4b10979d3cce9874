/*
 * Turns each upload progress event into a whole percentage on fileBackup and signals its handler
 * with message 0.
 */
package com.wellanor.leo.flashvideoplayer

import com.google.firebase.storage.OnProgressListener
import com.google.firebase.storage.UploadTask
import com.wellanor.leo.flashvideoplayer.Model.FileAndFolder

// Updates the backed-up file's progress percentage and notifies its handler.
class UploadProgressListener (private val uploadTask: UploadTask, private val fileBackup: FileAndFolder):OnProgressListener<UploadTask.TaskSnapshot>{

    override fun onProgress(p0: UploadTask.TaskSnapshot?) {
        if(!uploadTask.isCanceled){
            // Multiplying by 100 first keeps precision in integer division, so 512 of 2048 bytes
            // gives 25.
            val progress = 100L * p0!!.bytesTransferred / p0.totalByteCount
            fileBackup.progress = progress.toInt()
            if(fileBackup.hander!=null)
                fileBackup.hander!!.sendEmptyMessage(0)
        }
    }
}
