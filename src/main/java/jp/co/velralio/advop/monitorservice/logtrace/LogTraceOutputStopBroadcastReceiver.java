/*
 * Turns a network-disconnect-confirm or stop-logtrace broadcast into a LOG_OUTPUT_STOP start
 * request for LogTraceService. The service then pauses log output and stops the SCS transfer. Any
 * other action, or a broadcast with no action, is ignored after the entry log.
 */
package jp.co.velralio.advop.monitorservice.logtrace;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.co.velralio.advop.monitorservice.ServerManagerHolder;

public class LogTraceOutputStopBroadcastReceiver extends BroadcastReceiver {

    public LogTraceOutputStopBroadcastReceiver() {
    }

    private static final String INTENT_ACTION_APPLI_OFFLINE_RESULT = "jp.co.velralio.advop.monitorservice.APPLI_OFFLINE_RESULT";
    private static final String INTENT_ACTION_NETWOEK_DISCONNECT_CONFIRM = "jp.co.velralio.advop.monitorservice.NETWORK_DISCONNECT_CONFIRM";
    private static final String INTENT_ACTION_STOP_LOGTRACE = "jp.co.velralio.advop.monitorservice.STOP_LOGTRACE";
    @SuppressWarnings("unused")
    private static final String INTENT_ACTION_POWER_MODE_RESULT = "jp.co.velralio.advop.monitorservice.POWER_MODE_RESULT";

    @SuppressWarnings("unused")
    private static final String INTENT_EXTRA_KEY_RESULT = "RESULT";
    @SuppressWarnings("unused")
    private static final String INTENT_EXTRA_KEY_MODE = "MODE";
    @SuppressWarnings("unused")
    private static final String INTENT_EXTRA_KEY_POWER_MODE = "POWER_MODE";


    @Override
    public void onReceive(Context context, Intent intent) {
        LogTraceUtils.putInfoLog(getClass().getSimpleName() + "#onReceive");

        String action = intent.getAction();

        if(action == null) {
            return;
        }

        // Both actions lead to the same stop request; the action string is logged to show which
        // one arrived.
        if(action.equals(INTENT_ACTION_NETWOEK_DISCONNECT_CONFIRM) || action.equals(INTENT_ACTION_STOP_LOGTRACE)) {
            LogTraceUtils.putDebugLog(action);
            sendLogOutputStopIntent(context);
        }
    }

    private void sendLogOutputStopIntent(Context context) {
        LogTraceUtils.putDebugLog(getClass().getSimpleName() + "#sendLogOutputStopIntent");
        // Intent発行
        Intent sendIntent = new Intent( LogTraceService.INTENT_ACTION_LOG_OUTPUT_STOP );
        // The class name is set explicitly, so the intent is addressed directly to LogTraceService
        // and does not depend on action matching.
        sendIntent.setClassName(
                context, LogTraceService.class.getName() );
        ServerManagerHolder.startService(context,sendIntent);
    }
}
