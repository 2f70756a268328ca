/*
 * Feeds a CatsEventListener from local debug broadcasts instead of a live connection. The
 * constructor registers an anonymous BroadcastReceiver on the given Context. It turns each
 * recognised intent action into either a connected/disconnected call or an onChangeResource call
 * carrying a resource object built from intent extras or fixed values. The listener is captured
 * straight from the constructor argument, so events reach it as soon as construction finishes.
 * start and stop only log and play no part in delivery.
 */
package jp.co.velralio.advop.monitorservice.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.advop.cats.CatsEventListener;
import jp.co.velralio.advop.cats.CatsEventReceiver;
import jp.co.velralio.advop.cats.resources.ParamSolPowerInfo;
import jp.co.velralio.advop.cats.resources.SystemTime;
import jp.co.velralio.advop.cats.resources.TimeZoneSettings;
import jp.co.velralio.advop.cats.resources.command.AppliOfflineAsk;
import jp.co.velralio.advop.cats.resources.command.AppliOfflineResult;
import jp.co.velralio.advop.cats.resources.command.PowerModeAsk;
import jp.co.velralio.advop.cats.resources.command.PowerModeResult;
import jp.co.velralio.advop.cats.utils.AppliOfflineMode;
import jp.co.velralio.advop.cats.utils.PowerMode;
import jp.co.velralio.advop.flairclient.FlairClient;
import jp.co.velralio.advop.flairclient.event.DisconnectReason;

public class TestCatsEventReceiver extends CatsEventReceiver {

    private final static String LOCAL_TAG = "TestCatsEventReceiver";
    private static final String TAG = MonitorUtils.getTag(LOCAL_TAG);

    /**
     * Each action string below must appear both in the onReceive dispatch chain and in the
     * IntentFilter built at the end of the constructor; one left out of the filter is never
     * delivered, and one left out of the chain is received but ignored.
     */
    public static final String INTENT_ACTION_CONNECTED =
            "jp.co.velralio.advop.monitorservice.DEBUG_CATS_EVENT.connected";
    public static final String INTENT_ACTION_DISCONNECTED_SELF =
            "jp.co.velralio.advop.monitorservice.DEBUG_CATS_EVENT.disconnected_self";
    public static final String INTENT_ACTION_DISCONNECTED_OK =
            "jp.co.velralio.advop.monitorservice.DEBUG_CATS_EVENT.disconnected_ok";
    public static final String INTENT_ACTION_DISCONNECTED_ERR =
            "jp.co.velralio.advop.monitorservice.DEBUG_CATS_EVENT.disconnected_err";
    public static final String INTENT_ACTION_POWER_MODE_ASK =
            "jp.co.velralio.advop.monitorservice.DEBUG_CATS_EVENT.power_mode_ask";
    /**
     * Extra keys are plain short names; several share the value "id" or "mode" across different
     * actions.
     */
    public static final String INTENT_ACTION_POWER_MODE_ASK_ID = "id";
    public static final String INTENT_ACTION_POWER_MODE_ASK_MODE = "mode";
    public static final String INTENT_ACTION_POWER_MODE_RESULT =
            "jp.co.velralio.advop.monitorservice.DEBUG_CATS_EVENT.power_mode_result";
    public static final String INTENT_ACTION_POWER_MODE_RESULT_REASON = "reason";
    public static final String INTENT_ACTION_POWER_MODE_RESULT_RESULT = "result";
    public static final String INTENT_ACTION_APPLI_OFFLINE_ASK =
            "jp.co.velralio.advop.monitorservice.DEBUG_CATS_EVENT.appli_offline_ask";
    public static final String INTENT_ACTION_APPLI_OFFLINE_ASK_ID = "id";
    public static final String INTENT_ACTION_APPLI_OFFLINE_ASK_MODE = "mode";
    public static final String INTENT_ACTION_APPLI_OFFLINE_ASK_RESULT = "result";
    public static final String INTENT_ACTION_APPLI_OFFLINE_RESULT =
            "jp.co.velralio.advop.monitorservice.DEBUG_CATS_EVENT.appli_offline_result";
    public static final String INTENT_ACTION_APPLI_OFFLINE_RESULT_MODE = "mode";
    public static final String INTENT_ACTION_SOL_POWER_INFO = "jp.co.velralio.advop.monitorservice.DEBUG_CATS_EVENT.sol_power_info";

    public static final String INTENT_ACTION_SYSTEM_TIME = "jp.co.velralio.advop.monitorservice.DEBUG_CATS_EVENT.SystemTime";
    public static final String INTENT_ACTION_SYSTEM_TIME_LOCAL_TIME = "local_time";
    public static final String INTENT_ACTION_SYSTEM_TIME_ISDST = "isdst";

    public static final String INTENT_ACTION_TIME_ZONE_SETTINGS = "jp.co.velralio.advop.monitorservice.DEBUG_CATS_EVENT.TimeZoneSettings";
    public static final String INTENT_ACTION_TIME_ZONE_SETTINGS_TZ_OFFSET = "tz_offset";
    public static final String INTENT_ACTION_TIME_ZONE_SETTINGS_DST_OFFSET = "dst_offset";
    public static final String INTENT_ACTION_TIME_ZONE_SETTINGS_DST_START = "dst_start";
    public static final String INTENT_ACTION_TIME_ZONE_SETTINGS_DST_END = "dst_end";

    /**
     * The client argument goes only to the superclass; the debug path calls the listener directly
     * and never touches the client.
     */
    public TestCatsEventReceiver(Context context, CatsEventListener listener, FlairClient client) {
        super(listener, client);

        BroadcastReceiver receiver = new BroadcastReceiver () {

            @Override
            public void onReceive(Context context, Intent intent) {
                // A null action matches no branch, because each test calls equals on the constant,
                // so such an intent produces no listener call.
                String action = intent.getAction();
                if (INTENT_ACTION_CONNECTED.equals(action)) {
                    // execute
                    listener.connected();
                } else if (INTENT_ACTION_DISCONNECTED_SELF.equals(action)) {
                    // execute
                    listener.disconnected(DisconnectReason.SELF, null);
                } else if (INTENT_ACTION_DISCONNECTED_OK.equals(action)) {
                    // execute
                    listener.disconnected(DisconnectReason.OK, null);
                } else if (INTENT_ACTION_DISCONNECTED_ERR.equals(action)) {
                    // execute
                    listener.disconnected(DisconnectReason.ERROR, null);
                } else if (INTENT_ACTION_POWER_MODE_ASK.equals(action)) {
                    // create resource
                    PowerModeAsk data = new PowerModeAsk();
                    // A missing extra falls back to id 1 and the ordinal of PowerMode.CUT, so a
                    // bare intent with only this action still yields a complete PowerModeAsk.
                    data.setId(intent.getIntExtra(INTENT_ACTION_POWER_MODE_ASK_ID, 1));
                    data.setSaveModeRaw(
                            intent.getIntExtra(INTENT_ACTION_POWER_MODE_ASK_MODE,
                                    PowerMode.CUT.ordinal()));
                    // execute
                    listener.onChangeResource(PowerModeAsk.getResourceName(), data);
                } else if (INTENT_ACTION_POWER_MODE_RESULT.equals(action)) {
                    // create resource
                    PowerModeResult data = new PowerModeResult();
                    // Id and mode are read under the ask's "id" and "mode" keys, which have the
                    // same values as any result-specific names would need; with no extras the
                    // defaults are id 1, PowerMode.NIGHT's ordinal, result 1 and reason 1.
                    data.setId(intent.getIntExtra(INTENT_ACTION_POWER_MODE_ASK_ID, 1));
                    data.setSaveModeRaw(
                            intent.getIntExtra(INTENT_ACTION_POWER_MODE_ASK_MODE,
                                    PowerMode.NIGHT.ordinal()));
                    data.setResultRaw(
                            intent.getIntExtra(INTENT_ACTION_POWER_MODE_RESULT_RESULT,
                                    1));
                    data.setReasonRaw(
                            intent.getIntExtra(INTENT_ACTION_POWER_MODE_RESULT_REASON,
                                    1));
                    // The panel, engine, job and communication status fields are not taken from
                    // the intent and are always sent as 0.
                    data.setOpPanel(0);
                    data.setPltEngStat(0);
                    data.setProhibitJob(0);
                    data.setRapiCommStat(0);
                    // execute
                    listener.onChangeResource(PowerModeResult.getResourceName(), data);
                } else if (INTENT_ACTION_APPLI_OFFLINE_ASK.equals(action)) {
                    // Only id and mode come from extras, with defaults 1 and OFFLINE_SYS's
                    // ordinal.
                    AppliOfflineAsk data = new AppliOfflineAsk();
                    data.setId(intent.getIntExtra(INTENT_ACTION_APPLI_OFFLINE_ASK_ID, 1));
                    data.setModeRaw(
                            intent.getIntExtra(INTENT_ACTION_APPLI_OFFLINE_ASK_MODE,
                                    AppliOfflineMode.OFFLINE_SYS.ordinal()));
                    // The application kind is fixed at 1 for every offline ask.
                    data.setAppliKindRaw(1);
                    // execute
                    listener.onChangeResource(AppliOfflineAsk.getResourceName(), data);
                } else if (INTENT_ACTION_APPLI_OFFLINE_RESULT.equals(action)) {
                    // No id is set on the result; only the mode is read, defaulting to ONLINE's
                    // ordinal.
                    AppliOfflineResult data = new AppliOfflineResult();
                    data.setModeRaw(intent.getIntExtra(INTENT_ACTION_APPLI_OFFLINE_RESULT_MODE,
                            AppliOfflineMode.ONLINE.ordinal()));
                    data.setAppliKindRaw(1);
                    // execute
                    listener.onChangeResource(AppliOfflineResult.getResourceName(), data);
                } else if (INTENT_ACTION_SOL_POWER_INFO.equals(action)) {
                    // The resource is built over a new empty map, then filled with fixed values
                    // through setters, so no intent extras affect it.
                    Map<String, Object> map = new HashMap<>();
                    ParamSolPowerInfo data = new ParamSolPowerInfo(map);
                    data.setSolutionPowerSaveSetting(0.0);
                    data.setEcoKeyMode(0.0);
                    data.setHumanDetectSetting(0.0);
                    // The two timers are sent as 120.0 and 140.0, and the other timer fields as
                    // 16.0 and 18.0; the remaining settings are 0.0.
                    data.setAutoOffTimer(120.0);
                    data.setLowPowerTimer(140.0);
                    data.setPrimacyAplSetting(0.0);
                    data.setPrimacyAplTimer(16.0);
                    data.setAutoLogoutSetting(0.0);
                    data.setAutoLogoutTime(18.0);
                    listener.onChangeResource(ParamSolPowerInfo.getResourceName(), data);
                } else if (INTENT_ACTION_SYSTEM_TIME.equals(action)) {
                    // getStringExtra returns null when the extra is absent, so the local time can
                    // be passed on as null.
                    String localTime = intent.getStringExtra(INTENT_ACTION_SYSTEM_TIME_LOCAL_TIME);
                    // -1 marks a missing daylight-saving flag; for example, an intent with only
                    // local_time gives isDst = -1.
                    int isDst = intent.getIntExtra(INTENT_ACTION_SYSTEM_TIME_ISDST, -1);

                    SystemTime data = new SystemTime();
                    data.setlocalTime(localTime);
                    data.setIsDst(isDst);
                    listener.onChangeResource(SystemTime.getResourceName(), data);
                } else if (INTENT_ACTION_TIME_ZONE_SETTINGS.equals(action)) {
                    // Both offsets default to -1 when absent, and the start and end strings
                    // default to null.
                    int tzOffset = intent.getIntExtra(INTENT_ACTION_TIME_ZONE_SETTINGS_TZ_OFFSET, -1);
                    int dstOffset = intent.getIntExtra(INTENT_ACTION_TIME_ZONE_SETTINGS_DST_OFFSET, -1);
                    String dstStart = intent.getStringExtra(INTENT_ACTION_TIME_ZONE_SETTINGS_DST_START);
                    String dstEnd = intent.getStringExtra(INTENT_ACTION_TIME_ZONE_SETTINGS_DST_END);

                    Map<String, Object> map = new HashMap<>();
                    // The int offsets are cast so the map holds Double values; an absent tz_offset
                    // is stored as -1.0. The map keys repeat the extra-key strings literally
                    // rather than using the constants.
                    map.put("tz_offset", (double)tzOffset);
                    map.put("dst_offset", (double)dstOffset);
                    map.put("dst_start", dstStart);
                    map.put("dst_end", dstEnd);

                    // The resource is built straight from the map, so the keys above must match
                    // what TimeZoneSettings reads from it.
                    TimeZoneSettings data = new TimeZoneSettings(map);
                    listener.onChangeResource(TimeZoneSettings.getResourceName(), data);
                }

            }
        };

        // The filter lists every action handled in onReceive; both time actions are registered
        // along with the rest.
        IntentFilter filter = new IntentFilter();
        filter.addAction(INTENT_ACTION_CONNECTED);
        filter.addAction(INTENT_ACTION_DISCONNECTED_SELF);
        filter.addAction(INTENT_ACTION_DISCONNECTED_OK);
        filter.addAction(INTENT_ACTION_DISCONNECTED_ERR);
        filter.addAction(INTENT_ACTION_POWER_MODE_ASK);
        filter.addAction(INTENT_ACTION_POWER_MODE_RESULT);
        filter.addAction(INTENT_ACTION_APPLI_OFFLINE_ASK);
        filter.addAction(INTENT_ACTION_APPLI_OFFLINE_RESULT);
        filter.addAction(INTENT_ACTION_SOL_POWER_INFO);

        filter.addAction(INTENT_ACTION_SYSTEM_TIME);
        filter.addAction(INTENT_ACTION_TIME_ZONE_SETTINGS);
        // The receiver object is held only in a local variable, so after registration the Context
        // is its sole holder.
        context.registerReceiver(receiver, filter);
    }

    @Override
    public void start() {
        // Logs only; broadcasts are already delivered from construction onward, whether or not
        // start has been called.
        Log.d(TAG, "**** start ****");
    }

    @Override
    public void stop() {
        // Logs only; the broadcast receiver stays registered, so debug intents keep reaching the
        // listener after stop.
        Log.d(TAG, "**** stop ****");
    }
}
