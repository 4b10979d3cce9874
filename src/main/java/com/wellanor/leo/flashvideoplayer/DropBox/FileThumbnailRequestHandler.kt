/*
 * Serves Dropbox file thumbnails to Picasso. canHandleRequest accepts only the dropbox scheme and
 * host, and load fetches a small JPEG thumbnail for the URI's path from the given client. URIs for
 * it are built through FileThumbnailRequestHandlerDowloadAgain, so both kinds of caller share one
 * format.
 */
package com.wellanor.leo.flashvideoplayer.DropBox

import android.net.Uri

import com.dropbox.core.DbxException
import com.dropbox.core.v2.DbxClientV2
import com.dropbox.core.v2.files.FileMetadata
import com.dropbox.core.v2.files.ThumbnailFormat
import com.dropbox.core.v2.files.ThumbnailSize
import com.squareup.picasso.Picasso
import com.squareup.picasso.Request
import com.squareup.picasso.RequestHandler

import java.io.IOException

import okio.Okio

/**
 * Lets Picasso load Dropbox thumbnails: a "dropbox://dropbox/<path>" URI is served with the
 * 64x64 JPEG thumbnail of the file at <path>.
 */
class FileThumbnailRequestHandler(private val mDbxClient: DbxClientV2) : RequestHandler() {

    companion object {
        val SCHEME = "dropbox"
        val HOST = "dropbox"

        /**
         * Uses the file's lower-case path, so this and a restarted download produce the same URI
         * for one file.
         */
        fun buildPicassoUri(file: FileMetadata): Uri {
            return FileThumbnailRequestHandlerDowloadAgain.buildPicassoUri(file.pathLower)
        }
    }

    override fun canHandleRequest(data: Request): Boolean {
        // Any other URI is left to Picasso's other handlers.
        return SCHEME == data.uri.scheme && HOST == data.uri.host
    }

    override fun load(request: Request, networkPolicy: Int): RequestHandler.Result? {
        try {
            // The URI path, with its leading "/", is passed as the Dropbox file path.
            val downloader = mDbxClient.files().getThumbnailBuilder(request.uri.path)
                    .withFormat(ThumbnailFormat.JPEG)
                    .withSize(ThumbnailSize.W64H64)
                    .start()
            // The download stream is handed to Picasso unread; NETWORK marks the image as fetched
            // remotely.
            return RequestHandler.Result(Okio.source(downloader.inputStream), Picasso.LoadedFrom.NETWORK)
        } catch (e: DbxException) {
            // Picasso treats an IOException as a failed load and shows the error drawable.
            throw IOException(e)
        }
    }
}
