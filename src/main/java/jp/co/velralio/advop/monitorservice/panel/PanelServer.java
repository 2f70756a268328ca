/*
 * Declares what a panel-side server offers the monitor service: mostly callbacks that take an
 * event object (the recv methods), a few commands that start system actions (the do methods), and
 * queries that return state. The interface enforces no call order and keeps no state beyond its
 * two constants. One nested holder carries eMMC erased-block statistics back from a single query.
 */
package jp.co.velralio.advop.monitorservice.panel;

import jp.co.velralio.advop.cats.resources.ApliRegistInfo;
import jp.co.velralio.advop.cats.resources.ParamSolPowerInfo;
import jp.co.velralio.advop.cats.resources.Sysconfig;
import jp.co.velralio.advop.monitorservice.event.EventDispCheetahHome;
import jp.co.velralio.advop.monitorservice.event.EventGetSuppressSleepAns;
import jp.co.velralio.advop.monitorservice.event.EventMediaAction;
import jp.co.velralio.advop.monitorservice.event.EventMediaSlotInfoAns;
import jp.co.velralio.advop.monitorservice.event.EventMediaUnmountAns;
import jp.co.velralio.advop.monitorservice.event.EventMediaUsedByAns;
import jp.co.velralio.advop.monitorservice.event.EventNotifyConnectError;
import jp.co.velralio.advop.monitorservice.event.EventNotifyMediaSlotInfo;
import jp.co.velralio.advop.monitorservice.event.EventNotifySuppressSleep;
import jp.co.velralio.advop.monitorservice.event.EventOcsStateAns;
import jp.co.velralio.advop.monitorservice.event.EventSaveDebugLog;
import jp.co.velralio.advop.monitorservice.event.EventSetDisableDispChange;
import jp.co.velralio.advop.monitorservice.event.EventSystemResetChangeDispAns;
import jp.co.velralio.advop.monitorservice.event.EventTemporarilyWirelessSettingsEnable;
import jp.co.velralio.advop.monitorservice.event.EventUnsupportedUsbDeviceInfo;
import jp.co.velralio.advop.monitorservice.event.EventUsbDeviceError;

/**
 *
 * Interface containing functions provided by PanelServer.
 *
 */
public interface PanelServer {

    /**
     * Interface fields are implicitly public, static and final, so this package name is one shared
     * constant for every implementer and caller.
     */
    final static String PACKAGE_NAME_LEGACY = "jp.co.velralio.advop.legacy";

    /**
     * Named sentinel for an invalid OCS answer, so comparisons can use this name instead of the
     * literal -1.
     */
    final static int ILLEGAL_OCS_ANS = -1;


    /**
     * Plain mutable holder with no constructor logic; all three statistics are strings, so numeric
     * use needs parsing, and any field left unset stays null.
     */
    public static class EmmcErasedBlockCount {
        public String minimum;
        public String maximum;
        public String average;
    }

    void recvApliRegistInfo(ApliRegistInfo info);

    void recvNotifyMediaSlotInfo(EventNotifyMediaSlotInfo data);

    void recvMediaAction(EventMediaAction event);

    void recvMediaSlotInfoAns(EventMediaSlotInfoAns event);

    void recvMediaUnmountAns(EventMediaUnmountAns event);

    void recvMediaUsedByAns(EventMediaUsedByAns event);

    void recvSystemResetChangeDispAns(EventSystemResetChangeDispAns event);

    void doSystemResetChangeDisp(Integer disp);

    void recvSetDisableDispChange(EventSetDisableDispChange event);

    void recvNotifyConnectError(EventNotifyConnectError event);

    void recvUnsupportedUsbDeviceInfo(EventUnsupportedUsbDeviceInfo event);

    void recvNotifySuppressSleep(EventNotifySuppressSleep event);

    void recvGetSuppressSleepAns(EventGetSuppressSleepAns event);

    void doSystemResetRebootSleep();

    void recvDispCheetahHome(EventDispCheetahHome event);

    void recvTopMfpiconRegisted();

    void recvLocaleChanged();

    void recvPressedMediaButton();

    void recvTemporarilyWirelessSettingsEnable(EventTemporarilyWirelessSettingsEnable event);

    void recvOcsStateAns(EventOcsStateAns event);

    void recvUsbDeviceError(EventUsbDeviceError event);

    void saveDebugLog(EventSaveDebugLog event);

    /**
     * Returns the holder above, whose fields may be null if an implementation leaves them unset.
     */
    EmmcErasedBlockCount getEmmcErasedBlockCount();

    void recvAdvopOwnerForceTransition();

    void resetAdvopOwnerForceTransition();

    /**
     * Despite its recv prefix, this returns a boolean to the caller rather than only consuming an
     * event.
     */
    boolean recvGetDisableDispChange();

    void notifyPrimacyAplTimer(ParamSolPowerInfo paramSolPowerInfo);

    void notifySystemConfiguration(Sysconfig sysconfig);

    public String getForegroundAppName();

    /**
     * Takes the application name as a parameter, so it can be paired with getForegroundAppName to
     * ask about the current foreground app.
     */
    boolean getForegroundAppConstantUseControllerEngine(String applicationName);

    public void doQuickBootPrepare();
}
