/*
 * Deletes the file behind a popup once the user confirms, then removes its entries from
 * FragmentFile's listdetail and listForSeach. A toast reports success or failure, and the popup
 * always finishes.
 */
package com.wellanor.leo.flashvideoplayer

import android.content.DialogInterface
import android.widget.Toast

import com.wellanor.leo.flashvideoplayer.Fragment.FragmentFile

import java.io.File

/**
 * Confirm listener that deletes the file and drops it from the cached lists. The popup is finished
 * in every case, even when the file no longer exists.
 */
class PopUpWithFileDeleteConfirmListener(private val owner: PopUpWithFileDeleteListener, private val file: File) : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface?, i: Int) {

        // A file that is already gone gets no toast; the popup still finishes below.
        if (file.exists()) {
            if (file.delete()) {
                // Drop the deleted file from the cached lists
                if (FragmentFile.listdetail!!.size > 0) {
                    // Entries match by name with extension: "/sdcard/a/clip.mp4" gives "clip.mp4".
                    for (folder in FragmentFile.listdetail!!) {
                        val namePathFolder = folder.nameFile!!
                        val nameFolder = owner.popUp.path!!.substring(owner.popUp.path!!.lastIndexOf("/") + 1)
                        if (namePathFolder.equals(nameFolder)) {
                            // The loop breaks right after the removal, so iteration never
                            // continues over the changed list.
                            FragmentFile.listdetail!!.remove(folder)
                            // Only the first matching entry is removed.
                            break
                        }
                    }

                    // listForSeach is pruned only when listdetail was non-empty. Entries match by
                    // file name alone.
                    for (folder in FragmentFile.listForSeach!!) {
                        // The same name match, taken from popUp.path, prunes the search list.
                        val namePathFolder = folder.nameFile!!
                        val nameFolder = owner.popUp.path!!.substring(owner.popUp.path!!.lastIndexOf("/") + 1)
                        if (namePathFolder.equals(nameFolder)) {
                            FragmentFile.listForSeach!!.remove(folder)
                            break
                        }
                    }
                }
                Toast.makeText(owner.popUp.applicationContext, "Delete file complete", Toast.LENGTH_SHORT).show()

            } else {
                // delete() returned false, so the file and the cached lists stay as they were.
                Toast.makeText(owner.popUp.applicationContext, "Delete fail", Toast.LENGTH_SHORT).show()
            }
        }
        // Reached on every path, so the popup always closes after confirming.
        owner.popUp.finish()
    }
}
