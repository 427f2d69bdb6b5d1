/*
 * Posts login and install requests to paths under ConstantValues.SLAG_ENDPOINT, each with a fixed
 * client type and version. login wraps the call in a cold Flow that emits the decoded success
 * flag, or false for error responses, unparsable bodies or exceptions. sendInstall returns the raw
 * response string.
 */
package org.norvivan.mobile.repositories

import edu.uci.calit2.antmonitor.lib.util.NetworkRequests
import java.net.URL
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonPrimitive
import org.norvivan.mobile.repositories.models.LoginResponse
import org.norvivan.mobile.utils.ConstantValues

class NetworkRepository {
    fun login(mail: String, srParams: String): Flow<Boolean> = flow {
        val response = NetworkRequests.postRequest(
            URL("${ConstantValues.SLAG_ENDPOINT}/auth/3/submit_email"),
            "{\"email\":${JsonPrimitive(mail)}, \"client_type\":\"bumblebee\", \"client_version\":\"2.0.0\"}",
            "2.0.0",
            srParams = srParams
        )

        // These responses count as failure without parsing.
        if (response == "-1" || response.contains("Error code") || response == "") {
            emit(false)
            return@flow
        }

        try {
            val out = Json.decodeFromString<LoginResponse>(response)
            emit(out.success)
        } catch (e: Exception) {
            emit(false)
        }
    }.catch {
        emit(false)
    }

    fun sendInstall(srParams: String): String =
        NetworkRequests.postRequest(
            URL("${ConstantValues.SLAG_ENDPOINT}/auth/2/install"),
            "{\"client_type\":\"bumblebee\", \"client_version\":\"2.0.0\"}",
            "2.0.0",
            srParams = srParams,
        )
}
