// Stand-in for Nuance SpeechKit's Recognizer: the Nuance speech server is not rebuilt here and
// nothing creates a recognizer, so cancelling has nothing to stop.
package com.nuance.nmdp.speechkit;

public final class Recognizer {
    public void cancel() {
    }
}
