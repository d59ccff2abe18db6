package com.garsano.faluzhushou.general;

/** App-wide settings. */
public class AppConfig {

    /** Seconds to wait before another verification code may be asked for. */
    public static int timeout = 60;
}
