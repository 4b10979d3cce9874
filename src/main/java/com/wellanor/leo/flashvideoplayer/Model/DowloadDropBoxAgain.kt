/*
 * Holds a Dropbox client with a file's size, path and revision; the init block stores each
 * constructor argument unchanged, nulls included.
 */
package com.wellanor.leo.flashvideoplayer.Model

import com.dropbox.core.v2.DbxClientV2

class DowloadDropBoxAgain(dbx: DbxClientV2?, si : Long?, path : String?, re : String?) {
    var dbxClient : DbxClientV2? = null
    var size : Long? = null
    var pathLower : String? = null
    var rev : String? = null
    init {
        dbxClient = dbx
        size = si
        pathLower = path
        rev = re
    }
}
