/*
 * Renames the file at popUp.path to the name typed into input, keeping its folder and extension,
 * and refuses when a file with that name already exists. After a successful rename it updates the
 * matching entry in both of FragmentFile's shared lists, shows a toast and finishes popUp. A
 * failed rename only shows a toast.
 */
package com.wellanor.leo.flashvideoplayer

import android.content.DialogInterface
import android.widget.EditText
import android.widget.Toast

import com.wellanor.leo.flashvideoplayer.Fragment.FragmentFile

import java.io.File

class RenameClickListener (private val popUp: PopUpWithFile, private val input: EditText): DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface?, p1: Int) {
        // The extension starts at the last dot, so "clip.mp4" renamed to "a" becomes "a.mp4"; a
        // name with no dot keeps no extension.
        val dot = popUp.path!!.lastIndexOf(".").let { if (it <= popUp.path!!.lastIndexOf("/")) popUp.path!!.length else it }
        // New bare name plus extension, used to relabel the list entries after the rename.
        val nameStogre =
                input.text.toString() + popUp.path!!.substring(dot)
        val file = File("${popUp.path}")
        // Keeps everything up to and including the last "/", so "/v/clip.mp4" renamed to "a"
        // becomes "/v/a.mp4".
        val newFile = File(
                "${popUp.path!!.substring(
                        0,
                        popUp.path!!.lastIndexOf("/") + 1
                )}" + input.text + popUp.path!!.substring(dot)
        )
        // Checked before renameTo, so no rename is attempted onto an existing name.
        if (newFile.exists())
            Toast.makeText(
                    popUp.applicationContext,
                    "File exists",
                    Toast.LENGTH_SHORT
            )
                    .show()
        else
            if (file.exists() && file.renameTo(newFile)) {
                // Only listdetail's size is checked; listForSeach is updated only when listdetail
                // is non-empty.
                if ((FragmentFile.listdetail!!.size) > 0) {
                    for (i in FragmentFile.listdetail!!) {
                        // Entries are matched by bare file name, and break relabels only the first
                        // match in each list.
                        if (i.nameFile!! == "${popUp.path!!.substring(popUp.path!!.lastIndexOf("/")+1)}") {
                            i.nameFile = nameStogre.toString()
                            break
                        }
                    }
                    for(i in FragmentFile.listForSeach!!){
                        if (i.nameFile!! == "${popUp.path!!.substring(popUp.path!!.lastIndexOf("/")+1)}") {
                            i.nameFile = nameStogre.toString()
                            break
                        }
                    }
                }
                Toast.makeText(
                        popUp.applicationContext,
                        "Rename complete",
                        Toast.LENGTH_SHORT
                )
                        .show()
                (popUp.finish())
            } else {
                // Reached when the source file no longer exists or the system refuses the rename.
                Toast.makeText(
                        popUp.applicationContext,
                        "Rename fail",
                        Toast.LENGTH_SHORT
                )
                        .show()
            }
    }

}
