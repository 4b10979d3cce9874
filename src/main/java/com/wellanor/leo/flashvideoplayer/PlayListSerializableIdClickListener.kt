/*
 * Starts the playlist screen for the bound playlist and passes its ID under the "ID" extra, using
 * the adapter's activity for the context.
 */
package com.wellanor.leo.flashvideoplayer

import android.content.Intent
import android.view.View
import com.wellanor.leo.flashvideoplayer.Model.PlayListVideo
import java.io.Serializable

/**
 * Opens the playlist screen for this playlist.
 */
class PlayListSerializableIdClickListener internal constructor(private val adapter: ActivityDetailUser.PlayListAdapter, private val playlist: PlayListVideo) : View.OnClickListener {
    override fun onClick(v: View?) {
        val intent = Intent(adapter.activity?.applicationContext, ActivityCreatePlayList::class.java)
        // When ID is null, the cast yields null and a null extra is sent.
        intent.putExtra("ID", playlist.ID as Serializable?)
        adapter.activity?.startActivity(intent)
    }
}
