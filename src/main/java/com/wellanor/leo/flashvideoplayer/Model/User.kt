/*
 * Holds an email, a password and first and last names, all null until Create sets all four at
 * once.
 */
package com.wellanor.leo.flashvideoplayer.Model

/**
 * Lưu thông tin tài khoản người dùng
 */
class User {

    var email : String? = null
    var password : String? = null
    var firstName : String? = null
    var lastName : String? = null

    fun Create(ema : String, pass : String, first : String, last : String)
    {
        email = ema
        password = pass
        firstName = first
        lastName = last
    }

}
