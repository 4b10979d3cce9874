// Stand-in for Firebase Authentication (com.google.firebase.auth): email accounts kept in the app's process.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseUser internal constructor(val uid: String, val email: String?)

class AuthResult internal constructor()

class FirebaseAuth private constructor() {
    private val accounts = HashMap<String, Pair<String, FirebaseUser>>()
    var currentUser: FirebaseUser? = null
        private set
    val uid: String? get() = currentUser?.uid

    /**
     * The email's format is never checked here, and an address that differs only in letter case is
     * a separate account. Failures are plain Exceptions, where real Firebase rejects malformed
     * emails and throws its FirebaseAuth exception subclasses.
     */
    fun createUserWithEmailAndPassword(email: String, password: String): Task<AuthResult> = when {
        email in accounts -> Tasks.forException(Exception("The email address is already in use by another account."))
        password.length < 6 -> Tasks.forException(Exception("The given password is invalid. [ Password should be at least 6 characters ]"))
        else -> signedIn(FirebaseUser(UUID.randomUUID().toString(), email).also { accounts[email] = password to it })
    }

    fun signInWithEmailAndPassword(email: String, password: String): Task<AuthResult> {
        require(email.isNotEmpty() && password.isNotEmpty()) { "Given String is empty or null" }
        val account = accounts[email] ?: return Tasks.forException(Exception("There is no user record corresponding to this identifier."))
        return if (account.first == password) signedIn(account.second)
        else Tasks.forException(Exception("The password is invalid or the user does not have a password."))
    }

    private fun signedIn(user: FirebaseUser): Task<AuthResult> {
        currentUser = user
        return Tasks.forResult(AuthResult())
    }

    /**
     * No email is sent; the task only reports whether an account exists for the address.
     */
    fun sendPasswordResetEmail(email: String): Task<Void> =
        if (email in accounts) Tasks.forResult(null) else Tasks.forException(Exception("There is no user record corresponding to this identifier."))

    fun signOut() {
        currentUser = null
    }

    companion object {
        private val instance = FirebaseAuth()
        @JvmStatic fun getInstance() = instance
    }
}
