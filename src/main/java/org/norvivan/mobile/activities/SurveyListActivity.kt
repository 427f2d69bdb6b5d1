/*
 * Fetches the participant's survey list from the server and shows each survey's name in a list,
 * and tapping an entry opens that survey in WebviewActivity. onCreate reads the stored auth value
 * on an IO thread, posts to the list endpoint, then parses the "surveys" array and "userid" from
 * the reply. The adapter and click listener are attached only after that request returns. Back
 * presses start MainActivity instead of the default back behaviour.
 */
package org.norvivan.mobile.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import dagger.hilt.android.AndroidEntryPoint
import edu.uci.calit2.antmonitor.lib.util.NetworkRequests
import java.net.URL
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import org.norvivan.databaseutils.repository.MainRepository
import org.norvivan.mobile.R
import org.norvivan.mobile.utils.ConstantValues

@AndroidEntryPoint(AppCompatActivity::class)
class SurveyListActivity : Hilt_SurveyListActivity() {
    @Inject
    lateinit var repository: MainRepository

    /**
     * Serves rows straight from the JSON array, so each element must be a JSONObject with a "name"
     * key.
     */
    class MyAdapter(surveys: JSONArray, context: Context) : BaseAdapter() {

        val surveys = surveys
        val context: Context = context

        override fun getCount(): Int {
            return this.surveys.length()
        }

        override fun getItem(position: Int): Any {
            return this.surveys.get(position)
        }

        /**
         * Every row reports id 0, so the click listener looks surveys up by position instead.
         */
        override fun getItemId(position: Int): Long {
            return 0
        }

        override fun getView(
            position: Int,
            convertView: View?,
            container: ViewGroup
        ): View {
            // A recycled row is reused as is, and a one-line text layout is inflated only when the
            // list has none to offer.
            val view = convertView ?: LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, container, false)
            val survey = getItem(position) as JSONObject
            view.findViewById<TextView>(android.R.id.text1).text = survey.get("name").toString()

            return view
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_survey_list)
        val clientVersion = "2.0.0"
        lifecycleScope.launch {
            // A missing login value becomes an empty string and is still sent as auth.
            val auth = withContext(Dispatchers.IO) { repository.getLoggedIn("auth") } ?: ""
            // The body is empty. The request blocks until the reply, so it runs on an IO thread
            // and the list is shown once it returns.
            val response = withContext(Dispatchers.IO) {
                NetworkRequests.postRequest(
                    URL("${ConstantValues.SLAG_ENDPOINT}/surveys/list"),
                    "",
                    clientVersion,
                    auth = auth
                )
            }
            var surveys: JSONArray = JSONArray()
            var userid = ""
            // A "-1" reply or one containing "Error code" counts as a failure, which leaves an
            // empty list (count 0) and an empty userid.
            if (response != "-1" && !response.contains("Error code")) {
                val json = JSONObject(response)
                // A successful reply must hold a "surveys" array and a "userid" string.
                surveys = json.get("surveys") as JSONArray
                userid = json.get("userid") as String
            }
            val listView: ListView = findViewById(R.id.list_view)
            val adapter: MyAdapter = MyAdapter(surveys, this@SurveyListActivity)
            listView.adapter = adapter

            val activity: Activity = this@SurveyListActivity
            listView.setOnItemClickListener { adapterView, view, i, l ->
                val survey = adapter.getItem(i) as JSONObject
                val intent: Intent = Intent(activity, WebviewActivity::class.java)
                // Together these flags clear the current task before WebviewActivity starts.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                val surveyId = survey.get("id") as String
                // As on the VPN screen: the survey gets the participant and survey ids, and
                // WebviewActivity reports the completion with "surveyID".
                val surveyUrl = "${survey.get("link")}?userid=$userid&surveyid=$surveyId"
                val newIntent = intent.putExtra("url", surveyUrl)
                newIntent.putExtra("isSurvey", true).putExtra("surveyID", surveyId)
                activity.startActivity(newIntent)
            }
        }

        val returnIntent = Intent(this, MainActivity::class.java)

        // The callback is enabled from the start, so back always opens MainActivity and never
        // finishes this screen itself.
        val newCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                startActivity(returnIntent)
            }
        }
        onBackPressedDispatcher.addCallback(this, newCallback)    }


}
