/*
 * Holds one play list's ID, title and list-of-files string; Create sets those three and leaves
 * sumVideo at its starting 0.
 */
package com.wellanor.leo.flashvideoplayer.Model

/**
 * Lưu danh sách Play List Video
 */
class PlayListVideo {

    var ID : Int? = null
    var List_File : String? = null
    var title : String? = null
    var sumVideo : Int? = 0

    fun Create(id : Int, list : String, ti : String)
    {
        ID = id
        title = ti
        List_File = list
    }

}
