/*
 * Holds one process-wide Picasso for Dropbox: createPicasso builds it with an OkHttp3 downloader
 * plus a FileThumbnailRequestHandler over the given client, and picasso returns it, or null until
 * createPicasso has run.
 */
package com.wellanor.leo.flashvideoplayer.DropBox

import android.content.Context

import com.dropbox.core.v2.DbxClientV2
import com.squareup.picasso.OkHttp3Downloader
import com.squareup.picasso.Picasso

class PicassoClient {
    companion object {
        private var sPicasso: Picasso? = null
        fun createPicasso(context: Context, dbxClientV2: DbxClientV2) {
            sPicasso = Picasso.Builder(context)
                    .downloader(OkHttp3Downloader(context))
                    .addRequestHandler(FileThumbnailRequestHandler(dbxClientV2))
                    .build()
        }

        val picasso: Picasso? get() {
            return sPicasso
        }
    }
}
