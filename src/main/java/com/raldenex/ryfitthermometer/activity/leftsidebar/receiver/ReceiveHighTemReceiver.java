/*
 * When its broadcast arrives, opens RemindActivity with IS_HIGH_TEM set to true unless the
 * alarm_state preference is off. It then unregisters itself, so each registration handles one
 * broadcast.
 */
package com.raldenex.ryfitthermometer.activity.leftsidebar.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.raldenex.ryfitthermometer.activity.leftsidebar.RemindActivity;

public class ReceiveHighTemReceiver extends BroadcastReceiver {

    private final String IS_HIGH_TEM = "IS_HIGH_TEM";
    private SharedPreferences preferences_Alarm_State;

    @Override
    public void onReceive(Context context, Intent intent) {
        preferences_Alarm_State = context.getSharedPreferences("alarm_state",
                Context.MODE_PRIVATE);

        // A missing preference counts as on.
        boolean isOpenAlarm = preferences_Alarm_State.getBoolean("alarm_state",
                true);

        // 判断开关是否为开,然后打开提醒页面
        if (isOpenAlarm) {
            Intent high_temp = new Intent(context, RemindActivity.class);
            high_temp.putExtra(IS_HIGH_TEM, true);
            context.startActivity(high_temp);
        }
        // unregisterReceiver applies only to a receiver registered at runtime with
        // registerReceiver; it runs whether or not the reminder screen was opened.
        context.unregisterReceiver(this); // 接受到这个广播后取消接收
    }

}
