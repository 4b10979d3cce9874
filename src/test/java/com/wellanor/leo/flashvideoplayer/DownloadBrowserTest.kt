/*
 * Drives the download flow end to end under Robolectric. A cloud popup opens the save-as screen,
 * which checks the chosen folder and name. The home screen's progress tab then runs the download
 * on a background thread and shows its row. Screens hand work to each other through static fields
 * on the activities and FragmentProgress, so each test clears them first and then sets the ones
 * the home screen reads when it starts. Files live under root(), bytes come from Firebase Storage
 * or a local socket server, and rows read back from DataHistoryDowload confirm ids and statuses,
 * including after a restart.
 */
package com.wellanor.leo.flashvideoplayer

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.storage.FirebaseStorage
import com.wellanor.leo.flashvideoplayer.Fragment.FragmentProgress
import com.wellanor.leo.flashvideoplayer.Model.DowloadProcess
import com.wellanor.leo.flashvideoplayer.SQLiteDataBase.DataHistoryDowload
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

/** Save as, downloads, browser tab, and the rules: next download id, history kept across a restart. */
@RunWith(RobolectricTestRunner::class)
class DownloadBrowserTest : AppTestBase() {

    /**
     * Static fields outlive each test's activities, so they are cleared before anything is built.
     * root() prepares the app folder, the granted permissions let tabs open without a prompt, and
     * newUser signs in a fresh user for the cloud calls.
     */
    @Before
    fun reset() {
        FragmentProgress.listDowload = null
        FragmentProgress.checkDowloadFirebase = false
        ActivityDowload.pathSave = ""
        ActivityDowload.pathChoose = ""
        ActivityDowload.dowloading = false
        ActivityListBackup.urlDowload = null
        ActivityListBackup.listVideo = null
        ActivityDetailUser.changeDowload = 0
        ActivityDetailUser.listPlay = null
        ActivityDetailUser.checkProgress = false
        ActivityCreatePlayList.listVideoPlaying = null
        root()
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        newUser()
    }

    /** Stores bytes in the cloud as a backup does; returns their link, given a first frame. */
    private fun upload(bytes: ByteArray): String {
        // Needs the user signed in by reset, since the storage path is built from that user's uid
        // and email.
        val user = FirebaseAuth.getInstance().currentUser!!
        // The nanoTime suffix gives each upload in a test its own object, so a second upload does
        // not replace the first.
        val ref = FirebaseStorage.getInstance().getReferenceFromUrl("gs://video-bucket.example").child("${user.uid}${user.email}/${System.nanoTime()}")
        val task = ref.putBytes(bytes)
        // Busy-waits in 5 ms steps until the upload task completes, whether it succeeded or not.
        while (!task.isComplete) Thread.sleep(5)
        // Registers a frame for the returned link, so code that reads a thumbnail from the video
        // URL through MediaMetadataRetriever finds one.
        return ref.downloadUrl.result.toString().also { frame(it) }
    }

    /**
     * Gives the shadow retriever an 8 by 8 frame at time 1 for this URL, with empty headers.
     */
    private fun frame(url: String) = ShadowMediaMetadataRetriever.addFrame(url, HashMap(), 1, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888))

    private fun rows(a: ActivityDetailUser) = a.findViewById<RecyclerView>(R.id.list_file_dowload)!!

    /** Waits up to 10 s for the download thread to finish row [pos], then lets the main looper show it: the success icon. */
    private fun done(a: ActivityDetailUser, pos: Int): View {
        // The row's status is written by the download thread. The loop polls the shared list every
        // 10 ms and fails the assertion once ten seconds pass without "success".
        val end = System.currentTimeMillis() + 10_000
        while (FragmentProgress.listDowload!![pos].status != "success") assertTrue(System.currentTimeMillis() < end).also { Thread.sleep(10) }
        // Runs the work the download thread posted to the main looper, so the adapter rebinds the
        // row before it is inspected.
        idle()
        // The view holder for pos exists only once the RecyclerView has laid that row out.
        return rows(a).findViewHolderForAdapterPosition(pos)!!.itemView.also { assertEquals(View.VISIBLE, it.findViewById<View>(R.id.dowload_success)!!.visibility) }
    }

    /**
     * Builds and fully starts the home screen, then drains the main looper so its fragments finish
     * their first pass.
     */
    private fun home() = Robolectric.buildActivity(ActivityDetailUser::class.java).setup().also { idle() }

    @Test
    fun saveAsRefusesExistingNameThenDownloadsIntoChosenFolderOnProgressTab() {
        // 20 000 bytes counting up and wrapping at the byte range, so a byte-for-byte compare
        // catches a reordered or truncated file.
        val bytes = ByteArray(20_000) { it.toByte() }
        val url = upload(bytes)
        // A file named taken already sits in Movies, so the first save attempt must be refused.
        File(root(), "Movies").mkdirs()
        File(root(), "Movies/taken").writeText("x")
        val home = home()
        // The backup list is started first, so the test can check that a finished save closes it
        // too.
        val list = Robolectric.buildActivity(ActivityListBackup::class.java).setup()
        val popup = Robolectric.buildActivity(PopUpMenuCloud::class.java, Intent().putExtra("namefile", "clip.mp4").putExtra("urlDowload", url)).setup().get()
        popup.findViewById<View>(R.id.dowload_cloud)!!.performClick()
        // The save-as screen is built from the intent the popup started, which carries the file
        // name and the link.
        val save = Robolectric.buildActivity(ActivityDowload::class.java, shadowOf(popup).nextStartedActivity).setup()
        val a = save.get()
        a.findViewById<View>(R.id.choose)!!.performClick()
        val choose = Robolectric.buildActivity(ActivityListFileChoose::class.java, shadowOf(a).nextStartedActivity).setup().get()
        // Tapping the first entry opens it; the title check confirms it was Movies.
        choose.findViewById<RecyclerView>(R.id.list_file)!!.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals("Movies", choose.findViewById<TextView>(R.id.toolbar_title)!!.text.toString())
        choose.findViewById<View>(R.id.choose)!!.performClick()
        assertTrue(choose.isFinishing)
        // Pausing and resuming the save-as screen makes it reread the folder the chooser left
        // behind, which the folder label then shows.
        save.pause().resume()
        assertEquals("Movies", a.findViewById<TextView>(R.id.folder)!!.text.toString())
        val name = a.findViewById<EditText>(R.id.name_file)!!
        assertEquals("clip.mp4", name.text.toString())
        name.setText("taken")
        // A name already in the chosen folder is refused with a toast, and the screen stays open.
        a.findViewById<View>(R.id.done_dowload)!!.performClick()
        assertEquals("This video is exists , please choose new name or other folder", ShadowToast.getTextOfLatestToast())
        name.setText("mine")
        // An unused name finishes the screen and starts the download.
        a.findViewById<View>(R.id.done_dowload)!!.performClick()
        assertTrue(a.isFinishing)
        // Resuming the backup list after a download has begun makes it finish.
        list.pause().resume()
        assertTrue(list.get().isFinishing)
        // Resuming home brings up the new download, which sits at position 0 of the progress list.
        home.pause().resume()
        idle()
        assertEquals("mine", done(home.get(), 0).findViewById<TextView>(R.id.name_file_dowload)!!.text.toString())
        assertArrayEquals(bytes, File(root(), "Movies/mine").readBytes())
        // Rule: the history survives a restart, the first download having id 0.
        assertEquals(listOf(0, 100, "success"), DataHistoryDowload(app).allHistoryDowload.map { listOf(it.ID, it.pro, it.status) }.single())
        // Dropping the in-memory list forces the fresh home screen to rebuild its rows from the
        // database, as it would after a restart.
        FragmentProgress.listDowload = null
        val again = home().get()
        // Opening the progress tab shows the stored row with its success icon.
        again.findViewById<View>(R.id.item_progress)!!.performClick()
        idle()
        assertEquals(View.VISIBLE, rows(again).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.dowload_success)!!.visibility)
    }

    @Test
    fun cancelClearsTheChoiceAndStartsNoDownload() {
        val list = Robolectric.buildActivity(ActivityListBackup::class.java).setup()
        // The link is never fetched, because cancel must not start a download.
        val popup = Robolectric.buildActivity(PopUpMenuCloud::class.java, Intent().putExtra("namefile", "clip").putExtra("urlDowload", "http://127.0.0.1:9/x")).setup().get()
        popup.findViewById<View>(R.id.dowload_cloud)!!.performClick()
        val a = Robolectric.buildActivity(ActivityDowload::class.java, shadowOf(popup).nextStartedActivity).setup().get()
        // A folder choice is planted so the test can see that cancel clears it.
        ActivityDowload.pathSave = "/Movies"
        a.findViewById<View>(R.id.cancel_dowload)!!.performClick()
        assertTrue(a.isFinishing)
        assertEquals("", ActivityDowload.pathSave)
        // Unlike a save, cancel leaves the backup list open and the firebase-download flag false.
        list.pause().resume()
        assertFalse(list.get().isFinishing)
        assertFalse(FragmentProgress.checkDowloadFirebase)
        // The next visit saves into the app's folder again, where an existing name is refused.
        File(root(), "taken").writeText("x")
        // Built with only a file name, no popup link. With pathSave empty, the check uses the app
        // folder, so taken clashes with the file just written.
        val again = Robolectric.buildActivity(ActivityDowload::class.java, Intent().putExtra("namefile", "clip")).setup().get()
        again.findViewById<EditText>(R.id.name_file)!!.setText("taken")
        again.findViewById<View>(R.id.done_dowload)!!.performClick()
        assertEquals("This video is exists , please choose new name or other folder", ShadowToast.getTextOfLatestToast())
    }

    /** A link the cloud answers with 404 (its video unreadable too) ends as a failed row with no file; the tab's view made again still lists it. */
    @Test
    fun missingCloudFileEndsFailedWithoutAFileAndARecreatedTabStillListsIt() {
        // These are the static inputs the home screen reads at start to begin a download: the file
        // name under the app folder, the link, and the two flags that say a new download is
        // waiting.
        ActivityDowload.nameFile = "/gone"
        // Appending to a real link yields an object the cloud does not hold.
        ActivityListBackup.urlDowload = upload(ByteArray(10)) + "gone"
        ActivityDetailUser.changeDowload = 1
        FragmentProgress.checkDowloadFirebase = true
        val home = home().get()
        val end = System.currentTimeMillis() + 10_000
        // Polls for fail with the same ten-second limit as done, without draining the looper.
        while (FragmentProgress.listDowload!![0].status != "fail") assertTrue(System.currentTimeMillis() < end).also { Thread.sleep(10) }
        // No partial file is left behind, and the single history row is stored as fail.
        assertFalse(File(root(), "gone").exists())
        assertEquals(listOf("fail"), DataHistoryDowload(app).allHistoryDowload.map { it.status })
        // Detaching and attaching the tab destroys and recreates its view while the fragment and
        // the static list stay. The rebuilt adapter must still show the row.
        val tab = home.supportFragmentManager.fragments.first { it is FragmentProgress }
        home.supportFragmentManager.beginTransaction().detach(tab).commitNow()
        home.supportFragmentManager.beginTransaction().attach(tab).commitNow()
        idle()
        assertEquals("Fail", rows(home).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.analyze_dowload)!!.text.toString())
    }

    @Test
    fun newDownloadShowsRingAndMbThenSuccessFailedOneRetriesAndEditModeRemovesRows() {
        // 200 000 bytes, sent in two halves so the transfer can be held at exactly 50 %.
        val bytes = ByteArray(200_000) { it.toByte() }
        // Holds back the second half until the half-way display has been checked.
        val gate = CountDownLatch(1)
        // Port 0 picks a free loopback port; a backlog of 1 fits the single connection expected.
        val server = ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))
        thread(isDaemon = true) {
            // Serves one request: it reads and ignores header lines up to the blank line that ends
            // them, then answers.
            server.use { it.accept() }.use { s ->
                val r = s.getInputStream().bufferedReader()
                while (r.readLine()!!.isNotEmpty()) Unit
                s.getOutputStream().run {
                    // Content-Length lets the client compute the total and the percent. After 100
                    // 000 of 200 000 bytes, that is 50 %, shown as 0.1Mb/0.2Mb.
                    write("HTTP/1.1 200 OK\r\nContent-Length: 200000\r\n\r\n".toByteArray())
                    write(bytes, 0, 100_000)
                    flush()
                    // Waits at most ten seconds for the release before sending the rest.
                    gate.await(10, TimeUnit.SECONDS)
                    write(bytes, 100_000, 100_000)
                }
            }
        }
        // A partly written file, which the app must delete when it marks the stale download
        // failed.
        val old = File(root(), "old.mp4").apply { writeText("part") }
        // A download left at 40 % when the app last stopped, and a new one the save-as screen has just started.
        DataHistoryDowload(app).addHisstory(DowloadProcess().apply { Create(0, "/old.mp4", old.path, upload(bytes), "dowloading"); pro = 40; isDropBox = "false" })
        ActivityDowload.nameFile = "/new"
        // A frame is registered for the local link too.
        ActivityListBackup.urlDowload = "http://127.0.0.1:${server.localPort}/v".also { frame(it) }
        ActivityDetailUser.changeDowload = 1
        FragmentProgress.checkDowloadFirebase = true
        val home = home().get()
        // Row 1 is the new download, which gets id 1 after the stale row 0.
        val row = rows(home).findViewHolderForAdapterPosition(1)!!.itemView
        val ring = row.findViewById<ProgressBar>(R.id.process_dowload)!!
        assertEquals(View.VISIBLE, ring.visibility)
        val end = System.currentTimeMillis() + 10_000
        // Drains the looper until the ring reaches half or ten seconds pass; the text check then
        // shows what was reached.
        while (ring.progress < 50 && System.currentTimeMillis() < end) { idle(); Thread.sleep(10) }
        assertEquals("0.1Mb/0.2Mb", row.findViewById<TextView>(R.id.analyze_dowload)!!.text.toString())
        // Opening the gate lets the server send the rest, so the row can reach success.
        gate.countDown()
        done(home, 1)
        assertArrayEquals(bytes, File(root(), "new").readBytes())
        // On start, the stale row was turned into Fail and its partial file removed.
        val failed = rows(home).findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Fail", failed.findViewById<TextView>(R.id.analyze_dowload)!!.text.toString())
        assertFalse(old.exists())
        // Tapping the fail icon retries from the stored link, which shows the ring again.
        failed.findViewById<View>(R.id.dowload_fail)!!.performClick()
        assertEquals(View.VISIBLE, failed.findViewById<View>(R.id.process_dowload)!!.visibility)
        done(home, 0)
        assertArrayEquals(bytes, old.readBytes())
        // Edit mode gives each row a remove control. The first row's control asks for confirmation
        // through a dialog.
        home.findViewById<View>(R.id.editlist)!!.performClick()
        idle()
        rows(home).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.edit)!!.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("Delete complete", ShadowToast.getTextOfLatestToast())
        // Only the new download with id 1 remains, both in the list and in the database.
        assertEquals(1, rows(home).adapter!!.itemCount)
        assertEquals(listOf(1), DataHistoryDowload(app).allHistoryDowload.map { it.ID })
    }

    /** Rule: a new download takes the last history id plus one. */
    @Test
    fun newDownloadTakesLastIdPlusOne() {
        val history = DataHistoryDowload(app)
        // Ids 3 and 7 leave a gap, so last id plus one (8) is told apart from row count plus one
        // (3).
        for (id in listOf(3, 7)) history.addHisstory(DowloadProcess().apply { Create(id, "/old$id", "/none", "u", "success"); pro = 100 })
        ActivityDowload.nameFile = "/new"
        ActivityListBackup.urlDowload = upload(ByteArray(10))
        ActivityDetailUser.changeDowload = 1
        FragmentProgress.checkDowloadFirebase = true
        // Rows 0 and 1 are the stored ones, so the new download lands at row 2.
        done(home().get(), 2)
        assertEquals(listOf(3, 7, 8), DataHistoryDowload(app).allHistoryDowload.map { it.ID })
    }

    /** The browser tab opens its start page in the app's own WebView. */
    @Test
    fun browserTabLoadsStartPageInsideTheApp() {
        val home = home().get()
        // Opens the browser tab; the permissions granted in reset let it open at once.
        home.findViewById<View>(R.id.item_browser)!!.performClick()
        idle()
        val web = home.findViewById<WebView>(R.id.webview)!!
        assertEquals("http://www.google.com", shadowOf(web).lastLoadedUrl)
        // A set client keeps loaded pages inside this WebView.
        assertNotNull(web.webViewClient)
    }
}
