/*
 * Stand-in for the ad SDK's TrackThread (no ad server): only its listener type is used; no track request is ever
 * sent.
 */
package com.dalvevan.beluga.tracker;

public class TrackThread {

    public interface TrackStateListener {

        /** The second argument is where the track URL led (the click target). */
        void onTrackSuccessed(String trackUrl, String redirectUrl, Event event);

        void onTrackFailed(String trackUrl, Event event);
    }
}
