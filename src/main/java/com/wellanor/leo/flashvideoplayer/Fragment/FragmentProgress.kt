/*
 * Shows a list of file downloads, from Dropbox or from a plain URL, and runs them. Entries live in
 * the companion list, which every instance of the fragment shares, and each is also saved to a
 * DataHistoryDowload table; on first use the list is filled from that table. Another screen sets
 * checkDowload or checkDowloadFirebase together with the ActivityDowload and AcitivityDropBox
 * fields, and the next onViewCreated turns that into a new entry with status "dowloading".
 * Downloads start from onBindViewHolder: the first bind of such an entry puts a Handler on it and
 * starts the transfer, and the worker sends that Handler messages so the row redraws its progress
 * ring and text.
 */
package com.wellanor.leo.flashvideoplayer.Fragment

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.support.v4.app.Fragment
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.dropbox.core.DbxRequestConfig
import com.dropbox.core.http.OkHttp3Requestor
import com.dropbox.core.v2.DbxClientV2
import com.wellanor.leo.flashvideoplayer.AcitivityDropBox
import com.wellanor.leo.flashvideoplayer.ActivityDowload
import com.wellanor.leo.flashvideoplayer.ActivityListBackup
import com.wellanor.leo.flashvideoplayer.DropBox.DowloadFileAgain
import com.wellanor.leo.flashvideoplayer.DropBox.DowloadFileProgressTask
import com.wellanor.leo.flashvideoplayer.DropBox.FileThumbnailRequestHandler
import com.wellanor.leo.flashvideoplayer.DropBox.FileThumbnailRequestHandlerDowloadAgain
import com.wellanor.leo.flashvideoplayer.DropBox.PicassoClient
import com.wellanor.leo.flashvideoplayer.Firebase.getthumnail
import com.wellanor.leo.flashvideoplayer.Model.DowloadDropBoxAgain
import com.wellanor.leo.flashvideoplayer.Model.DowloadProcess
import com.wellanor.leo.flashvideoplayer.R
import com.wellanor.leo.flashvideoplayer.SQLiteDataBase.DataHistoryDowload
import com.squareup.picasso.Picasso

import io.netopen.hotbitmapgg.library.view.RingProgressBar

import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap


import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import xyz.neocrux.suziloader.SuziLoader

class FragmentProgress : Fragment() {
    var recyclerView: RecyclerView? = null
    var listDowloadAdapter: DowloadAdapter? = null
    /**
     * Used only to load the list; dowloadHistory below, on the same activity, is used for writes
     * and for new IDs.
     */
    var databaseDowload: DataHistoryDowload? = null
    var dowloadHistory: DataHistoryDowload? = null
    var edit: TextView? = null
    /**
     * When true, every row hides its status icons and shows only the edit icon; the Edit/Done
     * label toggles it.
     */
    var editList = false
    var linearLayout: LinearLayout? = null

    companion object {
        /**
         * 1024 × 1024 = 1048576, the number of bytes in a mebibyte.
         */
        val Gb = (1024.0 * 1024)
        var pathLocal: String? = null
        var pathUrl: String? = null
        /**
         * Set to true elsewhere to ask the next onViewCreated for a Dropbox entry; it is cleared
         * there after one entry is made, so a later view creation doesn't add it twice.
         */
        var checkDowload = false
        /**
         * Same as checkDowload, but for a plain URL download.
         */
        var checkDowloadFirebase = false
        /**
         * Shared by every instance of this fragment, so entries and their running downloads
         * outlive the view; it is null until the first onViewCreated fills it.
         */
        var listDowload: ArrayList<DowloadProcess>? = null

        var ID:Int? = null
        var nameFile: String? = null

        /**
         * Rebuilt through PicassoClient on each Dropbox thumbnail bind.
         */
        var mPicasso: Picasso? = null

        /**
         * One decimal place, e.g. 3.27 gives "3.3" and 0.5 gives "0.5".
         */
        var formatter: NumberFormat = DecimalFormat("#0.0")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.frgment_progress, container, false)
    }

    /**
     * Sets up the list, loads or reuses the entries, then serves at most one pending download
     * request. It must run before setID or any download, because they rely on dowloadHistory and
     * listDowloadAdapter.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView = view.findViewById(R.id.list_file_dowload)
        databaseDowload = DataHistoryDowload(activity!!)
        linearLayout = view.findViewById(R.id.history)
        edit = view.findViewById(R.id.editlist)

        dowloadHistory = DataHistoryDowload(activity!!)
        recyclerView!!.layoutManager = LinearLayoutManager(activity)
        // The divider takes its orientation from a fresh LinearLayoutManager, which is vertical by
        // default, so the lines fall between rows.
        val dividerItemDecoration = DividerItemDecoration(activity
                , LinearLayoutManager(activity).orientation)

        recyclerView!!.setHasFixedSize(true)
        recyclerView!!.layoutManager = LinearLayoutManager(activity)
        recyclerView!!.addItemDecoration(dividerItemDecoration)

        // The list survives in the companion, so a new fragment instance only needs a new adapter;
        // a null list means the entries are not yet loaded, and they are read from the history
        // table.
        if (listDowload!=null){
            if (listDowloadAdapter == null){
                listDowloadAdapter = DowloadAdapter(listDowload!!)
                recyclerView!!.adapter = listDowloadAdapter
            }else{
                // A recreated view has a new RecyclerView, so it gets the kept adapter again.
                recyclerView!!.adapter = listDowloadAdapter
                listDowloadAdapter!!.notifyDataSetChanged()
            }

        }else{
            listDowload = ArrayList()
            getListDowload()

        }

        // Only one request is served per view creation; if both flags are set, the Dropbox one
        // wins and the URL flag stays set for next time.
        if (checkDowload){
            createDowload()
            checkDowload = false
        }else if(checkDowloadFirebase){
            CreateDowloadFirebase()
            checkDowloadFirebase = false
        }

        // The branch is chosen by the label text, so any text other than exactly "Edit" makes a
        // tap switch back to "Edit" with edit mode off.
        edit!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (edit!!.text.toString() == "Edit"){
                    edit!!.text = "Done"
                    editList = true
                    listDowloadAdapter!!.notifyDataSetChanged()
                }else{
                    edit!!.text = "Edit"
                    editList = false
                    listDowloadAdapter!!.notifyDataSetChanged()
                }
            }

        })
    }

    /**
     * Adds an entry for a URL chosen on ActivityListBackup. The target is external storage +
     * nameFolderRoot + pathChoose + "/" + nameFile, so folder "/Movies" and name "a.mp4" end in
     * .../Movies/a.mp4. The entry is saved to history and appended, and the transfer starts when
     * the adapter first binds it. urlDowload is cleared so the same link isn't reused.
     */
    fun CreateDowloadFirebase() {
        val localFile = Environment.getExternalStorageDirectory().toString() + FragmentFile.nameFolderRoot + ActivityDowload.pathChoose + "/" + ActivityDowload.nameFile
        val dow = DowloadProcess()
        // setID reads the history before addHisstory stores this entry, so the new ID follows the
        // last stored one.
        dow.Create(setID(), ActivityDowload.nameFile, localFile, ActivityListBackup.urlDowload, "dowloading")
        dow.isDropBox = "false"

        if (dowloadHistory != null)
            dowloadHistory!!.addHisstory(dow)

        listDowload?.add(dow)
        listDowloadAdapter!!.notifyDataSetChanged()
        ActivityDowload.pathChoose
        ActivityDowload.dowloading = false
        ActivityListBackup.urlDowload = null
    }

    /**
     * Adds a Dropbox entry the same way, but keeps the file metadata on it, so its first bind
     * takes the fileMeta branch and calls dowloadFile. ActivityDowload.pathChoose is left set
     * because dowloadFile builds the local path from it again and then clears it.
     */
    fun createDowload() {
        val pathLocal = Environment.getExternalStorageDirectory().toString() + FragmentFile.nameFolderRoot + ActivityDowload.pathChoose + "/" + ActivityDowload.nameFile
        val dow = DowloadProcess()
        // The download link is stored as pathLower/rev/token/size
        dow.Create(setID(), ActivityDowload.nameFile, pathLocal, AcitivityDropBox.fileDowload!!.getPathLower() + "/" + AcitivityDropBox.fileDowload!!.getRev() + "/" + AcitivityDropBox.token + "/" + AcitivityDropBox.fileDowload!!.getSize(), "dowloading")
        dow.isDropBox = "true"
        if (dowloadHistory != null)
            dowloadHistory!!.addHisstory(dow)

        listDowload?.add(dow)

        // fileMeta has to be set by the time the row is bound, or the bind would treat the entry
        // as a URL download.
        dow.fileMeta = AcitivityDropBox.fileDowload

        listDowloadAdapter!!.notifyDataSetChanged()
        ActivityDowload.pathChoose
        ActivityDowload.dowloading = false
    }

    /**
     * Runs a Dropbox transfer for an entry through DowloadFileProgressTask with the shared
     * AcitivityDropBox client. The local path and the file handed to the task come from the
     * current ActivityDowload and AcitivityDropBox statics, not from the entry, so they must still
     * describe this entry when its first bind runs.
     */
    fun dowloadFile(dow: DowloadProcess) {

        val localFile = Environment.getExternalStorageDirectory().toString() + FragmentFile.nameFolderRoot + ActivityDowload.pathChoose + "/" + ActivityDowload.nameFile
        val dowloadFile = DowloadFileProgressTask(activity!!, AcitivityDropBox.dbxClient, localFile, dow,
                object : DowloadFileProgressTask.Callback {
                    override fun onDownloadComplete(result: File) {
                        listDowloadAdapter!!.notifyDataSetChanged()
                    }

                    override fun onError(e: Exception) {
                        // The task has marked the entry "fail"; rebinding shows the retry icon.
                        listDowloadAdapter!!.notifyDataSetChanged()
                        // The fragment may have left its activity, e.g. another tab is open.
                        activity?.let { Toast.makeText(it, "An error has occurred", Toast.LENGTH_SHORT).show() }
                    }
                })
        dow.dowloadPrgress = dowloadFile
        dow.checkPauseAndResum = true

        // From API 11, AsyncTask.execute runs tasks one at a time; the thread pool lets several
        // downloads run side by side.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            dowloadFile.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, AcitivityDropBox.fileDowload)
        else
            dowloadFile.execute(AcitivityDropBox.fileDowload)
        // Cleared only after the local path above has been built from it.
        ActivityDowload.pathChoose = null
    }

    /**
     * Downloads dowload.linkDowload with OkHttp on a plain thread and writes it to
     * dowload.linkLocal, reporting each chunk through the entry's Handler and the history table.
     * Success sets pro to 100 and status "success", and an IOException sets status "fail".
     */
    fun dowloadFileInFirebase(dowload: DowloadProcess,thumnail:ImageView) {
        Toast.makeText(activity, "Dowloading...", Toast.LENGTH_SHORT).show()
        val thread = Thread(Runnable {
            val client = OkHttpClient()
            val request: Request
            request = Request.Builder().url(dowload.linkDowload).build()
            var response: Response? = null
            var stream: FileOutputStream? = null
            try {
                // A blocking call, which is allowed because this runs off the main thread.
                response = client.newCall(request).execute()
                // An error status such as 404 goes to the fail path below instead of saving its body.
                if (!response.isSuccessful) { response.close(); throw IOException("HTTP " + response.code()) }
                // The Content-Length value; it is the divisor for the percentage below.
                val size = response.body()!!.contentLength().toFloat()
                dowload.size = size.toInt()
                val source = BufferedInputStream(response.body()!!.byteStream())
                var count: Int
                stream = FileOutputStream(dowload.linkLocal)
                // 8 KiB read buffer.
                val data = ByteArray(8 * 1024)
                var total = 0f

                while (source.read(data).also { count = it } != -1) {
                    total += count.toFloat()
                    stream.write(data, 0, count)
                    // Percentage of bytes written so far, e.g. 4194304 of 16777216 bytes gives 25.
                    dowload.pro = (total / size * 100).toInt()
                    dowload.analyzeDowload = (DowloadFileProgressTask.formatter.format(total / DowloadFileProgressTask.Gb).toString() + "Mb" + "/" + DowloadFileProgressTask.formatter.format(size / DowloadFileProgressTask.Gb).toString() + "Mb")

                    // The Handler was created on the main thread in onBindViewHolder, so the
                    // message runs there and may touch the row's views.
                    if (dowload.hander != null)
                        dowload.hander!!.sendEmptyMessage(0)

                    // The history row is written after every chunk, so the stored percentage keeps
                    // pace with the transfer.
                    if (dowloadHistory != null)
                        dowloadHistory!!.updateHistory(dowload)
                }
                // 100 is the value the row's Handler waits for before it rebinds the whole list.
                dowload.pro = 100
                if (dowloadHistory != null)
                    dowloadHistory!!.updateHistory(dowload)
                dowload.status = ("success")
                dowload.analyzeDowload = (" ")

                if (dowloadHistory != null)
                    dowloadHistory!!.updateStatusSucess(dowload)
                // The last chunk's rebind may have run before the status changed, so tell the row again.
                dowload.hander?.sendEmptyMessage(0)
                stream.flush()
                stream.close()
                response.body()!!.close()
                source.close()
            } catch (e: IOException) {
                e.printStackTrace()

                // Only the status is saved and no message is sent, so the row changes to the retry
                // icon the next time it is bound.
                dowload.status = ("fail")
                if (dowloadHistory != null)
                    dowloadHistory!!.updateStatus(dowload)

            } finally {
                // Also closes them when a read or write failed; a second close does nothing.
                stream?.close()
                response?.close()
            }
        })
        dowload.thread = thread
        thread.start()
    }

    fun dowloadFileInFirebase2() {
    }

    /**
     * Restarts a Dropbox download from the stored entry alone. The link string is split from the
     * right into size, token, rev and pathLower, and a new DbxClientV2 is built with that token.
     * The client and path are stored on the entry, where the "dowloadAgain" branch of
     * onBindViewHolder reads them for the thumbnail.
     */
    fun DowloadAgain(dow: DowloadProcess) {
        val localFile = dow.linkLocal.toString()
        val link = dow.linkDowload.toString()

        // The link has the form pathLower/rev/token/size
        val size = link.substring(link.lastIndexOf("/") + 1).toLong()
        val pathRevToken = link.substring(0, link.lastIndexOf("/"))
        val token = pathRevToken.substring(pathRevToken.lastIndexOf("/") + 1)
        val pathRev = pathRevToken.substring(0, pathRevToken.lastIndexOf("/"))
        val rev = pathRev.substring(pathRev.lastIndexOf("/") + 1)
        val pathLower = pathRev.substring(0, pathRev.lastIndexOf("/"))

        // HTTP calls go through OkHttp3Requestor's default OkHttp client.
        var requestConfig: DbxRequestConfig? = DbxRequestConfig.newBuilder("ABC")
                .withHttpRequestor(OkHttp3Requestor(OkHttp3Requestor.defaultOkHttpClient()))
                .build()
        val dbxClientV2 = DbxClientV2(requestConfig!!, token)
        // Bundles the client, expected size, path and revision for the task.
        val dowload = DowloadDropBoxAgain(dbxClientV2, size, pathLower, rev)
        dow.pathLower = pathLower
        dow.dbxClientV2 = dbxClientV2
        val dowloadFile = DowloadFileAgain(activity!!, dbxClientV2, localFile, dow,
                object : DowloadFileAgain.Callback {
                    override fun onDownloadComplete(result: File) {
                        listDowloadAdapter!!.notifyDataSetChanged()
                    }

                    override fun onError(e: Exception) {
                        // The task has marked the entry "fail"; rebinding shows the retry icon.
                        listDowloadAdapter!!.notifyDataSetChanged()
                        // The fragment may have left its activity, e.g. another tab is open.
                        activity?.let { Toast.makeText(it, "An error has occurred", Toast.LENGTH_SHORT).show() }
                    }
                })

        // Thread pool for the same reason as in dowloadFile.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            dowloadFile.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, dowload)
        else
            dowloadFile.execute(dowload)

    }
    /**
     * The new entry's ID is one more than the ID of the last entry the history table returns, or 0
     * when the table is empty; e.g. stored IDs 0, 1, 4 give 5. It reads the last entry, not the
     * largest ID, and throws if that ID is null or onViewCreated hasn't set dowloadHistory.
     */
    fun setID(): Int {
        val history = dowloadHistory!!.allHistoryDowload
        if (history!= null && history.size !=0){
            return history.get(history.size - 1).ID!! + 1
        }else
            return 0
    }

    /**
     * Rebinds the rows so progress made while the fragment was hidden shows up, and the Handlers
     * then point at the current holders.
     */
    override fun onResume() {
        super.onResume()
        if (listDowloadAdapter != null) {
            listDowloadAdapter!!.notifyDataSetChanged()
        }
    }
    /**
     * Returns the frame closest to 1 microsecond into the video, since getFrameAtTime takes
     * microseconds. Any failure is rethrown as a Throwable with the original message appended, and
     * the retriever is released in every case.
     */
    @Throws(Throwable::class)
    fun retriveVideoFrameFromVideo(videoPath: String): Bitmap? {
        var bitmap: Bitmap? = null
        var mediaMetadataRetriever: MediaMetadataRetriever? = null
        try {
            mediaMetadataRetriever = MediaMetadataRetriever()
            // The overload with a header map also takes network URLs; the empty map adds no
            // headers.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) mediaMetadataRetriever.setDataSource(videoPath, HashMap())
            else mediaMetadataRetriever.setDataSource(videoPath)
            bitmap = mediaMetadataRetriever.getFrameAtTime(1, MediaMetadataRetriever.OPTION_CLOSEST)

        } catch (e: Exception) {
            e.printStackTrace()
            throw Throwable("Exception in retriveVideoFrameFromVideo(String videoPath)" + e.message)

        } finally {
            mediaMetadataRetriever?.release()
        }
        return bitmap
    }
    /**
     * Empties the shared list in place rather than replacing it, because the adapter holds the
     * same ArrayList object.
     */
    fun deleteAllList(){
        while (listDowload!!.size > 0){
            listDowload?.removeAt(0)
        }
    }
    /**
     * Loads every history row into the shared list. The list is reversed only when the adapter is
     * created here, which puts the last stored entry at the top. It throws if databaseDowload is
     * null or returns null.
     */
    fun getListDowload(){
        val list = databaseDowload?.allHistoryDowload
        setList(list!!)
        if (listDowloadAdapter ==null) {
            Collections.reverse(listDowload)
            listDowloadAdapter = DowloadAdapter(listDowload!!)
            recyclerView!!.adapter = listDowloadAdapter
        }else{
            listDowloadAdapter!!.notifyDataSetChanged()
        }

    }
    /**
     * Copies into the existing list for the same reason as deleteAllList.
     */
    fun setList(list:ArrayList<DowloadProcess>){
        deleteAllList()
        for (item in list){
            listDowload?.add(item)
        }
    }
    /**
     * One row's views, looked up once when the holder is inflated; the adapter fills them in and
     * shows or hides them on every bind. A click on the whole row reaches onClick, which does
     * nothing, while the adapter puts its own listeners on line, thumnail, edit and imgFail.
     */
    inner class DowloadHoder(inflater: LayoutInflater, parent: ViewGroup) : RecyclerView.ViewHolder(inflater.inflate(R.layout.item_file_dowload, parent, false)), View.OnClickListener {
        var txtName: TextView?=null
        var txtAnalyze: TextView?=null
        var imgFail : ImageView?=null
        var imgSuccess:ImageView?=null
        var process : RingProgressBar?=null
        var line : FrameLayout?=null
        var thumnail :ImageView? =null
        var edit : ImageView? = null

        init {

            txtName = itemView.findViewById(R.id.name_file_dowload)
            txtAnalyze = itemView.findViewById(R.id.analyze_dowload)
            imgFail = itemView.findViewById(R.id.dowload_fail)
            imgSuccess = itemView.findViewById(R.id.dowload_success)
            process = itemView.findViewById(R.id.process_dowload)
            line = itemView.findViewById(R.id.line)
            thumnail = itemView.findViewById(R.id.img_detail)
            edit = itemView.findViewById(R.id.edit)
            itemView.setOnClickListener(this)
        }
        override fun onClick(v: View?) {
        }

        /**
         * Sets only the name and the progress text; onBindViewHolder sets the views directly.
         */
        fun bind(fileDowload: DowloadProcess) {

            txtName!!.text = fileDowload.nameFile.toString()
            txtAnalyze!!.text = fileDowload.analyzeDowload.toString()
        }
    }

    /**
     * Draws one row per entry of the shared list. list is the same ArrayList object as the
     * companion listDowload, so items added there show after notifyDataSetChanged, and fragment
     * exposes the outer fragment to code holding the adapter.
     */
    inner class DowloadAdapter(listDowload: ArrayList<DowloadProcess>) : RecyclerView.Adapter<DowloadHoder>() {

        var list: ArrayList<DowloadProcess>? = listDowload
        val fragment = this@FragmentProgress

        override fun getItemCount(): Int {
            return list!!.size
        }


        /**
         * Picks the row's look from the entry's status: "fail", "success" and "dowloadAgain" by
         * name, while any other status goes to the Dropbox branch when fileMeta is set and to the
         * URL branch otherwise. In edit mode every branch shows only the edit icon. For a
         * transferring entry, the first bind (hander null) creates the Handler and starts the
         * download, and later binds only replace the Handler so messages reach the holder now
         * showing the entry.
         */
        override fun onBindViewHolder(holder: DowloadHoder, position: Int) {
            var dowloadp = list!!.get(position)

            // A name whose only "/" is its first character, e.g. "/clip.mp4", is shown as
            // "clip.mp4", while "/a/clip.mp4" is shown unchanged.
            if (dowloadp.nameFile!!.lastIndexOf("/") == 0){
                holder.txtName!!.text = dowloadp.nameFile!!.substring(1)
            }else{
                holder.txtName!!.text = dowloadp.nameFile
            }
            holder.txtAnalyze!!.text = dowloadp.analyzeDowload
            if (dowloadp.status == "fail") {
                if (editList == true){
                    holder.imgFail!!.visibility = View.GONE
                    holder.process!!.visibility = View.GONE
                    holder.imgSuccess!!.visibility = View.GONE
                    holder.txtAnalyze!!.text = "Fail"
                    holder.edit!!.visibility = View.VISIBLE
                }else {
                    holder.imgFail!!.visibility = View.VISIBLE
                    holder.process!!.visibility = View.GONE
                    holder.imgSuccess!!.visibility = View.GONE
                    holder.txtAnalyze!!.text = "Fail"
                    holder.edit!!.visibility = View.GONE
                }
                // Retry a failed download
                holder.imgFail!!.setOnClickListener(DownloadRetryClickListener(this, dowloadp, holder))
            }
            else if (dowloadp.status == "success") {
                if (editList == true){
                    holder.imgSuccess!!.visibility = View.GONE
                    holder.process!!.visibility = View.GONE
                    holder.imgFail!!.visibility = View.GONE
                    holder.edit!!.visibility = View.VISIBLE
                }else {
                    holder.imgSuccess!!.visibility = View.VISIBLE
                    holder.process!!.visibility = View.GONE
                    holder.imgFail!!.visibility = View.GONE
                    holder.edit!!.visibility = View.GONE
                }
                // The thumbnail comes from the saved file, and only when that file exists on disk.
                val loadSuzi = SuziLoader()
                if (File(dowloadp.linkLocal).exists()) loadSuzi.with(activity).load(dowloadp.linkLocal).into(holder.thumnail).type("mini").show()

            }else if (dowloadp.status == "dowloadAgain"){
                if (editList == true){
                    holder.imgSuccess!!.visibility = View.GONE
                    holder.process!!.visibility = View.GONE
                    holder.imgFail!!.visibility = View.GONE
                    holder.edit!!.visibility = View.VISIBLE
                }else {
                    holder.imgSuccess!!.visibility = View.GONE
                    holder.process!!.visibility = View.VISIBLE
                    holder.imgFail!!.visibility = View.GONE
                    holder.edit!!.visibility = View.GONE
                }
                // Entries restored by DowloadAgain carry their own Dropbox client; other entries
                // get their thumbnail from the link through getthumnail.
                if (dowloadp.isDropBox == "true") {
                    PicassoClient.createPicasso(activity!!, dowloadp.dbxClientV2!!)
                    mPicasso = PicassoClient.picasso
                    mPicasso!!.load(FileThumbnailRequestHandlerDowloadAgain.buildPicassoUri(dowloadp.pathLower.toString())).placeholder(R.drawable.folder_ic)
                            .error(R.drawable.folder_ic)
                            .into(holder.thumnail)
                }else{
                    val task = getthumnail(holder.thumnail!!)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, dowloadp.linkDowload!!)
                    else
                        task.execute(dowloadp.linkDowload!!)
                }

                // Both arms install the same Handler, and this branch starts no transfer.
                if (dowloadp.hander == null) {
                    dowloadp.hander = object : Handler() {
                        override fun handleMessage(msg: Message) {
                            holder.process!!.progress = dowloadp.pro
                            holder.txtAnalyze!!.text = dowloadp.analyzeDowload
                            // At 100 the whole list is rebound, so the row can switch to the
                            // success branch once the status is "success".
                            if (dowloadp.pro == 100) notifyDataSetChanged()
                        }
                    }

                }else{
                    dowloadp.hander = object : Handler() {
                        override fun handleMessage(msg: Message) {
                            holder.process!!.progress = dowloadp.pro
                            holder.txtAnalyze!!.text = dowloadp.analyzeDowload
                            if (dowloadp.pro == 100) notifyDataSetChanged()
                        }
                    }

                }

            } else if (dowloadp.fileMeta!=null){
                // fileMeta is set by createDowload, so this is a Dropbox entry still transferring.
                if (editList == true){
                    holder.imgSuccess!!.visibility = View.GONE
                    holder.process!!.visibility = View.GONE
                    holder.imgFail!!.visibility = View.GONE
                    holder.edit!!.visibility = View.VISIBLE
                }else {
                    holder.imgSuccess!!.visibility = View.GONE
                    holder.process!!.visibility = View.VISIBLE
                    holder.imgFail!!.visibility = View.GONE
                    holder.edit!!.visibility = View.GONE
                }
                // The thumbnail uses the shared AcitivityDropBox client, so that client must still
                // be set.
                PicassoClient.createPicasso(activity!!, AcitivityDropBox.dbxClient!!)
                mPicasso = PicassoClient.picasso
                mPicasso!!.load(FileThumbnailRequestHandler.buildPicassoUri(dowloadp.fileMeta!!)).placeholder(R.drawable.folder_ic)
                        .error(R.drawable.folder_ic)
                        .into(holder.thumnail)
                if (dowloadp.hander == null) {
                    dowloadp.hander = object : Handler() {
                        override fun handleMessage(msg: Message) {
                            holder.process!!.progress = dowloadp.pro
                            holder.txtAnalyze!!.text = dowloadp.analyzeDowload
                            if (dowloadp.pro == 100) notifyDataSetChanged()
                        }
                    }
                    // First bind only: starts the Dropbox task, which updates the entry and posts
                    // to this Handler.
                    dowloadFile(dowloadp)

                }else{
                    dowloadp.hander = object : Handler() {
                        override fun handleMessage(msg: Message) {
                            holder.process!!.progress = dowloadp.pro
                            holder.txtAnalyze!!.text = dowloadp.analyzeDowload
                            if (dowloadp.pro == 100) notifyDataSetChanged()
                        }
                    }
                }

            }else{
                // URL entry: getthumnail fetches the thumbnail from the link.
                val task = getthumnail(holder.thumnail!!)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, dowloadp.linkDowload!!)
                else
                    task.execute(dowloadp.linkDowload!!)

                if (editList == true){
                    holder.imgSuccess!!.visibility = View.GONE
                    holder.process!!.visibility = View.GONE
                    holder.imgFail!!.visibility = View.GONE
                    holder.edit!!.visibility = View.VISIBLE
                }else {
                    holder.imgSuccess!!.visibility = View.GONE
                    holder.process!!.visibility = View.VISIBLE
                    holder.imgFail!!.visibility = View.GONE
                    holder.edit!!.visibility = View.GONE
                }
                if (dowloadp.hander == null) {
                    dowloadp.hander = object : Handler() {
                        override fun handleMessage(msg: Message) {
                            holder.process!!.progress = dowloadp.pro
                            holder.txtAnalyze!!.text = dowloadp.analyzeDowload
                            if (dowloadp.pro == 100) notifyDataSetChanged()
                        }
                    }
                    // First bind only: starts the OkHttp thread, and later binds take the other
                    // arm and start nothing.
                    dowloadFileInFirebase(dowloadp,holder.thumnail!!)


                }else{
                    dowloadp.hander = object : Handler() {
                        override fun handleMessage(msg: Message) {
                            holder.process!!.progress = dowloadp.pro
                            holder.txtAnalyze!!.text = dowloadp.analyzeDowload
                            if (dowloadp.pro == 100) notifyDataSetChanged()
                        }
                    }
                }

            }

            // In edit mode the edit icon removes the entry, after asking first
            holder.edit!!.setOnClickListener(DownloadDeleteClickListener(this, dowloadp))
            // Listeners are set again on every bind because holders are reused for other entries;
            // the toast shows only for finished rows outside edit mode.
            holder.thumnail!!.setOnClickListener {
                if (dowloadp.status == "success" && !editList)
                    Toast.makeText(activity, dowloadp.nameFile, Toast.LENGTH_SHORT).show()
            }
            // A finished row opens its folder in the file tab with the file highlighted.
            holder.line!!.setOnClickListener(if (dowloadp.status == "success" && !editList) DownloadOpenFolderClickListener(this, dowloadp) else null)
        }


        /**
         * Inflates with the activity's LayoutInflater; the row is filled in by onBindViewHolder.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DowloadHoder {
            val layoutInflater = LayoutInflater.from(activity)
            return DowloadHoder(layoutInflater, parent)
        }

    }


}
