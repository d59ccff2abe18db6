/*
 * Stand-in for an outside library's init under its obfuscated name (org.a.a; which library its
 * one call does not tell, and none served here matches): keeps the application context it is given.
 */
package org.a;

import android.content.Context;

public class a_2 {

    static Context context;

    public static void a(Context c) {
        context = c.getApplicationContext();
    }
}
