/*
 * On any broadcast, schedules a repeating alarm that starts LogTraceService every 30 seconds of
 * elapsed realtime, first firing 30 seconds from now. The scheduled intent has no action, so
 * LogTraceService.onStartCommand takes neither of its branches. Each firing only starts the
 * service if it is not already running.
 */
package jp.co.velralio.advop.monitorservice.logtrace;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

public class LogTraceAlarmRegistBroadcastReceiver extends BroadcastReceiver {

    long ALARM_INTERVAL = 30 * 1000;

    public LogTraceAlarmRegistBroadcastReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LogTraceUtils.putInfoLog(getClass().getSimpleName() + "#onReceive");


        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        long interval = ALARM_INTERVAL;

        Intent logTraceServiceStartIntent = new Intent();
        logTraceServiceStartIntent.setClass(context, LogTraceService.class);
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, logTraceServiceStartIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Cancelling the matching PendingIntent first makes each broadcast restart the 30-second
        // schedule from now.
        alarmManager.cancel(pendingIntent);
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + interval, interval, pendingIntent);
    }
}
