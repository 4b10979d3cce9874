/*
 * Lets the user confirm a download's file name and target folder, and streams a download to local
 * storage while recording its progress. onCreate wires the views: cancel clears the shared paths
 * and finishes, while done refuses a name that already exists and otherwise sets the shared
 * dowloading flag and finishes. The folder chooser is opened from this screen, and onResume shows
 * the last segment of pathSave when the screen returns. dowloadFile runs on its own thread. It
 * adds a history row, copies the body in 8192-byte chunks, and after each chunk pushes the
 * percentage to the handler, SQLite and Firebase.
 */
package com.wellanor.leo.flashvideoplayer

import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.support.v7.app.AppCompatActivity
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.wellanor.leo.flashvideoplayer.Fragment.FragmentFile
import com.wellanor.leo.flashvideoplayer.Fragment.FragmentProgress
import com.wellanor.leo.flashvideoplayer.Model.DowloadProcess
import com.wellanor.leo.flashvideoplayer.SQLiteDataBase.DataHistoryDowload

import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class ActivityDowload : AppCompatActivity() {
    var editName: EditText? = null
    var txtName: TextView? = null
    var txtLinkLocal: TextView? = null
    var layoutChooseLink: FrameLayout? = null
    var dowloadHistory: DataHistoryDowload? = null
    var cancelDow: TextView? = null
    var doneDow: TextView? = null
    var database: FirebaseDatabase? = null
    var refren: DatabaseReference? = null
    var mAuth: FirebaseAuth? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dowload)
        nameFile = intent.getStringExtra("namefile")
        editName = findViewById(R.id.name_file)
        txtName = findViewById(R.id.name_file_folder)
        txtLinkLocal = findViewById(R.id.folder)
        layoutChooseLink = findViewById(R.id.choose)
        cancelDow = findViewById(R.id.cancel_dowload)
        doneDow = findViewById(R.id.done_dowload)
        mAuth = FirebaseAuth.getInstance()
        database = FirebaseDatabase.getInstance()
        refren = database!!.getReference("Dowload")
        dowloadHistory = DataHistoryDowload(applicationContext)
        cancelDow!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Clearing both paths makes them equal and empty, so the next onResume shows the
                // default "Files" label.
                pathChoose = ""
                pathSave = ""
                if (ActivityListBackup.urlDowload != null)
                    ActivityListBackup.urlDowload = null
                finish()
            }
        })
        doneDow!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // checkName is true when a file already sits at the chosen folder and name, so the
                // user must change one of them.
                if (checkName()) {
                    Toast.makeText(applicationContext, "This video is exists , please choose new name or other folder", Toast.LENGTH_SHORT).show()
                } else {
                    dowloading = true
                    finish()
                }
            }
        })
        editName!!.setText(nameFile)
        txtName!!.text = "/$nameFile.mp4"
        editName!!.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // After any edit, nameFile holds a leading "/" and no ".mp4", unlike the initial
                // value from the intent extra.
                txtName!!.text = "/" + editName!!.text
                nameFile = txtName!!.text.toString()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable?) {

            }
        })
        // Nothing comes back from this activity directly; onResume compares pathSave with
        // pathChoose to see whether the folder changed.
        layoutChooseLink!!.setOnClickListener {
            val intent = Intent(applicationContext, ActivityListFileChoose::class.java)
            startActivity(intent)
        }
    }

    fun checkName(): Boolean {
        // The path is the storage root, then nameFolderRoot, pathSave, "/" and nameFile, with no
        // extension added; an empty pathSave checks directly under nameFolderRoot.
        val f = File(Environment.getExternalStorageDirectory().toString() + FragmentFile.nameFolderRoot + pathSave + "/" + nameFile)
        Log.d("FILE", Environment.getExternalStorageDirectory().toString() + FragmentFile.nameFolderRoot + pathSave + "/" + nameFile)
        return f.exists()
    }

    /**
     * The next ID is the last history entry's ID plus one, or 0 for an empty history; a last ID of
     * 7 gives 8.
     */
    fun setID(): Int {
        var history: ArrayList<DowloadProcess>? = ArrayList()
        history = dowloadHistory!!.allHistoryDowload
        if (history == null || history.size == 0)
            return 0
        else
            return history[history.size - 1].ID!! + 1

    }

    override fun onResume() {
        super.onResume()
        // pathChoose remembers the last shown pathSave, so the label is only recomputed on change;
        // "/Movies/Clips" shows "Clips".
        if (pathSave != pathChoose) {
            pathChoose = pathSave
            val duongdanthumuc = pathSave!!.substring(pathSave!!.lastIndexOf("/") + 1)
            txtLinkLocal!!.text = duongdanthumuc
        } else if (pathSave == "") {
            pathChoose = pathSave
            txtLinkLocal!!.text = "Files"
        }

    }

    /**
     * Back does nothing here, so the screen closes only through cancel or done.
     */
    override fun onBackPressed() {

    }


    //download
    fun dowloadFile(dowload: DowloadProcess) {
        Toast.makeText(applicationContext, "Dowloading...", Toast.LENGTH_SHORT).show()
        // execute() blocks until the server answers, so the whole transfer runs off the calling
        // thread.
        val t = Thread(object : Runnable {
            override fun run() {
                val client = OkHttpClient()
                val request = Request.Builder()
                        .url(dowload.linkDowload)
                        .build()
                var response: Response? = null
                var output: FileOutputStream? = null
                try {
                    response = client.newCall(request).execute()
                    // When the server gives no length, contentLength is -1, so size is stored as
                    // -1 and the percentage below comes out negative.
                    val file_size = response.body()!!.contentLength().toFloat()
                    dowload.size = file_size.toInt()
                    // The row is added before the status check, so a failed response still gets a
                    // history entry, later marked "fail".
                    dowloadHistory?.addHisstory(dowload)
                    // An error status such as 404 goes to the fail path below instead of saving its body.
                    if (!response.isSuccessful) { response.close(); throw IOException("HTTP " + response.code()) }
                    val source = BufferedInputStream(response.body()!!.byteStream())
                    output = FileOutputStream(dowload.linkLocal)
                    val data = ByteArray(8192)
                    var total = 0f
                    var count = source.read(data)
                    while (count != -1) {
                        total += count.toFloat()
                        output.write(data, 0, count)
                        // For example, 4096 bytes received of 16384 gives 25.
                        val process = (total / file_size * 100).toInt()
                        dowload.pro = process
                        dowload.analyzeDowload = process.toString()
                        // Message 0 is sent after every chunk; a null hander skips it.
                        dowload.hander?.sendEmptyMessage(0)
                        dowloadHistory?.updateHistory(dowload)
                        // Each chunk overwrites the value under Dowload/<uid>/<ID> with the
                        // current percentage.
                        refren!!.child(mAuth!!.uid.toString()).child(dowload.ID.toString()).setValue(dowload.pro)
                        count = source.read(data)
                    }
                    dowload.status = "success"
                    dowload.analyzeDowload = " "
                    // Success is recorded before the streams are closed, so a failure while
                    // closing goes to the catch and replaces it with "fail".
                    dowloadHistory?.updateStatusSucess(dowload)

                    output.flush()
                    output.close()
                    response.body()!!.close()
                    source.close()

                } catch (e: IOException) {
                    e.printStackTrace()
                    // The status is written with updateStatus rather than updateHistory.
                    dowload.status = "fail"
                    dowloadHistory?.updateStatus(dowload)
                } finally {
                    // Also closes them when a read or write failed; a second close does nothing.
                    output?.close()
                    response?.close()
                }

            }
        })
        t.start()


    }


    fun getElement(id: Int): DowloadProcess? {
        // This is a linear scan of the shared list that returns the first entry with a matching
        // ID; it throws if listDowload is null.
        for (dowload in FragmentProgress.listDowload!!) {
            if (dowload.ID != null && dowload.ID == id)
                return dowload
        }
        return null
    }

    /**
     * These fields live in the companion object, so their values outlive any single instance of
     * this screen.
     */
    companion object {
        var nameFile: String? = null
        var dowloading: Boolean = false
        var pathSave: String? = ""
        var pathChoose: String? = ""
    }


}
