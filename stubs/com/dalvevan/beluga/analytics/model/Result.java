/*
 * Stand-in for the ad SDK's Result (no ad server): the parsed body of the track server's answer. There is no
 * server, so no Result is ever made.
 */
package com.dalvevan.beluga.analytics.model;

public interface Result {

    /** 0 when the server took the events. */
    int getStatus();

    Object getData();
}
