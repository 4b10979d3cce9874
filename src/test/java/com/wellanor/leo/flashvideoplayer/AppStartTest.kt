/*
 * Starts MainActivity from the manifest's launch intent and makes it visible. It checks the Login
 * button text, draws the window into a PNG under target, and checks that the create-account button
 * opens ActivityCreateAcc. NATIVE graphics mode makes the drawing produce real pixels.
 */
package com.wellanor.leo.flashvideoplayer

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.widget.Button
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.FileOutputStream

/** The launcher activity of the manifest, started as the host starts it. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest : AppTestBase() {

    @Test
    fun launcherShowsLoginAndCreateAccountAndWritesScreenshot() {
        // The !! fails the test if the manifest declares no launcher activity.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val activity = Robolectric.buildActivity(MainActivity::class.java, launch).setup().visible().get()
        assertEquals("Login", activity.findViewById<Button>(R.id.login)!!.text.toString())
        val root = activity.window.decorView
        // coerceAtLeast(1) is needed because createBitmap throws on a zero width or height, which
        // a decor view without layout would report.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target").mkdirs()
        // PNG is lossless, so the quality value of 100 is ignored.
        FileOutputStream("target/start-screen.png").use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        activity.findViewById<Button>(R.id.create_acc)!!.performClick()
        assertEquals(ActivityCreateAcc::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
