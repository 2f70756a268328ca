/*
 * Holds the service's shared Context and six process-wide manager slots, and starts services and
 * sends broadcasts for the current user. Each manager getter returns the real manager once one is
 * set. Until then it returns a lazily created buffer object of the same interface that only
 * records registrations. The matching setter stores the real manager, replays every recorded
 * registration into it and drops the buffer, so components can register before the managers they
 * depend on exist. The broadcast helpers read the current user reflectively from UserHandle and
 * fall back to the plain Context calls when that read yields null; setContext must run before any
 * of them.
 */
package jp.co.velralio.advop.monitorservice;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.UserHandle;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import jp.co.velralio.advop.monitorservice.event.MonitorServiceEventHandler;
import jp.co.velralio.advop.monitorservice.network.NetworkFacade;
import jp.co.velralio.advop.monitorservice.panel.PanelListener;
import jp.co.velralio.advop.monitorservice.panel.PanelManager;
import jp.co.velralio.advop.monitorservice.power.PowerFacade;
import jp.co.velralio.advop.monitorservice.power.controller.PowerModeListener;
import jp.co.velralio.advop.monitorservice.power.controller.PowerModeManager;
import jp.co.velralio.advop.monitorservice.power.panel.PanelStateClient;
import jp.co.velralio.advop.monitorservice.power.panel.PanelStateListener;
import jp.co.velralio.advop.monitorservice.power.panel.PanelStateManager;
import jp.co.velralio.advop.monitorservice.power.panel.PanelStateServer;
import jp.co.velralio.advop.monitorservice.utils.MonitorUtils;

/**
 * All state is static, so every caller in the process shares the same context, handler and manager
 * slots.
 */
public class ServerManagerHolder {

    /**
     * Buffer objects, one per slot. Each becomes non-null on the first getter call made while its
     * real manager is unset, and returns to null when that manager is set. If the setter runs
     * before any getter, its buffer is never created.
     */
    private static BufferedPanelManager mBufferedPanelManager;
    private static BufferedPowerStateManager mBufferedPowerStateManager;
    private static BufferedPowerModeManager mBufferedPowerModeManager;
    private static BufferedPanelStateServer mBufferedPanelStateServer;
    private static BufferedPanelStateManager mBufferedPanelStateManager;
    private static BufferedNetworkConnectionManager mBufferedNetworkConnectionManager;

    /**
     * Real managers supplied through the public setters; while one is null, its getter hands out
     * the buffer instead.
     */
    private static PanelManager mPanelManager;
    private static PowerStateManager mPowerStateManager;
    private static PowerModeManager mPowerModeManager;
    private static PanelStateServer mPanelStateServer;
    private static PanelStateManager mPanelStateManager;
    private static NetworkStateManager mNetworkConnectionManager;

    private static MonitorServiceEventHandler mMonitorServiceEventHandler;

    private static final String LOCAL_TAG = "SrvrMngrHldr";
    /**
     * Built from LOCAL_TAG by MonitorUtils; in this class only showVersion logs with it.
     */
    private static final String TAG = MonitorUtils.getTag(LOCAL_TAG);
    /**
     * Dereferenced without a null check by showVersion and every broadcast helper, so setContext
     * has to be called first.
     */
    private static Context mContext;

    // startServiceAsUser is a hidden API, so it is called through reflection
    public static ComponentName startService(Context context, Intent intent) {
        Method method = null;
        // getMethod searches the runtime class of the given context, including inherited public
        // methods; a lookup failure is rethrown unchecked rather than returned as null.
        try {
            method = context.getClass().getMethod("startServiceAsUser", Intent.class, UserHandle.class);
        } catch (SecurityException e) {
            throw new RuntimeException(e);
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
        Object ret = null;
        try {
            // The user argument comes from getUserHandlerCurrent and is passed as-is, even when
            // that read returned null. An exception thrown inside startServiceAsUser arrives
            // wrapped twice, first in InvocationTargetException and then in RuntimeException.
            ret = method.invoke(context, intent, getUserHandlerCurrent());
        } catch (IllegalArgumentException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        }
        // Like startService, the platform call returns the started component, or null when no
        // matching service exists.
        return (ComponentName) ret;
    }

    public static Context getContext() {
        return mContext;
    }

    public static void setContext(Context context) {
        ServerManagerHolder.mContext = context;
    }

    /**
     * Reads versionName and versionCode of this app's own package and logs them. A
     * NameNotFoundException is only printed, so callers never see it.
     */
    public static void showVersion() {
        try {
            Context context = getContext();
            PackageManager pm = context.getPackageManager();
            PackageInfo pkg = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_ACTIVITIES);
            Log.i(TAG, "MonitorService Ver." + pkg.versionName
                    + " code[" + pkg.versionCode + "]");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends to the current user when UserHandle.CURRENT can be read, and otherwise falls back to a
     * plain sendBroadcast. The sticky, remove and ordered helpers below choose between their two
     * calls the same way.
     */
    public static void sendMyBroadcast(Intent intent) {
        UserHandle userHandle = getUserHandlerCurrent();
        if (null != userHandle) {
            mContext.sendBroadcastAsUser(intent, userHandle);
        } else {
            mContext.sendBroadcast(intent);
        }
    }

    /**
     * A sticky intent stays cached for later receivers until removeMyStickyBroadcast is called
     * with a matching intent.
     */
    public static void sendMyStickyBroadcast(Intent intent) {
        UserHandle userHandle = getUserHandlerCurrent();
        if (null != userHandle) {
            mContext.sendStickyBroadcastAsUser(intent, userHandle);
        } else {
            mContext.sendStickyBroadcast(intent);
        }
    }

    /**
     * Resolves the user the same way as sendMyStickyBroadcast, so a paired send and remove address
     * the same user.
     */
    public static void removeMyStickyBroadcast(Intent intent) {
        UserHandle userHandle = getUserHandlerCurrent();
        if (null != userHandle) {
            mContext.removeStickyBroadcastAsUser(intent, userHandle);
        } else {
            mContext.removeStickyBroadcast(intent);
        }
    }

    /**
     * Receivers run one at a time. resultReceiver gets the final code, data and extras, which
     * start as initialCode, initialData and initialExtras and may be changed along the way.
     */
    public static void sendMyOrderedBroadcast(Intent intent, String receiverPermission,
            BroadcastReceiver resultReceiver,
            Handler scheduler, int initialCode, String initialData,
            Bundle initialExtras) {
        UserHandle userHandle = getUserHandlerCurrent();
        if (null != userHandle) {
            mContext.sendOrderedBroadcastAsUser(intent, userHandle, receiverPermission,
                    resultReceiver, scheduler, initialCode, initialData, initialExtras);
        } else {
            mContext.sendOrderedBroadcast(intent, receiverPermission, resultReceiver, scheduler,
                    initialCode, initialData, initialExtras);
        }
    }

    public static void sendMyStickyOrderedBroadcast(Intent intent, BroadcastReceiver resultReceiver,
            Handler scheduler, int initialCode, String initialData, Bundle initialExtras) {
        UserHandle userHandle = getUserHandlerCurrent();
        if (null != userHandle) {
            mContext.sendStickyOrderedBroadcastAsUser(intent, userHandle, resultReceiver,
                    scheduler, initialCode, initialData, initialExtras);
        } else {
            mContext.sendStickyOrderedBroadcast(intent, resultReceiver, scheduler, initialCode,
                    initialData, initialExtras);
        }
    }

    /**
     * Reads the CURRENT field again on every call; the result is not cached.
     */
    private static UserHandle getUserHandlerCurrent() {
        return getUserHandler("CURRENT");
    }

    private static UserHandle getUserHandler(String kind) {
        UserHandle userHandle = null;
        try {
            // get(null) works because the field is static. Each caught reflection failure is
            // printed and leaves the result null, and callers treat null as a signal to use the
            // plain Context call without a user.
            userHandle = (UserHandle) UserHandle.class.getField(kind).get(null);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return userHandle;
    }

    public static MonitorServiceEventHandler getMonitorServiceEventHandler() {
        return mMonitorServiceEventHandler;
    }

    public static void setMonitorServiceEventHandler(
            MonitorServiceEventHandler monitorServiceEventHandler) {
        ServerManagerHolder.mMonitorServiceEventHandler = monitorServiceEventHandler;
    }

    /**
     * Never returns null. Before setPanelManager runs, repeated calls return the same
     * BufferedPanelManager, so all early registrations collect in one list.
     */
    public static PanelManager getPanelManager() {
        return choisePanelManager();
    }

    public static void setPanelManager(PanelManager panelManager) {
        setOriginalPanelManager(panelManager);
    }

    public static PowerStateManager getPowerStateManager() {
        return choisePowerStateManager();
    }

    public static void setPowerStateManager(PowerStateManager powerStateManager) {
        setOriginalPowerStateManager(powerStateManager);
    }

    public static PowerModeManager getPowerModeManager() {
        return choisePowerModeManager();
    }

    public static void setPowerModeManager(PowerModeManager powerModeManager) {
        setOriginalPowerModeManager(powerModeManager);
    }

    public static PanelStateServer getPanelStateServer() {
        return choisePanelStateServer();
    }

    public static void setPanelStateServer(PanelStateServer panelStateServer) {
        setOriginalPanelStateServer(panelStateServer);
    }

    public static PanelStateManager getPanelStateManager() {
        return choisePanelStateManager();
    }

    public static void setPanelStateManager(PanelStateManager panelStateManager) {
        setOriginalPanelStateManager(panelStateManager);
    }

    public static NetworkStateManager getNetworkStateManager() {
        return choiseNetworkConnectionManager();
    }

    public static void setNetworkConnectionManager(NetworkStateManager networkManager) {
        setOriginalNetworkConnectionManager(networkManager);
    }

    /**
     * Replays buffered registrations in the order they were made, then drops the buffer. Example:
     * if listeners A and B were registered through getPanelManager() before this call,
     * panelManager receives registPanelListener(A) and then registPanelListener(B). A second
     * setter call finds the buffer already null, so A and B are not registered again with the
     * newer manager.
     */
    private static void setOriginalPanelManager(PanelManager panelManager) {
        ServerManagerHolder.mPanelManager = panelManager;
        if (mBufferedPanelManager != null) {
            for (PanelListener panelListener : mBufferedPanelManager.getListenerList()) {
                mPanelManager.registPanelListener(panelListener);
            }

            // A buffer reference fetched before this point is not redirected, and registrations
            // made on it afterwards are not forwarded anywhere.
            mBufferedPanelManager = null;
        }
    }

    /**
     * Creates the buffer only on the first call made while no real manager is set; later calls
     * reuse the same buffer.
     */
    private static PanelManager choisePanelManager() {
        PanelManager res = mPanelManager;
        if (mPanelManager == null) {
            if (mBufferedPanelManager == null) {
                mBufferedPanelManager = new BufferedPanelManager();
            }
            res = mBufferedPanelManager;
        }
        return res;
    }

    /**
     * Implements PanelManager only to collect listeners. getListenerList returns the live list
     * itself, not a copy.
     */
    public static class BufferedPanelManager implements PanelManager {

        private List<PanelListener> listenerList = new ArrayList<PanelListener>();

        @Override
        public void registPanelListener(PanelListener panelListener) {
            listenerList.add(panelListener);
        }

        public List<PanelListener> getListenerList() {
            return listenerList;
        }
    }

    /**
     * Same replay-and-drop sequence as setOriginalPanelManager, applied to power state listeners.
     */
    private static void setOriginalPowerStateManager(PowerStateManager powerStateManager) {
        ServerManagerHolder.mPowerStateManager = powerStateManager;
        if (mBufferedPowerStateManager != null) {
            for (PowerFacade.PowerStateListener powerStateListener : mBufferedPowerStateManager
                    .getListenerList()) {
                mPowerStateManager.registPowerStateListener(powerStateListener);
            }
            mBufferedPowerStateManager = null;
        }
    }

    private static PowerStateManager choisePowerStateManager() {
        PowerStateManager res = mPowerStateManager;
        if (mPowerStateManager == null) {
            if (mBufferedPowerStateManager == null) {
                mBufferedPowerStateManager = new BufferedPowerStateManager();
            }
            res = mBufferedPowerStateManager;
        }
        return res;
    }

    public static class BufferedPowerStateManager implements PowerStateManager {

        private List<PowerFacade.PowerStateListener> listenerList = new ArrayList<PowerFacade.PowerStateListener>();

        @Override
        public void registPowerStateListener(PowerFacade.PowerStateListener powerStateListener) {
            listenerList.add(powerStateListener);
        }

        public List<PowerFacade.PowerStateListener> getListenerList() {
            return listenerList;
        }

    }

    /**
     * Same replay-and-drop sequence as setOriginalPanelManager, applied to power mode listeners.
     */
    private static void setOriginalPowerModeManager(PowerModeManager powerModeManager) {
        ServerManagerHolder.mPowerModeManager = powerModeManager;
        if (mBufferedPowerModeManager != null) {
            for (PowerModeListener powerModeListener : mBufferedPowerModeManager
                    .getListenerList()) {
                mPowerModeManager.registPowerModeListener(powerModeListener);
            }

            mBufferedPowerModeManager = null;
        }
    }

    private static PowerModeManager choisePowerModeManager() {
        PowerModeManager res = mPowerModeManager;
        if (mPowerModeManager == null) {
            if (mBufferedPowerModeManager == null) {
                mBufferedPowerModeManager = new BufferedPowerModeManager();
            }
            res = mBufferedPowerModeManager;
        }
        return res;
    }

    public static class BufferedPowerModeManager implements PowerModeManager {

        private List<PowerModeListener> listenerList = new ArrayList<PowerModeListener>();

        @Override
        public void registPowerModeListener(PowerModeListener powerModeListener) {
            listenerList.add(powerModeListener);
        }

        public List<PowerModeListener> getListenerList() {
            return listenerList;
        }

        /**
         * Until a real PowerModeManager is set, every caller sees TIMER as the reason for the
         * current power mode.
         */
        @Override
        public PowerModeChangedReason getNowPowerModeChangedReason() {
            return PowerModeChangedReason.TIMER;
        }
    }

    /**
     * Unlike the listener slots, the replay links both sides. Each buffered client first receives
     * the real server through registPanelStateClient's counterpart, registPanelStateServer, and is
     * then registered with that server, in the order the clients were buffered.
     */
    private static void setOriginalPanelStateServer(PanelStateServer panelStateServer) {
        ServerManagerHolder.mPanelStateServer = panelStateServer;
        if (mBufferedPanelStateServer != null) {
            for (PanelStateClient panelStateClient : mBufferedPanelStateServer.getClientList()) {
                panelStateClient.registPanelStateServer(mPanelStateServer);
                mPanelStateServer.registPanelStateClient(panelStateClient);
            }

            mBufferedPanelStateServer = null;
        }
    }

    private static PanelStateServer choisePanelStateServer() {
        PanelStateServer res = mPanelStateServer;
        if (mPanelStateServer == null) {
            if (mBufferedPanelStateServer == null) {
                mBufferedPanelStateServer = new BufferedPanelStateServer();
            }
            res = mBufferedPanelStateServer;
        }
        return res;
    }

    /**
     * Collects clients until the real server exists. isLcdOffCompleted reports false, and the
     * three answer callbacks do nothing, so answers sent to the buffer have no effect on the
     * server that is set later.
     */
    public static class BufferedPanelStateServer implements PanelStateServer {

        private List<PanelStateClient> clientList = new ArrayList<PanelStateClient>();

        @Override
        public void registPanelStateClient(PanelStateClient panelStateClient) {
            clientList.add(panelStateClient);
        }

        public List<PanelStateClient> getClientList() {
            return clientList;
        }

        @Override
        public boolean isLcdOffCompleted() {
            return false;
        }

        @Override
        public void onLcdOffCompletedAns(String app) {
        }

        @Override
        public void onPrepareSleepAns(String app) {
        }

        @Override
        public void onPreviousSleepAns(String app) {
        }

    }

    private static void setOriginalPanelStateManager(PanelStateManager panelStateManager) {
        ServerManagerHolder.mPanelStateManager = panelStateManager;
        if (mBufferedPanelStateManager != null) {
            for (PanelStateListener panelStateListener : mBufferedPanelStateManager
                    .getListenerList()) {
                mPanelStateManager.registPanelStateListener(panelStateListener);
            }

            mBufferedPanelStateManager = null;
        }
    }

    private static PanelStateManager choisePanelStateManager() {
        PanelStateManager res = mPanelStateManager;
        if (mPanelStateManager == null) {
            if (mBufferedPanelStateManager == null) {
                mBufferedPanelStateManager = new BufferedPanelStateManager();
            }
            res = mBufferedPanelStateManager;
        }
        return res;
    }

    public static class BufferedPanelStateManager implements PanelStateManager {

        private List<PanelStateListener> listenerList = new ArrayList<PanelStateListener>();

        @Override
        public void registPanelStateListener(PanelStateListener panelStateListener) {
            listenerList.add(panelStateListener);
        }

        public List<PanelStateListener> getListenerList() {
            return listenerList;
        }

        /**
         * Reports false until a real PanelStateManager is set.
         */
        @Override
        public boolean isOriginalPanelManagement() {
            return false;
        }

    }

    /**
     * Same replay-and-drop sequence as setOriginalPanelManager, applied to network state
     * listeners.
     */
    private static void setOriginalNetworkConnectionManager(
            NetworkStateManager networkConnectionManager) {
        ServerManagerHolder.mNetworkConnectionManager = networkConnectionManager;
        if (mBufferedNetworkConnectionManager != null) {
            for (NetworkFacade.NetworkStateListener networkConnectionListener : mBufferedNetworkConnectionManager
                    .getListenerList()) {
                mNetworkConnectionManager.registNetworkStateListener(networkConnectionListener);
            }

            mBufferedNetworkConnectionManager = null;
        }
    }

    private static NetworkStateManager choiseNetworkConnectionManager() {
        NetworkStateManager res = mNetworkConnectionManager;
        if (mNetworkConnectionManager == null) {
            if (mBufferedNetworkConnectionManager == null) {
                mBufferedNetworkConnectionManager = new BufferedNetworkConnectionManager();
            }
            res = mBufferedNetworkConnectionManager;
        }
        return res;
    }

    public static class BufferedNetworkConnectionManager implements NetworkStateManager {

        private List<NetworkFacade.NetworkStateListener> listenerList = new ArrayList<NetworkFacade.NetworkStateListener>();

        @Override
        public void registNetworkStateListener(NetworkFacade.NetworkStateListener listener) {
            listenerList.add(listener);
        }

        public List<NetworkFacade.NetworkStateListener> getListenerList() {
            return listenerList;
        }
    }

    /**
     * Power state slot interface: registration is the only operation, which is all its buffer
     * object implements.
     */
    public interface PowerStateManager {
        void registPowerStateListener(PowerFacade.PowerStateListener listener);
    }

    /**
     * Network state slot interface: registration is the only operation, which is all its buffer
     * object implements.
     */
    public interface NetworkStateManager {
        void registNetworkStateListener(NetworkFacade.NetworkStateListener listener);
    }
}
