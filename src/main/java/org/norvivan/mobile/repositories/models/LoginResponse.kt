/*
 * Holds the decoded login reply; login emits its success flag.
 */
package org.norvivan.mobile.repositories.models

import kotlinx.serialization.Serializable

@Serializable
data class LoginResponse(
    val success: Boolean,
)
