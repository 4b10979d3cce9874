package com.wellanor.leo.flashvideoplayer

import android.content.Intent
import android.view.View
import com.wellanor.leo.flashvideoplayer.Model.PlayListVideo
import java.io.Serializable
import kotlin.jvm.internal.Ref

/**
 * The playlist is read from the Ref at click time, so the current element is used.
 */
class PlayListSerializableIdClickListener internal constructor(private val adapter: ActivityDetailUser.PlayListAdapter, private val playlist: Ref.ObjectRef<PlayListVideo>) : View.OnClickListener {
    override fun onClick(v: View?) {
        val intent = Intent(adapter.activity?.applicationContext, ActivityCreatePlayList::class.java)
        // The ID goes out as a Serializable extra under "ID", so the receiver must read it the
        // same way.
        intent.putExtra("ID", playlist.element.ID as Serializable?)
        adapter.activity?.startActivity(intent)
    }
}
