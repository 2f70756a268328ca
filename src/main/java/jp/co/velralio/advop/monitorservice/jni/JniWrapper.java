/*
 * Singleton bridge from Java to the native monitor library. The static initializer loads the
 * library, and each public method forwards to one static native method. Enum arguments go down as
 * their ordinals, and the SD mode comes back as an int that is turned into an enum. Because values
 * cross the boundary as ordinals, the order of constants in WatchdogTimerType, SDModeNState and
 * KernelShutdownMode is part of the contract with native code. The JniReceiver passed to
 * registerJniReceiver is the path for calls coming back from native code.
 */
package jp.co.velralio.advop.monitorservice.jni;

import android.util.Log;

import jp.co.velralio.advop.monitorservice.utils.MonitorUtils;

public class JniWrapper {

    // instance ===============================================================
    private static JniWrapper instance = null;

    // constant ===============================================================
    private static final String MONITOR_SERVICE_LIBRARY_NAME = "android_main_jni_monitor";
    private static final String LOCAL_TAG = "JniWrpr";

    static {
        // Runs when the class is initialized, before getInstance or any native method can be used.
        // If the library cannot be found, loadLibrary throws UnsatisfiedLinkError and the class
        // cannot be used.
        System.loadLibrary(MONITOR_SERVICE_LIBRARY_NAME);
    }

    // logger =================================================================
    private static final String TAG = MonitorUtils.getTag(LOCAL_TAG);

    // static =====================================================================================
    public static JniWrapper getInstance() {
        // Lazy creation with no lock: the first call builds the instance and later calls return
        // the same one.
        if (instance == null) {
            instance = new JniWrapper();
        }

        return instance;
    }

    // constructor ============================================================
    private JniWrapper() {
    }

    // public method ==========================================================
    public void setWatchdogTimer(WatchdogTimerType type) {
        // Sends the ordinal, e.g. TIMER2 goes down as 2. A non-zero return is logged and otherwise
        // ignored.
        int res = androidSetWatchdog(type.ordinal());
        if (res != 0) {
            Log.e(TAG, "ERR : setWatchdogTimer[" + res + "]");
        }
    }

    public SDModeNState getSdmode() {
        int nSDMode = 0;
        nSDMode = androidGetSdmode();
        Log.i(TAG, "SDMode[" + nSDMode + "]");

        // Maps 0 to CONTROLLER_OFF and 1 to CONTROLLER_ON; any other native value throws
        // IllegalArgumentException out of this method.
        return SDModeNState.convSDModeNState(nSDMode);
    }

    public void startReboot(int isReboot) {
        // The int is forwarded unchanged; no boolean conversion happens here.
        androidStartShutdown(isReboot);
    }

    public void registerJniReceiver(JniReceiver receiver) {
        // Hands the receiver to native code, which then calls back into its notify and start
        // methods.
        androidRegisterReceiver(receiver);
    }

    public int getBootCondition(boolean isQuickBoot) {
        return androidGetBootCondition(isQuickBoot);
    }

    public void startNativeWatcher(int bootCondition) {
        androidStartNativeWatcher(bootCondition);
    }

    public void startNativeWatcher() {
        androidStartNativeWatcher();
    }

    public void setColdBootOnce() {
        androidSetColdBootOnce();
    }

    public void startShutdownSequence() {
        androidStartShutdownSequence();
    }

    public void notifyShutdown(KernelShutdownMode shutdownMode) {
        // Sent as the ordinal: SC_SHUTDOWN is 0, NORMAL_SHUTDOWN is 1 and REBOOT is 2.
        androidNotifyShutdown(shutdownMode.ordinal());
    }

    public void notifyShutdownWindowDisplayed() {
        androidNotifyShutdownWindowDisplayed();
    }

    public void notifyKeyExtInfo(int pushed, int count) {
        androidNotifyKeyExtInfo(pushed, count);
    }

    public void notifyKeyStopInfo(int pushed) {
        androidNotifyKeyStopInfo(pushed);
    }

    public void notifyKeyBackInfo(int pushed) {
        androidNotifyKeyBackInfo(pushed);
    }

    public void notifyShutdownReady(boolean isReady) {
        androidNotifyShutdownReady(isReady);
    }

    public void setBootModeResponse(int mode) {
        androidSetBootModeResponse(mode);
    }

    public void notifyPrepareNetworkDisconnect() {
        androidNotifyPrepareNetworkDisconnect();
    }

    public void notifyNetworkDisconnectConfirm() {
        androidNotifyNetworkDisconnectConfirm();
    }

    public void resetOnWakeup(int count) {
        androidResetOnWakeup(count);
    }

    public void startUnitBootShutdown() {
        androidStartUnitBootShutdown();
    }

    // JNI ====================================================================
    static native int androidSetWatchdog(int type);
    static native int androidGetSdmode();
    static native void androidRegisterReceiver(JniReceiver Receiver);
    static native void androidStartNativeWatcher(int bootCondition);
    static native void androidStartNativeWatcher();
    static native int androidGetBootCondition(boolean isQuickBoot);
    static native void androidStartShutdown(int isReboot);
    static native void androidSetColdBootOnce();
    static native void androidStartShutdownSequence();
    static native void androidNotifyShutdown(int shutdownMode);
    static native void androidNotifyShutdownWindowDisplayed();
    static native void androidNotifyKeyExtInfo(int pushed, int count);
    static native void androidNotifyKeyStopInfo(int pushed);
    static native void androidNotifyKeyBackInfo(int pushed);
    static native void androidNotifyShutdownReady(boolean isReady);
    static native void androidSetBootModeResponse(int mode);
    static native void androidNotifyPrepareNetworkDisconnect();
    static native void androidNotifyNetworkDisconnectConfirm();
    static native void androidResetOnWakeup(int count);
    static native void androidStartUnitBootShutdown();

    static public enum WatchdogTimerType {
        NO_SET,
        TIMER1,
        TIMER2,
        TIMER3,
        ;

        /**
         * Inverse of ordinal. Valid indexes are 0 to 3, e.g. 2 gives TIMER2, while 4 or -1 throws
         * IllegalArgumentException.
         */
        static public WatchdogTimerType convWatchdogTimerType(int targetIndex) {
            WatchdogTimerType[] WatchdogTimerType = values();
            if (targetIndex < 0 || WatchdogTimerType.length <= targetIndex) {
                throw new IllegalArgumentException();
            }
            return WatchdogTimerType[targetIndex];
        }
    }

    static public enum SDModeNState {
          CONTROLLER_OFF
        , CONTROLLER_ON
        ;

        static public SDModeNState convSDModeNState(int targetIndex) {
            SDModeNState[] sdModeNState = values();
            if (targetIndex < 0 || sdModeNState.length <= targetIndex) {
                throw new IllegalArgumentException();
            }
            return sdModeNState[targetIndex];
        }
    }

    /**
     * Only ordinals reach native code, so adding or reordering constants changes what
     * notifyShutdown sends.
     */
    static public enum KernelShutdownMode {
        SC_SHUTDOWN,
        NORMAL_SHUTDOWN,
        REBOOT,
        ;
    }

    static public enum ShutdownType {
        SHUTDONW,
        REBOOT
    }
}
