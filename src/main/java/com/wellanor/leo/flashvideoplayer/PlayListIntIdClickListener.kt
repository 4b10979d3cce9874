package com.wellanor.leo.flashvideoplayer

import android.content.Intent
import android.view.View
import com.wellanor.leo.flashvideoplayer.Model.PlayListVideo

class PlayListIntIdClickListener internal constructor(private val adapter: ActivityDetailUser.PlayListAdapter, private val playlist: PlayListVideo) : View.OnClickListener {
    override fun onClick(v: View?) {
        val intent = Intent(adapter.activity?.applicationContext, ActivityCreatePlayList::class.java)
        // Same "ID" key, but sent as an Int. A null ID throws on click.
        intent.putExtra("ID", playlist.ID!!.toInt())
        adapter.activity?.startActivity(intent)
    }
}
