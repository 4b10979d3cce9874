/*
 * Opens a playlist screen either for a stored playlist or for a new one, and keeps its video list
 * in companion fields that other activities read and write. onCreate takes the playlist ID from
 * the intent, from ActivityDetailUser.currenPlay, or as one past the last stored ID, then loads or
 * creates listVideo and binds it to the adapter. Picks made in ActivityChooseVideo appear in
 * listVideo and wait in ActivityChooseVideo.listVideoAdd until Save stores them, after a title
 * dialog when the playlist is new. Play hands the same list over through listVideoPlaying, and
 * onDestroy clears the shared title and list once the activity finishes.
 */
package com.wellanor.leo.flashvideoplayer

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.wellanor.leo.flashvideoplayer.Model.PlayListVideo
import com.wellanor.leo.flashvideoplayer.Model.VideoPlayer
import com.wellanor.leo.flashvideoplayer.SQLiteDataBase.DataPlayListVideo
import com.wellanor.leo.flashvideoplayer.SQLiteDataBase.DataVideo
import java.io.File

/**
 * Shows one playlist: its title and videos. Videos are added through ActivityChooseVideo, a new
 * playlist is saved under a title asked in a dialog, and Play hands the list to ActivityDetailUser.
 */
class ActivityCreatePlayList : AppCompatActivity() {
    var imageBack: ImageView? = null
    var txtTitle: TextView? = null
    var imgAdd: ImageView? = null
    var imgSave: ImageView? = null
    var imgPlay: ImageView? = null
    var recyclerVideo: RecyclerView? = null
    var videoAdapter: VideoAdapter? = null

    /**
     * Playlist ID used to load videos, to tag picks in ActivityChooseVideo and to save; onCreate
     * always sets it, so the listeners' ID!! holds.
     */
    var ID: Int? = null
    /**
     * True while no playlist row exists for ID; it makes Save open the title dialog and is set to
     * false after that dialog saves.
     */
    var newPlayList = false

    /**
     * Both stores are built from the application context in onCreate, before any listener can use
     * them.
     */
    var dataPlayList: DataPlayListVideo? = null
    var dataVideo: DataVideo? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_play_list)
        // Hides the status bar while this screen is shown.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN
        imageBack = findViewById(R.id.back)
        txtTitle = findViewById(R.id.title_create_playlist)
        imgAdd = findViewById(R.id.add_video)
        imgSave = findViewById(R.id.save_playlist)
        imgPlay = findViewById(R.id.play_playlist)
        recyclerVideo = findViewById(R.id.list_video_playlist)

        dataPlayList = DataPlayListVideo(applicationContext)
        dataVideo = DataVideo(applicationContext)
        // Picks left over from an earlier visit belong to no playlist shown here.
        ActivityChooseVideo.listVideoAdd = null

        // The playlist panel sets title (and currenPlay) before opening a playlist; the click
        // listeners send its id as "ID". With neither, a new playlist is made under the ID after
        // the last stored one.
        ID = intent.getSerializableExtra("ID") as Int?
        if (ID == null && ActivityCreatePlayList.title != null) ID = ActivityDetailUser.currenPlay
        if (ID == null) {
            newPlayList = true
            val allPlayList = dataPlayList!!.allPlayList
            // The new ID is one past the ID of the last entry in allPlayList, not its largest:
            // entries with IDs 3 then 7 give 8, and an empty store gives 1.
            ID = if (allPlayList.size == 0) 1 else allPlayList[allPlayList.size - 1].ID!! + 1
            // A fresh empty list, so a new playlist starts with no videos and ActivityChooseVideo
            // adds into this object.
            listVideo = ArrayList()
        } else {
            listVideo = dataVideo!!.getAllVideoByIDPlayList(ID!!)
            // If no stored playlist matches ID, title keeps whatever value it already had.
            for (playList in dataPlayList!!.allPlayList) {
                if (playList.ID == ID) ActivityCreatePlayList.title = playList.title
            }
        }
        // A null title, as for a new playlist, shows the default text.
        txtTitle!!.text = ActivityCreatePlayList.title ?: "New play list"

        recyclerVideo!!.layoutManager = LinearLayoutManager(applicationContext)
        // The divider's orientation comes from a new LinearLayoutManager, which is vertical by
        // default, matching the layout manager set just above.
        recyclerVideo!!.addItemDecoration(DividerItemDecoration(applicationContext,
                LinearLayoutManager(applicationContext).orientation))
        // The adapter shares listVideo, so videos added by ActivityChooseVideo show on resume.
        videoAdapter = VideoAdapter(listVideo!!)
        recyclerVideo!!.adapter = videoAdapter

        imageBack!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Back saves nothing; onDestroy then clears title and listVideo because the
                // activity is finishing.
                finish()
            }
        })

        imgAdd!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(applicationContext, ActivityChooseVideo::class.java)
                // ActivityChooseVideo gets this ID so the videos it picks belong to this playlist.
                intent.putExtra("ID", ID!!)
                startActivity(intent)
            }
        })

        imgSave!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // An empty list stops both save paths; checkEmpty has already shown the toast.
                if (checkEmpty()) return
                if (newPlayList) {
                    createSaveAlert()
                } else {
                    // A stored playlist keeps its title; only the new picks and the count change.
                    saveVideo()
                    // The video count is changed in the panel's in-memory list and written back
                    // with updatePlayList, so both show the same sumVideo.
                    for (playList in ActivityDetailUser.listPlay!!) {
                        if (playList.ID == ID) {
                            playList.sumVideo = listVideo!!.size
                            dataPlayList!!.updatePlayList(playList)
                        }
                    }
                    Toast.makeText(applicationContext, "Play list saved", Toast.LENGTH_SHORT).show()
                }
            }
        })

        // ActivityDetailUser.onResume plays listVideoPlaying from its first video.
        imgPlay!!.setOnClickListener(object : View.OnClickListener {
            // An empty list keeps the screen open; otherwise listVideoPlaying refers to the same
            // list object, which onDestroy does not clear.
            override fun onClick(v: View?) {
                if (!checkEmpty()) {
                    listVideoPlaying = listVideo
                    finish()
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // The whole list is redrawn because additions made while ActivityChooseVideo was on top
        // are not reported per item.
        videoAdapter!!.notifyDataSetChanged()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cleared so that the next visit without a title set makes a new playlist.
        if (isFinishing) {
            // isFinishing is false when the activity is destroyed only to be recreated, so the
            // shared title and list survive that case.
            ActivityCreatePlayList.title = null
            listVideo = null
        }
    }

    /**
     * Returns true, after showing a toast, when the list has no videos; callers stop on true.
     */
    fun checkEmpty(): Boolean {
        if (listVideo!!.size == 0) {
            Toast.makeText(applicationContext, "Please add a video to the play list", Toast.LENGTH_SHORT).show()
            return true
        }
        return false
    }

    /**
     * Stores the videos picked since the screen opened; they already carry this playlist's ID.
     */
    fun saveVideo() {
        // Null means nothing has been picked since onCreate or since the last save.
        if (ActivityChooseVideo.listVideoAdd != null) {
            for (video in ActivityChooseVideo.listVideoAdd!!) {
                dataVideo!!.addVideo(video)
            }
        }
        // Cleared after storing, so a second Save does not add the same videos again.
        ActivityChooseVideo.listVideoAdd = null
    }

    /**
     * Asks for a title for a new playlist, showing how many videos it will hold. Save stores the
     * playlist row, then its videos, then adds it to the panel's list; setCancelable(false) means
     * only the two buttons close the dialog.
     */
    fun createSaveAlert() {
        val dialogView = layoutInflater.inflate(R.layout.layout_create_play_list, null)
        dialogView.findViewById<TextView>(R.id.sum_video_add)!!.text = "${listVideo!!.size}"
        AlertDialog.Builder(this@ActivityCreatePlayList)
                .setTitle("Create play list")
                .setView(dialogView)
                .setNegativeButton("Cancel", object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface?, which: Int) {
                        // Cancel leaves newPlayList true, so the next Save opens this dialog
                        // again.
                        dialog!!.cancel()
                    }
                })
                .setPositiveButton("Save", object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface?, which: Int) {
                        val playList = PlayListVideo()
                        playList.ID = ID
                        playList.title = dialogView.findViewById<EditText>(R.id.input_title_play)!!.text.toString()
                        playList.sumVideo = listVideo!!.size
                        dataPlayList!!.addPlayList(playList)
                        saveVideo()
                        // The playlist panel shows this same list.
                        ActivityDetailUser.listPlay!!.add(playList)
                        ActivityCreatePlayList.title = playList.title
                        txtTitle!!.text = playList.title
                        // From here on Save takes the stored-playlist path and only updates the
                        // video count.
                        newPlayList = false
                    }
                }).setCancelable(false).create().show()
    }

    /**
     * Row for one video; the more-options icon is hidden because this list has no per-row menu.
     */
    inner class VideoHolder(inflater: LayoutInflater, parent: ViewGroup) : RecyclerView.ViewHolder(inflater.inflate(R.layout.item_video_choose, parent, false)) {
        var img: ImageView? = itemView.findViewById(R.id.img_detail)
        var txtName: TextView? = itemView.findViewById(R.id.name_file_folder)
        var txtSize: TextView? = itemView.findViewById(R.id.size_file)
        var imageView: ImageView? = itemView.findViewById(R.id.more_file)

        fun bind(video: VideoPlayer) {
            val file = File(video.path)
            txtName!!.text = file.name
            // Size is the file length divided by ActivityChooseVideo.Gb and formatted with its
            // formatter; a missing file has length 0.
            txtSize!!.text = ActivityChooseVideo.formatter.format(file.length() / ActivityChooseVideo.Gb) + " MB"
            img!!.setImageResource(R.drawable.mp4_file_ic)
            imageView!!.visibility = View.GONE
        }
    }

    inner class VideoAdapter(listVideoPlayer: ArrayList<VideoPlayer>) : RecyclerView.Adapter<VideoHolder>() {
        /**
         * Holds the list reference it was given, so changes to listVideo show after
         * notifyDataSetChanged.
         */
        var list: ArrayList<VideoPlayer>? = listVideoPlayer

        override fun getItemCount(): Int {
            return list!!.size
        }

        override fun onBindViewHolder(holder: VideoHolder, position: Int) {
            holder.bind(list!![position])
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoHolder {
            return VideoHolder(LayoutInflater.from(applicationContext), parent)
        }
    }

    /**
     * Shared state that outlives one instance of this activity; ActivityChooseVideo and
     * ActivityDetailUser read and write it.
     */
    companion object {
        /**
         * The videos shown here; ActivityChooseVideo adds its picks to this list.
         */
        var listVideo: ArrayList<VideoPlayer>? = null
        /**
         * The list ActivityDetailUser plays; null means single-file playback.
         */
        var listVideoPlaying: ArrayList<VideoPlayer>? = null
        /**
         * Non-null makes onCreate reuse ActivityDetailUser.currenPlay when no ID extra is given;
         * set by the title dialog and by a matching stored playlist, and cleared when the activity
         * finishes.
         */
        var title: String? = null
    }
}
