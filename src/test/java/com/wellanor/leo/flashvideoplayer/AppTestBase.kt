package com.wellanor.leo.flashvideoplayer

import android.app.Application
import android.os.Looper
import com.squareup.picasso.PicassoProvider
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Sets up what Android does at process start: the manifest's content providers. */
abstract class AppTestBase {
    lateinit var app: Application

    @Before
    fun startProcess() {
        app = RuntimeEnvironment.getApplication()
        Robolectric.setupContentProvider(PicassoProvider::class.java, "com.wellanor.leo.flashvideoplayer.com.squareup.picasso")
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()
}
