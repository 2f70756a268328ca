/*
 * Receives callbacks from native code, which gets this object through
 * JniWrapper.registerJniReceiver, and forwards each one to PowerFacade, NetworkFacade or
 * CommandWrapper. Most callbacks call the facade directly, on whatever thread native code uses to
 * invoke them. The network-disconnect, special-shutdown-sleep and SD-mode debug-log callbacks
 * instead post a Runnable to mHandler, so that work runs later on the handler's thread and the
 * native caller returns at once. The handler and both facades are fixed at construction and are
 * used without null checks.
 */
package jp.co.velralio.advop.monitorservice.jni;

import android.os.Handler;
import android.util.Log;

import jp.co.velralio.advop.monitorservice.app.ApplicationManager;
import jp.co.velralio.advop.monitorservice.fw.CommandWrapper;
import jp.co.velralio.advop.monitorservice.network.NetworkFacade;
import jp.co.velralio.advop.monitorservice.power.PowerFacade;

public class JniReceiver {
    /**
     * Handler whose thread runs the three posted callbacks; it must be non-null before any of them
     * is invoked.
     */
    private Handler mHandler = null;

    private PowerFacade mPowerFacade    = null;
    private NetworkFacade mNetworkFacade = null;
    public JniReceiver(
             Handler handler
            ,PowerFacade powerFacade
            ,NetworkFacade networkFacade
    ) {
        mHandler        = handler;
        mPowerFacade    = powerFacade;
        mNetworkFacade  = networkFacade;
    }

    public void notifyShowShutdown() {
        Log.i("MoniServ:jrcv", "### Show Shutdown");

        mPowerFacade.sendShowShutdown();
    }

    public void notifyControllerPowerOff() {
        Log.i("MoniServ:jrcv", "### Controller PowerOff");

        mPowerFacade.recvControllerPowerOffInfo();
    }

    public void writeRebootForQuickBoot() {
        Log.i("MoniServ:jrcv", "### write reboot_qboot");

        // The write happens before the send, and both run on the calling thread against the same
        // PowerFacade.
        mPowerFacade.writeRebootForQuickBoot();
        mPowerFacade.sendRebootForQuickBoot();
    }

    public void notifyShutdownMode(int mode) {
        Log.i("MoniServ:jrcv", "### notify ShutdownMode");

        // The raw int from native code is converted to ApplicationManager.ShutdownMode before it
        // reaches PowerFacade.
        mPowerFacade.sendNotifyShutdownMode(ApplicationManager.ShutdownMode.get(mode));
    }

    public void notifyShutdownAndroid(boolean isReboot) {
        Log.i("MoniServ:jrcv", "### shutdown android");

        mPowerFacade.notifyShutdownAndroid(isReboot);
    }

    public void startGetBootSetting() {
        Log.i("MoniServ:jrcv", "### get boot setting");

        mPowerFacade.sendGetBootMode();
    }

    public void notifyNetworkDisconnectConfirm() {
        // Posted rather than called directly, so the facade runs on mHandler's thread and not on
        // the native caller's thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.i("MoniServ:jrcv", "### notify NetworkDisconnectConfirm");
                mNetworkFacade.notifyNetworkDisconnectConfirmForShutdown();
            }
        });
    }

    public void notifySpecialShutdownDetected() {
        Log.i("MoniServ:jrcv", "### setSleepStateHint SPECIAL_SHUTDOWN");

        mPowerFacade.setSleepStateHint(PowerFacade.SleepStateHint.SPECIAL_SHUTDOWN);
    }

    public void startSpecialShutdownSleep() {
        // called by JNI
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.i("MoniServ:jrcv", "### startSpecialShutdownSleep");
                mPowerFacade.startSpecialShutdownSleep();
            }
        });
    }

    public void saveDebugLogIlligalSdmode() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.i("MoniServ:jrcv", "### saveDebugLogIlligalSdmode");

                // Only the DMESG_SDMODE log type is requested, and the null second argument is
                // passed through as is.
                CommandWrapper.DebugLogType[] logTypes = {
                    CommandWrapper.DebugLogType.DMESG_SDMODE
                };

                CommandWrapper.getDebugLog(logTypes, null);
            }
        });
    }
}
