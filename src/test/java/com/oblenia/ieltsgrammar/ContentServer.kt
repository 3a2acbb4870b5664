package com.oblenia.ieltsgrammar

import android.content.Context
import android.net.Uri
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress

/**
 * Serves stubs/content, the content server's stand-in, on the loopback port that R.string.config_url
 * names, as the app's host would have it running.
 */
object ContentServer {
    /** Bodies served in place of a file's; a null body answers 500. */
    val overrides = mutableMapOf<String, String?>()
    /** The paths answered so far. */
    val served: MutableSet<String> = java.util.concurrent.ConcurrentHashMap.newKeySet()
    private var server: HttpServer? = null

    fun start(context: Context) {
        if (server != null) return
        val port = Uri.parse(context.getString(R.string.config_url)).port
        server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
            createContext("/") { exchange ->
                val path = exchange.requestURI.path
                val file = File("stubs/content$path")
                val body = if (path in overrides) overrides[path]?.toByteArray() else file.takeIf { it.isFile }?.readBytes()
                exchange.sendResponseHeaders(if (body == null) 500 else 200, body?.size?.toLong() ?: -1)
                body?.let { exchange.responseBody.write(it) }
                exchange.close()
                served += path
            }
            start()
        }
    }

    fun file(name: String) = File("stubs/content/$name").readText()
}
