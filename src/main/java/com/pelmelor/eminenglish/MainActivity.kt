/*
 * Wires the app's single activity to a Compose navigation graph whose screens read the shared
 * stores held by the application object. Login state, the grade list and wrong-word records arrive
 * as StateFlows, so a login, logout or vocabulary sync recomposes the graph. Unit and game routes
 * carry grade and unit ids that are looked up in the current grade list on each composition. Game
 * routes also carry a mode id that picks the screen.
 */
package com.pelmelor.eminenglish

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument

import com.pelmelor.eminenglish.data.GameMode
import com.pelmelor.eminenglish.data.WordGrade
import com.pelmelor.eminenglish.data.WordUnit
import com.pelmelor.eminenglish.nav.Routes
import com.pelmelor.eminenglish.ui.HomeScreen
import com.pelmelor.eminenglish.ui.LoginScreen
import com.pelmelor.eminenglish.ui.UnitHubScreen
import com.pelmelor.eminenglish.ui.games.ContextGameScreen
import com.pelmelor.eminenglish.ui.games.ListenGameScreen
import com.pelmelor.eminenglish.ui.games.MatchGameScreen
import com.pelmelor.eminenglish.ui.games.MemoryGameScreen
import com.pelmelor.eminenglish.ui.games.QuizGameScreen
import com.pelmelor.eminenglish.ui.games.ReviewGameScreen
import com.pelmelor.eminenglish.ui.games.SpellingGameScreen

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast throws ClassCastException unless the running application is a PelmeLorApp.
        val app = application as PelmeLorApp
        setContent { MaterialTheme { AppNavigation(app) } }
    }
}

/** The screens over [Routes]; practice and review need an account, so they go through login first. */
@Composable
private fun AppNavigation(app: PelmeLorApp) {
    val nav = rememberNavController()
    val token by app.authStore.token.collectAsState()
    val user by app.authStore.user.collectAsState()
    val grades by app.vocabularyStore.grades.collectAsState()
    // Both values are needed. A saved token whose user has not loaded, as when the server was
    // unreachable at start, still counts as logged out and goes through login.
    val loggedIn = token != null && user != null
    // Example: when logged out, Routes.REVIEW becomes the login route with require = true and
    // resume = Routes.REVIEW. Once signed in, LoginScreen's onSuccess navigates to that route.
    fun needsLogin(route: String) = if (loggedIn) route else Routes.login(require = true, resume = route)
    val back: () -> Unit = { nav.popBackStack() }
    // Looks up the grade and unit named by the gradeId and unitId arguments in the current grades.
    // Returns null when either is absent or no longer in the list, for example after a sync drops
    // it.
    fun gradeAndUnit(args: Bundle?): Pair<WordGrade, WordUnit>? {
        val grade = grades.firstOrNull { it.id == args?.getString("gradeId") } ?: return null
        return grade.units.firstOrNull { it.id == args?.getString("unitId") }?.let { grade to it }
    }

    NavHost(nav, startDestination = Routes.HOME) {
        composable(Routes.HOME) {
            HomeScreen(
                authStore = app.authStore,
                vocabStore = app.vocabularyStore,
                wrongStore = app.wrongWordStore,
                onOpenUnit = { gradeId, unitId -> nav.navigate(Routes.unit(gradeId, unitId)) },
                onOpenReview = { nav.navigate(needsLogin(Routes.REVIEW)) },
                onOpenLogin = { nav.navigate(Routes.login()) },
            )
        }
        composable(
            Routes.LOGIN,
            arguments = listOf(
                navArgument("require") { type = NavType.BoolType; defaultValue = false },
                navArgument("resume") { type = NavType.StringType; defaultValue = "" },
            ),
        ) { entry ->
            val resume = entry.arguments?.getString("resume").orEmpty()
            // With a resume route, login is popped off the stack as the target opens, so Back from
            // the target skips the login screen. Without one, success just returns to the previous
            // screen.
            LoginScreen(
                authStore = app.authStore,
                require = entry.arguments?.getBoolean("require") ?: false,
                onBack = back,
                onSuccess = {
                    if (resume.isEmpty()) nav.popBackStack()
                    else nav.navigate(resume) { popUpTo(Routes.LOGIN) { inclusive = true } }
                },
            )
        }
        composable(Routes.REVIEW) { ReviewGameScreen(app.wrongWordStore, grades, back) }
        composable(Routes.UNIT) { entry ->
            val (grade, unit) = gradeAndUnit(entry.arguments) ?: return@composable
            UnitHubScreen(grade, unit, app.authStore, onBack = back) { mode ->
                nav.navigate(needsLogin(Routes.game(grade.id, unit.id, mode.id)))
            }
        }
        composable(Routes.GAME) { entry ->
            val (grade, unit) = gradeAndUnit(entry.arguments) ?: return@composable
            val store = app.wrongWordStore
            // The mode argument is matched against each GameMode's id; an unknown id gives null.
            when (val mode = GameMode.entries.firstOrNull { it.id == entry.arguments?.getString("mode") }) {
                GameMode.MATCH -> MatchGameScreen(unit, grade.name, store, back)
                GameMode.QUIZ_MEANING, GameMode.QUIZ_WORD -> QuizGameScreen(unit, grade.name, mode, store, back)
                GameMode.SPELLING -> SpellingGameScreen(unit, grade.name, store, back)
                GameMode.LISTEN -> ListenGameScreen(unit, grade.name, store, app.speechService, back)
                GameMode.MEMORY -> MemoryGameScreen(unit, grade.name, store, back)
                GameMode.CONTEXT -> ContextGameScreen(unit, grade.name, store, back)
                // REVIEW is served by its own route, and an unknown mode draws nothing.
                GameMode.REVIEW, null -> Unit
            }
        }
    }
}
