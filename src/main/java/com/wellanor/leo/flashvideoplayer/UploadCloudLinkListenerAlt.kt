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

import kotlin.jvm.internal.Ref

// Stores the uploaded file's record in the database once its download link is known.
class UploadCloudLinkListenerAlt (val popUp: PopUpWithFile, private val nameStogre: Ref.ObjectRef<*>):OnCompleteListener<Uri>{

    override fun onComplete(p0: Task<Uri>) {
        if(p0.isSuccessful){
            val downloadUri = p0.result
            Log.d("Link", downloadUri.toString())
            val uid =UUID.randomUUID().toString()
            val firebase= VideoInFirebase()
            val file = File(popUp.path)
            // A null shared total is left null; only an already loaded total gets the file's size
            // added.
            if(FragmentSetting.totalSize!=null)
                FragmentSetting.totalSize=FragmentSetting.totalSize!!+(file.length()/PopUpWithFile.gb).toFloat()
            // The record keeps the file name after the last slash of the path.
            firebase.Create(uid,popUp.path!!.substring(popUp.path!!.lastIndexOf("/")+1),downloadUri.toString(),nameStogre.element as String,
                (file.length()/PopUpWithFile.gb).toFloat())
            // Records are grouped under the user's uid, and each gets a new random UUID key, so
            // repeat uploads of the same file create separate entries.
            popUp.refren!!.child(popUp.mAuth!!.uid+"")
                .child(uid).setValue(firebase,
                    UploadCloudCompletionListenerAlt(this)
                )
        }else{
            Toast.makeText(popUp.applicationContext,
                "You are stoped upload file to cloud ",
                Toast.LENGTH_SHORT
            ).show()
        }
    }
}
