package org.norvivan.mobile.utils

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import org.json.JSONArray
import org.json.JSONObject

/**
 * An adapter class that is used to display the names of a list of surveys.
 */
class SurveyAdapter(private val surveys: JSONArray, val context: Context) : BaseAdapter() {

    override fun getCount(): Int {
        return surveys.length()
    }

    override fun getItem(position: Int): Any {
        return surveys.get(position)
    }

    override fun getView(position: Int, convertView: View?, container: ViewGroup): View {
        // Reuses the recycled row when the list supplies one instead of inflating a new view.
        val view: View = convertView ?: LayoutInflater.from(context).inflate(
            android.R.layout.simple_list_item_1,
            container, false)
        // Every array element must be a JSONObject; anything else throws ClassCastException here.
        val survey: JSONObject = getItem(position) as JSONObject
        // A survey without a "name" key makes get throw JSONException.
        view.findViewById<TextView>(android.R.id.text1).text = survey.get("name").toString()
        return view
    }

    override fun getItemId(position: Int): Long {
        return 0
    }
}
