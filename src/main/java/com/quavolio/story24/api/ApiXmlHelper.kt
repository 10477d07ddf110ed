/*
 * Wraps blocking HTTP calls that upload a file as multipart form data, fetch JSON, follow
 * redirects by hand while carrying cookies, and parse XML responses into DOM documents. The
 * network methods open their own connections and do not share state, except through the JVM-wide
 * follow-redirects flag that two of them switch off. Most failures are caught and turned into an
 * empty string or null rather than thrown. Only httpRedirect throws. nodeListToMap and
 * makeTextContents then flatten a parsed node list into a lowercase-keyed map of text values.
 */
package com.quavolio.story24.api

import android.util.Log
import com.quavolio.story24.const_.Constants
import org.json.JSONObject
import org.w3c.dom.Document
import org.w3c.dom.Node
import org.w3c.dom.NodeList
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import java.util.HashMap
import java.util.Locale
import javax.xml.parsers.DocumentBuilderFactory

/**
 * Stateless singleton, and every method blocks on network I/O, so callers must run it off the main
 * thread.
 */
object ApiXmlHelper {

    /**
     * Returns the response body lines joined without line breaks. It returns an empty string when
     * the status is not 200 or any step throws.
     */
    fun SaveUploadFile(url: String, src: String): String {
        var reString = StringBuilder()

        try {
            val myURL = URL(url)

            val conn = myURL.openConnection() as HttpURLConnection
            conn.requestMethod = "POST"
            conn.useCaches = false
            conn.doInput = true
            conn.doOutput = true

            val MULTIPART_BOUNDARY = "-------------------------acebdf13572468"
            conn.setRequestProperty(
                "Content-Type",
                "multipart/form-data; boundary=$MULTIPART_BOUNDARY"
            )

            // The multipart body is written by hand in order: delimiter line, part headers, blank
            // line, raw file bytes, CRLF, closing delimiter.
            val contentBody = BufferedOutputStream(
                conn.outputStream
            )

            contentBody.write(
                "---------------------------acebdf13572468\r\n".toByteArray()
            )
            // The filename sent is the whole src path as given, not just its last segment.
            contentBody.write(
                String.format(
                    "Content-Disposition: form-data; name=\"txtFileName\"; filename=\"%s\"\r\n",
                    src
                ).toByteArray()
            )
            // Declares JPEG whatever the file actually contains.
            contentBody.write(
                "Content-Type: image/jpeg\r\n\r\n".toByteArray()
            )

            //파일
            var bis: BufferedInputStream? = null
            val sourceFile: File = File(src)
            // If the file is missing, the part body stays empty but the request is still sent and
            // the server's reply is still returned.
            if (sourceFile.exists()) {
                try {
                    bis = BufferedInputStream(FileInputStream(sourceFile))

                    val byteBuffer = ByteArray(1024) // 버퍼
                    var bytesRead = -1 // 읽은 바이트수
                    // Copies in chunks of up to 1024 bytes; bytesRead holds how many bytes of the
                    // buffer are valid in each pass.
                    while (bis.read(byteBuffer).also { bytesRead = it } != -1) {
                        contentBody.write(byteBuffer, 0, bytesRead)
                    }
                } finally {
                    if (bis != null) {
                        try {
                            bis!!.close()
                        } catch (e: Exception) {
                        }
                    }
                }
            }

            contentBody.write("\r\n".toByteArray())
            contentBody.write(
                "---------------------------acebdf13572468--\r\n".toByteArray()
            )

            // Flush is needed before reading responseCode so every buffered byte reaches the
            // connection before the reply is awaited.
            contentBody.flush()
            //get result
            if (conn.responseCode == HttpURLConnection.HTTP_OK) {
                val br = BufferedReader(
                    InputStreamReader(
                        conn.inputStream
                    )
                )
                var tempStr: String? = null
                while ((br.readLine().also { tempStr = it }) != null) {
                    reString.append(tempStr)
                }
                contentBody.close()
                br.close()
            }
            conn.disconnect()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return reString.toString()
    }

    /**
     * Sends a GET when postData is null and a form-encoded POST otherwise, with cookie as the raw
     * Cookie header. It returns null on a non-200 status, an I/O error or a body that is not a
     * JSON object.
     */
    fun getJSONObject(
        strUrl: String,
        cookie: String?,
        postData: String?
    ): JSONObject? {
        var wr: OutputStreamWriter? = null
        var reader: BufferedReader? = null
        try {
            val url = URL(strUrl)
            val conn = url.openConnection() as HttpURLConnection
            if (cookie != null) {
                conn.setRequestProperty("cookie", cookie)
            }
            if (postData != null) {
                conn.doOutput = true
                conn.doInput = true
                conn.requestMethod = "POST"
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
                // Uses the platform default charset for the body, so postData must already be
                // URL-encoded text.
                wr = OutputStreamWriter(conn.outputStream)

                wr.write(postData)
                wr.flush()
            }
            //get result
            if (conn.responseCode == HttpURLConnection.HTTP_OK) {
                val sb = StringBuilder()
                reader = BufferedReader(InputStreamReader(conn.inputStream))
                var strJson: String? = null
                while ((reader.readLine().also { strJson = it }) != null) {
                    sb.append(strJson)
                }
                reader.close()
                // Lines are concatenated without separators, which is harmless for JSON since
                // newlines are only whitespace there.
                return JSONObject(sb.toString())
            }
        } catch (e: Exception) {
            Log.e(Constants.LOGTAG, e.message)
        } finally {
            try {
                wr?.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        return null
    }

    fun getHtml(strUrl: String): String? {
        try {
            var conn: HttpURLConnection? = null
            // This is a static setting, so it also turns off automatic redirects for every
            // HttpURLConnection created later in the process; httpRedirect then handles 301 and
            // 302 itself.
            HttpURLConnection.setFollowRedirects(false) // no redirect allow
            val url = URL(strUrl)
            conn = url.openConnection() as HttpURLConnection

            // Any exception from httpRedirect, including non-200 codes, ends here as null.
            return httpRedirect(conn)
        } catch (ex: Exception) {
            Log.e(Constants.LOGTAG, ex.toString())
        }

        return null
    }

    /**
     * Recursive: each 301 or 302 opens a new connection to Location and calls itself until a 200
     * body is read. Any other status throws, and there is no limit on the number of hops.
     */
    @Throws(Exception::class)
    fun httpRedirect(connection: HttpURLConnection?): String {
        if (connection == null) {
            throw (NullPointerException("connetion is null"))
        }
        connection.useCaches = false
        val httpResposeCode = connection.responseCode

        if (httpResposeCode == HttpURLConnection.HTTP_MOVED_PERM || httpResposeCode == HttpURLConnection.HTTP_MOVED_TEMP) {
            val redirectLocation: String?
            var cookie: String
            val cookie_sb = StringBuilder()

            val headerFields = connection.headerFields

            if (headerFields.containsKey("Set-Cookie")) {
                val cookies = headerFields["Set-Cookie"]
                // Walks Set-Cookie values from last to first, so the joined header lists them in
                // reverse order of arrival.
                for (index in (0..cookies!!.size - 1).reversed()) {
                    val spcookie = cookies[index]
                    // Keeps the text up to and including the first semicolon, e.g. "sid=ab12;
                    // Path=/" becomes "sid=ab12;". A value with no semicolon is appended whole.
                    if (spcookie.indexOf(";") > -1) {
                        cookie = spcookie.substring(
                            0,
                            spcookie.indexOf(";") + 1
                        ) // 쿠키값만 추출 (path, expire date 등 뺌)
                        cookie_sb.append(cookie)
                    } else {
                        cookie_sb.append(spcookie)
                    }
                }
                cookie = cookie_sb.toString()
            } else {
                cookie = ""
            }

            if (headerFields.containsKey("Location")) {
                val locationEntry = headerFields["Location"]
                redirectLocation = locationEntry?.get(0)
                // Resolving against the current URL lets a relative Location such as "/next" work.
                // Only cookies from this response are forwarded, not those from earlier hops.
                val conn = URL(connection.url, redirectLocation).openConnection() as HttpURLConnection
                conn.setRequestProperty("cookie", cookie)
                return httpRedirect(conn)
            } else {
                throw Exception("redirect Location not exist") // redirect시 꼭 response header에 Location값이있다. 그러므로 null은 에러상황
            }
        } else if (httpResposeCode != HttpURLConnection.HTTP_OK) { // not redirect && response code is not 200 -> error
            throw (Exception("httpResposeCode : $httpResposeCode"))
        } else { // response OK
            val br = BufferedReader(InputStreamReader(connection.inputStream))
            val contents = StringBuilder()
            var line: String? = null
            while ((br.readLine().also { line = it }) != null) {
                contents.append(line)
            }
            br.close()
            return contents.toString()
        }
    }

    /**
     * Parses the body straight into a DOM without checking the status code. A connection or parse
     * failure prints the trace and returns null.
     */
    fun getDocument(strUrl: String): Document? {
        try {
            val url = URL(strUrl)
            val connection = url.openConnection()
            val docBuilderFactory = DocumentBuilderFactory.newInstance()
            val documentBuilder = docBuilderFactory.newDocumentBuilder()
            return documentBuilder.parse(connection.getInputStream())
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }

    /**
     * POSTs strPostData as XML and parses the reply. It returns null when writing fails, when
     * getInputStream throws for an error status, or when the reply is not well-formed XML.
     */
    fun getDocumentByPost(strUrl: String, strPostData: String): Document? {
        var doc: Document? = null
        var wr: OutputStreamWriter? = null
        try {
            val url = URL(strUrl)
            val conn = url.openConnection() as HttpURLConnection
            conn.doInput = true
            conn.doOutput = true
            conn.useCaches = false
            HttpURLConnection.setFollowRedirects(false)
            conn.requestMethod = "POST"
            conn.setRequestProperty("Content-Type", "application/xml")
            conn.setRequestProperty("User-Agent", "Android")
            // connect() sends nothing yet, and opening outputStream after it is still allowed
            // because doOutput was set beforehand.
            conn.connect()

            wr = OutputStreamWriter(conn.outputStream)
            wr.write(strPostData)
            wr.flush()

            val docBuilderFactory = DocumentBuilderFactory.newInstance()
            val documentBuilder = docBuilderFactory.newDocumentBuilder()

            doc = documentBuilder.parse(conn.getInputStream())
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                wr?.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return doc
    }

    /**
     * Builds a map from lowercased node name to text, e.g. <Title>Hi</Title> gives "title" to
     * "Hi". A later node with the same name overwrites an earlier one. A null or empty list gives
     * null, but a list whose nodes are all skipped gives an empty map.
     */
    fun nodeListToMap(nodeList: NodeList?): HashMap<String, String>? {
        if (nodeList == null || nodeList.length == 0) {
            return null
        }

        val hmReturnMap = HashMap<String, String>()
        val iNodeLen = nodeList.length
        for (iNode in 0 until iNodeLen) {
            // when node name is null, it has not contents
            if (nodeList.item(iNode).nodeName != null && nodeList.item(iNode).firstChild != null) {
                val value = makeTextContents(nodeList.item(iNode))
                if (value != null) {
                    // Lowercasing uses the device locale, so keys can differ under locales with
                    // special casing rules.
                    hmReturnMap[nodeList.item(iNode).nodeName.lowercase(Locale.getDefault())] =
                        value
                }
            }
        }
        return hmReturnMap
    }

    /**
     * With one child it returns that child's nodeValue, which is null for an element child and
     * makes the caller skip the node.
     */
    private fun makeTextContents(nValue: Node?): String? {
        if (nValue == null) {
            return null
        }

        val nvlReturnValue = nValue.childNodes
        if (nvlReturnValue == null || nvlReturnValue.length == 0) {
            return ""
        }

        if (nvlReturnValue.length == 1) {
            return nValue.firstChild!!.nodeValue
        }

        val strBuffer = StringBuilder()
        val nCValueLen = nvlReturnValue.length
        // Only direct text children count, e.g. <a>x<b>y</b>z</a> yields "xz". CDATA sections have
        // their own node type, so they are dropped here too.
        for (iCValue in 0 until nCValueLen) {
            if (nvlReturnValue.item(iCValue).nodeType == Node.TEXT_NODE) {
                strBuffer.append(nvlReturnValue.item(iCValue).nodeValue)
            }
        }
        return strBuffer.toString()
    }
}
