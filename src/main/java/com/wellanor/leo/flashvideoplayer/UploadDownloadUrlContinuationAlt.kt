package com.wellanor.leo.flashvideoplayer

import android.net.Uri

import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.firebase.storage.StorageReference
import com.google.firebase.storage.UploadTask

import kotlin.jvm.internal.Ref

// Turns a finished upload into a request for the stored file's download link.
class UploadDownloadUrlContinuationAlt (private val riversRef: Ref.ObjectRef<*>):Continuation<UploadTask.TaskSnapshot,Task<Uri>>{

    override fun then(p0: Task<UploadTask.TaskSnapshot>): Task<Uri> {
        // Throwing the upload's exception fails the next task, so a failed upload never asks for a
        // download link.
        if(!p0.isSuccessful){
            throw p0.exception!!
        }
        return (riversRef.element as StorageReference).downloadUrl
    }


}
