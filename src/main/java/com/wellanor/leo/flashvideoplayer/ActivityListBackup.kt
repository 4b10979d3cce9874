/*
 * Shows the signed-in user's backed-up videos, read once from the Firebase Realtime Database node
 * "Database/<uid>", as a RecyclerView list, or a notice when there are none. The fetched entries
 * live in the companion's listVideo, which is shared across instances; getListBackupVideo empties
 * it before each fetch so entries are not appended twice. onResume reacts to two companion flags:
 * a set urlDowload raises download flags elsewhere and closes the screen, and a set deleteed
 * redraws the list. Each row's download icon opens PopUpMenuCloud with that video's fields.
 */
package com.wellanor.leo.flashvideoplayer

import android.content.Intent
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.wellanor.leo.flashvideoplayer.Fragment.FragmentProgress
import com.wellanor.leo.flashvideoplayer.Model.VideoInFirebase

class ActivityListBackup : AppCompatActivity() {

    var recyclerView: RecyclerView? = null
    var videoAdapter: VideoInFirebaseAdapter? = null

    override fun onCreate(savedInstanceState:Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list_backup)
        // listVideo belongs to the companion, so it outlives this activity and is only created
        // here when still null.
        if (listVideo==null)
            listVideo=ArrayList()
        recyclerView=findViewById(R.id.list_backup_video)
        recyclerView!!.layoutManager=LinearLayoutManager(applicationContext)
        val decoration=DividerItemDecoration(applicationContext,LinearLayoutManager(applicationContext).orientation)

        recyclerView!!.setHasFixedSize(true)
        recyclerView!!.layoutManager=LinearLayoutManager(applicationContext)
        recyclerView!!.addItemDecoration(decoration)

        // The fetch is asynchronous, so the adapter is attached later, in the listener's
        // onDataChange.
        getListBackupVideo()
    }

    override fun onResume() {
        super.onResume()
        // urlDowload is not reset here, so while it stays non-null every resume of this screen
        // raises the flags and finishes again.
        if (urlDowload!=null){
            ActivityDetailUser.changeDowload=1
            FragmentProgress.checkDowloadFirebase = true
            finish()
        }
        // The flag is consumed once: it is cleared, then the adapter is created or redrawn from
        // the shared list, and the notice replaces the list when it is empty.
        if (deleteed){

            deleteed=false
            if (videoAdapter==null){
                videoAdapter = VideoInFirebaseAdapter(listVideo!!)
                recyclerView!!.adapter = videoAdapter
            }
            else
                videoAdapter!!.notifyDataSetChanged()

            if (listVideo==null||listVideo!!.size==0){
                recyclerView!!.visibility=View.GONE
                val notice: TextView = findViewById(R.id.notice)!!
                notice.visibility=View.VISIBLE
            }

        }
    }


    /**
     * getFrameAtTime takes microseconds, so this asks for the frame nearest 1 µs. Any exception
     * becomes a Throwable carrying the original message, and the retriever is released in finally
     * on both paths.
     */
    @Throws(Throwable::class)
    fun retriveVideoFrameFromVideo(videoPath:String):Bitmap? {
            var mediaMetadataRetriever:MediaMetadataRetriever? = null
            var bitmap:Bitmap?=null
            try {
                mediaMetadataRetriever = MediaMetadataRetriever()
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                    mediaMetadataRetriever!!.setDataSource(videoPath, HashMap<String, String>())
                else
                    mediaMetadataRetriever!!.setDataSource(videoPath)
                bitmap = mediaMetadataRetriever!!.getFrameAtTime(1, MediaMetadataRetriever.OPTION_CLOSEST)
            } catch (e:Exception) {
                e.printStackTrace()
                throw Throwable("Exception in retriveVideoFrameFromVideo(String videoPath)" + e.message)

            } finally {
                mediaMetadataRetriever?.release()
            }
            return bitmap
    }

    /**
     * currentUser!! throws when nobody is signed in, so this must only run after sign-in.
     */
    fun getListBackupVideo(){
        if (listVideo!=null && listVideo!!.size>0){
            deleteList()
        }
        val currentUser = FirebaseAuth.getInstance().currentUser
        val fDatabase = FirebaseDatabase.getInstance().getReference("Database").child(currentUser!!.uid)
        fDatabase.addListenerForSingleValueEvent(object : ValueEventListener{
            override fun onCancelled(p0: DatabaseError) {
                Toast.makeText(applicationContext,"Please, check the connection",Toast.LENGTH_SHORT).show()
            }
            override fun onDataChange(p0: DataSnapshot) {
                // Each child maps to one VideoInFirebase; a child that maps to null fails at
                // video!!.
                for (data: DataSnapshot in p0.children){
                    val video = data.getValue(VideoInFirebase::class.java)
                    listVideo!!.add(video!!)
                }
                videoAdapter =VideoInFirebaseAdapter(listVideo!!)
                recyclerView!!.adapter=VideoInFirebaseAdapter(listVideo!!)
                recyclerView!!.adapter = videoAdapter
                if (listVideo==null||listVideo!!.size==0){
                    recyclerView!!.visibility=View.GONE
                    val notice: TextView = findViewById(R.id.notice)!!
                    notice.visibility=View.VISIBLE
                }
            }
        })
    }
    override fun onBackPressed() {
        super.onBackPressed()
        // Leaving by back empties the shared list so its rows are not kept in memory between
        // visits.
        deleteList()

    }
    /**
     * Removes from the front until empty, e.g. three entries take three removals. The list object
     * itself is kept, so adapters holding it see zero items.
     */
    fun deleteList(){
        while (listVideo!=null && listVideo!!.size>0){
            listVideo!!.removeAt(0)
            if (listVideo!!.size==0)
                break
        }
    }

    companion object {
        /**
         * Shared by every instance of the activity and readable from other classes.
         */
        var listVideo: ArrayList<VideoInFirebase>? =null
        var urlDowload: String?=null
        var deleteed=false
    }
    /**
     * Views are looked up once per holder in init and reused on every bind.
     */
    inner class VideoInFirebaseHolder(inflater: LayoutInflater, parent: ViewGroup) : RecyclerView.ViewHolder(inflater.inflate(R.layout.item_backup_cloud,parent,false)), View.OnClickListener{
        var thumailVideo: ImageView? =null
        var txtName: TextView? =null
        var imgDowload: ImageView? = null

        init {
            thumailVideo=itemView.findViewById(R.id.thumail)
            txtName=itemView.findViewById(R.id.name_file_cloud)
            imgDowload=itemView.findViewById(R.id.dowload_cloud)
            itemView.setOnClickListener(this)
        }
        fun bind(video: VideoInFirebase){
            txtName!!.text=video.nameFile.toString()
        }

        override fun onClick(v: View?) {



        }

    }

    /**
     * The adapter holds the same list object it is given, not a copy, so removals from listVideo
     * show after notifyDataSetChanged.
     */
    inner class VideoInFirebaseAdapter(listVideoInFirebase: ArrayList<VideoInFirebase>) : RecyclerView.Adapter<VideoInFirebaseHolder>() {
        var list: ArrayList<VideoInFirebase>? =listVideoInFirebase

        override fun getItemCount(): Int {
            return list!!.size
        }

        override fun onBindViewHolder(holder: VideoInFirebaseHolder, position: Int) {
            val video= list!![position]
            holder.bind(video)
            // The listener is set on every bind, so a recycled holder always opens the video now
            // at its position.
            holder.imgDowload!!.setOnClickListener {
                // Passes the video's id, name, download URL and storage node under the extra keys
                // shown.
                val intent = Intent(applicationContext,PopUpMenuCloud::class.java)
                intent.putExtra("id",video.id)
                intent.putExtra("namefile",video.nameFile)
                intent.putExtra("urlDowload",video.urlDowload)
                intent.putExtra("nodeStogre",video.nodeStogre)
                startActivity(intent)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoInFirebaseHolder {
            val inflater = LayoutInflater.from(applicationContext)
            return VideoInFirebaseHolder(inflater,parent)
        }

    }
}
