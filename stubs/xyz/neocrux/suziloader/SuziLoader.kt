// Stand-in for xyz.neocrux.suziloader.SuziLoader: puts a video's frame, as a thumbnail, into an ImageView.
package xyz.neocrux.suziloader

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.media.ThumbnailUtils
import android.widget.ImageView

class SuziLoader {
    private var path: String? = null
    private var view: ImageView? = null
    private var type = "mini"

    fun with(context: Context?) = this
    fun load(path: String?) = apply { this.path = path }
    fun into(view: ImageView?) = apply { this.view = view }
    /** "mini" fits the frame in 512x384, "micro" crops it to 96x96. */
    fun type(type: String) = apply { this.type = type }

    /** Runs on the calling thread; a file with no readable frame leaves the view as it was. */
    fun show() {
        val retriever = MediaMetadataRetriever()
        val frame: Bitmap? = try {
            retriever.setDataSource(path)
            retriever.frameAtTime
        } catch (e: RuntimeException) {
            null
        } finally {
            retriever.release()
        }
        if (frame == null) return
        val thumb = if (type == "micro") ThumbnailUtils.extractThumbnail(frame, 96, 96) else {
            val scale = minOf(1f, 512f / frame.width, 384f / frame.height)
            Bitmap.createScaledBitmap(frame, maxOf(1, (frame.width * scale).toInt()), maxOf(1, (frame.height * scale).toInt()), true)
        }
        view?.setImageBitmap(thumb)
    }
}
