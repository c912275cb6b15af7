/*
 * Binds a grade and unit into a no-argument callback for onOpenUnit.
 */
package com.pelmelor.eminenglish.ui

import com.pelmelor.eminenglish.data.WordGrade
import com.pelmelor.eminenglish.data.WordUnit

private class OpenUnitAction(
    private val onOpenUnit: (String, String) -> Unit,
    private val grade: WordGrade,
    private val unit: WordUnit,
) : () -> Unit {
    override fun invoke() {
        // Grade id goes first, unit id second.
        onOpenUnit(grade.id, unit.id)
    }
}
