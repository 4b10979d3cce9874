/*
 * Exercises the home screen a signed-in user lands on. It covers the loading state, the tabs and
 * the permission prompts they raise, the profile's avatar, links, upgrade and logout, and the
 * clean-up of unfinished downloads at start. Each test clears the statics on FragmentSetting and
 * ActivityDetailUser, then signs in a user whose name shows as Anna Lee. Helpers look for views in
 * the topmost child of fragment_main first, then in the whole activity. The Store stub is bound in
 * place of the store's billing service, so upgrade can be checked without a purchase.
 */
package com.wellanor.leo.flashvideoplayer

import android.Manifest.permission.*
import android.app.Activity
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.android.vending.billing.IInAppBillingService
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.wellanor.flashplayer.Fragment.FragmentBrowser
import com.wellanor.leo.flashvideoplayer.Fragment.*
import com.wellanor.leo.flashvideoplayer.Model.*
import com.wellanor.leo.flashvideoplayer.SQLiteDataBase.DataHistoryDowload
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URL
import java.util.UUID

/** Home after login, tabs and permissions, profile; checkDowload. */
@RunWith(RobolectricTestRunner::class)
class HomeTest : AppTestBase() {
    /**
     * A random address per run keeps users from clashing in the shared auth and database.
     */
    private val email = "h" + UUID.randomUUID().toString().take(8) + "@mail.com"
    /**
     * The three permissions the tabs ask for, in the order the request must list them.
     */
    private val perms = arrayOf(WRITE_EXTERNAL_STORAGE, CAMERA, RECORD_AUDIO)
    private lateinit var uid: String

    @Before
    fun signedIn() {
        // FragmentSetting keeps profile data in statics, which would otherwise show an earlier
        // user's values.
        with(FragmentSetting) { checkCreate = false; emailUser = null; nameUser = null; link = null; totalSize = null }
        with(ActivityDetailUser) { listPlay = null; pathPlay = null; checkFile = false; checkProgress = false; checkBrowser = false }
        ActivityCreatePlayList.listVideoPlaying = null
        uid = newUser(email, "Anna")
    }

    private fun home() = Robolectric.buildActivity(ActivityDetailUser::class.java).setup().get()

    // The profile is added over the tab shown at resume, so the user sees fragment_main's last child.
    private fun ActivityDetailUser.top() = findViewById<ViewGroup>(R.id.fragment_main)!!.let { it.getChildAt(it.childCount - 1) }

    /**
     * Searching the top child first means an id present in both the profile and a tab beneath it
     * resolves to the view the user sees.
     */
    private fun ActivityDetailUser.text(id: Int) = (top().findViewById(id) ?: findViewById<TextView>(id))!!.text.toString()

    private fun ActivityDetailUser.tap(id: Int) {
        (top().findViewById(id) ?: findViewById<View>(id))!!.performClick()
        idle()
    }

    private fun ActivityDetailUser.shown() = supportFragmentManager.findFragmentById(R.id.fragment_main)

    private fun ActivityDetailUser.started() = shadowOf(this).nextStartedActivity

    @Test
    fun homeLoadsThenShowsProfileWithNameAndCloudTotal() {
        // One cloud video of 3.5 MB under this user, which the profile totals.
        FirebaseDatabase.getInstance().getReference("Database/$uid/v1").setValue(VideoInFirebase().apply { Create("v1", "a.mp4", "u", "n", 3.5f) })
        // Only create runs, so the loading overlay can be checked before the screen finishes
        // starting.
        val c = Robolectric.buildActivity(ActivityDetailUser::class.java).create()
        val a = c.get()
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.loading_acc)!!.visibility)
        assertTrue((a.findViewById<ImageView>(R.id.load)!!.drawable as AnimationDrawable).isRunning)
        // Finishing the lifecycle hides the overlay and shows the main content.
        c.start().postCreate(null).resume().visible()
        assertEquals(View.GONE, a.findViewById<View>(R.id.loading_acc)!!.visibility)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.main1)!!.visibility)
        assertEquals("Anna Lee", a.text(R.id.name_user))
        // 3.5 is shown with two decimals, as 3.50 MB.
        assertEquals("My Cloud Video ( 3.50 MB )", a.text(R.id.cloud_sum))
    }

    @Test
    fun tabsAskForPermissionsThenOpenOrShowSnackbar() {
        val a = home()
        // Without granted permissions, the Files tab requests all three. A -1 for each is a
        // denial, answered by a snackbar with the msg string.
        a.tap(R.id.item_file)
        val asked = shadowOf(a).lastRequestedPermission
        assertEquals(perms.toList(), asked.requestedPermissions.toList())
        a.onRequestPermissionsResult(asked.requestCode, perms, intArrayOf(-1, -1, -1))
        idle()
        assertEquals(a.getString(R.string.msg), a.text(android.support.design.R.id.snackbar_text))
        // The browser tab asks again but does not switch while permissions are missing, so the
        // profile stays shown.
        a.tap(R.id.item_browser)
        assertTrue(a.shown() is FragmentSetting)
        val again = shadowOf(a).lastRequestedPermission
        assertNotSame(asked, again)
        shadowOf(app).grantPermissions(*perms)
        // A 0 for each is a grant, after which the pending browser tab opens.
        a.onRequestPermissionsResult(again.requestCode, perms, intArrayOf(0, 0, 0))
        idle()
        assertTrue(a.shown() is FragmentBrowser)
        a.tap(R.id.item_progress)
        assertTrue(a.shown() is FragmentProgress)
        a.tap(R.id.item_file)
        assertTrue(a.shown() is FragmentFile)
    }

    @Test
    fun profileAvatarLinksLogoutAndUnpaidUpgrade() {
        val store = Store()
        // Binding the store's billing intent returns the Store stub.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                ComponentName("com.android.vending", "Billing"), store)
        shadowOf(app).grantPermissions(*perms)
        val a = home()
        assertEquals(email, a.text(R.id.email_user))
        assertEquals("Anna Lee", a.text(R.id.name_user))
        // Item 0 of the avatar dialog starts the camera.
        a.tap(R.id.image_user)
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 0, 0)
        val camera = shadowOf(a).nextStartedActivityForResult.intent
        assertEquals("android.media.action.IMAGE_CAPTURE", camera.action)
        // The camera returns a 4 by 4 bitmap in the data extra, which the screen uploads.
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)))
        // Waits up to about three seconds for the upload's toast, draining the looper each round.
        for (i in 0..300) if (ShadowToast.getTextOfLatestToast() == null) { Thread.sleep(10); idle() }
        assertEquals("Cập nhật thành công", ShadowToast.getTextOfLatestToast())
        // The new avatar's link is stored under the user's record.
        assertTrue((read("User/$uid/linkDowload") as String).startsWith("http://127.0.0.1:"))
        // Clearing the link and the toast lets the gallery path be checked on its own.
        FirebaseDatabase.getInstance().getReference("User/$uid/linkDowload").setValue(null)
        ShadowToast.reset()
        // A 6 by 5 PNG, whose width of 6 later tells its upload apart from the 4-wide camera
        // image.
        val png = File(app.cacheDir, "pick.png").apply { outputStream().use { Bitmap.createBitmap(6, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) } }
        a.tap(R.id.image_user)
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 1, 1)
        val gallery = shadowOf(a).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_PICK, gallery.action)
        shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, Intent().setData(Uri.fromFile(png)))
        for (i in 0..300) if (ShadowToast.getTextOfLatestToast() == null) { Thread.sleep(10); idle() }
        // The stored link now serves the picked image.
        assertEquals(6, BitmapFactory.decodeStream(URL(read("User/$uid/linkDowload") as String).openStream()).width)
        a.tap(R.id.my_cloud)
        assertEquals(ActivityListBackup::class.java.name, a.started().component!!.className)
        val site = "http://vendor.example/"
        // Each profile row opens a view intent for its page; the last opens the store page for
        // this package.
        for ((id, url) in listOf(R.id.about_us to site, R.id.term_of_use to site + "TERMSofSERVICES.htm",
                R.id.privacy_pocicy to site + "PrivacyPolicy.htm", R.id.rate_app to "market://details?id=" + app.packageName)) {
            a.tap(id)
            assertEquals(url, a.started().dataString)
        }
        // Upgrade asks the stub for a buy intent and launches it as an intent sender. The purchase
        // never completes, so no premium toast appears.
        a.tap(R.id.upgrade)
        assertEquals("YOUR_IN_APP_PRODUCT_ID", store.asked)
        assertNotNull(shadowOf(a).lastIntentSenderRequest)
        assertFalse(ShadowToast.showedToast("Thank you , you're premium user"))
        // Logout signs out and returns to MainActivity.
        a.tap(R.id.logout)
        assertEquals(MainActivity::class.java.name, a.started().component!!.className)
        assertNull(FirebaseAuth.getInstance().currentUser)
    }

    @Test
    fun profileRefusedPermissionsSnackbarOpensThisAppsSettings() {
        val a = home()
        val f = a.fragmentSetting!!
        // Drives the profile's own permission request and its denial directly.
        f.requestAppPermissions(perms, R.string.msg, FragmentSetting.REQUEST_PERMISSION)
        f.onRequestPermissionsResult(FragmentSetting.REQUEST_PERMISSION, perms, intArrayOf(-1, -1, -1))
        idle()
        assertEquals(a.getString(R.string.msg), a.text(android.support.design.R.id.snackbar_text))
        // The snackbar action opens this app's settings through a package: URI.
        a.tap(android.support.design.R.id.snackbar_action)
        assertEquals("package:" + app.packageName, a.started().dataString)
    }

    @Test
    fun profileAfterLogoutShowsTheNextUserEvenIfRebuiltWhileLoading() {
        shadowOf(app).grantPermissions(*perms)
        val a = home()
        // After logout, a second user signs in while the same activity stays alive.
        a.tap(R.id.logout)
        val other = "b$email"
        newUser(other, "Bob")
        // Leaving and reopening the profile tab makes it load the new user.
        a.tap(R.id.item_progress)
        a.findViewById<View>(R.id.item_setting)!!.performClick()
        a.supportFragmentManager.executePendingTransactions()
        // The profile's view is made again before its name has loaded.
        val f = a.shown()!!
        a.supportFragmentManager.beginTransaction().detach(f).commitNow()
        a.supportFragmentManager.beginTransaction().attach(f).commitNow()
        idle()
        assertEquals(other, a.text(R.id.email_user))
        assertEquals("Bob Lee", a.text(R.id.name_user))
    }

    @Test
    fun startMarksUnfinishedDownloadsFailedAndRemovesTheirFiles() {
        val dir = root()
        val db = DataHistoryDowload(app)
        // Two rows left dowloading, each with a file on disk: id 40 at 40 % and id 100 at 100 %.
        val files = listOf(40, 100).map { pro ->
            File(dir, "v$pro.mp4").apply { writeText("x") }.also {
                db.addHisstory(DowloadProcess().apply { Create(pro, it.name, it.path, "http://127.0.0.1/v", "dowloading"); this.pro = pro })
            }
        }
        // Starting home checks the stored history.
        home()
        // Only the unfinished row is failed, reset to 0 and its file deleted. The row at 100 %
        // keeps both its status and its file.
        assertEquals(listOf("fail" to 0, "dowloading" to 100), db.allHistoryDowload.map { it.status to it.pro })
        assertEquals(listOf(false, true), files.map { it.exists() })
    }

    /** Billing stand-in for the store's service: nothing is owned; a purchase gets a buy screen, never paid. */
    private inner class Store : IInAppBillingService.Stub() {
        /**
         * Holds the product id the screen asked to buy.
         */
        var asked: String? = null
        /**
         * 0 reports billing as supported.
         */
        override fun isBillingSupported(v: Int, p: String, t: String) = 0
        override fun getSkuDetails(v: Int, p: String, t: String, b: Bundle) = Bundle()
        /**
         * The only call with an effect: it records the sku and returns a pending intent under
         * BUY_INTENT for the screen to launch.
         */
        override fun getBuyIntent(v: Int, p: String, sku: String, t: String, l: String) = Bundle().apply {
            asked = sku
            putParcelable("BUY_INTENT", PendingIntent.getActivity(app, 0, Intent("buy"), PendingIntent.FLAG_IMMUTABLE))
        }
        override fun getPurchases(v: Int, p: String, t: String, c: String) = Bundle()
        override fun consumePurchase(v: Int, p: String, t: String) = 0
        override fun stub(v: Int, p: String, t: String) = 0
        override fun getBuyIntentToReplaceSkus(v: Int, p: String, o: MutableList<String>, s: String, t: String, l: String) = Bundle()
        override fun getBuyIntentExtraParams(v: Int, p: String, s: String, t: String, l: String, b: Bundle) = Bundle()
        override fun getPurchaseHistory(v: Int, p: String, t: String, c: String, b: Bundle) = Bundle()
        override fun isBillingSupportedExtraParams(v: Int, p: String, t: String, b: Bundle) = 0
    }
}
