/*
 * Handles the delete button of a PopUpWithFile screen. onClick first checks
 * FragmentProgress.listDowload for an unfinished download writing to the same local path. If one
 * exists, it shows a toast and closes the popup. Otherwise, when the path is set, it opens a
 * yes/no dialog. The dialog's confirm and cancel listeners receive this listener, and the confirm
 * listener also receives the File. A null or empty list skips the check and goes straight to the
 * same dialog.
 */
package com.wellanor.leo.flashvideoplayer

import android.os.Build
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.Toast

import com.wellanor.leo.flashvideoplayer.Fragment.FragmentProgress

import java.io.File

class PopUpWithFileDeleteListener : View.OnClickListener {
    private var popUpWithFile : PopUpWithFile
    /**
     * Lets the dialog listeners built below reach the popup activity through this listener.
     */
    val popUp : PopUpWithFile get() = popUpWithFile


    constructor(popUpWithFile: PopUpWithFile){
       this.popUpWithFile = popUpWithFile
    }


    override fun onClick(p0: View?) {
        var checkDowloadVideo = false
        if(FragmentProgress.listDowload!= null){
            if(FragmentProgress.listDowload!!.size > 0){
                for (item in FragmentProgress.listDowload!!){
                    val path = popUpWithFile.path
                     // An entry blocks deletion only if its local path matches and its progress is
                     // below 100, so completed downloads in the list do not.
                     if(item.linkLocal?.equals(path)!! && item.pro < 100){
                         checkDowloadVideo = true
                         break
                     }
                }

                if(checkDowloadVideo){
                    // Closing the popup after the warning means the user must reopen it to retry.
                    Toast.makeText(popUpWithFile.applicationContext,"This video is dowloading , you can't delete this file",Toast.LENGTH_SHORT).show()
                    popUpWithFile.finish()
                }else{
                    // With a null path nothing happens and the popup stays open.
                    if (popUpWithFile.path != null) {
                        var delete = File(popUpWithFile.path)
                        var builder : AlertDialog.Builder
                        // From Lollipop on, the Material alert dialog theme is applied; older
                        // versions use the default theme.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                         builder= AlertDialog.Builder(popUpWithFile, android.R.style.Theme_Material_Dialog_Alert);
                        } else {
                         builder =    AlertDialog.Builder(popUpWithFile);
                        }
                        builder.setTitle("Delete file")
                                        .setMessage("Are you sure you want to delete this file ?")
                                        .setPositiveButton("Yes", PopUpWithFileDeleteConfirmListener(this,delete))
                                        .setNegativeButton("No",PopUpWithFileDeleteCancelListener(this))
                                        .setIcon(android.R.drawable.ic_dialog_alert)
                                        .show()
                    }
                }
            }else{
                // An empty download list has nothing to check, so the same confirmation dialog is
                // shown directly.
                if (popUpWithFile.path != null) {
                    var delete = File(popUpWithFile.path)
                    var builder : AlertDialog.Builder
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        builder= AlertDialog.Builder(popUpWithFile, android.R.style.Theme_Material_Dialog_Alert);
                    } else {
                        builder =    AlertDialog.Builder(popUpWithFile);
                    }
                    builder.setTitle("Delete file")
                            .setMessage("Are you sure you want to delete this file ?")
                            .setPositiveButton("Yes", PopUpWithFileDeleteConfirmListener(this,delete))
                            .setNegativeButton("No",PopUpWithFileDeleteCancelListener(this))
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show()
                }
            }
        }else{
            // A null download list is treated like an empty one.
            if (popUpWithFile.path != null) {
                var delete = File(popUpWithFile.path)
                var builder : AlertDialog.Builder
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder= AlertDialog.Builder(popUpWithFile, android.R.style.Theme_Material_Dialog_Alert);
                } else {
                    builder =    AlertDialog.Builder(popUpWithFile);
                }
                builder.setTitle("Delete file")
                        .setMessage("Are you sure you want to delete this file ?")
                        .setPositiveButton("Yes", PopUpWithFileDeleteConfirmListener(this,delete))
                        .setNegativeButton("No",PopUpWithFileDeleteCancelListener(this))
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show()
            }
        }




    }

}
