/*
 * Writes log lines through android.util.Log only while the static debug flag is true, wrapping the
 * tag and text in tab characters and ending the text with "~". The overloads that take a level log
 * only when the static level, 1, is at least that level.
 */
package com.rallazo.stuff;

import android.util.Log;

public class DebugManager {
    public static final String CONST_PROLOG = "\t";
    public static final String CONST_TERMINATOR = "~";
    public static Boolean debug = true;
    private static int debug_level = 1;

    public static void v(String cl, String text) {
        if (debug == true) {
            Log.i(CONST_PROLOG + cl + CONST_PROLOG, CONST_PROLOG + text + CONST_TERMINATOR);
        }
    }

    public static void e(String cl, String text, Exception e) {
        if (debug == true) {
            Log.e(CONST_PROLOG + cl + CONST_PROLOG, CONST_PROLOG + text + CONST_TERMINATOR, e);
        }
    }

    public static void e(String cl, String text, Exception e, int level) {
        if (debug_level >= level) {
            e(cl, text, e);
        }
    }

    public static void v(String cl, String text, int level) {
        if (debug_level >= level) {
            v(cl, text);
        }
    }


}
