/*
 * Shows the signed-in user's profile and settings screen: email, name and round avatar, a
 * cloud-backup size label, and rows that open the backup list, web pages, the store listing and an
 * in-app purchase. onViewCreated binds the views and sets up Firebase Auth, Realtime Database,
 * Storage and the billing processor. It then fills the profile from the companion object's cached
 * values, or through getName, which reads the user's record and hands it to addInformation.
 * Picking an avatar runs selectImage; onActivityResult then shows the image, and settingImage
 * uploads it and writes the new link back to the user's record. The companion object's profile
 * cache, checkCreate and totalSize outlive each fragment instance and are cleared on logout.
 */
package com.wellanor.leo.flashvideoplayer.Fragment

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.provider.Settings
import android.support.design.widget.Snackbar
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.graphics.drawable.RoundedBitmapDrawable
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory
import android.support.v7.app.AlertDialog
import android.util.Log
import android.util.SparseIntArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.anjlab.android.iab.v3.BillingProcessor
import com.anjlab.android.iab.v3.TransactionDetails
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference
import com.google.firebase.storage.UploadTask
import com.wellanor.leo.flashvideoplayer.ActivityDetailUser
import com.wellanor.leo.flashvideoplayer.ActivityListBackup
import com.wellanor.leo.flashvideoplayer.MainActivity
import com.wellanor.leo.flashvideoplayer.Model.UserPort
import com.wellanor.leo.flashvideoplayer.Model.VideoInFirebase
import com.wellanor.leo.flashvideoplayer.R
import com.wellanor.leo.flashvideoplayer.SQLiteDataBase.DataHistoryDowload
import com.squareup.picasso.Picasso

import java.io.ByteArrayOutputStream
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.ArrayList

/**
 * Also acts as the billing handler, so the purchase callbacks below arrive on this fragment.
 */
class FragmentSetting : Fragment(), BillingProcessor.IBillingHandler {
    var txtUserName: TextView? = null
    var txtEmail: TextView? = null
    var avataUser: ImageView? = null
    var btnLogout: Button? = null
    var uid: String? = null
    var txtCloud: TextView? = null
    var listCloud: LinearLayout? = null
    var shop: LinearLayout? = null
    var restone: LinearLayout? = null
    var about: LinearLayout? = null
    var term_of_use: LinearLayout? = null
    var policy: LinearLayout? = null
    var upgrade: LinearLayout? = null
    var rateApp: LinearLayout? = null


    /**
     * Maps a permission request code to the string resource that requestAppPermissions stored for
     * it, so onRequestPermissionsResult can show the matching message.
     */
    var mErrorString: SparseIntArray? = null

    var storageRef: StorageReference? = null
    var storage: FirebaseStorage? = null
    var database: FirebaseDatabase? = null
    /**
     * Points at the "User" node; settingImage writes the profile under the child named by the
     * signed-in uid.
     */
    var refren: DatabaseReference? = null
    var builder1: AlertDialog.Builder? = null
    var bp: BillingProcessor? = null
    var mAuth: FirebaseAuth? = null
    /**
     * Product id passed to the billing processor when the upgrade row is tapped.
     */
    var producID = "YOUR_IN_APP_PRODUCT_ID"

    /**
     * Shared by every instance of this fragment, so the profile loaded once is reused when the
     * view is rebuilt.
     */
    companion object {
        var emailUser: String? = null
        var nameUser: String? = null
        var link: String? = null
        var REQUEST_PERMISSION = 1
        /**
         * Backup size in MB shown in the cloud label; this class only reads it, in onViewCreated
         * and onResume.
         */
        var totalSize: Float? = null
        var checkCreate: Boolean = false
        var dowloadHistory: DataHistoryDowload? = null
        /**
         * Two fixed decimals, e.g. 12.5 becomes "12.50" and 0.5 becomes "0.50".
         */
        var formatter: NumberFormat = DecimalFormat("#0.00")

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_setting, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        txtEmail = view.findViewById(R.id.email_user)
        txtUserName = view.findViewById(R.id.name_user)
        avataUser = view.findViewById(R.id.image_user)
        btnLogout = view.findViewById(R.id.logout)
        txtCloud = view.findViewById(R.id.cloud_sum)
        about = view.findViewById(R.id.about_us)
        term_of_use = view.findViewById(R.id.term_of_use)
        policy = view.findViewById(R.id.privacy_pocicy)
        upgrade = view.findViewById(R.id.upgrade)
        rateApp = view.findViewById(R.id.rate_app)

        listCloud = view.findViewById(R.id.my_cloud)

        mAuth = FirebaseAuth.getInstance()
        database = FirebaseDatabase.getInstance()
        // All views must be bound before the listeners and addInformation below run, since they
        // dereference them with !!.
        refren = database!!.getReference("User")
        mErrorString = SparseIntArray()
        storage = FirebaseStorage.getInstance()
        storageRef = storage!!.getReferenceFromUrl("gs://your-project-id.appspot.com")
        dowloadHistory = DataHistoryDowload(activity!!)

        // Created with the key from string resources and this fragment as handler; onDestroy
        // releases it.
        bp = BillingProcessor(activity, this.getString(R.string.KEY_IN_APP), this)
        bp!!.isInitialized

        val bitmap: Bitmap? = BitmapFactory.decodeResource(resources, R.drawable.user)
        // Starts the avatar as a circular crop of the bundled default image, which addInformation
        // or a picked photo may later replace.
        val roundedBitmapDrawable: RoundedBitmapDrawable = RoundedBitmapDrawableFactory.create(resources, bitmap);


// this will make circular bitmap image
        roundedBitmapDrawable.isCircular = true
        avataUser!!.setImageDrawable(roundedBitmapDrawable);

        // checkCreate lives in the companion object, so it outlives this fragment. Once it is
        // true, later views reuse the cached emailUser, nameUser and link; a view made while
        // getName is still loading them is filled by getName's callback instead.
        if (!checkCreate) {
            val instance = FirebaseAuth.getInstance()
            val currentUser = instance.currentUser
            if (currentUser != null) {
                // Only the first load with an empty cache reads the database; getName fills
                // nameUser and link asynchronously and then shows them.
                if (emailUser == null && nameUser == null) {
                    emailUser = currentUser.email
                    uid = currentUser.uid
                    getName(uid!!);


                } else {
                    addInformation(emailUser!!, nameUser!!, link!!);

                }

                checkCreate = true

            } else {
                // With no signed-in user nothing is cached, so the next view tries again.
                checkCreate = false
            }

        } else if (nameUser != null && link != null) {
            addInformation(emailUser!!, nameUser!!, link!!);

        }

        listCloud!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(activity, ActivityListBackup::class.java)
                startActivity(intent)

            }
        })
        // Shows the cached size straight away; onResume refreshes it again when the screen
        // returns.
        if (totalSize != null) {
            txtCloud!!.setText("My Cloud Video ( " + formatter.format(totalSize) + " MB )")

        }


        avataUser!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The avatar can only be changed when checkPemission reports all three permissions
                // granted; otherwise the host activity, cast to ActivityDetailUser, is asked to
                // request them.
                if (checkPemission()) {
                    selectImage()

                } else {
                    Toast.makeText(activity, "Please enable all permission, after make avatar", Toast.LENGTH_SHORT).show()
                    (activity as ActivityDetailUser).setPemission()

                }

            }

        })


        btnLogout!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {


                FirebaseAuth.getInstance().signOut()

                val intent = Intent(activity, MainActivity::class.java)
                // Clearing the shared cache here makes the next signed-in view load the profile
                // again through getName instead of showing this user's data.
                checkCreate = false
                emailUser = null
                nameUser = null
                link = null
                startActivity(intent)

            }

        })

        about!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val defaultBrowser = Intent(Intent.ACTION_VIEW, Uri.parse("http://vendor.example/"))
                startActivity(defaultBrowser)
            }

        })

        term_of_use!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val defaultBrowser = Intent(Intent.ACTION_VIEW, Uri.parse("http://vendor.example/TERMSofSERVICES.htm"))
                startActivity(defaultBrowser)
            }

        })
        policy!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val defaultBrowser = Intent(Intent.ACTION_VIEW, Uri.parse("http://vendor.example/PrivacyPolicy.htm"))
                startActivity(defaultBrowser)
            }

        })

        upgrade!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Starts the purchase flow; a successful buy comes back through onActivityResult
                // to bp and then to onProductPurchased.
                bp!!.purchase((activity as Activity), producID)

            }

        })
        rateApp!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val uri = Uri.parse("market://details?id=" + context!!.packageName)
                val goToMarket = Intent(Intent.ACTION_VIEW, uri)
                // To count with Play market backstack, After pressing back button,
                // to taken back to our application, we need to add following flags to intent.
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT or
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
                // Opens the store app first and falls back to the web store page when no app
                // handles the market URI.
                try {
                    startActivity(goToMarket)
                } catch (e: ActivityNotFoundException) {
                    startActivity(Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + context!!.packageName)))
                }

            }
        })
    }

    override fun onBillingInitialized() {
    }

    override fun onProductPurchased(productId: String, details: TransactionDetails?) {
        Toast.makeText(activity, "Thank you , you're premium user", Toast.LENGTH_SHORT).show()

    }

    override fun onPurchaseHistoryRestored() {
    }

    override fun onBillingError(errorCode: Int, error: Throwable?) {
    }

    fun getName(uid: String) {
        val instance = FirebaseDatabase.getInstance()
        // Reads the user's record once, with no lasting listener.
        instance.getReference("User").child(uid).addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onCancelled(p0: DatabaseError) {
                Toast.makeText(activity, "Please, check the connection", Toast.LENGTH_SHORT).show()
            }

            // The children are walked in snapshot order: the first two form the name, the third is
            // the avatar link, and any further child is ignored; e.g. children "Ann", "Lee", link
            // give nameUser "Ann Lee".
            override fun onDataChange(p0: DataSnapshot) {
                // The first two children form the display name, the third is the avatar link
                var check = 0;
                for (i in p0.children) {
                    if (check == 0) {
                        // The trailing space is what settingImage later splits on to get first and
                        // last name back.
                        nameUser = "${i.value} "
                        check = 1;

                    } else {
                        if (check == 1) {
                            nameUser += "${i.value}"
                            check = 2;

                        } else {
                            if (check == 2) {
                                link = "${i.value}"
                            }
                        }


                    }

                }
                // Runs on the main thread after the read completes and fills whatever view this
                // fragment currently holds.
                addInformation(emailUser!!, nameUser!!, link!!);

            }
        })

    }

    /**
     * True only when storage write, camera and audio recording are all granted; one missing
     * permission returns false.
     */
    fun checkPemission(): Boolean {
        if (ContextCompat.checkSelfPermission(activity as Activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(activity as Activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(activity as Activity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            return true
        } else {
            return false
        }

    }

    fun addInformation(email: String, name: String, url: String) {
        txtEmail!!.setText(email)
        txtUserName!!.setText(name)
        // A url of exactly one space is taken as no avatar, so the round default image stays.
        if (url != " ") {
            Picasso.get()
                    .load(url)
                    .into(avataUser)
        }

    }

    fun showMessenger() {
        builder1 = AlertDialog.Builder(activity!!);
        builder1!!.setMessage("Write your message here.");
        builder1!!.setCancelable(true);
        builder1!!.create().show()
    }

    /**
     * Uploads the avatar's current image to Storage under the user's uid, fetches its download URL
     * and saves it with the name in the user's record.
     */
    fun settingImage() {
        var instance = FirebaseAuth.getInstance()

        val currentUser = instance.currentUser


        if (currentUser != null) {
            // With no signed-in user, uid keeps whatever value was set before.
            uid = currentUser.uid


        }


        val ref = storageRef!!.child(uid!!)
// Get the data from an ImageView as bytes
        avataUser!!.setDrawingCacheEnabled(true)
        avataUser!!.buildDrawingCache()
        // Reads back the bitmap that onActivityResult just put on the view, so it must run after
        // the image is set.
        val bitmap = (avataUser!!.drawable as BitmapDrawable).bitmap
        val baos = ByteArrayOutputStream()
        // PNG is lossless, so the quality value 100 has no effect on the bytes.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos)
        val data = baos.toByteArray()


        val uploadTask = ref.putBytes(data)


        val urlTask = uploadTask.continueWithTask(object : Continuation<UploadTask.TaskSnapshot, Task<Uri>> {


            // Rethrowing makes the chained task fail, so onComplete sees an unsuccessful task and
            // writes nothing.
            override fun then(task: Task<UploadTask.TaskSnapshot>): Task<Uri> {
                if (!task.isSuccessful) {
                    throw task.exception!!
                }

                return ref.downloadUrl

            }

        }).addOnCompleteListener(object : OnCompleteListener<Uri> {


            override fun onComplete(task: Task<Uri>) {
                if (task.isSuccessful) {
                    var downloadUri = task.result
                    Log.d("Link", "$downloadUri")
                    link = "$downloadUri"
                    var port = UserPort();
                    // Splits at the last space: "Ann Lee" gives "Ann" and "Lee", and "Mary Ann
                    // Lee" gives "Mary Ann" and "Lee".
                    port.Create(nameUser!!.substring(0, nameUser!!.lastIndexOf(" ")),
                            nameUser!!.substring(nameUser!!.lastIndexOf(" ") + 1), link!!)

                    // Replaces the whole record under the uid with the UserPort; a success toast
                    // appears only when the write reports no error.
                    refren!!.child("${mAuth!!.uid}").setValue(port, object : DatabaseReference.CompletionListener {
                        override fun onComplete(p0: DatabaseError?, p1: DatabaseReference) {
                            if (p0 == null)
                                Toast.makeText(activity, "Cập nhật thành công", Toast.LENGTH_SHORT).show()
                        }

                    })

                }
            }
        })
    }

    /**
     * Request codes 1 and 2 tie the camera and gallery choices to their branches in
     * onActivityResult.
     */
    private fun selectImage() {
        val options = arrayOf<CharSequence>("Take Photo", "Choose from Gallery", "Cancel")
        val builder = AlertDialog.Builder(activity!!)
        builder.setTitle("Add Photo!")
        builder.setItems(options, DialogInterface.OnClickListener { dialog, item ->
            if (options[item] == "Take Photo") {
                val takePicture = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                startActivityForResult(takePicture, 1)
            } else if (options[item] == "Choose from Gallery") {
                val pickPhoto = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                pickPhoto.type = "image/*"
                startActivityForResult(pickPhoto, 2)
            } else if (options[item] == "Cancel") {
                dialog.dismiss()
            }
        })
        builder.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                // Camera results carry a small bitmap in the "data" extra rather than a file URI.
                val selectedImage = data!!.extras!!.get("data") as Bitmap
                avataUser!!.setImageBitmap(selectedImage)
                settingImage()
            } else if (requestCode == 2) {
                val selectedImageUri = data!!.data
                avataUser!!.setImageURI(selectedImageUri)
                settingImage()

            }
        }
        // Pass on the activity result to the helper for handling
        if (!bp!!.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data)
        }

    }


    override fun onDestroy() {
        if (bp != null) {
            bp!!.release()
        }

        super.onDestroy()
    }

    /**
     * Starts a one-time read of the user's node under "Database" and turns each child into a
     * VideoInFirebase in listBackup.
     */
    fun getSizeStogreInFirebase(): Float? {
        var size = 0.0f;
        var listBackup: ArrayList<VideoInFirebase> = ArrayList();
        val instance = FirebaseAuth.getInstance()
        val currentUser = instance.currentUser
        val instanceDatabase = FirebaseDatabase.getInstance()
        var referance = instanceDatabase!!.getReference("Database")
        var reference = referance.child(currentUser!!.uid)
        reference.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onCancelled(p0: DatabaseError) {
                Toast.makeText(activity, "Please, check the connection", Toast.LENGTH_SHORT).show()
            }

            override fun onDataChange(p0: DataSnapshot) {
                var mchildren = p0.children
                for (i in mchildren) {
                    var item = i.getValue(VideoInFirebase::class.java);
                    listBackup.add(item!!)
                }
            }

        })


        return size;

    }

    /**
     * Stores the message for this request code, then requests the permissions only when one is
     * missing, showing a GRANT snackbar first if the system says a rationale is due.
     */
    fun requestAppPermissions(requestedPermissions: Array<String>, stringId: Int, requestCode: Int) {
        mErrorString!!.put(requestCode, stringId)
        var permissionCheck = PackageManager.PERMISSION_GRANTED
        var shouldShowRequestPermissionRationale = false
        for (perm in requestedPermissions) {
            // Granted is 0 and denied is -1, so any missing permission makes the sum negative,
            // e.g. two granted and one denied give -1.
            permissionCheck = permissionCheck + ContextCompat.checkSelfPermission(activity!!, perm)
            shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale || ActivityCompat.shouldShowRequestPermissionRationale(activity!!, perm)
        }
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale) {
                Snackbar.make(view!!.findViewById<View>(android.R.id.content)!!,
                        stringId,
                        Snackbar.LENGTH_INDEFINITE).setAction("GRANT") {
                    ActivityCompat.requestPermissions(activity!!,
                            requestedPermissions,
                            requestCode)
                }.show()
            } else {
                ActivityCompat.requestPermissions(activity!!,
                        requestedPermissions,
                        requestCode)
            }
        } else {
            // Everything already granted goes straight to the photo chooser.
            selectImage()
        }
    }

    override fun onResume() {
        super.onResume()
        if (totalSize != null) {
            txtCloud!!.setText("My Cloud Video ( " + formatter.format(totalSize) + " MB )")
        }
    }

    override
    /**
     * Shows the stored message with an ENABLE action that opens this app's system settings page
     * when the request was cancelled or any permission was refused.
     */
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        var permitAll = 0
        for (res in grantResults) {
            permitAll += res
        }
        // An empty result means the request was interrupted; otherwise the sum is 0 only when
        // every entry is granted, e.g. [0, -1] gives -1.
        if (grantResults.size <= 0 || permitAll != 0) {
            Snackbar.make(view!!.findViewById<View>(android.R.id.content)!!,
                    mErrorString!!.get(requestCode),
                    Snackbar.LENGTH_INDEFINITE).setAction("ENABLE") {
                Intent().apply {
                    action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                    addCategory(Intent.CATEGORY_DEFAULT)
                    data = Uri.parse("package:" + context!!.packageName)
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                    addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
                    startActivity(this)
                }
            }.show()
        }
    }
}
