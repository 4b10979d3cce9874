/*
 * Base for the Robolectric tests. Before each test it takes the application and registers
 * Picasso's content provider, as process start would. idle drains the main looper, and newUser
 * signs in a fresh Firebase account and writes its profile. root returns the app's external folder
 * and creates it when absent.
 */
package com.wellanor.leo.flashvideoplayer

import android.app.Application
import android.os.Environment
import android.os.Looper
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.squareup.picasso.PicassoProvider
import com.wellanor.leo.flashvideoplayer.Model.UserPort
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.UUID

/** The app's folder on external storage. */
internal fun root() = File(Environment.getExternalStorageDirectory(), "FlashVideoPlayer").apply { mkdirs() }

/** Sets up what Android does at process start: the manifest's content providers. */
abstract class AppTestBase {
    lateinit var app: Application

    @Before
    fun startProcess() {
        app = RuntimeEnvironment.getApplication()
        Robolectric.setupContentProvider(PicassoProvider::class.java, "com.wellanor.leo.flashvideoplayer.com.squareup.picasso")
    }

    /**
     * Runs every task queued on the main looper. Callbacks posted there only fire during this
     * call.
     */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Signs a new account in, with the User/<uid> profile the home screen reads; returns the uid. */
    fun newUser(email: String = "u${UUID.randomUUID()}@x.com", firstName: String = "Ann"): String {
        val auth = FirebaseAuth.getInstance()
        // idle lets the account creation finish, so auth.uid is set before it is read.
        auth.createUserWithEmailAndPassword(email, "secret1"); idle()
        // Writes a profile with last name Lee and a single-space link, the shape AccountTest
        // expects under User/<uid>.
        FirebaseDatabase.getInstance().getReference("User").child(auth.uid!!).setValue(UserPort().apply { Create(firstName, "Lee", " ") })
        return auth.uid!!
    }
}
