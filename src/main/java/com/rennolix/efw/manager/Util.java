package com.rennolix.efw.manager;

/**
 * The private constructor means this class holds static helpers only and is never instantiated.
 */
public final class Util {

    private Util() {
    }

    /** True when the two values differ. */
    public static boolean changed(int a, int b) {
        return a != b;
    }
}
