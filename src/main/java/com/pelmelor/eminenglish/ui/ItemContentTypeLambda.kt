/*
 * Turns a per-item content-type function into one that takes an index into items.
 */
package com.pelmelor.eminenglish.ui

private class ItemContentTypeLambda(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
