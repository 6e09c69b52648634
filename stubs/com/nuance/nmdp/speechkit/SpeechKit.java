// Stand-in for Nuance SpeechKit: the Nuance speech server is not rebuilt here. It opens no
// connection; it hands out prompts and vocalizers that make no sound.
package com.nuance.nmdp.speechkit;

import android.content.Context;
import android.os.Handler;

public final class SpeechKit {
    private SpeechKit() {
    }

    public static SpeechKit initialize(Context context, String appId, String host, int port, boolean ssl, byte[] applicationKey) {
        return new SpeechKit();
    }

    public void connect() {
    }

    public Prompt defineAudioPrompt(int resourceId) {
        return new Prompt(resourceId);
    }

    public void setDefaultRecognizerPrompts(Prompt recordingStart, Prompt recordingStop, Prompt result, Prompt error) {
    }

    public Vocalizer createVocalizerWithLanguage(String language, Vocalizer.Listener listener, Handler handler) {
        return new Vocalizer(listener, handler);
    }

    public void release() {
    }
}
