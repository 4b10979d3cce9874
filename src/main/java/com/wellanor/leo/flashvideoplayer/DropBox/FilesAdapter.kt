/*
 * Shows a Dropbox folder listing in a RecyclerView and routes taps on its rows to Callback.
 * setFiles replaces the list and refreshes every row; the row count, binding and item ids all read
 * that list, so setFiles must run before the RecyclerView lays out. Each MetadataViewHolder
 * remembers the Metadata it last bound and shows files with a size and download icon, folders
 * without. On a tap it sends files straight to onFileClicked but gates folders through the shared
 * AcitivityDropBox.press flag.
 */
package com.wellanor.leo.flashvideoplayer.DropBox

import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.dropbox.core.v2.files.FileMetadata
import com.dropbox.core.v2.files.FolderMetadata
import com.dropbox.core.v2.files.Metadata
import com.wellanor.leo.flashvideoplayer.AcitivityDropBox
import com.wellanor.leo.flashvideoplayer.R

import java.util.ArrayList
import java.util.Collections

class FilesAdapter(callback: Callback) : RecyclerView.Adapter<FilesAdapter.MetadataViewHolder>() {

    var mFiles: List<Metadata>? = null
    var mCallback: Callback? = callback
    var press = false

    interface Callback {
        fun onFolderClicked(folder: FolderMetadata)
        fun onFileClicked(file: FileMetadata)
    }

    fun setFiles(files: List<Metadata>) {
        // Copying and then wrapping means later changes to the caller's list don't reach the
        // adapter.
        mFiles = Collections.unmodifiableList(ArrayList(files))
        notifyDataSetChanged()
        // Resets this adapter's own press flag; the flag checked on folder clicks is
        // AcitivityDropBox.press, not this one.
        press = false
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): MetadataViewHolder {
        val view = LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.item_file_dropbox, viewGroup, false)
        return MetadataViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mFiles!!.size
    }

    override fun onBindViewHolder(holder: MetadataViewHolder, position: Int) {
        holder.bind(mFiles!![position])
    }

    override fun getItemId(position: Int): Long {
        // Derived from the hash of the lowercased path, so the same entry keeps its id across
        // setFiles calls.
        return mFiles!![position].pathLower.hashCode().toLong()
    }

    inner class MetadataViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {
        var nameFile: TextView?
        var sizeFile: TextView?
        var imgDowload: ImageView?
        var imgFolder: ImageView?
        var mItem: Metadata? = null

        override fun onClick(v: View) {
            if (mItem is FolderMetadata) {
                // Ignore folder clicks while a folder listing is still in progress
                if (AcitivityDropBox.press!!) {
                    Log.d("PRESS", "ko click được")
                } else {
                    // Set before the callback so a second tap during the listing is dropped;
                    // nothing here clears it, so later folder taps stay ignored until other code
                    // resets it.
                    AcitivityDropBox.press = true
                    Log.d("PRESS", "click được")
                    mCallback!!.onFolderClicked(mItem as FolderMetadata)
                }
            } else if (mItem is FileMetadata) {
                mCallback!!.onFileClicked(mItem as FileMetadata)
            }
        }

        init {
            nameFile = view.findViewById(R.id.name_file_folder)
            sizeFile = view.findViewById(R.id.size_file)
            imgDowload = view.findViewById(R.id.dowload_file_dropbox)
            imgFolder = view.findViewById(R.id.img_detail)
            view.setOnClickListener(this)
        }

        fun bind(item: Metadata) {
            mItem = item
            nameFile!!.text = mItem!!.name
            if (item is FileMetadata) {
                sizeFile!!.text = item.size.toString()
                imgFolder!!.setImageResource(R.drawable.mp4_file_ic)
                imgDowload!!.visibility = View.VISIBLE

            } else if (item is FolderMetadata) {
                sizeFile!!.text = ""
                imgFolder!!.setImageResource(R.drawable.folder_ic)
                imgDowload!!.visibility = View.GONE
            }
        }
    }
}
