/*
 * Exercises the Files tab's per-file popup, the cloud source popup, the backup list and the cloud
 * item menu, for a user signed in before each test. The helpers open activities from the intents
 * the previous screen started and press dialog buttons. They also poll toasts while uploads run on
 * other threads, running the main looper in between. Backups are checked in two ways: through a
 * freshly opened ActivityListBackup, and by counting objects in a temp-folder directory named
 * after the user's uid and email. Static fields such as FragmentProgress.listDowload and
 * FragmentFile.mapUpload are set or read directly to steer the screens and check them.
 */
package com.wellanor.leo.flashvideoplayer

import android.Manifest.permission.CAMERA
import android.app.Activity
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.wellanor.leo.flashvideoplayer.Fragment.FragmentFile
import com.wellanor.leo.flashvideoplayer.Fragment.FragmentProgress
import com.wellanor.leo.flashvideoplayer.Fragment.FragmentSetting
import com.wellanor.leo.flashvideoplayer.Model.DowloadProcess
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.FileOutputStream
import java.io.RandomAccessFile

@RunWith(RobolectricTestRunner::class)
class CloudBackupTest : AppTestBase() {
    lateinit var uid: String
    /**
     * uid also names the storage directory that cloud() counts.
     */
    @Before fun user() { uid = signIn() }

    private fun <T : Activity> open(c: Class<T>, i: Intent) = Robolectric.buildActivity(c, i).setup().get()
    private fun Activity.tap(id: Int) = findViewById<View>(id)!!.performClick()
    private fun toast() = ShadowToast.getTextOfLatestToast()

    /**
     * Taps the row's more button, then builds PopUpWithFile from the intent that the tap started.
     * Reading nextStartedActivity takes that intent off the queue.
     */
    private fun Activity.menu(name: String): PopUpWithFile {
        row(name).findViewById<View>(R.id.more_file)!!.performClick()
        return open(PopUpWithFile::class.java, shadowOf(this).nextStartedActivity)
    }

    /**
     * Searches the view tree depth-first for the first EditText, and returns null when there is
     * none.
     */
    private fun View.edit(): EditText? = this as? EditText ?: (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).edit() } }

    /** Fills the latest dialog's field, if given, and presses its positive button. */
    private fun ok(text: String? = null) {
        // Throws ClassCastException if the latest dialog is not an AlertDialog. idle lets the
        // button's handler and its toast run.
        val d = ShadowDialog.getLatestDialog() as AlertDialog
        text?.let { d.window!!.decorView.edit()!!.setText(it) }
        d.getButton(BUTTON_POSITIVE).performClick(); idle()
    }

    /**
     * Polls every 10 ms for up to 10 s, running the main looper each time, because uploads report
     * from other threads. On timeout, the assertion shows the last toast.
     */
    private fun waitToast(text: String) {
        val end = System.currentTimeMillis() + 10000
        while (toast() != text && System.currentTimeMillis() < end) { Thread.sleep(10); idle() }
        assertEquals(text, toast())
    }

    /** Names the backup list shows, as a newly opened ActivityListBackup. */
    private fun listed() = open(ActivityListBackup::class.java, Intent()).also { idle() }.findViewById<RecyclerView>(R.id.list_backup_video)!!
        .let { r -> (0 until r.childCount).map { r.getChildAt(it) } }

    /** Objects stored for this user in the bucket backups go to. */
    private fun cloud() = File(System.getProperty("java.io.tmpdir"), "firebase-storage/storage-bucket.example/$uid${FragmentSetting.emailUser}").list()?.size ?: 0

    /** Backs up a 1 MB a.mp4 from the Files tab, then taps its item in the backup list. */
    private fun backupAndOpenItem(): Intent {
        // 1048576 bytes is 1 MB.
        video("a.mp4", 1048576)
        openFiles().get().menu("a.mp4").tap(R.id.backup_cloud)
        waitToast("Backup complete")
        val item = listed().single()
        assertEquals("a.mp4", item.text(R.id.name_file_cloud))
        item.findViewById<View>(R.id.dowload_cloud)!!.performClick()
        return shadowOf(app).nextStartedActivity
    }

    /** Rename (keeps the extension), delete, backup with a ring that can be stopped, backup stored with its record. */
    @Test
    fun fileMenuRenameDeleteAndBackup() {
        video("a.mp4", 1000); video("b.mp4", 1000); video("c.mp4", 1000)
        val host = openFiles(); val a = host.get()
        val menuA = a.menu("a.mp4")
        // Names are typed without the extension: "b" becomes b.mp4, which already exists, so the
        // rename is refused.
        menuA.tap(R.id.rename_file); ok("b")
        assertEquals("File exists", toast())
        menuA.tap(R.id.rename_file); ok("d")
        assertEquals("Rename complete", toast())
        // The popup closes after a successful rename.
        assertTrue(File(root(), "d.mp4").isFile && !File(root(), "a.mp4").exists() && menuA.isFinishing)
        // menuA still points at a.mp4, which is gone since the rename to d.mp4, so this attempt
        // fails.
        menuA.tap(R.id.rename_file); ok("e")
        assertEquals("Rename fail", toast())
        a.menu("b.mp4").tap(R.id.delete_file); ok()
        assertTrue(toast() == "Delete file complete" && !File(root(), "b.mp4").exists())

        // c.mp4 turned into a pipe: the upload waits on it until the test writes.
        val c = File(root(), "c.mp4")
        val menuC = a.menu("c.mp4")
        // Replaces c.mp4 with a named pipe. An upload that opens it blocks until a writer opens
        // the pipe, and its reads then wait for data.
        c.delete(); ProcessBuilder("mkfifo", c.path).start().waitFor()
        menuC.tap(R.id.backup_cloud)
        assertTrue(menuC.isFinishing)
        // Opening the writer releases the upload's open, and the upload's read then waits for the
        // byte written below.
        val writer = FileOutputStream(c)
        // A regular c.mp4 takes the pipe's place, so the file list still shows the row while the
        // pipe stays open through its handle.
        c.delete(); c.writeBytes(ByteArray(1000))
        // Pausing and resuming rebuilds the list, so the row shows the upload ring.
        host.pause().resume(); idle()
        val ring = a.row("c.mp4").findViewById<View>(R.id.process_upload)!!
        assertEquals(View.VISIBLE, ring.visibility)
        ring.performClick(); ok()
        // The single byte lets the blocked read return, after which the upload stops with the
        // toast below and stores nothing.
        writer.use { it.write(1) }
        waitToast("You are stoped upload file to cloud ")
        assertTrue(cloud() == 0 && listed().isEmpty())

        // A new backup of the now regular file stores one object and adds one list entry.
        a.menu("c.mp4").tap(R.id.backup_cloud)
        waitToast("Backup complete")
        assertTrue(listed().single().text(R.id.name_file_cloud) == "c.mp4" && cloud() == 1)
    }

    /** Dropbox and Google driver open their screens; each choice closes the popup. */
    @Test
    fun cloudSourcePopup() {
        // The R.id.cancel case expects no activity to start, but every choice must still finish
        // the popup.
        for ((id, next) in listOf(R.id.dropbox to AcitivityDropBox::class.java, R.id.google_driver to ActivityListBackup::class.java, R.id.cancel to null)) {
            // A fresh popup is opened each round, with an empty path extra.
            val popup = open(PopupCloud::class.java, Intent().putExtra("path", ""))
            popup.tap(id)
            assertEquals(next?.name, shadowOf(popup).nextStartedActivity?.component?.className)
            assertTrue(popup.isFinishing)
        }
    }

    /** No backups shows the notice; a backed-up video is listed and opens PopUpMenuCloud. */
    @Test
    fun backupListShowsNoticeThenVideos() {
        val empty = open(ActivityListBackup::class.java, Intent()); idle()
        assertEquals(View.VISIBLE, empty.findViewById<View>(R.id.notice)!!.visibility)
        val menu = backupAndOpenItem()
        assertEquals(PopUpMenuCloud::class.java.name, menu.component!!.className)
        assertEquals("a.mp4", menu.getStringExtra("namefile"))
    }

    /** Download after the permissions opens ActivityDowload; delete removes stored video, record and its share of the total. */
    @Test
    fun cloudItemDownloadAndDelete() {
        val intent = backupAndOpenItem()
        val menu = open(PopUpMenuCloud::class.java, intent)
        // Denying CAMERA makes the download ask for permissions.
        shadowOf(app).denyPermissions(CAMERA)
        menu.tap(R.id.dowload_cloud)
        val asked = shadowOf(menu).lastRequestedPermission
        shadowOf(app).grantPermissions(CAMERA)
        // Answers the recorded request by hand. An IntArray of zeros reports every permission as
        // PERMISSION_GRANTED.
        menu.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size))
        val save = shadowOf(menu).nextStartedActivity
        assertTrue(save.component!!.className == ActivityDowload::class.java.name && save.getStringExtra("namefile") == "a.mp4")

        // The 1048576-byte backup counts as 1 in totalSize.
        assertTrue(FragmentSetting.totalSize == 1f && cloud() == 1)
        // Reuses the item's intent to open a second menu for the delete.
        open(PopUpMenuCloud::class.java, intent).tap(R.id.delete_cloud); ok()
        assertEquals("Delete video in cloud complete", toast())
        assertTrue(cloud() == 0 && listed().isEmpty() && FragmentSetting.totalSize == 0f)
    }

    /** Rule: rename, delete, backup and cloud delete are refused while that file downloads. */
    @Test
    fun refusedWhileDownloading() {
        val path = video("a.mp4", 1000).path
        val a = openFiles().get()
        // A download entry at 50 percent for this file's path makes the file count as downloading.
        FragmentProgress.listDowload = arrayListOf(DowloadProcess().apply { Create(0, "a", path, "http://127.0.0.1/a", "dowloading"); pro = 50 })
        for ((id, text) in listOf(R.id.rename_file to "you can't rename this file", R.id.delete_file to "you can't delete this file", R.id.backup_cloud to "Please waiting dowload")) {
            val menu = a.menu("a.mp4")
            menu.tap(id); idle()
            assertEquals("This video is dowloading , $text", toast())
            assertTrue(menu.isFinishing)
        }
        // The cloud item is matched to the listed download by its urlDowload.
        val cloudMenu = open(PopUpMenuCloud::class.java, Intent().putExtra("urlDowload", "http://127.0.0.1/a"))
        cloudMenu.tap(R.id.delete_cloud)
        assertEquals("This video is dowloading , you can't delete this file", toast())
        // The file stays in place and no upload entry was added.
        assertTrue(File(path).isFile && cloudMenu.isFinishing && FragmentFile.mapUpload!!.isEmpty())
    }

    /** Rule: at 100 MB of cloud use a backup asks for the purchase, which stays unpaid; nothing uploads. */
    @Test
    fun backupOverCloudLimitStaysUnpaid() {
        // setLength makes a file of 100 shl 20 = 104857600 bytes without writing its contents.
        RandomAccessFile(File(root(), "big.mp4"), "rw").use { it.setLength(100L shl 20) }
        val menu = openFiles().get().menu("big.mp4")
        menu.tap(R.id.backup_cloud); idle()
        // The popup stays open and the purchase is not made.
        assertFalse(menu.isFinishing || menu.bp!!.isPurchased(menu.producID))
        assertTrue(FragmentFile.mapUpload!!.isEmpty())
    }

    /** Rule: a name the system refuses gives "Rename fail" and keeps the list (with or without a download listed); a file without an extension renames. */
    @Test
    fun renameRefusedOrWithoutExtension() {
        video("a.mp4", 1000); video("n", 1000)
        val a = openFiles().get()
        // Runs once with no downloads and once with a download of another file, so the refusal
        // cannot depend on the download list.
        for (d in listOf(null, arrayListOf(DowloadProcess().apply { Create(0, "b", "/b", "http://127.0.0.1/b", "dowloading") }))) {
            FragmentProgress.listDowload = d
            // Types a name of 300 characters.
            a.menu("a.mp4").tap(R.id.rename_file); ok("x".repeat(300))
            assertEquals("Rename fail", toast())
            assertTrue(File(root(), "a.mp4").isFile && FragmentFile.listdetail!!.any { it.nameFile == "a.mp4" })
        }
        // A name without an extension is used as typed, so n becomes m.
        a.menu("n").tap(R.id.rename_file); ok("m")
        assertTrue(toast() == "Rename complete" && File(root(), "m").isFile)
    }
}
