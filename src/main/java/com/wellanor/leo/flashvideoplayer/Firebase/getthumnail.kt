/*
 * Reads a still frame from a video path or URL on a background thread and shows it, scaled to
 * 240x240, in the ImageView given at construction. doInBackground gets the frame with
 * MediaMetadataRetriever and passes it through publishProgress to onProgressUpdate, which sets the
 * image on the UI thread.
 */
package com.wellanor.leo.flashvideoplayer.Firebase

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.os.AsyncTask
import android.os.Build
import android.widget.ImageView
import java.util.HashMap

class getthumnail : AsyncTask<String, Bitmap, Bitmap> {
    constructor (img: ImageView) {
        imgView = img

    }
    var imgView:ImageView? =null


    override fun doInBackground(vararg params: String?): Bitmap? {
        var bitmap: Bitmap? = null
        var mediaMetadataRetriever: MediaMetadataRetriever? = null
        try {
            mediaMetadataRetriever = MediaMetadataRetriever()
            // Versions before ICE_CREAM_SANDWICH use the single-argument overload, and newer ones
            // pass an empty header map.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                mediaMetadataRetriever.setDataSource(params[0], HashMap())
            else
                mediaMetadataRetriever.setDataSource(params[0])
            // The time is in microseconds, so this asks for the frame closest to 1 µs, at the very
            // start.
            bitmap = mediaMetadataRetriever.getFrameAtTime(1, MediaMetadataRetriever.OPTION_CLOSEST)


        } catch (e: Exception) {
            e.printStackTrace()
            // An unreadable source leaves the image as it is instead of throwing on this background thread.
            return null
        } finally {
            // Runs both after a successful read and after the catch's early return.
            mediaMetadataRetriever?.release()
        }

        // Delivers the frame, which may be null, to onProgressUpdate on the UI thread.
        publishProgress(bitmap)
        return bitmap
    }

    override fun onProgressUpdate(vararg values: Bitmap?) {
        super.onProgressUpdate(*values)
        // The fixed 240x240 size stretches non-square frames. A video with no frame shows nothing.
        val scaledBitmap = Bitmap.createScaledBitmap(values[0] ?: return, 240, 240, false)

        imgView!!.setImageBitmap(scaledBitmap)
    }

    override fun onPostExecute(result: Bitmap?) {
        super.onPostExecute(result)
    }

}
