package com.brirovio.perguntasdematematica;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Starts MyService while holding a wake lock, which MyService releases through
 * completeWakefulIntent.
 */
public class MyBootBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // This is the Intent to deliver to our service.
        Intent service = new Intent(context, MyService.class);

        // Start the service, keeping the device awake while it is launching.
        startWakefulService(context, service);
    }
}
