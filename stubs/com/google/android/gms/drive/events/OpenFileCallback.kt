// Stand-in for com.google.android.gms.drive.events.OpenFileCallback: what DriveResourceClient.openFile reports to.
package com.google.android.gms.drive.events

import com.google.android.gms.drive.DriveContents

abstract class OpenFileCallback {
    abstract fun onProgress(p0: Long, p1: Long)
    abstract fun onContents(driveContents: DriveContents)
    abstract fun onError(e: Exception)
}
