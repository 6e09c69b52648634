/*
 * Treats two broadcasts that arrive within a configured interval as a double click. A double click
 * that does not come during an off-hook call launches MainActivity in quick-launch mode. If the
 * screen is off while the activity is visible, it first broadcasts a kill action. The pending
 * first click is kept in an instance field, so only events reaching the same receiver object can
 * pair.
 */
package com.prilafen.doubleclickcaller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.PowerManager;
import android.telephony.TelephonyManager;

import java.util.Date;

public class MyReceiver extends BroadcastReceiver {
    /**
     * Time of an unpaired first event; null when no pair is pending.
     */
    private Date date = null;

    @Override
    public void onReceive(Context context, Intent intent) {

        Date now = new Date();

        SharedPreferences sp = context.getSharedPreferences("default", Context.MODE_PRIVATE);

        // Gap is in milliseconds against click_interval. Example: with an interval of 500, events
        // at 0 and 300 make a double click, while events at 0 and 700 make the second event the
        // new first.
        if(date == null || now.getTime() - date.getTime() >= sp.getInt("click_interval", MainActivity.DEFAULT_INTERVAL)){
            date = new Date();
            return;
        }
        // A double click uses up the first event, so a third one starts a new pair.
        date = null;


        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);


        // Skips the launch while a call is off-hook.
        if(tm.getCallState() != TelephonyManager.CALL_STATE_OFFHOOK) {

            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

            boolean isScreenOn = powerManager.isScreenOn();

            if (!isScreenOn && MyApplication.isActivityVisible() ) {
                Intent i = new Intent();
                i.setAction("com.prilafen.doubleclickcaller.kill");
                context.sendBroadcast(i);
            }

            Intent myIntent = new Intent();
            // Explicit package and class names target MainActivity directly.
            myIntent.setClassName("com.prilafen.vocaller","com.prilafen.doubleclickcaller.MainActivity");
            myIntent.putExtra("quickLaunch", true);
            // NEW_TASK is required to start an activity from a receiver's non-activity context;
            // CLEAR_TOP reuses an existing instance in the task.
            myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                    Intent.FLAG_ACTIVITY_CLEAR_TOP);

            context.startActivity(myIntent);


        }



    }



}
