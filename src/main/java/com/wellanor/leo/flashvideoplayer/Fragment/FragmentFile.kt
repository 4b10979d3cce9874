/*
 * Lists the videos and subfolders stored under the app's root folder on external storage and shows
 * them in a RecyclerView. From there the user can move into and out of folders, filter files by
 * name, play a file in the host activity, and follow or cancel cloud uploads. The current folder
 * is kept in the static `path`, a relative suffix such as "/Movies/Trip" that is appended to the
 * root. getListNameFile rebuilds `listdetail` and `listForSeach` from disk and installs a new
 * adapter each time, while Search filters `listForSeach` into `listdetail` in place. Each row
 * looks up `mapUpload` by absolute file path to find an entry being uploaded, then drives its ring
 * progress through a Handler.
 */
package com.wellanor.leo.flashvideoplayer.Fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.support.v4.app.Fragment
import android.support.v7.app.AlertDialog
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import android.content.DialogInterface

import com.anjlab.android.iab.v3.BillingProcessor
import com.anjlab.android.iab.v3.TransactionDetails
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.wellanor.leo.flashvideoplayer.ActivityCreatePlayList
import com.wellanor.leo.flashvideoplayer.ActivityDetailUser
import com.wellanor.leo.flashvideoplayer.Model.FileAndFolder
import com.wellanor.leo.flashvideoplayer.Model.ThreadUpload
import com.wellanor.leo.flashvideoplayer.PopUpWithFile
import com.wellanor.leo.flashvideoplayer.R
import com.wellanor.leo.flashvideoplayer.PopupCloud

import io.netopen.hotbitmapgg.library.view.RingProgressBar

import java.io.File
import java.text.DecimalFormat
import java.text.NumberFormat

class FragmentFile : Fragment() , BillingProcessor.IBillingHandler{

    var imageAdd: ImageButton? = null
    var imageBack: ImageView? = null
    var recyclerFile: RecyclerView? = null
    private  lateinit var mAuth: FirebaseAuth
    var editText: EditText? = null
    var listdetailAdapter: FileAndFolderAdapter? = null
    var toolBar: TextView? = null
    var refren: DatabaseReference? = null
    var bp: BillingProcessor? = null

    var database: FirebaseDatabase?=null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_file, container, false)
        return view
    }

    /**
     * These fields are static, so they outlive the fragment's view and keep their values when the
     * fragment is recreated; this is why onViewCreated can restore the title from `path`.
     */
    companion object {
        /**
         * Holds the full listing of the current folder and is the source that Search filters from;
         * it is rebuilt on every getListNameFile.
         */
        var listForSeach: ArrayList<FileAndFolder>? = null
        /**
         * The list the adapter displays; it must be changed in place (see deleteAllList) to stay
         * the same object the adapter holds.
         */
        var listdetail: ArrayList<FileAndFolder>? = null
        var formatter: NumberFormat = DecimalFormat("#0.00")
        /**
         * GB is 1024^3 and Gb is 1024^2, the divisor used for the "MB" labels: 3,145,728 bytes /
         * Gb = 3.0, shown as "3.00 MB".
         */
        var GB = 1024.0 * 1024 * 1024
        var Gb = 1024.0 * 1024
        var cancelUpload = false
        /**
         * Empty at the root; each folder opened adds "/name", and deletePath removes the last
         * segment.
         */
        var path: String = ""
        val nameFolderRoot = "/FlashVideoPlayer"
        var listFileBackup:java.util.ArrayList<ThreadUpload>?=null
        var  folder: FileAndFolder?=null
        /**
         * Keys are absolute file paths, because checkMap is called with `file.toString()` for each
         * row.
         */
        var mapUpload: HashMap<String,FileAndFolder>?=null
        var uploaded:Boolean = false
        var pathPlay: String? = null
        var confirmBuy:Boolean = false
        var pathVideoPlayer: String? = null
        var nameFilePlayer: String? = null
        /**
         * When it equals a row's name, that row is drawn red once and the field is cleared, so
         * later binds draw it white.
         */
        var nameFileOpenInFolder:String? = null
        /**
         * Truncates rather than rounds: 3.14159 gives "3.14". A single digit after the point is
         * padded, so 5.0 gives "5.00".
         */
        fun FomatDouble(x: Double): String {
            var str = x.toString()
            val n = str.indexOf('.') + 3
            str = (str + "0").substring(0,n)
            return str
        }
    }
    var producID = "YOUR_PRODUCT_ID"
    /**
     * Finds the views, creates the billing connection, makes sure the root folder and the shared
     * upload containers exist, and loads the current folder. It then wires the search box, the add
     * button and the back button.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        imageAdd = view.findViewById(R.id.add)
        imageBack = view.findViewById(R.id.back)
        recyclerFile = view.findViewById(R.id.list_file)
        editText = view.findViewById(R.id.text_search)
        toolBar = view.findViewById(R.id.toolbar_title)
        mAuth = FirebaseAuth.getInstance()
        recyclerFile!!.layoutManager = LinearLayoutManager(activity)
        // The divider takes its orientation from a fresh default LinearLayoutManager, which is
        // vertical, matching the list.
        val decoration = DividerItemDecoration(activity, LinearLayoutManager(activity).orientation)
        recyclerFile!!.setHasFixedSize(true)
        recyclerFile!!.layoutManager = LinearLayoutManager(activity)
        recyclerFile!!.addItemDecoration(decoration)

        // A recreated view replaces the connection, so the earlier one is released first.
        bp?.release()
        bp=BillingProcessor(activity,getString(R.string.KEY_IN_APP),this)
        if (!bp!!.isInitialized){


        }
        // These are created only when null, because they are static and may still hold uploads
        // from an earlier view.
        if(listFileBackup==null){
                listFileBackup= ArrayList()
        }
        if(mapUpload==null){
                mapUpload= HashMap()
        }
        // The title shows the last segment, so path "/Movies/Trip" gives "Trip".
        if(path!= ""){
            var   pathparent = path.substring(0, path.lastIndexOf("/"))
            var pathchile  = path.substring(path.lastIndexOf("/")+1)
            toolBar!!.text = pathchile

        }
        // Creating the root folder first means a fresh install lists an empty folder rather than a
        // missing one.
        val dir = File(Environment.getExternalStorageDirectory().toString() + nameFolderRoot)
        if (!dir.exists()) {
            dir.mkdirs()
        }
        listdetail = ArrayList<FileAndFolder>()
        listForSeach = ArrayList<FileAndFolder>()
        getListNameFile()
        // Clearing the box reloads the full listing from disk. Any other text filters through
        // Search, which relies on `listForSeach` from the last load.
        editText!!.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s.toString().equals("")) {
                   deleteAllList()
                    getListNameFile()
                } else
                    Search(s.toString())

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })
        // PopupCloud receives the current relative path, and its result comes back to
        // onActivityResult with request code 1.
        this.imageAdd!!.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                var intent = Intent(activity,PopupCloud::class.java)
                intent.putExtra("path",path)
                startActivityForResult(intent,1)
            }
        })

        // The back button is visible only inside a subfolder, and the root shows the title
        // "Files".
        if(path=="") {
            imageBack!!.visibility = View.GONE
        toolBar!!.text="Files"
        } else {
            imageBack!!.visibility = View.VISIBLE
        }

        // Going back trims one segment and reloads: "/a/b" becomes "/a", and "/a" becomes "",
        // which restores the root title and hides the button.
        this.imageBack!!.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
               if(path!="") {
                   deletePath()
                   deleteAllList()
                   getListNameFile()
                   listdetailAdapter!!.notifyDataSetChanged()
                   if(path==""){
                       toolBar!!.text = "Files"
                       imageBack!!.visibility =View.GONE
                   }else {
                       toolBar!!.text = path.substring(path.lastIndexOf("/") + 1)
                   }
                   nameFileOpenInFolder = null
               }
            }

        } )


    }
    /**
     * On RESULT_OK the rows are redrawn whatever the request code. The adapter is non-null here
     * because onViewCreated has already run getListNameFile.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(resultCode== Activity.RESULT_OK){
            if(requestCode==1){
                listdetailAdapter!!.notifyDataSetChanged()
            }
            listdetailAdapter!!.notifyDataSetChanged()

        }


        // The result is also offered to the billing processor, and super is called a second time
        // when the processor does not handle it.
        if (!bp!!.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data)
        }

    }

 /**
  * Returns the upload entry for an absolute path, or null if nothing is being uploaded for it.
  */
 fun checkMap(key:String):FileAndFolder? {
     return mapUpload!!.get(key)
 }
/**
 * Keeps only regular files, not folders, whose names contain the query under any of the three
 * comparisons; for example, "trip" matches "Trip.mp4" through the lowercase check. Matches are
 * collected first and then copied into the cleared `listdetail`, so the existing adapter shows
 * them after notifyDataSetChanged.
 */
fun Search(name: String?) {
        var liststack= ArrayList<FileAndFolder>()
        deleteAllList()
        for(folder in listForSeach!!) {
            val file: File = File(Environment
                    .getExternalStorageDirectory()
                    .toString() + nameFolderRoot + path + "/" + folder.nameFile)
            if ((folder.nameFile!!.uppercase().contains(name!!.lowercase())
                            || folder.nameFile!!.lowercase().contains(name.lowercase())
                            || folder.nameFile!!.contains(name))) {
                if (file.isFile) {
                    liststack.add(folder)
                }
            }
        }
        deleteAllList()

        for(folder in liststack){
            listdetail?.add(folder)
        }


        listdetailAdapter?.notifyDataSetChanged()
    }

/**
 * A reverse lookup by equals over the whole map that returns the first matching key, or null. It
 * is used to remove a cancelled entry.
 */
fun getMap(file: FileAndFolder): String? {
    for (entry in mapUpload!!.entries) {
        if (entry.value.equals(file)) {
            return entry.key
        }
    }
    return null
}


/**
 * Copies only the upload flag and progress from `newFile` into `oldFile`; the name, size and path
 * are left unchanged.
 */
fun equalFile(newFile:FileAndFolder,oldFile:FileAndFolder){
        oldFile.uploaded = newFile.uploaded
        oldFile.progress = newFile.progress

}

    /**
     * Returns true as soon as one upload thread is not finished; an empty list gives false.
     */
    fun checkUpload(): Boolean {
        for (up : ThreadUpload in listFileBackup!!) {
            if (!up.uploaded) return true
        }
        return false
    }

    /**
     * The list passed in is the same object as `listdetail` when it is created, so in-place edits
     * to `listdetail` appear after a notify.
     */
    inner class FileAndFolderAdapter constructor(listFileAndFolder: ArrayList<FileAndFolder>)
        : RecyclerView.Adapter<FileAndFolderHolder>() {
        var list: ArrayList<FileAndFolder>? = null

        init {
            this.list = listFileAndFolder
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FileAndFolderHolder {
            val inflater = LayoutInflater.from(activity)
            return FileAndFolderHolder(inflater, parent)
        }

        /**
         * Binds the name and size text, then builds the absolute path from the root, the current
         * `path` and the name. Rows for files and folders get different icons, buttons and click
         * actions. Because rows are recycled, every branch sets the visibility of both the more
         * button and the ring.
         */
        override fun onBindViewHolder(holder: FileAndFolderHolder, position: Int) {
        var folder: FileAndFolder = list!![position]
            holder.bind(folder)
            val file: File = File(Environment.getExternalStorageDirectory()
                        .toString() + nameFolderRoot + path + "/" + folder.nameFile)
            holder.imageView!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // The more button is hidden while the popup is open and shown again the next
                    // time a file row without an upload is bound.
                    holder.imageView!!.visibility = View.GONE
                    var intent = Intent(activity, PopUpWithFile::class.java)
                    intent.putExtra("path", Environment.getExternalStorageDirectory()
                            .toString() + nameFolderRoot + path + "/" + folder.nameFile)
                    // The size is sent as a Double in MB: 1,572,864 bytes gives 1.5.
                    intent.putExtra("size",file.length()/Gb)
                    startActivityForResult(intent, 1)
                }

            })
            // The title is restored from `path` here, falling back to "Files" at the root.
            if(nameFileOpenInFolder==folder.nameFile) {
                holder.line!!.setBackgroundColor(Color.RED)
                toolBar!!.text = path.substring(path.lastIndexOf("/") + 1)
                nameFileOpenInFolder =null
                if(path==""){
                    toolBar!!.text ="Files"
                }
            }else holder.line!!.setBackgroundColor(Color.WHITE)
            if (file.isFile) {
                holder.img!!.setImageResource(R.drawable.mp4_file_ic)
                    var fo:FileAndFolder? =null
                // checkMap is only consulted when some upload is registered.
                if (mapUpload!!.size>0 && mapUpload != null) {
                   fo =checkMap(file.toString())

                }
                // `folder` is a local var captured by the handler and the click listeners, so
                // after the reassignment below they all read `fo`. Handler() binds to the Looper
                // of the thread that creates it, here the UI thread doing the bind, so
                // handleMessage can touch the views. Each bind replaces the entry's handler, so
                // messages update the row that was bound most recently.
                if (fo != null) {
                    fo.hander = object : Handler() {
                        override fun handleMessage(msg: Message) {
                            if (msg != null) {
                                when (msg.what) {
                                    0 -> {

                                        // A progress of 45 shows the ring at 45. At 100 the ring
                                        // is hidden, the more button returns, and the entry's
                                        // progress and flag reset to 0 and false.
                                        if (folder.progress < 100) {
                                            holder.imageView!!.visibility =View.GONE
                                            holder.processUpload!!.visibility = View.VISIBLE
                                            holder.processUpload!!.setProgress(fo.progress)
                                        } else {

                                                holder.imageView!!.visibility = View.VISIBLE
                                                holder.processUpload!!.visibility = View.GONE
                                                folder.progress = 0
                                                folder.uploaded = false
                                            }

                                        }

                                }
                            }
                        }
                    }
                    // From here on the row follows the entry that is being uploaded
                    folder = fo
                    holder.processUpload!!.setProgress(folder.progress)
                    holder.imageView!!.visibility = View.GONE
                        holder.processUpload!!.visibility = View.VISIBLE
                    // Tapping the ring asks for confirmation. "Yes" cancels the task, removes the
                    // entry by reverse lookup and reloads the folder, so the row is drawn as an
                    // ordinary file.
                    holder.processUpload!!.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            val builder:AlertDialog.Builder
                            if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.LOLLIPOP){
                                builder = AlertDialog.Builder(
                                        activity!!, android.R.style.Theme_Material_Dialog_Alert)
                            }else{
                                builder = AlertDialog.Builder(activity!!)

                            }

                            builder.setTitle("Backup video to cloud")
                                    .setMessage("Are you sure you want to stop backup this video ?")
                                    .setPositiveButton("Yes",object :DialogInterface.OnClickListener{
                                        override fun onClick(di: DialogInterface?, i: Int) {
                                           fo.taskUpload!!.cancel()
                                            mapUpload!!.remove(getMap(fo))
                                        holder.imageView!!.visibility = View.VISIBLE
                                        holder.processUpload!!.visibility = View.GONE
                                        deleteAllList()
                                        getListNameFile()
                                            this@FileAndFolderAdapter.notifyDataSetChanged()
                                    } })
                                    .setNegativeButton("No",object :DialogInterface.OnClickListener{
                                        override fun onClick(di: DialogInterface?, i: Int) {
                                        }
                                    })
                                    .setIcon(android.R.drawable.ic_dialog_alert).show()

                        }

                    })




                }
                else{
                    // With no upload entry the row shows the more button and hides the ring.
                    folder.uploaded=false
                    holder.imageView!!.visibility = View.VISIBLE
                    holder.processUpload!!.visibility = View.GONE
                }

                // Playback depends on the host being ActivityDetailUser: it sets the static play
                // path and title, starts runVideo and swaps `main1` for `main2`. Clearing the
                // playlist and index makes this a single-file play.
                holder.line!!.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        ActivityDetailUser.pathPlay = Environment.getExternalStorageDirectory()
                                .toString() + nameFolderRoot + path + "/" + folder.nameFile
                        activity!!.findViewById<TextView>(R.id.title_player)!!.setText(folder.nameFile)
                        (activity as ActivityDetailUser).runVideo()
                          val main = activity!!.findViewById<RelativeLayout>(R.id.main1)!!
                    val playvideo = activity!!.findViewById<RelativeLayout>(R.id.main2)!!
                    main.visibility = View.GONE
                    playvideo.visibility = View.VISIBLE
                        ActivityDetailUser.playvideo = true
                    ActivityCreatePlayList.listVideoPlaying =null
                        ActivityDetailUser.indexPlay =null
                }
                })

            } else {
                // Folder rows have neither the more button nor the ring, and the highlight name is
                // cleared.
                nameFileOpenInFolder = null
                holder.img!!.setImageResource(R.drawable.folder_ic)
                holder.imageView!!.visibility = View.GONE
                holder.processUpload!!.visibility = View.GONE

                // Opening a folder appends its name, so "" becomes "/Movies", then the folder is
                // reloaded and titled with its name.
                holder.line!!.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        imageBack!!.visibility = View.VISIBLE
                        path = path + "/" + folder.nameFile
                        deleteAllList()
                        getListNameFile()
                        toolBar!!.text = path.substring(path.lastIndexOf("/") + 1)
                        listdetailAdapter!!.notifyDataSetChanged()
                    }
                })

            }

        }


        override fun getItemCount(): Int {
            return list!!.size
        }

    }
    /**
     * Holds one row's views. The row-level click listener does nothing; clicks are handled on
     * `line`, `imageView` and `processUpload` by the adapter.
     */
    @SuppressLint("NewApi")
    inner class FileAndFolderHolder constructor(inflater: LayoutInflater, parent: ViewGroup)
        : RecyclerView.ViewHolder(inflater.inflate(R.layout.item_file_and_folder, parent, false)),View.OnClickListener {
        var img: ImageView? = null
        var txtName: TextView? = null
        var txtSize: TextView? = null
        var line: FrameLayout? = null
        var imageView: ImageView? = null
        var processUpload: RingProgressBar? = null
        init {
            img = itemView.findViewById(R.id.img_detail)
            txtName = itemView.findViewById(R.id.name_file_folder)
            txtSize = itemView.findViewById(R.id.size_file)
            line = itemView.findViewById(R.id.line)
            imageView = itemView.findViewById(R.id.more_file)
            processUpload = itemView.findViewById(R.id.process_upload)
            itemView.setOnClickListener(this)

        }

        override fun onClick(v: View?) {

        }
        /**
         * The size text is the label already formatted by getListNameFile, for example "3.00 MB"
         * or "Zero MB".
         */
        fun bind(file: FileAndFolder) {
            txtName!!.text = file.nameFile.toString()
            txtSize!!.text = (file.sizeFile).toString()
        }
    }
    /**
     * Drops the last "/segment" and needs at least one "/" in `path`, which callers ensure by
     * checking it is not empty.
     */
    fun deletePath() {
        path = path.substring(0, path.lastIndexOf("/"))

    }

    /**
     * Empties the list in place rather than replacing it, so the adapter holding the same object
     * sees the change.
     */
    fun deleteAllList() {
        while (listdetail!!.size > 0) {
            listdetail?.removeAt(0)
        }
    }

    /**
     * Adds up file lengths in bytes, recursing into subfolders; a folder that cannot be listed
     * counts as 0.
     */
    fun folderSize(directory: File): Double {
        var length = 0.0
        val files = directory.listFiles() ?: arrayOf()
        for (file in files) {
            if (file.isFile())
                length += file.length().toDouble()
            else
                length += folderSize(file)
        }
        return length
    }

    /**
     * Rebuilds both lists from the current folder and returns the entry names in the order
     * listFiles gives them. Each entry is named by the text after its last "/" and labelled with
     * its size in MB. A new adapter is then bound to the fresh `listdetail`.
     */
    fun getListNameFile(): java.util.ArrayList<String> {
        listdetail = ArrayList()
        while (listForSeach?.size!!>0) {
            listForSeach?.removeAt(0)
        }
       listForSeach= ArrayList()
        val listName = ArrayList<String>()
        lateinit var folder: FileAndFolder
        var readpath = Environment.getExternalStorageDirectory()
                .toString() + nameFolderRoot + path

        val dir = File(readpath)
        // A missing or unreadable folder lists nothing.
        val file = dir.listFiles() ?: arrayOf()
        for (inFlie in file) {
            var name = inFlie.toString().substring(inFlie.toString().lastIndexOf("/") + 1)
            if (inFlie.isFile) {
                // "#0.00" always gives two decimals and a leading zero: 524,288 bytes gives "0.50
                // MB".
                var size = formatter.format(inFlie.length().toDouble() / Gb) + " MB"
                folder = FileAndFolder(name, size)
                folder.path = inFlie.toString()
                listForSeach?.add(folder)
                listdetail?.add(folder)

            } else {
                // A folder whose files total 0 bytes, including an empty one, is labelled "Zero
                // MB". Otherwise folderSize runs again to format the label, for example 1,572,864
                // bytes gives "1.50 MB".
                if (folderSize(inFlie) / Gb > 0) {
                var size = formatter.format(folderSize(inFlie) / Gb) + " MB"
                folder = FileAndFolder(name, size)
                folder.path = inFlie.toString()
                    listForSeach?.add(folder)
                    listdetail?.add(folder)
                } else {
                    var size = "Zero MB"
                    folder = FileAndFolder(name, size)
                    folder.path = inFlie.toString()
                    listForSeach?.add(folder)
                    listdetail?.add(folder)
                }


            }
            listName.add(name)
        }
        // While `cancelUpload` is set, a toast is shown once and the flag is reset. The thread
        // then sleeps 500 ms, which is the UI thread when called from these click handlers.
        if (cancelUpload){
            Toast.makeText(activity, "Stop rồi bạn ơi", Toast.LENGTH_SHORT).show()
            cancelUpload = false
            Thread.sleep(500)
        }

         // A new adapter is created on each reload, so older adapter references point at a
         // discarded list.
         listdetailAdapter =FileAndFolderAdapter(listdetail!!)
        recyclerFile!!.adapter = listdetailAdapter
        listdetailAdapter!!.notifyDataSetChanged()
        return listName
    }

    /**
     * Redraws the rows, for example to pick up upload state that changed while paused; the adapter
     * already exists because onViewCreated runs before onResume.
     */
    override fun onResume() {
        super.onResume()
        listdetailAdapter!!.notifyDataSetChanged()

    }

    /**
     * Releases the billing connection created in onViewCreated.
     */
    override fun onDestroy() {
        if(bp != null)
            bp!!.release();
        super.onDestroy()
    }

    /**
     * The billing callbacks below have empty bodies, so initialisation, purchases, errors and
     * restores cause no change in this fragment.
     */
    override fun onBillingInitialized() {
        /*
       * Called when BillingProcessor was initialized and it's ready to purchase
       */
    }

    override fun onProductPurchased(productId: String, details: TransactionDetails?) {
        /*
         * Called when requested PRODUCT ID was successfully purchased
         */

    }

    override fun onBillingError(errorCode: Int, error: Throwable?) {
        /*
         * Called when some error occurred. See Constants class for more details
         *
         * Note - this includes handling the case where the user canceled the buy dialog:
         * errorCode = Constants.BILLING_RESPONSE_RESULT_USER_CANCELED
         */
    }

    override fun onPurchaseHistoryRestored() {
        /*
         * Called when purchase history was restored and the list of all owned PRODUCT ID's
         * was loaded from Google Play
         */
    }

}
