/*
 * Runs the signed-in user's main screen. It shows a loading panel while the profile and backup
 * sizes load from Firebase, then a bottom-navigation fragment area, a full-screen video player and
 * a playlist list. Playback state lives in the companion object and is shared with
 * ActivityCreatePlayList through its listVideoPlaying and listVideo. runVideo loads pathPlay,
 * starts a Handler loop that mirrors the position onto the seek bar, and arms the seek listener.
 * The file, progress and browser tabs need three runtime permissions; a flag remembers which tab
 * asked, so the grant callback or onResume can open it.
 */
package com.wellanor.leo.flashvideoplayer

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Rect
import android.graphics.drawable.AnimationDrawable
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.support.design.widget.BottomNavigationView
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.view.GestureDetectorCompat
import android.support.v7.app.AlertDialog
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.SurfaceHolder
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import android.widget.VideoView

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.wellanor.flashplayer.Fragment.FragmentBrowser
import com.wellanor.leo.flashvideoplayer.Fragment.FragmentDetailPlayer
import com.wellanor.leo.flashvideoplayer.Fragment.FragmentFile
import com.wellanor.leo.flashvideoplayer.Fragment.FragmentProgress
import com.wellanor.leo.flashvideoplayer.Fragment.FragmentSetting
import com.wellanor.leo.flashvideoplayer.Model.PlayListVideo
import com.wellanor.leo.flashvideoplayer.Model.VideoInFirebase
import com.wellanor.leo.flashvideoplayer.Model.VideoPlayer
import com.wellanor.leo.flashvideoplayer.SQLiteDataBase.DataHistoryDowload
import com.wellanor.leo.flashvideoplayer.SQLiteDataBase.DataPlayListVideo
import com.wellanor.leo.flashvideoplayer.SQLiteDataBase.DataVideo
import com.wellanor.leo.flashvideoplayer.permision.AbsRuntimePermission

import java.io.File

import xyz.neocrux.suziloader.SuziLoader

/**
 * Hosts the bottom-navigation fragments, a video player and a playlist panel in one layout.
 * relativeMain, relativePlayer, relativeLoading and relativePlayList are switched by visibility,
 * usually with one of them shown at a time. Playback state lives in the companion object so it
 * survives recreation of this activity.
 */
class ActivityDetailUser : AbsRuntimePermission(), SeekBar.OnSeekBarChangeListener{

    /**
     * Small play/pause button outside the full player. Every handler that changes playback sets
     * both this and imgPlayPause, so the two icons stay in step.
     */
    var btnPlay: ImageButton? = null
    var gues:GestureDetectorCompat? = null
    /**
     * Tapping this video area shows or hides the controller and the expand button together.
     */
    var releteViewVideo: RelativeLayout? = null
    var releteController:RelativeLayout? = null
    var videoView:VideoView? = null
    var btnMore:ImageButton? = null
    var imgExpan:ImageButton? = null
    var relativeMain:RelativeLayout? = null
    var relativePlayer:RelativeLayout? = null
    var relativeLoading:RelativeLayout? = null
    /**
     * Assigned in getName before any Firebase callback can run. GoneLoading stops it, so
     * GoneLoading must not be called before getName.
     */
    lateinit var animation: AnimationDrawable
    var loading:ImageView? = null
    var databaseHistory : DataHistoryDowload? = null

    var fragmentSetting:FragmentSetting? = null
    var fragmentFile:FragmentFile? = null
    var fragmentBrowser:FragmentBrowser? = null
    var fragmentDetailPlayer:FragmentDetailPlayer? = null

    var imgPlayPause:ImageButton? = null
    var startTime:TextView? = null
    var endTime:TextView? = null
    /**
     * setHandler replaces this Handler and videoRunnable on each runVideo, and onDestroy removes
     * the pending callback.
     */
    var videoHandler: Handler? = null
    var videoRunnable: Runnable? = null

    var imgCreatePlaylist:ImageView? = null
    var videoSeekBar:SeekBar? = null

    var dataVideo:DataVideo? = null

    var RelativeControll:RelativeLayout? = null
    var databasePlayList:DataPlayListVideo? = null
    var imgBackPlaylist:ImageButton? = null
    var imgNext:ImageButton? = null
    var imgPrevios:ImageButton? = null
    var imgRepeater:ImageView? = null
    var imgPlayList:ImageView? = null
    var relativePlayList:RelativeLayout? = null

    var recyclerPlayList:RecyclerView? = null
    /**
     * Instance field, so it is null in each new activity. onCreate builds it over the listPlay
     * list kept in the companion object.
     */
    var playlistAdapter:PlayListAdapter? = null

    /**
     * Order matters here. Views are bound first, then the playlist adapter, then the Firebase
     * profile load, then the listeners. The pass over unfinished downloads runs last. The call to
     * setSelectedItemId comes before the navigation listener is attached, so it selects the tab
     * without loading a fragment. The first fragment comes from GoneLoading.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail_user)

        bottomNavigationItemView = findViewById(R.id.navigation)
        btnMore = findViewById(R.id.detail)
        btnPlay = findViewById(R.id.btn_play_pause)
        imgExpan = findViewById(R.id.expan_view)

        relativeMain = findViewById(R.id.main1)
        relativePlayer = findViewById(R.id.main2)
        relativeLoading = findViewById(R.id.loading_acc)
        relativePlayList = findViewById(R.id.playlist)

        releteViewVideo = findViewById(R.id.video_video)
        releteController = findViewById(R.id.controller)
        // Bound to the same view id as releteController, so both fields point at one view.
        RelativeControll = findViewById(R.id.controller)

        loading = findViewById(R.id.load)

        databasePlayList  = DataPlayListVideo(applicationContext)
        dataVideo = DataVideo(applicationContext)

        videoView = findViewById(R.id.video)
        startTime = findViewById(R.id.startTime)
        videoSeekBar = findViewById(R.id.videoSeekBar)
        endTime = findViewById(R.id.endTime)
        imgPlayPause = findViewById(R.id.play)
        imgNext = findViewById(R.id.next)
        imgPrevios = findViewById(R.id.previous)
        imgRepeater = findViewById(R.id.repeater)
        imgPlayList = findViewById(R.id.play_list)
        imgBackPlaylist = findViewById(R.id.back_playlist)

        recyclerPlayList = findViewById(R.id.list_playlist_video)
        imgCreatePlaylist = findViewById<ImageView>(R.id.create_playlist)

        recyclerPlayList!!.setLayoutManager(LinearLayoutManager(applicationContext));
        // A new LinearLayoutManager defaults to vertical, so the divider is drawn between rows.
        val dividerItemDecoration = DividerItemDecoration(applicationContext,
                LinearLayoutManager(applicationContext).orientation);
        recyclerPlayList!!.setHasFixedSize(true);
        recyclerPlayList!!.setLayoutManager(LinearLayoutManager(applicationContext));
        recyclerPlayList!!.addItemDecoration(dividerItemDecoration)



        // The list is loaded from the database only once per process. A recreated activity reuses
        // the list kept in the companion object and only wraps it in a new adapter.
        if(ActivityDetailUser.listPlay == null){
            ActivityDetailUser.listPlay = ArrayList()
            getPlayList()
        }else{
            if(playlistAdapter == null) {
                playlistAdapter = PlayListAdapter(ActivityDetailUser.listPlay!!)
                recyclerPlayList!!.adapter = playlistAdapter
            }else{
                playlistAdapter!!.notifyDataSetChanged()
            }
        }


        gues =  GestureDetectorCompat(applicationContext,LearnDesture())

        databaseHistory = DataHistoryDowload(applicationContext)

        fragmentSetting = FragmentSetting()
        fragmentFile = FragmentFile()
        fragmentProgress = FragmentProgress()
        fragmentBrowser = FragmentBrowser()
        fragmentDetailPlayer = FragmentDetailPlayer()

        // No listener is attached yet, so this only marks the settings tab as selected.
        bottomNavigationItemView!!.setSelectedItemId(R.id.item_setting)

        val auth = FirebaseAuth.getInstance()
        var user = auth.currentUser
        // Requires a signed-in Firebase user; with none, the !! throws before any view listener is
        // attached.
        var uid = user!!.uid.toString()
        // Shows the loading panel and starts the chain getName, then getSizeStogreInFirebase, then
        // GoneLoading, which reveals the main panel.
        getName(uid)

        releteViewVideo!!.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                if(releteController!!.visibility == View.GONE){
                    releteController!!.visibility = View.VISIBLE
                    imgExpan!!.visibility = View.VISIBLE
                    findViewById<RelativeLayout>(R.id.expan_view_layout)!!.visibility = View.VISIBLE
                }else{
                    releteController!!.visibility = View.GONE
                    imgExpan!!.visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.expan_view_layout)!!.visibility = View.GONE
                }
            }

        })

        // Toggles on the playvideo flag, not on the VideoView state. With no pathPlay it only
        // shows a toast.
        imgPlayPause!!.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                if(pathPlay != null){
                    if(playvideo){
                        imgPlayPause!!.setImageResource(R.drawable.ic_play)
                        btnPlay!!.setImageResource(R.drawable.ic_play)
                        videoView!!.pause()
                        playvideo = false
                    }else{
                        imgPlayPause!!.setImageResource(R.drawable.ic_pause)
                        btnPlay!!.setImageResource(R.drawable.ic_pause)
                        videoView!!.start()
                        playvideo = true
                    }
                }else{
                    Toast.makeText(applicationContext,"You can't play video, Please choose a video or choose a playlist",Toast.LENGTH_SHORT).show()
                }

            }
        })



        // Toggles on videoView.isPlaying, unlike imgPlayPause, and writes the result back to
        // playvideo.
        btnPlay!!.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                if(pathPlay != null){
                    if(videoView!!.isPlaying){
                        imgPlayPause!!.setImageResource(R.drawable.ic_play)
                        videoView!!.pause()
                        btnPlay!!.setImageResource(R.drawable.ic_play)
                        playvideo = false
                    }else{
                        videoView!!.start()
                        imgPlayPause!!.setImageResource(R.drawable.ic_pause)
                        btnPlay!!.setImageResource(R.drawable.ic_pause)
                        playvideo = true
                    }
                }else{
                    Toast.makeText(applicationContext,"You can't play video, Please choose a video or choose a playlist",Toast.LENGTH_SHORT).show()
                }

            }
        })

        // A null indexPlay means a single video is playing, so completion only resets the icons.
        // Otherwise the next entry of ActivityCreatePlayList.listVideoPlaying is played.
        videoView!!.setOnCompletionListener(object : MediaPlayer.OnCompletionListener{
            override fun onCompletion(mp: MediaPlayer?) {
                if(indexPlay == null) {
                    if(!videoView!!.isPlaying){
                        imgPlayPause!!.setImageResource(R.drawable.ic_play)
                        btnPlay!!.setImageResource(R.drawable.ic_play)
                        playvideo = false
                    }
                }else{
                    if(ActivityCreatePlayList.listVideoPlaying != null){
                        // Example: with 3 videos and indexPlay 2, it becomes 3. That fails the
                        // size check, so the icons reset and the index is put back to 2, the last
                        // valid entry.
                        indexPlay = indexPlay!! + 1
                        if(indexPlay!! < ActivityCreatePlayList.listVideoPlaying!!.size){
                            pathPlay =ActivityCreatePlayList.listVideoPlaying!![indexPlay!!].path
                            runVideo()
                        }else{
                            imgPlayPause!!.setImageResource(R.drawable.ic_play)
                            btnPlay!!.setImageResource(R.drawable.ic_play)
                            playvideo = false
                            indexPlay = ActivityCreatePlayList.listVideoPlaying!!.size - 1
                        }
                    }
                }
            }

        })

        // Hides the other three panels and shows only the playlist panel.
        imgPlayList!!.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                relativeMain!!.visibility = View.GONE
                relativePlayer!!.visibility = View.GONE
                relativeLoading!!.visibility = View.GONE
                relativePlayList!!.visibility = View.VISIBLE

            }

        })

        // Same show/hide toggle of the controller and the expand button as a tap on the video
        // area.
        imgRepeater!!.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                if(releteController!!.visibility == View.GONE){
                    releteController!!.visibility = View.VISIBLE
                    imgExpan!!.visibility = View.VISIBLE
                    findViewById<RelativeLayout>(R.id.expan_view_layout)!!.visibility = View.VISIBLE
                }else{
                    releteController!!.visibility = View.GONE
                    imgExpan!!.visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.expan_view_layout)!!.visibility = View.GONE
                }
            }
        })

        // Only acts while a playlist is playing. At index 0 it wraps to the last entry. Example:
        // with 4 videos, 0 becomes 3, and 2 becomes 1.
        imgPrevios!!.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                if(indexPlay != null && ActivityCreatePlayList.listVideoPlaying!= null){
                    if(indexPlay == null || indexPlay != 0){
                        indexPlay = indexPlay!! - 1
                        pathPlay = ActivityCreatePlayList.listVideoPlaying!![indexPlay!!].path
                        runVideo()
                    }else{
                        indexPlay = ActivityCreatePlayList.listVideoPlaying!!.size - 1
                        pathPlay = ActivityCreatePlayList.listVideoPlaying!![indexPlay!!].path
                        runVideo()
                    }
                }

            }
        })

        // Mirror of previous. At the last index it wraps to 0. Example: with 4 videos, 3 becomes
        // 0, and 1 becomes 2.
        imgNext!!.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                if(indexPlay != null && ActivityCreatePlayList.listVideoPlaying!= null){
                    if(indexPlay == null || indexPlay != ActivityCreatePlayList.listVideoPlaying!!.size - 1){
                        indexPlay = indexPlay!! + 1
                        pathPlay = ActivityCreatePlayList.listVideoPlaying!![indexPlay!!].path
                        runVideo()
                    }else{
                        indexPlay = 0
                        pathPlay = ActivityCreatePlayList.listVideoPlaying!![indexPlay!!].path
                        runVideo()
                    }
                }

            }
        })


        // ActivityCreatePlayList can set listVideoPlaying, which onResume picks up to start
        // playback when this activity returns.
        imgCreatePlaylist!!.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                val intent = Intent(applicationContext,ActivityCreatePlayList::class.java)
                startActivity(intent)
            }
        })

        // Leaves the playlist panel and returns to the player panel.
        imgBackPlaylist!!.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                relativeMain!!.visibility = View.GONE
                relativePlayer!!.visibility = View.VISIBLE
                relativeLoading!!.visibility = View.GONE
                relativePlayList!!.visibility = View.GONE
            }
        })

        // Opens the full player over the main panel and hides the status bar.
        btnMore!!.setOnClickListener(object  : View.OnClickListener{
            override fun onClick(v: View?) {
                relativePlayer!!.visibility = View.VISIBLE
                relativeMain!!.visibility = View.GONE
                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN
            }

        })

        // Returns to the main panel. The systemUiVisibility value set here replaces the
        // full-screen flag.
        imgExpan!!.setOnClickListener(object  : View.OnClickListener{
            override fun onClick(v: View?) {
                relativeMain!!.visibility = View.VISIBLE
                relativePlayer!!.visibility = View.GONE
                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE


            }

        })

        // Each tab replaces the content of fragment_main with a new fragment instance. The file,
        // progress and browser tabs first need all three permissions. Without them, the code sets
        // a pending flag and requests the permissions, and onPermissionsGranted or onResume later
        // opens the tab. Returning true lets the tab show as selected.
        bottomNavigationItemView!!.setOnNavigationItemSelectedListener(object : BottomNavigationView.OnNavigationItemSelectedListener,BottomNavigationView.OnNavigationItemReselectedListener{
            override fun onNavigationItemSelected(item: MenuItem): Boolean {
                when(item.itemId){
                    R.id.item_setting->{
                        supportFragmentManager.beginTransaction().replace(R.id.fragment_main,FragmentSetting()).commit()
                        FragmentFile.nameFileOpenInFolder = null
                    }
                    R.id.item_file->{
                        // Sets the pending flag before the request, so the grant callback knows to
                        // open the file tab.
                        if(!checkPemission()) {
                            checkFile = true
                            requestAppPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.CAMERA,Manifest.permission.RECORD_AUDIO), R.string.msg,
                                    FragmentSetting.REQUEST_PERMISSION)
                        }else{
                            supportFragmentManager.beginTransaction().replace(R.id.fragment_main,FragmentFile()).commit()
                            FragmentFile.nameFileOpenInFolder
                        }

                    }
                    R.id.item_progress->{
                        if(!checkPemission()) {
                            checkProgress = true
                            requestAppPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.CAMERA,Manifest.permission.RECORD_AUDIO), R.string.msg,
                                    FragmentSetting.REQUEST_PERMISSION)
                        }else{
                            supportFragmentManager.beginTransaction().replace(R.id.fragment_main,FragmentProgress()).commit()
                            FragmentFile.nameFileOpenInFolder = null
                        }


                    }
                    R.id.item_browser->{
                        // The permission check runs again right after the request. If it still
                        // fails, the selection goes back to the settings tab. If it passes, the
                        // fragmentBrowser instance made in onCreate is used instead of a new one.
                        if(!checkPemission()){
                            checkBrowser = true
                            requestAppPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.CAMERA,Manifest.permission.RECORD_AUDIO), R.string.msg,
                                    FragmentSetting.REQUEST_PERMISSION)
                            if(!checkPemission()){
                                bottomNavigationItemView!!.setSelectedItemId(R.id.item_setting)
                            }else{
                                supportFragmentManager.beginTransaction().replace(R.id.fragment_main,fragmentBrowser!!).commit()
                                FragmentFile.nameFileOpenInFolder = null
                            }

                        }else{
                            supportFragmentManager.beginTransaction().replace(R.id.fragment_main,FragmentBrowser()).commit()
                            FragmentFile.nameFileOpenInFolder = null
                        }
                    }

                }
                return true
            }

            // Empty, so tapping the current tab again does not reload its fragment.
            override fun onNavigationItemReselected(item: MenuItem) {
            }
        })



        // Runs once per onCreate, after the database helper is created above.
        checkDowload()
    }

    /**
     * Asks for the same three permissions that checkPemission tests.
     */
    fun setPemission(){
        requestAppPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.CAMERA,Manifest.permission.RECORD_AUDIO), R.string.msg,
                FragmentSetting.REQUEST_PERMISSION)
    }

    /**
     * True only when all three permissions are granted. If any one is missing, it returns false.
     */
    fun checkPemission(): Boolean {
        return if (ContextCompat.checkSelfPermission(applicationContext,Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(applicationContext,Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(applicationContext,Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED){
            true
        }else{
            false
        }
    }

    /**
     * Opens only the tab whose pending flag is set, and clears that flag. The checks run in order
     * browser, file, progress, so only the first set flag is handled.
     */
    override fun onPermissionsGranted(requestCode: Int) {
        if(checkBrowser){
            checkBrowser = false
            supportFragmentManager.beginTransaction().replace(R.id.fragment_main,FragmentBrowser()).commit()
            FragmentFile.nameFileOpenInFolder = null
        }else if(checkFile){
            checkFile = false
            supportFragmentManager.beginTransaction().replace(R.id.fragment_main,FragmentFile()).commit()
            FragmentFile.nameFileOpenInFolder
        }else if(checkProgress){
            checkProgress = false
            supportFragmentManager.beginTransaction().replace(R.id.fragment_main,FragmentProgress()).commit()

            FragmentFile.nameFileOpenInFolder = null
        }
    }

    override fun  onStopTrackingTouch(seekBar: SeekBar?) {

    }

    /**
     * Only drags by the user seek the video. The Handler loop sets progress from code, which
     * arrives with fromUser false, so it does not seek back into the video.
     */
    override  fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        if (seekBar!!.id  ==  R.id.videoSeekBar &&  fromUser){
            videoView!!.seekTo(progress)
            var currentPosition = videoView!!.currentPosition
        }

    }
    override  fun  onStartTrackingTouch(seekBar: SeekBar?) {

    }


    /**
     * Reads every child under Database/<uid> once and sums their sizeFile values. The sum goes
     * into FragmentSetting.totalSize, and then GoneLoading reveals the main panel. The return
     * statement runs before the listener does, and getName ignores the returned value.
     */
    fun getSizeStogreInFirebase() : Float?{
        var sum = 0F
        var listBackup = ArrayList<VideoInFirebase>()
        val auth  = FirebaseAuth.getInstance()
        val user = auth.currentUser
        val database = FirebaseDatabase.getInstance()
        val myRef = database.getReference("Database")
        // Requires a signed-in user; the !! throws otherwise.
        val child  =  myRef.child(user!!.uid)

        child.addListenerForSingleValueEvent(object : ValueEventListener{
            override fun onCancelled(p0: DatabaseError) {
                Toast.makeText(applicationContext, "Please, check the connection", Toast.LENGTH_SHORT).show()
                // The loading panel still closes; GoneLoading does not use its arguments.
                GoneLoading("", "", "")
            }

            override fun onDataChange(p0: DataSnapshot) {
                var list = p0.children
                // Each child must map to VideoInFirebase with a non-null sizeFile, or !! throws
                // inside the callback. With no children the total stays 0.
                for( i in list){
                    var video = i.getValue(VideoInFirebase::class.java)
                    listBackup.add(video!!)
                    sum +=  video.sizeFile!!
                }
                FragmentSetting.totalSize = sum
                // Requires getName to have set emailUser, nameUser and link. If any is still null,
                // !! throws and the loading panel stays up.
                GoneLoading(FragmentSetting.emailUser!!,FragmentSetting.nameUser!!,FragmentSetting.link!!)
            }
        })
        return sum
    }

    /**
     * Order matters. initView sets the path and starts the video, setHandler starts the position
     * loop, and initializeSeekBar resets progress and attaches the listener.
     */
    fun runVideo(){
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN
        initView()
        setHandler()
        initializeSeekBar()
    }

    /**
     * Puts both buttons in the pause state, since playback starts at the end of this method.
     */
    fun initView(){
        imgPlayPause!!.setImageResource(R.drawable.ic_pause)
        btnPlay!!.setImageResource(R.drawable.ic_pause)
        playvideo = true
        videoView!!.setVideoPath(pathPlay)
        // The title is the text after the last slash. Example: "/sdcard/Movies/a.mp4" gives
        // "a.mp4". With no slash, lastIndexOf gives -1, the start becomes 0, and the whole path is
        // shown.
        findViewById<TextView>(R.id.title_player)!!.setText(pathPlay!!.subSequence(pathPlay!!.lastIndexOf("/") + 1,pathPlay!!.length))

        var thumail = findViewById<ImageView>(R.id.thumail_player)
        var loader =  SuziLoader()
            // A thumbnail is loaded only when the path is an existing file; otherwise the view
            // keeps whatever image it had.
            if(File(pathPlay!!).exists()) loader.with(applicationContext).load((pathPlay!!)).into(thumail).type("mini").show()
        videoView!!.start()
    }

    /**
     * Progress is reset to 0 here. The Handler loop then sets max and progress once the duration
     * is known.
     */
    private fun initializeSeekBar(){
        videoSeekBar!!.progress = 0
        videoSeekBar!!.setOnSeekBarChangeListener(this)
    }

    /**
     * Builds a fresh Handler and Runnable that copy the video position to the seek bar and both
     * time labels.
     */
    private fun setHandler(){
        // The earlier loop is removed first, so only one polls the position.
        videoRunnable?.let { videoHandler?.removeCallbacks(it) }
        this@ActivityDetailUser.videoHandler = Handler()
        this@ActivityDetailUser.videoRunnable = object : Runnable{
            override fun run() {
                // The duration is not positive until the video has loaded, so the bar and the
                // labels keep their old values until then.
                if(videoView!!.duration > 0 ){
                    videoSeekBar!!.max = videoView!!.duration
                    val currentPosition = videoView!!.currentPosition
                    videoSeekBar!!.progress  =  currentPosition
                    startTime!!.text = ("" +  convertIntoTime(currentPosition.toInt()))
                    // Remaining time, with a leading minus sign. Example: duration 90000 and
                    // position 30000 give "-01:00".
                    endTime!!.text = ("-" + convertIntoTime(videoView!!.duration - currentPosition.toInt()))
                }
                // The Runnable posts itself again with no delay, so the loop runs until onDestroy
                // or the next setHandler removes it.
                videoHandler!!.postDelayed(this,0)
            }
        }
        // The first update waits 500 ms after the video is started.
        videoHandler!!.postDelayed(videoRunnable!!,500)
    }

    /**
     * Formats milliseconds as zero-padded mm:ss, or hh:mm:ss when the hour count is not zero.
     */
    private fun convertIntoTime(ms:Int):String{
        var  durationString = ""
        // Example: 3725000 ms gives seconds 5, minutes 2, hours 1, so "01:02:05". 65000 ms gives
        // hours 0, so "01:05".
        val seconds = ms/1000 %60
        val minites = ms/(1000*60) %60
        // Hours wrap at 24. Example: 25 hours formats with hours 1.
        val hours  = ms/(1000 * 60 * 60) %24

        durationString = if (hours != 0){
            "${String.format("%02d", hours)}:${String.format("%02d", minites)}:${String.format("%02d",seconds)}"
        }else{
            "${String.format("%02d", minites)}:${String.format("%02d",seconds)}"
        }
        return durationString
    }


    override fun onTouchEvent(event: MotionEvent?): Boolean {
        return super.onTouchEvent(event)
    }




    /**
     * Reports a fling by comparing the x of its end point with its start point. A toast is shown
     * only while relativePlayer is visible.
     */
    inner class LearnDesture: GestureDetector.SimpleOnGestureListener(){
        /**
         * The x of the end point e2 is compared with that of the start point e1. Equal x values
         * fall through and only return true.
         */
        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            if(e2!!.x > e1!!.x){
                if(relativePlayer!!.visibility == View.VISIBLE){
                    Toast.makeText(applicationContext,"Di chuyển sang trái",Toast.LENGTH_SHORT).show()
                }
            }
        else if(e2.x < e1.x){
                if(relativePlayer!!.visibility == View.VISIBLE){
                    Toast.makeText(applicationContext,"Di chuyển sang phải",Toast.LENGTH_SHORT).show()
                }
            }

            return true
            }

        }



    /**
     * Static state that outlives a single activity instance. Fragments and ActivityCreatePlayList
     * can read and set it.
     */
    companion object{
        var hideActi = false
        var changFragment : Fragment? = null
        var play = false
        /**
         * Null means a single video. Otherwise it is the position in
         * ActivityCreatePlayList.listVideoPlaying used by next, previous and completion.
         */
        var indexPlay : Int? = null
        var IDPlaying : Int? = null
        /**
         * When set to 1, the next onResume switches to the progress tab and puts it back to 0.
         */
        var changeDowload = 0
        /**
         * Static so that other code can switch tabs. It holds the view of the activity that last
         * ran onCreate.
         */
        var bottomNavigationItemView : BottomNavigationView? = null
        var playvideo = false
        /**
         * Pending-tab flags set before a permission request. onPermissionsGranted and onResume
         * clear them.
         */
        var checkFile = false
        var checkBrowser = false
        var checkProgress = false
        var surfaceHolder : SurfaceHolder? = null

        var fragmentProgress:FragmentProgress? = null

        /**
         * Playlists from the database. Null until the first getPlayList, and shared with the
         * adapter, which removes deleted entries from it.
         */
        var listPlay :ArrayList<PlayListVideo>? = null
        /**
         * Path of the current video. When it is null, the play buttons only show a toast, and
         * onResume shows the "No video playing" title.
         */
        var pathPlay:String ?= null
        /**
         * ID of the playlist row tapped last, set even when that playlist has no videos.
         */
        var currenPlay:Int ? = null
    }

    /**
     * Ends the loading phase by stopping the animation and showing the main panel. The settings
     * fragment is added with add rather than replace, and changFragment records it.
     */
    fun GoneLoading(email : String,name : String,url : String){
        animation.stop()
        relativeMain!!.visibility = View.VISIBLE
        relativePlayer!!.visibility = View.GONE
        relativeLoading!!.visibility = View.GONE

        // This is the first fragment put into fragment_main, since onCreate selected the settings
        // tab before its listener was attached.
        supportFragmentManager.beginTransaction().add(R.id.fragment_main,fragmentSetting!!).commit()
        changFragment = fragmentSetting


    }


    /**
     * Shows only the loading panel and starts its animation, then reads User/<uid> once. The
     * success path fills FragmentSetting's profile fields and chains to getSizeStogreInFirebase.
     */
    fun getName(uid : String){
        relativeMain!!.visibility = View.GONE
        relativePlayer!!.visibility = View.GONE
        relativeLoading!!.visibility = View.VISIBLE
        // The cast throws if the loading image's drawable is not an AnimationDrawable. After a
        // successful cast the value is never null, so animation.start() always runs.
        animation = loading!!.drawable as AnimationDrawable
        if(animation != null){
            animation.start()
        }
        var database = FirebaseDatabase.getInstance()
        var reference = database.getReference("User").child(uid)
        // the first two children are the name parts, the third one is the link
        var index = 0
        reference.addListenerForSingleValueEvent(object : ValueEventListener{
            override fun onDataChange(p0: DataSnapshot) {
                // Children are taken in the order the snapshot yields them. Any child after the
                // third also reaches the index 2 branch, so the last one wins the link.
                for(i in p0.children){
                    if(index == 0){
                        FragmentSetting.nameUser = i.value.toString() + " "
                        index = 1
                    }else if(index == 1){
                        // The first part already ends in a space, so parts "A" and "B" give "A B".
                        FragmentSetting.nameUser += i.value.toString()
                        index = 2
                    }else if(index == 2){
                        FragmentSetting.link = i.value.toString()
                    }

                }
                val auth = FirebaseAuth.getInstance()
                // Requires the Firebase user to have an email; the !! throws otherwise.
                FragmentSetting.emailUser = auth.currentUser!!.email!!
                getSizeStogreInFirebase()
            }

            override fun onCancelled(p0: DatabaseError) {
                Toast.makeText(applicationContext, "Please, check the connection", Toast.LENGTH_SHORT).show()
                // The loading panel still closes; GoneLoading does not use its arguments.
                GoneLoading("", "", "")
            }
        })
    }

    /**
     * Marks the progress tab as selected and loads a new FragmentProgress into fragment_main.
     */
    fun setFragment(){
        changeDowload = 0
        bottomNavigationItemView!!.setSelectedItemId(R.id.item_progress)
        supportFragmentManager.beginTransaction().replace(R.id.fragment_main,FragmentProgress()).commit()
    }

    /**
     * Any download-history row whose progress is below 100 is marked "fail" and its local file is
     * deleted. Example: a row with progress 99 is marked fail, while a row with 100 is left alone.
     */
    fun checkDowload(){
        for(i in databaseHistory!!.allHistoryDowload){
            if(i.pro < 100 ){
                i.status = "fail"
                databaseHistory?.updateStatus(i)
                val path = i.linkLocal
                val file  = File(path)
                // The file is deleted only if it exists, so a missing partial file still gets its
                // row marked.
                if(file.exists()){
                    file.delete()
                }

            }
        }
    }



    /**
     * Callback for an ACTION_DOWN that lands outside a registered view; see dispatchTouchEvent.
     */
    interface  OnTouchOutsideViewListener{
        fun onTouchOutside(view: View, event:MotionEvent)
    }

    /**
     * Registered with setOnTouchOutsideViewListener, and only one view is tracked at a time.
     */
    private var mTouchOutsideView: View? = null
    private var mOnTouchOutsideViewListener: OnTouchOutsideViewListener? = null


    /**
     * Checks only ACTION_DOWN events, and only while the registered view is visible. The raw
     * screen point is tested against the view's global visible rect. The event is always passed on
     * to super, so the outside callback does not consume it.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if(ev!!.action == MotionEvent.ACTION_DOWN && mOnTouchOutsideViewListener != null && mTouchOutsideView != null && mTouchOutsideView!!.visibility == View.VISIBLE){
            var coords = Rect()
            mTouchOutsideView!!.getGlobalVisibleRect(coords)
            if(!coords.contains(ev.rawX.toInt(),ev.rawY.toInt())){
                mOnTouchOutsideViewListener!!.onTouchOutside(mTouchOutsideView!!,ev)
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Replaces any earlier view and listener pair.
     */
    fun setOnTouchOutsideViewListener(view: View, onTouchOutsideViewListener:OnTouchOutsideViewListener){
        mTouchOutsideView = view
        mOnTouchOutsideViewListener = onTouchOutsideViewListener
    }

    /**
     * Throws a NullPointerException if no listener was registered.
     */
    fun getOnTouchOutsideViewListener(): OnTouchOutsideViewListener {
        return mOnTouchOutsideViewListener!!
    }

    /**
     * Order matters. A pending tab switch from changeDowload runs first. Then a playlist set by
     * ActivityCreatePlayList restarts from index 0, then the player title falls back, and then
     * pending permission tabs are opened. Full screen is reapplied last when the player or
     * playlist panel is showing.
     */
    override fun onResume() {
        super.onResume()
        if(changeDowload == 1){
            setFragment()
            changeDowload = 0
        }
        // Relies on onCreate having created playlistAdapter; this picks up playlists added or
        // renamed in other screens.
        playlistAdapter!!.notifyDataSetChanged()
        // While listVideoPlaying is set, each resume starts that list again from its first video
        // and shows the player.
        if(ActivityCreatePlayList.listVideoPlaying!= null){
             window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN
            indexPlay = 0
            pathPlay =ActivityCreatePlayList.listVideoPlaying!![indexPlay!!].path
            runVideo()
            relativePlayList!!.visibility = View.GONE
            relativePlayer!!.visibility = View.VISIBLE
        }
        if(pathPlay == null) {
            findViewById<TextView>(R.id.title_player)!!.setText("No video playing")
            findViewById<ImageView>(R.id.thumail_player)!!.setImageDrawable(null)
        }else{
            File(pathPlay!!).exists()
        }
        // Without all three permissions, any pending flag is kept and the settings tab is
        // selected.
        if(checkPemission()){
            if(checkBrowser){
                checkBrowser = false
                bottomNavigationItemView!!.setSelectedItemId(R.id.item_browser)
                supportFragmentManager.beginTransaction().replace(R.id.fragment_main,FragmentBrowser()).commit()
                FragmentFile.nameFileOpenInFolder = null
            }else if(checkFile){
                checkFile = false
                bottomNavigationItemView!!.setSelectedItemId(R.id.item_file)
                supportFragmentManager.beginTransaction().replace(R.id.fragment_main,FragmentFile()).commit()
                FragmentFile.nameFileOpenInFolder
            }else if(checkProgress){
                checkProgress = false
                bottomNavigationItemView!!.setSelectedItemId(R.id.item_progress)
                supportFragmentManager.beginTransaction().replace(R.id.fragment_main,FragmentProgress()).commit()
                FragmentFile.nameFileOpenInFolder = null
            }
        }else{
            bottomNavigationItemView!!.setSelectedItemId(R.id.item_setting)
        }
        // Reapplies full screen, since returning from another activity can bring the status bar
        // back.
        if(relativePlayer!!.visibility == View.VISIBLE || relativePlayList!!.visibility == View.VISIBLE)
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN
    }

    /**
     * Empty, and it does not call super, so the back button does not close this activity.
     */
    override fun onBackPressed() {

    }

    /**
     * Pauses playback and resets both icons, so the next tap on play resumes from the paused
     * position.
     */
    override fun onPause() {
        super.onPause()
        imgPlayPause!!.setImageResource(R.drawable.ic_play)
        videoView!!.pause()
        btnPlay!!.setImageResource(R.drawable.ic_play)
        playvideo = false
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * Removes the pending position update before the views go away, so the loop stops with the
     * activity.
     */
    override fun onDestroy() {
        videoRunnable?.let { videoHandler?.removeCallbacks(it) }
        super.onDestroy()
    }

    private fun releaseMediaPlayer(){
    }

    /**
     * Reads all playlists from the database into the shared listPlay, and attaches a new adapter
     * over that list.
     */
    fun getPlayList(){
        listPlay = databasePlayList!!.allPlayList
        playlistAdapter = PlayListAdapter(listPlay!!)
        recyclerPlayList!!.adapter = playlistAdapter

    }

    /**
     * Row view for one playlist. Row taps are handled by the adapter on linePlayList and
     * btnDetail.
     */
    inner class PlayListHolder(inflater: LayoutInflater,parent:ViewGroup):
            RecyclerView.ViewHolder(inflater.inflate(R.layout.item_playlist_video,parent,false)),View.OnClickListener{
        var txtTitle:TextView? = null
        var txtSumVideo:TextView? = null
        var imgPlayList:ImageView? = null
        var linePlayList:FrameLayout? = null
        var btnDetail:ImageButton? = null


        init {
            txtTitle = itemView.findViewById(R.id.title_playlist)
            txtSumVideo = itemView.findViewById(R.id.sum_video)
            imgPlayList = itemView.findViewById(R.id.img_playlist)

            linePlayList = itemView.findViewById(R.id.linePlayList)
            btnDetail = itemView.findViewById(R.id.detail_playlist)
        }

        /**
         * Fills only the text fields; the adapter loads the thumbnail.
         */
        fun bind(playList : PlayListVideo){
            txtTitle!!.text = playList.title
            txtSumVideo!!.text = "${playList.sumVideo} video"
        }

        override fun onClick(v: View?) {

        }

    }

    /**
     * Keeps a reference to the list it is given, so removals from listPlay are the ones it shows
     * after notifyDataSetChanged.
     */
    inner class PlayListAdapter(listPlayList:ArrayList<PlayListVideo>): RecyclerView.Adapter<PlayListHolder>(){
        var list:ArrayList<PlayListVideo> ?= null
        val activity = this@ActivityDetailUser
        init {
            list = listPlayList
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlayListHolder {
            var inflater = LayoutInflater.from(applicationContext)
            return  PlayListHolder(inflater,parent)
        }

        override fun getItemCount(): Int {
            return list!!.size
        }

        /**
         * Each bind attaches a new menu listener and a new row listener bound to this position's
         * playlist. Delete asks for confirmation first. On ok it removes the playlist row and its
         * videos from the database, then removes the entry from listPlay and refreshes.
         */
        override fun onBindViewHolder(holder: PlayListHolder, position: Int) {
            val ref = list!![position]
           holder.bind(ref)
            holder.btnDetail!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    AlertDialog.Builder(this@ActivityDetailUser)
                            .setNegativeButton("Rename", object : DialogInterface.OnClickListener{
                                override fun onClick(dialog: DialogInterface?, which: Int) {
                                    createReNameAlert()

                                }
                            }).setPositiveButton("Delete", object : DialogInterface.OnClickListener{
                                override fun onClick(dialog: DialogInterface?, which: Int) {
                                    AlertDialog.Builder(this@ActivityDetailUser)
                                            .setTitle("Delete ?")
                                            .setMessage("Are you sure you want to delete '${ref.title}' ?")
                                            .setNegativeButton("cancel", object : DialogInterface.OnClickListener{
                                                override fun onClick(dialog: DialogInterface?, which: Int) {
                                                    dialog!!.cancel()
                                                }

                                            })
                                            .setPositiveButton("ok",object : DialogInterface.OnClickListener{
                                                override fun onClick(dialog: DialogInterface?, which: Int) {
                                                    // The playlist is deleted before its videos. Both
                                                    // calls use the same ID, which must be non-null.
                                                    databasePlayList!!.deletePlayList(ref.ID!!)
                                                    dataVideo!!.deleteVideoByIDPlayList(ref.ID!!)
                                                    // listPlay and this adapter's list are the same
                                                    // object, so the row disappears on refresh.
                                                    listPlay!!.remove(ref)
                                                    this@PlayListAdapter.notifyDataSetChanged()
                                                }
                                            }).setCancelable(false).create().show()
                                }
                            }).create().show()

                }
                // Builds the rename dialog from the same layout used to create playlists, and
                // reads its title field only when Rename is pressed.
                fun createReNameAlert(){
                    val view1 = layoutInflater.inflate(R.layout.layout_create_play_list, null)
                    AlertDialog.Builder(this@ActivityDetailUser)
                            .setTitle("Rename play list")
                            .setView(view1)
                            .setNegativeButton("Cancel",object : DialogInterface.OnClickListener{
                                override fun onClick(dialog: DialogInterface?, which: Int) {
                                    dialog!!.cancel()
                                }
                            })
                            .setPositiveButton("Rename",object : DialogInterface.OnClickListener{
                                override fun onClick(dialog: DialogInterface?, which: Int) {
                                    // The playlist is renamed in place, so it keeps its row and
                                    // its video count.
                                    ref.title = view1.findViewById<EditText>(R.id.input_title_play)!!.text.toString()
                                    databasePlayList!!.updatePlayList(ref)
                                    this@PlayListAdapter.notifyDataSetChanged()
                                    dialog!!.cancel()
                                }

                            }).setCancelable(false).create().show()

                }
            })
            // The thumbnail comes from the first video of the playlist. Each call to
            // getPlayListVideoByID queries the database again. An empty playlist gets the default
            // image.
            if(getPlayListVideoByID(ref.ID!!)!!.size != 0 && getPlayListVideoByID(ref.ID!!)!! != null) {
                var loader = SuziLoader()
                // A missing file loads no thumbnail, and the recycled image view keeps its old
                // picture.
                if (File(getPlayListVideoByID(ref.ID!!)!![0].path).exists())
                    loader.with(applicationContext).load((getPlayListVideoByID(ref.ID!!)!![0].path)).into(holder.imgPlayList).type("mini").show()
            }else{
                holder.imgPlayList!!.setImageResource(R.drawable.image_playlist)
            }
            // Only playlists with videos open ActivityCreatePlayList. Their videos are loaded into
            // its listVideo and the title is set before the activity starts.
            holder.linePlayList!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if(ref.sumVideo != 0) {
                        getPlayListVideo(ref.ID!!)
                        ActivityCreatePlayList.title = ref.title
                        val intent = Intent(applicationContext, ActivityCreatePlayList::class.java)
                        startActivity(intent)
                    }
                    // Set on every tap, including on empty playlists that open nothing.
                    currenPlay = ref.ID
                }
            })


        }


    }

    /**
     * Reads straight from the database on each call, with no caching.
     */
    fun getPlayListVideoByID(playListId : Int) : ArrayList<VideoPlayer>?{
        return dataVideo!!.getAllVideoByIDPlayList(playListId)
    }

    /**
     * Stores the result in ActivityCreatePlayList.listVideo, which that activity reads. The !!
     * throws if the database returns null.
     */
    fun getPlayListVideo(playListId : Int) : ArrayList<VideoPlayer>?{
        ActivityCreatePlayList.listVideo = dataVideo!!.getAllVideoByIDPlayList(playListId)
        return ActivityCreatePlayList.listVideo!!
        }

    fun playListVideo(){
    }
}
