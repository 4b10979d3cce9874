/*
 * Builds a VideoInFirebase record keyed by a random UUID once the upload's download link task
 * finishes. The record holds the file name, link, nameStogre and size, and is written through
 * popUp.refren, with UploadCloudCompletionListener reporting the result. The size is also added to
 * FragmentSetting.totalSize. A failed task only shows a toast.
 */
package com.wellanor.leo.flashvideoplayer

import android.net.Uri
import android.util.Log
import android.widget.Toast

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.wellanor.leo.flashvideoplayer.Fragment.FragmentSetting
import com.wellanor.leo.flashvideoplayer.Model.VideoInFirebase

import java.io.File
import java.util.UUID

// Stores the uploaded file's record in the database once its download link is known.
class UploadCloudLinkListener (val popUp: PopUpWithFile,private val nameStogre: String):OnCompleteListener<Uri>{

    override fun onComplete(p0: Task<Uri>) {
        if(p0.isSuccessful){
            val downloadUri = p0.result
            Log.d("Link", downloadUri.toString())
            // The same UUID is both the record's id and its database key.
            val uid =UUID.randomUUID().toString()
            val firebase=VideoInFirebase()
            val file = File(popUp.path)
            // A null total stays null, so only an already-loaded total is increased.
            if(FragmentSetting.totalSize!=null)
                FragmentSetting.totalSize=FragmentSetting.totalSize!!+(file.length()/PopUpWithFile.gb).toFloat()
            firebase.Create(uid,popUp.path!!.substring(popUp.path!!.lastIndexOf("/")+1),downloadUri.toString(),nameStogre,
                (file.length()/PopUpWithFile.gb).toFloat())
            // The record is stored at refren/<user uid>/<record UUID>.
            popUp.refren!!.child(popUp.mAuth!!.uid+"")
                .child(uid).setValue(firebase,
                    UploadCloudCompletionListener(this)
                )
        }else{
            Toast.makeText(popUp.applicationContext,
                "You are stoped upload file to cloud ",
                Toast.LENGTH_SHORT
            ).show()
        }
    }
}
