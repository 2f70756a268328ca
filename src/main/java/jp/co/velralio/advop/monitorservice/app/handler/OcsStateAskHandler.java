/*
 * Sends an OCS state ask broadcast and forwards the answer read from the result extras to the
 * PanelServer as an EventOcsStateAns, with no id matching or timeout.
 */
package jp.co.velralio.advop.monitorservice.app.handler;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import jp.co.velralio.advop.monitorservice.event.EventOcsStateAns;
import jp.co.velralio.advop.monitorservice.panel.PanelServer;
import jp.co.velralio.advop.monitorservice.utils.MonitorUtils;

public class OcsStateAskHandler extends AbstractAppReceiver {

    private static final String LOCAL_TAG = "OcsStateAskHndl";

    private static final String TAG_RECEIVER = MonitorUtils.getReceiverTag(LOCAL_TAG);

    public static final String INTENT_ACTION_OCS_STATE_ASK =
            "jp.co.velralio.advop.monitorservice.OCS_STATE_ASK";

    public static final String INTENT_EXTRA_KEY_ANS = "modified";

    private PanelServer mApplicationRepresent;

    public OcsStateAskHandler(PanelServer applicationRepresent, Handler handler) {
        super(handler);
        if (applicationRepresent == null) {
            throw new NullPointerException("On PowerModeAskHandler");
        }
        mApplicationRepresent = applicationRepresent;
    }

    @Override
    public Intent startBroadCastTask(Object object) {
        // The argument is ignored; the intent carries only the action.
        return createIntent();
    }

    Intent createIntent() {
        Intent intent = new Intent(INTENT_ACTION_OCS_STATE_ASK);

        return intent;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        final boolean makeMap = true;

        // With true, getResultExtras creates an empty bundle when none was set, so extra is never
        // null here and a missing reply value becomes -1 below.
        Bundle extra = getResultExtras(makeMap);
        int ans = getExtraAns(extra);

        // A value of -1 is only logged; the answer is still forwarded with ans set to -1.
        if (ans == -1) {
            Log.w(TAG_RECEIVER, "OCS is NG");
        }

        EventOcsStateAns ocsStateAns = new EventOcsStateAns();
        ocsStateAns.setAns(ans);

        mApplicationRepresent.recvOcsStateAns(ocsStateAns);

    }

    /**
     * Returns -1 when the modified key is absent or its value is not an int.
     */
    private int getExtraAns(Bundle extra) {
        return extra.getInt(INTENT_EXTRA_KEY_ANS, -1);
    }

}
