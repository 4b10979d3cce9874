/*
 * Opens the file browser on the folder that holds a downloaded file and marks that file to be
 * shown. The folder path below the "FlashVideoPlayer" directory and the file name are cut from
 * linkLocal and stored in FragmentFile's shared fields. A new FragmentFile then replaces the main
 * fragment, and the bottom navigation is switched to the file tab.
 */
package com.wellanor.leo.flashvideoplayer.Fragment

import android.annotation.SuppressLint
import android.support.v4.app.FragmentTransaction
import android.view.View
import com.wellanor.leo.flashvideoplayer.ActivityDetailUser
import com.wellanor.leo.flashvideoplayer.Model.DowloadProcess
import com.wellanor.leo.flashvideoplayer.R

internal class DownloadOpenFolderClickListener(private val adapter: FragmentProgress.DowloadAdapter, private val fileFolder: DowloadProcess) : View.OnClickListener {

    @SuppressLint("WrongConstant")
    override fun onClick(v: View?) {
        val fragmentTransaction = adapter.fragment.activity!!.supportFragmentManager.beginTransaction()
        // Folder part of the path after the "FlashVideoPlayer" directory (16 = its length)
        FragmentFile.path = fileFolder.linkLocal.toString().substring(fileFolder.linkLocal.toString().lastIndexOf("FlashVideoPlayer") + 16,
                fileFolder.linkLocal.toString().lastIndexOf("/"))

        // For ".../FlashVideoPlayer/Movies/a.mp4" path is "/Movies"; a file directly in that
        // directory gives "", and "/" is turned into "" as well.
        if (FragmentFile.path == "/") FragmentFile.path = ""
        // Everything after the last "/", so "a.mp4" in the example above.
        FragmentFile.nameFileOpenInFolder = fileFolder.linkLocal.toString().substring(fileFolder.linkLocal.toString().lastIndexOf("/") + 1)
        // The shared fields are set before the new FragmentFile is created, so it can read them.
        fragmentTransaction.replace(R.id.fragment_main, FragmentFile())
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
        fragmentTransaction.commit()
        // Moves the bottom navigation to the file tab so it matches the fragment just shown.
        ActivityDetailUser.bottomNavigationItemView!!.selectedItemId = R.id.item_file
    }
}
