/*
 * Runs when the reminder alarm broadcast arrives: it posts a notification that opens
 * SplashActivity, bumps a notification counter and schedules the next alarm, so each delivery sets
 * up the following one. setAlarm and cancelAlarm build the same broadcast PendingIntent, which
 * lets cancel match the alarm that set scheduled.
 */
package com.galridex.camera.masksnap.CommonDataUtils.stickerview.alarmservice;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.galridex.camera.masksnap.Activity.SplashActivity;
import com.galridex.camera.masksnap.CommonDataUtils.stickerview.StaticUitls.CommonUtils;
import com.galridex.camera.masksnap.R;

// the daily reminder: a notification that opens the home screen
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent open = new Intent(context, SplashActivity.class);
        // This extra marks the launch as coming from the notification.
        open.putExtra("notify_open", true);
        // A receiver's context is not an activity, so NEW_TASK is needed to start one from here.
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The fixed notification id 1 makes each reminder replace the previous one if it is still
        // showing. Auto-cancel removes it when tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(android.R.drawable.ic_menu_camera)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.notification_msg))
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_UPDATE_CURRENT));
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(1, builder.build());
        CommonUtils.incrementNotificationCount(context);
        // AlarmManager.set schedules a single delivery, so the alarm repeats only because it is
        // rescheduled here. The time comes from getNextAlarmTimeMillis(1).
        setAlarm(context);
    }

    private PendingIntent alarmIntent(Context context) {
        // The same request code and explicit intent give an equal PendingIntent on every call.
        // FLAG_UPDATE_CURRENT reuses the existing one, so cancel removes what set scheduled.
        return PendingIntent.getBroadcast(context, 0, new Intent(context, AlarmReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public void setAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, CommonUtils.getNextAlarmTimeMillis(1), alarmIntent(context));
    }

    public void cancelAlarm(Context context) {
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(alarmIntent(context));
    }
}
