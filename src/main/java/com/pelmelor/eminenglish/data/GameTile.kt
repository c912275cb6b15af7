/*
 * A tile carries a TileKind and a matched flag, and each new tile gets a random UUID id.
 */
package com.pelmelor.eminenglish.data

import java.util.UUID

data class GameTile(
    val id: String = UUID.randomUUID().toString(),
    val kind: TileKind,
    val isMatched: Boolean = false,
)
