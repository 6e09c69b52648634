// Stand-in for Nuance SpeechKit's Vocalizer: the Nuance speech server is not rebuilt here. It makes
// no sound; it tells its listener, through its handler, that speaking the text began and was done.
package com.nuance.nmdp.speechkit;

import android.os.Handler;

public final class Vocalizer {
    public interface Listener {
        void onSpeakingBegin(Vocalizer vocalizer, String text, Object context);

        void onSpeakingDone(Vocalizer vocalizer, String text, SpeechError error, Object context);
    }

    private final Listener listener;
    private final Handler handler;

    Vocalizer(Listener listener, Handler handler) {
        this.listener = listener;
        this.handler = handler;
    }

    public void speakString(final String text, final Object context) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSpeakingBegin(Vocalizer.this, text, context);
                listener.onSpeakingDone(Vocalizer.this, text, null, context);
            }
        });
    }

    public void cancel() {
        handler.removeCallbacksAndMessages(null);
    }
}
