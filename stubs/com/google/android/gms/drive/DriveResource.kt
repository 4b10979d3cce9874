// Stand-in for the Drive Android API's resources (com.google.android.gms.drive): DriveResource, DriveFile,
// DriveFolder, DriveId, DriveContents, Metadata, MetadataBuffer and MetadataChangeSet, over the local Drive folder.
package com.google.android.gms.drive

import android.os.Parcel
import android.os.Parcelable
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.PendingResult
import com.google.android.gms.common.api.PendingResults
import com.google.android.gms.common.api.Result
import com.google.android.gms.common.api.Status
import java.io.IOException
import java.io.InputStream

abstract class DriveResource internal constructor(val driveId: DriveId) {
    /** Delivered on the client's looper; a resource that is gone gives a failed status and no metadata. */
    fun getMetadata(client: GoogleApiClient?): PendingResult<MetadataResult> {
        val result = try {
            MetadataResult(Status.RESULT_SUCCESS, Drive.metadata(Drive.root(client!!.context), driveId))
        } catch (e: IOException) {
            MetadataResult(Status(CommonStatusCodes.INTERNAL_ERROR, e.message), null)
        }
        return PendingResults.immediatePendingResult(result, client)
    }

    class MetadataResult internal constructor(private val status: Status, private val metadata: Metadata?) : Result {
        override fun getStatus() = status
        fun getMetadata() = metadata ?: throw IllegalStateException(status.toString())
    }
}

class DriveFile internal constructor(driveId: DriveId) : DriveResource(driveId) {
    companion object {
        const val MODE_READ_ONLY = 268435456
    }
}

class DriveFolder internal constructor(driveId: DriveId) : DriveResource(driveId) {
    companion object {
        const val MIME_TYPE = "application/vnd.google-apps.folder"
    }
}

/** The resource id is the path relative to the Drive folder; toString gives it, as the download link needs. */
class DriveId(val resourceId: String) : Parcelable {
    /**
     * DriveId has no equals or hashCode here, so two DriveIds for the same path compare unequal.
     * The real DriveId compares equal by its id.
     */
    fun asDriveFile() = DriveFile(this)
    override fun toString() = resourceId
    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(resourceId)

    companion object {
        @JvmField val CREATOR = object : Parcelable.Creator<DriveId> {
            override fun createFromParcel(source: Parcel) = DriveId(source.readString()!!)
            override fun newArray(size: Int) = arrayOfNulls<DriveId>(size)
        }
    }
}

class DriveContents internal constructor(val driveId: DriveId, val inputStream: InputStream)

/** A file's webContentLink is the Drive download URL for its id; folders have none. Description is never set here. */
class Metadata internal constructor(val driveId: DriveId, @get:JvmName("title") val title: String, val mimeType: String, val isStarred: Boolean) {
    val description: String? = null
    val webContentLink = if (mimeType == DriveFolder.MIME_TYPE) null else "https://docs.google.com/uc?id=$driveId&export=download"
    fun getTitle() = title
}

class MetadataBuffer internal constructor(private val items: List<Metadata>) : Iterable<Metadata> {
    val count get() = items.size
    operator fun get(index: Int) = items[index]
    override fun iterator() = items.iterator()
    /** The real buffer frees its data here; this one holds only a list. */
    fun release() {}
}

class MetadataChangeSet private constructor(val title: String?, val mimeType: String?, val starred: Boolean?) {
    class Builder {
        private var title: String? = null
        private var mimeType: String? = null
        private var starred: Boolean? = null
        fun setTitle(title: String) = apply { this.title = title }
        fun setMimeType(mimeType: String) = apply { this.mimeType = mimeType }
        fun setStarred(starred: Boolean) = apply { this.starred = starred }
        fun build() = MetadataChangeSet(title, mimeType, starred)
    }
}
