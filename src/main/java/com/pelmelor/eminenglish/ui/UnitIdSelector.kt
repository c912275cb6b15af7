/*
 * Function object that maps a WordUnit to its id string.
 */
package com.pelmelor.eminenglish.ui

import com.pelmelor.eminenglish.data.WordUnit

private object UnitIdSelector : (WordUnit) -> String {
    override fun invoke(unit: WordUnit): String = unit.id
}
