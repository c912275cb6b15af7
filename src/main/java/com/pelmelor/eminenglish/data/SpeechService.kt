package com.pelmelor.eminenglish.data

import android.content.Context
import android.speech.tts.TextToSpeech

import java.util.Locale

/**
 * Wraps Android's [TextToSpeech] to read text aloud in US English.
 *
 * The engine initializes asynchronously; calls made before it is ready are simply
 * ignored.
 */
class SpeechService private constructor(context: Context) : TextToSpeech.OnInitListener {

    private val tts = TextToSpeech(context.applicationContext, this)
    private var ready = false

    override fun onInit(status: Int) {
        if (status == TextToSpeech.SUCCESS) {
            tts.language = Locale.US
            tts.setSpeechRate(0.85f)
            // Set only on SUCCESS, so after a failed init speak() stays a no-op for good.
            ready = true
        }
    }

    /** Speak the given text. Interrupts anything currently being spoken. */
    fun speak(text: String) {
        if (!ready) return
        // Halts the current utterance so a new word cuts off the previous one at once.
        tts.stop()
        tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "pelmelor")
    }

    /** Stop any in-progress speech. */
    fun stop() {
        tts.stop()
    }

    /** Release the underlying engine entirely. */
    fun shutdown() {
        tts.stop()
        tts.shutdown()
    }

    companion object {
        @Volatile private var instance: SpeechService? = null

        /**
         * Second null check under the lock keeps racing callers from creating two engines.
         */
        fun get(context: Context): SpeechService = instance ?: synchronized(this) {
            instance ?: SpeechService(context.applicationContext).also { instance = it }
        }
    }
}
