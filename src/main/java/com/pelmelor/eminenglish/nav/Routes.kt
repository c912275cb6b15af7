/*
 * Holds navigation route patterns with brace placeholders, plus builders that fill those
 * placeholders in the same order to produce concrete route strings.
 */
package com.pelmelor.eminenglish.nav

object Routes {
    const val HOME = "home"
    const val LOGIN = "login?require={require}&resume={resume}"
    const val REVIEW = "review"
    const val UNIT = "unit/{gradeId}/{unitId}"
    const val GAME = "game/{gradeId}/{unitId}/{mode}"

    /**
     * Inserts values as given; with the defaults this yields "login?require=false&resume=".
     */
    fun login(require: Boolean = false, resume: String = "") =
        "login?require=$require&resume=$resume"

    fun unit(gradeId: String, unitId: String) = "unit/$gradeId/$unitId"

    fun game(gradeId: String, unitId: String, mode: String) = "game/$gradeId/$unitId/$mode"
}
