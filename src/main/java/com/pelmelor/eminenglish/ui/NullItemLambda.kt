/*
 * A shared function that ignores its item and always returns null.
 */
package com.pelmelor.eminenglish.ui

internal object NullItemLambda : (Any) -> Nothing? {
    override fun invoke(item: Any): Nothing? = null
}
