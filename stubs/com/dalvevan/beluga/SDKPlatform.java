/*
 * Stand-in for the ad SDK's SDKPlatform (no ad server): the SDK-wide switches.
 */
package com.dalvevan.beluga;

public class SDKPlatform {
    /** When true the ad tasks would ask a server on the local network; it stays false. */
    public static boolean sLOCAL = false;

    private static boolean sDebug = false;

    public static void setDebugMode(boolean debug) {
        sDebug = debug;
    }

    public static boolean isDebugMode() {
        return sDebug;
    }
}
