/*
 * Tests the home screen's player panel, the playlist screens and the single-video player, using
 * playlists stored through DataPlayListVideo and DataVideo. Most tests store playlist 1 Mix and
 * sign a user in. They then go through the panel to the playlist screen and press Play, which
 * hands the list back through statics so the resumed home screen plays it. Playback is read from
 * the shadow VideoView's path and playing flag, and icons from the resource they were created
 * from. Lists are laid out by hand so their rows exist. Activity statics are reset before each
 * test because they carry the current list, index and picks between screens.
 */
package com.wellanor.leo.flashvideoplayer

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.KeyEvent
import android.view.View
import android.view.View.MeasureSpec
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.wellanor.leo.flashvideoplayer.Model.PlayListVideo
import com.wellanor.leo.flashvideoplayer.Model.VideoPlayer
import com.wellanor.leo.flashvideoplayer.SQLiteDataBase.DataPlayListVideo
import com.wellanor.leo.flashvideoplayer.SQLiteDataBase.DataVideo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Player panel, playlists, choose videos, single player, and the rules under them. */
@RunWith(RobolectricTestRunner::class)
class PlayerPlaylistTest : AppTestBase() {

    @Before
    fun resetStatics() {
        ActivityDetailUser.listPlay = null
        ActivityDetailUser.pathPlay = null
        ActivityDetailUser.indexPlay = null
        ActivityDetailUser.currenPlay = null
        ActivityCreatePlayList.listVideoPlaying = null
        ActivityCreatePlayList.listVideo = null
        ActivityCreatePlayList.title = null
        ActivityChooseVideo.listVideoAdd = null
        ActivityChooseVideo.nameFileOpenInFolder = null
        ActivityPlayerVideo.play = false
    }

    /**
     * Writes 2048 zero bytes under root and returns the full path, the form the player and stored
     * rows hold. Calling it again for the same name gives the expected path.
     */
    private fun video(name: String) =
        File(root(), name).apply { parentFile!!.mkdirs(); writeBytes(ByteArray(2048)) }.path

    private fun click(a: Activity, id: Int) = a.findViewById<View>(id)!!.performClick()
    /**
     * Accepts either an activity or a row view.
     */
    private fun text(v: Any, id: Int) = (if (v is View) v.findViewById<TextView>(id) else (v as Activity).findViewById(id))!!.text.toString()
    private fun next(a: Activity) = shadowOf(a).nextStartedActivity
    /**
     * Compares icons by the resource id the drawable was made from.
     */
    private fun icon(a: Activity, id: Int) = shadowOf(a.findViewById<ImageView>(id)!!.drawable).createdFromResId
    private fun playing(a: ActivityDetailUser) = shadowOf(a.videoView).videoPath
    private fun shown(a: Activity, vararg ids: Int) = ids.map { a.findViewById<View>(it)!!.visibility == View.VISIBLE }
    /**
     * The plus control in the chooser row whose name matches.
     */
    private fun plus(rv: RecyclerView, name: String) = row(rv, R.id.name_file_folder, name).findViewById<View>(R.id.more_file)!!
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog
    // The dialog's buttons hand their clicks to the main looper.
    private fun press(which: Int) = dialog().getButton(which).performClick().also { idle() }

    /** Lays the list out and returns the row whose TextView [id] reads [text]. */
    private fun row(rv: RecyclerView, id: Int, text: String): View {
        // RecyclerView creates child rows only during layout, so the list is measured and laid out
        // at 480 by 800 first. Rows beyond that height are not found.
        rv.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY))
        rv.layout(0, 0, 480, 800)
        return (0 until rv.childCount).map { rv.getChildAt(it) }.first { it.findViewById<TextView>(id)!!.text == text }
    }

    /** A signed-in user with a User/<uid> record opens the home screen, which finishes loading. */
    private fun home(): ActivityController<ActivityDetailUser> {
        newUser()
        return Robolectric.buildActivity(ActivityDetailUser::class.java).setup().also { idle() }
    }

    /** Playlist 1 "Mix" of the given files, stored as the app stores it. */
    private fun store(vararg names: String) {
        // Create(1, "", "Mix") gives the playlist id 1. The videos are numbered from 1, and each
        // points to playlist 1.
        DataPlayListVideo(app).addPlayList(PlayListVideo().apply { Create(1, "", "Mix"); sumVideo = names.size })
        names.forEachIndexed { i, n -> DataVideo(app).addVideo(VideoPlayer().apply { ID = i + 1; ID_PLAY_LIST = 1; path = video(n) }) }
    }

    /** Player panel, playlist panel, tap playlist [title], Play there; home resumes playing it. */
    private fun playFromPanel(c: ActivityController<ActivityDetailUser>, title: String = "Mix") {
        val a = c.get()
        // Opens the panel, then its playlist list, then the named playlist's screen.
        click(a, R.id.detail)
        click(a, R.id.play_list)
        row(a.recyclerPlayList!!, R.id.title_playlist, title).performClick()
        // Home is paused while the playlist screen runs. Play sets the list to play, which home
        // picks up on resume.
        c.pause()
        click(Robolectric.buildActivity(ActivityCreatePlayList::class.java, next(a)).setup().get(), R.id.play_playlist)
        c.resume()
    }

    @Test
    fun playerPanelPlaysPausesTogglesControllerExpandsAndMovesOn() {
        store("a.mp4", "b.mp4", "c.mp4")
        val c = home()
        val a = c.get()
        click(a, R.id.detail)
        // The detail button shows the player panel, main2.
        assertEquals(listOf(true), shown(a, R.id.main2))
        // With nothing chosen, play only shows a toast.
        click(a, R.id.play)
        assertEquals("You can't play video, Please choose a video or choose a playlist", ShadowToast.getTextOfLatestToast())
        playFromPanel(c)
        assertEquals(video("a.mp4"), playing(a))
        // Both play buttons share one state. Pausing from either shows the play icon on both, and
        // resuming shows pause.
        click(a, R.id.play)
        assertFalse(a.videoView!!.isPlaying)
        assertEquals(listOf(R.drawable.ic_play, R.drawable.ic_play), listOf(icon(a, R.id.play), icon(a, R.id.btn_play_pause)))
        click(a, R.id.btn_play_pause)
        assertTrue(a.videoView!!.isPlaying)
        assertEquals(listOf(R.drawable.ic_pause, R.drawable.ic_pause), listOf(icon(a, R.id.play), icon(a, R.id.btn_play_pause)))
        // Tapping the video hides the controller and the expand button; a second tap shows them
        // again.
        click(a, R.id.video_video)
        assertEquals(listOf(false, false), shown(a, R.id.controller, R.id.expan_view))
        click(a, R.id.video_video)
        assertEquals(listOf(true, true), shown(a, R.id.controller, R.id.expan_view))
        // Expand returns to main1, and detail reopens the player.
        click(a, R.id.expan_view)
        assertEquals(listOf(true, false), shown(a, R.id.main1, R.id.main2))
        click(a, R.id.detail)
        assertEquals(listOf(false, true), shown(a, R.id.main1, R.id.main2))
        click(a, R.id.next)
        assertEquals(video("b.mp4"), playing(a))
        // Completing a video moves on to the next in the list.
        shadowOf(a.videoView).onCompletionListener.onCompletion(null)
        assertEquals(video("c.mp4"), playing(a))
    }

    @Test
    fun timeLabelsShowElapsedAndRemainingAndTheSeekBarSeeks() {
        store("a.mp4")
        val c = home()
        playFromPanel(c)
        val a = c.get()
        // 3 723 000 ms is 1 h 2 min 3 s, so the remaining label reads -01:02:03, with an hour
        // field once the duration passes an hour.
        shadowOf(a.videoView).setDuration(3_723_000)
        // Running the loop body once updates the labels from the video's position.
        a.videoRunnable!!.run()
        assertEquals(listOf("00:00", "-01:02:03"), listOf(text(a, R.id.startTime), text(a, R.id.endTime)))
        // A step of the seek bar (1/20 of its range) seeks the video.
        a.videoSeekBar!!.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT))
        // One step of 1/20 of 3 723 000 ms is 186 150 ms.
        assertEquals(186_150, a.videoView!!.currentPosition)
        a.videoRunnable!!.run()
        // 186 150 ms elapsed is 03:06. The 3 536 850 ms left is 58 min 56.85 s, shown truncated as
        // -58:56 with no hour field.
        assertEquals(listOf("03:06", "-58:56"), listOf(text(a, R.id.startTime), text(a, R.id.endTime)))
    }

    @Test
    fun nextAndPreviousWrapAndCompletionStopsAtTheLast() {
        store("a.mp4", "b.mp4", "c.mp4")
        val c = home()
        playFromPanel(c)
        val a = c.get()
        // Previous from the first video wraps to the last, and next from the last wraps to the
        // first.
        click(a, R.id.previous)
        assertEquals(video("c.mp4"), playing(a))
        click(a, R.id.next)
        assertEquals(video("a.mp4"), playing(a))
        // Next and then previous comes back to a.mp4.
        click(a, R.id.next)
        click(a, R.id.previous)
        assertEquals(video("a.mp4"), playing(a))
        // Completion at the last video does not wrap: it stays on c.mp4 and shows the play icon.
        click(a, R.id.previous)
        shadowOf(a.videoView).onCompletionListener.onCompletion(null)
        assertEquals(video("c.mp4"), playing(a))
        assertEquals(R.drawable.ic_play, icon(a, R.id.play))
        // Next still wraps by hand after that stop.
        click(a, R.id.next)
        assertEquals(video("a.mp4"), playing(a))
    }

    /** Rule: each runVideo replaces the position loop, and destroying the screen ends it. */
    @Test
    fun positionLoopIsReplacedOnNextAndEndsAtDestroy() {
        store("a.mp4", "b.mp4")
        val c = home()
        playFromPanel(c)
        val a = c.get()
        // Keeps the first run's handler and runnable, to check later that they were dropped.
        val (h, r) = a.videoHandler!! to a.videoRunnable!!
        click(a, R.id.next)
        // Next removes the old runnable from its handler.
        assertFalse(h.hasCallbacks(r))
        // Destroying the home screen leaves no pending position updates.
        c.pause().stop().destroy()
        assertFalse(a.videoHandler!!.hasCallbacks(a.videoRunnable!!))
    }

    @Test
    fun playlistIsCreatedListedOpenedAndPlayed() {
        val path = video("a.mp4")
        // A frame for the file, so the playlist row can show a bitmap thumbnail.
        ShadowMediaMetadataRetriever.addFrame(path, 1, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888))
        val c = home()
        val a = c.get()
        click(a, R.id.detail)
        click(a, R.id.play_list)
        assertEquals(listOf(true), shown(a, R.id.playlist))
        click(a, R.id.create_playlist)
        // Home is paused while the create screen runs.
        c.pause()
        val pc = Robolectric.buildActivity(ActivityCreatePlayList::class.java, next(a)).setup()
        val p = pc.get()
        click(p, R.id.add_video)
        pc.pause()
        val ch = Robolectric.buildActivity(ActivityChooseVideo::class.java, next(p)).setup().get()
        // Adding a.mp4 in the chooser, finishing it and resuming the create screen loads the pick
        // into its list.
        plus(ch.recyclerFile!!, "a.mp4").performClick()
        ch.finish()
        pc.resume()
        assertEquals(1, p.recyclerVideo!!.adapter!!.itemCount)
        click(p, R.id.save_playlist)
        // The save dialog's positive button stores the playlist under the typed title.
        dialog().findViewById<EditText>(R.id.input_title_play)!!.setText("Trip")
        press(DialogInterface.BUTTON_POSITIVE)
        assertEquals("Trip", text(p, R.id.title_create_playlist))
        val saved = DataPlayListVideo(app).allPlayList.single()
        // The first playlist gets id 1 and counts its one video.
        assertEquals(listOf<Any?>(1, "Trip", 1), listOf(saved.ID, saved.title, saved.sumVideo))
        val v = DataVideo(app).allVideo.single()
        assertEquals(listOf<Any?>(1, 1, path), listOf(v.ID, v.ID_PLAY_LIST, v.path))
        // Back returns to home, whose resume refreshes the playlist panel.
        click(p, R.id.back)
        c.resume()
        val r = row(a.recyclerPlayList!!, R.id.title_playlist, "Trip")
        assertEquals("1 video", text(r, R.id.sum_video))
        // The thumbnail comes from the frame registered for the file.
        assertTrue(r.findViewById<ImageView>(R.id.img_playlist)!!.drawable is BitmapDrawable)
        playFromPanel(c, "Trip")
        // The player shows the file name as its title.
        assertEquals(listOf(path, "a.mp4"), listOf(playing(a), text(a, R.id.title_player)))
        assertEquals(listOf(true), shown(a, R.id.main2))
    }

    @Test
    fun renameKeepsThePlaylistRowAndDeleteRemovesItsVideos() {
        store("a.mp4")
        val a = home().get()
        click(a, R.id.detail)
        click(a, R.id.play_list)
        // The row's detail button opens a dialog whose negative button leads to renaming.
        row(a.recyclerPlayList!!, R.id.title_playlist, "Mix").findViewById<View>(R.id.detail_playlist)!!.performClick()
        press(DialogInterface.BUTTON_NEGATIVE)
        dialog().findViewById<EditText>(R.id.input_title_play)!!.setText("Road")
        press(DialogInterface.BUTTON_POSITIVE)
        val renamed = DataPlayListVideo(app).allPlayList.single()
        // Renaming keeps the id and the video count.
        assertEquals(listOf<Any?>(1, "Road", 1), listOf(renamed.ID, renamed.title, renamed.sumVideo))
        val r = row(a.recyclerPlayList!!, R.id.title_playlist, "Road")
        assertEquals("1 video", text(r, R.id.sum_video))
        // The positive button followed by the confirm deletes the playlist with its videos, and
        // the panel list empties.
        r.findViewById<View>(R.id.detail_playlist)!!.performClick()
        press(DialogInterface.BUTTON_POSITIVE)
        press(DialogInterface.BUTTON_POSITIVE)
        assertTrue(DataPlayListVideo(app).allPlayList.isEmpty())
        assertTrue(DataVideo(app).allVideo.isEmpty())
        assertEquals(0, a.recyclerPlayList!!.adapter!!.itemCount)
    }

    @Test
    fun chooseVideoBrowsesFoldersAndAddsVideosWithTheNextIds() {
        // Stored playlist 4 and video 5: the new playlist becomes 5, its picks 6 then 7.
        DataPlayListVideo(app).addPlayList(PlayListVideo().apply { Create(4, "", "Old") })
        DataVideo(app).addVideo(VideoPlayer().apply { ID = 5; ID_PLAY_LIST = 4; path = "x" })
        video("a.mp4")
        val clip = video("clips/c.mp4")
        // Started without an intent, as a new playlist.
        val p = Robolectric.buildActivity(ActivityCreatePlayList::class.java).setup().get()
        click(p, R.id.add_video)
        val ch = Robolectric.buildActivity(ActivityChooseVideo::class.java, next(p)).setup().get()
        row(ch.recyclerFile!!, R.id.name_file_folder, "clips").performClick()
        assertEquals("clips", text(ch, R.id.toolbar_title))
        // Two taps add the same file twice, each time with its own id.
        plus(ch.recyclerFile!!, "c.mp4").apply { performClick(); performClick() }
        assertEquals("You added c.mp4 to playlist", ShadowToast.getTextOfLatestToast())
        // Both picks point at playlist 5 and take ids 6 and 7, counting on from stored video 5.
        assertEquals(listOf(listOf<Any?>(6, 5, clip), listOf<Any?>(7, 5, clip)),
            ActivityChooseVideo.listVideoAdd!!.map { listOf(it.ID, it.ID_PLAY_LIST, it.path) })
        // Back leaves clips for the Files root, where a.mp4 is listed; row throws if it is
        // missing.
        click(ch, R.id.back)
        assertEquals("Files", text(ch, R.id.toolbar_title))
        row(ch.recyclerFile!!, R.id.name_file_folder, "a.mp4")
    }

    @Test
    fun singlePlayerPlaysThePathAndTogglesTheIcon() {
        val path = video("a.mp4")
        // Holding the resources' lock stalls any other thread that sets the icon: playback must start during create.
        val c = synchronized(app.assets) {
            // The play flag must already be true when create returns, while the lock is still
            // held.
            Robolectric.buildActivity(ActivityPlayerVideo::class.java, Intent(app, ActivityPlayerVideo::class.java).putExtra("pathPlay", path)).create()
                .also { assertTrue(ActivityPlayerVideo.play) }
        }
        // The path passed in the pathPlay extra is what the view plays.
        val a = c.start().resume().visible().get()
        assertEquals(path, shadowOf(a.videoView).videoPath)
        assertTrue(a.videoView!!.isPlaying)
        assertEquals(R.drawable.ic_pause, icon(a, R.id.play))
        // Play toggles between pause and play, and the icon follows the state.
        click(a, R.id.play)
        assertFalse(a.videoView!!.isPlaying)
        assertEquals(R.drawable.ic_play, icon(a, R.id.play))
        click(a, R.id.play)
        assertEquals(R.drawable.ic_pause, icon(a, R.id.play))
    }
}
