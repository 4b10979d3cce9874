/*
 * Signs the user into Dropbox, lists a folder's entries in a RecyclerView, and lets them move into
 * folders and back up. onCreate starts OAuth. onResume reads the token, builds a DbxClientV2 and
 * lists the current path, unless a download is flagged. Folder taps and the back image edit path
 * and relist it through getFileFolder. File taps store the file in the companion fileDowload and
 * open ActivityDowload. When a later onResume sees that file, a chosen path and the download flag
 * together, it raises flags on ActivityDetailUser and FragmentProgress and finishes.
 */
package com.wellanor.leo.flashvideoplayer

import android.content.Intent
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.ImageView
import android.widget.Toast

import com.dropbox.core.DbxRequestConfig
import com.dropbox.core.android.Auth
import com.dropbox.core.http.OkHttp3Requestor
import com.dropbox.core.v2.DbxClientV2
import com.dropbox.core.v2.files.FileMetadata
import com.dropbox.core.v2.files.FolderMetadata
import com.dropbox.core.v2.files.ListFolderResult
import com.wellanor.leo.flashvideoplayer.DropBox.FilesAdapter
import com.wellanor.leo.flashvideoplayer.DropBox.ListFolderTask
import com.wellanor.leo.flashvideoplayer.Fragment.FragmentProgress

import java.io.File

class AcitivityDropBox : AppCompatActivity(), View.OnClickListener {
    val ACCESS_KEY = "YOUR_DROPBOX_APP_KEY"
    var imgBack: ImageView? = null
    var recycler: RecyclerView? = null
    var listFileAndFolder: ArrayList<String>? = null
    /**
     * Dropbox path of the folder on screen: "" is the root, and each level adds "/name", as in
     * "/Music/Live".
     */
    var path = ""
    var listPath:ArrayList<String>? = null
    var mFilesAdapter: FilesAdapter? = null
    var list: ArrayList<String>? = null
    var requestConfig: DbxRequestConfig? = null
    var login = false
    /**
     * These fields are static, so they outlive this activity and are read and written by the other
     * screens named below.
     */
    companion object {
        var token : String? = null
        var dbxClient: DbxClientV2? = null
        var fileDowload: FileMetadata? = null
        var press: Boolean? = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_acitivity_drop_box)
        recycler = findViewById<RecyclerView>(R.id.list_file_folder_dropbox)
        imgBack = findViewById<ImageView>(R.id.back)

        listFileAndFolder = ArrayList()
        listPath = ArrayList()
        listPath?.add("")
        list = ArrayList()

        mFilesAdapter = FilesAdapter(object : FilesAdapter.Callback {

            override fun onFolderClicked(folder: FolderMetadata) {
                try {
                    // The path grows before the listing starts, e.g. "" becomes "/Music"; an
                    // exception thrown while starting the listing only shows a toast.
                    path += "/" + folder.name
                    getFileFolder(path)
                }catch (e:Exception){
                    Toast.makeText(applicationContext,"Please waiting load view",Toast.LENGTH_SHORT).show()
                }
            }

            override fun onFileClicked(file: FileMetadata) {
                // Kept statically so a later onResume can tell that a file was picked before the
                // save screen opened.
                fileDowload = file

                val intent = Intent(applicationContext,ActivityDowload::class.java)
                intent.putExtra("namefile",file.name)
                startActivity(intent)
            }
        })

        val lm = LinearLayoutManager(applicationContext)
        recycler!!.layoutManager = lm
        // The divider takes its orientation from a fresh LinearLayoutManager, which is vertical by
        // default.
        val decoration = DividerItemDecoration(applicationContext,
                LinearLayoutManager(applicationContext).orientation)
        recycler!!.setHasFixedSize(true)
        recycler!!.layoutManager = LinearLayoutManager(applicationContext)
        recycler!!.addItemDecoration(decoration)

        // Navigate one folder level up
        imgBack!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                if (path != "") {
                    // Trace: "/Music/Live" has its last slash at 6 and becomes "/Music"; "/Music"
                    // has it at 0 and becomes the root "". At the root a tap does nothing.
                    if(path.lastIndexOf("/") == 0){
                        path = ""
                        getFileFolder(path)
                    }else{
                        path = path.substring(0 , path.lastIndexOf("/"))
                        getFileFolder(path)
                    }
                }
            }
        })

        // The login result is not returned here; onResume picks up the token with
        // Auth.getOAuth2Token once the user comes back.
        Auth.startOAuth2Authentication(this, ACCESS_KEY)
    }

    override fun onClick(v: View?) {}

    override fun onResume() {
        super.onResume()
        // While a download is flagged, no client is built and no listing runs, so the finishing
        // check below acts on the current state.
        if(!ActivityDowload.dowloading) {
            // Null until login completes; after that, every resume builds a new config and client
            // with this token.
            token = Auth.getOAuth2Token()
            if (token != null) {
                requestConfig = DbxRequestConfig.newBuilder("ABC")
                        .withHttpRequestor(OkHttp3Requestor(OkHttp3Requestor.defaultOkHttpClient()))
                        .build()

                dbxClient = DbxClientV2(requestConfig, token)

                if (dbxClient != null) {
                    val task = ListFolderTask(dbxClient, object : ListFolderTask.Callback {
                        override fun onDataLoaded(result: ListFolderResult) {
                            if (mFilesAdapter != null) {
                                mFilesAdapter!!.setFiles(result.entries)
                            }

                            // The adapter is attached only after the first listing arrives, so the
                            // list stays empty until then.
                            recycler!!.adapter = mFilesAdapter
                        }

                        override fun onError(e: Exception) {
                            Log.e("TAG", "Failed to list folder.", e)
                            Toast.makeText(applicationContext, "An error has occurred",
                                    Toast.LENGTH_SHORT)
                                    .show()
                        }
                    })
                    // On these versions the thread pool runs the listing in parallel with other
                    // AsyncTasks instead of on the default serial queue.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                        // Lists the folder in path, so coming back from the save screen keeps the
                        // open folder; path is empty, the root, at first.
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, path)
                    } else {
                        task.execute(path)
                    }
                }
            }
        }

        // All three must hold: a file was tapped, a save path was chosen and a download is
        // running; only then does the activity hand off and close.
        if(fileDowload != null && ActivityDowload.pathChoose != null && ActivityDowload.dowloading){
            ActivityDetailUser.changeDowload = 1
            FragmentProgress.checkDowload = true
            finish()
        }else if(ActivityDowload.pathChoose == null){
            ActivityDowload.pathChoose = ""
            ActivityDowload.pathSave = ""
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        ActivityDowload.pathChoose
        ActivityDowload.pathSave
    }

    fun viewFileInExternalApp(result: File) {
        val intent = Intent(Intent.ACTION_VIEW)
        // The extension is taken from the text after the first dot, e.g. "video.mp4" gives "mp4",
        // which is then mapped to a MIME type.
        val ext = MimeTypeMap.getSingleton().getMimeTypeFromExtension(result.name.substring(result.name.indexOf(".") + 1))

        intent.setDataAndType(Uri.fromFile(result), ext)
        val pm = this.packageManager

        val tests = pm.queryIntentActivities(intent, 0)

        // The activity starts only if some installed app can handle the intent; otherwise nothing
        // happens.
        if (tests.size > 0) {
            startActivity(intent)
        }
    }

    /**
     * Lists the given path with the shared companion dbxClient. It uses the same callbacks as
     * onResume, and on success it also clears press.
     */
    fun getFileFolder(path:String){
        val task = ListFolderTask(dbxClient, object : ListFolderTask.Callback {
            override fun onDataLoaded(result: ListFolderResult) {
                if (mFilesAdapter != null) {
                    mFilesAdapter!!.setFiles(result.entries)
                }

                recycler!!.adapter = mFilesAdapter
                press = false
            }

            override fun onError(e: Exception) {
                Log.e("TAG", "Failed to list folder.", e)
                Toast.makeText(applicationContext, "An error has occurred",
                        Toast.LENGTH_SHORT)
                        .show()
            }
        })

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, path)
        } else {
            task.execute(path)
        }
    }
}
