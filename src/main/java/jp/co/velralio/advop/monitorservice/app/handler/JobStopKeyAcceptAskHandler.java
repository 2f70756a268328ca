/*
 * Asks by broadcast whether the job stop key may be accepted for a component, and passes the reply
 * on to the ResourceServer. startBroadCastTask builds an Intent that carries only the component's
 * package name. onReceive reads a boolean result from the result extras and always reports it as a
 * DISPLAY_JOB answer. No id or timeout links a reply to its request, so each reply is passed on as
 * it arrives.
 */
package jp.co.velralio.advop.monitorservice.app.handler;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import jp.co.velralio.advop.monitorservice.event.EventJobStopKeyAcceptAns;
import jp.co.velralio.advop.monitorservice.resource.ResourceServer;
import jp.co.velralio.advop.monitorservice.utils.MonitorUtils;

public class JobStopKeyAcceptAskHandler extends AbstractAppReceiver {

    private static final String LOCAL_TAG = "JobStopKeyAcptAskHndl";
    private static final String TAG = MonitorUtils.getTag(LOCAL_TAG);
    private static final String TAG_RECEIVER = MonitorUtils.getReceiverTag(LOCAL_TAG);

    public static final String INTENT_ACTION_JOB_STOP_KEY_ACCEPT_ASK =
            "jp.co.velralio.advop.monitorservice.JOB_STOP_KEY_ACCEPT_ASK";

    public static final String INTENT_EXTRA_KEY_PACKAGE_NAME = "package_name";

    public static final String INTENT_EXTRA_KEY_RESULT = "result";

    private ResourceServer mApplicationRepresent;

    public JobStopKeyAcceptAskHandler(ResourceServer applicationRepresent, Handler handler) {
        super(handler);

        if(applicationRepresent == null) {
            throw new NullPointerException("On PowerModeAskHandler");
        }

        mApplicationRepresent = applicationRepresent;
    }

    @Override
    public Intent startBroadCastTask(Object object) {

        // The argument must be a ComponentName; any other type throws ClassCastException here.
        final ComponentName compName = (ComponentName)object;

        final String packageName = compName.getPackageName();

        Log.i(TAG, "Send Extra : packageName[" + packageName + "]");

        final Intent intent = new Intent(INTENT_ACTION_JOB_STOP_KEY_ACCEPT_ASK);
        intent.putExtra(INTENT_EXTRA_KEY_PACKAGE_NAME, packageName);

        return intent;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // With true an empty Bundle is created when none was set. A reply without extras, or
        // without the result key, therefore counts as false instead of failing.
        final Bundle extra = getResultExtras(true);
        boolean res = extra.getBoolean(INTENT_EXTRA_KEY_RESULT, false);

        Log.i(TAG_RECEIVER, "res[" + res +"]");

        final EventJobStopKeyAcceptAns jobStopKeyAcceptAns =
                new EventJobStopKeyAcceptAns(res, EventJobStopKeyAcceptAns.JobStopTarget.DISPLAY_JOB);

        mApplicationRepresent.recvJobStopKeyAcceptAns(jobStopKeyAcceptAns);
    }

}
