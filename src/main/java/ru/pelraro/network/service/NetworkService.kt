/*
 * Describes one HTTP exchange behind an abstraction: setters fill in URL, method, headers, body,
 * timeouts, redirect handling and fixed-length streaming, then connect or execute sends it, and
 * the response code, headers, encoding and input stream are read back. Every call that touches the
 * connection itself is declared to throw IOException, so callers must handle it. Helpers derive a
 * body's content length and content type before it is set.
 */
package ru.pelraro.network.service

import java.io.IOException
import java.io.InputStream
import ru.pelraro.network.requestbody.BaseRequestBody
import ru.pelraro.network.requestbody.RequestBody

interface NetworkService {

    fun setFixedLengthStreamingMode(contentLength: Long)

    fun setUrl(url: String)

    fun addHeader(key: String, value: String)

    fun setRequestBody(body: BaseRequestBody)

    fun setMethod(method: RequestMethod)

    fun setFollowRedirects(setFollowRedirects: Boolean)

    fun getContentLength(body: RequestBody): Long

    fun getUrl(): String

    fun getHeader(key: String): String?

    fun setReadTimeout(timeoutMillis: Int)

    fun setHeader(key: String, value: String)

    fun disconnect()

    @Throws(IOException::class)
    fun connect()

    /**
     * Sets the connect timeout in milliseconds.
     */
    fun setConnectTimeout(timeoutMillis: Int)

    @Throws(IOException::class)
    fun openInputStream(): InputStream

    fun getContentEncoding(): String

    @Throws(IOException::class)
    fun getResponseCode(): Int

    /**
     * Response headers, each name mapped to all of its values.
     */
    val headers: Map<String, List<String>>

    @Throws(IOException::class)
    fun execute()

    /**
     * Headers as actually sent, for comparison with the response headers map.
     */
    fun getSentRequestHeaders(): Map<String, List<String>>

    /**
     * Header name and value pair produced by resolveContentType.
     */
    data class ContentType(val name: String, val value: String)

    enum class RequestMethod {
        // Only these three methods can be set.
        GET, PUT, POST
    }

    fun resolveContentType(body: RequestBody): ContentType
}
