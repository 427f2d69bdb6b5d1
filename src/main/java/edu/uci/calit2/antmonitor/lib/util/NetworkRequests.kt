/*
 * Sends HTTP POST and GET requests and hands back one string that holds the response body, a
 * redirect target, a small JSON object or an error text. postRequest and getRequest block their
 * caller while doWork runs on a coroutine dispatcher, and doWork makes the request itself. A
 * socket timeout makes doWork call itself again with one fewer retry. A 403 answer to a POST that
 * carries a repository makes doWork get a new token through refreshToken and send the request
 * again with it. The new token is then written to the repository in the background.
 */
package edu.uci.calit2.antmonitor.lib.util

import java.io.BufferedOutputStream
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.CookieHandler
import java.net.CookieManager
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.SocketTimeoutException
import java.net.URL
import java.nio.charset.Charset
import java.util.Locale
import java.util.zip.GZIPOutputStream

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

import org.json.JSONException
import org.json.JSONObject
import org.norvivan.databaseutils.repository.MainRepository

/**
 * Holds no state of its own, though each doWork call installs a new process-wide default
 * CookieHandler.
 */
object NetworkRequests {
    val TAG = "NetworkRequest"

    //send a post request
    fun postRequest(url: URL, data: String, clientVersion: String, retries: Int = 3,
                    srParams: String? = "", auth: String? = "", compress: Boolean = false,
                    slagEndpoint: String? = "", repository: MainRepository? = null): String =
        runBlocking {
            // runBlocking holds the calling thread until doWork finishes on the IO dispatcher, so
            // this call blocks its caller. (On Default, whose threads are as many as the cores, a
            // token refresh nested in two requests at once starved the pool on a two-core phone.)
            val request = async(Dispatchers.IO) {
                // srParams goes in as the Cookie header value, and a null argument becomes "",
                // which doWork treats as absent.
                doWork(url, data, retries, clientVersion, "POST", srParams ?: "", auth ?: "", compress, slagEndpoint ?: "", repository)
            }
            request.await()
        }

    /**
     * Passes no repository, so a 403 answer is returned as an error string and never triggers a
     * token refresh.
     */
    @Throws(InterruptedException::class)
    fun getRequest(url: URL, data: String, clientVersion: String, retries: Int = 3): String =
        runBlocking {
            val request = async(Dispatchers.Default) {
                doWork(url, data, retries, clientVersion,"GET", db = null)
            }
            request.await()
        }

    /**
     * Returns the body lines joined together, the Location of an empty 302, a JSON object holding
     * "authorization" or "autologin", an "Error code: ..." string, or "-1". With retries = 3,
     * repeated timeouts run attempts at 3, 2, 1 and 0, and the call at -1 returns the timeout
     * error.
     */
    fun doWork(url: URL,
               data: String,
               retries: Int,
               clientVersion: String,
               method: String,
               cookie: String = "",
               auth: String = "",
               compress: Boolean = false,
               slagEndpoint: String = "",
               db: MainRepository?
    ): String {
        // retries counts the attempts after the first: past them, return a time out error
        if (retries < 0) return "Error code: timeout"

        //lambda for retrying with the same method
        val retry = { doWork(url, data, retries - 1, clientVersion, method, cookie, auth, compress,
            slagEndpoint, db) }

        try {
            // Replacing the default handler on every call drops cookies stored by earlier
            // requests, so the only cookie the server sees is the one passed in.
            val urlConnection = url.openConnection() as HttpURLConnection

            //Cookie manager
            CookieHandler.setDefault(CookieManager())

            //set methode
            urlConnection.requestMethod = method

            if (method == "POST") {
                //set doOutput to true for post request
                urlConnection.doOutput = true
            }
            // Only connecting is limited, to one second, and no read timeout is set here.
            urlConnection.connectTimeout = 1000
            // Redirects are not followed, so a 302 reaches the success branch and its Location
            // header can be returned.
            urlConnection.instanceFollowRedirects = false

            //set auth
            if (auth != "") {
                urlConnection.setRequestProperty("Authorization", auth)
            }

            //set cookie
            if (cookie != "") {
                urlConnection.setRequestProperty("Cookie", cookie)
            }

            //add properties to header
            urlConnection.setRequestProperty("Language-Preference", Locale.getDefault().language)
            urlConnection.setRequestProperty("client_type", "bumblebee")
            urlConnection.setRequestProperty("client_version", clientVersion)
            urlConnection.setRequestProperty("http.keepAlive", "false")

            //only write data if there is any
            if (data != "") {
                urlConnection.setRequestProperty("Content-Type", "application/json")
                if (compress) {
                    //compress
                    urlConnection.setChunkedStreamingMode(1024)
                    urlConnection.setRequestProperty("Content-Encoding", "gzip")
                    urlConnection.setRequestProperty("Expect", "100-continue")
                    val zipStream = GZIPOutputStream(urlConnection.outputStream)
                    val msgBinary = data.toByteArray(Charset.forName("UTF-8"))
                    zipStream.write(msgBinary)
                    zipStream.close()
                } else {
                    //write data
                    val outputStream = BufferedOutputStream(urlConnection.outputStream)
                    val msgBinary = data.toByteArray(Charset.forName("UTF-8"))
                    outputStream.write(msgBinary)
                    outputStream.close()
                }
            }

            val buffer = StringBuffer()

            // Reading responseCode sends the request and waits for the status. Both 200 and 302
            // count as success.
            if (urlConnection.responseCode == 200 || urlConnection.responseCode == 302) {
                val responseBuffer = BufferedReader(InputStreamReader(urlConnection.inputStream))
                // readLine removes line breaks, so a body of "{" + newline + "}" comes back as
                // "{}".
                responseBuffer.use { reader ->
                    var inputLine = reader.readLine()
                    while (inputLine != null) {
                        buffer.append(inputLine)
                        inputLine = reader.readLine()
                    }
                }

                //a redirect without body: return redirect url
                if (urlConnection.responseCode == 302 && buffer.toString() == "") {
                    urlConnection.disconnect()
                    return urlConnection.getHeaderField("Location")
                }

                //var to contain authorization
                val auth = urlConnection.getHeaderField("Authorization")

                if (auth != null) {
                    // The body must parse as a JSON object. Otherwise the JSONException falls to
                    // the generic catch and the call returns "-1".
                    val jo = JSONObject(buffer.toString())
                    jo.put("authorization", auth)
                    urlConnection.disconnect()
                    return jo.toString()
                }

                //get cookies
                val cookie = urlConnection.getHeaderField("Set-cookie")

                if(cookie != null){
                    // The body is dropped here and the whole Set-Cookie value comes back as
                    // {"autologin": value}.
                    if(cookie.contains("autologin")){
                        val jo = JSONObject()
                        jo.put("autologin", cookie)
                        urlConnection.disconnect()
                        return jo.toString()
                    }
                }

                urlConnection.disconnect()
                return buffer.toString()
            } else {
                val httpErrorBuffer = StringBuffer()
                // an error without a body has no error stream
                val errorBuffer = urlConnection.errorStream?.let { BufferedReader(InputStreamReader(it)) }
                errorBuffer?.use { reader ->
                    var inputLine = reader.readLine()
                    while (inputLine != null) {
                        httpErrorBuffer.append(inputLine)
                        inputLine = reader.readLine()
                    }
                }

                urlConnection.disconnect()

                // A new token is fetched only for a 403 on a URL other than the consent check, and
                // only when a repository was given. The request is then sent again as an
                // uncompressed POST with that token. Each further 403 refreshes again until
                // retries drop below zero and the timeout error comes back.
                if(urlConnection.responseCode == 403){
                    if(!url.toString().contains("/consent/2/check")) {
                        if(db != null) {
                            val token = refreshToken(slagEndpoint, auth, clientVersion, db)
                            if (token != null) return postRequest(
                                url, data, clientVersion, retries - 1,
                                cookie, token, false, slagEndpoint, db
                            )
                        }
                    }
                }

                // A 404 "Not Found" with no error body gives "Error code: 404 with reason: Not
                // Found and payload: ".
                return String.format(
                    "Error code: %s with reason: %s and payload: %s",
                    urlConnection.responseCode.toString(), urlConnection.responseMessage,
                    httpErrorBuffer.toString()
                )
            }

        } catch (e: SocketTimeoutException) {
            //retry if it timed out
            return retry()
        } catch (e: Exception) {
            // Any other failure, such as a bad JSON body or an I/O error, is reported as "-1",
            // which refreshToken checks for.
            return "-1"
        }
    }

    /**
     * method to refresh the slag authentication token, returns null if it fails
     */
    private fun refreshToken(slagEndpoint: String, auth: String, clientVersion: String, db: MainRepository): String? {
        // The refresh sends an empty body, so no Content-Type is set. The token is read from the
        // "authorization" field that doWork adds when the answer has an Authorization header.
        try {
            // no repository: a refused refresh must not start another refresh
            val response = postRequest(URL(slagEndpoint + "/auth/2/refresh"), "",
                clientVersion, 3, "", auth, false,
                slagEndpoint, null)

            // Every error string from doWork contains "Error", which covers both HTTP failures and
            // exhausted retries.
            if(response.contains("Error") || response == "-1") return null

            val authorization = JSONObject(response).get("authorization") as String

            // The write is not awaited, so the token is returned before it is stored.
            insertTokenToDatabase(authorization, db)

            return authorization
        } catch (ex: MalformedURLException) {
            return null
        } catch (ex: JSONException) {
            return null
        }
    }

    private fun insertTokenToDatabase(token: String, db: MainRepository){
        // Each call creates a new scope on the IO dispatcher, and the caller does not wait for the
        // launched job.
        CoroutineScope(Dispatchers.IO).launch {
            db.updateToken(token)
        }
    }
}
