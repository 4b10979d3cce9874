/*
 * Holds first and last names with a download link, all null until Create sets all three.
 */
package com.wellanor.leo.flashvideoplayer.Model

class UserPort {
    var firstName : String? = null
    var lastName : String? = null
    var linkDowload : String? = null
    fun Create(first : String, last : String, link : String)
    {
        firstName = first
        lastName = last
        linkDowload = link
    }
}
