/*
 * Shows a small centred popup with download, delete and cancel actions for one cloud video,
 * identified by intent extras read in onCreate. Download needs three runtime permissions; when
 * they are held it puts the URL in the static ActivityListBackup.urlDowload and starts
 * ActivityDowload, otherwise it requests them and onPermissionsGranted does the same hand-off.
 * Delete is refused while a matching download in FragmentProgress.listDowload is unfinished;
 * otherwise it asks for confirmation and calls deleteVideoInFirebase. That method removes the
 * storage object, then the database node, the cached list entry and its size from the running
 * total.
 */
package com.wellanor.leo.flashvideoplayer

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference
import com.wellanor.leo.flashvideoplayer.Fragment.FragmentProgress
import com.wellanor.leo.flashvideoplayer.Fragment.FragmentSetting
import com.wellanor.leo.flashvideoplayer.Model.VideoInFirebase
import com.wellanor.leo.flashvideoplayer.permision.AbsRuntimePermission

class PopUpMenuCloud : AbsRuntimePermission() {
    var dowload: LinearLayout? = null
    var delete: LinearLayout? = null
    var cancel: LinearLayout? = null
    var storage:FirebaseStorage ?= null
    var storageRef:StorageReference ?= null
    /**
     * These four values are copied from intent extras in onCreate and stay null if an extra is
     * missing.
     */
    var nameFile:String ?= null
    var urlDowload:String ?= null
    var nodeStogre:String ?= null
    var id:String ?= null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pop_up_menu_cloud)
        dowload = findViewById(R.id.dowload_cloud)
        delete = findViewById(R.id.delete_cloud)
        cancel = findViewById(R.id.cancel)
        val dm = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(dm)
        val width = dm.widthPixels
        val height = dm.heightPixels
        // The popup takes 80% of the screen width and 30% of its height, so a 1080x1920 display
        // gives an 864x576 window.
        window.setLayout((width * 0.8).toInt(), (height * 0.3).toInt())
        window.setGravity(Gravity.CENTER)
        storage = FirebaseStorage.getInstance()
        // This is the bucket root; deleteVideoInFirebase builds the per-user child path from it.
        storageRef = storage!!.getReferenceFromUrl("gs://storage-bucket.example")

        nameFile = intent.getStringExtra("namefile")
        urlDowload = intent.getStringExtra("urlDowload")
        nodeStogre = intent.getStringExtra("nodeStogre")
        // The id is unwrapped with !! in deleteVideoInFirebase, so a missing "id" extra only fails
        // when a delete is confirmed.
        id = intent.getStringExtra("id")
        dowload!!.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // If any of the three permissions is missing, all three are requested, and a later
                // grant is handled in onPermissionsGranted.
                if (!checkPemission()){
                    requestAppPermissions(
                            arrayOf<String>(Manifest.permission.WRITE_EXTERNAL_STORAGE
                                    , Manifest.permission.CAMERA
                                    , Manifest.permission.RECORD_AUDIO)
                            , R.string.msg, FragmentSetting.REQUEST_PERMISSION

                    )
                }else {
                    // The URL travels through a static field, and only the file name goes into the
                    // intent.
                    ActivityListBackup.urlDowload = urlDowload
                    val intent1 = Intent(applicationContext, ActivityDowload::class.java)
                    intent1.putExtra("namefile", nameFile)
                    // finish() only marks this popup to close, so startActivity on the next line
                    // still runs.
                    finish()
                    startActivity(intent1)
                }

            }
        })
        delete!!.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // The in-progress check only runs when the shared download list exists and is not
                // empty.
                if (FragmentProgress.listDowload!= null && FragmentProgress.listDowload!!.size > 0){
                    // A file that is still being downloaded must not be deleted
                    val check = FragmentProgress.listDowload!!.any { i ->i.linkDowload!! == urlDowload && i.pro!! < 100 }
                    if (check){
                        Toast.makeText(applicationContext,"This video is dowloading , you can't delete this file",Toast.LENGTH_SHORT).show()
                        finish()
                    }else {
                        // The shared URL is cleared and deleteed is set before the user answers,
                        // so choosing No leaves both changed.
                        if (urlDowload!= null) {
                            ActivityListBackup.urlDowload = null
                        }
                        ActivityListBackup.deleteed = true
                        // API 21 and above use the Material alert theme, and older devices get the
                        // default dialog style.
                        var dialog = if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)  AlertDialog.Builder(this@PopUpMenuCloud,android.R.style.Theme_Material_Dialog_Alert)
                        else AlertDialog.Builder(this@PopUpMenuCloud)
                        dialog.setTitle("Delete video in cloud")
                        dialog.setMessage("Are you sure you want to delete this video ?")
                        dialog.setPositiveButton("Yes", DialogInterface.OnClickListener { di, i ->
                            deleteVideoInFirebase()

                        })
                        // No only dismisses the dialog, and the popup stays open.
                        dialog.setNegativeButton("No", DialogInterface.OnClickListener { dialog, which -> })
                        dialog.setIcon(android.R.drawable.ic_dialog_alert)
                        dialog.show()
                    }
                }else {

                    // This is the same confirmation path used when no downloads are tracked.
                    if (urlDowload!= null) {
                        ActivityListBackup.urlDowload = null
                    }
                    ActivityListBackup.deleteed = true
                    var dialog = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) AlertDialog.Builder(this@PopUpMenuCloud, android.R.style.Theme_Material_Dialog_Alert)
                    else AlertDialog.Builder(this@PopUpMenuCloud)
                    dialog.setTitle("Delete video in cloud")
                    dialog.setMessage("Are you sure you want to delete this video ?")
                    dialog.setPositiveButton("Yes", DialogInterface.OnClickListener { di, i ->
                        deleteVideoInFirebase()

                    })
                    dialog.setNegativeButton("No", DialogInterface.OnClickListener { dialog, which -> })
                    dialog.setIcon(android.R.drawable.ic_dialog_alert)
                    dialog.show()
                }
            }

        })
        cancel!!.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // Cancel clears the shared URL only when this popup received one, then closes.
                if (urlDowload!= null) {
                    ActivityListBackup.urlDowload = null
                }
                finish()
            }
        })
    }
    /**
     * Returns true only when all three permissions are granted, and && stops at the first one that
     * is denied.
     */
    fun checkPemission(): Boolean {
        return ContextCompat.checkSelfPermission(
                applicationContext,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                applicationContext,
                Manifest.permission.CAMERA
        ) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                applicationContext,
                Manifest.permission.RECORD_AUDIO
        ) == PackageManager.PERMISSION_GRANTED

    }

    /**
     * This runs after a granted request. It sets the ActivityDetailUser flags so progress is on
     * and browser and file are off, then hands off the download exactly as the button does.
     */
    override fun onPermissionsGranted(requestCode: Int) {
        ActivityDetailUser.checkBrowser =false
        ActivityDetailUser.checkFile =false
        ActivityDetailUser.checkProgress =true
        ActivityListBackup.urlDowload = urlDowload
        val intent1 = Intent(applicationContext, ActivityDowload::class.java)
        intent1.putExtra("namefile", nameFile)
        finish()
        startActivity(intent1)
    }
    /**
     * The storage object is deleted first. The database node, the list entry and the size total
     * change only inside the success listener, so a failed storage delete leaves all three as they
     * were.
     */
    fun deleteVideoInFirebase(){
        val mAuth = FirebaseAuth.getInstance()
        var currentUser = mAuth.currentUser
        val firebaseDatabase = FirebaseDatabase.getInstance()
        val rootRef = firebaseDatabase.getReference("Database")
        // The database path is Database/<uid>/<id>, and the !! throws if no user is signed in or
        // id is null.
        val videoRef = rootRef.child(currentUser!!.uid).child(id!!)
        // The object path joins the uid, the email and the node with a slash only before the node;
        // uid "u1", email "a@b" and node "v.mp4" give "u1a@b/v.mp4".
        storageRef!!.child("${currentUser!!.uid}${FragmentSetting.emailUser}/${nodeStogre}")
                .delete().addOnSuccessListener(object :OnSuccessListener<Void>{
                    override fun onSuccess(result: Void?) {
                        videoRef.removeValue()
                        // The loop removes the first entry whose id matches and breaks at once, so
                        // iteration never continues over the modified list.
                        if(ActivityListBackup.listVideo!!.size > 0){

                            for (i:VideoInFirebase in ActivityListBackup.listVideo!!){
                                if (i.id.equals(id!!)){
                                    ActivityListBackup.listVideo!!.remove(i)
                                    if (FragmentSetting.totalSize !=null){
                                        // The deleted file's size is subtracted from the running
                                        // total, so 50.0 minus 12.5 leaves 37.5.
                                        FragmentSetting.totalSize = FragmentSetting.totalSize!!.toFloat() - i.sizeFile!!.toFloat()
                                    }
                                    break
                                }
                            }

                        }
                        finish()
                        // The toast uses the application context, so it still appears after this
                        // popup has finished.
                        Toast.makeText(applicationContext,"Delete video in cloud complete",Toast.LENGTH_SHORT).show()
                    }

                }).addOnFailureListener(object :OnFailureListener{
                    override fun onFailure(e: Exception) {
                        // On failure only a message is shown, and the popup stays open so the user
                        // can try again.
                        Toast.makeText(applicationContext,"Delete video in cloud fail",Toast.LENGTH_SHORT).show()
                    }
                })
    }
}
