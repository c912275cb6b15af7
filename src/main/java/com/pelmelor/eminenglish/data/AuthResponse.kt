/*
 * A serializable auth reply in which token and user are required, while ok defaults to null.
 */
package com.pelmelor.eminenglish.data

import kotlinx.serialization.Serializable

@Serializable
data class AuthResponse(
    val ok: Boolean? = null,
    val token: String,
    val user: AuthUser
)
