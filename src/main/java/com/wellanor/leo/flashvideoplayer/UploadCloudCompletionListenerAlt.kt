package com.wellanor.leo.flashvideoplayer

import android.widget.Toast

import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference

// Reports a finished backup, or its failure, once the database record write has completed.
class UploadCloudCompletionListenerAlt (private val owner: UploadCloudLinkListenerAlt): DatabaseReference.CompletionListener{

    override fun onComplete(p0: DatabaseError?, p1: DatabaseReference) {
        if (p0 == null)
            Toast.makeText(owner.popUp.applicationContext,
                "Backup complete",
                Toast.LENGTH_SHORT).show()
        else
            Toast.makeText(owner.popUp.applicationContext,
                "Backup into cloud fail ",
                Toast.LENGTH_SHORT).show()
    }



}
