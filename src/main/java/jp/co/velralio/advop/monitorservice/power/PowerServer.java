/*
 * Declares what a power server accepts: reject settings for power-mode and suppress changes,
 * notices about boot state, reboot info, controller LCD state, shutdown and system power-mode
 * events, answers to power-mode and suppress asks, and a query for the current controller power
 * mode. It also defines RebootType, which maps a raw integer to one of four shutdown or reboot
 * kinds, each with a reason string and a reboot flag. Two single-value enums name why a power-mode
 * or suppress change is rejected.
 */
package jp.co.velralio.advop.monitorservice.power;

import android.util.Log;

import java.util.Set;

import jp.co.velralio.advop.cats.resources.BootState;
import jp.co.velralio.advop.cats.resources.ParamSolPowerInfo;
import jp.co.velralio.advop.cats.resources.command.PowerModeAns;
import jp.co.velralio.advop.cats.resources.command.PowerModeResultAns;
import jp.co.velralio.advop.cats.resources.command.SuppressAns;
import jp.co.velralio.advop.cats.utils.PowerMode;
import jp.co.velralio.advop.monitorservice.event.EventControllerLcdState;
import jp.co.velralio.advop.monitorservice.event.EventControllerStateRequest;
import jp.co.velralio.advop.monitorservice.event.EventNotifyWaitingControllerReboot;
import jp.co.velralio.advop.monitorservice.event.EventRebootInfo;
import jp.co.velralio.advop.monitorservice.event.EventShutdownAns;
import jp.co.velralio.advop.monitorservice.event.EventShutdownWindowDisplayed;
import jp.co.velralio.advop.monitorservice.event.EventSystemPowermodeState;
import jp.co.velralio.advop.monitorservice.event.EventSystemStatusRequest;
import jp.co.velralio.advop.monitorservice.event.EventTopMfpiconRegisted;
import jp.co.velralio.advop.monitorservice.event.EventTouchEnergySaveButton;
import jp.co.velralio.advop.monitorservice.power.controller.PowerModeListener;
import jp.co.velralio.advop.monitorservice.utils.MonitorUtils;

public interface PowerServer {
    /**
     * Interface fields are implicitly public static final; TAG is built once and used by
     * RebootType's error log.
     */
    String LOCAL_TAG = "RebootType";
    String TAG = MonitorUtils.getTag(LOCAL_TAG);

    /**
     * Each constant implements both abstract methods itself, so adding a constant does not compile
     * until it supplies a reason string and a reboot flag.
     */
    public enum RebootType {
        SHUTDONW_REFRESH_STOP {
            @Override
            /* pp */String getReason() {
                return "shutdown_refresh_stop";
            }

            @Override
            /* pp */int isReboot() {
                return 0;
            }
        },

        SHUTDONW_NON_REFRESH_STOP {
            @Override
            /* pp */String getReason() {
                return "shutdown_non_refresh_stop";
            }

            @Override
            /* pp */int isReboot() {
                return 0;
            }
        },

        REBOOT_REFRESH_STOP {
            @Override
            /* pp */String getReason() {
                return "reboot_refresh_stop";
            }

            @Override
            /* pp */int isReboot() {
                return 1;
            }
        },

        REBOOT_NON_REFRESH_STOP {
            @Override
            /* pp */String getReason() {
                return "reboot_non_refresh_stop";
            }

            @Override
            /* pp */int isReboot() {
                return 1;
            }
        }
        ;

        /**
         * Picks the constant at that position in declaration order: 0 gives SHUTDONW_REFRESH_STOP,
         * 2 gives REBOOT_REFRESH_STOP, 3 gives REBOOT_NON_REFRESH_STOP. A negative or too large
         * value, such as 4, is logged and rejected with IllegalArgumentException. Reordering the
         * constants changes this mapping.
         */
        public static RebootType convRawToEnum(final int type) {
            RebootType[] list = RebootType.values();
            if (type < 0 || list.length <= type) {
                Log.e(TAG, "illegal index[" + type + "]");
                throw new IllegalArgumentException();
            }
            return list[type];
        }

        /**
         * Package-private, so only code in this package can read the reason or the flag.
         */
        abstract String getReason();
        /**
         * Returns an int rather than a boolean: 1 for the two REBOOT constants, 0 for the two
         * SHUTDONW constants.
         */
        abstract int isReboot();
    }

    /**
     * Holds a single constant, passed as the reason to setRejectPowerMode.
     */
    public enum RejectPowerModeReason {
        CONTROLLER_HDD_ACCESS,
    }

    /**
     * Holds a single constant, passed as the reason to setRejectSuppress.
     */
    public enum RejectSuppressReason {
        CONTROLLER_HDD_ACCESS,
    }

    public void setRejectPowerMode(RejectPowerModeReason reason, String txid,
            boolean forceSort, Set<PowerMode> sorter);

    public void setRejectSuppress(RejectSuppressReason reason, String txid,
            boolean leave);

    // ParamSolPowerInfo
    public void notifyParamSolPowerInfo(ParamSolPowerInfo info);

    // PowerModeAns
    public void recvPowerModeAns(PowerModeAns ans);

    // PowerModeResultAns
    public void recvPowerModeResultAns(PowerModeResultAns ansft);

    // BootState
    public void recvBootState(BootState state);

    // SuppressAns
    public void recvSuppressAns(SuppressAns suppressAns);

    // EventNotifyWaitingControllerReboot
    public void recvNotifyWaitingControllerReboot(EventNotifyWaitingControllerReboot reboot);

    // EventRebootInfo
    public void doRebootInfo(EventRebootInfo info);

    // EventSystemStatusRequest
    public void recvSystemStatusRequest(EventSystemStatusRequest request);

    // EventControllerStateRequest
    public void recvControllerStateRequest(EventControllerStateRequest request);

    /**
     * Computer Controller の LCD 状態が変更されたことを通知するイベントの受信通知.
     *
     * @param state Computer Controller の LCD 状態変更の通知イベント.
     */
    public void recvControllerLcdState(EventControllerLcdState state);

    /**
     * The returned mode's getPanelState gives the panel state that goes with it.
     */
    public PowerModeListener.ControllerPowerMode getNowPowerMode();

    // EventShutdownAns
    public void recvShutdownAns(EventShutdownAns ans);

    // EventSystemPowermodeState
    public void recvSystemPowermodeState(EventSystemPowermodeState state);

    // EventTopMfpiconRegisted
    public void recvTopMfpiconRegisted(EventTopMfpiconRegisted regist);

    // EventTouchEnergySaveButton
    public void recvTouchEnergySaveButton(EventTouchEnergySaveButton touch);

    public void recvShutdownWindowDisplayed(EventShutdownWindowDisplayed msg);
}
