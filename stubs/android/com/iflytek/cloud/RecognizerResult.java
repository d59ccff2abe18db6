/* Stand-in for iFlytek's speech SDK (can't be had): one piece of a result, as JSON text. */
package com.iflytek.cloud;

public class RecognizerResult {

    private String resultString;

    public RecognizerResult(String resultString) {
        this.resultString = resultString;
    }

    public String getResultString() {
        return resultString;
    }
}
