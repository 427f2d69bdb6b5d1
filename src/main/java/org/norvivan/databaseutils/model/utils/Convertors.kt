package org.norvivan.databaseutils.model.utils

import kotlin.reflect.full.memberProperties
import org.json.JSONObject

object Convertors {
    /**
     * Function to extract the member properties of an object and convert them to a JSON-like string
     */
    private fun <T : Any> T.toRecordString(): String {
        val strRecord = StringBuilder()
        strRecord.append("{")
        val propertiesT = this::class.memberProperties
        val lastElem = propertiesT.size - 1
        var count = 0
        for (prop in propertiesT) {
            // The payload is written as is, every other value is quoted
            if (prop.name == "payload") {
                // The payload is inserted unquoted, so it must already be valid JSON text for the
                // record to parse. Every other value is quoted and escaped via its string form.
                strRecord.append("\"${prop.name}\":${prop.call(this)}")
            } else {
                strRecord.append("\"${prop.name}\":${JSONObject.quote(prop.call(this).toString())}")
            }
            // A comma follows every property but the last. With 3 properties lastElem is 2, so
            // commas follow the first two. No properties gives "{}".
            if (count < lastElem) {//not the last element
                strRecord.append(",")
            }
            count += 1
        }
        strRecord.append("}")
        return strRecord.toString()
    }

    /**
     * Function to convert a list of elements of type T to an ArrayList of String
     */
    fun <T : Any> List<T>.toArrayListOfStrings(): ArrayList<String> {
        val list = ArrayList<String>()
        for (e in this) {
            // List order is kept, one record string per element.
            val strElement = e.toRecordString()
            list.add(strElement)
        }
        return list
    }
}
