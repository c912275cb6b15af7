/*
 * Holds one app-wide reference to itself and to the auth, vocabulary, wrong-word and speech
 * objects, each taken from that class's get factory in onCreate; reading any of them before
 * onCreate throws UninitializedPropertyAccessException.
 */
package com.pelmelor.eminenglish

import android.app.Application
import com.pelmelor.eminenglish.data.AuthStore
import com.pelmelor.eminenglish.data.SpeechService
import com.pelmelor.eminenglish.data.VocabularyStore
import com.pelmelor.eminenglish.data.WrongWordStore

class PelmeLorApp : Application() {
    /**
     * The private setters leave onCreate as the only writer, and other classes read these through
     * instance.
     */
    lateinit var authStore: AuthStore
        private set
    lateinit var vocabularyStore: VocabularyStore
        private set
    lateinit var wrongWordStore: WrongWordStore
        private set
    lateinit var speechService: SpeechService
        private set

    override fun onCreate() {
        super.onCreate()
        instance = this
        authStore = AuthStore.get(this)
        vocabularyStore = VocabularyStore.get(this)
        wrongWordStore = WrongWordStore.get(this)
        speechService = SpeechService.get(this)
    }

    companion object {
        lateinit var instance: PelmeLorApp
            private set
    }
}
