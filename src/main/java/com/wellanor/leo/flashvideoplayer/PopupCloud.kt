/*
 * Shows a small bottom-aligned popup activity for choosing a cloud service. Dropbox opens
 * AcitivityDropBox, Google Drive opens ActivityListBackup, and cancel simply closes it.
 */
package com.wellanor.leo.flashvideoplayer

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout

class PopupCloud : AppCompatActivity() {
    var dropbox : LinearLayout? = null
    var googleDriver : LinearLayout? = null
    var cancel : LinearLayout? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.popup_cloud)
        dropbox = findViewById<LinearLayout>(R.id.dropbox)
        googleDriver = findViewById<LinearLayout>(R.id.google_driver)
        cancel = findViewById<LinearLayout>(R.id.cancel)
        val dm = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(dm)
        val width = dm.widthPixels
        val height = dm.heightPixels
        // Sized relative to the screen: on 1080 × 1920 pixels the window is 864 × 576.
        window.setLayout((width * .8).toInt(), (height * .3).toInt())
        window.setGravity(Gravity.BOTTOM)

        dropbox!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intentAlbum = Intent(applicationContext, AcitivityDropBox::class.java)
                // finish only schedules the popup to close, so the following startActivity still
                // runs and the popup is not left beneath the new screen.
                finish()
                startActivity(intentAlbum)
            }

        })

        googleDriver!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(applicationContext, ActivityListBackup::class.java)
                finish()
                startActivity(intent)
            }

        })

        cancel!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }

        })
    }
}
