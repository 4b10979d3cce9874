/*
 * Registers a new account from a form with email, password, first name and last name. The button
 * handler sets the "User" database reference, then createNewUser checks the fields, creates the
 * Firebase Auth account and writes a profile object for that account. Every failure ends in a
 * toast and nothing else. The view fields and refren are shared state, set in onCreate and in the
 * click handler before any completion callback reads them.
 */
package com.wellanor.leo.flashvideoplayer

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.wellanor.leo.flashvideoplayer.Model.User
import com.wellanor.leo.flashvideoplayer.Model.UserPort
import java.util.regex.Pattern

class ActivityCreateAcc : AppCompatActivity() {//tạo tài khoản
    var txtEmail : EditText? = null
    var txtPassword : EditText? = null
    var txtFirstName : EditText? = null
    var txtLastName: EditText? = null
    var btnCreate: Button? = null
    private var mAuth: FirebaseAuth? = null
    var database: FirebaseDatabase? = null
    var refren: DatabaseReference? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_acc)

        txtEmail = findViewById(R.id.email)
        txtPassword = findViewById(R.id.password)
        txtFirstName = findViewById(R.id.first_name)
        txtLastName = findViewById(R.id.last_name)
        btnCreate = findViewById(R.id.create_acc)

        mAuth = FirebaseAuth.getInstance()//lấy tài khoản mặc định

        // The handler reads the field text at tap time, so each tap checks and submits the current
        // input.
        btnCreate!!.setOnClickListener {
            val newUser = User()
            newUser.Create(txtEmail!!.text.toString(),txtPassword!!.text.toString(),txtFirstName!!.text.toString(),txtLastName!!.text.toString())
            database = FirebaseDatabase.getInstance()//khai báo đối tượng để lấy tham chiếu đến cơ sở dữ liệu
            // refren has to be set before createNewUser runs, because the write callback
            // dereferences it with !!.
            refren = database!!.getReference("User")

            createNewUser(txtEmail!!.text.toString(), txtPassword!!.text.toString()) }
    }

    private fun createNewUser(email: String, password: String) {

        // Checks run in the order email, password, names, and only the first failure gets a toast.
        // For example, a bad email together with a 5-character password shows only the email
        // message. A password of 6 characters passes.
        if (!isEmailValid(txtEmail!!.text.toString()) || txtPassword!!.text.toString().length < 6 || txtFirstName!!.text.toString().equals("") || txtLastName!!.text.toString().equals("")) {

            if (!isEmailValid(txtEmail!!.text.toString())) {
                Toast.makeText(applicationContext, "Please enter gmail correctly", Toast.LENGTH_SHORT).show()
            } else if (txtPassword!!.text.toString().length < 6) {
                Toast.makeText(applicationContext, "Password is too short", Toast.LENGTH_SHORT).show()
            } else if (txtFirstName!!.text.toString().equals("") || txtLastName!!.text.toString().equals("")) {
                Toast.makeText(applicationContext, "Must not be empty First Name and Last Name", Toast.LENGTH_SHORT).show()
            }

        } else {
            // Passing this scopes the listener to the activity, so the result is delivered on the
            // main thread while the screen is active.
            mAuth!!.createUserWithEmailAndPassword(email, password)
            .addOnCompleteListener(this) { task ->

                if (task.isSuccessful) {
                    val useradd = UserPort()
                    useradd.Create(txtFirstName!!.text.toString(),txtLastName!!.text.toString()," ")
                    // The profile is stored under User/<uid>. The app moves to the detail screen
                    // only after this write succeeds. A write error shows "registration failed".
                    refren!!.child(mAuth!!.uid.toString()).setValue(useradd) { databaseError, databaseReference ->
                            if (databaseError == null) {//không bị lỗi
                            Toast.makeText(applicationContext, "successful registration", Toast.LENGTH_SHORT).show()
                            val intent = Intent(applicationContext, ActivityDetailUser::class.java)
                            startActivity(intent)//chuyển sang trang thông tin người dùng
                        } else Toast.makeText(applicationContext, "registration failed", Toast.LENGTH_SHORT).show()}
                } else Toast.makeText(applicationContext, "registration failed", Toast.LENGTH_SHORT).show()
            }
        }
    }


    fun isEmailValid(email: String): Boolean {//kiểm tra định dạng email đúng chưa
        val expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$"
        val pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE)
        val matcher = pattern.matcher(email)
        return matcher.matches()
    }

    companion object

}
