package com.wellanor.leo.flashvideoplayer.DropBox

import android.net.Uri

/**
 * Builds thumbnail URIs for downloads started again, which keep only the lower-case path. The
 * registered FileThumbnailRequestHandler serves them.
 */
class FileThumbnailRequestHandlerDowloadAgain {
    companion object {
        fun buildPicassoUri(pathLower: String): Uri {
            return Uri.Builder()
                    .scheme(FileThumbnailRequestHandler.SCHEME)
                    .authority(FileThumbnailRequestHandler.HOST)
                    .path(pathLower)
                    .build()
        }
    }
}
