package com.galsavan.cloud.net;

import java.io.IOException;

/**
 * A non-2xx HTTP reply: the status code and the body text. As an IOException it reaches
 * HttpClient.Callback through onFailure, and the body text becomes the message shown.
 */
class ErrorCodeException extends IOException {

    private static final long serialVersionUID = 1L;

    final int code;

    ErrorCodeException(int code, String body) {
        super(body);
        this.code = code;
    }
}
