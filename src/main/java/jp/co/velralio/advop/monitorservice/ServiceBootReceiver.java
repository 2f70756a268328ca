/*
 * Receives broadcasts and forwards each one, with its action kept, to MonitorService started for
 * the current user. The exception is the action that releases the stopped state, which is only
 * logged. For the power-mode state broadcast, it also answers the ordered broadcast by setting
 * POWERMODE_RESULT to true.
 */
package jp.co.velralio.advop.monitorservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import jp.co.velralio.advop.monitorservice.utils.MonitorUtils;

public class ServiceBootReceiver extends BroadcastReceiver {

    private static final String LOCAL_TAG = "ServBootRecv";
    private static final String TAG_RECEIVER = MonitorUtils.getReceiverTag(LOCAL_TAG);

    @Override
    public void onReceive(Context context, Intent intent) {

        final String action = intent.getAction();
        if (!"jp.co.velralio.advop.monitorservice.RUN_SERVICES".equals(action)) {
            Log.i(TAG_RECEIVER, "Recv[" + action + "]");
        }

        if (!INTENT_ACTION_RELEASE_STOPPED_STATE.equals(action)) {
            // setClass only sets the target component, so MonitorService receives the original
            // action and extras.
            intent.setClass(context, MonitorService.class);
            ServerManagerHolder.startService(context, intent);
        }

        if ("jp.co.velralio.advop.legacy.SYSTEM_POWERMODE_STATE".equals(action)) {
            onSystemPowermodeState(intent);
        }
    }

    private void onSystemPowermodeState(Intent intent) {
        // Passing true asks for a result Bundle to be created when none exists; a null result is
        // logged and skipped.
        Bundle extras = getResultExtras(true);
        if (extras == null) {
            Log.w(TAG_RECEIVER, "    ERR : extras is null");
            return;
        }

        extras.putBoolean("POWERMODE_RESULT", true);
    }

    private static final String INTENT_ACTION_RELEASE_STOPPED_STATE = "jp.co.velralio.advop.intent.RELEASE_STOPPED_STATE";

}
