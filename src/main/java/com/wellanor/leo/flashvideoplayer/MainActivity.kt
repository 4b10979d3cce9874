package com.wellanor.leo.flashvideoplayer

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.Button
import android.widget.Toast
import android.widget.Toolbar

import com.google.firebase.auth.FirebaseAuth

class MainActivity : AppCompatActivity() {
    var btnLogin: Button? = null
    var btnCreate: Button? = null
    var toobar: Toolbar? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        btnLogin = findViewById(R.id.login)
        btnCreate = findViewById(R.id.create_acc)
        toobar = findViewById(R.id.activity_my_toolbar)


        val mAuth = FirebaseAuth.getInstance()
        // This activity is not finished after startActivity, so it stays beneath
        // ActivityDetailUser in the back stack.
        if (mAuth.currentUser != null){
            val intent: Intent = Intent(getApplicationContext(), ActivityDetailUser::class.java)
            startActivity(intent)
        }

        btnLogin!!.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // The user is looked up again on each tap rather than reusing the onCreate check,
                // because sign-in state can change while this screen stays open, for example after
                // coming back from ActivityLogin.
                val mAuth = FirebaseAuth.getInstance()
                if (mAuth.currentUser != null){
                    var toast = Toast.makeText(getApplicationContext(), "Login thành công", Toast.LENGTH_LONG)
                    toast.show()
                    val intent: Intent = Intent(getApplicationContext(), ActivityDetailUser::class.java)
                    startActivity(intent)
                }
                else{
                    val intent: Intent = Intent(getApplicationContext(), ActivityLogin::class.java)
                    startActivity(intent)
                }

            }
        })

        btnCreate!!.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                val intent:Intent = Intent(getApplicationContext(), ActivityCreateAcc::class.java)
                startActivity(intent)
            }
        })
    }

    // Back button is ignored on this screen
    override fun onBackPressed() {
    }
}
