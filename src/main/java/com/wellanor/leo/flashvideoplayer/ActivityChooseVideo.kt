/*
 * Lets the user browse folders under the FlashVideoPlayer directory on external storage and add
 * video files to a playlist. onCreate sets up the list and loads the root folder. getListNameFile
 * reads the folder at root plus path into the companion lists that the adapter shows. Tapping a
 * folder row adds its name to path and reloads; the back image removes the last segment and
 * reloads. Tapping a file's more icon builds a VideoPlayer with a fresh ID and appends it to both
 * listVideoAdd and ActivityCreatePlayList.listVideo.
 */
package com.wellanor.leo.flashvideoplayer

import android.graphics.Color
import android.os.Bundle
import android.os.Environment
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.wellanor.leo.flashvideoplayer.Model.FileAndFolder
import com.wellanor.leo.flashvideoplayer.Model.VideoPlayer
import com.wellanor.leo.flashvideoplayer.SQLiteDataBase.DataPlayListVideo
import com.wellanor.leo.flashvideoplayer.SQLiteDataBase.DataVideo
import java.io.File
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Collections

class ActivityChooseVideo : AppCompatActivity() {
    var imageBack:ImageView?=null
    var recyclerFile:RecyclerView?=null
    var toolBar:TextView?=null
    /**
     * Path below the root folder: "" at the root, then one "/name" per level, e.g. "" to "/Movies"
     * to "/Movies/Clips".
     */
    var path: String= ""

    /**
     * Playlist ID passed by the caller, or -1 when the intent has no "ID" extra.
     */
    var ID: Int?= null

    var dataPlayList: DataPlayListVideo?=null
    var dataVideo:DataVideo?=null

    /**
     * Built on the first getListNameFile call and reused afterwards; it holds the same list object
     * as listdetail.
     */
    var listdetailAdapter: FileAndFolderAdapter?=null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choose_video)
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN
        imageBack = findViewById(R.id.back)
        recyclerFile = findViewById(R.id.list_file)
        toolBar = findViewById(R.id.toolbar_title)
        // The listing lists are recreated for each activity, but pending videos in listVideoAdd
        // are kept if they already exist.
        listdetail = ArrayList()
        listForSeach = ArrayList()
        if (listVideoAdd==null){
            listVideoAdd = ArrayList()
        }

        dataPlayList= DataPlayListVideo(applicationContext)
        dataVideo= DataVideo(applicationContext)
        ID = intent.getIntExtra("ID",-1)

        recyclerFile!!.layoutManager = LinearLayoutManager(applicationContext)
        val orientation = LinearLayoutManager(applicationContext).orientation
        val decoration = DividerItemDecoration(applicationContext,orientation)
        recyclerFile!!.setHasFixedSize(true)
        recyclerFile!!.layoutManager = LinearLayoutManager(applicationContext)
        recyclerFile!!.addItemDecoration(decoration)

        // Creates the root folder so there is always a directory to list.
        val rootDirectory = File(Environment.getExternalStorageDirectory().toString() + nameFolderRoot)
        if (!rootDirectory.exists()) {
            rootDirectory.mkdirs()
        }
        getListNameFile()

        imageBack!!.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // Does nothing at the root. Otherwise it trims the path first, so the reload reads
                // the parent folder.
                if (path!=""){
                    deletePath()
                    deleteAllList()
                    getListNameFile()
                    listdetailAdapter!!.notifyDataSetChanged()
                    if (path!=""){
                        toolBar!!.text = path.substring(path.lastIndexOf("/")+1)
                    }
                else{
                        toolBar!!.text = "Files"
                        imageBack!!.visibility = View.GONE
                    }
                    nameFileOpenInFolder = null
                }
            }
        })
    }
    /**
     * Returns the ID of the last stored video, or 0 when the table is empty, so new IDs start at
     * 1.
     */
    fun setIDVideo():Int{
        val allVideo = dataVideo!!.allVideo!!
        if (allVideo.size == 0){
            return 0
        }else{
            return allVideo[allVideo.size - 1].ID!!
        }
    }
    /**
     * Empties the shared list in place rather than replacing it, because the adapter keeps a
     * reference to this same object.
     */
    fun deleteAllList(){
        while (listdetail?.size!!>0){
            listdetail?.removeAt(0)
        }
    }
    fun deletePath(){
        // Drops the last segment, e.g. "/Movies/Clips" becomes "/Movies" and "/Movies" becomes "".
        // It needs a non-empty path, which the back handler checks.
        path = path.substring(0,path.lastIndexOf("/"))
    }
    /**
     * Adds up file sizes in bytes, recursing into subfolders. A folder whose listing is null
     * counts as 0.
     */
    fun folderSize(directory: File): Double {
        var length = 0.0
        for (file in directory.listFiles() ?: arrayOf()) {
            if (file.isFile)
                length += file.length().toDouble()
            else
                length += folderSize(file)
        }
        return length
    }
    fun getListNameFile():ArrayList<String>{
        // Clears the search list before it is rebuilt for the new folder.
        while (listForSeach!!.size>0){
            listForSeach?.removeAt(0)
        }

        val listFile: ArrayList<String> = ArrayList()
        val f = File(Environment.getExternalStorageDirectory().toString() + nameFolderRoot+ path)
        // A missing or unreadable folder lists nothing.
        val listFileTemp:Array<out File> = f.listFiles() ?: arrayOf()


        for (temp in listFileTemp) {
            // Keeps only the text after the last slash, e.g. ".../Movies/a.mp4" gives "a.mp4".
            val nameFile = temp.toString().substring(temp.toString().lastIndexOf("/") + 1)
            if (temp.isFile) {
                // Gb is 1048576, so a 3145728-byte file shows as "3.00 MB".
                listForSeach?.add( FileAndFolder(nameFile, formatter.format(temp.length()/ Gb) + " MB"))
                listdetail?.add( FileAndFolder(nameFile, formatter.format(temp.length()/ Gb) + " MB"))
            } else {
                // Any folder with at least one byte takes this branch; a folder with 0 bytes shows
                // as "Zero MB". The size is walked again for each use.
                if (folderSize(temp)/  Gb>0){
                    listForSeach?.add(FileAndFolder(nameFile, formatter.format(folderSize(temp)/Gb) + " MB"))
                    listdetail?.add(FileAndFolder(nameFile, formatter.format(folderSize(temp)/ Gb) + " MB"))
                }else{
                    listForSeach?.add(FileAndFolder(nameFile, "Zero MB"))
                    listdetail?.add( FileAndFolder(nameFile, "Zero MB"))
                }
            }
            listFile.add(nameFile)
        }
        // Only the first load reverses listdetail and attaches a new adapter. Later loads just
        // refresh the existing one.
        if (listdetailAdapter==null){
            Collections.reverse(listdetail)
            listdetailAdapter = FileAndFolderAdapter(listdetail!!)
            recyclerFile!!.adapter = listdetailAdapter
        }else{
            listdetailAdapter!!.notifyDataSetChanged()
        }
        return listFile
    }
    override fun onResume() {
        super.onResume()
        // Assumes onCreate already created the adapter through getListNameFile.
        listdetailAdapter!!.notifyDataSetChanged()
    }
    /**
     * Inflates one row. Its own click handler is empty, so row taps are handled by the listeners
     * set on line in onBindViewHolder.
     */
    inner class FileAndFolderHolder(inflater: LayoutInflater, parent: ViewGroup) : RecyclerView.ViewHolder(inflater.inflate(R.layout.item_video_choose, parent, false)), View.OnClickListener{
        var img:ImageView?=itemView.findViewById(R.id.img_detail)
        var txtName:TextView?=itemView.findViewById(R.id.name_file_folder)
        var txtSize:TextView?=itemView.findViewById(R.id.size_file)
        var line:FrameLayout?=itemView.findViewById(R.id.line)
        var imageView:ImageView?=itemView.findViewById(R.id.more_file)
        init {
            itemView.setOnClickListener(this)
        }

        fun bind(file: FileAndFolder){
            txtName!!.text = file.nameFile.toString()
            txtSize!!.text = file.sizeFile.toString()
        }
        override fun onClick(v: View?) {

        }
    }
    /**
     * Shows the given list. Each bind decides between file and folder by checking the disk.
     */
    inner class FileAndFolderAdapter(listFileAndFolder:ArrayList<FileAndFolder>): RecyclerView.Adapter<FileAndFolderHolder>(){
        var list :ArrayList<FileAndFolder>?=listFileAndFolder

        override fun getItemCount(): Int {
            return list?.size!!
        }

        override fun onBindViewHolder(holder: FileAndFolderHolder, position: Int) {
            val fileFolder = list!![position]
            holder.bind(fileFolder)
            // The listener captures this row's item, so it always adds the file that was shown
            // when the row was bound.
            holder.imageView!!.setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View?) {
                    val video = VideoPlayer()
                    video.ID_PLAY_LIST = ID
                    // The new ID follows the larger of the last pending and the last stored video ID
                    if (listVideoAdd!=null){
                        if (listVideoAdd!!.size>0){
                            // Example: a last pending ID of 7 with a last stored ID of 5 gives 8;
                            // a pending ID of 3 with a stored ID of 5 gives 6.
                            val lastID= listVideoAdd!![ listVideoAdd!!.size-1].ID
                            if (lastID!!>setIDVideo()){
                                video.ID = lastID + 1
                            }else{
                                video.ID = setIDVideo() + 1
                            }
                        }else{
                            video.ID = setIDVideo() + 1
                        }
                    }else{
                        video.ID = setIDVideo() + 1
                    }

                    // Builds the absolute path, e.g. storage root + "/FlashVideoPlayer" +
                    // "/Movies" + "/a.mp4".
                    video.path = Environment.getExternalStorageDirectory().toString() + nameFolderRoot + path+ "/" + fileFolder.nameFile
                    listVideoAdd?.add(video)
                    // Requires ActivityCreatePlayList.listVideo to already be non-null.
                    ActivityCreatePlayList.listVideo!!.add(video)
                    Toast.makeText(applicationContext,"You added ${fileFolder.nameFile} to playlist", Toast.LENGTH_SHORT).show()
                }
            })

            // Marks the first bound row whose name matches nameFileOpenInFolder in red, then
            // clears the name so the mark shows only once. The toolbar falls back to "Files" at
            // the root.
            if (nameFileOpenInFolder == fileFolder.nameFile){
                holder.line!!.setBackgroundColor(Color.RED)
                toolBar!!.text = path.substring(path.lastIndexOf("/") + 1)
                nameFileOpenInFolder = null
                if (path==""){
                    toolBar!!.text = "Files"
                }
            }else{
                holder.line!!.setBackgroundColor(Color.WHITE)
            }
            // The path is rebuilt from the current path at bind time, so it must match the folder
            // that was listed.
            val f = File(Environment.getExternalStorageDirectory().toString() + nameFolderRoot+path+"/"+fileFolder.nameFile)
            if (f.isFile){

                holder.img!!.setImageResource(R.drawable.mp4_file_ic)
                holder.imageView!!.visibility = View.VISIBLE
                holder.line!!.setOnClickListener(object :View.OnClickListener{
                    override fun onClick(v: View?) {
                    }
                })
            }else{
                nameFileOpenInFolder = null
                holder.img!!.setImageResource(R.drawable.folder_ic)
                holder.imageView!!.visibility = View.GONE
                holder.line!!.setOnClickListener(object :View.OnClickListener{
                    override fun onClick(v: View?) {
                        imageBack!!.visibility = View.VISIBLE
                        // Descends into the tapped folder, then clears and reloads the list in
                        // that order, so the adapter shows the new folder's contents.
                        path = "$path/" + list!![position].nameFile
                        deleteAllList()
                        getListNameFile()
                        toolBar!!.text = path.substring(path.lastIndexOf("/") + 1)
                        listdetailAdapter!!.notifyDataSetChanged()
                    }
                })
            }

        }
        /**
         * Uses the application context to inflate the rows.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FileAndFolderHolder {
            val layoutInflater= LayoutInflater.from(applicationContext)
            return FileAndFolderHolder(layoutInflater,parent)
        }

    }
    companion object{
        var nameFileOpenInFolder:String?=null
        /**
         * Bytes in 1024 to the third power.
         */
        var GB:Double = 1024.0*1024.0*1024.0
        /**
         * Bytes in 1024 squared; dividing by this turns byte counts into the MB figures shown in
         * rows.
         */
        var Gb:Double =1024.0*1024.0
        /**
         * These lists live in the companion object, so they are shared by every instance and
         * outlast any one activity.
         */
        var listdetail:ArrayList<FileAndFolder>?=null
        var listForSeach:ArrayList<FileAndFolder>?=null
        var listVideoAdd:ArrayList<VideoPlayer>?=null
        var nameFilePlayer:String?=null
        var folder:FileAndFolder?=null
        var pathVideoPlayer:String?=null
        val nameFolderRoot = "/FlashVideoPlayer"
        /**
         * Two decimals and at least one integer digit, e.g. 0.5 gives "0.50".
         */
        var formatter: NumberFormat = DecimalFormat("#0.00")
        /**
         * Truncates instead of rounding by cutting the text two characters after the point, e.g.
         * 3.14159 gives "3.14".
         */
        fun FomatDouble(x:Double):String{
            val str = x.toString()
            val doubleNumber = str.substring(0,str.indexOf('.')+3)
            return doubleNumber
        }
    }
}
