/*
 * Drives the account screens through Robolectric with Firebase Auth and Realtime Database. Each
 * test types into the fields, taps a button, and then checks the toast and the next started
 * activity; the sign-up test also checks the stored profile. The read and tap helpers both run the
 * main looper with idle(), so callbacks and toasts land before the assertions. Every test starts
 * signed out and, being a fresh instance, gets its own random email.
 */
package com.wellanor.leo.flashvideoplayer

import android.app.Activity
import android.view.View
import android.widget.EditText
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.*
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.util.UUID

/** Reads a node of the database as the app's listeners get it. */
internal fun AppTestBase.read(path: String): Any? {
    // Stays null if the read is cancelled or if the listener has not run by the time idle returns.
    var v: Any? = null
    FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(object : ValueEventListener {
        override fun onDataChange(p0: DataSnapshot) { v = p0.value }
        override fun onCancelled(p0: DatabaseError) {}
    })
    idle()
    return v
}

/** Create account, log in (and the signed-in start), reset password; the create-account checks. */
@RunWith(RobolectricTestRunner::class)
class AccountTest : AppTestBase() {
    private val auth = FirebaseAuth.getInstance()
    /**
     * Uses eight characters of a random UUID, so accounts made by different tests do not clash.
     */
    private val email = "u" + UUID.randomUUID().toString().take(8) + "@mail.com"

    /**
     * Clears any sign-in left by an earlier test, because createUserWithEmailAndPassword signs the
     * new user in.
     */
    @Before
    fun signedOut() = auth.signOut()

    private fun Activity.type(vararg pairs: Pair<Int, String>) = pairs.forEach { findViewById<EditText>(it.first)!!.setText(it.second) }

    /**
     * Resets the toast record first, so a toast from an earlier tap is not returned. A null result
     * means this click showed no toast.
     */
    private fun Activity.tap(id: Int): String? {
        ShadowToast.reset()
        findViewById<View>(id)!!.performClick()
        idle()
        return ShadowToast.getTextOfLatestToast()
    }

    /**
     * Takes the next started activity off the shadow's queue, so a second call sees the one after
     * it. Returns null when nothing was started.
     */
    private fun Activity.started() = shadowOf(this).nextStartedActivity?.component?.className

    /**
     * The inputs come in the order email, password, first name, last name.
     */
    private fun createAcc(vararg input: String) = Robolectric.buildActivity(ActivityCreateAcc::class.java).setup().get().apply {
        type(R.id.email to input[0], R.id.password to input[1], R.id.first_name to input[2], R.id.last_name to input[3])
    }

    @Test
    fun createAccountStoresProfileAndOpensHome() {
        val a = createAcc(email, "secret1", "Anna", "Lee")
        assertEquals("successful registration", a.tap(R.id.create_acc))
        assertEquals(ActivityDetailUser::class.java.name, a.started())
        assertEquals(mapOf("firstName" to "Anna", "lastName" to "Lee", "linkDowload" to " "), read("User/" + auth.uid))
        // Using the same email again fails because the account now exists, so nothing opens.
        assertEquals("registration failed", a.tap(R.id.create_acc))
        assertNull(a.started())
    }

    @Test
    fun createAccountChecksEmailThenPasswordThenNames() {
        // Each row breaks one rule, so the toast shows which check runs first. An invalid email
        // wins over a short password and empty names, and a short password wins over an empty
        // first name.
        for ((input, toast) in listOf(
                arrayOf("anna@mail", "12345", "", "") to "Please enter gmail correctly",
                arrayOf(email, "12345", "", "Lee") to "Password is too short",
                arrayOf(email, "123456", "Anna", "") to "Must not be empty First Name and Last Name",
                arrayOf(email, "123456", "", "Lee") to "Must not be empty First Name and Last Name")) {
            val a = createAcc(*input)
            assertEquals(toast, a.tap(R.id.create_acc))
            assertNull(a.started())
        }
        // None of the rejected inputs created an account.
        assertNull(auth.currentUser)
    }

    @Test
    fun loginFailsThenSucceedsAndOffersReset() {
        auth.createUserWithEmailAndPassword(email, "secret1")
        // Creating the account signed it in, so the test signs out to reach the login screen as a
        // visitor.
        auth.signOut()
        val a = Robolectric.buildActivity(ActivityLogin::class.java).setup().get()
        assertEquals("Please enter email and password ", a.tap(R.id.login))
        a.type(R.id.email to email, R.id.password to "wrong1")
        assertEquals("Login Fail", a.tap(R.id.login))
        // A failed login leaves the button enabled for another try.
        assertTrue(a.findViewById<View>(R.id.login)!!.isEnabled)
        assertNull(a.started())
        a.type(R.id.password to "secret1")
        a.tap(R.id.login)
        assertEquals(ActivityDetailUser::class.java.name, a.started())
        a.tap(R.id.reset_pass)
        assertEquals(ActivityResetPass::class.java.name, a.started())
    }

    @Test
    fun signedInUserAtStartGoesStraightToHome() {
        auth.createUserWithEmailAndPassword(email, "secret1")
        assertEquals(ActivityDetailUser::class.java.name, Robolectric.buildActivity(MainActivity::class.java).setup().get().started())
    }

    @Test
    fun resetPasswordForKnownAndUnknownEmail() {
        auth.createUserWithEmailAndPassword(email, "secret1")
        val a = Robolectric.buildActivity(ActivityResetPass::class.java).setup().get()
        a.type(R.id.email to email)
        assertEquals("Đổi mật khẩu thành công", a.tap(R.id.reset))
        // Prefixing x gives an address that has no account.
        a.type(R.id.email to "x$email")
        assertEquals("Đổi mật khẩu thất bại", a.tap(R.id.reset))
    }
}
