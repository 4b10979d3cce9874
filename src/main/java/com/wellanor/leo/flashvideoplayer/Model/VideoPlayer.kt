package com.wellanor.leo.flashvideoplayer.Model

/**
 * Quản lý đường dẫn play list video
 */
class VideoPlayer {

    /**
     * No create method; all three fields start null and are set directly.
     */
    var ID : Int? = null
    var path : String? = null
    var ID_PLAY_LIST : Int? = null

}
