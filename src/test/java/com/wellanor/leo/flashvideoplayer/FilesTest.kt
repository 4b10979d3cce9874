/*
 * Checks the Files tab and the save-as folder chooser against real files written under root(), and
 * provides the top-level helpers the other test classes here use. video writes zero-filled files
 * of an exact size. signIn clears the statics the screens share and signs a user in. openFiles
 * starts the home screen on the Files tab. The list helpers read only the rows the RecyclerView
 * has attached, naming each by its name and size texts.
 */
package com.wellanor.leo.flashvideoplayer

import android.Manifest.permission.CAMERA
import android.Manifest.permission.RECORD_AUDIO
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.wellanor.leo.flashvideoplayer.Fragment.FragmentFile
import com.wellanor.leo.flashvideoplayer.Fragment.FragmentProgress
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * Creates parent folders first, so nested paths such as clips/b.mp4 work. Sizes are in bytes, with
 * 1048576 shown as 1.00 MB.
 */
internal fun video(rel: String, bytes: Int) = File(root(), rel).apply { parentFile!!.mkdirs(); writeBytes(ByteArray(bytes)) }

/** Clears shared state, signs a new user in (with User/<uid>), grants the permissions. */
internal fun AppTestBase.signIn(): String {
    // These statics survive between tests and would otherwise carry one test's folder, uploads or
    // downloads into the next.
    FragmentFile.path = ""; FragmentFile.mapUpload = null; FragmentProgress.listDowload = null
    ActivityListBackup.urlDowload = null; ActivityCreatePlayList.listVideoPlaying = null; ActivityDetailUser.checkProgress = false
    val uid = newUser()
    shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE, CAMERA, RECORD_AUDIO)
    return uid
}

/** The home screen after login with its Files tab tapped. */
internal fun AppTestBase.openFiles() = Robolectric.buildActivity(ActivityDetailUser::class.java).setup().also {
    idle(); it.get().findViewById<View>(R.id.item_file)!!.performClick(); idle()
}

/**
 * Reads only attached children, so rows outside the laid-out area are not seen.
 */
internal fun Activity.list() = findViewById<RecyclerView>(R.id.list_file)!!.let { r -> (0 until r.childCount).map { r.getChildAt(it) } }
internal fun View.text(id: Int) = findViewById<TextView>(id)!!.text.toString()
internal fun Activity.names() = list().map { it.text(R.id.name_file_folder) + " " + it.text(R.id.size_file) }
/**
 * Throws if no row has that name.
 */
internal fun Activity.row(name: String) = list().first { it.text(R.id.name_file_folder) == name }

@RunWith(RobolectricTestRunner::class)
class FilesTest : AppTestBase() {
    @Before fun user() { signIn() }

    /** The Files tab lists with sizes, opens and leaves a folder, plays a file, opens both popups. */
    @Test
    fun filesTabListsOpensPlaysAndOpensPopups() {
        // 1572864 bytes is 1.5 × 1048576, so a.mp4 shows 1.50 MB, and clips shows the size of
        // b.mp4 inside it.
        video("a.mp4", 1572864); video("clips/b.mp4", 1048576)
        val a = openFiles().get()
        assertEquals(setOf("a.mp4 1.50 MB", "clips 1.00 MB"), a.names().toSet())
        a.row("clips").performClick(); idle()
        assertEquals(listOf("b.mp4 1.00 MB"), a.names())
        // Back returns to the root, whose title is Files and which lists both entries again.
        a.findViewById<View>(R.id.back)!!.performClick(); idle()
        assertEquals("Files 2", a.window.decorView.text(R.id.toolbar_title) + " " + a.names().size)
        val path = File(root(), "a.mp4").path
        // Tapping a file sets the path the player reads and opens the player panel.
        a.row("a.mp4").performClick(); idle()
        assertEquals(path, ActivityDetailUser.pathPlay)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.main2)!!.visibility)
        // The row's more button opens the file popup, with the full path as its extra.
        a.row("a.mp4").findViewById<View>(R.id.more_file)!!.performClick()
        val more = shadowOf(a).nextStartedActivity
        assertEquals(PopUpWithFile::class.java.name, more.component!!.className)
        assertEquals(path, more.getStringExtra("path"))
        a.findViewById<View>(R.id.add)!!.performClick()
        assertEquals(PopupCloud::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
    }

    /** Rule: folder size sums all files below, empty is "Zero MB"; search matches files in any case; clearing restores. */
    @Test
    fun folderSizesAndSearch() {
        // cats holds 1048576 bytes two levels down and 524288 beside them, so 1.50 MB proves the
        // sum reaches nested folders.
        video("Cat.mp4", 524288); video("cats/x/y.mp4", 1048576); video("cats/z.mp4", 524288); File(root(), "empty").mkdirs()
        val a = openFiles().get()
        assertEquals(setOf("Cat.mp4 0.50 MB", "cats 1.50 MB", "empty Zero MB"), a.names().toSet())
        val search = a.findViewById<EditText>(R.id.text_search)!!
        // Mixed case still finds Cat.mp4, while the folder cats is left out of the result.
        search.setText("cAT"); idle()
        assertEquals(listOf("Cat.mp4 0.50 MB"), a.names())
        // Clearing the box restores all three entries.
        search.setText(""); idle()
        assertEquals(3, a.names().size)
    }

    /** Rule: with no app folder the save-as chooser lists nothing; with a file in its place so does the Files tab. */
    @Test
    fun missingOrUnreadableAppFolderListsNothing() {
        // Deleting root leaves no app folder at all.
        val r = root().apply { deleteRecursively() }
        assertEquals(0, Robolectric.buildActivity(ActivityListFileChoose::class.java).setup().get().list().size)
        // Writing bytes to the same path puts a file where the folder was.
        r.writeBytes(ByteArray(1))
        assertEquals(0, openFiles().get().names().size)
    }

    /** Rule: sizes keep two digits after the point, truncated. */
    @Test
    fun formatKeepsTwoDigits() = assertEquals(listOf("5.00", "3.14"), listOf(5.0, 3.14159).map { FragmentFile.FomatDouble(it) })
}
