/*
 * Forwards any received broadcast, whatever its action, to LogTraceService as a START_LOGTRACE
 * intent. The service then starts logging or resumes paused output, and starts the SCS transfer.
 */
package jp.co.velralio.advop.monitorservice.logtrace;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.co.velralio.advop.monitorservice.ServerManagerHolder;

public class LogTraceStartBroadcastReceiver extends BroadcastReceiver {

    public LogTraceStartBroadcastReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LogTraceUtils.putInfoLog(getClass().getSimpleName() + "#onReceive");

        Intent startIntent = new Intent(LogTraceService.INTENT_ACTION_LOGTRACE_START);
        startIntent.setClassName(context, LogTraceService.class.getName());
        ServerManagerHolder.startService(context, startIntent);
    }

}
