/*
 * Tracks one file's Firebase Storage upload: name, size text, progress starting at 0, an uploaded
 * flag starting false, and its UploadTask, Handler and Thread.
 */
package com.wellanor.leo.flashvideoplayer.Model

import android.os.Handler

import com.google.firebase.storage.UploadTask

class FileAndFolder(name : String, size: String) {
    var nameFile : String? = name
    var sizeFile : String? = size
    var progress : Int = 0
    var path : String? = null
    var taskUpload : UploadTask? = null
    var hander : Handler? = null
    var uploaded : Boolean = false
    var thread : Thread? = null

}
