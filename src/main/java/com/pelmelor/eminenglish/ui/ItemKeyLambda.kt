/*
 * Maps an index to the key function's result for that item in items.
 */
package com.pelmelor.eminenglish.ui

private class ItemKeyLambda(private val key: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
