package com.wellanor.leo.flashvideoplayer

import android.net.Uri

import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.firebase.storage.StorageReference
import com.google.firebase.storage.UploadTask

// Turns a finished upload into a request for the stored file's download link.
class UploadDownloadUrlContinuation (private val childRef: StorageReference):Continuation<UploadTask.TaskSnapshot,Task<Uri>>{

    override fun then(p0: Task<UploadTask.TaskSnapshot>): Task<Uri> {
        // Rethrowing fails the chained task, so no download link is requested when the upload
        // failed.
        if(!p0.isSuccessful){
            throw p0.exception!!
        }
        return childRef.downloadUrl
    }


}
