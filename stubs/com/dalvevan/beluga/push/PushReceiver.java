/*
 * Stand-in for the ad SDK's PushReceiver (no ad server): the push alarm's receiver; it runs the push task again.
 */
package com.dalvevan.beluga.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalvevan.beluga.service.ShowPushNotificationTask;

public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ShowPushNotificationTask.restart(context);
    }
}
