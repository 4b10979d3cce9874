/*
 * Lets the user browse folders beneath external storage plus FragmentFile.nameFolderRoot and pick
 * one as the save location. The relative path in `path` and the list `listFolder`, which the
 * adapter also holds, are the shared state. Tapping a row appends a segment to `path`, and the
 * back text removes the last segment. Either way the list is cleared and refilled by
 * getListNameFile, and the adapter is then notified. The choose text writes `path` to
 * ActivityDowload.pathSave and closes the screen.
 */
package com.wellanor.leo.flashvideoplayer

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
import android.widget.TextView
import com.wellanor.leo.flashvideoplayer.Fragment.FragmentFile
import com.wellanor.leo.flashvideoplayer.Model.FileAndFolder
import java.io.File
import java.util.Collections

class ActivityListFileChoose : AppCompatActivity() {
    /**
     * Path relative to the root folder. An empty string means the root itself, and each segment
     * starts with "/", for example "/Movies/Clips".
     */
    var path=""
    /**
     * The adapter holds this same list object, so the screen is updated by changing this list in
     * place and then notifying the adapter, not by replacing it.
     */
    var listFolder:ArrayList<FileAndFolder>?=null
    var recyclerFile:RecyclerView?=null
    var folderAdater:FolderAdapter?=null
    var txtBack:TextView?=null
    var titleToolbar:TextView?=null
    var txtChoose:TextView?=null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list_file_choose)
        titleToolbar=findViewById(R.id.toolbar_title)

        recyclerFile=findViewById(R.id.list_file)
        txtBack=findViewById(R.id.txt_back)
        txtChoose=findViewById(R.id.choose)
        listFolder= ArrayList()
        recyclerFile!!.layoutManager=LinearLayoutManager(applicationContext)
        val dividerItemDecoration = DividerItemDecoration(applicationContext, LinearLayoutManager(applicationContext).orientation)
         recyclerFile!!.setHasFixedSize(true)
         recyclerFile!!.setLayoutManager(LinearLayoutManager(applicationContext))
        recyclerFile!!.addItemDecoration(dividerItemDecoration)
        getListNameFile()
        txtBack!!.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // At the root there is no parent to go to, so a tap here does nothing.
                if (path!=""){
                    // The path must be trimmed before reloading, because getListNameFile reads
                    // `path` to decide which directory to list.
                    deletePath()
                    deleteAllList()
                    getListNameFile()
                    folderAdater!!.notifyDataSetChanged()

                    // Going up from "/Movies" leaves `path` empty, so the title falls back to
                    // "Files" instead of a folder name.
                    if (path!=""){
                        titleToolbar!!.text=path.substring(path.lastIndexOf("/")+1)
                    }else{
                        titleToolbar!!.text="Files"
                    }

                }
            }
        })
        txtChoose!!.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // Passes the relative path, so choosing at the root passes an empty string.
                ActivityDowload.pathSave=path
                finish()
            }
        })
    }
    /**
     * Removes the first element until the list is empty. Clearing in place keeps the adapter's
     * reference valid.
     */
    fun deleteAllList(){
        while (listFolder!!.size>0){
            if (listFolder!=null){
                listFolder?.removeAt(0)
            }
        }
    }
    fun deletePath(){
        // Cuts at the last "/". For "/Movies/Clips" this gives "/Movies", and for "/Movies" the
        // index is 0, which gives "".
        path=path.substring(0,path.lastIndexOf("/"))
    }
    /**
     * Lists the current directory and appends only its subdirectories to `listFolder`, each with
     * the fixed size text "Zero MB". It does not clear the list first, so callers clear it
     * beforehand. The returned names include both files and folders.
     */
    fun getListNameFile(): ArrayList<String> {
        val listFileName = ArrayList<String>()
        val pathDirectory =
            Environment.getExternalStorageDirectory().toString() + FragmentFile.nameFolderRoot+path
        // Array of files in the directory; none when the folder is missing or unreadable
        val listFile = File(pathDirectory).listFiles() ?: arrayOf()
        for (i in listFile) {
            val t=i.toString()
            val listName=t.substring(t.lastIndexOf("/")+1)
            if (i.isFile()==false){
                listFolder?.add(FileAndFolder(listName, "Zero MB"))
            }
            listFileName.add(listName)
        }
        // Only the first load reverses the listing order. Later reloads keep the order that
        // listFiles returns.
        if (folderAdater==null){
            Collections.reverse(listFolder)
            folderAdater=FolderAdapter(listFolder!!)
            recyclerFile!!.adapter=folderAdater

        }else{
            folderAdater!!.notifyDataSetChanged()
        }

        return listFileName
    }
    override fun onBackPressed() {
        // Hardware back is ignored
    }
    /**
     * Shows folder names from the shared list. Each bound row's frame descends into that folder
     * when tapped.
     */
    inner class FolderAdapter(listFileAndFolder:ArrayList<FileAndFolder>):RecyclerView.Adapter<FolderHolder>(){
        var list:ArrayList<FileAndFolder>?=listFileAndFolder
        override fun getItemCount(): Int {
            return list!!.size
        }

        override fun onBindViewHolder(holder: FolderHolder, position: Int) {

            val file=list!![position]
            holder.bind(file)
            val f=File(Environment.getExternalStorageDirectory().toString() + FragmentFile.nameFolderRoot+path+"/"+file.nameFile)

                holder.framlayout!!.setOnClickListener(object :View.OnClickListener{
                    override fun onClick(v: View?) {
                        // Uses the position captured when the row was bound. The new segment is
                        // appended before the reload so the reload lists the child folder.
                        path=path+"/"+list!![position].nameFile
                        deleteAllList()
                        getListNameFile()
                        titleToolbar!!.text=path.substring(path.lastIndexOf("/")+1)
                        folderAdater!!.notifyDataSetChanged()
                    }
                })


        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FolderHolder {
            val inflater=LayoutInflater.from(applicationContext)
            return FolderHolder(inflater,parent)
        }

    }
    /**
     * Inflates one row. Only the frame with id `choose` reacts to taps, because the item view's
     * own click handler is empty.
     */
    inner class FolderHolder (inflater: LayoutInflater, parent: ViewGroup) :RecyclerView.ViewHolder(inflater.inflate(R.layout.item_file_choose,parent,false)),View.OnClickListener{
        var txtNamefolder:TextView?=null
        var framlayout:FrameLayout?=null
        init {
            txtNamefolder=itemView.findViewById(R.id.folder)
            framlayout=itemView.findViewById(R.id.choose)
            itemView.setOnClickListener(this)
        }
        override fun onClick(v: View?) {

        }

        fun bind(file:FileAndFolder){
            txtNamefolder!!.setText("${file.nameFile}")

        }

    }
}
