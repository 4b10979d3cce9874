package com.wellanor.leo.flashvideoplayer.Fragment

import android.support.v4.app.Fragment

/**
 * Created by ActivityDetailUser and kept there; it has no view of its own.
 */
class FragmentDetailPlayer : Fragment()
