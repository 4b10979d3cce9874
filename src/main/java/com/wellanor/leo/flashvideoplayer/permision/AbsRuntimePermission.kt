/*
 * Asks for a set of runtime permissions and calls back once all of them are granted, either
 * straight away or after the system dialog. requestAppPermissions first records a refusal message
 * for the request code and checks every permission. It then asks for them directly, asks behind a
 * Snackbar when Android says a rationale is due, or calls onPermissionsGranted at once.
 * onRequestPermissionsResult reads the answer for that code and either calls onPermissionsGranted
 * or shows the stored message with a shortcut to the app's settings page. requestAppPermissions
 * needs onCreate to have run first, because onCreate creates mErrorString.
 */
package com.wellanor.leo.flashvideoplayer.permision

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.support.design.widget.Snackbar
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.util.SparseIntArray
import android.view.View

/**
 * Base of the activities that ask for runtime permissions. onPermissionsGranted runs once every
 * requested permission is granted, at once when they already are.
 */
abstract class AbsRuntimePermission : AppCompatActivity() {
    /**
     * Maps each request code to the string resource shown on refusal. It is null until onCreate,
     * and a later request with the same code replaces that code's message.
     */
    var mErrorString: SparseIntArray? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mErrorString = SparseIntArray()
    }

    /**
     * Called from both paths with the request code, so a subclass can tell which request
     * succeeded.
     */
    abstract fun onPermissionsGranted(requestCode: Int)

    fun requestAppPermissions(requestedPermissions: Array<String>, stringId: Int, requestCode: Int) {
        // Stores the message for this request code so onRequestPermissionsResult can show the same
        // text if the user refuses.
        mErrorString!!.put(requestCode, stringId)
        var permissionCheck = PackageManager.PERMISSION_GRANTED
        var shouldShowRequestPermissionRationale = false
        for (perm in requestedPermissions) {
            // The sum stays PERMISSION_GRANTED (0) only when every permission is granted.
            permissionCheck = permissionCheck + ContextCompat.checkSelfPermission(this, perm)
            // A single permission that warrants a rationale is enough to take the Snackbar path.
            shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale || ActivityCompat.shouldShowRequestPermissionRationale(this, perm)
        }
        // Example: with two permissions, one granted and one denied, the sum is 0 + 0 + -1 = -1,
        // so the permissions are requested.
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            // With a rationale due, the dialog opens only when the user taps GRANT. The indefinite
            // Snackbar stays until that tap or until it is dismissed.
            if (shouldShowRequestPermissionRationale) {
                Snackbar.make(findViewById<View>(android.R.id.content)!!,
                        stringId,
                        Snackbar.LENGTH_INDEFINITE).setAction("GRANT") {
                    ActivityCompat.requestPermissions(this,
                            requestedPermissions,
                            requestCode)
                }.show()
            } else {
                ActivityCompat.requestPermissions(this,
                        requestedPermissions,
                        requestCode)
            }
        } else {
            onPermissionsGranted(requestCode)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Adds up the results the same way requestAppPermissions does, so any denied entry leaves
        // the sum below zero.
        var permitAll = PackageManager.PERMISSION_GRANTED
        for (res in grantResults) {
            permitAll += res
        }
        // An empty grantResults means the request was interrupted, so it counts as a refusal.
        if (grantResults.size > 0 && permitAll == PackageManager.PERMISSION_GRANTED) {
            onPermissionsGranted(requestCode)
        } else {
            Snackbar.make(findViewById<View>(android.R.id.content)!!,
                    mErrorString!!.get(requestCode),
                    Snackbar.LENGTH_INDEFINITE).setAction("ENABLE") {
                // Inside apply, this is the Intent, so startActivity(this) launches it from the
                // activity. The labelled this@AbsRuntimePermission puts the activity's package
                // into the package: URI that the app details screen opens for.
                Intent().apply {
                    action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                    addCategory(Intent.CATEGORY_DEFAULT)
                    data = Uri.parse("package:" + this@AbsRuntimePermission.packageName)
                    // The settings screen opens in its own task, keeps no history entry once left
                    // and stays out of the recents list.
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                    addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
                    startActivity(this)
                }
            }.show()
        }
    }
}
