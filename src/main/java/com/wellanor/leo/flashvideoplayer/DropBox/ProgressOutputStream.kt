/*
 * Wraps another OutputStream, forwarding every write to it and then reporting the running byte
 * count with the expected total to a Listener. The count is updated only after the wrapped write
 * returns, so a write that throws is not counted.
 */
package com.wellanor.leo.flashvideoplayer.DropBox

import java.io.IOException
import java.io.OutputStream

class ProgressOutputStream : OutputStream {
    var underlying: OutputStream? = null
    var totalSize: Long? = null
    var listener: Listener?
    var completed: Long? = 0

    constructor(total: Long, under: OutputStream, lis: Listener) {
        this.totalSize = total
        this.underlying = under
        this.listener = lis
    }

    @Throws(IOException::class)
    override fun write(b: Int) {
        underlying!!.write(b)
        track(1)
    }

    @Throws(IOException::class)
    override fun write(data: ByteArray) {
        underlying!!.write(data)
        track((data.size).toLong())
    }

    @Throws(IOException::class)
    override fun write(data: ByteArray, off: Int, len: Int) {
        underlying!!.write(data, off, len)
        track(len.toLong())
    }

    /**
     * Adds len to completed and reports it. With totalSize 1000, writes of 400 then 600 report
     * 400/1000, then 1000/1000.
     */
    fun track(len: Long) {
        completed = completed!! + len
        listener!!.progress(completed!!, totalSize!!)
    }

    interface Listener {
        fun progress(completed: Long, totalSize: Long)
    }
}
