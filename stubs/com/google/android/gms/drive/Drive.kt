// Stand-in for the Drive Android API (com.google.android.gms.drive, shut down): Drive content is the
// folder getFilesDir()/drive; a resource's id is its path relative to that folder ("" is the root).
package com.google.android.gms.drive

import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.widget.ArrayAdapter
import android.widget.ListView
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.Feature
import com.google.android.gms.common.api.Api
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.Scope
import com.google.android.gms.common.internal.BaseGmsClient
import com.google.android.gms.common.internal.ClientSettings
import com.google.android.gms.common.internal.IAccountAccessor
import com.google.android.gms.drive.events.OpenFileCallback
import com.google.android.gms.drive.query.Query
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.io.File
import java.io.FileDescriptor
import java.io.FileInputStream
import java.io.IOException
import java.io.PrintWriter

object Drive {
    @JvmField val SCOPE_FILE = Scope("https://www.googleapis.com/auth/drive.file")

    /** For GoogleApiClient.Builder.addApi: its client needs no Play services or account and always connects; the
     *  steps pass through GoogleApiClient's worker thread, so onConnected comes on a later turn of the looper. */
    @JvmField val API = Api<Api.ApiOptions.NoOptions, LocalClient>("Drive.API",
        object : Api.AbstractClientBuilder<LocalClient, Api.ApiOptions.NoOptions>() {
            override fun buildClient(context: Context?, looper: Looper, settings: ClientSettings?, options: Api.ApiOptions.NoOptions?,
                callbacks: GoogleApiClient.ConnectionCallbacks, failed: GoogleApiClient.OnConnectionFailedListener?) = LocalClient(looper, callbacks)
        }, Api.ClientKey())

    object DriveApi {
        fun newOpenFileActivityBuilder() = OpenFileActivityBuilder()
    }

    /**
     * Both calls ignore the account, and the DriveClient made here has no methods. The real calls
     * give clients that act for that signed-in account's Drive.
     */
    fun getDriveClient(context: Context, account: GoogleSignInAccount) = DriveClient()
    fun getDriveResourceClient(context: Context, account: GoogleSignInAccount) = DriveResourceClient(root(context))

    internal fun root(context: Context) = File(context.filesDir, "drive").apply { mkdirs() }

    /** Ids listed one a line in the hidden file .starred are the starred resources. */
    internal fun metadata(root: File, id: DriveId): Metadata {
        val file = File(root, id.resourceId)
        if (!file.exists()) throw IOException("No Drive resource " + id)
        val starred = File(root, ".starred").let { it.exists() && id.resourceId in it.readLines() }
        return Metadata(id, file.name, if (file.isDirectory) DriveFolder.MIME_TYPE
            else java.net.URLConnection.guessContentTypeFromName(file.name) ?: "application/octet-stream", starred)
    }
}

/** The GoogleApiClient side of Drive.API. Each step reports back on the client's looper, as the real clients do. */
class LocalClient(looper: Looper, private val callbacks: GoogleApiClient.ConnectionCallbacks) : Api.Client {
    private val handler = Handler(looper)
    @Volatile private var state = 0 // 0 disconnected, 1 connecting, 2 connected

    override fun connect(progress: BaseGmsClient.ConnectionProgressReportCallbacks) {
        state = 1
        handler.post { progress.onReportServiceBinding(ConnectionResult.RESULT_SUCCESS) }
    }
    override fun getRemoteService(accessor: IAccountAccessor?, scopes: Set<Scope>?) {
        handler.post { if (state == 1) { state = 2; callbacks.onConnected(null) } }
    }
    override fun disconnect() { state = 0 }
    override fun isConnected() = state == 2
    override fun isConnecting() = state == 1
    override fun onUserSignOut(done: BaseGmsClient.SignOutCallbacks) = done.onSignOutComplete()
    override fun requiresSignIn() = false
    override fun requiresAccount() = false
    override fun requiresGooglePlayServices() = false
    override fun providesSignIn() = false
    override fun getSignInIntent(): Intent? = null
    override fun dump(prefix: String?, fd: FileDescriptor?, writer: PrintWriter?, args: Array<String>?) {}
    override fun getServiceBrokerBinder(): IBinder? = null
    override fun getRequiredFeatures() = arrayOf<Feature>()
    override fun getAvailableFeatures() = arrayOf<Feature>()
    override fun getEndpointPackageName(): String? = null
    override fun getMinApkVersion() = 0
}

class OpenFileActivityBuilder {
    /** An IntentSender that starts OpenFileActivity, which must be declared in the app's manifest. */
    fun build(client: GoogleApiClient?): IntentSender {
        val context = client!!.context
        return PendingIntent.getActivity(context, 0, Intent(context, OpenFileActivity::class.java),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT).intentSender
    }

    companion object {
        const val EXTRA_RESPONSE_DRIVE_ID = "response_drive_id"
    }
}

/** The picker: lists the files under the Drive folder; a tap returns RESULT_OK with the file's DriveId. */
class OpenFileActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = Drive.root(this)
        val ids = root.walk().filter { it.isFile && !it.name.startsWith(".") }.map { it.relativeTo(root).path }.sorted().toList()
        setContentView(ListView(this).apply {
            adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, ids)
            setOnItemClickListener { _, _, position, _ ->
                setResult(RESULT_OK, Intent().putExtra(OpenFileActivityBuilder.EXTRA_RESPONSE_DRIVE_ID, DriveId(ids[position])))
                finish()
            }
        })
    }
}

class DriveClient internal constructor()

class DriveResourceClient internal constructor(private val root: File) {
    val rootFolder: Task<DriveFolder> get() = Tasks.forResult(DriveFolder(DriveId("")))

    /** Makes the folder changeSet's title names inside parent; an existing folder of that name is reused. */
    fun createFolder(parent: DriveFolder, changeSet: MetadataChangeSet): Task<DriveFolder> {
        val id = DriveId(parent.driveId.resourceId.let { if (it.isEmpty()) "" else "$it/" } + changeSet.title!!)
        val dir = File(root, id.resourceId)
        // The real Drive lets titles repeat, so each call there adds a new folder. Here a second
        // call with the same title gives back the folder already on disk. The changeSet's mimeType
        // is ignored.
        if (!dir.mkdirs() && !dir.isDirectory) return Tasks.forException(IOException("Cannot create folder " + id))
        if (changeSet.starred == true) File(root, ".starred").appendText(id.resourceId + "\n")
        return Tasks.forResult(DriveFolder(id))
    }

    /** Everything under the root, at any depth, that matches. */
    fun query(query: Query) = list(root.walk().drop(1), query)

    fun queryChildren(folder: DriveFolder, query: Query) =
        list(File(root, folder.driveId.resourceId).listFiles().orEmpty().asSequence(), query)

    private fun list(files: Sequence<File>, query: Query): Task<MetadataBuffer> = try {
        Tasks.forResult(MetadataBuffer(files.filter { !it.name.startsWith(".") }
            .map { Drive.metadata(root, DriveId(it.relativeTo(root).path)) }.filter { query.filter.matches(it) }.toList()))
    } catch (e: IOException) {
        Tasks.forException(e)
    }

    /** Reports on the main thread: the whole size as progress, then the contents, or the error. */
    fun openFile(file: DriveFile, openMode: Int, callback: OpenFileCallback) {
        // openMode is ignored, so contents are always opened for reading. The real client also
        // honours its write modes.
        Handler(Looper.getMainLooper()).post {
            val contents = try {
                val f = File(root, file.driveId.resourceId)
                DriveContents(file.driveId, FileInputStream(f)).also { if (f.length() > 0) callback.onProgress(f.length(), f.length()) }
            } catch (e: IOException) {
                callback.onError(e)
                return@post
            }
            callback.onContents(contents)
        }
    }

    fun discardContents(contents: DriveContents): Task<Void> {
        contents.inputStream.close()
        return Tasks.forResult(null)
    }
}
