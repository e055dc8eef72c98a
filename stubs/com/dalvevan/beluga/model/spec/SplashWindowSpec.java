/*
 * Stand-in for the ad SDK's SplashWindowSpec (no ad server): the splash window ad's show limits.
 */
package com.dalvevan.beluga.model.spec;

public class SplashWindowSpec extends Spec {

    public SplashWindowSpec() {
        super(1);
    }

    /** Returns null when the JSON is null, empty or invalid. */
    public static SplashWindowSpec parse(String json) {
        SplashWindowSpec spec = new SplashWindowSpec();
        return spec.readString(json) ? spec : null;
    }
}
