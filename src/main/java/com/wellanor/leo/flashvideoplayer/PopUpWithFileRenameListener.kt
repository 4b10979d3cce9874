/*
 * Opens a rename dialog for the file behind a popup, unless that file is still being downloaded.
 * The name is shown without its extension, and the new name gets the old extension back. On a
 * successful rename the matching cached entries in FragmentFile are renamed, and the popup
 * finishes on success or Cancel but stays open on failure.
 */
package com.wellanor.leo.flashvideoplayer

import android.support.v7.app.AlertDialog
import android.text.InputType
import android.view.View
import android.widget.EditText
import android.widget.Toast

import com.wellanor.leo.flashvideoplayer.Fragment.FragmentFile
import com.wellanor.leo.flashvideoplayer.Fragment.FragmentProgress

import java.io.File

/**
 * Rename action for the file at popUp.path. Renaming is refused only when a download entry for the
 * same path is below 100 percent.
 */
class PopUpWithFileRenameListener(private val popUp: PopUpWithFile) : View.OnClickListener {

    override fun onClick(view: View?) {
        // With no download list, or an empty one, the progress check is skipped and the dialog
        // opens at once.
        if (FragmentProgress.listDowload != null && FragmentProgress.listDowload!!.size > 0) {
            // Renaming is refused while this file is still being downloaded
            var isDownload = false
            for (process in FragmentProgress.listDowload!!) {
                // linkLocal must equal popUp.path exactly to count as the same file.
                val link = process.linkLocal!!
                if (link == popUp.path) {
                    val pro = process.pro
                    // An entry for this path that has reached 100 does not block the rename. Only
                    // the first unfinished match matters.
                    if (pro < 100) {
                        // A single unfinished match is enough to block the rename.
                        isDownload = true
                        break
                    }
                }
            }
            if (isDownload) {
                Toast.makeText(popUp.applicationContext, "This video is dowloading , you can't rename this file", Toast.LENGTH_SHORT).show()
                // Refusing closes the popup without opening the dialog.
                popUp.finish()
            } else {
                val alert = AlertDialog.Builder(popUp)
                alert.setTitle("Rename File")
                val input = EditText(popUp.applicationContext)
                input.inputType = InputType.TYPE_CLASS_TEXT
                alert.setView(input)
                val path = popUp.path
                // The name shown is the part between the last "/" and the last ".", so
                // "/sdcard/a/clip.mp4" gives begin 10, end 14 and "clip". With no "." after the
                // last "/", the whole name is shown.
                val begin = path!!.lastIndexOf("/") + 1
                // lastIndexOf returns -1 with no dot, which is below begin; a dot only in a folder
                // name, as in "/sdcard/a.b/clip" (dot at 11, begin 12), also falls below begin, so
                // the whole name "clip" is used.
                val end = path.lastIndexOf(".").let { if (it < begin) path.length else it }
                val nameFile = path.substring(begin, end)
                input.setText(nameFile)
                // Confirming is handled by RenameClickListener, which gets the popup and the
                // input field.
                alert.setPositiveButton("OK", RenameClickListener(popUp, input))
                // Cancel closes both the dialog and the popup.
                alert.setNegativeButton("Cancel") { dialog, whichButton ->
                    dialog.cancel()
                    popUp.finish()
                }
                alert.show()
            }
        } else {
            // Same dialog as above, but OK is handled inline here.
            val alert = AlertDialog.Builder(popUp)
            alert.setTitle("Rename File")
            val input = EditText(popUp.applicationContext)
            input.inputType = InputType.TYPE_CLASS_TEXT
            alert.setView(input)
            val path = popUp.path
            val begin = path!!.lastIndexOf("/") + 1
            val end = path.lastIndexOf(".").let { if (it < begin) path.length else it }
            val nameFile = path.substring(begin, end)
            input.setText(nameFile)
            alert.setPositiveButton("OK") { dialog, whichButton ->
                // The new name keeps the original extension (none if it had none) and directory
                val newName = input.text.toString() + path.substring(end)
                // For example, typing "new" for "/sdcard/a/clip.mp4" makes newName "new.mp4" and
                // the target "/sdcard/a/new.mp4".
                val from = File(popUp.path)
                // The target is the same directory plus the typed text plus the old extension:
                // "/sdcard/a/" + "new" + ".mp4".
                val to = File(popUp.path!!.substring(0, popUp.path!!.lastIndexOf("/") + 1) + input.text + path.substring(end))
                // An existing target is never overwritten. The popup stays open so another name
                // can be tried.
                if (to.exists()) {
                    // Nothing is renamed; the dialog closes but the popup remains.
                    Toast.makeText(popUp.applicationContext, "File exists", Toast.LENGTH_SHORT).show()
                } else {
                    if (from.exists() && from.renameTo(to)) {
                        // The cached entries are matched by file name with extension only. Only
                        // the first match in each list is renamed, and listForSeach is updated
                        // only when listdetail is non-empty.
                        if (FragmentFile.listdetail!!.size > 0) {
                            for (folder in FragmentFile.listdetail!!) {
                                val namePathFolder = folder.nameFile!!
                                val nameFolder = popUp.path!!.substring(popUp.path!!.lastIndexOf("/") + 1)
                                if (namePathFolder.equals(nameFolder)) {
                                    // The cached entry takes the new name with extension, matching
                                    // how entries are compared.
                                    folder.nameFile = newName
                                    break
                                }
                            }
                            for (folder in FragmentFile.listForSeach!!) {
                                val namePathFolder = folder.nameFile!!
                                val nameFolder = popUp.path!!.substring(popUp.path!!.lastIndexOf("/") + 1)
                                if (namePathFolder.equals(nameFolder)) {
                                    folder.nameFile = newName
                                    break
                                }
                            }
                        }
                        Toast.makeText(popUp.applicationContext, "Rename complete", Toast.LENGTH_SHORT).show()
                        // The popup finishes only after a successful rename.
                        popUp.finish()
                    } else {
                        // If the source file is gone or the system refuses the rename, the
                        // popup stays open.
                        Toast.makeText(popUp.applicationContext, "Rename fail", Toast.LENGTH_SHORT).show()
                    }
                }
            }
            alert.setNegativeButton("Cancel") { dialog, whichButton ->
                dialog.cancel()
                // Cancelling renames nothing and closes the popup.
                popUp.finish()
            }
            alert.show()
        }
    }
}
