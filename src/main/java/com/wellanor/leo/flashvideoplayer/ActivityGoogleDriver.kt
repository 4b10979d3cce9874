/*
 * Signs the user in to Google, connects a Drive client, lets the user pick a file in the Drive
 * picker and downloads the chosen file to external storage on a background thread. onCreate sets
 * up the list view and starts sign-in, onResume builds and connects the GoogleApiClient,
 * onConnected opens the picker, and onActivityResult looks up the picked file's metadata before
 * the download thread starts. The sign-in result fills driveClient and driveResourceClient, which
 * the folder and query methods need. Each query swaps in a RecyclerView adapter over the returned
 * MetadataBuffer. dowloadFile reports progress by writing into a DowloadProcess and pinging its
 * handler.
 */
package com.wellanor.leo.flashvideoplayer

import android.app.Activity
import android.content.Intent
import android.content.IntentSender
import android.os.Bundle
import android.os.Environment
import android.os.Parcelable
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast

import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.ResultCallback
import com.google.android.gms.drive.Drive
import com.google.android.gms.drive.DriveClient
import com.google.android.gms.drive.DriveContents
import com.google.android.gms.drive.DriveFile
import com.google.android.gms.drive.DriveFolder
import com.google.android.gms.drive.DriveId
import com.google.android.gms.drive.DriveResource
import com.google.android.gms.drive.DriveResourceClient
import com.google.android.gms.drive.Metadata
import com.google.android.gms.drive.MetadataBuffer
import com.google.android.gms.drive.MetadataChangeSet
import com.google.android.gms.drive.events.OpenFileCallback
import com.google.android.gms.drive.query.Filters
import com.google.android.gms.drive.query.Query
import com.google.android.gms.drive.query.SearchableField
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.google.api.client.auth.oauth2.Credential
import com.google.api.client.extensions.java6.auth.oauth2.AuthorizationCodeInstalledApp
import com.google.api.client.extensions.jetty.auth.oauth2.LocalServerReceiver
import com.google.api.client.googleapis.auth.oauth2.GoogleAuthorizationCodeFlow
import com.google.api.client.googleapis.auth.oauth2.GoogleClientSecrets
import com.google.api.client.http.javanet.NetHttpTransport
import com.google.api.client.json.jackson2.JacksonFactory
import com.google.api.client.util.store.FileDataStoreFactory
import com.wellanor.leo.flashvideoplayer.GoogleDriver.ResultsAdapter
import com.wellanor.leo.flashvideoplayer.Model.DowloadProcess

import java.io.BufferedInputStream
import java.io.BufferedReader
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.util.Collections

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * Acts as its own connection listener, so the GoogleApiClient built in onResume reports back
 * through onConnected, onConnectionFailed and onConnectionSuspended.
 */
class ActivityGoogleDriver : AppCompatActivity(), GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {





   companion object {
       val APPLICATION_NAME = "FlashVideoPlayer"
       /**
        * Read-only metadata scope, used only by the installed-app OAuth flow in getCredentials.
        */
       var SCOPES: List<String> = Collections.singletonList("https://www.googleapis.com/auth/drive.metadata.readonly")
       val CREDENTIALS_FILE_PATH = "credentials.json"
       /**
        * Three distinct request codes keep the sign-in, connection-resolution and picker results
        * apart when they come back through onActivityResult.
        */
       private const val GOOGLE_SIGNIN_BACKUP_REQUEST_CODE=1
       val TOKENS_DIRECTORY_PATH = "tokens"
       val REQUEST_CODE_RESOLUTION=2;
       val REQUEST_CODE_OPENER=3
   }

   /**
    * Both stay null until sign-in returns RESULT_OK with an account, or until
    * dowloadFileGoogleDriver creates them from the last signed-in account.
    */
   var driveClient:DriveClient?=null;
    var driveResourceClient:DriveResourceClient?=null
    /**
     * Holds the results of the most recent query as a list.
     */
    var  mFiles:List<Metadata>?=null;
    var recyclerDriver:RecyclerView?=null
    var listView:ListView?=null
    var imgButton:ImageButton?=null
    var mResultsAdapter:ResultsAdapter?=null;
    /**
     * Current RecyclerView adapter; the query methods release its buffer before replacing it.
     */
    var fileFolderGoogleAdapter: ResultFileAdapter?=null;
    /**
     * Built once per activity instance in onResume, then disconnected in onStop and onBackPressed.
     */
    var mGoogleApiClient:GoogleApiClient?=null
    /**
     * Assigned in signIn, which onCreate calls, so signOut needs signIn to have run first.
     */
    private lateinit var googleSignInClient: GoogleSignInClient
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_google_driver)

        recyclerDriver=findViewById(R.id.list_file_folder_google_driver)
        listView=findViewById(R.id.listViewResults)
        imgButton=findViewById(R.id.back)
        val dividerItemDecoration =
            DividerItemDecoration(applicationContext, LinearLayoutManager(applicationContext).orientation)
        // The items never change the RecyclerView's own size, so a layout pass can be skipped when
        // the adapter changes.
        recyclerDriver!!.setHasFixedSize(true);
        recyclerDriver!!.layoutManager = LinearLayoutManager(applicationContext);
        recyclerDriver!!.addItemDecoration(dividerItemDecoration);
        // The result comes back to onActivityResult under GOOGLE_SIGNIN_BACKUP_REQUEST_CODE.
        signIn()

        // The button reopens the Drive picker, which only works once mGoogleApiClient is
        // connected.
        imgButton!!.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                openFileInGoogleDriver()
            }

        })
    }

    /**
     * Every successful connection opens the picker, including the reconnect that onResume starts
     * after onStop has disconnected.
     */
    override fun onConnected(p0: Bundle?) {
        openFileInGoogleDriver()
    }

    override fun onConnectionFailed(p0: ConnectionResult) {
       // A failure with no resolution only gets the Play services error dialog, shown with request
       // code 0.
       if (!p0.hasResolution()){
           GoogleApiAvailability.getInstance().getErrorDialog(this,p0.errorCode,0).show()
           return
       }
        try {
            // Starts the system flow that can repair the connection, such as choosing an account
            // or granting consent.
            p0.startResolutionForResult(this,REQUEST_CODE_RESOLUTION)
        }catch ( e:IntentSender.SendIntentException){
            Toast.makeText(applicationContext,"Cannot connect to Google Drive",Toast.LENGTH_SHORT).show()
        }
    }

    override fun onConnectionSuspended(p0: Int) {
       
    }
    override fun onResume() {
        super.onResume()
        // A connect is only started when one is not already in progress, so repeated resumes do
        // not stack connection attempts.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = GoogleApiClient.Builder(this)
                .addApi(Drive.API)
                .addScope(Drive.SCOPE_FILE)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        }
        if (!mGoogleApiClient!!.isConnecting()) {
            mGoogleApiClient!!.connect();
        }
    }

    /**
     * Disconnecting here means each return to the foreground reconnects in onResume, which in turn
     * reopens the picker.
     */
    override fun onStop() {
        super.onStop()
        if (mGoogleApiClient != null) {
            mGoogleApiClient!!.disconnect();
        }
        super.onPause();
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // On RESULT_OK both Drive clients are built from the last signed-in account. If there is
        // no account, they stay null, and getListFile and getFileInFolderRoot then do nothing.
        if (requestCode == GOOGLE_SIGNIN_BACKUP_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                val account = GoogleSignIn.getLastSignedInAccount(this)
                driveClient = if (account != null) Drive.getDriveClient(this, account) else null
                driveResourceClient =
                    if (account != null) Drive.getDriveResourceClient(this, account) else null
            }
        }else if (requestCode==REQUEST_CODE_OPENER&&resultCode== Activity.RESULT_OK){
           // The picker returns the chosen file's DriveId in the "response_drive_id" extra. A null
           // result intent makes data!! throw.
           val mFileId:DriveId=data!!.getParcelableExtra<Parcelable>("response_drive_id") as DriveId
           // The metadata lookup runs asynchronously through mGoogleApiClient. Its callback
           // supplies the title, which becomes the local file name.
           mFileId.asDriveFile().getMetadata(mGoogleApiClient).setResultCallback(object :ResultCallback<DriveResource.MetadataResult>{
               override fun onResult(p0: DriveResource.MetadataResult) {
                   val filemeta:Metadata =p0.getMetadata()
                   // The download address is built from the resource ID with an export=download
                   // parameter. webContentLink is only logged and shown in the toast.
                   var urlDowload ="https://docs.google.com/uc?id=" +mFileId.resourceId +"&export=download"
                   filemeta.description
                   filemeta.mimeType
                   Log.d("URL_DOWLOAD",filemeta.webContentLink.toString()+"---")
                   Toast.makeText(applicationContext,filemeta.webContentLink.toString()+"  "+filemeta.title,Toast.LENGTH_SHORT).show()
                   // OkHttp's execute blocks, so the request and file writing run on their own
                   // thread rather than the main thread.
                   var thread= Thread(Runnable {
                       val client = OkHttpClient()
                       val request = Request.Builder()
                           .url(urlDowload)
                           .build()
                       var response: Response? = null
                       var output: FileOutputStream? = null
                       try {
                           val baseDir = File(Environment.getExternalStorageDirectory(), "FlashVideoPlayer")
                           val localFile = File(baseDir, filemeta.title)
                           // Canonical paths reject titles that step outside baseDir. For example,
                           // "a.mp4" resolves to baseDir/a.mp4 and passes, while "../a.mp4"
                           // resolves to baseDir's parent and throws an IOException, which the
                           // catch below logs.
                           if (!localFile.canonicalPath.startsWith(baseDir.canonicalPath + File.separator)) {
                               throw IOException("Invalid file name: " + filemeta.title)
                           }
                           response = client.newCall(request).execute()
                           // The total size from the response headers is the denominator for the
                           // progress percentage.
                           val len=response.body()!!.contentLength().toFloat()
                           Log.d("URL_DOWLOAD","Size file :"+len)
                           val input= BufferedInputStream(response.body()!!.byteStream())
                           val localStorage = localFile.path
                           output= FileOutputStream(localStorage)
                           // The stream is read in chunks of 8 KiB until read returns -1 at end of
                           // stream.
                           val dataBuff= ByteArray(8*1024)
                           var count:Int=0
                           var total:Float=0f
                           count=input.read(dataBuff)
                           while (count!=-1){
                               total+=count.toFloat()
                               output.write(dataBuff,0,count)
                               // The percentage is truncated toward zero. For example, 16,384
                               // bytes read of 200,000 gives 8.192, which logs as 8.
                               val proccess=((total/len)*100).toInt()
                               Log.d("URL_DOWLOAD",proccess.toString())
                               count=input.read(dataBuff)
                           }
                           output.flush()
                           output.close()
                           response.body()!!.close()
                           input.close()
                           Log.d("URL_DOWLOAD","Dowload complete")

                       }catch (e:IOException){
                           e.printStackTrace()
                           Log.d("URL_DOWLOAD","Dowload Fail "+ e.toString())
                       }finally {
                           // Also closes them when a read or write failed; a second close does nothing.
                           output?.close()
                           response?.close()
                       }
                   })
                   thread.start()

               }
           })

        }
    }

    /**
     * Opens a Drive file read-only through DriveResourceClient. It reports progress as it loads,
     * then reads the contents as text and shows them in a toast.
     */
    fun dowloadFileGoogleDriver(file: DriveFile){

        val callback=object:OpenFileCallback(){
            override fun onProgress(p0: Long, p1: Long) {
               // p0 is bytes loaded so far and p1 is the total. For example, 512 of 2048 gives 25.
               val percent=((p0*100)/p1).toInt()
                val messenge="Loading progress: %d percent".format(percent)
                Log.d("dowloaded",messenge)

            }

            override fun onContents(driveContents: DriveContents) {
                try {

                    // use closes the reader even when reading throws. discardContents runs after a
                    // full read, or in the catch below when reading fails.
                    BufferedReader(InputStreamReader(driveContents.inputStream)).use { reader ->
                        val builder = StringBuilder()
                        var content = ""
                        var line: String? = reader.readLine()
                        while (line != null) {
                            // Every line is prefixed with a space, so lines "a" and "b" become " a
                            // b".
                            content = content + " " + line
                            line = reader.readLine()
                        }

                       Toast.makeText(applicationContext,content,Toast.LENGTH_SHORT).show()
                        Log.d("nội dung",builder.toString())
                        // The contents were only read, so they are released without committing
                        // anything.
                        driveResourceClient!!.discardContents(driveContents)
                    }

                }catch (e:IOException){
                    driveResourceClient!!.discardContents(driveContents)
                    onError(e);
                }
            }

            override fun onError(e: Exception) {
                Log.e("dowloaded", "Unable to read contents", e);
            }
        }
        // Falls back to the last signed-in account when the sign-in result has not set the
        // clients. Without any account they stay null, and openFile below throws.
        if (driveResourceClient==null){
            val account = GoogleSignIn.getLastSignedInAccount(this)
            driveClient = if (account != null) Drive.getDriveClient(this, account) else null
            driveResourceClient =
                if (account != null) Drive.getDriveResourceClient(this, account) else null
        }
        driveResourceClient!!.openFile(file,DriveFile.MODE_READ_ONLY,callback)
    }

    /**
     * Downloads dowload.linkDowload to dowload.linkLocal on a background thread. Progress goes
     * into the DowloadProcess fields, and status ends as "success" or "fail".
     */
    fun dowloadFile(dowload: DowloadProcess){
       Toast.makeText(applicationContext,"Dowloading...",Toast.LENGTH_SHORT).show()
        val thread= Thread(Runnable {
            val client = OkHttpClient()
            val request = Request.Builder()
                .url(dowload.linkDowload)
                .build()
            var response: Response? = null
            var output: FileOutputStream? = null
            try {
                response = client.newCall(request).execute()
                val len=response.body()!!.contentLength().toFloat()
                // The declared content length, truncated to an Int, is stored as the size.
                dowload.size = len.toInt()
                val input= BufferedInputStream(response.body()!!.byteStream())
                val localStorage = dowload.linkLocal
                output= FileOutputStream(localStorage)
                val dataBuff= ByteArray(8*1024)
                var count:Int=0
                var total:Float=0f
                count=input.read(dataBuff)
                while (count!=-1){
                    total+=count.toFloat()
                    output.write(dataBuff,0,count)
                    val proccess=((total/len)*100).toInt()
                    dowload.pro=proccess
                    dowload.analyzeDowload = proccess.toString()
                    // The handler gets an empty message 0 after every chunk, so its receiver can
                    // read pro and analyzeDowload for the latest percentage.
                    if (dowload.hander!=null){
                        dowload.hander!!.sendEmptyMessage(0)
                    }
                   count=input.read(dataBuff)
                }
                // A flush or close that throws after this line still reaches the catch, which sets
                // status back to "fail".
                dowload.status = "success"
                output.flush()
                output.close()
                response.body()!!.close()
                input.close()

            }catch (e:IOException){
                e.printStackTrace()
                dowload.status = "fail"
            }finally {
                // Also closes them when a read or write failed; a second close does nothing.
                output?.close()
                response?.close()
            }
        })
        thread.start()
   }
    /**
     * Sign-in asks for Drive.SCOPE_FILE, the same scope the GoogleApiClient requests in onResume.
     */
    private fun buildGoogleSignInClient(): GoogleSignInClient {
        val signInOptions =
            GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestScopes(Drive.SCOPE_FILE)
                .build()
        return GoogleSignIn.getClient(applicationContext, signInOptions)
    }

   fun  openFileInGoogleDriver(){
       // The picker intent is built from mGoogleApiClient, so it needs a connected client.
       // Both onConnected and the back button call it; a tap before the client has connected
       // does nothing, and onConnected opens the picker once it has.
       if (mGoogleApiClient == null || !mGoogleApiClient!!.isConnected) {
           return
       }
       // The picker's result returns to onActivityResult under REQUEST_CODE_OPENER.
       val intentSender=Drive.DriveApi.newOpenFileActivityBuilder().build(mGoogleApiClient);
       try {
           startIntentSenderForResult(intentSender, REQUEST_CODE_OPENER,null,0,0,0)
       }catch  ( e:IntentSender.SendIntentException){
           Toast.makeText(applicationContext,"Cannot open Google Drive",Toast.LENGTH_SHORT).show()
       }
   }
    /**
     * Chains two Drive tasks: fetch the root folder, then create a starred folder titled "New
     * folder" under it. Success and failure both show a toast and finish the activity. Needs
     * driveResourceClient to be non-null.
     */
    fun createFolder(){
        val task= driveResourceClient!!.rootFolder.continueWithTask(object :Continuation<DriveFolder,Task<DriveFolder>>{
            @Throws(Exception::class)
            override fun then(task:Task<DriveFolder>):Task<DriveFolder>{
                // If fetching the root failed, reading result throws here, so the chained task
                // fails and the failure listener runs.
                val parentFolder:DriveFolder=task.result!!
                val changeSet=MetadataChangeSet.Builder()
                    .setTitle("New folder")
                    .setMimeType(DriveFolder.MIME_TYPE)
                    .setStarred(true)
                    .build()
                return driveResourceClient!!.createFolder(parentFolder,changeSet)
            }
        })
        // Listeners registered with this activity are scoped to it and removed when it stops.
        task.addOnSuccessListener(this,object : OnSuccessListener<DriveFolder> {
            override fun onSuccess(p0: DriveFolder?) {
                Toast.makeText(applicationContext,"Create complete",Toast.LENGTH_SHORT).show()
                finish()
            }
        }).addOnFailureListener(this,object : OnFailureListener {
            override fun onFailure(p0: Exception) {
                Toast.makeText(applicationContext,"Create Eror",Toast.LENGTH_SHORT).show()
                finish()
            }
        })


    }

    /**
     * Queries the whole Drive for starred files of type text/plain. It does nothing unless both
     * Drive clients exist.
     */
    fun getListFile(){
        if (driveClient!=null&&driveResourceClient!=null){
           val  filter=Query.Builder().addFilter(Filters.and(Filters.eq(SearchableField.MIME_TYPE,"text/plain"),Filters.eq(SearchableField.STARRED,true)))
               .build()
            val taskquery=driveResourceClient!!.query(filter)
            taskquery.addOnSuccessListener(this,object :OnSuccessListener<MetadataBuffer>{
                override fun onSuccess(p0: MetadataBuffer?) {
                    if (mResultsAdapter!= null){
                        mResultsAdapter!!.append(p0!!)
                    }
                    // Also sets the ListView's adapter, which stays null unless mResultsAdapter
                    // was assigned.
                    listView!!.adapter=mResultsAdapter
                    mFiles=p0!!.toList()
                    // The previous buffer is released before it is replaced. The new buffer p0
                    // stays open because the adapter reads rows from it directly.
                    fileFolderGoogleAdapter?.list?.release()
                    fileFolderGoogleAdapter= ResultFileAdapter(p0)
                    recyclerDriver!!.adapter=fileFolderGoogleAdapter
                    Log.d("data",mResultsAdapter.toString())
                    Toast.makeText(applicationContext,"get list file thành công "+p0!!.count.toString(),Toast.LENGTH_SHORT).show()

                }
            })
                .addOnFailureListener (this,object :OnFailureListener{
                    override fun onFailure(p0: Exception) {
                        Log.e("Lỗi", "Error retrieving files", p0)
                        // A failed query closes the activity.
                        finish()
                    }
                })
        }
    }
    /**
     * Lists only the direct children of the root folder with type text/plain, with no starred
     * filter. Unlike getListFile, it leaves the ListView's adapter unchanged.
     */
    fun getFileInFolderRoot(){
        if (driveClient!=null&&driveResourceClient!=null){
            val query=Query.Builder().addFilter(Filters.eq(SearchableField.MIME_TYPE,"text/plain")).build()
            // The root folder is fetched first because queryChildren needs a DriveFolder to search
            // within.
            val taskfilter= driveResourceClient!!.rootFolder.continueWithTask(object : Continuation<DriveFolder, Task<MetadataBuffer>> {
                override fun then(p0: Task<DriveFolder>): Task<MetadataBuffer> {
                    val roomsFolder=p0.result
                   return driveResourceClient!!.queryChildren(roomsFolder!!,query)
                }

            })
            taskfilter.addOnSuccessListener(this,object : OnSuccessListener<MetadataBuffer>{
                override fun onSuccess(p0: MetadataBuffer?) {
                    if (mResultsAdapter!= null){
                        mResultsAdapter!!.append(p0!!)
                    }
                    mFiles=p0!!.toList()
                    fileFolderGoogleAdapter?.list?.release()
                    fileFolderGoogleAdapter= ResultFileAdapter(p0)
                    recyclerDriver!!.adapter=fileFolderGoogleAdapter
                    Log.d("data",mResultsAdapter.toString())
                    Toast.makeText(applicationContext,"get list file thành công"  ,Toast.LENGTH_SHORT).show()

                }

            }).addOnFailureListener(this, object : OnFailureListener {
            override fun onFailure(p0: Exception) {
                Log.e("Lỗi", "Error retrieving files", p0)
                finish()
            } })
        }

    }



    /**
     * Reads each row's Metadata straight from the buffer at bind time, so the buffer must not be
     * released while this adapter is attached.
     */
    inner class ResultFileAdapter: RecyclerView.Adapter<ResultFileHolder>{
        var list:MetadataBuffer?=null
      constructor(listData:MetadataBuffer){
          this?.list=listData
      }

        override fun onCreateViewHolder(p0: ViewGroup, p1: Int): ResultFileHolder {
            val inflate:LayoutInflater= LayoutInflater.from(this@ActivityGoogleDriver.applicationContext)
            return ResultFileHolder(inflate,p0)
        }
        override fun getItemCount(): Int {
            // The constructor always sets the list, so the count comes from the live buffer.
            return  list!!.count
        }
        override fun onBindViewHolder(p0: ResultFileHolder, p1: Int) {
            val data:Metadata=list!!.get(p1)
            p0.bind(data)
        }
   }
    /**
     * Shows one Drive item's title in a row inflated from item_file_google_driver.
     */
    inner class ResultFileHolder:RecyclerView.ViewHolder, View.OnClickListener{
        var txtTitle:TextView?=null
        constructor(inflater: LayoutInflater, parent: ViewGroup):super(inflater.inflate(R.layout.item_file_google_driver, parent,false)) {
           txtTitle=itemView.findViewById(R.id.name_file_folder)

        }
        override fun onClick(p0: View?) {

         }
        fun bind(data:Metadata){
            this.txtTitle!!.setText(data.getTitle())
        }

    }
    /**
     * Runs the installed-app OAuth flow. Client secrets load from the classpath resource
     * credentials.json, and tokens are stored in the "tokens" directory. Offline access asks for a
     * refresh token.
     */
    private fun getCredentials(HTTP_TRANSPORT: NetHttpTransport): Credential {
        // Load client secrets.
        val `in` = ActivityGoogleDriver::class.java.getResourceAsStream(CREDENTIALS_FILE_PATH)
        val clientSecrets = GoogleClientSecrets.load(JacksonFactory.getDefaultInstance(), InputStreamReader(`in`))

        // Build flow and trigger user authorization request.
        val flow = GoogleAuthorizationCodeFlow.Builder(
            HTTP_TRANSPORT, JacksonFactory.getDefaultInstance(), clientSecrets, SCOPES)
            .setDataStoreFactory(FileDataStoreFactory(File(TOKENS_DIRECTORY_PATH)))
            .setAccessType("offline")
            .build()
        // LocalServerReceiver listens on a local HTTP port for the authorization redirect.
        // authorize("user") returns a stored credential for that user when one exists, and
        // otherwise starts the browser consent flow.
        val receiver = LocalServerReceiver()
        val credential = AuthorizationCodeInstalledApp(flow, receiver).authorize("user")
        //returns an authorized Credential object.
        return credential
    }
    private fun signIn() {
        googleSignInClient = buildGoogleSignInClient()
        startActivityForResult(googleSignInClient.signInIntent, GOOGLE_SIGNIN_BACKUP_REQUEST_CODE)
    }

    private fun signOut() {
        googleSignInClient.signOut()
    }

    /**
     * The superclass call finishes the activity, then the Drive connection is closed.
     */
    override fun onBackPressed() {
        super.onBackPressed()
    if (mGoogleApiClient!=null){
        mGoogleApiClient!!.disconnect()
    }
    }
}
