/*
 * Asks the user to confirm deleting one download entry and, on "Yes", removes it everywhere it is
 * kept. An unfinished download (pro below 100) is stopped first and its partial file at linkLocal
 * is deleted. The entry is then deleted from the history database, removed from the shared
 * FragmentProgress.listDowload, and the adapter is told to redraw. isDropBox picks how the
 * download is stopped: dowloadPrgress.cancel(true) for "true", thread.interrupt() otherwise. The
 * SDK level picks only the dialog theme, so the four branches differ in just these two choices.
 */
package com.wellanor.leo.flashvideoplayer.Fragment

import android.os.Build
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.Toast
import com.wellanor.leo.flashvideoplayer.Model.DowloadProcess
import java.io.File

/**
 * One listener is bound to one row: adapter gives access to the hosting fragment, and fileFolder
 * is the entry that row shows.
 */
internal class DownloadDeleteClickListener(private val adapter: FragmentProgress.DowloadAdapter, private val fileFolder: DowloadProcess) : View.OnClickListener {
    override fun onClick(v: View?) {
        // isDropBox is compared as a string, so any other value, null included, takes the thread
        // branch below.
        if (fileFolder.isDropBox == "true") {
            // android.R.style.Theme_Material_Dialog_Alert exists only from API 21, so older
            // devices build the dialog without a theme argument.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                AlertDialog.Builder(adapter.fragment.activity!!, android.R.style.Theme_Material_Dialog_Alert)
                        .setTitle("Delete history")
                        .setMessage("Are you sure you want to delete this history?")
                        .setPositiveButton("Yes") { dialog, which ->
                            if (fileFolder.pro < 100) {
                                // The partial file is deleted only when the download is unfinished
                                // and a task is attached; with pro = 100 the finished file stays
                                // on disk and only the history entry goes.
                                if (fileFolder.dowloadPrgress != null) {
                                    fileFolder.dowloadPrgress!!.cancel(true)
                                    // File.delete() returns false instead of throwing when the
                                    // file is missing, and that result is ignored here.
                                    val file = File(fileFolder.linkLocal)
                                    file.delete()

                                }
                            }
                            // The database row goes first, then the in-memory list, then
                            // notifyDataSetChanged, so the redrawn list matches what is stored; a
                            // null ID throws before anything is removed.
                            adapter.fragment.databaseDowload!!.deleteHistory(fileFolder.ID!!)
                            // remove() matches by equals and does nothing if the entry is already
                            // gone from the shared list.
                            FragmentProgress.listDowload!!.remove(fileFolder)
                            adapter.fragment.listDowloadAdapter!!.notifyDataSetChanged()
                            // The toast is shown whether or not a partial file was found or
                            // deleted.
                            Toast.makeText(adapter.fragment.activity!!, "Delete complete", Toast.LENGTH_SHORT).show()
                        }
                        .setNegativeButton("No") { dialog, which -> }
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show()
            } else {
                // Pre-Lollipop path: same confirm action, default dialog theme.
                AlertDialog.Builder(adapter.fragment.activity!!)
                        .setTitle("Delete history")
                        .setMessage("Are you sure you want to delete this history?")
                        .setPositiveButton("Yes") { dialog, which ->
                            if (fileFolder.pro < 100) {
                                if (fileFolder.dowloadPrgress != null) {
                                    fileFolder.dowloadPrgress!!.cancel(true)
                                    val file = File(fileFolder.linkLocal)
                                    file.delete()

                                }
                            }
                            adapter.fragment.databaseDowload!!.deleteHistory(fileFolder.ID!!)
                            FragmentProgress.listDowload!!.remove(fileFolder)
                            adapter.fragment.listDowloadAdapter!!.notifyDataSetChanged()
                            Toast.makeText(adapter.fragment.activity!!, "Delete complete", Toast.LENGTH_SHORT).show()
                        }
                        .setNegativeButton("No") { dialog, which -> }.setIcon(android.R.drawable.ic_dialog_alert).show()
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                AlertDialog.Builder(adapter.fragment.activity!!, android.R.style.Theme_Material_Dialog_Alert)
                        .setTitle("Delete history")
                        .setMessage("Are you sure you want to delete this history?")
                        .setPositiveButton("Yes") { dialog, which ->
                            if (fileFolder.pro < 100) {
                                // Non-"true" entries are stopped through their thread rather than
                                // the dowloadPrgress task.
                                if (fileFolder.thread != null) {
                                    // interrupt() only sets the thread's interrupt status; the
                                    // file is deleted right after without waiting for the thread
                                    // to end.
                                    fileFolder.thread!!.interrupt()
                                    val file = File(fileFolder.linkLocal)
                                    file.delete()

                                }
                            }
                            adapter.fragment.databaseDowload!!.deleteHistory(fileFolder.ID!!)
                            FragmentProgress.listDowload!!.remove(fileFolder)
                            adapter.fragment.listDowloadAdapter!!.notifyDataSetChanged()
                            Toast.makeText(adapter.fragment.activity!!, "Delete complete", Toast.LENGTH_SHORT).show()
                        }
                        .setNegativeButton("No") { dialog, which -> }
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show()
            } else {
                // Pre-Lollipop path of the thread branch, with the default dialog theme.
                AlertDialog.Builder(adapter.fragment.activity!!)
                        .setTitle("Delete history")
                        .setMessage("Are you sure you want to delete this history?")
                        .setPositiveButton("Yes") { dialog, which ->
                            if (fileFolder.pro < 100) {
                                if (fileFolder.thread != null) {
                                    fileFolder.thread!!.interrupt()
                                    val file = File(fileFolder.linkLocal)
                                    file.delete()

                                }
                            }
                            adapter.fragment.databaseDowload!!.deleteHistory(fileFolder.ID!!)
                            FragmentProgress.listDowload!!.remove(fileFolder)
                            adapter.fragment.listDowloadAdapter!!.notifyDataSetChanged()
                            Toast.makeText(adapter.fragment.activity!!, "Delete complete", Toast.LENGTH_SHORT).show()
                        }
                        .setNegativeButton("No") { dialog, which -> }.setIcon(android.R.drawable.ic_dialog_alert).show()
            }
        }
    }
}
