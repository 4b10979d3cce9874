package com.wellanor.leo.flashvideoplayer.Model

import android.os.Handler

import com.dropbox.core.v2.DbxClientV2
import com.dropbox.core.v2.files.FileMetadata
import com.wellanor.leo.flashvideoplayer.DropBox.DowloadFileProgressTask

/**
 * Lưu tiến trình dowload file
 */
class DowloadProcess {

    var ID : Int? = null //id xác định được file
    var nameFile : String? = null //tên file
    var linkLocal : String? = null // link lưu video đã dowload trên thư mục local
    var linkDowload : String? = null //đường dẫn dowload file
    var status : String? = null // trạng thái tiến trình
    /**
     * Non-null and starts at 0, unlike size, which stays null until set.
     */
    var pro : Int = 0 // tiến trình
    var size : Int? = null // kích thước video
    var dowloadPrgress : DowloadFileProgressTask? = null
    var thread : Thread? = null
    var checkPauseAndResum : Boolean? = null
    var dbxClientV2 : DbxClientV2? = null ;
    var pathLower:String? = null
    var fileMeta : FileMetadata? = null
    var analyzeDowload : String? = ""
    /**
     * A string flag, "true" by default, rather than a Boolean.
     */
    var isDropBox : String = "true"
    var hander : Handler? = null

    /**
     * Sets only ID, name, paths and status; progress, thread, client, handler and file metadata
     * keep their defaults until assigned separately.
     */
    fun Create(id : Int?, name : String?, local : String?,link : String?, sta : String?)
    {
        ID = id
        nameFile = name
        linkLocal = local
        linkDowload = link
        status = sta
    }
}
