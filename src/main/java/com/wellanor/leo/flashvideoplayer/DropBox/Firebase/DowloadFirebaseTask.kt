/*
 * Background task that builds an OkHttp client and a request for the first DowloadProcess's
 * linkDowload, then returns null.
 */
package com.wellanor.leo.flashvideoplayer.DropBox.Firebase

import android.os.AsyncTask
import com.wellanor.leo.flashvideoplayer.Model.DowloadProcess
import okhttp3.OkHttpClient
import okhttp3.Request

class DowloadFirebaseTask : AsyncTask<DowloadProcess, Void, Void>() {
    override fun doInBackground(vararg params: DowloadProcess?): Void? {
        val client = OkHttpClient()
        var builder = Request.Builder()
        // Throws if execute is given no process or a null one.
        val rq = builder.url(params[0]!!.linkDowload).build()
        return null
    }
}
