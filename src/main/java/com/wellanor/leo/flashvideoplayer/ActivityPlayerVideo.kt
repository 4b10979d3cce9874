/*
 * Plays one video whose path arrives in the "pathPlay" intent extra, with one button toggling
 * between pause and resume. onCreate stores the path, binds the views, then calls playVideo, which
 * must come after the bindings because it dereferences videoView and imgPlayPause. The shared play
 * flag tells the click listener whether the next tap pauses or resumes.
 */
package com.wellanor.leo.flashvideoplayer

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.ImageButton
import android.widget.VideoView

class ActivityPlayerVideo : AppCompatActivity() {
    var videoView: VideoView? = null

    var  imgNext: ImageButton? = null
    var  imgPrevios: ImageButton? = null
    var imgPlayPause: ImageButton? = null
    companion object {
        /**
         * These live in the companion object, so they are shared by every instance of this
         * activity, and each onCreate overwrites path.
         */
        var path: String? = null
        var play:Boolean = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_player_video)

        if (intent != null) {
            path = intent.getStringExtra("pathPlay")
        }

        videoView = findViewById(R.id.video)
        imgPlayPause = findViewById(R.id.play)
        imgNext = findViewById(R.id.next)
        imgPrevios = findViewById(R.id.previous)

        // Starts playback of the path passed in the intent, on the main thread since it sets the icon
        playVideo()

        imgPlayPause!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // play is true right after playVideo, so the first tap pauses and swaps in the
                // play icon.
                if (play){
                    imgPlayPause!!.setImageResource(R.drawable.ic_play)
                    videoView!!.pause()

                    play = false
                }
                else{
                    imgPlayPause!!.setImageResource(R.drawable.ic_pause)
                    videoView!!.start()

                    play = true
                }
            }
        })

    }

    fun playVideo() {
        videoView!!.setVideoPath(path)
        videoView!!.start()

        imgPlayPause!!.setImageResource(R.drawable.ic_pause)

        play = true

    }


}
