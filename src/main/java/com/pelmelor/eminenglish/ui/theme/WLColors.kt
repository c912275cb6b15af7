/*
 * Holds the app's fixed palette as Compose Color constants in one shared object, so screens refer
 * to names like WLColors.indigo rather than hex literals; every value is ARGB with full alpha.
 */
package com.pelmelor.eminenglish.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * App 的颜色变量。
 * 修改这里可以全局调整 App 配色。
 */
object WLColors {
    /** 主品牌渐变起点 */
    val brandStart = Color(0xFF667EEA)
    /** 主品牌渐变终点 */
    val brandEnd = Color(0xFF764BA2)
    /** 深紫 */
    val brandDeep = Color(0xFF5B21B6)

    /** 主文字色 */
    val textPrimary = Color(0xFF2D2A4A)
    /** 靛蓝 */
    val indigo = Color(0xFF6366F1)
    /** 靛蓝加深 */
    val indigoDark = Color(0xFF4F46E5)
    /** 靛蓝深色 */
    val indigoDeep = Color(0xFF4338CA)
    /** 紫 */
    val purple = Color(0xFF5B4FCF)
    /** 按钮紫 */
    val purpleButton = Color(0xFF4C1D95)

    /** 游戏背景渐变 */
    val gameBgTop = Color(0xFFF8FAFF)
    /**
     * Lower end of the game background gradient; it has the same value as enCard.
     */
    val gameBgBottom = Color(0xFFEEF2FF)

    /** 英文卡片 */
    val enCard = Color(0xFFEEF2FF)
    /** 中文卡片橙 */
    val zhCard = Color(0xFFFFF7ED)

    /**
     * Each state has a background, border and text value; the wrong* group below follows the same
     * order.
     */
    val correctBg = Color(0xFFDCFCE7)
    val correctBorder = Color(0xFF22C55E)
    val correctText = Color(0xFF15803D)
    val wrongBg = Color(0xFFFEE2E2)
    val wrongBorder = Color(0xFFEF4444)
    val wrongText = Color(0xFFB91C1C)

    /**
     * These values carry no comments, so only their names tell them apart.
     */
    val muted = Color(0xFF94A3B8)
    val secondary = Color(0xFF64748B)
    val slate = Color(0xFF334155)
    val dark = Color(0xFF1F2937)
    val star = Color(0xFFF59E0B)

    /** 绿色 */
    val green = Color(0xFF10B981)

    val contextBlank = Color(0xFF0284C7)
    /** 句子文字色 */
    val sentence = Color(0xFF0F172A)
}
