/*
 * Pairs a video file's name with its path, both set by the constructor.
 */
package com.wellanor.leo.flashvideoplayer.Model

public class FileVideoPlayList(name : String ,path : String)
{
    var nameFile : String? = name
    var pathFile : String? = path
}
