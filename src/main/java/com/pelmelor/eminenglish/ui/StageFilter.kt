/*
 * Lists the course stage filters, each with its display title.
 */
package com.pelmelor.eminenglish.ui

/**
 * 课程筛选器。
 */
enum class StageFilter(val title: String) {
    ALL("全部"),
    PRIMARY("小学"),
    JUNIOR("初中"),
}
