package com.wellanor.leo.flashvideoplayer

import android.widget.Toast

import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference

// Reports a finished backup once the database record has been written.
class UploadCloudCompletionListener (private val owner: UploadCloudLinkListener): DatabaseReference.CompletionListener{

    override fun onComplete(p0: DatabaseError?, p1: DatabaseReference) {
        // The toast shows only when the write succeeded; a non-null error produces no message at
        // all.
        if (p0 == null)
            Toast.makeText(owner.popUp.applicationContext,
                "Backup complete",
                Toast.LENGTH_SHORT).show()
    }



}
