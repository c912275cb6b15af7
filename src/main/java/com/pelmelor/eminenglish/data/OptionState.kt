/*
 * Lists the four display states an answer option can take.
 */
package com.pelmelor.eminenglish.data

enum class OptionState { Normal, Correct, Wrong, Disabled }
