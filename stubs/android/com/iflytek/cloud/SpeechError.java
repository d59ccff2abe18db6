/* Stand-in for iFlytek's speech SDK (can't be had): an error of a listening session. */
package com.iflytek.cloud;

public class SpeechError extends Exception {

    private String description;

    public SpeechError(String description) {
        super(description);
        this.description = description;
    }

    public String getErrorDescription() {
        return description;
    }

    public String getPlainDescription(boolean withCode) {
        return description;
    }
}
