// Stand-in for Nuance SpeechKit's Prompt: the Nuance speech server is not rebuilt here; a prompt
// only holds the raw resource of its sound.
package com.nuance.nmdp.speechkit;

public final class Prompt {
    final int resourceId;

    Prompt(int resourceId) {
        this.resourceId = resourceId;
    }
}
