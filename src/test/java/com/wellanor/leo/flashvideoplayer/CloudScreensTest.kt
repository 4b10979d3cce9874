/*
 * Tests the Dropbox and Google Drive screens, with CloudServers serving a local directory as the
 * cloud's contents. Screen state kept in companion fields is cleared before each test, and waitFor
 * runs the main looper while listings and downloads finish on other threads. dropboxSignedIn goes
 * through the Dropbox SDK's AuthActivity and hands back the redirect. signedInDriver stores a
 * Google account and answers the sign-in result, and pick then drives the Drive picker and returns
 * its answer. The tests check listings, folder navigation, download rows, saved bytes, thumbnails,
 * failure reporting and the refusal of a name that leads outside the app folder.
 */
package com.wellanor.leo.flashvideoplayer

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.dropbox.core.android.AuthActivity
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.internal.Storage
import com.google.android.gms.drive.Drive
import com.google.android.gms.drive.OpenFileActivity
import com.wellanor.leo.flashvideoplayer.Fragment.FragmentProgress
import com.wellanor.leo.flashvideoplayer.Fragment.FragmentSetting
import com.wellanor.leo.flashvideoplayer.SQLiteDataBase.DataHistoryDowload
import io.netopen.hotbitmapgg.library.view.RingProgressBar
import local.servers.CloudServers
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.file.Files
import java.time.Duration
import javax.imageio.ImageIO

/** The Dropbox and Google Drive screens, against the cloud servers' stand-in (stubs/local/servers). */
@RunWith(RobolectricTestRunner::class)
class CloudScreensTest : AppTestBase() {
    private lateinit var flash: File

    /**
     * These static fields would otherwise carry their values from one test into the next.
     */
    @Before
    fun reset() {
        AcitivityDropBox.fileDowload = null
        AcitivityDropBox.press = false
        ActivityDowload.dowloading = false
        ActivityDowload.pathSave = ""
        ActivityDowload.pathChoose = ""
        FragmentProgress.listDowload = null
        FragmentSetting.dowloadHistory = null
        ActivityDetailUser.listPlay = null
        ActivityCreatePlayList.listVideoPlaying = null
        // root() also creates the app folder.
        flash = root()
    }

    /** Runs the main looper until done() holds, while other threads work (up to 10 s). */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!done()) {
            // Fails with IllegalStateException "timed out" once 10 s have passed.
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
            // idleFor also advances the clock by 20 ms, so delayed posts run too.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        }
    }

    /**
     * Reads only the rows that are currently laid out.
     */
    private fun RecyclerView.texts(id: Int) = (0 until childCount).map { getChildAt(it).findViewById<TextView>(id)!!.text.toString() }

    /**
     * A missing text gives index -1, and getChildAt then returns null.
     */
    private fun RecyclerView.row(text: String, id: Int) = getChildAt(texts(id).indexOf(text))

    /**
     * Encodes a black RGB picture of w by h pixels as JPEG bytes.
     */
    private fun jpeg(w: Int, h: Int) = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "jpeg", it) }.toByteArray()

    @Test
    fun dropboxListsOpensFoldersAndDownloadsWithProgressAndThumbnail() {
        // Builds a cloud tree with a Clips folder holding folder Old and poster.jpg, plus
        // notes.txt at the root.
        val cloud = File(app.filesDir, "dropbox")
        File(cloud, "Clips/Old").mkdirs()
        val poster = jpeg(128, 96)
        File(cloud, "Clips/poster.jpg").writeBytes(poster)
        File(cloud, "notes.txt").writeText("hi")
        val (home, box) = dropboxSignedIn(cloud)
        val list = box.get().findViewById<RecyclerView>(R.id.list_file_folder_dropbox)!!
        waitFor { list.texts(R.id.name_file_folder) == listOf("Clips", "notes.txt") }
        list.row("Clips", R.id.name_file_folder).performClick()
        waitFor { list.texts(R.id.name_file_folder) == listOf("Old", "poster.jpg") }
        // Back goes to the parent folder, which is the root here.
        box.get().findViewById<View>(R.id.back)!!.performClick()
        waitFor { list.texts(R.id.name_file_folder) == listOf("Clips", "notes.txt") }
        list.row("Clips", R.id.name_file_folder).performClick()
        waitFor { list.texts(R.id.name_file_folder) == listOf("Old", "poster.jpg") }
        list.row("poster.jpg", R.id.name_file_folder).performClick()
        // Cancelling the save screen comes back to the open folder, not the root.
        Robolectric.buildActivity(ActivityDowload::class.java, shadowOf(box.get()).nextStartedActivity).setup().get().findViewById<View>(R.id.cancel_dowload)!!.performClick()
        // Clearing the adapter lets the wait below tell when resume has reloaded the list.
        list.adapter = null
        box.pause().resume()
        waitFor { list.adapter != null && list.childCount > 0 }
        // After resume, the listing is still the open Clips folder.
        assertEquals(listOf("Old", "poster.jpg"), list.texts(R.id.name_file_folder))
        list.row("poster.jpg", R.id.name_file_folder).performClick()

        val save = Robolectric.buildActivity(ActivityDowload::class.java, shadowOf(box.get()).nextStartedActivity).setup()
        // Confirming the save starts the download, and the two resumes let both screens pick it
        // up.
        save.get().findViewById<View>(R.id.done_dowload)!!.performClick()
        box.pause().resume()
        home.pause().resume()
        val rows = home.get().findViewById<RecyclerView>(R.id.list_file_dowload)!!
        // Waits for the single row to show its success mark.
        waitFor { rows.childCount == 1 && rows.getChildAt(0).findViewById<View>(R.id.dowload_success)!!.visibility == View.VISIBLE }
        val row = rows.getChildAt(0)
        assertEquals("poster.jpg", row.findViewById<TextView>(R.id.name_file_dowload)!!.text.toString())
        assertEquals(100, row.findViewById<RingProgressBar>(R.id.process_dowload)!!.progress)
        // The saved file matches the cloud copy byte for byte.
        assertArrayEquals(poster, File(flash, "poster.jpg").readBytes())
        // The thumbnail API's 64x64 box fits the 128x96 picture as 64x48.
        waitFor { (row.findViewById<ImageView>(R.id.img_detail)!!.drawable as? BitmapDrawable)?.bitmap?.run { listOf(width, height) } == listOf(64, 48) }
    }

    /** A file gone from Dropbox before its download: the row ends failed with the error shown, and so does its retry. */
    @Test
    fun dropboxDownloadOfAFileGoneFromTheCloudIsReportedAsFailed() {
        val cloud = File(app.filesDir, "dropbox").apply { mkdirs() }
        val clip = File(cloud, "clip.mp4").apply { writeText("video") }
        val (home, box) = dropboxSignedIn(cloud)
        val list = box.get().findViewById<RecyclerView>(R.id.list_file_folder_dropbox)!!
        waitFor { list.texts(R.id.name_file_folder) == listOf("clip.mp4") }
        list.row("clip.mp4", R.id.name_file_folder).performClick()
        // The file is removed after it was listed but before the save is confirmed.
        clip.delete()
        Robolectric.buildActivity(ActivityDowload::class.java, shadowOf(box.get()).nextStartedActivity).setup().get().findViewById<View>(R.id.done_dowload)!!.performClick()
        box.pause().resume()
        home.pause().resume()
        val rows = home.get().findViewById<RecyclerView>(R.id.list_file_dowload)!!
        val failed = { rows.childCount == 1 && rows.getChildAt(0).findViewById<View>(R.id.dowload_fail)!!.visibility == View.VISIBLE }
        waitFor(failed)
        assertEquals("An error has occurred", ShadowToast.getTextOfLatestToast())
        // Counts the toasts so far, so the wait below can see a new one from the retry.
        val toasts = ShadowToast.shownToastCount()
        // Tapping the failed mark retries the download.
        rows.getChildAt(0).findViewById<View>(R.id.dowload_fail)!!.performClick()
        waitFor { ShadowToast.shownToastCount() > toasts && failed() }
        // The retry also ends failed, and the history still holds a single record.
        assertEquals(listOf("fail"), DataHistoryDowload(app).allHistoryDowload.map { it.status })
    }

    /** Serves [cloud] as Dropbox, opens the home screen for a new user and signs the Dropbox screen in. */
    private fun dropboxSignedIn(cloud: File): Pair<ActivityController<ActivityDetailUser>, ActivityController<AcitivityDropBox>> {
        CloudServers.serve(cloud)
        newUser()
        // These permissions are granted ahead of time so no prompt interrupts the screens.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        val home = Robolectric.buildActivity(ActivityDetailUser::class.java).setup()
        // Waits until the home screen has loaded the download history.
        waitFor { FragmentSetting.dowloadHistory != null }

        // The SDK's sign-in: AuthActivity opens the browser; the browser's redirect carries the token.
        val box = Robolectric.buildActivity(AcitivityDropBox::class.java).setup()
        val signIn = Robolectric.buildActivity(AuthActivity::class.java, shadowOf(box.get()).nextStartedActivity).setup()
        idle()
        // The state parameter from the browser URL goes back in the redirect, so the redirect
        // matches the request.
        val state = Uri.parse(shadowOf(signIn.get()).nextStartedActivity.dataString).getQueryParameter("state")
        // Delivers the redirect to AuthActivity as the browser would.
        signIn.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("db-YOUR_DROPBOX_APP_KEY://1/connect?oauth_token=oauth2:&oauth_token_secret=T0KEN&uid=7&state=$state")))
        // The Dropbox screen picks up the finished sign-in when it resumes.
        box.pause().resume()
        return home to box
    }

    /** ActivityGoogleDriver as the user opens it, after the sign-in screen stored the account and answered RESULT_OK. */
    private fun signedInDriver(): ActivityGoogleDriver {
        val driver = Robolectric.buildActivity(ActivityGoogleDriver::class.java).setup().get()
        // Uses the same options as the sign-in client below: default sign-in plus the Drive file
        // scope.
        val options = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestScopes(Drive.SCOPE_FILE).build()
        // The account in the JSON form that play-services-auth's Storage keeps.
        Storage.getInstance(app).saveDefaultGoogleSignInAccount(GoogleSignInAccount.zaa("""{"email":"ann@mail.com",
            "obfuscatedIdentifier":"ann","expirationTime":4102444800,"grantedScopes":["${Drive.SCOPE_FILE.scopeUri}"]}"""), options)
        // Delivers RESULT_OK for the sign-in intent, as if the user had finished signing in.
        shadowOf(driver).receiveResult(GoogleSignIn.getClient(app, options).signInIntent, Activity.RESULT_OK, Intent())
        return driver
    }

    /** Waits for the Drive picker, taps the file name in it and hands its answer back. */
    private fun ActivityGoogleDriver.pick(name: String) {
        var picker: Intent? = null
        // Drains the started-for-result queue until an entry with request code 3 shows up, and
        // keeps that entry's intent.
        waitFor { picker = generateSequence { shadowOf(this).nextStartedActivityForResult }.firstOrNull { it.requestCode == 3 }?.intent; picker != null }
        val open = Robolectric.buildActivity(OpenFileActivity::class.java, picker).setup().get()
        // The picker's list is the first child of its content view.
        val list = open.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ListView
        // first throws NoSuchElementException if the name is not listed.
        list.performItemClick(null, (0 until list.count).first { list.getItemAtPosition(it) == name }, 0)
        // Passes the picker's result code and data back to the driver activity.
        shadowOf(this).receiveResult(picker, shadowOf(open).resultCode, shadowOf(open).resultIntent)
    }

    @Test
    fun drivePickedFileIsSavedIntoFlashVideoPlayerAndANameLeadingOutIsRefused() {
        val drive = File(app.filesDir, "drive").apply { mkdirs() }
        val clip = jpeg(8, 8)
        File(drive, "clip.mp4").writeBytes(clip)
        File(drive, "linked.mp4").writeText("new")
        val outside = File(app.filesDir, "outside.txt").apply { writeText("keep") }
        // linked.mp4 in the app folder is a symbolic link to a file outside it, so saving through
        // that name would write outside the folder.
        Files.createSymbolicLink(File(flash, "linked.mp4").toPath(), outside.toPath())
        CloudServers.serve(drive)
        val driver = signedInDriver()
        driver.pick("clip.mp4")
        // Waits until the picked clip arrives with the same bytes.
        waitFor { File(flash, "clip.mp4").run { exists() && readBytes().contentEquals(clip) } }
        driver.findViewById<View>(R.id.back)!!.performClick()
        driver.pick("linked.mp4")
        // The screen logs the refused name under the URL_DOWLOAD tag.
        waitFor { ShadowLog.getLogsForTag("URL_DOWLOAD").any { it.msg.contains("Invalid file name: linked.mp4") } }
        // The file behind the link keeps its content.
        assertEquals("keep", outside.readText())
    }

    @Test
    fun driveClientsListRootTextFilesReadOneAndCreateAFolder() {
        // Builds a drive root holding sub with deep.txt, notes.txt and clip.mp4.
        val drive = File(app.filesDir, "drive")
        File(drive, "sub").mkdirs()
        File(drive, "notes.txt").writeText("a\nb")
        File(drive, "sub/deep.txt").writeText("x")
        File(drive, "clip.mp4").writeText("v")
        val driver = signedInDriver()
        driver.getFileInFolderRoot()
        idle()
        assertEquals("get list file thành công", ShadowToast.getTextOfLatestToast())
        // Only the root's text file is listed: deep.txt sits inside sub, and clip.mp4 is not a
        // text file.
        assertEquals(listOf("notes.txt"), driver.mFiles!!.map { it.title })
        driver.dowloadFileGoogleDriver(driver.mFiles!![0].driveId.asDriveFile())
        idle()
        // The toast shows each line after a space, so "a\nb" gives " a b".
        assertEquals(" a b", ShadowToast.getTextOfLatestToast())
        driver.createFolder()
        idle()
        assertEquals("Create complete", ShadowToast.getTextOfLatestToast())
        // createFolder made New folder at the drive's root and closed the screen.
        assertTrue(File(drive, "New folder").isDirectory && driver.isFinishing)
    }
}
