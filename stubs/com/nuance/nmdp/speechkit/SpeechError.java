// Stand-in for Nuance SpeechKit's SpeechError: the Nuance speech server is not rebuilt here, so
// no error is ever made; the type only carries its detail text.
package com.nuance.nmdp.speechkit;

public final class SpeechError {
    private final String errorDetail;

    SpeechError(String errorDetail) {
        this.errorDetail = errorDetail;
    }

    public String getErrorDetail() {
        return errorDetail;
    }
}
