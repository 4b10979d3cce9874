/*
 * Holds a title and an auth string, which the init block stores from the constructor.
 */
package com.wellanor.leo.flashvideoplayer.Model

class PlayerVideo(t : String ,a : String) {
    var title : String? = null
    var auth : String? = null
    init {
        title = t
        auth = a
    }
}
