/*
 * Singleton holding one TextToSpeech engine. The caller starts the check intent, forwards the
 * activity result to handleActivityResult, and either gets an engine there or is sent to install
 * voice data. The engine then serves speakText until shutdown releases it.
 */
package com.zalvivan.nmlearningcore.bl.logic;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;

import java.util.HashMap;
import java.util.Locale;

public class TextToSpeechManager {

    /**
     * Stays null until a passing data check and is null again after shutdown. speakText assumes it
     * is set.
     */
    private TextToSpeech tts;
    private static TextToSpeechManager instance;

    private TextToSpeechManager() {
    }

    public static TextToSpeechManager getInstance() {
        if (instance == null) {
            instance = new TextToSpeechManager();
        }
        return instance;
    }

    /**
     * Creates the text to speech data check intent
     */
    public Intent createCheckIntent() {
        Intent checkIntent = new Intent();
        checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
        return checkIntent;
    }

    /**
     * Handles the text to speech activity result
     * If the TTS is not valid, opens a new activity for the TTS setup
     *
     * @param requestCode         Request code which the activity was triggered by
     * @param resultCode          Result code of the activity
     * @param activity            Parent activity
     * @param onUITTSInitListener TTS listener
     */
    public void handleActivityResult(int requestCode, int resultCode, Activity activity, TextToSpeech.OnInitListener onUITTSInitListener) {
        // Results with any other request code are ignored, so the check intent must be started
        // with request code 2377.
        if (requestCode == 2377) {
            if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
                tts = new TextToSpeech(activity, onUITTSInitListener);
                // US English is set only if the engine reports the data as present and supported.
                // Otherwise the engine's default language stays.
                Locale locale = Locale.US;
                int languageAvailable = tts.isLanguageAvailable(locale);
                if (languageAvailable != TextToSpeech.LANG_MISSING_DATA && languageAvailable != TextToSpeech.LANG_NOT_SUPPORTED) {
                    tts.setLanguage(locale);
                }
            } else {
                // A failed check sends the user to install voice data. No engine is created, and a
                // new check is needed afterwards.
                Intent installIntent = new Intent();
                installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                activity.startActivity(installIntent);
            }
        }
    }

    /**
     * May return null before initialization or after shutdown.
     */
    public TextToSpeech getTextToSpeech() {
        return tts;
    }

    /**
     * Speaks the input text with the given queue mode and utterance id
     */
    public void speakText(final String text, final int queueMode, final String utteranceId) {
        // Support for more than one different API
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lollipop and later take parameters as a Bundle with the utterance id as its own
            // argument.
            tts.speak(text, queueMode, Bundle.EMPTY, utteranceId);
        } else {
            // Older APIs take the utterance id only through the parameter map.
            HashMap<String, String> ttsParams = new HashMap<>();
            ttsParams.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, utteranceId);
            tts.speak(text, queueMode, ttsParams);
        }
    }

    /**
     * Releases the engine and clears the field, so a second call does nothing.
     */
    public void shutdown() {
        if (tts != null) {
            tts.shutdown();
            tts = null;
        }
    }
}
