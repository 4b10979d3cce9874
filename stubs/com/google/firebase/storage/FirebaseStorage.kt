// Stand-in for Cloud Storage for Firebase (com.google.firebase.storage): files kept under a local folder and served over HTTP on 127.0.0.1.
package com.google.firebase.storage

import android.app.Activity
import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import java.io.File
import java.io.InputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.net.URLDecoder
import java.net.URLEncoder
import java.util.concurrent.Executor
import kotlin.concurrent.thread

private val folder = File(System.getProperty("java.io.tmpdir"), "firebase-storage")

// Loopback server answering GET /<url-encoded object path> with the stored bytes.
private val port: Int by lazy {
    val server = ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))
    thread(isDaemon = true) {
        while (true) server.accept().let { s ->
            thread(isDaemon = true) {
                s.use {
                    val reader = s.getInputStream().bufferedReader()
                    val target = reader.readLine()?.split(" ")?.getOrNull(1) ?: return@thread
                    while (reader.readLine()?.isNotEmpty() == true) Unit
                    val file = File(folder, URLDecoder.decode(target.substring(1), "UTF-8"))
                    val out = s.getOutputStream()
                    val found = target.length > 1 && file.isFile
                    out.write("HTTP/1.1 ${if (found) "200 OK" else "404 Not Found"}\r\nContent-Length: ${if (found) file.length() else 0}\r\nConnection: close\r\n\r\n".toByteArray())
                    if (found) file.inputStream().use { it.copyTo(out) }
                    out.flush()
                }
            }
        }
    }
    server.localPort
}

class FirebaseStorage private constructor() {
    fun getReferenceFromUrl(url: String) = StorageReference(url.removePrefix("gs://").trim('/'))

    companion object {
        private val instance = FirebaseStorage()
        @JvmStatic fun getInstance() = instance
    }
}

class StorageReference internal constructor(private val path: String) {
    private val file get() = File(folder, path)

    fun child(path: String) = StorageReference(this.path + "/" + path.trim('/'))

    fun putFile(uri: Uri): UploadTask = File(uri.path!!).let { f -> UploadTask(file, f.length()) { f.inputStream() } }

    fun putBytes(bytes: ByteArray) = UploadTask(file, bytes.size.toLong()) { bytes.inputStream() }

    /**
     * The result is a plain http URL on the loopback server, and a missing object fails with a
     * plain Exception rather than a StorageException carrying an error code; delete below does the
     * same.
     */
    val downloadUrl: Task<Uri>
        get() = if (file.isFile) Tasks.forResult(Uri.parse("http://127.0.0.1:$port/" + URLEncoder.encode(path, "UTF-8")))
        else Tasks.forException(Exception("Object does not exist at location."))

    fun delete(): Task<Void> =
        if (file.delete()) Tasks.forResult(null) else Tasks.forException(Exception("Object does not exist at location."))
}

interface OnProgressListener<T> {
    fun onProgress(p0: T?)
}

// Copies the bytes on a background thread into a part file, renamed into place once complete.
class UploadTask internal constructor(dest: File, total: Long, open: () -> InputStream) : Task<UploadTask.TaskSnapshot>() {
    class TaskSnapshot internal constructor(val bytesTransferred: Long, val totalByteCount: Long)

    private val source = TaskCompletionSource<TaskSnapshot>()
    private val task = source.task
    private val progressListeners = ArrayList<OnProgressListener<TaskSnapshot>>()
    @Volatile private var canceled = false

    init {
        thread(isDaemon = true) {
            val part = File(dest.path + ".part")
            try {
                var done = 0L
                dest.parentFile!!.mkdirs()
                open().use { input ->
                    part.outputStream().use { output ->
                        val buffer = ByteArray(64 * 1024)
                        while (true) {
                            if (canceled) throw Exception("The operation was cancelled.")
                            val n = input.read(buffer)
                            if (n < 0) break
                            output.write(buffer, 0, n)
                            done += n
                            val snapshot = TaskSnapshot(done, total)
                            Handler(Looper.getMainLooper()).post { progressListeners.forEach { it.onProgress(snapshot) } }
                        }
                    }
                }
                if (!part.renameTo(dest)) throw Exception("Could not store the object.")
                source.setResult(TaskSnapshot(done, total))
            } catch (e: Exception) {
                part.delete()
                source.setException(e)
            }
        }
    }

    fun addOnProgressListener(listener: OnProgressListener<TaskSnapshot>) = apply { progressListeners += listener }

    /**
     * Cancelling fails the task with a plain Exception instead of a StorageException, and
     * isCanceled turns true at once rather than when the task ends.
     */
    fun cancel(): Boolean {
        if (task.isComplete) return false
        canceled = true
        return true
    }

    override fun isComplete() = task.isComplete
    override fun isSuccessful() = task.isSuccessful
    override fun isCanceled() = canceled
    override fun getResult(): TaskSnapshot? = task.result
    override fun <X : Throwable?> getResult(type: Class<X>): TaskSnapshot? = task.getResult(type)
    override fun getException() = task.exception
    override fun addOnSuccessListener(listener: OnSuccessListener<in TaskSnapshot>) = apply { task.addOnSuccessListener(listener) }
    override fun addOnSuccessListener(executor: Executor, listener: OnSuccessListener<in TaskSnapshot>) = apply { task.addOnSuccessListener(executor, listener) }
    override fun addOnSuccessListener(activity: Activity, listener: OnSuccessListener<in TaskSnapshot>) = apply { task.addOnSuccessListener(activity, listener) }
    override fun addOnFailureListener(listener: OnFailureListener) = apply { task.addOnFailureListener(listener) }
    override fun addOnFailureListener(executor: Executor, listener: OnFailureListener) = apply { task.addOnFailureListener(executor, listener) }
    override fun addOnFailureListener(activity: Activity, listener: OnFailureListener) = apply { task.addOnFailureListener(activity, listener) }
    override fun <R> continueWithTask(continuation: Continuation<TaskSnapshot, Task<R>>): Task<R> = task.continueWithTask(continuation)
}
