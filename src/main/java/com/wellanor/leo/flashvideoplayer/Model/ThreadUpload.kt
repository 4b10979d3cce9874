/*
 * Pairs a Firebase Storage UploadTask with an uploaded flag that starts false.
 */
package com.wellanor.leo.flashvideoplayer.Model

import com.google.firebase.storage.UploadTask

class ThreadUpload {
    var uploaded : Boolean = false
    var upload : UploadTask? = null
}
