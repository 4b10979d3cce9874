/*
 * Holds a video's string id, file name, download URL, storage node name and Float size; each field
 * stays null until Create assigns all five.
 */
package com.wellanor.leo.flashvideoplayer.Model

class VideoInFirebase {
    var id : String? = null
    var nameFile : String? = null
    var urlDowload : String? = null
    var nodeStogre : String? = null
    var sizeFile : Float? = null

    fun Create(ID : String, name : String,url : String, node : String, size : Float)
    {
        id = ID
        nameFile = name
        urlDowload = url
        nodeStogre = node
        sizeFile = size
    }
}
