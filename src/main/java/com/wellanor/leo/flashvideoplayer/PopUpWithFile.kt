/*
 * Shows a centered pop-up of actions for one local video, whose path arrives in the launching
 * intent: back it up to Firebase Storage, rename it, delete it or close. Backup first adds the
 * sizes stored under the user's database node to the chosen file's size. Under 100 it uploads
 * directly; otherwise it starts an in-app purchase, and a completed purchase runs the same upload.
 * The upload marks the matching FragmentFile.listdetail entry as uploaded and keeps it in
 * FragmentFile.mapUpload until the upload succeeds or fails. Progress, download-link and
 * completion handlers are chained on, and then the activity closes itself.
 */
package com.wellanor.leo.flashvideoplayer

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.DisplayMetrics
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.anjlab.android.iab.v3.BillingProcessor
import com.anjlab.android.iab.v3.TransactionDetails
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference
import com.google.firebase.storage.UploadTask
import com.wellanor.leo.flashvideoplayer.Fragment.FragmentFile
import com.wellanor.leo.flashvideoplayer.Fragment.FragmentProgress
import com.wellanor.leo.flashvideoplayer.Fragment.FragmentSetting
import com.wellanor.leo.flashvideoplayer.Model.FileAndFolder
import com.wellanor.leo.flashvideoplayer.Model.VideoInFirebase
import java.io.File
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.UUID

/**
 * Acts as its own billing handler, so purchase results started from the backup row come back to
 * onProductPurchased in this same instance.
 */
class PopUpWithFile : AppCompatActivity(),BillingProcessor.IBillingHandler {
    /**
     * Action rows bound in onCreate; each receives its click listener there.
     */
    var cloudBackup: LinearLayout?=null
    var renameFile: LinearLayout?=null
    var deleteFile: LinearLayout?=null
    var cancel: LinearLayout?=null
    /**
     * Absolute local path of the chosen video; getSizeStogreInFirebase and UploadCloud both build
     * a File from it, and UploadCloud matches list entries by the text after its last slash.
     */
    var path: String? = null
    var text: TextView?=null
    var storage: FirebaseStorage? = null
    var storageRef: StorageReference? = null
    var size: Float? = null
    /**
     * Set only inside UploadCloud, to the "Database" root reference.
     */
    var database: FirebaseDatabase? = null
    var refren: DatabaseReference? = null
    /**
     * Created in onCreate, fed activity results in onActivityResult and released in onDestroy.
     */
    var bp: BillingProcessor? = null
    var producID: String = "com.example.flashplayer.inapp2"
    var mAuth: FirebaseAuth? = null

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pop_up_with_file)
        val intent = intent
        path = intent.getStringExtra("path")
        // A missing "size" extra yields 0f.
        size = intent.getFloatExtra("size", 0f)


        text = findViewById(R.id.title)
        // getStorage Firebase
        mAuth = FirebaseAuth.getInstance()
        storage = FirebaseStorage.getInstance()
        storageRef = storage!!.getReferenceFromUrl("gs://storage-bucket.example")
        cloudBackup = findViewById(R.id.backup_cloud)
        renameFile = findViewById(R.id.rename_file)
        deleteFile = findViewById(R.id.delete_file)
        cancel = findViewById(R.id.cancel)

        // The billing processor reports back through this activity's IBillingHandler methods.
        bp = BillingProcessor(applicationContext, getString(R.string.KEY_IN_APP), this)
        bp!!.isInitialized


        val dm = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(dm)

        val width = dm.widthPixels
        val height = dm.heightPixels

        // Sizes the pop-up window to 80% of the screen width and 40% of its height, so a 1080x1920
        // display gives 864x768 pixels.
        window.setLayout((width * .8).toInt(), (height * .4).toInt())
        window.setGravity(Gravity.CENTER)
        cloudBackup!!.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View?) {
                val sizeCheckCloud = getSizeStogreInFirebase()
                // The Float is truncated before the comparison, so 99.9 becomes 99 and uploads,
                // while exactly 100 starts a purchase instead.
                if (sizeCheckCloud!!.toInt() < 100) {
                    UploadCloud()
                } else {
                    bp!!.purchase(this@PopUpWithFile,producID)
                }

            }
        })
        // Rename and delete handling live in separate listener classes that receive this activity.
        renameFile!!.setOnClickListener(PopUpWithFileRenameListener(this))

        deleteFile!!.setOnClickListener(PopUpWithFileDeleteListener(this))
        cancel!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
            finish()
            }
        })
    }

    /**
     * Refuses to upload a file that FragmentProgress still lists as downloading. Otherwise it
     * starts one Storage upload under a name made unique per call and finishes the activity at
     * once, while the listeners attached to the task keep running.
     */
    fun UploadCloud() {
        if (FragmentProgress.listDowload != null && FragmentProgress.listDowload!!.size > 0) {
            var checkDowload = false
            for (process in FragmentProgress.listDowload!!) {
                var link = process.linkLocal
                // A download counts as unfinished while its pro value is below 100; an entry with
                // a null linkLocal throws here.
                if (link!! == path && process.pro < 100) {
                    checkDowload = true
                    break
                }
            }
            if (checkDowload) {
                Toast.makeText(
                        applicationContext,
                        "This video is dowloading , Please waiting dowload",
                        Toast.LENGTH_SHORT
                ).show()
                finish()
                return
            }
            database = FirebaseDatabase.getInstance()
            refren = database!!.getReference("Database")
            // Get user
            var user: FirebaseUser? = null
            val fui = FirebaseAuth.getInstance()
            user = fui.currentUser
            val uri = Uri.fromFile(File(path))
            var uploadTask: UploadTask? = null
            // Change state of video when video is uploading to cloud
            var findFileOfDevice: FileAndFolder? = null
            // Matches by bare file name only, so the first list entry whose nameFile equals the
            // chosen file's name is the one marked as uploaded and tracked.
            if (FragmentFile.listdetail!!.size > 0) {
                for (videoDevice in FragmentFile.listdetail!!) {
                    val nameFileDevice = videoDevice.nameFile!!
                    val nameFileChoice = path!!.substring(path!!.lastIndexOf("/") + 1)
                    if (nameFileDevice == nameFileChoice) {
                        findFileOfDevice = videoDevice
                        findFileOfDevice!!.uploaded = (true)
                        FragmentFile.mapUpload!!.put(path.toString(), findFileOfDevice!!)
                        break
                    }
                }
            }
            // A name with no extension keeps none.
            val dot = path!!.lastIndexOf(".").let { if (it <= path!!.lastIndexOf("/")) path!!.length else it }
            // Example: "/videos/cat.mp4" becomes "cat@" plus a random UUID plus ".mp4", so
            // repeated backups of one file never share a Storage name.
            val randomeName = path!!.substring(path!!.lastIndexOf("/") + 1, dot) +
                    "@" + UUID.randomUUID().toString() + path!!.substring(dot)
            // Objects are grouped under a folder named by the user's uid followed directly by
            // FragmentSetting.emailUser; a signed-out user throws here.
            val childRef = storageRef!!.child(user!!.uid + FragmentSetting.emailUser + "/" + randomeName)
            uploadTask = childRef.putFile(uri)
            // Storing the task on the list entry lets other code reach the running upload; this
            // dereference requires that a matching entry was found above.
            findFileOfDevice!!.taskUpload = uploadTask
            // Failure after cancellation and any other failure show different toasts, and both
            // remove the path from mapUpload, as success does.
            uploadTask!!.addOnFailureListener(object : OnFailureListener {
                override fun onFailure(exception: Exception) {
                    Log.d("EXEPCTION", exception.toString())
                    if (uploadTask!!.isCanceled()) {
                        Toast.makeText(applicationContext, "You are stoped upload file to cloud ", Toast.LENGTH_SHORT).show()
                    } else {
                        Toast.makeText(applicationContext, "Backup into cloud fail ", Toast.LENGTH_SHORT).show()
                    }

                    FragmentFile.mapUpload!!.remove(path!!)
                }
            }).addOnSuccessListener(object : OnSuccessListener<UploadTask.TaskSnapshot> {
                override fun onSuccess(taskSnapshot: UploadTask.TaskSnapshot) {
                    FragmentFile.mapUpload!!.remove(path!!)
                }
            }).addOnProgressListener(UploadProgressListener(uploadTask!!, findFileOfDevice!!)
            ).continueWithTask(UploadDownloadUrlContinuation(childRef)
            ).addOnCompleteListener(UploadCloudLinkListener(this@PopUpWithFile, randomeName))
            finish()
            return
        }
        // Runs when FragmentProgress has no downloads listed, so no download check is needed and
        // the same upload steps follow.
        database = FirebaseDatabase.getInstance()
        refren = database!!.getReference("Database")
        // Get user
        var user: FirebaseUser? = null
        val fui = FirebaseAuth.getInstance()
        user = fui.currentUser
        val uri = Uri.fromFile(File(path))
        var uploadTask: UploadTask? = null
        // Change state of video when video is uploading to cloud
        var findFileOfDevice: FileAndFolder? = null
        if (FragmentFile.listdetail!!.size > 0) {
            for (videoDevice in FragmentFile.listdetail!!) {
                val nameFileDevice = videoDevice.nameFile!!
                val nameFileChoice = path!!.substring(path!!.lastIndexOf("/") + 1)
                if (nameFileDevice == nameFileChoice) {
                    findFileOfDevice = videoDevice
                    findFileOfDevice!!.uploaded = (true)
                    FragmentFile.mapUpload!!.put(path.toString(), findFileOfDevice!!)
                    break
                }
            }
        }
        // A name with no extension keeps none.
        val dot = path!!.lastIndexOf(".").let { if (it <= path!!.lastIndexOf("/")) path!!.length else it }
        val randomeName = path!!.substring(path!!.lastIndexOf("/") + 1, dot) +
                "@" + UUID.randomUUID().toString() + path!!.substring(dot)
        val childRef = storageRef!!.child(user!!.uid + FragmentSetting.emailUser + "/" + randomeName)
        uploadTask = childRef.putFile(uri)
        findFileOfDevice!!.taskUpload = uploadTask
        uploadTask!!.addOnFailureListener(object : OnFailureListener {
            override fun onFailure(exception: Exception) {
                Log.d("EXEPCTION", exception.toString())
                if (uploadTask!!.isCanceled()) {
                    Toast.makeText(applicationContext, "You are stoped upload file to cloud ", Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(applicationContext, "Backup into cloud fail ", Toast.LENGTH_SHORT).show()
                }

                FragmentFile.mapUpload!!.remove(path!!)
            }
        }).addOnSuccessListener(object : OnSuccessListener<UploadTask.TaskSnapshot> {
            override fun onSuccess(taskSnapshot: UploadTask.TaskSnapshot) {
                FragmentFile.mapUpload!!.remove(path!!)
            }
        }).addOnProgressListener(UploadProgressListener(uploadTask!!, findFileOfDevice!!)
        ).continueWithTask(UploadDownloadUrlContinuation(childRef)
        ).addOnCompleteListener(UploadCloudLinkListener(this@PopUpWithFile, randomeName))
        finish()
        return
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The billing library consumes results belonging to its purchase flow; only other results
        // go to the default handling.
        if (!bp!!.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        // Releases the billing connection opened in onCreate.
        if (bp != null) bp!!.release()
        super.onDestroy()
    }

    override fun onBillingInitialized() {

    }

    override fun onProductPurchased(productId: String, details: TransactionDetails?) {
        // A completed purchase starts the upload that the size check had withheld.
        UploadCloud();
    }


    override fun onPurchaseHistoryRestored() {

    }

    override fun onBillingError(errorCode: Int, error: Throwable?) {

    }


    /**
     * Adds the sizeFile values of every VideoInFirebase child under the user's node, as they
     * arrive through a one-time listener, to the local file's byte length divided by gb. For
     * example, a 52,428,800-byte file contributes 50.
     */
    fun getSizeStogreInFirebase(): Float? {
        var sizeStore = 0f
        val listBackup = ArrayList<VideoInFirebase>()
        val fui = FirebaseAuth.getInstance()
        val user = fui.currentUser
        val myRef = FirebaseDatabase.getInstance()!!.getReference("Database")
                .child(user!!.uid)
        // Fires once with the current snapshot; a cancelled read shows a connection toast and adds
        // nothing.
        myRef!!.addListenerForSingleValueEvent(object : ValueEventListener {

            override fun onCancelled(databaseError: DatabaseError) {
                Toast.makeText(applicationContext, "Please, check the connection", Toast.LENGTH_SHORT).show()
            }

            override fun onDataChange(dataSnapshot: DataSnapshot) {
                for (item in dataSnapshot.children) {
                    val videoInFirebase = item.getValue(VideoInFirebase::class.java)
                    listBackup.add(videoInFirebase!!)
                    // Every child must deserialize to a VideoInFirebase with a non-null sizeFile;
                    // a null value throws.
                    sizeStore += videoInFirebase.sizeFile!!
                }
            }
        })
        val file = File(path)
        sizeStore += (file.length()/ gb).toFloat()
        return sizeStore
    }

    companion object {
        var formatter: NumberFormat = DecimalFormat("#0.00")
        /**
         * Divisor of 1,048,576 applied to byte lengths in getSizeStogreInFirebase.
         */
        val gb: Double = (1024 * 1024).toDouble()
    }
}
