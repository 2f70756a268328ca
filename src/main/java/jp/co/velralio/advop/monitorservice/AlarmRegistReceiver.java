/*
 * On any broadcast it receives, it registers a repeating alarm that sends the RUN_SERVICES
 * broadcast every 30 seconds, starting one interval from now. It cancels the earlier alarm first,
 * so repeated deliveries replace the schedule instead of stacking alarms.
 */
package jp.co.velralio.advop.monitorservice;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import jp.co.velralio.advop.monitorservice.utils.MonitorUtils;

public class AlarmRegistReceiver extends BroadcastReceiver {


	private static final String LOCAL_TAG = "AlrmRegRecv";
	
	private static final String TAG_RECEIVER = MonitorUtils.getReceiverTag(LOCAL_TAG);
	
	public static final String INTENT_ACTION_ADVOP_RUN_SERVICES = "jp.co.velralio.advop.monitorservice.RUN_SERVICES";
	
	/**
	 * Used as both the first delay and the repeat period, in milliseconds.
	 */
	private long TIME_INTERVAL = 30000L; // 30[sec]
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i(TAG_RECEIVER, "Recv[" + intent.getAction() + "]");
		
		AlarmManager alarmService = (AlarmManager)(context.getSystemService(Context.ALARM_SERVICE));
		Intent intentRun = new Intent(INTENT_ACTION_ADVOP_RUN_SERVICES);
		// A fixed request code and the same action give the same PendingIntent each time, which
		// lets cancel match the alarm set earlier.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 0, intentRun, PendingIntent.FLAG_UPDATE_CURRENT);
		
		alarmService.cancel(pendingIntent);
		// ELAPSED_REALTIME does not wake the device. Example: at elapsed time 100000 ms, it fires
		// at 130000, 160000, and so on.
		alarmService.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + TIME_INTERVAL, TIME_INTERVAL, pendingIntent);
	}

}
