// Stand-in for the Dropbox API servers and Google Drive's download host: one HTTPS server on 127.0.0.1:443
// serving a local folder in each API's own form, for the names that the test run's hosts file points at it
// (api.dropboxapi.com and content.dropboxapi.com: list_folder, download, get_thumbnail; docs.google.com:
// uc?id=<path in the folder>&export=download). Its certificate is the test JVM's javax.net.ssl.keyStore.
package local.servers

import okhttp3.HttpUrl
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.json.JSONArray
import org.json.JSONObject
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import java.time.Instant
import java.util.logging.Level
import java.util.logging.Logger
import javax.imageio.ImageIO
import javax.net.ssl.SSLContext

object CloudServers {
    @Volatile private var root = File(".")
    private val quiet = Logger.getLogger(MockWebServer::class.java.name).apply { level = Level.WARNING }
    private val server by lazy {
        MockWebServer().apply {
            useHttps(SSLContext.getDefault().socketFactory, false)
            setProtocolNegotiationEnabled(false) // HTTP/1.1, whose Host header names the service asked
            setDispatcher(object : Dispatcher() {
                override fun dispatch(request: RecordedRequest) = answer(request)
            })
            start(InetAddress.getByName("127.0.0.1"), 443)
        }
    }

    /** Serves folder from now on; the first call starts the server. */
    fun serve(folder: File) {
        root = folder
        server
    }

    private fun answer(r: RecordedRequest): MockResponse {
        val host = r.getHeader("Host")
        val path = r.path.substringBefore('?')
        if (host == "docs.google.com" && path == "/uc") {
            val f = find(HttpUrl.get("https://h" + r.path).queryParameter("id") ?: "")
            return if (f != null && f.isFile) MockResponse().setBody(Buffer().write(f.readBytes())) else MockResponse().setResponseCode(404)
        }
        // RPC calls take their argument as the JSON body, content calls in the Dropbox-API-Arg header.
        val arg = JSONObject(if (host == "content.dropboxapi.com") r.getHeader("Dropbox-API-Arg") else r.body.readUtf8())
        val f = find(arg.getString("path")) ?: return error("path", "not_found")
        // list_folder returns every entry at once with has_more false and ignores recursive, so
        // list_folder/continue is never needed; only these three routes are answered, any other
        // getting a 404.
        return when (path) {
            "/2/files/list_folder" -> if (!f.isDirectory) error("path", "not_folder") else MockResponse()
                .setHeader("Content-Type", "application/json")
                .setBody(JSONObject().put("entries", JSONArray(f.listFiles()!!.sortedBy { it.name }.map { metadata(it) }))
                    .put("cursor", "list:" + arg.getString("path")).put("has_more", false).toString())
            "/2/files/download" -> if (!f.isFile) error("path", "not_file") else content(f, f.readBytes())
            "/2/files/get_thumbnail" -> {
                // Any file ImageIO can read gets a thumbnail, whatever its extension, whereas
                // Dropbox only makes them for certain image file types.
                val image = (if (f.isFile) ImageIO.read(f) else null) ?: return error("unsupported_image")
                val (w, h) = Regex("\\d+").findAll(arg.optString("size", "w64h64")).map { it.value.toDouble() }.toList()
                val scale = minOf(w / image.width, h / image.height, 1.0)
                val thumb = BufferedImage(maxOf(1, (image.width * scale).toInt()), maxOf(1, (image.height * scale).toInt()), BufferedImage.TYPE_INT_RGB)
                thumb.createGraphics().drawImage(image, 0, 0, thumb.width, thumb.height, null)
                content(f, ByteArrayOutputStream().also { ImageIO.write(thumb, arg.optString("format", "jpeg"), it) }.toByteArray())
            }
            else -> MockResponse().setResponseCode(404)
        }
    }

    /** Case-insensitive, as Dropbox paths are; only names listed in a folder are followed, so no path leaves root. */
    private fun find(path: String) = path.split('/').filter { it.isNotEmpty() }
        .fold(root as File?) { dir, name -> dir?.listFiles()?.firstOrNull { it.name.equals(name, true) } }

    private fun metadata(f: File): JSONObject {
        val display = "/" + f.relativeTo(root).invariantSeparatorsPath
        val m = JSONObject().put(".tag", if (f.isDirectory) "folder" else "file").put("name", f.name)
            .put("id", "id:" + display.lowercase()).put("path_lower", display.lowercase()).put("path_display", display)
        // Unlike Dropbox, file metadata here carries no content_hash, and rev is just the
        // modification time in milliseconds as hex.
        if (f.isFile) {
            val time = Instant.ofEpochSecond(f.lastModified() / 1000).toString()
            m.put("client_modified", time).put("server_modified", time).put("rev", "%016x".format(f.lastModified())).put("size", f.length())
        }
        return m
    }

    /** The bytes, with the file's metadata in the Dropbox-API-Result header (non-ASCII escaped, as Dropbox does). */
    private fun content(f: File, bytes: ByteArray) = MockResponse()
        .setHeader("Dropbox-API-Result", metadata(f).toString().replace(Regex("[^ -~]")) { "\\u%04x".format(it.value[0].code) })
        .setHeader("Content-Type", "application/octet-stream").setBody(Buffer().write(bytes))

    /** A 409 with the route's error union, e.g. error("path", "not_found") is {".tag":"path","path":{".tag":"not_found"}}. */
    private fun error(vararg tags: String) = MockResponse().setResponseCode(409).setHeader("Content-Type", "application/json")
        .setBody(JSONObject().put("error_summary", tags.joinToString("/") + "/")
            .put("error", tags.foldRight(null as JSONObject?) { t, inner -> JSONObject().put(".tag", t).put(t, inner) }).toString())
}
