/*
 * Signs the user in with email and password through Firebase Authentication. The login button is
 * disabled while a request is pending, and every outcome enables it again. On success
 * ActivityDetailUser is opened, and on failure a toast is shown. A separate link opens
 * ActivityResetPass.
 */
package com.wellanor.leo.flashvideoplayer

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FirebaseAuth
import com.wellanor.leo.flashvideoplayer.Model.User

class ActivityLogin : AppCompatActivity() {
    var txtEmail:EditText?=null//email
    var txtPassword:EditText?=null//pass
    var btnLogin:Button?=null
    var linearLayoutReset: LinearLayout? =null
    var mAuth: FirebaseAuth? =null

    var listUser:ArrayList<User>?=null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        txtEmail=findViewById(R.id.email)
        txtPassword=findViewById(R.id.password)
        btnLogin=findViewById(R.id.login)
        linearLayoutReset=findViewById(R.id.reset_pass)
        listUser= ArrayList()

        mAuth = FirebaseAuth.getInstance()
        linearLayoutReset!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val  intent=Intent(applicationContext,ActivityResetPass::class.java)
                startActivity(intent)
            }
        })

        btnLogin!!.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
             // Disabling the button blocks a second sign-in request while one is still in
             // progress.
             btnLogin!!.isEnabled = false
                Login(txtEmail!!.text.toString(),txtPassword!!.text.toString())
            }
        })
    }


    fun Login(email:String, password:String){
        try {
            mAuth!!.signInWithEmailAndPassword(email, password)
                .addOnCompleteListener(this, object : OnCompleteListener<AuthResult> {
                    override fun onComplete(task: Task<AuthResult>) {
                        // A failed task covers both wrong credentials and network errors. Each
                        // gets the same toast.
                        if (!task.isSuccessful) {
                            //code for login error
                            btnLogin!!.isEnabled = true
                            Toast.makeText(applicationContext,"Login Fail",Toast.LENGTH_LONG).show()

                        } else {
                            //all good .. go to next activity
                            btnLogin!!.isEnabled = true
                            // The login screen is not finished, so it stays on the back stack
                            // beneath the detail screen.
                            var intent=Intent(applicationContext,ActivityDetailUser::class.java)
                            startActivity(intent)



                        }
                    }
                })
        }catch (e:Exception){
            // Handles exceptions thrown while the request is being started, such as those caused
            // by empty fields. Errors that happen later arrive through the failed task instead.
            btnLogin!!.isEnabled = true
            Toast.makeText(applicationContext,"Please enter email and password ",Toast.LENGTH_LONG).show()

        }



    }
}
