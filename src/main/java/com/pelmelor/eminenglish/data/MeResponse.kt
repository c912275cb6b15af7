/*
 * Serializable response that wraps a single AuthUser under the user property.
 */
package com.pelmelor.eminenglish.data

import kotlinx.serialization.Serializable

@Serializable
data class MeResponse(
    val user: AuthUser,
)
