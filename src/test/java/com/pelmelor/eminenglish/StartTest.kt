package com.pelmelor.eminenglish

import com.pelmelor.eminenglish.data.GameMode
import org.junit.Test

/**
 * With the server stopped before launch, the home screen still lists the bundled grades, and a
 * unit opens every practice mode.
 */
class StartTest : AppTest() {
    @Test
    fun startsOnHomeWithBundledGradesAndOpensAUnitsSevenModes() {
        server!!.stop()
        launch()
        listOf("三年级", "四年级", "七年级", "八年级", "Unit 1 Animals", "Unit 2 Fruit").forEach { waitFor(it) }
        tap("Unit 1 Animals")
        waitFor("选择模式")
        GameMode.practiceModes.forEach { waitFor(it.title) }
    }
}
