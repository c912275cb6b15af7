package com.pelmelor.eminenglish

import org.junit.Test

class StartTest : AppTest() {
    @Test
    fun startsOnHomeWithBundledGradesAndFirstGradesUnits() {
        server!!.stop()
        launch()
        waitFor("三年级")
        waitFor("七年级")
        waitFor("Unit 1 Animals")
        waitFor("Unit 2 Fruit")
    }
}
