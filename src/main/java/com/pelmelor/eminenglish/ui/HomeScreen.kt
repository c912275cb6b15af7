/*
 * Builds the home screen: it collects grades, sync status, login state and wrong-word records from
 * three stores as Compose state, filters the grades by a school-stage tab, and shows one scrolling
 * list of header, sync bar, review entry, stage and grade tabs, and the units of the selected
 * grade. HomeScreen holds the stage and grade selection and passes it down to the private tab
 * composables, which report choices back through callbacks. On first composition it starts polling
 * and a refresh on the vocabulary store. The refresh and logout buttons launch store calls in a
 * scope tied to the composition, and a tapped unit is handed to the caller as a grade id plus a
 * unit string.
 */
package com.pelmelor.eminenglish.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Replay
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.pelmelor.eminenglish.R
import com.pelmelor.eminenglish.data.AuthStore
import com.pelmelor.eminenglish.data.VocabularyStore
import com.pelmelor.eminenglish.data.WordGrade
import com.pelmelor.eminenglish.data.WrongWordStore
import com.pelmelor.eminenglish.ui.theme.WLColors

import kotlinx.coroutines.launch

@Composable
fun HomeScreen(
    authStore: AuthStore,
    vocabStore: VocabularyStore,
    wrongStore: WrongWordStore,
    onOpenUnit: (String, String) -> Unit,
    onOpenReview: () -> Unit,
    onOpenLogin: () -> Unit
) {
    // Each collectAsState subscription recomposes the screen whenever its store emits a new value.
    val grades by vocabStore.grades.collectAsState()
    val syncStatus by vocabStore.syncStatus.collectAsState()
    val isSyncing by vocabStore.isSyncing.collectAsState()
    val user by authStore.user.collectAsState()
    val token by authStore.token.collectAsState()
    val wrongRecords by wrongStore.records.collectAsState()
    // Logged in needs both a token and a user, so a token with a null user still counts as logged
    // out.
    val loggedIn = token != null && user != null
    // This scope is cancelled when HomeScreen leaves composition, and any refresh or logout still
    // running from a button is cancelled with it.
    val scope = rememberCoroutineScope()
    // Both values are held with remember, not rememberSaveable, so they survive recomposition but
    // reset to ALL and null after a configuration change.
    var stage by remember { mutableStateOf(StageFilter.ALL) }
    var selectedGrade by remember { mutableStateOf<WordGrade?>(null) }

    // This is recomputed only when grades or stage change. PRIMARY keeps ids g1 to g6 and JUNIOR
    // keeps g7 to g9, so a grade with any other id appears only under ALL.
    val filteredGrades = remember(grades, stage) {
        when (stage) {
            StageFilter.ALL -> grades
            StageFilter.PRIMARY -> grades.filter { it.id in listOf("g1", "g2", "g3", "g4", "g5", "g6") }
            StageFilter.JUNIOR -> grades.filter { it.id in listOf("g7", "g8", "g9") }
        }
    }

    // Keep the current grade while it is still in the filtered list, otherwise pick the first one
    LaunchedEffect(filteredGrades) {
        // For example, with g8 selected and the tab switched to PRIMARY, g8 is absent and the
        // first primary grade is selected. An empty filtered list sets null, which hides the unit
        // section.
        if (selectedGrade == null || filteredGrades.none { it.id == selectedGrade?.id }) {
            selectedGrade = filteredGrades.firstOrNull()
        } else {
            // A sync replaces the grades: show the new copy of the same grade.
            selectedGrade = filteredGrades.first { it.id == selectedGrade?.id }
        }
    }
    // Keyed on Unit, this runs once per entry into composition. Both calls share one coroutine, so
    // refreshIfNeeded starts only after startPolling returns.
    LaunchedEffect(Unit) { 
        vocabStore.startPolling(30)
        vocabStore.refreshIfNeeded() 
    }

    Box(
        Modifier
            .fillMaxSize()
            .background(Brush.linearGradient(listOf(WLColors.brandStart, WLColors.brandEnd))),
        contentAlignment = Alignment.TopStart
    ) {
        // Unit ids must be unique within a grade, because lazy list keys may not repeat. The keys
        // let Compose keep each tile's state when the list changes.
        LazyColumn(
            modifier = Modifier.fillMaxSize().statusBarsPadding(),
            contentPadding = PaddingValues(20.dp, vertical = 24.dp),
            verticalArrangement = Arrangement.spacedBy(18.dp)
        ) {
            item { HeaderCard() }
            item {
                SyncBar(
                    loggedIn = loggedIn,
                    onLogin = onOpenLogin,
                    syncStatus = syncStatus,
                    username = user?.username,
                    isSyncing = isSyncing,
                    onRefresh = { scope.launch { vocabStore.refreshIfNeeded(true) } },
                    onLogout = { scope.launch { authStore.logout() } }
                )
            }
            // The review entry is passed the count of wrong-word records and stays clickable
            // whether or not the user is logged in.
            item { ReviewEntry(loggedIn, wrongRecords.size, onOpenReview) }
            item { SectionHeader("选择课程") }
            item { StageTabs(stage) { stage = it } }
            item { GradeTabs(filteredGrades, selectedGrade) { selectedGrade = it } }
            // The directory header and unit tiles are emitted only while a grade is selected.
            selectedGrade?.let { grade ->
                item { SectionHeader("学习目录") }
                items(grade.units, key = { it.id }) { unit -> UnitTile(unit) { onOpenUnit(grade.id, it) } }
            }
        }
    }
}

@Composable
private fun SyncBar(syncStatus: String, loggedIn: Boolean, username: String?, isSyncing: Boolean, onRefresh: () -> Unit, onLogin: () -> Unit, onLogout: () -> Unit) {
    // The status text takes the remaining width through weight(1f), which pushes the refresh icon
    // and the action pill to the right edge.
    Row(Modifier.fillMaxWidth().shadow(8.dp, RoundedCornerShape(16.dp)).clip(RoundedCornerShape(16.dp)).background(Color.White.copy(alpha = .95f)).padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(syncStatus, color = WLColors.textPrimary, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
            // A null username leaves nothing after the separator.
            Text(if (loggedIn) "已登录 · ${username ?: ""}" else "未登录 · 浏览词库需登录后练习", color = WLColors.secondary, fontSize = 11.sp)
        }
        // The icon ignores taps while isSyncing is true, so a second refresh cannot start during a
        // sync.
        Icon(Icons.Default.Refresh, "刷新", Modifier.padding(end = 8.dp).size(22.dp).clickable(enabled = !isSyncing, onClick = onRefresh), tint = WLColors.indigo)
        // The same pill does both jobs: it calls onLogout when logged in and onLogin otherwise.
        // Its colours swap to match.
        Box(Modifier.clip(RoundedCornerShape(50)).background(if (loggedIn) Color(0xFFEEF2FF) else WLColors.indigoDark).clickable(onClick = if (loggedIn) onLogout else onLogin).padding(horizontal = 10.dp, vertical = 6.dp)) {
            Text(if (loggedIn) "退出" else "登录", color = if (loggedIn) WLColors.indigoDark else Color.White, fontSize = 12.sp, fontWeight = FontWeight.Bold)
        }
    }
}

@Composable
private fun ReviewEntry(loggedIn: Boolean, wrongCount: Int, onClick: () -> Unit) {
    Row(Modifier.fillMaxWidth().shadow(8.dp, RoundedCornerShape(18.dp)).clip(RoundedCornerShape(18.dp)).background(Color.White).clickable(onClick = onClick).padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("错题复习", color = WLColors.textPrimary, fontWeight = FontWeight.Bold)
                // The lock icon appears only for logged-out users.
                if (!loggedIn) Icon(Icons.Default.Lock, null, Modifier.padding(start = 6.dp).size(14.dp), tint = WLColors.muted)
            }
            // The cases are checked in order: logged out, then zero records, then the count. For
            // example, 3 records shows the message with 3 embedded.
            Text(if (!loggedIn) "登录后可进入错题复习" else if (wrongCount == 0) "做错的词会自动收录" else "共 $wrongCount 个待复习词汇", color = WLColors.secondary, fontSize = 12.sp)
        }
        Box(Modifier.size(44.dp).clip(CircleShape).background(WLColors.indigo.copy(alpha = .15f)), contentAlignment = Alignment.Center) {
            Icon(Icons.Default.Replay, null, tint = WLColors.indigo)
        }
    }
}

@Composable
private fun HeaderCard() {
    // A white background at 0.18 alpha lets the gradient behind the card show through.
    Column(Modifier.fillMaxWidth().shadow(8.dp, RoundedCornerShape(20.dp)).clip(RoundedCornerShape(20.dp)).background(Color.White.copy(alpha = .18f)).padding(20.dp)) {
        Text(stringResource(R.string.app_name), color = Color.White, fontSize = 26.sp, fontWeight = FontWeight.Black)
    }
}

@Composable
private fun StageTabs(stage: StageFilter, onSelect: (StageFilter) -> Unit) {
    Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        // One pill is drawn per StageFilter entry, in declaration order. Only the entry equal to
        // stage gets the solid white background and purple text.
        StageFilter.entries.forEach { filter ->
            val selected = filter == stage
            Box(Modifier.clip(RoundedCornerShape(50)).background(if (selected) Color.White else Color.White.copy(alpha = .18f)).clickable { onSelect(filter) }.padding(horizontal = 16.dp, vertical = 8.dp)) {
                Text(filter.title, color = if (selected) WLColors.purple else Color.White, fontSize = 13.sp, fontWeight = FontWeight.Bold)
            }
        }
    }
}

@Composable
private fun SectionHeader(title: String) {
    Text(title, color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold)
}
