/*
 * A serializable user record in which createdAt may be absent and defaults to null, while the
 * other fields are required.
 */
package com.pelmelor.eminenglish.data

import kotlinx.serialization.Serializable

@Serializable
data class AuthUser(
    val id: String,
    val username: String,
    val role: String,
    val createdAt: String? = null
)
