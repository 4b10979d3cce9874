package com.wellanor.leo.flashvideoplayer

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Toast

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.FirebaseAuth

class ActivityResetPass : AppCompatActivity(){

    var btnChangPass: Button? = null
    var txtEmail: EditText? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reset_pass)

        txtEmail = findViewById<EditText>(R.id.email)
        btnChangPass = findViewById<Button>(R.id.reset)

        btnChangPass!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The text is read at click time, so edits made after onCreate are sent, and an
                // empty field goes to Firebase as is.
                resetPass(txtEmail!!.text.toString())
            }
        })
    }

    fun resetPass(email :String):Unit{
        FirebaseAuth.getInstance().sendPasswordResetEmail((email)).addOnCompleteListener(object : OnCompleteListener<Void>{
            override fun onComplete(task: Task<Void>) {
                // onComplete runs after the request finishes; success means the reset email
                // request succeeded, and nothing here changes the password itself.
                if (task.isSuccessful){
                    var toast = Toast.makeText(this@ActivityResetPass.getApplicationContext(), "Đổi mật khẩu thành công", Toast.LENGTH_SHORT)
                    toast.show()
                }
                else{
                    var toast = Toast.makeText(this@ActivityResetPass.getApplicationContext(), "Đổi mật khẩu thất bại", Toast.LENGTH_SHORT)
                    toast.show()
                }
            }
        })
    }
}
