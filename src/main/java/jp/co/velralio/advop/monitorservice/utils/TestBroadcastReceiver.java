/*
 * Turns debug broadcasts into MonitorServiceEvent entries on a queue shared with whoever
 * constructed this receiver. onReceive reads the CMD string extra and picks one branch by exact
 * match. Most branches build a resource or event object from further extras or fixed values and
 * pair it with that type's resource name. After the branch, a non-null object is wrapped with its
 * name and put on the queue. Branches that call JniWrapper or CommandWrapper directly leave the
 * object null and enqueue nothing, and a missing or unknown CMD only logs.
 */
package jp.co.velralio.advop.monitorservice.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.HashMap;
import java.util.concurrent.BlockingQueue;

import jp.co.velralio.advop.cats.resources.CheetahNetworkCloseResult;
import jp.co.velralio.advop.cats.resources.JobStopSetting;
import jp.co.velralio.advop.cats.resources.NfsMountInfo;
import jp.co.velralio.advop.cats.resources.ParamSolPowerInfo;
import jp.co.velralio.advop.cats.resources.Sysparam;
import jp.co.velralio.advop.cats.resources.command.AppliOfflineAsk;
import jp.co.velralio.advop.cats.resources.command.AppliOfflineResult;
import jp.co.velralio.advop.cats.resources.command.PowerModeAsk;
import jp.co.velralio.advop.cats.resources.command.PowerModeResult;
import jp.co.velralio.advop.cats.resources.command.SuppressInfo;
import jp.co.velralio.advop.cats.resources.command.SystemResetInfo;
import jp.co.velralio.advop.cats.utils.AdvopBoolean;
import jp.co.velralio.advop.cats.utils.PowerMode;
import jp.co.velralio.advop.monitorservice.event.EventConnectedController;
import jp.co.velralio.advop.monitorservice.event.EventPanelWakeupInfo;
import jp.co.velralio.advop.monitorservice.event.EventTryHddMount;
import jp.co.velralio.advop.monitorservice.event.EventTryHddUnmount;
import jp.co.velralio.advop.monitorservice.event.MonitorServiceEvent;
import jp.co.velralio.advop.monitorservice.fw.CommandWrapper;
import jp.co.velralio.advop.monitorservice.jni.JniWrapper;
import jp.co.velralio.advop.monitorservice.power.panel.PowerPanelServer;

public class TestBroadcastReceiver extends BroadcastReceiver {

    private static final String LOCAL_TAG = "TestBroadcastReceiver";
    /**
     * Two log tags are derived from the same local name through MonitorUtils; the receiver tag is
     * used for the entry logs and the plain tag for per-command details.
     */
    private static final String TAG = MonitorUtils.getTag(LOCAL_TAG);
    private static final String TAG_RECEIVER = MonitorUtils.getReceiverTag(LOCAL_TAG);

    /**
     * onReceive never checks the intent action, so which branch runs depends only on the CMD
     * extra, whatever action the registration filters on.
     */
    public static final String INTENT_ACTION_DEBUG_ACTION = "jp.co.velralio.advop.monitorservice.DEBUG_ACTION";
    public static final String INTENT_EXTRA_KEY_CMD = "CMD";
    public static final String INTENT_EXTRA_KEY_ID = "ID";
    public static final String INTENT_EXTRA_VALUE_CMD_POWER_MODE_ASK = "POWER_MODE_ASK";
    public static final String INTENT_EXTRA_VALUE_CMD_POWER_MODE_RESULT = "POWER_MODE_RESULT";
    /**
     * The branches read these keys as string literals ("ID", "MODE", "RESULT", "DETAIL_INFO")
     * rather than through these constants, so editing a constant alone does not change which extra
     * a branch reads.
     */
    public static final String INTENT_EXTRA_KEY_POWER_MODE_ID = "ID";
    public static final String INTENT_EXTRA_KEY_POWER_MODE_MODE = "MODE";
    public static final String INTENT_EXTRA_KEY_POWER_MODE_RESULT = "RESULT";

    public static final String INTENT_EXTRA_VALUE_CMD_PANEL_WAKEUP_INFO = "PANEL_WAKEUP_INFO";
    public static final String INTENT_EXTRA_KEY_PANEL_WAKEUP_INFO_STATE = "STATE";

    public static final String INTENT_EXTRA_VALUE_CMD_SYSTEM_RESET_INFO = "SYSTEM_RESET_INFO";

    public static final String INTENT_EXTRA_VALUE_CMD_WATCHDOG_TIMER_SET = "WATCHDOG_TIMER_SET";
    public static final String INTENT_EXTRA_KEY_WATCHDOG_TIMER_TYPE = "TIMER_TYPE";
    public static final String INTENT_EXTRA_VALUE_CMD_GET_SDMODE = "GET_SDMODE";

    public static final String INTENT_EXTRA_VALUE_CMD_APPLI_OFFLINE_ASK = "APPLI_OFFLINE_ASK";
    public static final String INTENT_EXTRA_VALUE_CMD_APPLI_OFFLINE_RESULT = "APPLI_OFFLINE_RESULT";
    public static final String INTENT_EXTRA_KEY_APPLI_OFFLINE_MODE = "MODE";
    public static final String INTENT_EXTRA_VALUE_CMD_CONNECTED_CONTROLLER = "CONNECTED_CONTROLLER";

    public static final String INTENT_EXTRA_VALUE_CMD_SUPPRESS_INFO = "SUPPRESS_INFO";
    public static final String INTENT_EXTRA_KEY_SUPPRESS_MODE = "MODE";
    public static final String INTENT_EXTRA_KEY_SUPPRESS_DETAIL_INFO = "DETAIL_INFO";

    public static final String INTENT_EXTRA_VALUE_CMD_ACTING_SHUTDOWN_INFO = "ACTING_SHUTDOWN_INFO";
    public static final String INTENT_EXTRA_VALUE_CMD_CONTROLLER_STATE_ASK = "CONTROLLER_STATE_ASK";
    
    public static final String INTENT_EXTRA_VALUE_CMD_HDD_MOUNT = "HDD_MOUNT";
    public static final String INTENT_EXTRA_VALUE_CMD_HDD_UNMOUNT = "HDD_UNMOUNT";
    public static final String INTENT_EXTRA_VALUE_CMD_COMMAND_WRAPPER = "COMMAND_WRAPPER";
    public static final String INTENT_EXTRA_KEY_COMMAND_WRAPPER_CMD = "COMMAND";
    public static final String INTENT_EXTRA_VALUE_COMMAND_WRAPPER_MOUNT = "MOUNT";
    public static final String INTENT_EXTRA_VALUE_COMMAND_WRAPPER_UMOUNT = "UMOUNT";

    public static final String INTENT_EXTRA_VALUE_CMD_SYSPARAM = "SYSPARAM";
    /**
     * Despite the VALUE prefix, these three are extra keys read by the SYSPARAM branch.
     */
    public static final String INTENT_EXTRA_VALUE_LANGCODE = "LANGCODE";
    public static final String INTENT_EXTRA_VALUE_NOTIFY_USB_UNSUPPORT = "NOTIFY_USB_UNSUPPORT";
    public static final String INTENT_EXTRA_VALUE_JOB_STOP_TARGET = "JOB_STOP_TARGET";
    /**
     * Overrides getStopTarget so that code reading a Sysparam's job-stop setting sees the value
     * injected from the SYSPARAM broadcast instead of whatever the base class would supply.
     */
    static class TestJobStopSetting extends JobStopSetting {
        private Integer stop_target;
        
        public void setStopTarget(Integer stop_target) {
            this.stop_target = stop_target;
        }
        
        @Override
        public Integer getStopTarget() {
            // Returns null until setStopTarget is called; the SYSPARAM branch always sets it
            // before enqueueing.
            return stop_target;
        }
    }
    /**
     * Overrides getJobStopSetting to return the injected TestJobStopSetting, while langcode and
     * the USB flag go through the base class setters. It is enqueued under Sysparam's own resource
     * name, so the consumer treats it as an ordinary Sysparam.
     */
    static class TestSysparam extends Sysparam {
        private TestJobStopSetting mJobStopSetting;
        
        public void setJobStopSetting(TestJobStopSetting jobStopSetting) {
            mJobStopSetting = jobStopSetting;
        }
        
        @Override
        public JobStopSetting getJobStopSetting() {
            return mJobStopSetting;
        }
    }
    
    public static final String INTENT_EXTRA_VALUE_PARAM_SOL_POWER_INFO = "PARAM_SOL_POWER_INFO";
    
    public static final String INTENT_EXTRA_VALUE_CMD_CHEETAH_NETWORK_CLOSE_RESULT = "CHEETAH_NETWORK_CLOSE_RESULT";

    public static final String INTENT_EXTRA_VALUE_CMD_NFS_MOUNT_READY = "NFS_MOUNT_READY";
    
    /**
     * Shared with the constructor's caller, which is expected to drain it; this receiver only puts
     * events on it.
     */
    private BlockingQueue<MonitorServiceEvent> mQueue = null;

    public TestBroadcastReceiver(BlockingQueue<MonitorServiceEvent> queue) {
        super();
        this.mQueue = queue;
    }

    /**
     * Builds at most one event per broadcast: object and resorceName are set together in a branch
     * and consumed together at the end.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        // MonitorServiceに通知するためのオブジェクト
        Object object = null;
        // Stays null in branches that act immediately, which is harmless because the null object
        // check below skips the enqueue.
        String resorceName = null;

        // コマンドを取得
        String cmdName = intent.getStringExtra(INTENT_EXTRA_KEY_CMD);
        Log.d(TAG_RECEIVER, "TestBroadcastReceiver");
        Log.d(TAG_RECEIVER, "    cmdName[" + cmdName + "]");

        if (INTENT_EXTRA_VALUE_CMD_POWER_MODE_ASK.equals(cmdName)) {
            PowerModeAsk powerModeeAsk = new PowerModeAsk();
            // Missing extras fall back to defaults: id 0 and the ordinal of PowerMode.CUT, so a
            // bare POWER_MODE_ASK still produces a request.
            int id = intent.getIntExtra("ID", 0);
            int mode = intent.getIntExtra("MODE", PowerMode.CUT.ordinal());
            powerModeeAsk.setId(id);
            powerModeeAsk.setSaveModeRaw(mode);
            object = powerModeeAsk;
            resorceName = PowerModeAsk.getResourceName();

        } else if (INTENT_EXTRA_VALUE_CMD_POWER_MODE_RESULT.equals(cmdName)) {
            PowerModeResult powerModeeResult = new PowerModeResult();
            int id = intent.getIntExtra("ID", 0);
            int mode = intent.getIntExtra("MODE", PowerMode.CUT.ordinal());
            // RESULT defaults to AdvopBoolean.TRUE; the four status fields below are always forced
            // to 0, so only ID, MODE and RESULT can be driven from the broadcast.
            int result = intent.getIntExtra("RESULT", AdvopBoolean.TRUE);
            powerModeeResult.setId(id);
            powerModeeResult.setSaveModeRaw(mode);
            powerModeeResult.setResultRaw(result);
            powerModeeResult.setOpPanel(0);
            powerModeeResult.setPltEngStat(0);
            powerModeeResult.setProhibitJob(0);
            powerModeeResult.setRapiCommStat(0);
            object = powerModeeResult;

            Log.d(TAG, "    powerModeeResult=" + powerModeeResult);
            resorceName = PowerModeResult.getResourceName();

        } else if (INTENT_EXTRA_VALUE_CMD_PANEL_WAKEUP_INFO.equals(cmdName)) {

            // A missing STATE extra defaults to 0 and therefore maps to LCD_OFF.
            int stateInt = intent.getIntExtra(INTENT_EXTRA_KEY_PANEL_WAKEUP_INFO_STATE, 0);

            // LCD_ON is the fallback for any value outside 0 to 2, for example STATE=7 leaves
            // LCD_ON.
            EventPanelWakeupInfo.State state = EventPanelWakeupInfo.State.LCD_ON;

            switch (stateInt) {
                case 0:
                    state = EventPanelWakeupInfo.State.LCD_OFF;
                    break;
                case 1:
                    state = EventPanelWakeupInfo.State.LCD_ON;
                    break;
                case 2:
                    state = EventPanelWakeupInfo.State.QUICK_BOOT;
                    break;
            }
            // The panel state passed alongside is always SLEEP, whatever STATE was sent.
            EventPanelWakeupInfo panelWakeupInfo = new EventPanelWakeupInfo(state, PowerPanelServer.PanelState.SLEEP);
            object = panelWakeupInfo;
            Log.d(TAG, "    panelWakeupInfo=" + panelWakeupInfo);
            resorceName = EventPanelWakeupInfo.getResourceName();

        } else if (INTENT_EXTRA_VALUE_CMD_SYSTEM_RESET_INFO.equals(cmdName)) {

            SystemResetInfo systemResetInfo = new SystemResetInfo();
            // The mode is fixed at 1; the broadcast has no extra that changes it.
            systemResetInfo.setModeRaw(1);
            object = systemResetInfo;
            resorceName = SystemResetInfo.getResourceName();

        } else if (INTENT_EXTRA_VALUE_CMD_WATCHDOG_TIMER_SET.equals(cmdName)) {

            // The timer type is read as an int (default 0) and mapped by convWatchdogTimerType,
            // then applied at once through the JniWrapper singleton; no event is queued.
            int panelWakeupInfo = intent.getIntExtra(INTENT_EXTRA_KEY_WATCHDOG_TIMER_TYPE, 0);

            JniWrapper.WatchdogTimerType type = JniWrapper.WatchdogTimerType.convWatchdogTimerType(panelWakeupInfo);

            Log.d(TAG, "    type=" + type);

            JniWrapper.getInstance().setWatchdogTimer(type);

        } else if (INTENT_EXTRA_VALUE_CMD_GET_SDMODE.equals(cmdName)) {

            // The SD mode is only read and logged, which makes this a probe of the native layer
            // with no event queued.
            JniWrapper.SDModeNState res = JniWrapper.getInstance().getSdmode();
            Log.d(TAG, "    res=" + res);

        } else if (INTENT_EXTRA_VALUE_CMD_APPLI_OFFLINE_ASK.equals(cmdName)) {

            AppliOfflineAsk appliOfflineAsk = new AppliOfflineAsk();

            // Unlike the power mode branches, these values must arrive as string extras holding
            // decimal integers; a missing or non-numeric extra makes Integer.valueOf throw
            // NumberFormatException out of onReceive and nothing is queued.
            int id = Integer.valueOf(intent.getStringExtra("ID"));
            int mode = Integer.valueOf(intent.getStringExtra("MODE"));

            // The application kind is always 0 here and in the result branch below.
            int appliKind = 0;

            appliOfflineAsk.setId(id);
            appliOfflineAsk.setModeRaw(mode);
            appliOfflineAsk.setAppliKindRaw(appliKind);
            object = appliOfflineAsk;
            resorceName = AppliOfflineAsk.getResourceName();

        } else if (INTENT_EXTRA_VALUE_CMD_APPLI_OFFLINE_RESULT.equals(cmdName)) {

            AppliOfflineResult appliOfflineResult = new AppliOfflineResult();

            // Only MODE is read for the result; no ID is set on it, and MODE must be a numeric
            // string extra as in the ask branch.
            int mode = Integer.valueOf(intent.getStringExtra("MODE"));

            int appliKind = 0;

            appliOfflineResult.setModeRaw(mode);
            appliOfflineResult.setAppliKindRaw(appliKind);
            object = appliOfflineResult;
            resorceName = AppliOfflineResult.getResourceName();

        } else if (INTENT_EXTRA_VALUE_CMD_SUPPRESS_INFO.equals(cmdName)) {

            SuppressInfo suppressInfo = new SuppressInfo();

            // All three values must be numeric string extras; for example ID="3", MODE="1",
            // DETAIL_INFO="0" gives id 3, mode 1, detail 0.
            int id = Integer.valueOf(intent.getStringExtra("ID"));
            int mode = Integer.valueOf(intent.getStringExtra("MODE"));
            int detailInfo = Integer.valueOf(intent.getStringExtra("DETAIL_INFO"));

            suppressInfo.setId(id);
            suppressInfo.setModeRaw(mode);
            suppressInfo.setDetailInfo(detailInfo);
            object = suppressInfo;
            resorceName = SuppressInfo.getResourceName();

        } else if (INTENT_EXTRA_VALUE_CMD_CONNECTED_CONTROLLER.equals(cmdName)) {

            // Carries no data from the intent; only its arrival is signalled.
            EventConnectedController connectedController = new EventConnectedController();

            object = connectedController;
            resorceName = EventConnectedController.getResourceName();

        } else if (INTENT_EXTRA_VALUE_CMD_HDD_MOUNT.equals(cmdName)) {

            // Asks the consumer to attempt a mount, tagged as a retry; the callback only logs the
            // outcome, so the result has no further effect here.
            EventTryHddMount resourceObject = new EventTryHddMount(
                    EventTryHddMount.Reason.HDD_MOUNT_RETRY, new EventTryHddMount.TryHddMountClient() {

                        @Override
                        public void recvTryHddMountResult(boolean result) {
                            Log.d(TAG, "recvTryHddMountResult : result["
                                       + result + "]");

                        }

                    });

            object = resourceObject;
            resorceName = EventTryHddMount.getResourceName();

        } else if (INTENT_EXTRA_VALUE_CMD_HDD_UNMOUNT.equals(cmdName)) {

            // Mirror of the mount branch for unmount, again tagged as a retry, with a callback
            // that only logs.
            EventTryHddUnmount resourceObject = new EventTryHddUnmount(
                    EventTryHddUnmount.Reason.HDD_UNMOUNT_RETRY,
                    new EventTryHddUnmount.TryHddUnmountClient() {

                        @Override
                        public void recvTryHddUnmountResult(boolean result) {
                            Log.d(TAG, "recvTryHddUnmountResult : result["
                                       + result + "]");

                        }
                    });

            object = resourceObject;
            resorceName = EventTryHddUnmount.getResourceName();

        } else if (INTENT_EXTRA_VALUE_CMD_COMMAND_WRAPPER.equals(cmdName)) {

            // Unlike HDD_MOUNT, this path calls CommandWrapper synchronously on the receiving
            // thread and queues nothing; the COMMAND extra selects mount or unmount.
            String cmdWrapperCmd = intent
                    .getStringExtra(INTENT_EXTRA_KEY_COMMAND_WRAPPER_CMD);

            Log.d(TAG, "cmd[" + cmdWrapperCmd + "]");

            if (INTENT_EXTRA_VALUE_COMMAND_WRAPPER_MOUNT
                    .equals(cmdWrapperCmd)) {
                // Source and mount point are fixed, so the broadcast cannot choose what is mounted
                // or where.
                String addr = "[fe80::0226:73ff:fe0c:d60f%usb0]:/hdd/ts";
                String mountPoint = "/mnt/hdd";

                CommandWrapper.doHddMount(addr, mountPoint);

            } else if (INTENT_EXTRA_VALUE_COMMAND_WRAPPER_UMOUNT
                    .equals(cmdWrapperCmd)) {
                // Uses the same fixed mount point as the mount case, so the two commands pair up.
                String mountPoint = "/mnt/hdd";
                CommandWrapper.doHddUnmount(mountPoint);

            } else {
                // A missing or unrecognised COMMAND only logs and does nothing else.
                Log.d(TAG, "not found cmd");
            }
        }else if (INTENT_EXTRA_VALUE_CMD_SYSPARAM.equals(cmdName)) {
            
            // Defaults: langcode -1, USB notice 0, stop target 0 when the extras are absent.
            int langcode = intent.getIntExtra(INTENT_EXTRA_VALUE_LANGCODE, -1);
            Log.d(TAG, "langcode[" + langcode + "]");
            
            int notifyUsbUnsupport = intent.getIntExtra(INTENT_EXTRA_VALUE_NOTIFY_USB_UNSUPPORT, 0);
            Log.d(TAG, "notifyUsbUnsupport[" + notifyUsbUnsupport + "]");
            
            int jobStopTarget = intent.getIntExtra(INTENT_EXTRA_VALUE_JOB_STOP_TARGET, 0);
            Log.d(TAG, "jobStopTarget[" + jobStopTarget + "]");
            
            TestSysparam resourceObject = new TestSysparam();
            resourceObject.setLangcode(langcode);
            resourceObject.setNotifyUsbUnsupport(notifyUsbUnsupport);
            // The job-stop setting is a separate object attached to the sysparam, since
            // TestSysparam returns it from the overridden getter.
            TestJobStopSetting jobStopSetting = new TestJobStopSetting();
            jobStopSetting.setStopTarget(jobStopTarget);
            resourceObject.setJobStopSetting(jobStopSetting);

            object = resourceObject;
            resorceName = Sysparam.getResourceName();
            
        }else if (INTENT_EXTRA_VALUE_PARAM_SOL_POWER_INFO.equals(cmdName)) {
            // Built on an empty map and filled with fixed values; no extras are read, so every
            // broadcast yields the same settings.
            ParamSolPowerInfo powerModeeResult = new ParamSolPowerInfo(new HashMap<>());
            powerModeeResult.setSolutionPowerSaveSetting(0.0);
            powerModeeResult.setEcoKeyMode(0.0);
            powerModeeResult.setHumanDetectSetting(0.0);
            powerModeeResult.setAutoOffTimer(120.0);
            powerModeeResult.setLowPowerTimer(140.0);
            powerModeeResult.setPrimacyAplSetting(0.0);
            powerModeeResult.setPrimacyAplTimer(16.0);
            powerModeeResult.setAutoLogoutSetting(0.0);
            powerModeeResult.setAutoLogoutTime(18.0);
            object = powerModeeResult;
            Log.d(TAG, "    powerModeeResult=" + powerModeeResult);
            resorceName = ParamSolPowerInfo.getResourceName();

        }else if (INTENT_EXTRA_VALUE_CMD_CHEETAH_NETWORK_CLOSE_RESULT.equals(cmdName)) {
 
            // The request id comes from the ID extra, which must be a numeric string; a missing
            // one throws from Integer.valueOf and nothing is queued.
            CheetahNetworkCloseResult cheetahNetworkCloseResult = new CheetahNetworkCloseResult(
                    new HashMap<>());
            cheetahNetworkCloseResult.setReqId(Integer.valueOf(intent
                    .getStringExtra("ID")));
            object = cheetahNetworkCloseResult;
            resorceName = CheetahNetworkCloseResult.getResourceName();
            
        }else if (INTENT_EXTRA_VALUE_CMD_NFS_MOUNT_READY.equals(cmdName)) {
            // Builds an HddInfo with mount-ready set to 1 and nests it in an otherwise empty
            // NfsMountInfo, so the consumer sees a ready state.
            NfsMountInfo.HddInfo hddInfo = new NfsMountInfo.HddInfo(new HashMap<>());
            hddInfo.setMountReady(1);
            NfsMountInfo nfsMountInfo = new NfsMountInfo(new HashMap<>());
            nfsMountInfo.setHddInfo(hddInfo);
            object = nfsMountInfo;
            resorceName = NfsMountInfo.getResourceName();
        }

        // Only branches that produced an object reach the queue; the name tells the consumer which
        // type the object holds.
        if (object != null) {
            MonitorServiceEvent monitorServiceEvent = new MonitorServiceEvent();
            monitorServiceEvent.setName(resorceName);
            monitorServiceEvent.setObject(object);
            try {
                // put waits until the queue has room. If the wait is interrupted, the stack trace
                // is printed and this broadcast's event is dropped.
                mQueue.put(monitorServiceEvent);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

}
