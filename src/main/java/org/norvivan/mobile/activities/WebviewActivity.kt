/*
 * Shows a consent or survey page in a WebView and moves on once the page's HTML contains the
 * end-of-survey marker. onCreate reads the url and isSurvey extras and sets up the WebView and its
 * downloads. For a consent link it also reports the url to the server and pulls the consent value
 * out of it, then it loads the page. A background thread hands a check to checkEndOfSurvey on the
 * main thread each second. On a match a survey is reported complete before returning to
 * MainActivity, while a consent link opens ConsentDoneActivity with its consent value; the back
 * key and the toolbar close item both lead to goBack's confirmation dialog.
 */
package org.norvivan.mobile.activities

import android.app.AlertDialog
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.webkit.DownloadListener
import android.webkit.MimeTypeMap
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope

import com.google.android.material.appbar.MaterialToolbar

import dagger.hilt.android.AndroidEntryPoint

import edu.uci.calit2.antmonitor.lib.util.NetworkRequests

import java.net.URL

import javax.inject.Inject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.norvivan.databaseutils.repository.MainRepository
import org.norvivan.mobile.R
import org.norvivan.mobile.utils.ConstantValues

@AndroidEntryPoint(AppCompatActivity::class)
class WebviewActivity:Hilt_WebviewActivity() {
    private lateinit var webView: WebView
    private lateinit var sharedPref: SharedPreferences

    /**
     * Set only for consent links and read only on the non-survey branch of checkEndOfSurvey, so
     * the survey path never reads it uninitialized.
     */
    private lateinit var consent:String
    /**
     * Comes from the "isSurvey" extra and decides, once the marker is found, between reporting a
     * completed survey and opening ConsentDoneActivity.
     */
    private var isSurvey: Boolean = false

    private val TAG="WebView"
    @Inject
    lateinit var repository: MainRepository
    /**
     * Written on the main thread by the JavaScript callback and read by the polling loop, so once
     * it is true the loop exits after its current sleep.
     */
    var endOfSurvey:Boolean = false

    // Polls the loaded page once a second until the end-of-survey marker shows up
    private val checkEndThread = Thread {
        Log.d(TAG,"Starting thread" )
        while (!endOfSurvey) {
            try {

                // WebView calls belong on its own thread, so the polling thread only posts the
                // check and then waits.
                webView.post( {

                    lifecycleScope.launch(Dispatchers.Main) {checkEndOfSurvey(webView)} }
                )
                Thread.sleep(1000)
            } catch (e: InterruptedException) {
                Log.d(TAG,"Thread is interrupted" )
                // Interrupting the thread (the close dialog and onDestroy do) ends the polling
                // even before the marker is found.
                break
            }
        }

    }

    /**
     * Returns the flag as it stands when called: evaluateJavascript reports back later, so a match
     * from this call shows only in later calls and in the loop condition. A null webView just
     * returns the current flag.
     */
    suspend fun checkEndOfSurvey(webView: WebView?): Boolean {
        if (webView!=null) {
            webView.evaluateJavascript(
                "document.documentElement.outerHTML"
            ) { s ->
                Log.d(TAG, "Checking for end of survey...")
                var html = s.replace("\\u003C", "<")
                if (html.contains("EndOfSurvey")) {
                    endOfSurvey = true
                    Log.d(TAG, "We found the end of survey")
                    if (isSurvey){

                        var auth = ""

                        // A missing "surveyID" extra ends up in the request body as the text null.
                        val surveyID = this.intent.getStringExtra("surveyID")
                        // The stored auth token is read on an IO thread, and the post and
                        // navigation wait for that job through invokeOnCompletion. With no token
                        // stored nothing happens and the page stays open.
                        lifecycleScope.launch(Dispatchers.IO) {
                            auth = repository.getLoggedIn("auth")?:""
                            }.invokeOnCompletion {
                            if (auth != "") {
                                val resp = NetworkRequests.postRequest(
                                    URL(ConstantValues.SLAG_ENDPOINT + "/surveys/complete"),
                                    """{"surveyid": "$surveyID"}""",
                                    "2.0.0", 0, null, auth, false, null, null
                                )
                                var newIntent =
                                    Intent(this, MainActivity::class.java)
                                // A reply of "-1" or any reply containing "Error" still returns to
                                // MainActivity, but with a showError extra holding the
                                // server-unavailable text.
                                if (resp == "-1" || resp.contains("Error")) {
                                    newIntent.putExtra(
                                        "showError",
                                        getString(R.string.server_unavailable)
                                    )
                                }
                                startActivity(newIntent)
                                finish()
                            }
                            }
                    }

                    else {
                        val newIntent = Intent(this, ConsentDoneActivity::class.java)
                        newIntent.putExtra("consent", consent)
                        startActivity(newIntent)
                        finish()
                    }
                }
            }
        }
        return endOfSurvey
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sharedPref=this.getSharedPreferences(resources.getString(R.string.shared_fname), Context.MODE_PRIVATE)

        // The cast throws if the "url" extra is missing, so every caller has to supply it.
        var url = this.intent.getStringExtra("url") as String
        isSurvey = this.intent.getBooleanExtra("isSurvey",false)
        Log.d(TAG,"Is this a survey link? " + isSurvey)

        Log.d(TAG,"This is the URL " + url)
        setContentView(R.layout.activity_webview)


        webView = findViewById(R.id.webview)

        // JavaScript is needed both by the pages themselves and by evaluateJavascript in
        // checkEndOfSurvey.
        webView.settings.javaScriptEnabled = true
        // Both overloads return false, so every link opens inside this WebView.
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(
                webView: WebView,
                webResourceRequest: WebResourceRequest
            ): Boolean {
                return false
            }
            @Deprecated("Deprecated in Java") // for older API
            override fun shouldOverrideUrlLoading(webView: WebView, url: String): Boolean {
                return false
            }
        }
        // Started only after webView is assigned, because each poll posts to it.
        checkEndThread.start()
        webView.setDownloadListener (DownloadListener {
            downloadUrl, userAgent, _, mimeType, _  ->

            val segments = Uri.parse(downloadUrl).path?.split("/")

            // The last path segment becomes the file name. For example, a path ending in
            // /files/report with MIME type application/pdf has no dot, so the file is saved as
            // report.pdf.
            var fileName = segments?.get(segments.size-1)
            if (fileName!= null) {
                if (!fileName.contains(".")) {
                    val extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType)
                    if (extension != null)
                        fileName += ".$extension"
                }
            }

            val request = DownloadManager.Request(Uri.parse(downloadUrl))
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName)
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)

            // Sends the WebView's user agent with the download request.
            request.addRequestHeader("User-Agent", userAgent)

            val downloadManager = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            downloadManager.enqueue(request)

        })
        // Consent links are reported to the server with the stored sr_params cookie, on an IO
        // thread (the request blocks until the reply) while the page loads.
        if (!isSurvey) {
            // The stored sr_params value is sent as a cookie, and a missing preference gives an
            // empty value.
            var sr_cookie = "sr_params=" + sharedPref.getString("sr_params", "")
            lifecycleScope.launch(Dispatchers.IO) {
                NetworkRequests.postRequest(
                    URL(ConstantValues.SLAG_ENDPOINT + "/auth/2/consent"),
                    """{"url":"$url","client_type":"bumblebee", "client_version":"52"}""",
                    "2.0.0",
                    0, sr_cookie, null, false, null, null
                )
            }
            try {
                // a consent link without "c" fails the cast and takes the fallback below; a page
                // without a query (the menu's FAQ and help pages) carries no consent
                if (Uri.parse(url).query != null) consent = Uri.parse(url).getQueryParameter("c") as String
            } catch (e: Exception) {
                try {
                    // Falls back to the value of the second query parameter, e.g. "?a=1&s=xyz"
                    // gives "xyz"; if that also fails the URL is rejected.
                    consent = url.split("?")?.get(1)?.split("&")?.get(1)?.split("=")?.get(1) as String
                } catch (e: Exception) {
                    throw (WrongURLException("Could not open url $url"))

                }
            }

        }
                // Loaded only after the consent value has been parsed, so a consent link that
                // fails both parses throws before anything is shown.
                webView.loadUrl(url)


        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // Back first walks the WebView's own history and asks to close only when there is
                // none left.
                if (webView.canGoBack()){
                    webView.goBack()
                }
                else
                    goBack()
            }
        }
        )


    }

    override fun onStart() {
        super.onStart()
        // The listener is set again on each start. The close item opens the same confirmation as
        // the back key.
        var topAppBar = findViewById<MaterialToolbar>(R.id.webviewAppBar)
        topAppBar
            .setOnMenuItemClickListener { menuItem ->
                when (menuItem.itemId) {
                    R.id.close -> {
                        goBack()
                        return@setOnMenuItemClickListener true
                    }
                }
                return@setOnMenuItemClickListener false
            }

    }

    override fun onDestroy() {
        // the polling belongs to this screen's WebView; a recreated screen polls its own
        checkEndThread.interrupt()
        super.onDestroy()
    }

    /**
     * Thrown from onCreate when a consent link yields no consent value by either parse.
     */
    class WrongURLException(message:String) : Exception(message)

    fun goBack(){
        /**
         * Yes stops the polling and returns to MainActivity, while No or cancelling just dismisses
         * the dialog and keeps the page.
         */
        val alertDialog = AlertDialog.Builder(this)
            .setTitle(getString(R.string.webview))
            .setMessage(getString(R.string.close_webview))
            .setNegativeButton(R.string.no) { dialog, _ -> dialog.dismiss() }
            .setPositiveButton(
                R.string.yes
            ) { _, _ ->
                checkEndThread.interrupt()
                val intent = Intent(this, MainActivity::class.java)
                startActivity(intent)
                finish()
            }
            .setOnCancelListener { dialog -> dialog.dismiss() }.create()
        alertDialog.show()
    }



}
